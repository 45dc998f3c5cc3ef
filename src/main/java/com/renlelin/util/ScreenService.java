/*
 * A started service that holds a bright-screen wake lock, which also wakes the screen, from its
 * first start until the service is destroyed.
 */
package com.renlelin.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 电子白板邀请响铃期间点亮并保持屏幕；拒绝邀请时停止。
 */
public class ScreenService extends Service {
	private PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated starts reuse the lock already held, so it is acquired only once and the single
		// release in onDestroy balances it.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "syderen:screen");
			wakeLock.acquire();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
