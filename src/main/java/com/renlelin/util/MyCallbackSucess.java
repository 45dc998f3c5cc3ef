/*
 * Holds an activity and finishes it when sucess is called, skipping a null activity or one already
 * finishing.
 */
package com.renlelin.util;

import android.app.Activity;

/**
 * 操作成功的提示显示完后执行：关闭该界面。
 */
public class MyCallbackSucess {
	private Activity activity;

	public MyCallbackSucess(Activity activity) {
		this.activity = activity;
	}

	public void sucess() {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
