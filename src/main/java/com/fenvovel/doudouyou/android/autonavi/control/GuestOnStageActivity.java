/*
 * Shows three paged lists of users, on-stage guests, on-stage hosters and followed users, behind a
 * row of tabs on one screen. A tab click or the first resume goes through switchGuestTopTab, which
 * shows one list, moves the shared load-more and no-result footers onto it and calls that tab's
 * show method; the show method builds the adapter once and starts the tab's first UserTask. Each
 * UserTask fetches one page of 15 users for a tab on a background thread and passes them to
 * updateUserListView, which turns them into row maps and sets the tab's paging flags.
 * Pull-to-refresh restarts a tab at page 1, and the shared data loader asks for the next page. The
 * per-tab arrays are indexed by the ViewType ordinals 0 to 2, and viewType holds the tab on
 * screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading starts in onResume rather than onCreate, because the first resume always runs with
 * isFirst set.
 */
public class GuestOnStageActivity extends AbstractCommonActivity {

	public static final String TAG = "GuestOnStageActivity";
	/**
	 * Field list appended to every page request made by UserTask; it names the user attributes
	 * that getItemMap reads.
	 */
	private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,isLoveFateAuthenticate,vip";

	/**
	 * Ordinals of the first three values index the per-tab arrays and serve as the tab tags.
	 * GUEST_TYPE is used only as a marker in viewType, so the next tab switch never matches the
	 * current one.
	 */
	private enum ViewType {
		On_Stage_Guest_Type, Follow_Type, On_Stage_Hoster_type, Room_Type, GUEST_TYPE, FIND_TYPE
	}

	/**
	 * True until the first onResume finishes, which forces the full reset and first load there.
	 */
	private boolean isFirst = true;
	/**
	 * Whether each tab has started its first load, indexed by ordinal. It is cleared in onResume
	 * on a user change so the next visit loads again.
	 */
	private boolean[] isInit = { false, false, false, false };
	private Handler handler;
	private LayoutInflater layoutInflater;
	private Profile profile;
	/**
	 * One loader shared by all three lists; it always pages the tab held in viewType.
	 */
	private DataLoader dataLoader;
	/**
	 * One footer instance shared by all three lists, so it must be removed from each list before
	 * it is added to another.
	 */
	private View footerView;
	private RelativeLayout noResultLayout;
	private RelativeLayout titleLayout;
	private TextView titleView;

	/**
	 * Ordinal of the tab on screen. It is -1 after a reset and GUEST_TYPE briefly inside
	 * showGuestView.
	 */
	private int viewType = -1;
	/**
	 * Last tab shown, so showGuestView can return to it; -1 means start on the on-stage guest tab.
	 */
	private int guestIndex = -1;
	private int screenWidth = 0;
	/**
	 * Next page to request for each tab, starting at 1. It advances after each non-empty page and
	 * goes back to 1 on refresh or on a user change.
	 */
	private int[] guestPageNum = { 1, 1, 1 };
	/**
	 * Whether the last page of a tab was full, which decides whether the load-more footer belongs
	 * on that list.
	 */
	private boolean[] hasMorePage = { false, false, false };
	/**
	 * Whether a tab loaded no rows at all while connected, which decides whether the no-result
	 * footer is shown.
	 */
	private boolean[] hasNoResult = { false, false, false };

	// Tabs
	private View guestTabLayout;
	private TextView tabLabelView0, tabLabelView1, tabLabelView2;
	private ImageView  tabSepLine0, tabSepLine1, tabSepLine2;

	private ArrayList<HashMap<String, Object>> onStageGuestListData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> onStageHosterListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Session token of the profile that filled the lists. It is sent with each request and
	 * compared in onResume to detect a user change.
	 */
	private String currentSession = "";
	private MyUserAdapter followListAdapter;
	private MyUserAdapter onStageHosterListAdapter;
	private MyUserAdapter onStageGuestListAdapter;
	private MyListView followListView;
	private MyListView onStageHosterListView;
	private MyListView onStageGuestListView;
	private ArrayList<HashMap<String, Object>> followListData = new ArrayList<HashMap<String, Object>>();

