/*
 * Callback from the player to its screen; rotate is true when the full-screen button asks for
 * landscape.
 */
package com.renlelin.Interface;

/**
 * 播放控件回调播放界面：全屏按钮切换横竖屏。
 */
public interface TVShowInterface {
	void changeState(boolean rotate);
}
