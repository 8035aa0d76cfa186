/*
 * Shows three swipeable feeds of moments (followed users, nearby, latest), each a pull-to-refresh
 * list with its own data list, adapter, page counter and running task, all indexed by TabKey
 * ordinal. setRequestParam builds the paging and filter parameters for one tab and starts a
 * MomentTask, cancelling that tab's previous one. The task fetches Novelties through HomeEventDao
 * in the background, and onPostExecute passes them to showList. showList turns each Novelty into a
 * row map through getItemMap and manages the load-more and no-result footers. The shared field
 * pageIndex decides which tab refresh and load-more act on; onCreate must run before any other
 * call, and the parent activity must be a MainActivity.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.control.LuckCityActivity;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.control.ShowDetailActivity;
import com.fenvovel.doudouyou.android.autonavi.control.UserProfileActivity;
import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentView {
	/**
	 * Index of the tab that refresh and load-more act on. The constructor overrides this default,
	 * and initView uses it to choose the first visible page.
	 */
	private int pageIndex = TabKey.FollowTabKey.ordinal(); // default show the first tab
	private AbstractCommonActivity parentActivity;
	private Handler handler;
	private LayoutInflater layoutInflater;
	private View containerView, footerView;
	private RelativeLayout noResult;
	//服务器时间偏移量
	private long timeOffset = 0;
	/**
	 * Next page to request for each tab. Refresh resets it to 1 and showList increments it after
	 * each page that carries data. A value of 1 makes showList clear the tab's rows before
	 * appending.
	 */
	private int currentPageNumber[] = { 1, 1, 1 };
	/**
	 * Creation time returned with the latest page of each tab. It is sent with the next request
	 * and reset to 0 on refresh.
	 */
	private long mCreatTime[] = { 0, 0, 0 };
	/**
	 * At most one tracked task per tab. A newer request cancels the older one, and AsyncTask then
	 * skips onPostExecute for the cancelled task, so stale pages are not shown.
	 */
	private MomentTask runningTasks[] = new MomentTask[3];
	private MyAdapter listAdapterFollow, listAdapterNearby, listAdapterAll;
	private MyListView listViewFollow, listViewNearby, listViewAll;
	private ViewPager viewPager = null;
	private MyPagerAdapter pageAdapter = null;
	/**
	 * Each adapter is built over one of these lists, and showList mutates the same list in place
	 * rather than handing the adapter a new one.
	 */
	private ArrayList<HashMap<String, Object>> listDataFollow = new ArrayList<HashMap<String, Object>>(), listDataNearby = new ArrayList<HashMap<String, Object>>(), listDataAll = new ArrayList<HashMap<String, Object>>();
	private String sessionToken;
	/**
	 * Filled by the add*ListView calls in initView order, so position 0 is follow, 1 nearby and 2
	 * all, matching the TabKey ordinals that index every per-tab array.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	
	/**
	 * index must be a TabKey ordinal from 0 to 2, because it later indexes currentPageNumber,
	 * mCreatTime and runningTasks.
	 */
	public MomentView(int index)
	{
		pageIndex = index;
	}
	
	/**
	 * Must be called before getView, showView or clearResource, since it creates the container,
	 * the handler and the pager these use.
	 */
	public void onCreate(AbstractCommonActivity activity)
	{
		parentActivity = activity;
		layoutInflater = LayoutInflater.from(parentActivity);
		containerView = layoutInflater.inflate(R.layout.moment_view, null);
		initView();
	}
	/**
	 * The session token and server time offset are read once here, so later profile or settings
	 * changes are not seen by this view. Each add call also sends the first request for its tab,
	 * so all three feeds start loading during setup.
	 */
	private void initView() {
		// initialize controls
		sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
		// The offset is added to every item's create time in getItemMap; without system settings
		// the device time is used unchanged.
		timeOffset = (systemSetting == null) ? 0 : systemSetting.getDatetime();
		footerView = layoutInflater.inflate(R.layout.item_loading, null);
		// footerView is one view shared by all three lists; showList moves it between them as
		// pages arrive.
		footerView.setTag("load_more_tag");
		noResult  = (RelativeLayout)layoutInflater.inflate(R.layout.item_noresult, null);
		handler = new Handler();
		addFollowListView();
		addNearbyListView();
		addAllListView();
		pageAdapter = new MyPagerAdapter();
		// The page is selected before the change listener is attached, so the initial selection
		// does not call back into MainActivity.showMomentView.
		viewPager = (ViewPager)containerView.findViewById(R.id.viewPages);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(pageIndex);
		pageAdapter.notifyDataSetChanged();
		viewPager.addOnPageChangeListener(viewPagerChangeListener);
	}
	
	/**
	 * The key array and the id array pair by position, for example "KeyCommentNum" fills
	 * text_comment_num, so the keys getItemMap writes must match these names.
	 */
	private void addFollowListView()
	{
		// initialize controls
		View commonView = layoutInflater.inflate(R.layout.common_listview_no_title, null);
		listViewFollow = (MyListView)commonView.findViewById(R.id.list_view);
		listAdapterFollow = new MyAdapter(parentActivity, listDataFollow, R.layout.item_homeevent,
				new String[]{ "KeyHeadUrl", "KeyTitle", "KeyContent", "KeyImgPhoto", "KeyTextPhoto", "KeyForm", "KeyCommentNum", "KeyFavoriteNum", "KeyVideoFlag" },
				new int[]{ R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo, R.id.text_photo, R.id.text_from, R.id.text_comment_num, R.id.text_favorite_num, R.id.img_video_flag },
				listViewFollow);
		listViewFollow.setAdapter(listAdapterFollow);
		listViewFollow.setDividerHeight(0);
		listViewFollow.setonRefreshListener(mRefreshListener);
		listViewFollow.setDataLoader(new DataLoader());
		pageViews.add(commonView);
		// Only the follow tab passes true, so the activity's loading view covers the first load of
		// that feed alone.
		setRequestParam(true, TabKey.FollowTabKey.ordinal());
	}

	/**
	 * Same setup as the follow list, except the first request shows no loading view.
	 */
	private void addNearbyListView()
	{
		// initialize controls
		View commonView = layoutInflater.inflate(R.layout.common_listview_no_title, null);
		listViewNearby = (MyListView)commonView.findViewById(R.id.list_view);
		listAdapterNearby = new MyAdapter(parentActivity, listDataNearby, R.layout.item_homeevent,
				new String[]{ "KeyHeadUrl", "KeyTitle", "KeyContent", "KeyImgPhoto", "KeyTextPhoto", "KeyForm", "KeyCommentNum", "KeyFavoriteNum", "KeyVideoFlag" },
				new int[]{ R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo, R.id.text_photo, R.id.text_from, R.id.text_comment_num, R.id.text_favorite_num, R.id.img_video_flag },
				listViewNearby);
		listViewNearby.setAdapter(listAdapterNearby);
		listViewNearby.setDividerHeight(0);
		listViewNearby.setonRefreshListener(mRefreshListener);
		listViewNearby.setDataLoader(new DataLoader());
		pageViews.add(commonView);
		setRequestParam(false, TabKey.NearbyTabKey.ordinal());
	}

	/**
	 * Same setup again for the latest feed, which is the fallback tab whenever an index matches
	 * neither follow nor nearby.
	 */
	private void addAllListView()
	{
		// initialize controls
		View commonView = layoutInflater.inflate(R.layout.common_listview_no_title, null);
		listViewAll = (MyListView)commonView.findViewById(R.id.list_view);
		listAdapterAll = new MyAdapter(parentActivity, listDataAll, R.layout.item_homeevent,
				new String[]{ "KeyHeadUrl", "KeyTitle", "KeyContent", "KeyImgPhoto", "KeyTextPhoto", "KeyForm", "KeyCommentNum", "KeyFavoriteNum", "KeyVideoFlag" },
				new int[]{ R.id.image_head, R.id.text_titile, R.id.text_content, R.id.img_photo, R.id.text_photo, R.id.text_from, R.id.text_comment_num, R.id.text_favorite_num, R.id.img_video_flag },
				listViewAll);
		listViewAll.setAdapter(listAdapterAll);
		listViewAll.setDividerHeight(0);
		listViewAll.setonRefreshListener(mRefreshListener);
		listViewAll.setDataLoader(new DataLoader());
		pageViews.add(commonView);
		setRequestParam(false, TabKey.AllTabKey.ordinal());
	}
	
	/**
	 * Ordinals double as page positions and as indices into every per-tab array, so reordering the
	 * constants changes which feed each page requests.
	 */
	private enum TabKey
	{
		FollowTabKey, NearbyTabKey, AllTabKey
	}

	/**
	 * The listener is removed around the programmatic switch so that moving the pager from outside
	 * does not re-enter MainActivity.showMomentView.
	 */
	public void showView(int pageIndex)
	{
		this.pageIndex = pageIndex;
		viewPager.removeOnPageChangeListener(viewPagerChangeListener);
		viewPager.setCurrentItem(pageIndex);
		viewPager.addOnPageChangeListener(viewPagerChangeListener);
	}
	
	public View getView()
	{
		return containerView;
	}
	
	/**
	 * Switches to the follow tab and reloads it from page 1. The listener stays attached here, so
	 * a real page change also reports back to MainActivity.
	 */
	public void refreshNewMessageFlag()
	{
		this.pageIndex = TabKey.FollowTabKey.ordinal();
		viewPager.setCurrentItem(pageIndex);
		mRefreshListener.onRefresh();
	}
	/**
	 * Uses pageIndex at call time, so it reloads whichever tab is tracked, not necessarily the
	 * list whose pull started it.
	 */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			currentPageNumber[pageIndex] = 1;
			mCreatTime[pageIndex] = 0;
			setRequestParam(false, pageIndex);
		}
	};
	// viewpager change listener
	private ViewPager.OnPageChangeListener viewPagerChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {}
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageSelected(int pageNumber) {
			pageIndex = pageNumber;
			((MainActivity)parentActivity).showMomentView(pageNumber);
		}
	};

	/**
	 * Reads the tags set in MyAdapter.getView: image_head carries the sender's user id, and
	 * layout_top carries the whole row map. A view with no tag does nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Object object = v.getTag();
			if (object != null) {
				switch (v.getId()) {
				case R.id.image_head:
					String userid = object.toString();
					Bundle mBundle = new Bundle();
					mBundle.putString("key_userid", userid);
					Intent intent = new Intent(parentActivity, UserProfileActivity.class);
					intent.putExtras(mBundle);
					parentActivity.startActivity(intent);
				break;
				case R.id.layout_top:
					@SuppressWarnings("unchecked")
					HashMap<String, Object> pHashMap = (HashMap<String, Object>) object;
					lookDetail(pHashMap);
				break;
				}
			}
		}
	};

	// set head and other image visibility
	private void setViewVisibility(View view, HashMap<String, Object> hashMap) {
		// Photo area is shown for types 4, 8, 40 and 45 and hidden otherwise; unlisted types also
		// get plain content styling. Types 8, 9, 10 and 41 then get the boxed comment style. For
		// example, type 9 hides the photo, resets the content and then boxes it in grey; type 8
		// shows the photo and boxes the content.
		if (hashMap != null) {
			try {
				View v = view.findViewById(R.id.layout_inside2);
				v.setBackgroundColor(0xFFF2F2F2);
				int paddingVal = Utils.dip2px(12);
				int topPaddingVal = Utils.dip2px(10);
				v.setPadding(paddingVal, topPaddingVal, paddingVal, topPaddingVal);
				// A missing KeyType becomes the string "null", which makes valueOf throw. The
				// catch below then leaves the row with only the background and padding applied.
				int type = Integer.valueOf(String.valueOf(hashMap.get("KeyType")));
				if (type == 4 || type == 8 || type == 45 || type == 40)
					view.findViewById(R.id.layout_photo).setVisibility(View.VISIBLE);
				else if (type == 39)
					view.findViewById(R.id.layout_photo).setVisibility(View.GONE);
				else if (type == 37)
					view.findViewById(R.id.layout_photo).setVisibility(View.GONE);
				else {
					view.findViewById(R.id.layout_photo).setVisibility(View.GONE);
					TextView txtContent = (TextView) view.findViewById(R.id.text_content);
					txtContent.setBackgroundResource(0);
					txtContent.setTextColor(parentActivity.getResources().getColor(R.color.find_page_text_color));
				}
				if (type == 8 || type == 9 || type == 10 || type == 41) {
					TextView txtContent = (TextView) view.findViewById(R.id.text_content);
					txtContent.setBackgroundResource(R.drawable.bg_9307);
					paddingVal = Utils.dip2px(3);
					txtContent.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
					txtContent.setTextColor(0xFF969696);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/** 
	 * @param isExit
	 * true:finish activity, will clear all images and init data
	 * false:deselect a tab
	 * */
	public void clearResource(final boolean isExit) {
		// Runs 200 ms later on the handler created in initView. Each adapter has loading turned
		// off before it is cleared, and reloadResource turns loading back on.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listAdapterNearby != null) {
					listAdapterNearby.setIsNeedLoad(false);

					if (isExit)
						listAdapterNearby.clearMemory();
					else
						listAdapterNearby.clearListMap();
				}
				if (listAdapterFollow != null) {
					listAdapterFollow.setIsNeedLoad(false);

					if (isExit)
						listAdapterFollow.clearMemory();
					else
						listAdapterFollow.clearListMap();
				}
				if (listAdapterAll != null) {
					listAdapterAll.setIsNeedLoad(false);
					if (isExit)
						listAdapterAll.clearMemory();
					else
						listAdapterAll.clearListMap();
				}
			}
		}, 200);
	}
	
	/**
	 * Turns image loading back on for all three adapters. Each adapter gets -1, which showList
	 * later replaces with the real row count after the next page.
	 */
	public void reloadResource()
	{
		if(listAdapterNearby != null)
		{
			listAdapterNearby.setIsNeedLoad(true);
			listAdapterNearby.setCurrentAllItem(-1);
		}
		if(listAdapterFollow != null)
		{
			listAdapterFollow.setIsNeedLoad(true);
			listAdapterFollow.setCurrentAllItem(-1);
		}
		if(listAdapterAll != null)
		{
			listAdapterAll.setIsNeedLoad(true);
			listAdapterAll.setCurrentAllItem(-1);
		}
	}
	
	// set requeset param
	private void setRequestParam(boolean isLoading, int tab) {
		if (isLoading)
			parentActivity.setLoadingView();
		String strParam[] = new String[4];
		strParam[0] = String.valueOf(currentPageNumber[tab]);
		// Page size 15 must stay equal to the threshold in showList, which adds the load-more
		// footer only after a page of at least 15 items.
		strParam[1] = String.valueOf(15);
		// tab 0:followed; 1:nearby; 2:all
		if (tab == TabKey.NearbyTabKey.ordinal()) {
			Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
			// Without a coordinate the nearby tab starts GPS or asks the user to enable it. It
			// then shows the no-location text and returns without starting a task, and showList
			// still hides the loading view and ends the refresh. The noResult view and its text
			// are shared by all three lists.
			if (location == null || (location != null && location.getCoordinate() == null)) {
				if (Utils.getGPSStatus())
					DouDouYouApp.getInstance().startGpsService();
				else
					parentActivity.showOpenGpsDialog();

				((TextView)noResult.findViewById(R.id.noresult)).setText(R.string.nearby_no_location);
				showList(null, tab);
				return;
			}
			// set filter param
			strParam[2] = MessageFormat.format("&pageFilter=type==mainPage;scope==nearby;latitude=={0};longitude=={1}", String.valueOf(location.getCoordinate().getLatitude()), String.valueOf(location.getCoordinate().getLongitude()));
		} else if(tab == TabKey.FollowTabKey.ordinal())
			strParam[2] = "&pageFilter=type==mainPage;scope==following";
		else
			strParam[2] = "&pageFilter=type==mainPage;scope==latest";
		// set session token
		strParam[3] = sessionToken;
		// cancel(false) does not interrupt a fetch already running, but it stops that task's
		// result from reaching showList.
		if (runningTasks[tab] != null)
			runningTasks[tab].cancel(false);
		runningTasks[tab] = new MomentTask(parentActivity, tab);
		runningTasks[tab].execute(strParam);
	}

	/**
	 * Chooses the list from pageIndex rather than from the list that asked. Any footer counts
	 * here, so a list showing noResult also triggers a request.
	 */
	private class DataLoader implements IDataLoader {
		public void loadMore() {
			MyListView listView = listViewAll;
			if (pageIndex == TabKey.FollowTabKey.ordinal())
				listView = listViewFollow;
			else if (pageIndex == TabKey.NearbyTabKey.ordinal())
				listView = listViewNearby;
			if (listView.getFooterViewsCount() > 0) {
				setRequestParam(false, pageIndex);
				// Shows the spinner in the shared footer while the next page loads. onPostExecute
				// hides it again through updateFootViewStatus(false, tab).
				updateFootViewStatus(true, pageIndex);
			}
		}
	}
	
	/**
	 * The progress bar lives in the single shared footer. Hiding it also ends the load-more state
	 * of the tab's list.
	 */
	private void updateFootViewStatus(boolean isShow, int tab) {
		footerView.findViewById(R.id.foot_progressBar).setVisibility(isShow ? View.VISIBLE : View.GONE);
		if (!isShow) {
			MyListView pListView = listViewAll;
			if(tab == TabKey.FollowTabKey.ordinal())
				pListView = listViewFollow;
			else if(tab == TabKey.NearbyTabKey.ordinal())
				pListView = listViewNearby;
			pListView.onLoadingFinish();
		}
	}

	@SuppressWarnings("unchecked")
	private void showList(Novelties rHomePage, int tab) {
		MyListView pListView = listViewAll;
		MyAdapter pAdapter = listAdapterAll;
		ArrayList<HashMap<String, Object>> data = listDataAll;
		if(tab == TabKey.FollowTabKey.ordinal())
		{
			pListView = listViewFollow;
			pAdapter = listAdapterFollow;
			data = listDataFollow;
		}
		else if(tab == TabKey.NearbyTabKey.ordinal())
		{
			pListView = listViewNearby;
			pAdapter = listAdapterNearby;
			data = listDataNearby;
		}
		// Page 1 is a fresh load: old rows are dropped and the adapter count reset before the new
		// rows are appended.
		if (currentPageNumber[tab] == 1) {
			pAdapter.setCurrentAllItem(0);
			data.clear();
		}
		// check the response has data
		if ((rHomePage != null && rHomePage.getActivities() != null)) {
			mCreatTime[tab] = rHomePage.getCreatTime();
            if(tab == TabKey.FollowTabKey.ordinal()){
                // The first page of the follow feed clears the app's new-moment counter and
                // updates the flag in MainActivity.
                if(currentPageNumber[tab] == 1){
                    DouDouYouApp.getInstance().setNewMonmentsNum(0);
                    ((MainActivity)parentActivity).updateNewMomentsFlag();
                }
 
            }
			for (int i = 0; i < rHomePage.getActivities().size(); i++) {
				// The row's future position, data.size(), is passed so link text built in
				// getItemMap can refer back to this row.
				HashMap<String, Object> item = getItemMap(rHomePage.getActivities().get(i), data.size(), timeOffset);
				// getItemMap returns null for types it does not render, and those items are
				// skipped; a map cut short by an exception is still added.
				if (item != null)
					data.add(item);
			}
			try {
				pListView.removeFooterView(noResult);
				pListView.removeFooterView(footerView);
				// A full page suggests there may be more. For example, 15 items add the load-more
				// footer, while 7 items leave the list without one.
				if (rHomePage.getActivities().size() >= 15)
					pListView.addFooterView(footerView, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Selects the same adapter chosen above. The nearby branch additionally updates the
			// new-moments flag.
			if(tab == TabKey.FollowTabKey.ordinal())
				pAdapter = listAdapterFollow;
			else if(tab == TabKey.NearbyTabKey.ordinal())
			{
				pAdapter = listAdapterNearby;
				((MainActivity)parentActivity).updateNewMomentsFlag();
			}
			else
				pAdapter = listAdapterAll;
			pAdapter.setIsNeedLoad(true);
			// The adapter receives the accumulated row count, for example 30 after two full pages.
			pAdapter.setCurrentAllItem(data.size());
			currentPageNumber[tab]++;
		} else if (DouDouYouApp.getInstance().getCurrentConnectState()) {
			try {
				pListView.removeFooterView(footerView);
				pListView.removeFooterView(noResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (data.size() == 0)
				pListView.addFooterView(noResult, null, false);
		} else 
			Utils.showToast(parentActivity, parentActivity.getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
		// Reached on every branch, so the loading view and pull-to-refresh state are always
		// cleared.
		parentActivity.hideLoadingView();
		pListView.onRefreshComplete();
	}

	/**
	 * Fills the message template for the item's type with HTML-escaped nicknames, coloured and
	 * flagged for VIP users. It then adds avatar, source line and type-specific fields. Unhandled
	 * types return null, and any exception is caught, so a partly filled map can be returned.
	 */
	private HashMap<String, Object> getItemMap(Novelty pData, int index, long timeOffset) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			int type = pData.getType();
			String title = Utils.getMessageTemplate(type);
			// Which names are substituted depends on the template: with {receiver}, the sender,
			// receiver and an optional owner; else with {owner}, the sender and owner; otherwise
			// only the sender.
			if (title.contains("{receiver}")) {
				if (pData.getSender().getVip() == 1) 
					title = title.replace("{sender}", Utils.getVipNameColor(htmlText(pData.getSender().getNickname())) + ConstantUtil.VIP_FLAG + " ");
				else 
					title = title.replace("{sender}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getSender().getNickname()) + "</font>");
				if (pData.getReceiver().getVip() == 1) 
					title = title.replace("{receiver}", Utils.getVipNameColor(htmlText(pData.getReceiver().getNickname())) + ConstantUtil.VIP_FLAG + " ");
				else
					title = title.replace("{receiver}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getReceiver().getNickname()) + "</font>");
				if (title.contains("{owner}")) {
					if (pData.getOwner().getVip() == 1) 
						title = title.replace("{owner}", Utils.getVipNameColor(htmlText(pData.getOwner().getNickname())) + ConstantUtil.VIP_FLAG + " ");
					else
						title = title.replace("{owner}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getOwner().getNickname()) + "</font>");
				}
				map.put("KeyTitle", title);
			}
			else if(title.contains("{owner}")) {
				if (pData.getSender().getVip() == 1) 
					title = title.replace("{sender}", Utils.getVipNameColor(htmlText(pData.getSender().getNickname())) + ConstantUtil.VIP_FLAG + " ");
				else 
					title = title.replace("{sender}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getSender().getNickname()) + "</font>");
				if (pData.getOwner().getVip() == 1) 
					title = title.replace("{owner}", Utils.getVipNameColor(htmlText(pData.getOwner().getNickname())) + ConstantUtil.VIP_FLAG + " ");
				else
					title = title.replace("{owner}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getOwner().getNickname()) + "</font>");
				map.put("KeyTitle", title);
			}
			else {
				if (pData.getSender().getVip() == 1) 
					title = title.replace("{sender}", Utils.getVipNameColor(htmlText(pData.getSender().getNickname())) + ConstantUtil.VIP_FLAG + " ");
				else 
					title = title.replace("{sender}", "<font color=\"0x2C2C2C\">" + htmlText(pData.getSender().getNickname()) + "</font>");
				map.put("KeyTitle", title);
			}
			map.put("KeyImgPhoto_default", R.drawable.v433_loading_img);
			map.put("KeyUserId", pData.getSender().getId());
			String url = pData.getSender().getUrl();
			// An empty avatar URL stores the gender default resource id directly as KeyHeadUrl.
			// Otherwise the default is stored separately and "origin" in the URL becomes "64", for
			// example ".../origin/a.jpg" becomes ".../64/a.jpg".
			if ("".equals(url))
				map.put("KeyHeadUrl", ((pData.getSender().getGender() == 1) ? R.drawable.avatar_m : R.drawable.avatar_f));
			else {
				map.put("KeyHeadUrl_default", ((pData.getSender().getGender() == 1) ? R.drawable.avatar_m : R.drawable.avatar_f));
				url = url.replace("origin", String.valueOf(64));
				map.put("KeyHeadUrl", url);
			}
			
			long createTime = pData.getCreateTime();
			// The source line is added only when a create time exists. It joins the
			// server-adjusted time, the client platform and the city, or an empty city.
			if(createTime > 0){
				String temp = Utils.TimeToShow(createTime + timeOffset);
				String address = ((pData.getLocation() != null && pData.getLocation().getCity() != null)?pData.getLocation().getCity():"") ;
				map.put("KeyForm", temp + " " + Utils.getPlatformType(pData.getFromClient()) + " " + address);
			}
			// Stored as an Integer; lookDetail casts it back directly and setViewVisibility parses
			// it from its string form.
			map.put("KeyType", type);

			// Types 4 and 40 are photo and video items, and 5 is text. 8, 9 and 41 append the
			// comment body as link text to the title, and 24 appends the description. 45 describes
			// a group. 7 only records the sender id.
			if (type == 4) {
				String medUrl = pData.getMedium().getUrl();
				if (medUrl != null)
					medUrl = medUrl.replace("origin", String.valueOf(200));
				// A missing medium URL is stored as an empty string; otherwise "origin" is
				// replaced with "200".
				map.put("KeyImgPhoto", ((medUrl == null) ? "" : medUrl));
				map.put("KeyTextPhoto", pData.getMedium().getDescription());
				map.put("KeyId", pData.getMedium().getId());
				if (pData.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyObject", pData.getMedium());
			} else if (type == 5) {
				map.put("KeyContent", pData.getMedium().getDescription());
				map.put("KeyId", pData.getMedium().getId());
				if (pData.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyObject", pData.getMedium());
			} else if (type == 7)
				map.put("KeyId", pData.getSender().getId());
			else if (type == 8) {
				// Link text gets the row index from showList, so tapping the link can be tied to
				// this row on the main screen.
				String temp = title + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", MyURLSpan.EnumScreenType.TypeMain.ordinal(), " " + htmlText(pData.getComment().getBody()));
				map.put("KeyTitle", temp);
				String medUrl = pData.getMedium().getUrl();
				if (medUrl != null)
					medUrl = medUrl.replace("origin", String.valueOf(200));
				map.put("KeyImgPhoto", ((medUrl == null) ? "" : medUrl));
				map.put("KeyId", pData.getMedium().getId());
				// For comment types the comment count is always shown, even when zero, unlike
				// types 4 and 5.
				map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyObject", pData.getMedium());
			} else if (type == 9) {
				String temp = title + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", MyURLSpan.EnumScreenType.TypeMain.ordinal(), " " + htmlText(pData.getComment().getBody()));
				map.put("KeyTitle", temp);
				map.put("KeyContent", pData.getMedium().getDescription());
				map.put("KeyId", pData.getMedium().getId());
				map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyObject", pData.getMedium());
			}
			else if (type == 24) {
				String temp = title + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", MyURLSpan.EnumScreenType.TypeMain.ordinal(), " " + htmlText(pData.getMedium().getDescription()));
				map.put("KeyTitle", temp);
				map.put("KeyId", pData.getMedium().getId());
				map.put("KeyObject", pData.getMedium());
				if (pData.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
			} else if (type == 40) {
				String medUrl = pData.getMedium().getUrl();
				if (medUrl != null)
					medUrl = medUrl.replace("origin", String.valueOf(200));
				map.put("KeyImgPhoto", ((medUrl == null) ? "" : medUrl));
				map.put("KeyTextPhoto", pData.getMedium().getDescription());
				map.put("KeyId", pData.getMedium().getId());
				if (pData.getMedium().getCommentsSize() != 0)
					map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyVideoFlag", R.drawable.v464_video_play_icon);
				map.put("KeyObject", pData.getMedium());
			} else if (type == 41) {
				String temp = title + Utils.scrapeHref(MyURLSpan.EnumUrl.UrlOther.ordinal() + "", index + "", MyURLSpan.EnumScreenType.TypeMain.ordinal(), " " + htmlText(pData.getComment().getBody()));
				map.put("KeyTitle", temp);

				String medUrl = pData.getMedium().getUrl();
				if (medUrl != null)
					medUrl = medUrl.replace("origin", String.valueOf(200));
				map.put("KeyImgPhoto", ((medUrl == null) ? "" : medUrl));
				map.put("KeyId", pData.getMedium().getId());
				map.put("KeyCommentNum", MessageFormat.format(parentActivity.getString(R.string.event_comment_number), String.valueOf(pData.getMedium().getCommentsSize())));
				if (pData.getMedium().getFavorerSize() != 0)
					map.put("KeyFavoriteNum", MessageFormat.format(parentActivity.getString(R.string.event_favorite_number), String.valueOf(pData.getMedium().getFavorerSize())));
				map.put("KeyVideoFlag", R.drawable.v464_video_play_icon);
				map.put("KeyObject", pData.getMedium());
			} else if (type == 45) {
				map.put("KeyTitle", title);
				// A group with an empty image URL uses a bundled placeholder drawable instead of a
				// URL.
				if ("".equals(pData.getGroup().getUrl())) 
					map.put("KeyImgPhoto", R.drawable.v470_mr_tou);
				else
					map.put("KeyImgPhoto", pData.getGroup().getUrl().replace("origin", String.valueOf(200)));
				map.put("KeyTextPhoto", MessageFormat.format(parentActivity.getString(R.string.home_create_group_moment), pData.getGroup().getName(), pData.getGroup().getNumber()));
				map.put("KeyId", pData.getGroup().getGroupId());
			} else
				return null;
			String newTitle = String.valueOf(map.get("KeyTitle"));
			// A fixed marker string is prefixed to the title when the sender's flag equals 1.
			if(pData.getSender().getIsLoveFateAuthenticate() == 1)
				newTitle = "(mark2130837852)" + newTitle;
			map.put("KeyTitle", newTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Escapes user text before it is put into HTML titles. null passes through, and string
	 * concatenation then renders it as "null".
	 */
	private static String htmlText(String text) {
		return (text == null) ? null : TextUtils.htmlEncode(text);
	}
	
	/**
	 * Routes a row by KeyType. Types 4/8, 5/9 and 40/41 open ShowDetailActivity with show_type 0,
	 * 1 and 2 and the medium id, and only the video types also set need_delete. Type 37 opens
	 * LuckCityActivity unless the event status is 3. Type 45 asks the activity for group info. Any
	 * failure, such as a KeyId that is not a Long, is caught and nothing opens.
	 */
	private void lookDetail(HashMap<String, Object> pHashMap) {
		if (pHashMap != null) {
			try {
				Bundle mBundle = new Bundle();
				int type = (Integer) pHashMap.get("KeyType");
				if (type == 4 || type == 8) {
					mBundle.putInt("show_type", 0);
					mBundle.putLong("medium_id", (Long) pHashMap.get("KeyId"));
					Intent intent = new Intent(parentActivity, ShowDetailActivity.class);
					intent.putExtras(mBundle);
					parentActivity.startActivity(intent);
				} else if (type == 5 || type == 9) {
					mBundle.putInt("show_type", 1);
					mBundle.putLong("medium_id", (Long) pHashMap.get("KeyId"));
					Intent intent = new Intent(parentActivity, ShowDetailActivity.class);
					intent.putExtras(mBundle);
					parentActivity.startActivity(intent);
				} else if (type == 40 || type == 41) {
					mBundle.putInt("show_type", 2);
					mBundle.putBoolean("need_delete", true);
					mBundle.putLong("medium_id", (Long) pHashMap.get("KeyId"));
					Intent intent = new Intent(parentActivity, ShowDetailActivity.class);
					intent.putExtras(mBundle);
					parentActivity.startActivity(intent);
				} else if(type == 37){
                RoomEvent roomevent = (RoomEvent)pHashMap.get("KeyObject");
                if(roomevent.getStatus() != 3){
                    Intent intent = new Intent(parentActivity, LuckCityActivity.class);
                    intent.putExtra("key_eventid", roomevent.getRoom().getCurrentEventId());
                    parentActivity.startActivity(intent);
                }
                
            } else if (type == 45) 
					parentActivity.getGroupInfo(pHashMap.get("KeyId").toString(), sessionToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Request code 107 with RESULT_OK switches to the latest tab and reloads it from page 1; other
	 * results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 107){
                pageIndex = TabKey.AllTabKey.ordinal();
                viewPager.setCurrentItem(pageIndex);
                mRefreshListener.onRefresh();
            }
        }
	}

	/**
	 * Uses ListAdapter's default binding, then applies the per-type styling and attaches the tags
	 * and click listener that itemClickListener reads.
	 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
			setViewVisibility(view, map);

			// add image click listener
			View imgView = view.findViewById(R.id.image_head);
			// The tag is the sender id; the click handler turns it into the key_userid extra for
			// UserProfileActivity.
			imgView.setTag(map.get("KeyUserId"));
			imgView.setOnClickListener(itemClickListener);
			// layout and image linear click listener
			view.findViewById(R.id.layout_top).setTag(map);
			// The whole row map is the tag, so the click handler can route by KeyType without
			// looking the row up again.
			view.findViewById(R.id.layout_top).setOnClickListener(itemClickListener);

			return view;
		}
	}
	
	/**
	 * Serves the fixed pageViews list, so its count is three once initView has run.
	 */
	class MyPagerAdapter extends PagerAdapter {  
		private int childCount = 0;  
		  
        @Override  
        public int getCount() {  
            return pageViews.size();  
        }  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
          
        /**
         * While childCount is positive, each call reports POSITION_NONE and decrements it, so the
         * pager rebuilds that many pages.
         */
        @Override  
        public int getItemPosition(Object object) {  
            if ( childCount > 0) {  
                childCount--;  
                return POSITION_NONE;  
            }  
            return super.getItemPosition(object);  
        }  
          
        @Override  
        public void destroyItem(View container, int position, Object arg2) {  
        	int num = pageViews.size();  
            // Pages are detached only when more than three exist, so the three tab pages stay
            // attached once added.
            if (num != 0 && position < num && num > 3) 
            	((ViewPager) container).removeView(pageViews.get(position));   
        }  
  
        @Override  
        public Object instantiateItem(View container, int position) {
            int num = pageViews.size();  
            if (num == 0 || position >= num)  
                return null;  
            
            // A page that is already attached makes addView throw, and that error is ignored so
            // the existing page is returned.
            try {
            	((ViewPager) container).addView(pageViews.get(position),0);  
            } catch (Exception ignored) {}
            return pageViews.get(position);  
        }  
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}  
  
        /**
         * No pager state is saved, so the selected page after recreation comes from pageIndex in
         * initView.
         */
        @Override  
        public Parcelable saveState() { return null; }
        @Override  
        public void startUpdate(View arg0) {}  
        @Override  
        public void finishUpdate(View arg0) {}
        
    } 
	
	/**
	 * Fetches one page for one tab off the main thread. The tab is fixed at construction, so
	 * results always go to the feed that asked for them.
	 */
	class MomentTask extends AsyncTask<String, Void, Novelties> {

		private int tab;
		private Context context;

		public MomentTask(Context context, int tab) {
			this.tab = tab;
			this.context = context;
		}

		@Override
		protected Novelties doInBackground(String... param) {
			Novelties pHomePage = null;
			// While the activity blocks updates, no request is made. The refresh reset is posted
			// to the main thread because this runs on a worker thread, and null is returned, so
			// showList then handles an empty result.
			if (parentActivity.bStopUpdate) {
				handler.post(new Runnable() {
					public void run() {
				if (tab == TabKey.FollowTabKey.ordinal() && listViewFollow != null)
					listViewFollow.onRefreshComplete();
				if (tab == TabKey.NearbyTabKey.ordinal() && listViewNearby != null)
					listViewNearby.onRefreshComplete();
				if (tab == TabKey.AllTabKey.ordinal() && listViewAll != null)
					listViewAll.onRefreshComplete();
					}
				});
			} else {
				
				HomeEventDao homeEventDao = new HomeEventDao(context);
				// Arguments follow the order built in setRequestParam. mCreatTime[tab] is read
				// when the task runs, not when it was queued.
				pHomePage = homeEventDao.getNovelties(Integer.parseInt(param[0]), Integer.valueOf(param[1]), mCreatTime[tab], param[2], param[3]);
			}
			return pHomePage;
		}

		@Override
		public void onPostExecute(Novelties rHomePage) {
			// Results for a finishing activity are dropped. Otherwise the spinner is hidden first,
			// then showList fills the rows and completes the refresh.
			if (parentActivity != null && !parentActivity.isFinishing()) {
				updateFootViewStatus(false, tab);
				showList(rHomePage, tab);
			}
		}
	}
}
