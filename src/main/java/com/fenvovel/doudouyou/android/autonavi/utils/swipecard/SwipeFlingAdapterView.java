package com.fenvovel.doudouyou.android.autonavi.utils.swipecard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Stack of cards from an adapter: item 0 lies on top, at most MAX_VISIBLE cards are shown. The top
 * card follows the finger; thrown past a quarter of its width it flies out, the fling listener is
 * told to drop item 0 and then which side it left by. A tap on the top card is an item click.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

	public interface onFlingListener {
		public void removeFirstObjectInAdapter();

		public void onLeftCardExit(Object dataObject);

		public void onRightCardExit(Object dataObject);

		public void onAdapterAboutToEmpty(int itemsInAdapter);
	}

	public interface OnItemClickListener {
		public void onItemClicked(int itemPosition, Object dataObject);
	}

	private static final int MAX_VISIBLE = 4;
	private static final int MIN_ADAPTER_STACK = 6;

	private Adapter mAdapter;
	private View mActiveCard;
	private FlingCardListener mTopCardListener;
	private onFlingListener mFlingListener;
	private OnItemClickListener mItemClickListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshView();
		}

		@Override
		public void onInvalidated() {
			refreshView();
		}
	};

	public SwipeFlingAdapterView(Context context) {
		super(context);
	}

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		refreshView();
	}

	@Override
	public View getSelectedView() {
		return mActiveCard;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setFlingListener(onFlingListener listener) {
		mFlingListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public FlingCardListener getTopCardListener() {
		return mTopCardListener;
	}

	/** Rebuilds the stack from the adapter, after its data changed. */
	public void refreshView() {
		removeAllViewsInLayout();
		mActiveCard = null;
		mTopCardListener = null;
		requestLayout();
		invalidate();
	}

	/** Called once item 0 has been removed from the adapter's data. */
	public void removeTopView() {
		refreshView();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mAdapter == null)
			return;
		int count = mAdapter.getCount();
		if (mActiveCard == null) {
			removeAllViewsInLayout();
			// The bottom card is added first, so the top card (item 0) is drawn last.
			for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (!(lp instanceof FrameLayout.LayoutParams))
					lp = lp == null ? generateDefaultLayoutParams() : new FrameLayout.LayoutParams(lp);
				addViewInLayout(child, -1, lp, true);
				if (i == 0) {
					mActiveCard = child;
					mTopCardListener = new FlingCardListener(child, mAdapter.getItem(0));
					child.setOnTouchListener(mTopCardListener);
				}
			}
			if (mFlingListener != null && count <= MIN_ADAPTER_STACK)
				mFlingListener.onAdapterAboutToEmpty(count);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
							getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
			int w = child.getMeasuredWidth();
			int childLeft = (getWidth() - w) / 2;
			int childTop = getPaddingTop() + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + w, childTop + child.getMeasuredHeight());
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FrameLayout.LayoutParams(getContext(), attrs);
	}

	/**
	 * Drags the top card. Raw screen coordinates are used, so a child that passes its touches on
	 * (MyRelativeLayout) moves the card the same way.
	 */
	public class FlingCardListener implements View.OnTouchListener {
		private final View card;
		private final Object dataObject;
		private float downX, downY;
		private boolean flinging = false;

		FlingCardListener(View card, Object dataObject) {
			this.card = card;
			this.dataObject = dataObject;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (flinging)
				return true;
			float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				card.setTranslationX(dx);
				card.setTranslationY(dy);
				card.setRotation(15f * dx / card.getWidth());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Math.abs(dx) > card.getWidth() / 4) {
					onSelected(dx < 0, dy, 200);
				} else {
					card.animate().translationX(0).translationY(0).rotation(0).setDuration(200).setListener(null);
					if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) < 10 && Math.abs(dy) < 10
							&& mItemClickListener != null)
						mItemClickListener.onItemClicked(0, dataObject);
				}
				break;
			}
			return true;
		}

		/** Throws the card out to the left or right, as a drag past the threshold does. */
		public void onSelected(final boolean isLeft, float exitY, long duration) {
			flinging = true;
			float exitX = (isLeft ? -1 : 1) * (getWidth() + card.getWidth());
			card.animate().translationX(exitX).translationY(exitY).rotation(isLeft ? -15f : 15f).setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (mFlingListener == null)
								return;
							mFlingListener.removeFirstObjectInAdapter();
							if (isLeft)
								mFlingListener.onLeftCardExit(dataObject);
							else
								mFlingListener.onRightCardExit(dataObject);
						}
					});
		}
	}
}
