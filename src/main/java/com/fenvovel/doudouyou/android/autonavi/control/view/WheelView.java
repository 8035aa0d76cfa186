/*
 * Keeps the index of the current item and a pixel drag offset; onDraw rebuilds a column of item
 * views around the current index on every frame and shifts it by the offset. onMeasure takes the
 * height of one measured item as the item height and sizes the view to visibleItems of them.
 * onTouchEvent turns vertical drags into setCurrentItem calls, which bound or wrap the index and
 * notify the changing listeners. An adapter with items must be set before the wheel draws or takes
 * touches, since both need a non-zero item height.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvovel.doudouyou.android.autonavi.appinterface.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows visibleItems items of the adapter with the current one in the middle,
 * between two lines. Dragging up or down moves the current item one step for every item height;
 * a cyclic wheel wraps from its last item to its first. Every change of the current item is
 * reported to the changing listeners; the start and end of a drag to the scrolling listeners.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	/**
	 * Measured in onMeasure from the current item and then kept; 0 means not yet measured, which
	 * turns off drawing and touch handling.
	 */
	private int itemHeight = 0;
	/**
	 * Pixels dragged since the last step; onTouchEvent keeps it within about half an item height.
	 */
	private float scrollOffset = 0;
	private float lastY;
	private boolean isScrolling = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range: with 5 items, -1 becomes 4 and 5 becomes 0.
			index = (index % count + count) % count;
		}
		// Listeners and redraw fire only on a real change.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/** Lays out the visible items, plus one above and one below for dragging. */
	private LinearLayout buildItems(int width) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// For visibleItems 5 and current item 2, this builds rows -1 through 5, seven in all.
		for (int i = currentItem - visibleItems / 2 - 1; i <= currentItem + visibleItems / 2 + 1; i++) {
			int index = isCyclic && count > 0 ? (i % count + count) % count : i;
			// outside the adapter's range a non-cyclic wheel shows the adapter's empty item
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, layout) : null;
			if (item == null) {
				item = viewAdapter == null ? null : viewAdapter.getEmptyItem(null, layout);
			}
			// A missing item gets a blank view, so every row still takes one item height.
			layout.addView(item != null ? item : new View(getContext()), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight > 0 ? itemHeight : LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, width, layout.getMeasuredHeight());
		return layout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Measures the adapter's current item, using the full width as an upper bound.
			View item = viewAdapter.getItem(currentItem, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = item.getMeasuredHeight();
		}
		// For example, item height 40 with 5 visible items asks for 200 pixels, subject to the
		// parent's spec.
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null || itemHeight == 0) {
			return;
		}
		// Top of the middle slot, where the current item and the two lines sit.
		int top = (getHeight() - itemHeight) / 2;
		canvas.save();
		// The first built row lies visibleItems/2+1 rows above the current one; for example,
		// height 200, item 40 and 5 visible give top 80 and shift -40, so the current row lands at
		// -40+3*40=80.
		canvas.translate(0, top - (visibleItems / 2 + 1) * itemHeight + scrollOffset);
		buildItems(getWidth()).draw(canvas);
		canvas.restore();
		linePaint.setColor(0xFFB0B0B0);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight == 0) {
			// Without items the touch is not consumed.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops parents such as scroll views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Each item height of drag is one step: with item 40 and offset 50, round gives 1, so
			// the current item goes back by one and 10 pixels remain; dragging down moves to
			// earlier items.
			int steps = Math.round(scrollOffset / itemHeight);
			if (steps != 0) {
				int before = currentItem;
				setCurrentItem(currentItem - steps);
				// If the index did not move, as at either end of a non-cyclic wheel, the offset is
				// dropped instead of piling up.
				scrollOffset = currentItem == before ? 0 : scrollOffset - steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps back to the current item with no animation.
			scrollOffset = 0;
			invalidate();
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Returning true makes the following move and up events arrive here.
		return true;
	}
}
