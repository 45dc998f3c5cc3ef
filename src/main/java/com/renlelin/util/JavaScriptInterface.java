/*
 * Exposes methods that page script can call. Each one forwards to the page activity currently held
 * in that activity's static field and does nothing when that field is null. The first three call
 * the activity directly on the calling thread. startHomework and error_del_id post their work to
 * the activity's UI thread instead.
 */
package com.renlelin.util;

import android.webkit.JavascriptInterface;

import com.dalrilio.InterspaceActivity;
import com.dalrilio.MySpaceH5Activity;
import com.dalrilio.ZhaoFuDaoH5Activity;
import com.renlelin.control.Control;

/**
 * 网页调用的接口（网页里叫 javaScriptInterface）：转给当前打开的网页界面。
 * 网页在自己的线程里调用，界面上的操作都放回主线程。
 */
public class JavaScriptInterface {

	/** 我的空间：列表页显示标题栏，详情页隐藏（返回键交给网页）。 */
	@JavascriptInterface
	public void showReturnBtn(boolean isShow) {
		if (MySpaceH5Activity.mySpaceH5Activity != null) {
			MySpaceH5Activity.mySpaceH5Activity.showReturnBtn(isShow);
		}
	}

	/** 我的空间：是否显示“发布”按钮。 */
	@JavascriptInterface
	public void showPublishBtn(boolean isShow) {
		if (MySpaceH5Activity.mySpaceH5Activity != null) {
			MySpaceH5Activity.mySpaceH5Activity.showPublishBtn(isShow);
		}
	}

	/** 找辅导：选一个地图应用导航到 name（坐标 latitude, longitude）。 */
	@JavascriptInterface
	public void showDialog(double latitude, double longitude, String name) {
		if (ZhaoFuDaoH5Activity.zhaoFuDaoH5Activity != null) {
			ZhaoFuDaoH5Activity.zhaoFuDaoH5Activity.showDialog(latitude, longitude, name);
		}
	}

	/** 点播课详情：做这门课（courseid）的作业，type 是作业类型。 */
	@JavascriptInterface
	public void startHomework(final int type, String courseid) {
		// The static is read once so that the null check and the posted task use the same
		// activity.
		final InterspaceActivity activity = InterspaceActivity.interspaceActivity;
		if (activity != null) {
			// The course id goes into the shared network state before the task is posted, so it is
			// already set when startHomework runs.
			Control.getSingleton().lnet.recordCourseInfo2 = courseid;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.startHomework(type);
				}
			});
		}
	}

	/** 错题本：删除一道错题前先确认，确认后网页里的 del_id() 删除它。 */
	@JavascriptInterface
	public void error_del_id() {
		final InterspaceActivity activity = InterspaceActivity.interspaceActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.error_del_id();
				}
			});
		}
	}
}
