/*
 * Lays children out in a row. Every child is built from the adapter at the first layout after a
 * reset, then each is placed at its running x offset minus the scroll amount. A gesture is taken
 * over once it moves sideways past the touch slop, and each move shifts mScrollX and asks for a
 * new layout. A data change drops all children so the next layout rebuilds them; views are not
 * recycled.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * List laid out from left to right. Every item of the adapter gets a view; a horizontal drag
 * scrolls the row between its first and its last item.
 */
public class HorizontialListView extends AdapterView<android.widget.ListAdapter> {

	private android.widget.ListAdapter mAdapter;
	/**
	 * Pixels the row is shifted left; onTouchEvent keeps it between 0 and getMaxScrollX.
	 */
	private int mScrollX = 0;
	private float mLastX;
	private boolean mDragging = false;
	private final int mTouchSlop;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontialListView(Context context) {
		this(context, null);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public android.widget.ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// A new adapter starts at the left end.
		mScrollX = 0;
		reset();
	}

	private void reset() {
		// Removing the children is what makes onLayout build them again from the adapter.
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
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
		if (mAdapter == null)
			return;
		// Children are made only when none exist, so relayouts during a drag reuse them.
		if (getChildCount() == 0) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) : lp, true);
			}
		}
		int height = bottom - top;
		// Example: with mScrollX 120 and children 100px wide, the first is placed at -120 and the
		// second at -20.
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is used exactly, otherwise the child picks its own; the height is
			// exact for a fixed size or MATCH_PARENT, else at most the view's height.
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height,
					lp.height >= 0 || lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int getMaxScrollX() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++)
			width += getChildAt(i).getMeasuredWidth();
		// Example: children totalling 900px in a 480px view allow scrolling up to 420px; a row
		// narrower than the view cannot scroll.
		return Math.max(0, width - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
		}
		// Returning true once dragging takes the gesture from the children, so later moves reach
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// A finger moving left raises mScrollX: from x 300 to 260 adds 40, then the total is
			// clamped to the range.
			mScrollX = Math.max(0, Math.min(getMaxScrollX(), mScrollX + (int) (mLastX - ev.getX())));
			mLastX = ev.getX();
			requestLayout();
		}
		return true;
	}
}
