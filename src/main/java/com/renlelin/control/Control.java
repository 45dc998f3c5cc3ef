/*
 * Process-wide singleton that holds a network client, a shared MediaPlayer and a few session
 * values. It also provides helpers to test connectivity, finish every tracked Activity and send
 * the user back to login. programClear relies on getClose to empty OverallSituation.contextList
 * before it starts LoginActivity in a fresh task.
 */
package com.renlelin.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cfwf.cb.usemars.MarsControl;
import com.dalrilio.LoginActivity;
import com.renlelin.util.OverallSituation;

import java.util.ArrayList;

import cn.renlelin.ClsNet;

/**
 * 全局控制：网络状态、退出登录时关闭所有界面、共用的播放器和电子白板连接。
 */
public class Control {
	private static Control control;
	/** 1：自动登录；0：手动登录。 */
	public int autoLogin = 0;
	public ClsNet lnet = new ClsNet();
	public long m_handle = 0;
	public long jid = 0;
	public String jos = "";
	/**
	 * Created together with the singleton and shared by all callers.
	 */
	public MediaPlayer mMediaPlayer = new MediaPlayer();

	public static Control getSingleton() {
		if (control == null) {
			control = new Control();
		}
		return control;
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 关闭所有打开的界面。 */
	public void getClose() {
		// Iterates over a copy, so the loop stays valid even if finishing an activity changes
		// contextList.
		for (Activity activity : new ArrayList<Activity>(OverallSituation.contextList)) {
			activity.finish();
		}
		OverallSituation.contextList.clear();
	}

	/** 没有登录信息（例如进程被回收后恢复）：清掉登录状态，回到登录界面。 */
	public void programClear(Activity activity) {
		MarsControl.getSingleton().LoginRenlelin = null;
		getClose();
		Intent intent = new Intent(activity, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK drops the existing back stack, so Back cannot return
		// to a logged-out screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public void gc() {
		System.gc();
	}
}