	/** layout */
	private View guestGroupView;// 嘉宾根布局

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.guest_on_stage, R.string.luck_on_stage_guest_label,
				TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		
		// Only views and helpers are set up here; no request starts until onResume.
		initControl();
	}

	private void initControl() {
		handler = new Handler();
		screenWidth = DouDouYouApp.getInstance().getScreenWidth();
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = layoutInflater.inflate(R.layout.item_loading, null);
		footerView.setTag("load_more_tag");
		// Also shared by all three lists; each show method rewrites its text for its own tab.
		noResultLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.item_noresult, null);
		dataLoader = new DataLoader();

		guestGroupView = findViewById(R.id.layout_guest);
		followListView = (MyListView) findViewById(R.id.follow_guest_listView);
		onStageGuestListView= (MyListView)findViewById(R.id.on_stage_guest_listView);
		onStageHosterListView= (MyListView)findViewById(R.id.on_stage_hoster_listView);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleView = (TextView) findViewById(R.id.text_titile);
		initTabs();
	}

	private void initTabs() {
		guestTabLayout = findViewById(R.id.layout_guest_tab);

		initTabItem(R.id.layout_tab0, ViewType.On_Stage_Guest_Type,
				R.string.luck_on_stage_guest_label);
		initTabItem(R.id.layout_tab1, ViewType.On_Stage_Hoster_type,
				R.string.luck_on_stage_hoster_label);
		initTabItem(R.id.layout_tab2, ViewType.Follow_Type, R.string.luck_follow_label);

		tabLabelView0 = (TextView) findViewById(R.id.btn_tab0);
		tabLabelView1 = (TextView) findViewById(R.id.btn_tab1);
		tabLabelView2 = (TextView) findViewById(R.id.btn_tab2);
		tabSepLine0 = (ImageView) findViewById(R.id.sep_line0);
		tabSepLine1 = (ImageView) findViewById(R.id.sep_line1);
		tabSepLine2 = (ImageView) findViewById(R.id.sep_line2);
	}

	private void initTabItem(int tabResId, ViewType tabTag, int strResId) {
		LinearLayout tabIndicator = (LinearLayout) guestTabLayout
				.findViewById(tabResId);
		// The tag holds the ordinal so onClick can parse it back into a tab index.
		tabIndicator.setTag(tabTag.ordinal());
		tabIndicator.setVisibility(View.VISIBLE);
		tabIndicator.setOnClickListener(this);
		// Only the first child is relabelled; a tab with no children keeps its layout text.
		if (tabIndicator.getChildCount() > 0) {
			TextView tv = (TextView) tabIndicator.getChildAt(0);
			tv.setText(strResId);
		}
	}

	private void showGuestView() {
		// Setting viewType to a value no tab has makes switchGuestTopTab see a change and run the
		// full tab setup, even when the same tab reopens.
		viewType = ViewType.GUEST_TYPE.ordinal();	
		guestGroupView.setVisibility(View.VISIBLE);	
		titleLayout.setVisibility(View.VISIBLE);
		// Example: after a user change guestIndex is -1, so the guest tab (ordinal 0) opens;
		// otherwise the last tab shown reopens.
		int nSwithTag = guestIndex == -1 ? ViewType.On_Stage_Guest_Type.ordinal() : guestIndex;			
		switchGuestTopTab(nSwithTag);
	}
	
	private void showFollowView() {
		viewType = ViewType.Follow_Type.ordinal();
		guestIndex = viewType;
		// The adapter and list wiring are built on the first visit only; later visits reuse them.
		if (followListAdapter == null) {
			followListAdapter = new MyUserAdapter(this, followListData, R.layout.item_luck_person, 
					new String[] { "Key_Image", "Key_Status", "Key_Love_Flag", "Key_Name",
				                  "Key_Mid_Right", "Key_Sex", "Key_Age", "Key_VipFlag" }, 
					new int[] { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.text_name, 
					            R.id.text_mid_right, R.id.img_sex, R.id.text_bottom, R.id.vip_flag}, 
					         followListView);
			followListAdapter.setIsNeedLoad(true);
			followListAdapter.setImageProperty(true, false, false);
			followListView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
			followListView.setDividerHeight(1);
			followListView.setAdapter(followListAdapter);
			followListView.setonRefreshListener(mRefreshListener);
			followListView.setDataLoader(dataLoader);
		}
		// The first visit shows the loading view and fetches page 1; later visits show the rows
		// loaded before.
		if (!isInit[viewType]) { // 首次加载
			startGuestTask(true, ViewType.Follow_Type.ordinal());
			isInit[viewType] = true;
		}
		
		// The no-result footer is shared, so its message is set to this tab's text each time the
		// tab is shown.
		TextView noResultTextView = (TextView) noResultLayout.findViewById(R.id.noresult);
		noResultTextView.setText(R.string.luck_follow_null);
	}
	private void showOnStageGuestView() {
		viewType = ViewType.On_Stage_Guest_Type.ordinal();
		guestIndex =viewType;
		if (onStageGuestListAdapter == null) {
			onStageGuestListAdapter = new MyUserAdapter(
					this, onStageGuestListData, R.layout.item_luck_person,
					new String[] { "Key_Image", "Key_Status", "Key_Love_Flag", "Key_Name",
				                  "Key_Mid_Right", "Key_Sex", "Key_Age", "Key_VipFlag" }, 
					new int[] { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.text_name, 
					            R.id.text_mid_right, R.id.img_sex, R.id.text_bottom, R.id.vip_flag },
					          onStageGuestListView);
			onStageGuestListAdapter.setIsNeedLoad(true);
			onStageGuestListAdapter.setImageProperty(true, false, false);
			onStageGuestListView.setDivider(getResources().getDrawable(
					R.color.find_page_separate_line));
			onStageGuestListView.setDividerHeight(1);
			onStageGuestListView.setAdapter(onStageGuestListAdapter);
			onStageGuestListView.setonRefreshListener(mRefreshListener);
			onStageGuestListView.setDataLoader(dataLoader);
		}
		// Same first-load rule as the follow tab, for the on-stage guest list.
		if (!isInit[viewType]) { // 首次加载
			startGuestTask(true, ViewType.On_Stage_Guest_Type.ordinal());
			isInit[viewType] = true;
		}
		TextView noResultTextView = (TextView) noResultLayout
				.findViewById(R.id.noresult);
		noResultTextView.setText(R.string.luck_guest_null);
	}
	private void showOnStageHosterView() {
		viewType = ViewType.On_Stage_Hoster_type.ordinal();
		guestIndex = viewType;
		if (onStageHosterListAdapter == null) {
			onStageHosterListAdapter = new MyUserAdapter(
					this,
					onStageHosterListData,
					R.layout.item_luck_person,
					new String[] { "Key_Image", "Key_Status", "Key_Love_Flag",
							"Key_Name", "Key_Mid_Right", "Key_Sex", "Key_Age",
							"Key_VipFlag" },
					new int[] { R.id.img_head, R.id.text_top,
							R.id.love_flag, R.id.text_name, R.id.text_mid_right,
							R.id.img_sex, R.id.text_bottom, R.id.vip_flag },
					onStageHosterListView);
			onStageHosterListAdapter.setIsNeedLoad(true);
			onStageHosterListAdapter.setImageProperty(true, false, false);
			onStageHosterListView.setDivider(getResources().getDrawable(
					R.color.find_page_separate_line));
			onStageHosterListView.setDividerHeight(1);
			onStageHosterListView.setAdapter(onStageHosterListAdapter);
			onStageHosterListView.setonRefreshListener(mRefreshListener);
			onStageHosterListView.setDataLoader(dataLoader);
		}
		// Same first-load rule, for the on-stage hoster list.
		if (!isInit[viewType]) { // 首次加载
			startGuestTask(true, ViewType.On_Stage_Hoster_type.ordinal());
			isInit[viewType] = true;
		}
		TextView noResultTextView = (TextView) noResultLayout
				.findViewById(R.id.noresult);
		noResultTextView.setText(R.string.luck_hoster_null);
	}

	private boolean switchGuestTopTab(int type) {
		// Visibility is set for all three lists whether or not the tab changed.
		followListView.setVisibility(type == ViewType.Follow_Type.ordinal() ? View.VISIBLE : View.GONE);
		onStageGuestListView.setVisibility(type == ViewType.On_Stage_Guest_Type.ordinal() ? View.VISIBLE : View.GONE);
		onStageHosterListView.setVisibility(type == ViewType.On_Stage_Hoster_type.ordinal() ? View.VISIBLE : View.GONE);
		MyListView shownList = type == ViewType.Follow_Type.ordinal() ? followListView
				: type == ViewType.On_Stage_Guest_Type.ordinal() ? onStageGuestListView
				: type == ViewType.On_Stage_Hoster_type.ordinal() ? onStageHosterListView : null;
		// shownList is null for any type other than the three list tabs, which also keeps the
		// array lookups below within their three entries.
		if (shownList != null) {
			try {
				// The shared footers may be attached to any list, so they are removed from all
				// three before being reattached; removal errors are only logged.
				followListView.removeFooterView(footerView);
				onStageGuestListView.removeFooterView(footerView);
				onStageHosterListView.removeFooterView(footerView);
				followListView.removeFooterView(noResultLayout);
				onStageGuestListView.removeFooterView(noResultLayout);
				onStageHosterListView.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Footers follow the flags saved by updateUserListView, because that method attaches
			// footers only to the tab that was on screen when its page arrived.
			if (hasMorePage[type]) {
				shownList.addFooterView(footerView);
			}
			if (hasNoResult[type]) {
				shownList.addFooterView(noResultLayout, null, false);
			}
		}

		boolean bSuccess = true;
		// Colors are ARGB values: unselected labels get NOR_COLOR, and the selected tab gets
		// SEL_COLOR on both its label and its separator line.
		int sepLineColor = 0x00000000;
		final int NOR_COLOR = 0xFF959595;
		final int SEL_COLOR = 0xFFD83A4A;
		// Styling and the show method run only on an actual change; clicking the tab already on
		// screen only reaches reloadResource.
		if (viewType != type) {
			tabLabelView0.setTextColor(NOR_COLOR);
			tabLabelView1.setTextColor(NOR_COLOR);
			tabLabelView2.setTextColor(NOR_COLOR);
			
			tabSepLine0.setBackgroundColor(sepLineColor);
			tabSepLine1.setBackgroundColor(sepLineColor);
			tabSepLine2.setBackgroundColor(sepLineColor);		
			if (type == ViewType.On_Stage_Guest_Type.ordinal()) {
				tabLabelView0.setTextColor(SEL_COLOR);
				tabSepLine0.setBackgroundColor(SEL_COLOR);
				titleView.setText(R.string.luck_on_stage_guest_label);
				showOnStageGuestView();
			} else if (type == ViewType.On_Stage_Hoster_type.ordinal()) {
				tabLabelView1.setTextColor(SEL_COLOR);				
				tabSepLine1.setBackgroundColor(SEL_COLOR);			
				titleView.setText(R.string.luck_on_stage_hoster_label);
				showOnStageHosterView();
			} else if (type == ViewType.Follow_Type.ordinal()) {
				tabLabelView2.setTextColor(SEL_COLOR);
				tabSepLine2.setBackgroundColor(SEL_COLOR);
				titleView.setText(R.string.luck_follow_label);
				showFollowView();
			} else {
				// An unknown type with a changed viewType reports failure and skips
				// reloadResource.
				bSuccess = false;
			}
		}
		if (bSuccess) {
			// Runs after the show method, so reloadResource sees the new viewType.
			reloadResource();
		}
		return bSuccess;
	}

	/**
	 * Packs the request into the String array UserTask expects: tab ordinal, page number, page
	 * size 15, filter string and session token; the sixth slot stays null.
	 */
	public void startGuestTask(boolean bShowLoadingView, int tabKey) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		String filterSessionKey[] = new String[6];
		String filterParam = "";
		filterSessionKey[0] = String.valueOf(tabKey);
		filterSessionKey[1] = String.valueOf(guestPageNum[tabKey]);
		filterSessionKey[2] = String.valueOf(15);
		filterSessionKey[4] = currentSession;
		// Each tab maps to a searchType value in the filter; for example the hoster tab (ordinal
		// 2) sends searchType==2.
		if (tabKey == ViewType.Follow_Type.ordinal()) {
			filterParam = "&pageFilter=searchType==0";
		} else if (tabKey == ViewType.On_Stage_Guest_Type.ordinal()) {
			filterParam = "&pageFilter=searchType==1";
		} else if (tabKey == ViewType.On_Stage_Hoster_type.ordinal()) {
			filterParam = "&pageFilter=searchType==2";
		} else {
			// Any other tab starts no request and hides the loading view shown above.
			hideLoadingView();
			return;
		}
		filterSessionKey[3] = filterParam;
		new UserTask().execute(filterSessionKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels a clearList posted by onStop, so coming back within 100 ms keeps the adapters
		// intact.
		handler.removeCallbacksAndMessages(null);
		// A first start or a different session resets every tab to unloaded page 1 and rebuilds
		// the screen; otherwise only the adapters are refreshed.
		if (isFirst || DouDouYouApp.getInstance().isUserChanged(currentSession)) {
			profile = DouDouYouApp.getInstance().getCurrentProfile();
			currentSession = profile.getSessionToken();
			// With guestIndex at -1, showGuestView opens the on-stage guest tab.
			guestIndex = -1;
			viewType =-1;
			// Old rows stay in the lists until the new page 1 clears them in updateUserListView.
			isInit[ViewType.Follow_Type.ordinal()] = false;
			isInit[ViewType.On_Stage_Guest_Type.ordinal()] = false;			
			isInit[ViewType.On_Stage_Hoster_type.ordinal()] = false;
			guestPageNum[ViewType.On_Stage_Guest_Type.ordinal()] = guestPageNum[ViewType.On_Stage_Hoster_type.ordinal()] = guestPageNum[ViewType.Follow_Type.ordinal()] = 1;
			showGuestView();
		} else {
			reloadResource();
		}
		isFirst = false;
	}

	/**
	 * Re-enables the adapter of the tab on screen and resets it with setCurrentAllItem(-1), and
	 * calls clearListMap on the adapters of hidden tabs; adapters not yet built are skipped.
	 */
	private void reloadResource() {	
		
		if (followListAdapter != null) {
			if (viewType == ViewType.Follow_Type.ordinal()) {
				followListAdapter.setIsNeedLoad(true);
				followListAdapter.setCurrentAllItem(-1);
			} else {
				followListAdapter.clearListMap();
			}
		}
		
		if (onStageGuestListAdapter != null) {
			if (viewType == ViewType.On_Stage_Guest_Type.ordinal()) {
				onStageGuestListAdapter.setIsNeedLoad(true);
				onStageGuestListAdapter.setCurrentAllItem(-1);
			} else {
				onStageGuestListAdapter.clearListMap();
			}
		}
		if (onStageHosterListAdapter != null) {
			if (viewType == ViewType.On_Stage_Hoster_type.ordinal()) {
				onStageHosterListAdapter.setIsNeedLoad(true);
				onStageHosterListAdapter.setCurrentAllItem(-1);
			} else {
				onStageHosterListAdapter.clearListMap();
			}
		}
	}

	/**
	 * Stops loading on every built adapter. isExit selects clearMemory on destroy and clearListMap
	 * on stop.
	 */
	private void clearList(boolean isExit) {
		if (followListAdapter != null) {
			followListAdapter.setIsNeedLoad(false);
			if (isExit) {
				followListAdapter.clearMemory();
				
			} else {
				followListAdapter.clearListMap();
			}
		}
		
		if (onStageGuestListAdapter != null) {
			onStageGuestListAdapter.setIsNeedLoad(false);
			if (isExit) {
				onStageGuestListAdapter.clearMemory();
			} else {
				onStageGuestListAdapter.clearListMap();
			}
		}
		if (onStageHosterListAdapter != null) {
			onStageHosterListAdapter.setIsNeedLoad(false);
			if (isExit) {
				onStageHosterListAdapter.clearMemory();
			} else {
				onStageHosterListAdapter.clearListMap();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The clear is delayed 100 ms on the shared handler so that onResume can cancel it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearList(false);
			}
		}, 100);

	}

	@Override
	protected void onDestroy() {
		// Adapters are cleared before the superclass teardown runs.
		clearList(true);
		super.onDestroy();
	}

	// 加载数据完成以后调用，更新各个ListView
	private void updateUserListView(Users users, int tabIndex) {
		MyListView listView;
		MyUserAdapter listAdapter;
		ArrayList<HashMap<String, Object>> listData;
		// Picks the view, adapter and row list of the tab the result belongs to, which may not be
		// the tab on screen; any other index is ignored.
		if (tabIndex == ViewType.Follow_Type.ordinal()) {
			listView = followListView;
			listAdapter = followListAdapter;
			listData = followListData;
		} else if (tabIndex == ViewType.On_Stage_Guest_Type.ordinal()) {
			listView = onStageGuestListView;
			listAdapter = onStageGuestListAdapter;
			listData = onStageGuestListData;
		} else if (tabIndex == ViewType.On_Stage_Hoster_type.ordinal()) {
			listView = onStageHosterListView;
			listAdapter = onStageHosterListAdapter;
			listData = onStageHosterListData;
		} else {
			return;
		}
		// Page 1 replaces the old rows only when connected or when rows arrived, so an offline
		// refresh that returns nothing keeps the old list.
		if (guestPageNum[tabIndex] == 1 && (DouDouYouApp.getInstance().getCurrentConnectState()
				|| (users != null && users.getUsers() != null && users.getUsers().size() != 0))) {
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}

		if (users != null && users.getUsers() != null
				&& users.getUsers().size() != 0) {
			List<User> dataList = users.getUsers();
			int nListSize = dataList.size();
			SystemSettings setting = DouDouYouApp.getInstance()
					.getSystemSettings();
			long timeOffset = setting == null ? 0 : setting.getDatetime();
			for (int i = 0; i < nListSize; i++) {
				HashMap<String, Object> itemData = getItemMap(dataList.get(i),
						timeOffset, tabIndex);
				if (itemData != null) {
					listData.add(itemData);
				}
			}
			listAdapter.setIsNeedLoad(true);
			// Receives the total row count after appending; for example 15 after a full page 1 and
			// 22 after a second page of 7.
			listAdapter.setCurrentAllItem(listData.size());
			try {
				listView.removeFooterView(footerView);
				listView.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A full page of 15 rows adds the load-more footer to the shown tab. A short page means
			// the end was reached, so the footer stays off and loadMore does nothing.
			hasMorePage[tabIndex] = nListSize >= 15;
			hasNoResult[tabIndex] = false;
			// A hidden tab gets its footer later from switchGuestTopTab.
			if (hasMorePage[tabIndex] && tabIndex == viewType) {
				listView.addFooterView(footerView);
			}
			// Advances only when rows arrived, so an empty response requests the same page next
			// time.
			guestPageNum[tabIndex]++;
		} else {
			// An empty result while connected ends paging for the tab. The no-result footer
			// appears only if the tab holds no rows at all, so an empty page 2 keeps the page-1
			// rows without it.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResultLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				hasMorePage[tabIndex] = false;
				hasNoResult[tabIndex] = listData.size() == 0;
				if (hasNoResult[tabIndex] && tabIndex == viewType) {
					listView.addFooterView(noResultLayout, null, false);
				}
			} else {
				// Offline with no rows: the lists and flags stay as they were, and only a toast
				// reports the failure.
				Utils.showToast(this, getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
			}
		}
		// Every path that reaches here ends with the loading view hidden, the refresh state closed
		// and the footer's progress bar hidden.
		hideLoadingView();
		listView.onRefreshComplete();
		updateFootViewStatus(listView, false);
	}

	/**
	 * Builds one row map whose Key_ names match the from array of MyUserAdapter; Key_UserId is not
	 * displayed but is read by getView for the click tags.
	 */
	private HashMap<String, Object> getItemMap(User user, long timeOffset,
			int type) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		String url = user.getUrl();
		// An empty url shows the gender avatar directly (gender 1 gives avatar_m, any other value
		// avatar_f). Otherwise the same avatar is kept under Key_Image_default, and the url is
		// used with "origin" replaced by "100".
		if ("".equals(url)) {
			item.put("Key_Image", user.getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		} else {
			item.put("Key_Image_default",
					user.getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
			item.put("Key_Image", url.replace("origin", String.valueOf(100)));
		}
		// Any type other than follow and on-stage guest gets the hoster label.
		if (type == ViewType.Follow_Type.ordinal()) {
			item.put("Key_Status", getString(R.string.luck_follow_label));
		} else if (type == ViewType.On_Stage_Guest_Type.ordinal()) {
			item.put("Key_Status", getString(R.string.luck_on_stage_guest_label));
		} else {
			item.put("Key_Status", getString(R.string.luck_on_stage_hoster_label));
		}
		// The love and VIP flags are added only when the value is exactly 1; otherwise those keys
		// are left out of the map.
		if (user.getIsLoveFateAuthenticate() == 1) {
			item.put("Key_Love_Flag", R.drawable.s450_ico022);
		}
		
		if (user.getVip() == 1) {
			item.put("Key_VipFlag",R.drawable.vip_flag);
			item.put("Key_Name", Utils.getVipNameColor(user.getNickname()));
		} else {
			item.put("Key_Name", user.getNickname());
		}
		item.put("Key_Mid_Right", getString(R.string.luck_enter));
		Location location = user.getLocation();
		// The city is appended after a space only when a location with a non-empty city is
		// present; otherwise the row shows just the age.
		if (location != null && location.getCity().length() > 0) {
			item.put(
					"Key_Age",
					(Utils.getAge(user.getBirthday()) + " " + location
							.getCity()));
		} else {
			item.put("Key_Age",Utils.getAge(user.getBirthday()));
		}
		item.put("Key_Sex", user.getGender() == 1 ? R.drawable.ico_9006
				: R.drawable.ico_9005);
		//按钮点击后的数据
		item.put("Key_UserId", user.getId());
		return item;
	}

	@Override
	public void onClick(View v) {
		// bStopUpdate is inherited state, reset on every click before dispatch.
		super.onClick(v);
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.layout_tab0:
		case R.id.layout_tab1:
		case R.id.layout_tab2: {
			Object tag = v.getTag();
			if (tag != null) {
				// The tag holds the ordinal set in initTabItem.
				int tabIndex = Integer.parseInt(tag.toString());
				switchGuestTopTab(tabIndex);
			}
			break;
		}
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page on a background thread. tabIndex is stored in doInBackground and read in
	 * onPostExecute, so the result goes to the tab that asked even if the user has switched tabs
	 * since.
	 */
	class UserTask extends AsyncTask<String, Void, Users> {
		private int tabIndex;

		@Override
		protected Users doInBackground(String... params) {
			tabIndex = Integer.parseInt(params[0]);
			return new LoveFateDao().getOnlineGuest(Integer.parseInt(params[1]),
					Integer.parseInt(params[2]), params[3], fields,
					params[4]);
		}

		@Override
		public void onPostExecute(Users users) {
			// Results that arrive after the activity has started finishing are dropped.
			if (GuestOnStageActivity.this == null
					|| GuestOnStageActivity.this.isFinishing()) {
				return;
			}
			updateUserListView(users, tabIndex);
		}
	}

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// Only the three list tabs can be paged; any other viewType leaves listView null and
			// does nothing.
			MyListView listView = null;
			if (viewType == ViewType.Follow_Type.ordinal()) {
				listView = followListView;
			} else if (viewType == ViewType.On_Stage_Guest_Type.ordinal()) {
				listView = onStageGuestListView;
			} else if (viewType == ViewType.On_Stage_Hoster_type.ordinal()) {
				listView = onStageHosterListView;
			}
			if (listView != null) {
				// Fetches only while the list reports at least one footer, and pages the tab in
				// viewType without the full loading view. The footer's progress bar stays on until
				// updateUserListView hides it.
				if (listView.getFooterViewsCount() > 0) {
					startGuestTask(false, viewType);
					updateFootViewStatus(listView, true);
				}
			}
		}
	}

	/**
	 * Toggles the progress bar inside the shared footer; when hiding it, also ends the given
	 * list's refresh state.
	 */
	private void updateFootViewStatus(MyListView listView,
			boolean bLoadingVisible) {
		footerView.findViewById(R.id.foot_progressBar).setVisibility(
				bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible && listView != null) {
			listView.onRefreshComplete();
		}
	}

	class MyUserAdapter extends ListAdapter {
		Context mContext = null;

		public MyUserAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			TextView textV = (TextView) v.findViewById(R.id.text_name);
			if (textV != null) {
				// The name width cap depends on screenWidth: 150 dp from 600 up, otherwise 105 dp,
				// converted with Utils.dip2px.
				if (screenWidth >= 600) {
					textV.setMaxWidth(Utils.dip2px(150f));
				} else {
					textV.setMaxWidth(Utils.dip2px(105f));
				}
			}
			// text_top and text_mid_right are used without a null check, so the row layout must
			// contain them.
			textV = (TextView) v.findViewById(R.id.text_top);
			textV.setTextColor(0xFF7EA97B);

			textV = (TextView) v.findViewById(R.id.text_mid_right);
			textV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v460_list_arrow,
							0);
			// Only positions inside mData get the user id tag that onUserClickListener reads.
			if (position < mData.size()) {
				v.findViewById(R.id.layout_headicon).setTag(
						mData.get(position).get("Key_UserId"));
				v.findViewById(R.id.layout_inside)
						.setTag(mData.get(position).get("Key_UserId"));
			}
			// Listeners are attached on every call; onUserClickListener ignores views whose tag is
			// null.
			v.findViewById(R.id.layout_inside).setOnClickListener(
					onUserClickListener);
			v.findViewById(R.id.layout_headicon).setOnClickListener(
					onUserClickListener);
			return v;
		}

	}

	/** 用户click事件 */
	private View.OnClickListener onUserClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			Object obj = view.getTag();
			if (obj == null) {
				return;
			}

			Bundle bundle = new Bundle();
			// The head icon opens UserProfileActivity with the id as a String. The rest of the row
			// opens LuckCityActivity with the id parsed to a long, which throws if the tag is not
			// numeric.
			if (view.getId() == R.id.layout_headicon) {
				bundle.putString("key_userid", obj.toString());
				Intent intent = new Intent(GuestOnStageActivity.this,
						UserProfileActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			} else {
				bundle.putLong("key_userid", Long.parseLong(obj.toString()));
				Intent intent = new Intent(GuestOnStageActivity.this,
						LuckCityActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	};

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
		
			bStopUpdate = false;
			// Pull-to-refresh restarts the tab on screen at page 1 without the full loading view;
			// updateUserListView then replaces that tab's rows.
			guestPageNum[viewType] = 1;
			startGuestTask(false, viewType);

		}
	};
}
