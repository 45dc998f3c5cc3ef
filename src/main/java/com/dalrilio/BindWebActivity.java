/*
 * Shows the account-binding web page and passes its result into the app's login flow. onCreate
 * builds the shared header-and-WebView layout through openPage, exposes this activity to page
 * scripts as "bindWeb", and loads the bind address with the "data" extra appended. When the page
 * calls bindSuccess, the work moves to the UI thread and the screen closes. The token login then
 * goes either to the scan screen, if OverallSituation.isACTIVITY currently holds one, or straight
 * to the connection singleton.
 */
package com.dalrilio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.util.OverallSituation;
import com.syderen.R;

/**
 * 账号绑定网页：extra data 是绑定参数（以 ? 开头的查询串）。网页绑定成功后调用
 * bindWeb.bindSuccess(账号, token)，本界面关闭并用 token 登录。
 */
public class BindWebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = openPage(this, "账号绑定");
		// The interface is registered before loadUrl so the bridge is in place when the page
		// loads.
		web.addJavascriptInterface(this, "bindWeb");
		web.loadUrl(ClientConnImp.getSingleton().NetQueryWebApi("mobile", "me_user_bind") + getIntent().getStringExtra("data"));
	}

	@JavascriptInterface
	public void bindSuccess(final String account, final String token) {
		// WebView calls script-interface methods on a background thread, so finishing this screen
		// and calling into other screens is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// finish only requests the close; the login call below still runs in this same
				// runnable.
				finish();
				// 从扫码界面来的由它登录（带等待框和超时），否则由启动页等结果
				if (OverallSituation.isACTIVITY instanceof QRcodeScanActivity) {
					((QRcodeScanActivity) OverallSituation.isACTIVITY).loginForBindSuccess(account, token);
				} else {
					ClientConnImp.getSingleton().NetLoginByToken(account, token, 11, 4);
				}
			}
		});
	}

	/** 网页界面共用的布局：标题、返回键和网页。 */
	static WebView openPage(final Activity activity, String title) {
		// Replaces the whole content view, so callers run this after super.onCreate and before
		// touching any view of the layout; DeleteUserActivity reuses it.
		activity.setContentView(R.layout.interspace);
		((TextView) activity.findViewById(R.id.main_header_name)).setText(title);
		activity.findViewById(R.id.main_header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		WebView web = (WebView) activity.findViewById(R.id.interspace_web);
		// JavaScript must be on for both the page and the bindWeb bridge to work.
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		web.setWebViewClient(new WebViewClient());
		return web;
	}
}
