/*
 * Writes messages to the Android info log under one shared tag; the "" + msg step turns a null
 * message into the text "null".
 */
package com.renlelin.util;

import android.util.Log;

/**
 * 调试日志。
 */
public class DeviceUtil {
	private static final String TAG = "syderen";

	public static void logMsg(String msg) {
		Log.i(TAG, "" + msg);
	}
}
