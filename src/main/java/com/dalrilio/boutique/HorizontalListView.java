/*
 * Lays out every adapter item side by side in one row and scrolls the row horizontally when the
 * user drags it. Each layout pass in onLayout rebuilds all children from the adapter. It places
 * them shifted left by scrollOffset and sums their widths into contentWidth. The gesture
 * detector's scroll callback calls moveTo, which clamps the offset against that width and shifts
 * the existing children without a new layout. Adapter changes only request a layout, so the next
 * onLayout picks them up. A tap is matched to a child by its x position.
 */
package com.dalrilio.boutique;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：子项从左到右排开，左右拖动滚动，点击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollOffset = 0;
	private int contentWidth = 0;
	private final GestureDetector detector;
	/**
	 * setAdapter registers this observer with the current adapter. Both callbacks only request a
	 * layout, because onLayout rebuilds every child anyway.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// onTouchEvent returns the detector's result, so returning true here keeps the
				// view receiving the rest of the gesture for scroll and tap.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x. Dragging the finger 10 px to
				// the left gives +10, which raises the offset and moves the content left.
				moveTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only x is tested. The child index equals the adapter position because onLayout
				// adds children in adapter order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						return performItemClick(child, i, adapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Resets the offset so a new adapter starts at its left edge.
		scrollOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout discards the children and asks the adapter for fresh views (convertView is
		// null), so views are never reused between passes.
		removeAllViewsInLayout();
		contentWidth = 0;
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			// An unspecified width gives each child its natural width, while its height is forced
			// to exactly the view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// Example: with a first child 100 px wide and an offset of 30, it spans -30 to 70, and
			// the second child starts at 100 - 30 = 70.
			child.layout(contentWidth - scrollOffset, 0, contentWidth - scrollOffset + child.getMeasuredWidth(), height);
			contentWidth += child.getMeasuredWidth();
		}
	}

	/** 滚到 offset（限制在内容宽度内） */
	private void moveTo(int offset) {
		// Example: with contentWidth 500 and a view width of 300, the allowed range is 0..200. A
		// request of 250 becomes 200, and a request of -5 becomes 0. Content narrower than the
		// view also ends at 0.
		int newOffset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
		for (int i = 0; i < getChildCount(); i++) {
			// Shifts each child by the change in offset: going from 50 to 80 moves every child 30
			// px left.
			getChildAt(i).offsetLeftAndRight(scrollOffset - newOffset);
		}
		scrollOffset = newOffset;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
