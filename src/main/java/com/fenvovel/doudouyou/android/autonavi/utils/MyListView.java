/*
 * Pull-to-refresh ListView that also asks an IDataLoader for more rows when scrolling stops on a
 * last row tagged "load_more_tag". A header inflated in init is hidden by a negative top padding;
 * onTouchEvent moves it through the states DONE, PULL_To_REFRESH and RELEASE_To_REFRESH as the
 * finger drags down from the top, and releasing in RELEASE_To_REFRESH enters REFRESHING, starts
 * the runSlower collapse and calls OnRefreshListener.onRefresh. Refresh and load-more share the
 * loading flag, so only one of them runs at a time; the owner must call onRefreshComplete or
 * onLoadingFinish to clear it. An optional background ImageView set by setHeadImageView grows and
 * shrinks with the pull.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IOnScrollCallback;

/**
 * pull to refresh listview with auto load more
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "TEST";
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Finger travel is divided by this before moving the header: a 90px drag moves it 90 / 1.5 =
	 * 60px.
	 */
	private static final double RATIO = 1.5;// refresh head view show the ratio

	private OnRefreshListener refreshListener;// refresh listener ,you need
											// override
	private LayoutInflater inflater;
	private LinearLayout headView;// header view

	/**
	 * Kept up to date by onScroll; a pull is only recorded while this is 0, i.e. the list is at
	 * its top.
	 */
	private int firstItemIndex;

	private int headContentWidth;
	private int headContentHeight;
	private int startY;// register the first y value
	private int endY = 0;
	private Context mContext = null;

	private boolean isRecored;
	private ImageView backgroundView;
	/**
	 * Resting height of the background image; setHeadImageView replaces this default with the
	 * image's layout height.
	 */
	private int bgHeight = 260;

	/**
	 * Starts as DONE in init and returns to DONE through onRefreshComplete.
	 */
	private int state;// currentstate
	private boolean isBack;
	private boolean isRefreshable;// is pull to refresh
	private boolean canRefresh = true; // is can pull to refresh

	/**
	 * Set by both onRefresh and the load-more trigger, so while one is running the other is
	 * refused.
	 */
	private boolean loading = false;
	private boolean isAutoLoading = true;

	/**
	 * Collapse animation counters: num counts the steps taken and step is set when REFRESHING
	 * begins.
	 */
	private int num = 0;
	private int step = 30;
	private Handler handler = new Handler();
	private IDataLoader dataLoader = null;
	private IOnScrollCallback onScrollCallback = null;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public MyListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setDataLoader(IDataLoader loader){
		dataLoader = loader;
	}

	/**
	 * init refreshable listview
	 * 
	 * @param context
	 */
	private void init(Context context) {
		mContext = context;
		this.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.item_refresh, null);
		headView.findViewById(R.id.head_contentLayout).setVisibility(
				View.GONE);

		// The header must be measured by hand because it is not laid out yet; its height is needed
		// for the hiding padding below.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		// A top padding of minus the header's height pushes it fully above the list; dragging adds
		// to this padding to reveal it.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		Log.v("size", "width:" + headContentWidth + " height:"
				+ headContentHeight);
		// Added as a non-selectable header with no data, so it occupies position 0 and pulls start
		// from it.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		state = DONE;
		isRefreshable = false;
	}
	
	public void setCanRefresh(boolean can) {
		canRefresh = can;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisiableItem == 0) {
			setFastScrollEnabled(false);
		} else {
			setFastScrollEnabled(true);
		}
		firstItemIndex = firstVisiableItem;

		if (onScrollCallback != null)
			onScrollCallback.onScroll(view, firstVisiableItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			int last = view.getLastVisiblePosition();
			int count = view.getCount();
			// Only when the very last item is visible after scrolling stops; the child index is
			// the adapter position minus the first visible position.
			if (last == count - 1) {
				View lastView = view.getChildAt(view.getLastVisiblePosition()
						- view.getFirstVisiblePosition());
				if (lastView != null) {
					Object tag = lastView.getTag();
					if (tag != null && "load_more_tag".equals(tag.toString())) {
						// The loading flag makes repeated idle events call loadMore once, until
						// onLoadingFinish or onRefreshComplete clears it.
						if (isAutoLoading && dataLoader != null && !loading) {
							loading = true;
							dataLoader.loadMore();
						}
					}
				}
			}
		}
	}

	// when user touch screen
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Without a listener set through setonRefreshListener, or after setCanRefresh(false),
			// touches go straight to the ListView.
			if (isRefreshable && canRefresh) {// if canRefresh is true
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (firstItemIndex == 0 && !isRecored) {
						isRecored = true;
						startY = (int) event.getY();
						Log.v(TAG, "在down时候记录当前位置‘");
					}
					break;

				case MotionEvent.ACTION_UP:

					if (state != REFRESHING && state != LOADING) {
						if (state == DONE) {
							// nothing
						}
						// A pull released before reaching the threshold just returns to DONE; the
						// listener is not called.
						if (state == PULL_To_REFRESH) {
							state = DONE;
							changeHeaderViewByState();
							Log.v(TAG, "由下拉刷新状态，到done状态");
						}
						if (state == RELEASE_To_REFRESH) {
							state = REFRESHING;
							changeHeaderViewByState();
							onRefresh();
							Log.v(TAG, "由松开刷新状态，到done状态");
						}
					}

					isRecored = false;
					isBack = false;

					break;

				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();

					// Covers a drag that began lower in the list and scrolled to the top
					// mid-gesture: the start point is taken where the top is reached.
					if (!isRecored && firstItemIndex == 0) {
						Log.v(TAG, "在move时候记录下位置");
						isRecored = true;
						startY = tempY;
					}

					if (state != REFRESHING && isRecored && state != LOADING) {

						// to keep "release refresh"
						if (state == RELEASE_To_REFRESH) {

							// Keeps the list pinned to its first row while the header is being
							// pulled.
							setSelection(0);

							// Falls back to PULL_To_REFRESH once the scaled distance drops below
							// the header height; with a 60px header, moving from 100px to 80px of
							// drag gives 53, below 60.
							if (((tempY - startY) / RATIO < headContentHeight)
									&& (tempY - startY) > 0) {
								state = PULL_To_REFRESH;
								changeHeaderViewByState();
								Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
							} else if (tempY - startY <= 0) {
								state = DONE;
								changeHeaderViewByState();
								Log.v(TAG, "由松开刷新状态转变到done状态");
							}

						}

						//to keep "pull refresh"
						if (state == PULL_To_REFRESH) {

							setSelection(0);

							// With a 60px header the threshold is reached at 60 * 1.5 = 90px of
							// finger travel.
							if ((tempY - startY) / RATIO >= headContentHeight) {
								state = RELEASE_To_REFRESH;
								isBack = true;
								changeHeaderViewByState();
								Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
							} else if (tempY - startY <= 0) {
								state = DONE;
								changeHeaderViewByState();
								Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
							}
						}

						if (state == DONE) {
							if (tempY - startY > 0) {
								state = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}

						if (state == PULL_To_REFRESH) {
							// Padding grows from minus the header height towards 0 as the drag
							// lengthens; at 45px travel on a 60px header it is -60 + 30 = -30.
							headView.setPadding(0, -1 * headContentHeight
									+ (int) ((tempY - startY) / RATIO), 0, 0);
							
							setHeadImageViewHeight((bgHeight + (int) ((tempY - startY) / RATIO)));
							
						}

						if (state == RELEASE_To_REFRESH) {
							int tempH = (int) ((tempY - startY) / RATIO)
									+ bgHeight;
							// Stops stretching the header and image once the image would be as
							// tall as the screen is wide.
							if (tempH < DouDouYouApp.getInstance()
									.getScreenWidth()) {
								endY = (int) ((tempY - startY) / RATIO)
										- headContentHeight;
								headView.setPadding(0, (int) ((tempY - startY)
										/ RATIO)
										- headContentHeight, 0, 0);
								setHeadImageViewHeight((int) ((tempY - startY)
										/ RATIO)
										+ bgHeight);
							}

						}

					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs in every case, so the ListView still scrolls and handles clicks; exceptions from
		// the pull logic are caught and printed so they cannot block it.
		return super.onTouchEvent(event);
	}

	// change state
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:

			Log.v(TAG, "当前状态，松开刷新");
			break;
		case PULL_To_REFRESH:
			if (isBack) {
				isBack = false;
			}
			Log.v(TAG, "当前状态，下拉刷新");
			break;

		case REFRESHING:
			num = 0;
			// Each animation step is a third of the current padding, e.g. 120px padding gives step
			// 40.
			step = Math.abs(headView.getPaddingTop()/3);
			handler.postDelayed(runSlower, 0);
			Log.v(TAG, "当前状态,正在刷新...");
			break;
		case DONE:
			Log.v(TAG, "当前状态，done");
			break;
		}
	}

	// Topview move up
	private void slowerHeadPaddingChange() {

		// The amount removed grows each call, (num + 1) * step. With padding 120, step 40 and
		// header height 60: 120 - 40 = 80 is above 60 and is set; then 80 - 80 = 0 is not, so the
		// padding snaps to 0.
		int endHeight = headView.getPaddingTop() - (num + 1) * step;

		if (endHeight > headContentHeight) {
			headView.setPadding(0, endHeight, 0, 0);
			if (backgroundView != null)
				setHeadImageViewHeight(backgroundView.getLayoutParams().height - (num + 1) * step);
			num++;
			handler.postDelayed(runSlower, 0);
		} else {
			// End of the collapse: header at padding 0, no further posts, and the background
			// restored to bgHeight.
			headView.setPadding(0, 0, 0, 0);
			handler.removeCallbacks(runSlower);
			setHeadImageViewHeight(bgHeight);
		}

	}

	private Runnable runSlower = new Runnable() {

		@Override
		public void run() {
			slowerHeadPaddingChange();
		}
	};

	// refresh callback interface
	public interface OnRefreshListener {
		public void onRefresh();// if refresh ,user need to override it
	}

	// refresh callback
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		// Setting a listener is what switches on pull handling in onTouchEvent.
		isRefreshable = true;
	}

	/**
	 * Call after the refresh or a load-more finishes; it returns to DONE and clears loading so
	 * both triggers work again.
	 */
	public void onRefreshComplete() {
		try {
			state = DONE;
			loading = false;
			changeHeaderViewByState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// control refreshListener start
	private void onRefresh() {
		// If a load is already running, the listener is not called and the state returns to DONE.
		if (refreshListener != null && loading == false) {
			loading = true;
			refreshListener.onRefresh();
		} else if (loading) {
			state = DONE;
			changeHeaderViewByState();
		}
	}

	// comput headview size
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// Width uses an unspecified spec against the layout width; height is exact only for a
		// positive fixed height, otherwise unspecified so the header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Turns an age in milliseconds into a relative text: 150000 gives 2 plus the minutes-ago
	 * string; 0 or negative values and ages of a day or more give "".
	 */
	private String getTimeFormat(long max) {
		String s = "";
		if (max > 0 && max <= 1000) {
			s = "1" + mContext.getString(R.string.home_time_secondago);
		} else if (max > 1000 && max < 60 * 1000) {
			s = (max / 1000) + mContext.getString(R.string.home_time_secondago);
		} else if (max >= 60 * 1000 && max < 60 * 60 * 1000) {
			s = (max / (60 * 1000)) + mContext.getString(R.string.home_time_minuteago);
		} else if (max >= 60 * 60 * 1000 && max < 24 * 60 * 60 * 1000) {
			s = (max / (60 * 60 * 1000))
					+ mContext.getString(R.string.home_time_hourago);
		}
		return s;
	}

	public void setHeadImageView(ImageView iv) {
		backgroundView = iv;
		// The image must already have layout params, since its current height becomes the resting
		// height.
		bgHeight = backgroundView.getLayoutParams().height;
	}

	private void setHeadImageViewHeight(int height) {
		// Only the params field is changed here; the new height appears when the view is next laid
		// out.
		if (backgroundView != null && backgroundView.getLayoutParams() != null)
			backgroundView.getLayoutParams().height = height;
	}


	/**
	 * Lets the next load-more (or a refresh) start after the data loader has finished.
	 */
	public void onLoadingFinish(){
		loading = false;
	}
	
	/**
	 * With false, scrolling to the last row no longer triggers loadMore.
	 */
	public void setLoadingMode(boolean isAuto){
		isAutoLoading = isAuto;
	}

	public void setOnScrollCallback (IOnScrollCallback onScrollCallback) {
		this.onScrollCallback = onScrollCallback;
	}
	
}
