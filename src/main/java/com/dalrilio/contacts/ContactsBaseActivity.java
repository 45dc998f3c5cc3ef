/*
 * Serves as the base for the contacts screens. onCreate registers the activity with the default
 * EventBus only if its class has a public @Subscribe method. initView sets up a no-title layout
 * and the header, and onClick closes the screen on the header back key. Subclasses call
 * onDestroy(this) from their onDestroy, which unregisters before the normal destroy.
 */
package com.dalrilio.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrilio.BaseActivity;
import com.syderen.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * 通讯录各界面的基类：有 @Subscribe 方法的子类在这里登记到 EventBus（长连接应答从那里来），
 * initView 设布局和标题栏，返回键关闭。
 */
public class ContactsBaseActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getMethods lists public methods, including inherited ones. EventBus rejects a subscriber
		// without @Subscribe methods, so registration only happens when one is found.
		for (Method method : getClass().getMethods()) {
			if (method.isAnnotationPresent(Subscribe.class)) {
				EventBus.getDefault().register(this);
				break;
			}
		}
	}

	/** 设布局 resource，标题为 v，返回键交给 onClick。 */
	protected void initView(int resource, Activity con, String v) {
		// requestWindowFeature must run before setContentView, or Android throws.
		con.requestWindowFeature(Window.FEATURE_NO_TITLE);
		con.setContentView(resource);
		con.findViewById(R.id.main_header_back).setOnClickListener(this);
		((TextView) con.findViewById(R.id.main_header_name)).setText(v);
	}

	protected void initdata() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_header_back) {
			finish();
		}
	}

	protected void onDestroy(Activity activity) {
		// Checked because screens without subscriber methods were never registered.
		if (EventBus.getDefault().isRegistered(activity)) {
			EventBus.getDefault().unregister(activity);
		}
		super.onDestroy();
	}

	protected void log(String msg) {
		Log.e("yang", msg);
	}
}
