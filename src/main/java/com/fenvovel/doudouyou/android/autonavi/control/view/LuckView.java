/*
 * Builds and runs a dating-room screen section: a header with a self-rotating banner pager, an
 * animated count and action buttons, a paged room list with pull-to-refresh and load-more, and a
 * daily check-in button. onCreate inflates the views and calls initView, which wires the listeners
 * and starts BannerTask and RoomTask. Their onPostExecute results, delivered on the UI thread,
 * feed resetBannerStatus and updateView. One Handler carries two message kinds: what 0 sets the
 * count text from a background counting thread, and what 1 flips the banner page and schedules
 * itself again. pageNum and listData are shared by refresh, load-more and updateView, and
 * updateViewData and clearResource start and stop the handler loop, the animation and adapter
 * loading.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.control.CheckInActivity;
import com.fenvovel.doudouyou.android.autonavi.control.DateSuccessActivity;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.control.RankingActivity;
import com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Banner;
import com.fenvovel.doudouyou.android.autonavi.utility.Banners;
import com.fenvovel.doudouyou.android.autonavi.utility.CheckIn;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.LoveCityRound;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 联谊View
 * 
 */
public class LuckView {
	/**
	 * Host activity. Every task's onPostExecute checks it for null or finishing before touching
	 * views.
	 */
	private AbstractCommonActivity parentActivity;
	private LayoutInflater layoutInflater;
	private View containerView;
	private View headView;
	private View checkInView;
	private LoveCityRound hostableRound;
	private MyListView roomListView;
	private View footerView;
	private ListAdapter roomListAdapter;
	/**
	 * The view id given to every banner ImageView. It is a final constant so clickListener's
	 * switch can use it as a case label.
	 */
	private final int tv_banner_notification_content = 10;
	private MyPagerAdapter pageAdapter;
	private Handler handler;
	/**
	 * When true, RoomTask results are dropped and treated as empty, and ChinkInTask makes no
	 * request.
	 */
	public boolean bStopUpdate = false;
	private long getBannerTime;
	/**
	 * Set while a ChinkInTask is in flight so startCheckInTask cannot start a second one.
	 * onPostExecute clears it.
	 */
	private boolean isGetCheckInFlag = false;
	private PopupWindow authModeratorDialog;
	/**
	 * Milliseconds between automatic banner flips.
	 */
	private int bannerInterval = 5000;
	/**
	 * 1-based number of the next room page to request. It is reset to 1 on refresh and raised by
	 * updateView after each page that has rooms.
	 */
	private int pageNum = 1;
	/**
	 * Rooms per request. A returned page of this size or larger is what shows the load-more
	 * footer.
	 */
	private int pageSize = 15;
	private Profile mProfile;
	/**
	 * Query string built in initView and passed unchanged as the third RoomTask parameter.
	 */
	private String filter = "";
	private Banners banners;
	/**
	 * Latest room request, kept so that starting a new one can cancel it.
	 */
	private RoomTask runningRoomTask;
	private void initView() {
		// Created inside onCreate's call chain, so handleMessage runs on that thread and may touch
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Sent by initInLoveCount's background thread, which must not set the text itself.
				if (msg.what == 0) {
					Bundle data = msg.getData();
					countView.setText(String.valueOf(data.getInt("number")));
				} else if (msg.what == 1) {
					int totalcount = pageAdapter.getCount();
					int currentItem = viewPager.getCurrentItem();
					// Wraps from the last item back to 0. With one banner the count is 1, so item
					// 0 plus 1 equals 1 and the pager stays on 0. With several banners the count
					// is Integer.MAX_VALUE, so the wrap is practically never reached.
					if (currentItem + 1 == totalcount) {
						currentItem = 0;
					} else {
						currentItem = currentItem + 1;
					}
					viewPager.setCurrentItem(currentItem, true);
					// Reschedules itself. initPageViews, updateViewData and clearResource remove
					// pending what-1 messages first, so only one loop runs; without that, loops
					// would pile up and flip pages faster.
					handler.sendEmptyMessageDelayed(1, bannerInterval);
				}

			};
		};
		// The banner area stays hidden until BannerTask returns at least one banner.
		dateBannerLayout = headView.findViewById(R.id.date_banner_layout);
		dateBannerLayout.setVisibility(View.GONE);
		pageAdapter = new MyPagerAdapter();
		viewPager = (ViewPager) headView.findViewById(R.id.viewPages);
		viewPager.setAdapter(pageAdapter);
		viewGroup = (ViewGroup) headView.findViewById(R.id.viewGroup);
		// Stretches the dot row across the full width and pins it to the bottom of its parent,
		// over the pager.
		RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		groupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		viewGroup.setLayoutParams(groupParams);
		viewGroup.setPadding(10, 5, 10, 5);
		headView.findViewById(R.id.ranking).setOnClickListener(clickListener);
		headView.findViewById(R.id.iv_date_success_persons).setOnClickListener(clickListener);
		headView.findViewById(R.id.iv_host_luck).setOnClickListener(clickListener);

		checkInView = containerView.findViewById(R.id.checkin_guest);
		checkInView.setOnClickListener(clickListener);

		// Needs mProfile, which onCreate sets before calling initView.
		Location location = mProfile.getUser().getLocation();
		if (location != null && location.getCoordinate() != null) {
			// The coordinates are passed as strings so MessageFormat inserts them verbatim. A raw
			// number would go through a locale NumberFormat, which adds grouping and cuts the
			// fraction to three digits.
			filter = MessageFormat.format(
					"&pageOrder=popular==desc&pageFilter=nearby==true;longitude=={0};latitude=={1};roomType==2",
					String.valueOf(location.getCoordinate().getLongitude()), String.valueOf(location.getCoordinate()
							.getLatitude()));
		} else {
			// Without coordinates the nearby filter has no position. The user is asked to turn on
			// GPS, or the GPS service is started if GPS is already on.
			filter = "&pageOrder=popular==desc&pageFilter=nearby==true;roomType==2";
			if (!Utils.getGPSStatus()) {
				parentActivity.showOpenGpsDialog();
			} else {
				DouDouYouApp.getInstance().startGpsService();
			}
		}
		// The load-more footer. Its presence in the list is what lets DataLoader.loadMore request
		// another page.
		footerView = layoutInflater.inflate(R.layout.item_loading, null);
		footerView.setTag("load_more_tag");
		noResultView = layoutInflater.inflate(R.layout.item_noresult, null);
		TextView noResultTextView = (TextView) noResultView.findViewById(R.id.noresult);
		noResultTextView.setText(R.string.luck_room_null);
		roomListView = (MyListView) containerView.findViewById(R.id.list_view);
		// Each key in the first array fills the view id at the same index in the second, so both
		// arrays must keep the same length and order.
		roomListAdapter = new ListAdapter(parentActivity, listData, R.layout.item_dating_room, new String[] {
				"Key_Image", "Key_Name", "Key_Notice", "Key_Moderator_Flag",
				"Key_Status_Flag", "Key_Mark" }, new int[] { R.id.image_view, R.id.room_name,
				R.id.room_notice, R.id.moderator_flag, R.id.status_flag, R.id.marks_flag }, roomListView);
		// The header is added before setAdapter, which older ListView versions require. It also
		// shifts the item positions that onRoomClickListener must correct for.
		roomListView.addHeaderView(headView);
		roomListView.setAdapter(roomListAdapter);
		roomListView.setonRefreshListener(mRefreshListener);
		roomListView.setOnItemClickListener(onRoomClickListener);
		roomListView.setDataLoader(new DataLoader());
		roomListAdapter.setIsNeedLoad(true);
		// The first loads run with the loading overlay shown. A pull-to-refresh later reloads
		// without it.
		new BannerTask().execute();
		startRoomTask(true);

		goingAnimatioon = (AnimationDrawable) (parentActivity.getResources().getDrawable(R.anim.anim_ongoing));
		countView = (TextView) headView.findViewById(R.id.inlove_count_view);
		goingView = headView.findViewById(R.id.going_image);
		goingView.setBackground(goingAnimatioon);
		goingAnimatioon.start();
	}

	/*
	 * 初始化控制器
	 */
	private void initPageViews(Banners banners) {
		try {
			// Stops the pending auto-flip so that the rebuild restarts exactly one loop at the
			// end.
			handler.removeMessages(1);
			// 一步一步地添加ImageView
			pageViews.clear();
			imageViews.clear();
			viewGroup.removeAllViews();
			int bannerSize = initBannerViews(banners);
			initPageIndicator(bannerSize);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			pageAdapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(1, bannerInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化首页中Banner
	 * 
	 * @return banner图片数量
	 */
	private int initBannerViews(Banners banners) {
		// Makes one ImageView per banner and returns the real banner count, not the number of
		// views. With exactly two banners it makes four views: bannerSize 2 gives miniSize 4, and
		// i = 0..3 uses banners 0,1,0,1. That way the pages on either side of the current one map
		// to different views, where with two views positions p-1 and p+1 would both resolve to the
		// same ImageView.
		List<Banner> bannerList = banners.getBanners();
		int bannerSize = bannerList.size();
		int miniSize = bannerSize;
		if (miniSize == 2) {
			miniSize = bannerSize * 2;
		}
		for (int i = 0; i < miniSize; i++) {
			Banner bannerItem = null;
			if (i >= bannerSize) {
				bannerItem = bannerList.get(i % bannerSize);
			} else {
				bannerItem = bannerList.get(i);
			}
			ImageView photoView = new ImageView(parentActivity);
			photoView.setId(tv_banner_notification_content);
			// The tag holds the target URL, which clickListener reads when the banner is tapped.
			photoView.setTag(bannerItem.getDirectTo());
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photoView.setOnClickListener(clickListener);
			String url = bannerItem.getPhotoUrl();
			// An empty URL leaves the view without an image.
			if (!"".equals(url)) {
				Utils.loadImage(photoView, url, false, false);
			}
			pageViews.add(photoView);
		}
		return bannerSize;
	}

	/*
	 * 初始化页面指示器
	 */
	private void initPageIndicator(int pageSize) {
		// Builds one dot per real banner. A single banner gets no dot at all, because of the
		// pageSize > 1 check.
		for (int i = 0; i < pageSize; i++) {
			if (pageSize > 1) {
				ImageView imageView = new ImageView(parentActivity);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				if (i == pageSize - 1) {
					imageView.setPadding(10, 10, 10, 10);
				} else {
					imageView.setPadding(10, 10, 0, 10);
				}
				// Lights the dot for the current virtual item modulo the banner count. For
				// example, item 7 with 3 banners lights dot 1.
				imageView.setImageResource(i == viewPager.getCurrentItem() % pageSize ? R.drawable.label_0012
						: R.drawable.label_0013);
				imageViews.add(imageView);
				viewGroup.addView(imageView);
			}
		}
	}

	private void clearBannerCache() {
		// Frees the images but keeps the ImageViews in pageViews.
		int cacheSize = pageViews.size();
		for (int i = 0; i < cacheSize; i++) {
			ImageView imageView = pageViews.get(i);
			if (imageView != null) {
				imageView.setImageResource(0);
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * 根据进场人数获取假数字显示，用于数字变化动画
	 * 
	 * @param count
	 *            实际进场的人数
	 */
	private void initInLoveCount(final int count) {
		// Counts up to count in 200 steps, 5 ms apart, on a background thread. step = (count / 2)
		// / 200 and startCount = count - 200 * step, so the last value shown is exactly count. For
		// count 1000, step is 2 and start is 600, so the text runs 602, 604 … 1000. Any count
		// under 400 gives step 0, and the text shows count throughout.
		new Thread() {

			public void run() {
				int stepCount = 200;
				int step = (count / 2) / stepCount;
				int startCount = count - (stepCount * step);
				for (int i = 1; i <= stepCount; i++) {
					android.os.Message message = new android.os.Message();
					message.what = 0;
					Bundle data = new Bundle();
					data.putInt("number", startCount + i * step);
					message.setData(data);
					handler.sendMessage(message);
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Shows and rebuilds the pager when at least one banner exists. Otherwise it hides the area
	 * and frees the cached images.
	 */
	private void resetBannerStatus(Banners banners) {
		if (banners != null && banners.getBanners() != null && banners.getBanners().size() >= 1) {
			dateBannerLayout.setVisibility(View.VISIBLE);
			initPageViews(banners);
		} else {
			dateBannerLayout.setVisibility(View.GONE);
			clearBannerCache();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/**
		 * Maps the virtual page to a dot by taking it modulo the dot count. With two banners
		 * doubled to four views there are two dots, so page 3 lights dot 1. With no dots the loop
		 * does not run, so nothing is divided by zero.
		 */
		public void onPageSelected(int newPage) {
			int count = imageViews.size();
			for (int i = 0; i < count; ++i) {
				imageViews.get(i).setImageResource(R.drawable.label_0013);
				if (newPage % count == i) {
					imageViews.get(i).setImageResource(R.drawable.label_0012);
				}
			}
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		/**
		 * More than one view reports Integer.MAX_VALUE virtual pages, which instantiateItem folds
		 * back with modulo to give endless scrolling. One view gives 1 page and none gives 0.
		 */
		public int getCount() {
			int size = pageViews.size();
			if (size > 1) {
				size = Integer.MAX_VALUE;
			}
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes views only when there are more than three. With fewer, views stay attached,
			// and re-adding a view that still has a parent throws, which instantiateItem swallows,
			// so the attached view is simply reused.
			if (pageViews.size() > 3) {
				position = position % pageViews.size();
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = null;
			if (pageViews.size() == 0) {
				obj = null;
			} else {
				// Folds the virtual position onto a real view. For example, position 10 with 4
				// views gives view 2.
				position %= pageViews.size();
				View view = pageViews.get(position);
				obj = view;
				try {
					container.addView(view, 0);
				} catch (Exception e) {
				}
			}
			return obj;
		}
	}

	/**
	 * Order matters here. The inflater, both views and mProfile must exist before initView, and
	 * updateViewData needs the handler and animation that initView creates.
	 */
	public void onCreate(AbstractCommonActivity parentActivity) {
		this.parentActivity = parentActivity;
		layoutInflater = LayoutInflater.from(parentActivity);
		headView = layoutInflater.inflate(R.layout.date_header, null);
		containerView = layoutInflater.inflate(R.layout.luck_view, null);
		mProfile = DouDouYouApp.getInstance().getCurrentProfile();
		initView();
		updateViewData();
	}

	public View getView() {
		return containerView;
	}

	public void updateViewData() {
		// A clear that clearResource posted and that has not run yet would undo this reload.
		handler.removeCallbacksAndMessages(null);
		startCheckInTask();
		reloadResource();
		goingAnimatioon.start();
		// Restarts the banner loop only once pages exist. The call above has already removed any
		// pending flip or count message.
		if (!pageViews.isEmpty()) {
			handler.sendEmptyMessageDelayed(1, bannerInterval);
		}
	}

	/**
	 * Asks for check-in data only when no request is running and the time stored under
	 * "check_in_time" plus the user id is not today.
	 */
	private void startCheckInTask() {
		if (!isGetCheckInFlag) {
			String time = ShareStoreProcess.getInstance().getCommonDataByKey(
					"check_in_time"
							+ DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
			boolean flag = Utils.isSameDay(time);
			if (!flag) {
				isGetCheckInFlag = true;
				new ChinkInTask(parentActivity).execute();
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The host activity sees every click first, before this switch handles it.
			parentActivity.onClick(v);
			Intent intent;
			switch (v.getId()) {
			case tv_banner_notification_content: // 点击Banner
				if (v.getTag() != null) {
					String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
					String url = v.getTag().toString();
					Bundle params = new Bundle();
					// Appends the session token as a query parameter. An existing '?' means it is
					// joined with '&', so "…/a?b=1" becomes "…/a?b=1&session=token".
					if (url.indexOf("?") != -1) {
						params.putString("key_url", url + "&session=" + session);
					} else {
						params.putString("key_url", url + "?session=" + session);
					}
					params.putString("key_name", parentActivity.getString(R.string.title_events));
					intent = new Intent(parentActivity, WebViewActivity.class);
					intent.putExtras(params);
					parentActivity.startActivity(intent);
				}
				break;
			case R.id.iv_date_success_persons:
				parentActivity.startActivity(new Intent(parentActivity, DateSuccessActivity.class));
				break;
			case R.id.ranking:
				parentActivity.startActivity(new Intent(parentActivity, RankingActivity.class));
				break;
			case R.id.iv_host_luck:
				// An authorized moderator (flag 1) fetches their hostable room behind the loading
				// overlay. Anyone else gets the apply popup.
				if (mProfile.getUser().getIsAuthModerator() == 1) {
					parentActivity.setLoadingView();
					new AuthModeratorRoomTask().execute();
				} else {
					showAuthDialog();
				}
				break;
			case R.id.checkin_guest:
				Bundle bData = new Bundle();
				// Reads mCheckIn, which only ChinkInTask fills.
				bData.putString("checkInUrl", mCheckIn.getImageUrl());
				bData.putInt("checkInDays", mCheckIn.getDays());
				intent = new Intent(parentActivity, CheckInActivity.class);
				intent.putExtras(bData);
				// Request code 20013 identifies this result to the parent activity.
				parentActivity.startActivityForResult(intent, 20013);
				parentActivity.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
				break;
			// The popup's buttons share this listener with the header. This button closes the
			// popup and opens the moderator application page.
			case R.id.finish_now_btn:
				closeAuthModeratorDialog();
				DouDouYouApp App = DouDouYouApp.getInstance();
				SystemSettings setting = App.getSystemSettings();
				// Without system settings there is no web domain, so nothing is opened.
				if (setting != null) {
					String webDomin = setting.getWebDomain();
					String session = App.getCurrentProfile().getSessionToken();
					Bundle params = new Bundle();
					params.putString("key_url", webDomin + "/wap/applyModerator" + "?session=" + session);
					params.putString("key_name", parentActivity.getString(R.string.auth_moderator_title));
					intent = new Intent(parentActivity, WebViewActivity.class);
					intent.putExtras(params);
					parentActivity.startActivity(intent);
				}
				break;
			case R.id.close_view:
				closeAuthModeratorDialog();
				break;
			}
		}
	};

	private void showAuthDialog() {
		View dialogView = layoutInflater.inflate(R.layout.auth_moderator_dialog, null);
		dialogView.findViewById(R.id.finish_now_btn).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.close_view).setOnClickListener(clickListener);
		int screenWidth = DouDouYouApp.getInstance().getScreenWidth();
		int screenHeight = DouDouYouApp.getInstance().getScreenHeight();
		int minWH = Math.min(screenWidth, screenHeight);
		// A full-screen popup centered over this view. closeAuthModeratorDialog dismisses it.
		authModeratorDialog = new PopupWindow(dialogView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		authModeratorDialog.update();
		authModeratorDialog.showAtLocation(containerView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 下拉刷新，重新加载Banner和房间列表
	 */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		// Restarts at page 1, so updateView replaces the list instead of appending to it. The
		// banners are reloaded too, and the loading overlay is not shown.
		public void onRefresh() {
			pageNum = 1;
			new BannerTask().execute();
			startRoomTask(false);
		}
	};

	class AuthModeratorRoomTask extends AsyncTask<Void, Void, LoveCityRound> {
		@Override
		protected LoveCityRound doInBackground(Void... params) {
			LoveFateDao luckFateDao = new LoveFateDao();
			return luckFateDao.getAuthModeratorRoom(mProfile.getSessionToken());
		}

		@Override
		public void onPostExecute(LoveCityRound room) {
			if (parentActivity == null || parentActivity.isFinishing()) {
				return;
			}
			parentActivity.hideLoadingView();
			if (room != null) {
				hostableRound = room;
				showHostDialog();
			} else {
				Utils.showToast(parentActivity, R.string.auth_moderator_room_null, Toast.LENGTH_SHORT, -1);
			}
		}
	}

	/**
	 * Confirming hands hostableRound to the app's temp data and opens LuckCityActivity. Cancelling
	 * withdraws the application in the background, using the round's event id and the session
	 * token.
	 */
	private void showHostDialog() {
		new MyDialog.Builder(parentActivity).setTitle(R.string.luck_action_label_wantto_master).setMessage(
				R.string.go_host_now).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DouDouYouApp.getInstance().setTempData(hostableRound);
				Intent intent = new Intent(parentActivity, LuckCityActivity.class);
				parentActivity.startActivity(intent);
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String[] params = new String[] {
						String.valueOf(hostableRound.getRoomEvent().getId()),
						DouDouYouApp.getInstance().getCurrentProfile().getSessionToken()
				};
				new CancelApplyTask().execute(params);
			}
		}).create().show();
	}

	private void closeAuthModeratorDialog() {
		if (authModeratorDialog != null && authModeratorDialog.isShowing()) {
			authModeratorDialog.dismiss();
		}
		// The reference is cleared even if the popup was not showing, so calling this twice does
		// nothing more.
		authModeratorDialog = null;
	}

	/**
	 * 取消认证活动申请
	 */
	private class CancelApplyTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			LoveFateDao dao = new LoveFateDao();
			// Expects the event id in params[0], parsed as a long, and the session token in
			// params[1], the order showHostDialog uses.
			return dao.cancelApplyLuck(Long.parseLong(params[0]), params[1]);
		}

		@Override
		public void onPostExecute(Boolean result) {
		}
	}

	/**
	 * cancel(false) does not interrupt a request already running. It does make AsyncTask skip
	 * onPostExecute, so a superseded page never reaches updateView.
	 */
	private void startRoomTask(boolean bShowLoadingView) {
		if(bShowLoadingView){
			parentActivity.setLoadingView();
		}
		// The order pageSize, pageNum, filter must match the params that RoomTask.doInBackground
		// parses.
		String[] sesstion = new String[] { String.valueOf(pageSize), String.valueOf(pageNum), String.valueOf(filter) };
		if (runningRoomTask != null) {
			runningRoomTask.cancel(false);
		}
		runningRoomTask = new RoomTask();
		runningRoomTask.execute(sesstion);
	}

	private AdapterView.OnItemClickListener onRoomClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions count the header views, so those are subtracted. Taps on headers or
			// footers land outside 0..listData.size()-1 and are ignored.
			int adjustIndex = position - roomListView.getHeaderViewsCount();
			if (adjustIndex < 0 || adjustIndex >= listData.size()) {
				return;
			}
			HashMap<String, Object> map = listData.get(adjustIndex);
			Object object = map.get("Key_Id");
			if (object != null) {
				// The static room type is set before LuckCityActivity starts.
				LuckCityActivity.roomType = RoomListUtil.RoomType.Date;
				Bundle params = new Bundle();
				params.putLong("key_eventid", Long.parseLong(object.toString()));
				Intent intent = new Intent(parentActivity, LuckCityActivity.class);
				intent.putExtras(params);
				parentActivity.startActivity(intent);
			}
		}
	};

	private void updateView(Rooms rooms) {
		// Page 1 replaces the list and later pages append to it.
		if (pageNum == 1) {
			listData.clear();
			roomListAdapter.setCurrentAllItem(0);
		}
		if (rooms != null && rooms.getRoom() != null && rooms.getRoom().size() != 0) {
			List<Room> tempRooms = rooms.getRoom();
			int size = tempRooms.size();
			Iterator<Room> iterator = tempRooms.iterator();
			while (iterator.hasNext()) {
				Room room = iterator.next();
				// Rooms that map to null are skipped, but they still count in size below.
				HashMap<String, Object> map = RoomListUtil.getWatchRoomMap(room);
				if (map != null) {
					listData.add(map);
				}
			}
			// pageNum moves on only after a page that had rooms, so an empty or failed page is
			// requested again next time.
			pageNum++;
			roomListAdapter.setCurrentAllItem(listData.size());
			try {
				// Both footers are removed before deciding. A full page (for example 15 of 15)
				// adds the load-more footer, and a shorter page adds none, which stops loadMore.
				roomListView.removeFooterView(footerView);
				roomListView.removeFooterView(noResultView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (size >= pageSize) {
				roomListView.addFooterView(footerView);
			}
		} else {
			// On an empty result the no-result footer is shown if the device is connected.
			// Offline, only a toast appears and the list keeps whatever page 1 left in it.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					roomListView.removeFooterView(footerView);
					roomListView.removeFooterView(noResultView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				roomListView.addFooterView(noResultView);
			} else {
				Utils.showToast(parentActivity, R.string.loading_failure, Toast.LENGTH_SHORT, -1);
			}
		}
		// Both branches end the loading overlay and the pull-to-refresh state.
		parentActivity.hideLoadingView();
		roomListView.onRefreshComplete();
	}

	private void updateFootViewStatus(boolean bLoadingVisible) {
		footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible && roomListView != null) {
			roomListView.onRefreshComplete();
		}
	}

	class RoomTask extends AsyncTask<String, Void, Rooms> {
		@Override
		protected Rooms doInBackground(String... params) {
			Rooms rooms = null;
			// Makes no request if the activity is already finishing.
			if (parentActivity != null && !parentActivity.isFinishing()) {
				LoveFateDao luckFateDao = new LoveFateDao();
				rooms = luckFateDao.getRooms(Integer.parseInt(params[0]), Integer.parseInt(params[1]), params[2],
						mProfile.getSessionToken());
			}
			return rooms;
		}

		@Override
		public void onPostExecute(Rooms rooms) {
			if (parentActivity == null || parentActivity.isFinishing()) {
				return;
			}
			updateFootViewStatus(false);
			// While updates are stopped the page is treated as empty.
			rooms = bStopUpdate ? null : rooms;
			updateView(rooms);
		}
	}

	class BannerTask extends AsyncTask<Void, Void, Banners> {
		@Override
		protected Banners doInBackground(Void... params) {
			getBannerTime = System.currentTimeMillis();
			LoveFateDao luckFateDao = new LoveFateDao();
			return luckFateDao.getEvent();
		}

		@Override
		public void onPostExecute(Banners tempBanners) {
			if (parentActivity == null || parentActivity.isFinishing()) {
				return;
			}
			// Copies the share texts to the app and starts the count animation. Banners with
			// notice type 1 are moved into the app's room notices after the old notices are
			// cleared. The loop does not advance after a removal, so the element that shifts into
			// slot i is checked too: [A(1), B(0), C(1)] leaves B for the pager and A and C as
			// notices.
			if (tempBanners != null) {
				DouDouYouApp app = DouDouYouApp.getInstance();
				app.setActivityShareContent(tempBanners.getActivityShareContent());
				app.setActivityShareDirectUrl(tempBanners.getActivityShareDirectUrl());
				app.setActivitySharePhotoUrl(tempBanners.getActivitySharePhotoUrl());
				app.setActivityShareTitle(tempBanners.getActivityShareTitle());
				app.setInLoveShareDirectUrl(tempBanners.getInLoveShareDirectUrl());
				app.setInLoveSharePhotoUrl(tempBanners.getInLoveSharePhotoUrl());
				app.setInLoveShareContent(tempBanners.getInLoveShareContent());
				app.setInLoveShareTitle(tempBanners.getInLoveShareTitle());
				app.setInLoveShareShowPhotoUrl(tempBanners.getInLoveShareShowPhotoUrl());
				initInLoveCount(tempBanners.getInLoveSize());
				if (tempBanners.getBanners() != null) {
					List<Banner> bannerList = tempBanners.getBanners();
					if (app.getRoomNotices() != null && app.getRoomNotices().getBanners() != null) {
						app.getRoomNotices().getBanners().clear();
					}
					for (int i = 0; i < bannerList.size();) {
						if (bannerList.get(i).getNoticeType() == 1) {
							app.addRoomNotice(bannerList.get(i));
							bannerList.remove(i);
							continue;
						}
						i++;
					}
				}
			}
			// Stored even when null, in which case resetBannerStatus hides the banner area.
			banners = tempBanners;
			resetBannerStatus(banners);
		}
	}

	public void setCheckInBtnInVible() {
		// Flag 0 hides the check-in button and any other value shows it.
		if (mCheckIn.getFlag() == 0) {
			enableCheckInButton(false);
		} else {
			enableCheckInButton(true);
		}
	}

	class ChinkInTask extends AsyncTask<String, Void, CheckIn> {

		private Context context;

		public ChinkInTask(Context context) {
			this.context = context;
		}

		@Override
		protected CheckIn doInBackground(String... params) {
			CheckIn checkIn;
			// While updates are stopped no request is made, and the null result leaves the button
			// unchanged.
			if (bStopUpdate) {
				checkIn = null;
			} else {
				UserDao userDao = new UserDao(context);
				checkIn = userDao.getCheckInMessage(mProfile.getSessionToken(), mProfile.getUser().getId());
			}
			return checkIn;
		}

		@Override
		public void onPostExecute(final CheckIn checkIn) {
			// Cleared first so the next updateViewData can start a new request.
			isGetCheckInFlag = false;
			try {
				// A null result hides the overlay and keeps the previous mCheckIn and button
				// state.
				if (parentActivity == null || parentActivity.isFinishing() || checkIn == null) {
					parentActivity.hideLoadingView();
				} else {
					parentActivity.hideLoadingView();
					mCheckIn = checkIn;
					setCheckInBtnInVible();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void enableCheckInButton(boolean bEnable) {
		if (bEnable) {
			checkInView.setVisibility(View.VISIBLE);
		} else {
			checkInView.setVisibility(View.GONE);
		}
	}

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// Requests the next page only while the list has a footer attached.
			if (roomListView != null && roomListView.getFooterViewsCount() > 0) {
				startRoomTask(false);
			}
		}
	}

	/**
	 * Turns adapter loading back on, undoing what clearResource switched off.
	 */
	public void reloadResource() {
		if (roomListAdapter != null) {
			roomListAdapter.setIsNeedLoad(true);
			roomListAdapter.setCurrentAllItem(-1);
		}
	}

	/**
	 * Stops the banner loop at once, then after 100 ms turns adapter loading off. On exit it frees
	 * the adapter's memory and the banner bitmaps; otherwise it only clears the list maps. It also
	 * stops the animation. updateViewData removes this runnable if it is still pending.
	 */
	public void clearResource(final boolean isExit) {
		handler.removeMessages(1);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (roomListAdapter != null) {
					roomListAdapter.setIsNeedLoad(false);
					if (isExit) {
						roomListAdapter.clearMemory();
						clearBannerCache();
					} else {
						roomListAdapter.clearListMap();
					}
					goingAnimatioon.stop();
				}
			}
		}, 100);
	}

	/**
	 * Set in initView; updateViewData starts it and clearResource stops it.
	 */
	private AnimationDrawable goingAnimatioon;
	private TextView countView;
	private View goingView;
	private View noResultView;
	private View dateBannerLayout;
	private ViewGroup viewGroup;
	private ViewPager viewPager;
	/**
	 * Pager pages, which may hold each banner twice, and the dots, which hold one per real banner.
	 */
	private ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private CheckIn mCheckIn;
	/**
	 * Room rows, passed to ListAdapter in initView. updateView clears or appends to it and then
	 * reports its size with setCurrentAllItem.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
}
