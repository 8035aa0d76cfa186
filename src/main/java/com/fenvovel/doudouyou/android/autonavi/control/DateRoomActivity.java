/*
 * Shows a paged list of nearby dating rooms and opens a room's event when a row is tapped. On the
 * first resume, or when the user changes, onResume builds and binds the adapter and requests the
 * first page; later it reloads page 1 instead. requestRooms runs loadRooms on the app's background
 * service. loadRooms builds a filter from the user's coordinate, fetches one page, and then posts
 * to the main handler to merge the rooms into roomList and broadcast UpdateListView. The
 * UpdateListView handler hides the loading view and rebuilds the footers. roomList and pageIndex
 * are shared between the background fetch and the main thread.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.app.Ioc;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.webview.WebViewActivity;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage.ShowOrHideLoadingView;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage.UpdateListView;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Coordinate;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView.OnRefreshListener;
import com.fenvovel.doudouyou.android.autonavi.utils.RoomListUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DateRoomActivity extends AbstractCommonActivity {

	/**
	 * Used as the request page size and in updateFooterViews, where a list size that is a multiple
	 * of 25 means another page may exist.
	 */
	private int pageSize = 25;
	/**
	 * One-based index of the next page to request. reloadRooms resets it to 1, and it advances on
	 * the main thread after each page that is not empty.
	 */
	private int pageIndex = 1;
	private boolean firstLoad = true;
	/**
	 * Set when loadRooms starts the GPS service for lack of a coordinate. It stops the service
	 * being started twice and lets the Coordinate handler act only once.
	 */
	private boolean waitingGps = false;
	/**
	 * Compared in onResume to detect a user change, and appended to web URLs in onClick.
	 */
	private String sessionToken = "";

	private LayoutInflater inflater;
	private View loadMoreView;
	private View emptyView;

	/**
	 * One map per room, filled by RoomListUtil and shared with the adapter, so it is changed only
	 * inside handler posts.
	 */
	ArrayList<HashMap<String, Object>> roomList = new ArrayList<HashMap<String, Object>>();

	MyListView listView;
	private Profile profile;

	private ListAdapter adapter;
	private Handler handler;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// Click positions count header rows, so the header count is subtracted. The bounds
			// check then drops header and footer rows.
			index = index - listView.getHeaderViewsCount();
			if (index >= 0 && index < roomList.size()) {
				Object value = roomList.get(index).get("Key_event_id");
				if (value != null) {
					openEvent(value.toString());
				}
			}
		}
	};

	private OnRefreshListener refreshListener = new OnRefreshListener() {
		public void onRefresh() {
			// Clears bStopUpdate so the UpdateListView event that follows also rebuilds the
			// footers.
			DateRoomActivity.this.bStopUpdate = false;
			reloadRooms();
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, false);
		eventBus.register(this);
		initCustomerTitleView(R.layout.datingroom, R.string.search_datingroom, TitleBtnEnum.Show_left, R.drawable.home_icon_org,
				-1);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(DateRoomActivity.class.getSimpleName(), this);

		// Full initialisation runs only on the first resume or when the session token no longer
		// matches. Otherwise only the adapter state is reset.
		if (firstLoad || DouDouYouApp.getInstance().isUserChanged(sessionToken)) {
			firstLoad = false;
			profile = DouDouYouApp.getInstance().getCurrentProfile();
			sessionToken = profile.getSessionToken();
			initDataIfNeeded();
		}
		refreshAdapter();
		Log.d("DateRoomActivity", "onResume now");
	}

	@Override
	protected void onDestroy() {
		Log.d("DateRoomActivity", "destroy and release resource");
		eventBus.unregister(this);
		// Removal of the adapter data and the activity registration is deferred by 500 ms on the
		// handler. clearResource and super.onDestroy run at once.
		handler.postDelayed(new Runnable() {
			public void run() {
				stopRefresh();
				DouDouYouApp.getInstance().removeCurrentActivity(DateRoomActivity.class.getSimpleName());
			}
		}, 500);
		clearResource();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("DateRoomActivity", "on pause now");
		super.onPause();
	}

	public void onClick(View v) {
		super.onClick(v);
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case 2131493197:
		case 2131493439:
			// The tag holds a URL, and the session is joined with "&" if the URL already has a
			// query string, otherwise with "?". For example, "a?b=1" becomes
			// "a?b=1&session=token".
			Object tag = v.getTag();
			if (tag != null) {
				String url = tag.toString();
				Bundle b = new Bundle();
				if (url.indexOf("?") != -1) {
					b.putString("key_url", url + "&session=" + sessionToken);
				} else {
					b.putString("key_url", url + "?session=" + sessionToken);
				}
				b.putString("key_name", getString(R.string.setting_taoah_bottom));
				MainActivity.getInstance().startActivity(b, WebViewActivity.class);
			}
			break;

		case R.id.right_btn_search:
			MainActivity.getInstance().startActivity(null, SearchRoomActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case 1020:
				// When an apply is cancelled, item_index picks the room. Gender 1 adds one to the
				// boy count and any other value adds one to the girl count. The stored value may
				// be an Integer or a String, so toString is parsed.
				boolean isCancel = data.getBooleanExtra("apply_cancel", false);
				if (isCancel) {
					int index = data.getIntExtra("item_index", -1);
					if (index != -1) {
						HashMap<String, Object> roomItem = roomList.get(index);
						int gender = DouDouYouApp.getInstance().getCurrentProfile().getUser().getGender();
						if (gender == 1) {
							roomItem.put("Key_Boy_Count",
									Integer.parseInt(roomItem.get("Key_Boy_Count").toString()) + 1);
						} else {
							roomItem.put("Key_Girl_Count",
									Integer.parseInt(roomItem.get("Key_Girl_Count").toString()) + 1);
						}

						// Calls setCurrentAllItem with -1 and then the list size, the same pair
						// resetAdapterState and updateFooterViews use.
						adapter.setCurrentAllItem(-1);
						adapter.setCurrentAllItem(roomList.size());
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 刷新房间列表
	 */
	final void reloadRooms() {
		// Returning to page 1 makes the posted result clear roomList before merging.
		pageIndex = 1;
		requestRooms(false, false);
	}

	/**
	 * 加载房间数据
	 */
	private void loadRooms(boolean isAppend) {
		// Runs on the background thread. With no coordinate, the filter omits longitude and
		// latitude and the request still goes ahead. If GPS is off a dialog is shown, otherwise
		// the GPS service is started once.
		String filterStr = "";
		Location location = profile.getUser().getLocation();
		if (location == null || location.getCoordinate() == null) {
			Ioc.getIoc().getLogger().d("request rooms no location information");
			filterStr = "&pageOrder=popular==desc&pageFilter=nearby==true;roomType==2";
			if (!Utils.getGPSStatus()) {
				showDialog(0);
			} else {
				if (!waitingGps) {
					waitingGps = true;
					Ioc.getIoc().getLogger().d("start gps service");
					DouDouYouApp.getInstance().startGpsService();
				}
			}
		} else {
			Ioc.getIoc().getLogger().d("request rooms with location");
			Coordinate point = location.getCoordinate();
			// Coordinates are passed as Strings, so MessageFormat inserts them as is, without
			// locale grouping or rounding of numbers.
			filterStr = MessageFormat.format(
					"&pageOrder=popular==desc&pageFilter=nearby==true;longitude=={0};latitude=={1};roomType==2",
					String.valueOf(point.getLongitude()), String.valueOf(point.getLatitude()));
		}
		final Rooms result = fetchRooms(pageSize, pageIndex, filterStr);
		// Page 1 clears the list before the result is checked, so an empty first page leaves it
		// empty. pageIndex advances only when rooms arrived, so an empty page is fetched again
		// with the same index. The list is changed on the main thread.
		handler.post(new Runnable() {
			public void run() {
				if (pageIndex == 1) {
					roomList.clear();
				}

				if (!isRoomsEmpty(result)) {
					RoomListUtil.addDatingRooms2List(result, roomList);
					pageIndex++;
				}
				notifyListUpdated();
			}
		});
	}

	private boolean isRoomsEmpty(Rooms result) {
		// A null result, a null room list or an empty one all count as empty.
		return (result == null || result.getRoom() == null || result.getRoom().size() == 0);
	}

	@SuppressWarnings("unchecked")
	private void openEvent(String eventId) {
		// The static roomType is set before the activity starts. parseLong throws
		// NumberFormatException for an id that is not numeric.
		LuckCityActivity.roomType = RoomListUtil.RoomType.JoinHandsBar;
		Intent intent = new Intent(DateRoomActivity.this, LuckCityActivity.class);
		intent.putExtra("key_eventid", Long.parseLong(eventId));
		startActivity(intent);
	}

	final void notifyListUpdated() {
		// The event arrives on the main thread in onEventMainThread(UpdateListView).
		eventBus.post(UpdateListView.update);
	}

	private void setLoadingVisible(boolean visible) {
		// Shows or hides the spinner inside the load-more footer. Hiding it also ends the list's
		// refresh state.
		loadMoreView.findViewById(R.id.on_loading).setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible && listView != null) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * A new DAO is made for each call, and the profile's session token is sent. It is called only
	 * from loadRooms on the background thread.
	 */
	private Rooms fetchRooms(int pageSize, int pageIndex, String filter) {
		LoveFateDao roomDao = new LoveFateDao();
		return roomDao.getRooms(pageSize, pageIndex, filter, profile.getSessionToken());
	}

	private void initViews() {
		handler = new Handler();
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (MyListView) findViewById(R.id.listView);
		initFooterViews();
	}

	private void initFooterViews() {
		// Both footers are inflated once and then attached or detached by updateFooterViews.
		loadMoreView = inflater.inflate(R.layout.loading_more, null);
		loadMoreView.setTag("load_more_tag");
		emptyView = inflater.inflate(R.layout.friendadeapter, null);
		((TextView) emptyView.findViewById(2131493357)).setText(R.string.empty_datingLevel_room);
	}

	private void initDataIfNeeded() {
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		// The first call creates and binds the adapter and shows the loading view. Later calls
		// reload page 1.
		if (adapter == null) {
			createAdapter();
			bindListView();
			requestRooms(true, false);
		} else {
			reloadRooms();
		}
	}

	private void bindListView() {
		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		listView.setDataLoader(new DataLoader());
		listView.setOnItemClickListener(itemClickListener);
	}

	private void createAdapter() {
		String[] from = { "key_icon", "key_name", "key_right_icon", "key_moderator", "key_status" };
		// Each key in from is shown in the view id at the same position in to.
		int[] to = { R.id.imageView, R.id.ListName, R.id.topButton, R.id.Postion, R.id.ListStatus };

		adapter = new ListAdapter(DateRoomActivity.this, roomList, R.layout.fellow_default, from, to, listView);
		// Adapter loading stays off until the first footer update turns it on.
		adapter.setIsNeedLoad(false);
	}

	// load data
	private class DataLoader implements IDataLoader {
		public void loadMore() {
			// Loads only while a footer is attached. The load-more footer is attached only when
			// the list size is a positive multiple of pageSize.
			if (listView != null && listView.getFooterViewsCount() > 0) {
				requestRooms(false, true);
			}
		}
	}

	/**
	 * 在后台线程请求房间数据，完成后通知列表刷新
	 */
	private void requestRooms(boolean showLoadingView, final boolean isAppend) {
		if (showLoadingView) {
			// The loading view is shown only for the first request.
			setLoadingView();
		}

		Runnable runnable = new Runnable() {
			public void run() {
				loadRooms(isAppend);
			}
		};
		// The fetch runs off the main thread, and its result reaches the list only through
		// handler.post.
		DouDouYouApp.getInstance().getBgService().submit(runnable);
	}

	public void onEventMainThread(UpdateListView msg) {
		hideLoadingView();
		listView.onRefreshComplete();
		// When bStopUpdate is set, one footer update is skipped and bStopUpdate is cleared.
		if (bStopUpdate) {
			bStopUpdate = false;
		} else {
			updateFooterViews();
		}
	}

	public void onEventMainThread(Coordinate point) {
		Ioc.getIoc().getLogger().d("receive location msg, isWaittingGPSLocation:" + waitingGps);
		// Ignored unless this activity started GPS. A null point ends the wait without a reload.
		// Otherwise the coordinate is stored and page 1 is requested.
		if (waitingGps) {
			waitingGps = false;
			eventBus.post(ShowOrHideLoadingView.hide);
			if (point != null) {
				profile.getUser().getLocation().setCoordinate(point);
				reloadRooms();
			}
		}
	}

	private void updateFooterViews() {
		setLoadingVisible(false);
		// Both footers are removed first, so at most one is attached afterwards. For example, 25
		// rooms get load-more, 0 rooms get the empty view and 30 rooms get neither.
		listView.removeFooterView(loadMoreView);
		listView.removeFooterView(emptyView);
		if (roomList.size() > 0 && roomList.size() % pageSize == 0) {
			listView.addFooterView(loadMoreView, null, false);
		} else if (roomList.size() == 0) {
			listView.addFooterView(emptyView, null, false);
		}

		// Warns when there is no connection, since an empty or short list may come from a failed
		// request.
		if (!DouDouYouApp.getInstance().getCurrentConnectState()) {
			Utils.showToast(DateRoomActivity.this, getString(R.string.toast_net_no_dataviews), Toast.LENGTH_SHORT, -1);
		}

		adapter.setIsNeedLoad(true);
		adapter.setCurrentAllItem(roomList.size());
	}

	private void refreshAdapter() {
		resetAdapterState();
	}

	private void resetAdapterState() {
		if (adapter != null) {
			adapter.setIsNeedLoad(true);
			adapter.setCurrentAllItem(-1);
		}
	}

	/**
	 * Turns adapter loading off and clears its map. It is called from stop and from the deferred
	 * runnable in onDestroy.
	 */
	final void stopRefresh() {
		if (adapter != null) {
			adapter.setIsNeedLoad(false);
			adapter.clearListMap();
		}
	}

	@Override
	public void stop() {
		super.stop();
		stopRefresh();
	}

	@Override
	public void syncPushFresh(int type, int noticeType, ChatMessage msg) {
		// Push type 6 with notice 8 requests the current pageIndex without resetting it, so unlike
		// reloadRooms the list is cleared only if pageIndex is still 1.
		if (type == 6 && noticeType == 8) {
			requestRooms(false, false);
		}
		Ioc.getIoc().getLogger().d("receive sync push, type:" + type + "  noticeType:" + noticeType);
		super.syncPushFresh(type, noticeType, msg);
	}

	public static enum RoomStatus {
		APPLING, PREPARE, ON_GOING, FINISHED, DELETE
	}
}
