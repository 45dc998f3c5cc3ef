/*
 * A ListView with a pull-down header and a load-more footer, each hidden by a negative top padding
 * equal to its measured height. onTouchEvent turns a downward drag at the top into header padding
 * and moves the state from DONE to PULL_DOWN to RELEASE to REFRESHING, firing onDownPullRefresh on
 * release. onScrollStateChanged shows the footer and fires onLoadingMore when the last row is
 * visible. Both stay open until the caller calls hideHeaderView or hideFooterView, which also
 * allow the next refresh or load.
 */
package com.renlelin.animation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。头部和底部各占一个位置（列表位置 0 是头部），
 * 刷新或加载完后由调用方 hideHeaderView()/hideFooterView() 收起。
 */
public class SilderListView2 extends ListView implements AbsListView.OnScrollListener {
	/** 头部状态：收起、下拉中、松开即刷新、正在刷新 */
	public static final int DONE = 0, PULL_DOWN = 1, RELEASE = 2, REFRESHING = 3;

	private LinearLayout headerView, footerView;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight, footerHeight;
	private int state = DONE;
	/**
	 * -1 means no touch start is known. It is set on ACTION_DOWN or on the first qualifying move,
	 * and reset on up or cancel.
	 */
	private float downY = -1;
	/**
	 * Blocks a second load-more until hideFooterView clears it.
	 */
	private boolean loadingMore;
	private OnRefreshListener listener;

	public SilderListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = row(context, "下拉刷新");
		headerProgress = (ProgressBar) headerView.getChildAt(0);
		headerText = (TextView) headerView.getChildAt(1);
		headerProgress.setVisibility(View.GONE);
		footerView = row(context, "正在加载...");
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		headerHeight = headerView.getMeasuredHeight();
		footerHeight = footerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		footerView.setPadding(0, -footerHeight, 0, 0);
		setOnScrollListener(this);
	}

	private static LinearLayout row(Context context, String text) {
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		layout.addView(progress);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.GRAY);
		tv.setPadding(pad, pad, pad, pad);
		layout.addView(tv);
		// measure(0, 0) is an UNSPECIFIED measure, giving the natural size that the constructor
		// reads as the header and footer height.
		layout.measure(0, 0);
		return layout;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 头部状态，见 DONE/PULL_DOWN/RELEASE/REFRESHING */
	public int GetScrollState() {
		return state;
	}

	public void hideHeaderView() {
		headerView.setPadding(0, -headerHeight, 0, 0);
		setState(DONE);
	}

	public void hideFooterView() {
		footerView.setPadding(0, -footerHeight, 0, 0);
		loadingMore = false;
	}

	private void setState(int state) {
		this.state = state;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No pull while a refresh is running, or when the header row is not the first visible
			// position.
			if (state == REFRESHING || getFirstVisiblePosition() != 0) {
				break;
			}
			if (downY < 0) {
				downY = ev.getY();
			}
			// Halving damps the drag. A finger 200 px down moves the header 100 px; with a 60 px
			// header, the padding becomes 40 and the state becomes RELEASE, since 100 > 60.
			int dy = (int) (ev.getY() - downY) / 2;
			if (dy > 0) {
				headerView.setPadding(0, dy - headerHeight, 0, 0);
				setState(dy > headerHeight ? RELEASE : PULL_DOWN);
				// Consuming the event stops ListView from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == RELEASE) {
				// Padding 0 holds the header fully open while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				setState(REFRESHING);
				if (listener != null) {
					listener.onDownPullRefresh();
				}
			} else if (state == PULL_DOWN) {
				hideHeaderView();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling goes idle or flings, only if there are real rows beyond the header
		// and footer, and not during a load or a refresh.
		if (scrollState != SCROLL_STATE_TOUCH_SCROLL && !loadingMore && state != REFRESHING
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumps to the footer that was just revealed, so the loading text is on screen.
			setSelection(getCount() - 1);
			if (listener != null) {
				listener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
