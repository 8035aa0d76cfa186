package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.fenvovel.doudouyou.android.autonavi.utils.swipecard.SwipeFlingAdapterView;

/**
 * Clickable cell on a swipe card. It passes its touches on to the top card of the swipe view, so
 * dragging from the cell moves the card, while a tap stays a click on the cell.
 */
public class MyRelativeLayout extends RelativeLayout {

	private SwipeFlingAdapterView swipeView = null;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeView(SwipeFlingAdapterView swipeView) {
		this.swipeView = swipeView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipeView != null && swipeView.getTopCardListener() != null)
			swipeView.getTopCardListener().onTouch(this, event);
		return super.onTouchEvent(event);
	}
}
