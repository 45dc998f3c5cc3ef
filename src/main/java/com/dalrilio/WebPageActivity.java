/*
 * Serves as the base for screens that show a title bar over one web page. onCreate sets up an
 * X5WebView with JavaScript, DOM storage and the javaScriptInterface bridge. Subclasses call
 * loadPage to show a page, and refresh reloads the address loadPage recorded. The static webApi
 * builds server page addresses filled with the current login for any caller.
 */
package com.dalrilio;

import android.os.Bundle;
import android.widget.TextView;

import com.cfwf.cb.usemars.MarsControl;
import com.cfwf.cb.usemars.MarsWrapper.ClientConnImp;
import com.renlelin.Interface.X5WebViewClient;
import com.renlelin.animation.X5WebView;
import com.renlelin.util.JavaScriptInterface;
import com.syderen.R;

/**
 * 标题栏加一个网页的界面：子类用 loadPage 打开服务器的网页接口页面。
 */
public class WebPageActivity extends PageActivity {
	public X5WebView web_page;
	protected TextView main_header_right;
	private String url;

	@Override
	protected int layout() {
		return R.layout.web_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views below are found after super.onCreate, which must already have set the layout
		// that layout() returns.
		super.onCreate(savedInstanceState);
		main_header_right = (TextView) findViewById(R.id.main_header_right);
		web_page = (X5WebView) findViewById(R.id.web_page);
		web_page.getSettings().setJavaScriptEnabled(true);
		web_page.getSettings().setDomStorageEnabled(true);
		web_page.addJavascriptInterface(new JavaScriptInterface(), "javaScriptInterface");
		web_page.setWebViewClient(new X5WebViewClient());
	}

	/** 网页接口 module/action 的地址，[userid]、[sessionkey] 已填好。 */
	public static String webApi(String module, String action) {
		// Needs a logged-in user, since it reads the user id and session key; a placeholder
		// missing from the address leaves it unchanged.
		return ClientConnImp.getSingleton().NetQueryWebApi(module, action)
				.replace("[userid]", "" + MarsControl.getSingleton().LoginRenlelin.getUserinfo().getUserid())
				.replace("[sessionkey]", MarsControl.getSingleton().sessionKey);
	}

	protected void loadPage(String title, String url) {
		setHeader(title);
		// Stored so refresh can reload it; refresh depends on loadPage having run first.
		this.url = url;
		web_page.loadUrl(url);
	}

	/** 重新加载当前页面。 */
	public void refresh() {
		web_page.loadUrl(url);
	}
}
