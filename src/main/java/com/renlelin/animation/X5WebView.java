/*
 * Exposes the X5 SDK's WebView with the two-argument constructor that layout inflation uses.
 */
package com.renlelin.animation;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 布局里用的 X5 网页控件。
 */
public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
