/*
 * Works the header through its top margin. The margin starts at minus the header height, which
 * keeps the header above the view. During a pull it rises toward 0 by half the finger travel, and
 * it stays at 0 while a refresh runs. onFinishInflate puts onTouch on the list, and onTouch
 * returns true only for the moves and releases it turns into a pull.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.R;

/**
 * Holds the chat ListView (its child in the layout) under a hidden header. Pulling the list down
 * while it is at its top shows the header; letting go once it is fully shown calls the
 * PullToRefreshListener, and the header stays until finishRefreshing. The list's touches also go
 * to the callback set with setTouchListenerCallback.
 */
public class MyChatListView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		public void onRefresh();
	}

	private TextView mHeader;
	private int mHeaderHeight;
	private ListView mListView;
	private PullToRefreshListener mListener;
	private View.OnTouchListener mTouchCallback;
	private float mDownY;
	private boolean mPulling = false;
	private boolean mRefreshing = false;

	public MyChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts 50 dp to pixels. For example, density 2 gives 100 px.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(R.string.refresh_down);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeader, 0, lp);
		// The header was just inserted at index 0, so the first child from the XML is now at index
		// 1 and must be a ListView.
		mListView = (ListView) getChildAt(1);
		mListView.setOnTouchListener(this);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void setTouchListenerCallback(View.OnTouchListener callback) {
		mTouchCallback = callback;
	}

	public void finishRefreshing() {
		mRefreshing = false;
		mHeader.setText(R.string.refresh_down);
		setHeaderMargin(-mHeaderHeight);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mTouchCallback != null) {
			mTouchCallback.onTouch(v, event);
		}
		// The callback above still gets every touch. Only the pull logic is skipped while a
		// refresh runs or when no listener is set.
		if (mListener == null || mRefreshing) {
			return false;
		}
		View first = mListView.getChildAt(0);
		// An empty list counts as being at the top. Otherwise position 0 must be the first visible
		// row, and its top must not be scrolled above the list.
		boolean atTop = first == null || (mListView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - mDownY) / 2;
			// Before a pull starts, a move up, or any move while the list is not at the top,
			// resets the anchor, so a later pull is measured from there.
			if (!atTop || (distance <= 0 && !mPulling)) {
				mDownY = event.getRawY();
				return false;
			}
			mPulling = true;
			// The margin is clamped to the range -height to 0. With height 100, a 240 px drag
			// gives a distance of 120, so the margin is 0 and releasing will refresh.
			int margin = Math.max(-mHeaderHeight, Math.min(0, distance - mHeaderHeight));
			mHeader.setText(margin == 0 ? R.string.refresh_release : R.string.refresh_down);
			setHeaderMargin(margin);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				return false;
			}
			mPulling = false;
			// Only a fully shown header starts a refresh. A partial pull snaps the header back out
			// of sight.
			if (((LayoutParams) mHeader.getLayoutParams()).topMargin == 0) {
				mRefreshing = true;
				mHeader.setText(R.string.refresh_doing);
				mListener.onRefresh();
			} else {
				setHeaderMargin(-mHeaderHeight);
			}
			return true;
		}
		return false;
	}
}
