/*
 * Overrides only onPageFinished. After the base handling, a MySpaceH5Activity host has its loading
 * animation stopped, and other hosts get only the default behavior.
 */
package com.renlelin.Interface;

import com.dalrilio.MySpaceH5Activity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页内的链接在本控件里打开（默认行为）；“我的空间”页加载完就收起加载动画。
 */
public class X5WebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (view.getContext() instanceof MySpaceH5Activity) {
			((MySpaceH5Activity) view.getContext()).stopLoadingAction();
		}
	}
}
