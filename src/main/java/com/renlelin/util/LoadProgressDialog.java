/*
 * Manages one shared progress dialog with a text label. Both factory methods go through create,
 * which dismisses any previous dialog that is still showing before replacing the static reference.
 */
package com.renlelin.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.syderen.R;

/**
 * 加载中的小对话框。同一时间只有一个，保存在 customProgressDialog，由调用方 dismiss。
 * 返回键只有 setCloseable(1) 之后才能关闭它，登录中（isLogin）不能关闭。
 */
public class LoadProgressDialog extends Dialog {
	public static LoadProgressDialog customProgressDialog;
	public boolean isLogin = false;
	private boolean closeable = false;
	private TextView textName;

	public LoadProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.load_progress_dialog);
		textName = (TextView) findViewById(R.id.load_progress_text);
		// Outside touches never close it; back presses are handled by onBackPressed below.
		setCanceledOnTouchOutside(false);
	}

	public static void createDialog(Context context) {
		create(context, "加载中...");
	}

	public static void createLoiginDialog(Activity activity) {
		create(activity, "正在登录...");
	}

	private static void create(Context context, String text) {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = new LoadProgressDialog(context);
		customProgressDialog.setTextName(text);
		customProgressDialog.show();
	}

	/** 1：可以用返回键关闭 */
	public void setCloseable(int closeable) {
		// Any value other than 1 turns back-closing off again.
		this.closeable = closeable == 1;
	}

	public void setTextName(String name) {
		textName.setText(name);
	}

	@Override
	public void onBackPressed() {
		// Both conditions must hold. A new dialog starts with closeable and isLogin both false, so
		// back does nothing until setCloseable(1) is called.
		if (closeable && !isLogin) {
			super.onBackPressed();
		}
	}
}
