/*
 * Callbacks SilderListView2 fires when a pull-to-refresh is released and when the last row is
 * reached.
 */
package com.renlelin.animation;

/**
 * SilderListView2 的回调：下拉刷新、滑到底部加载更多。
 */
public interface OnRefreshListener {
	void onDownPullRefresh();

	void onLoadingMore();
}
