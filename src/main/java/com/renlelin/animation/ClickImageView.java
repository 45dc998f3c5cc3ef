/*
 * An ImageView that dims to 60% opacity while pressed.
 */
package com.renlelin.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的 ImageView。
 */
public class ClickImageView extends ImageView {

	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on each state change, so releasing restores full alpha.
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
