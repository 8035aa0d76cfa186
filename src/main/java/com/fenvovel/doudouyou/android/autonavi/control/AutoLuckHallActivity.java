/*
 * Shows a list of matchmaking rooms for a chosen city or for the user's applyable areas, and lets
 * the user open a room's events. On create, CityTask first fetches cities if no applyable areas
 * are cached; RoomTask then fetches rooms, and updateView turns each room into a row map through
 * getItemMap. Tapping a row runs RoomEventTask: a single event opens the apply or city screen
 * directly, while several open a popup built by initSelectLuckDialog and shown through
 * showLuckDialog. All background tasks check the inherited bStopUpdate flag, which the back key
 * sets so late results are dropped and which later clicks and refreshes clear. onPause schedules a
 * delayed list clear that onResume cancels.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.City;
import com.fenvovel.doudouyou.android.autonavi.utility.Citys;
import com.fenvovel.doudouyou.android.autonavi.utility.Hosts;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvents;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AutoLuck hall. */
public class AutoLuckHallActivity extends AbstractCommonActivity {
	/**
	 * Request code for the city picker; onActivityResult matches on it.
	 */
	private final int REQUEST_SELECT_CITY = 10003;
	/**
	 * Dialog id for the prompt that onResume may show on first entry.
	 */
	private final int DIALOG_GET_LUCKFLAG = 10004;
	/**
	 * Dialog id shown when a room-event load returns null with error code 2110.
	 */
	private final int DIALOG_VERSION_CODE_LOW = 10005;

	private LayoutInflater layoutInflater;
	private MyAdapter listAdapter;
	private MyListView listView;
	/**
	 * True until the first onResume ends; it separates the first-entry prompt check from the
	 * refresh done on later resumes.
	 */
	private boolean isFirst = true;
	/**
	 * Taken from the profile (isHost flag equal to 1); it picks the default label, the empty-list
	 * text and the request built in startCityRoomTask.
	 */
	private boolean isHost = false;
	/**
	 * Starts as a City with only a name set; startCityRoomTask compares its id with -1 to choose
	 * between one city and the aggregate request.
	 */
	private City curCity = null;
	/**
	 * Room of the row last tapped; RoomEventTask and initSelectLuckDialog attach it to the loaded
	 * events.
	 */
	private Room curRoom = null;
	private Profile profile = null;

	private Handler handler = null;
	/** The luck popup over this screen; null while none is open. */
	private PopupWindow luckWindow = null;
	/** Clears the list shortly after a pause, unless the screen resumes first. */
	private final Runnable clearListRunnable = new Runnable() {
		@Override
		public void run() {
			clearList();// 清空当前资源
		}
	};

	private View noResultView = null;
	private View footerView;
	/**
	 * Row maps behind MyAdapter; updateView rebuilds this list in place, so the adapter keeps
	 * pointing at the same list.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the events popup, mixing day separator maps (marked by KeyIsSep) with event maps;
	 * SelectLuckAdapter reads it by position.
	 */
	private ArrayList<HashMap<String, Object>> selectLuckListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Must run after initCustomerTitleView in onCreate, because it looks up views in that layout.
	 */
	private void initControl() {
		handler = new Handler();

		profile = DouDouYouApp.getInstance().getCurrentProfile();
		isHost = (profile.getUser().getIsHost() == 1);
		int forbidZone = DouDouYouApp.getInstance().getSystemSettings().getZoneForbid();

		curCity = new City();
		// Host users see the hostable-room label; others see one of two labels depending on
		// whether the zone-forbid setting is 0.
		if (isHost)
			curCity.setName(getString(R.string.luck_hall_hostable_room));
		else if (forbidZone == 0)
			curCity.setName(getString(R.string.can_apply_city_item_prompt));
		else
			curCity.setName(getString(R.string.can_apply_city_label));

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 用于处理列表点击出现“加载更多”
		footerView = layoutInflater.inflate(R.layout.item_loading, null);
		footerView.setTag("load_more_tag");
		// Clicks on the footer go to this activity's onClick.
		footerView.setOnClickListener(this);

		// Added by updateView as a non-selectable footer when no rooms are returned.
		noResultView = layoutInflater.inflate(R.layout.item_noresult, null);
		((TextView) noResultView.findViewById(R.id.noresult)).setText(isHost ? R.string.luck_hall_hostable_room_empty
				: R.string.luck_room_empty);

		((TextView) findViewById(R.id.city_view)).setText(curCity.getName());
		findViewById(R.id.select_city).setOnClickListener(this);

		listView = (MyListView) findViewById(R.id.listView);

		// The from and to arrays pair by position, for example Key_Title to text_top and
		// Key_applyed_Count to text_mid; getItemMap must fill these keys.
		listAdapter = new MyAdapter(this, listData, R.layout.item_auto_luck, new String[] { "Key_Image",
				"Key_Title", "Key_applyed_Count", "Key_Left_Bottom", "Key_Status",
				"Key_InLove", "Key_Text_Mid", "Key_Host_Flag" }, new int[] {
				R.id.imageView, R.id.text_top, R.id.text_mid, R.id.text_bottom, R.id.text_right_top,
				R.id.text_right_bottom, R.id.text_right_mid, R.id.host_flag }, listView);
		listAdapter.setImageProperty(true, false, false);
		listView.setAdapter(listAdapter);
		listAdapter.setIsNeedLoad(true);
		// Pull-to-refresh reloads the rooms through mRefreshListener.
		listView.setonRefreshListener(mRefreshListener);
		listView.setOnItemClickListener(itemClickListener);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			setLoadingView();
			// ListView positions count header rows, so they are subtracted to index listData; with
			// one header, position 3 maps to row 2.
			int selIndex = position - listView.getHeaderViewsCount();

			curRoom = (Room) listData.get(selIndex).get("Key_Object");
			// RoomEventTask reads this array by index: 0 is the room id, 1 the room name, 2 the
			// applyable flag as a string.
			String[] talkArray = new String[] { String.valueOf(curRoom.getRoomId()), curRoom.getName(),
					listData.get(selIndex).get("Key_Applyable").toString() };

			// The loading view set above is hidden in RoomEventTask.onPostExecute.
			new RoomEventTask(AutoLuckHallActivity.this).execute(talkArray);
		}
	};

	/**
	 * 刷新监听器
	 * */
	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {

		public void onRefresh() {
			// Cleared so a refresh started after a back-key cancel is not discarded.
			bStopUpdate = false;
			// No loading view here, since the pull list shows its own refresh state.
			startCityRoomTask(false);
		}
	};

	/**
	 * Builds the popup view and fills selectLuckListData, inserting a separator row whenever an
	 * event's day differs from the previous event's day. For example, events at 9:00 and 14:00 on
	 * one day and 10:00 the next day give separator, event, event, separator, event. Events that
	 * are not grouped by day would produce repeated separators.
	 */
	private View initSelectLuckDialog(String title, RoomEvents roomEvents, boolean applyable) {
		selectLuckListData.clear();

		View customerDialogView = layoutInflater.inflate(R.layout.select_when_luck, null);
		customerDialogView.setOnClickListener(this);
		((TextView) customerDialogView.findViewById(R.id.text_title)).setText(title);
		customerDialogView.findViewById(R.id.close_btn).setOnClickListener(this);
		// 日期的变化处理
		SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		// Offset added to every start time before display and day grouping; it is 0 when no
		// settings are loaded.
		long datetime = (settings == null) ? 0 : settings.getDatetime();
		Calendar calendarSep = Calendar.getInstance();
		// Starts at epoch zero, so the first event yields a separator unless it falls on that same
		// day.
		calendarSep.setTimeInMillis(0);

		Calendar calendarCurrent = Calendar.getInstance();
		calendarCurrent.setTimeInMillis(0);

		HashMap<String, Object> mapSep = null;
		HashMap<String, Object> mapData = null;
		List<RoomEvent> list = roomEvents.getRoomEvent();
		for (int i = 0, len = list.size(); i < len; i++) {
			RoomEvent roomEvent = list.get(i);
			// Writes the title into each passed event, changing the caller's objects.
			roomEvent.setLuckTitle(title);
			calendarCurrent.setTimeInMillis(roomEvent.getStartTime() + datetime);

			// The same calendar day means the same year, month and day of year; any difference
			// starts a new group.
			if (calendarCurrent.get(Calendar.YEAR) != calendarSep.get(Calendar.YEAR)
					|| calendarCurrent.get(Calendar.MONTH) != calendarSep.get(Calendar.MONTH)
					|| calendarCurrent.get(Calendar.DAY_OF_YEAR) != calendarSep.get(Calendar.DAY_OF_YEAR)) {
				// The separator calendar moves to this event's time, so later events on the same
				// day add no new separator.
				calendarSep.setTimeInMillis(calendarCurrent.getTimeInMillis());
				mapSep = new HashMap<String, Object>();
				mapSep.put("KeyIsSep", "true");// 是否是分割的标识
				mapSep.put("Key_Time", Utils.getDayAway(calendarCurrent.getTimeInMillis()));
				mapSep.put("Key_Female", getString(R.string.luck_gendr_female));
				mapSep.put("Key_Male", getString(R.string.luck_gendr_man));
				mapSep.put("Key_Status", getString(R.string.auto_luck_status));
				selectLuckListData.add(mapSep);
			}

			mapData = new HashMap<String, Object>();
			// The text is font markup: the offset start time as hours and minutes, then the
			// duration in parentheses. The duration uses the raw start and end times, which give
			// the same difference as the offset ones.
			mapData.put(
					"Key_Time",
					new StringBuffer().append("<font color=\"0x000000\">")
							.append(Utils.longTimeToDatetime(roomEvent.getStartTime() + datetime, // 开始时间与时限
									getString(R.string.date_format_hour_min_format1))).append("</font>")
							.append("<font color=\"0xBFBFBF\">").append("(")
							.append(getDuration(roomEvent.getStartTime(), roomEvent.getEndTime()))// 时限
							.append(")").append("</font>").toString());

			int cur_apply_count = roomEvent.getApplicationFemaleSize();// 已报名的人数
			int max_apply_count = roomEvent.getMaxFemaleApplyNum();// 最大报名数
			// A side counts as full once the applicants reach the maximum, for example 10 of 10.
			// The count then gets the highlight markup and a status icon; otherwise it gets plain
			// markup and no icon key.
			if (cur_apply_count >= max_apply_count) {
				mapData.put("Key_Female", new StringBuffer().append("<font color=\"0xF26927\">")
						.append(String.valueOf(cur_apply_count)).append("</font>").toString());
				mapData.put("Key_Female_Status", R.drawable.v452_room_008);
			} else {
				mapData.put("Key_Female", new StringBuffer().append("<font color=\"0x000000\">")
						.append(String.valueOf(cur_apply_count)).append("</font>").toString());

			}

			cur_apply_count = roomEvent.getApplicationMaleSize();
			max_apply_count = roomEvent.getMaxMaleApplyNum();
			if (cur_apply_count >= max_apply_count) {
				mapData.put("Key_Male", new StringBuffer().append("<font color=\"0xF26927\">")
						.append(String.valueOf(cur_apply_count)).append("</font>").toString());
				mapData.put("Key_Male_Status", R.drawable.v452_room_008);
			} else
				mapData.put("Key_Male", new StringBuffer().append("<font color=\"0x000000\">")
						.append(String.valueOf(cur_apply_count)).append("</font>").toString());

			int status = roomEvent.getStatus();
			// A non-null current application means the user has applied. This changes only the
			// status text, because getLuckStatusColor does not read that argument.
			String color_string = getLuckStatusColor(status, (roomEvent.getCurrentApplication() != null), applyable);
			int status_res = getLuckStatusRes(status, (roomEvent.getCurrentApplication() != null), applyable);
			mapData.put("Key_Status", new StringBuffer().append(color_string).append(getString(status_res))
					.append("</font>").toString());

			// Attached here because the apply and city screens receive the event through the app's
			// temporary data.
			roomEvent.setRoom(curRoom);// 设置房间的值
			mapData.put("Key_Object", roomEvent);
			selectLuckListData.add(mapData);
		}

		ListView listView2 = (ListView) customerDialogView.findViewById(R.id.list_view);
		SelectLuckAdapter adapter = new SelectLuckAdapter(this, selectLuckListData, R.layout.item_select_luck,
				new String[] { "Key_Time", "Key_Female", "Key_Male", "Key_Status", "Key_Female_Status",
						"Key_Male_Status" }, new int[] { R.id.text_left, R.id.text_left_second, R.id.text_left_third,
						R.id.text_mid, R.id.image_left_second, R.id.image_left_third }, R.layout.item_event_sep,
				new int[] { R.id.textView, R.id.textView2, R.id.textView3, R.id.textView4 }, listView2);

		listView2.setAdapter(adapter);
		listView2.setDivider(getResources().getDrawable(R.drawable.img005));
		listView2.setDividerHeight(2);

		return customerDialogView;

	}

	/**
	 * Width and height of -1 are MATCH_PARENT, so the popup covers the parent. A null content view
	 * does nothing and leaves luckWindow unchanged.
	 */
	public void showLuckDialog(View parentView, View contentView) {
		if (contentView != null) {
			luckWindow = new PopupWindow(contentView, -1, -1);
			luckWindow.update();
			luckWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Works when no popup exists, and always clears the field, which onKeyDown and
	 * startMeRoomEventTask use to tell whether a popup is open.
	 */
	public void closeLuckDialog() {
		if (luckWindow != null && luckWindow.isShowing())
			luckWindow.dismiss();
		luckWindow = null;
	}

	/**
	 * Loads the user's events in progress and offers them in the luck popup; with none, the popup
	 * opens only when showEmpty is set. An open popup is not replaced.
	 */
	public void startMeRoomEventTask(boolean bLoading, final boolean showEmpty) {
		if (bLoading)
			setLoadingView();
		new AsyncTask<Void, Void, RoomEvents>() {
			protected RoomEvents doInBackground(Void... params) {
				// Requests page 1 of up to 25 of the user's events with the progress filter, and
				// returns null without a request once loading is stopped.
				return bStopUpdate ? null : new UserDao(AutoLuckHallActivity.this).getRoomEvents(profile.getUser()
						.getId(), 25, 1, "&pageFilter=status==progess", profile.getSessionToken());
			}

			public void onPostExecute(RoomEvents events) {
				hideLoadingView();
				// Drops the result if the activity is finishing, loading was stopped, or a popup
				// opened while the request ran.
				if (isFinishing() || bStopUpdate || luckWindow != null)
					return;
				// A missing result becomes an empty list, so the title can show a count of 0.
				if (events == null || events.getRoomEvent() == null) {
					events = new RoomEvents();
					events.setRoomEvent(new ArrayList<RoomEvent>());
				}
				if (showEmpty || events.getRoomEvent().size() > 0)
					showLuckDialog(listView, initSelectLuckDialog(MessageFormat.format(
							getString(R.string.luck_applyed_title), String.valueOf(events.getRoomEvent().size())),
							events, false));
			}
		}.execute();
	}

	/**
	 * @param hasApplied
	 *            是否报名已
	 * @param applyable
	 *            房间是否可报
	 */
	private String getLuckStatusColor(int eventStatus, boolean hasApplied, boolean applyable) {
		// Returns only an opening font tag, which callers close with </font>. Statuses 1 and 2
		// share one color; any other status uses one of two colors depending on applyable.
		// hasApplied is not read.
		String color_string = "";
		if ((eventStatus == 1) || (eventStatus == 2)) {
			color_string = "<font color=\"0xDD011A\">";
		} else {
			if (applyable) {
				color_string = "<font color=\"0x5EA14D\">";
			} else
				color_string = "<font color=\"0x8C6239\">";
		}
		return color_string;
	}

	/**
	 * @param applyable
	 *            房间是否可报
	 */
	private int getLuckStatusImageRes(int eventStatus, boolean applyable) {
		// Same branching as getLuckStatusColor, but it returns a drawable that MyAdapter uses as
		// the row's right-side background.
		int color_res = 0;
		if ((eventStatus == 1) || (eventStatus == 2)) {
			color_res = R.drawable.v452_room_002;
		} else {
			if (applyable) {
				color_res = R.drawable.v452_room_003;
			} else
				color_res = R.drawable.v452_room_004;
		}
		return color_res;
	}

	/**
	 * @param hasApplied
	 *            是否报名已
	 * @param applyable
	 *            房间是否可报
	 */
	private int getLuckStatusRes(int eventStatus, boolean hasApplied, boolean applyable) {
		// Checked in priority order: status 2, status 1, applied, then applyable. For example,
		// status 0 with an application gives the applied text whatever the applyable flag is.
		int status_res = 0;
		if (eventStatus == 2) {
			status_res = R.string.luck_status_2;
		} else if (eventStatus == 1) {
			status_res = R.string.luck_status_1;
		} else if (hasApplied) {// 報名已
			status_res = R.string.luck_status_has_applyed;
		} else {
			if (applyable) {
				status_res = R.string.luck_status_0;
			} else
				status_res = R.string.luck_status_3;
		}
		return status_res;
	}

	/**
	 * If the current user is among the room's moderators, the row is marked with a host flag and
	 * applyable is forced to false, which reaches both the status text and the Key_Applyable value
	 * read on click.
	 */
	private HashMap<String, Object> getItemMap(Room room, boolean applyable) {
		boolean isModerator = false;
		// 判断自己是不是房间的主持人，是：就添加标识且不可报名
		Hosts hosts = room.getModerators();
		if (hosts != null && hosts.getModerators() != null && hosts.getModerators().size() > 0) {
			List<User> modList = hosts.getModerators();
			for (int k = 0, count = modList.size(); k < count; k++) {
				if (modList.get(k).getId() == profile.getUser().getId()) {
					isModerator = true;
					applyable = false;
					break;
				}
			}
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only an empty logo string falls back to the bundled image; any other value is stored as
		// given for the adapter to load.
		if ("".equals(room.getLogo())) {
			map.put("Key_Image", R.drawable.image);
		} else {
			map.put("Key_Image", room.getLogo());
		}

		// 头标题，房间名称
		map.put("Key_Title", new StringBuffer().append(room.getCity().getName()).append(room.getName())
				.toString());
		// 第二条 报名人数
		map.put("Key_applyed_Count", MessageFormat.format(getString(R.string.luck_status_applyed_count),
				String.valueOf(room.getApplicantFemaleSize()), String.valueOf(room.getApplicantMaleSize())));
		map.put("Key_Left_Bottom", room.getDescription());// 本次主题

		// 当前的状态
		int status = room.getEventStatus();
		// List rows always pass false for hasApplied, since room data carries no per-user
		// application here.
		String color_string = getLuckStatusColor(status, false, applyable);
		map.put("Key_Text_Mid", new StringBuffer().append(color_string).append(getString(R.string.luck_in_love))
				.append("</font>").toString());// 爱情运势

		// 爱情数
		map.put(
				"Key_InLove",
				new StringBuffer().append(color_string)
						.append(MessageFormat.format(getString(R.string.luck_in_love_count),
								String.valueOf(room.getCountInLove())))
						.append("</font>").toString());

		// 状态
		map.put(
				"Key_Status",
				new StringBuffer().append(color_string).append(getString(getLuckStatusRes(status, false, applyable)))
						.append("</font>").toString());

		
		// Stored as a Boolean and turned back into a string by the item click listener for
		// RoomEventTask.
		map.put("Key_Applyable", applyable);
		map.put("Key_Image_Status", getLuckStatusImageRes(status, applyable));

		if (isModerator) {
			// The host flag icon differs only for status 2.
			map.put("Key_Host_Flag", (status == 2) ? R.drawable.v453_room_002
					: R.drawable.v453_room_003);
		}

		// Key_Object holds the room so the click listener can recover it.
		map.put("Key_Object", room);
		return map;
	}

	/**
	 * Rebuilds listData from a fresh result, ordering rooms of other city types first, then area
	 * rooms, then nationwide rooms. For example, nation A, city B, area C become B, C, A, keeping
	 * server order within each group.
	 */
	private void updateView(Rooms rooms) {
		listData.clear();// 先清空
		// The item count is reset before any early exit, so the adapter never sees a count larger
		// than the emptied list.
		listAdapter.setCurrentAllItem(0);
		if (rooms == null || rooms.getRoom() == null || rooms.getRoom().size() == 0) {
			// With a connection, an empty result shows the no-result footer; without one, a
			// load-failure toast appears and the list stays empty.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					// Removal is wrapped because either footer may not be attached; the exception
					// is only printed.
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResultView);
				} catch (Exception e) {
					e.printStackTrace();
				}
                // listData was emptied at the top, so the no-result footer is added here.
                if (listData.size() == 0) {
                    listView.addFooterView(noResultView, null, false);
                }				
			} else
				Toast.makeText(this, R.string.loading_failure, Toast.LENGTH_SHORT).show();
		} else {
			List<Room> list = rooms.getRoom();
			ArrayList<HashMap<String, Object>> listDataOfOthers = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> listDataOfProvinces = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> listDataOfNation = new ArrayList<HashMap<String, Object>>();
			for (int i = 0, len = list.size(); i < len; i++) {
				Room room = list.get(i);
				boolean applyable = Utils.canApply(room);
				HashMap<String, Object> map = getItemMap(room, applyable);
				if (map != null) {
					if (room.getCity().getCityType() == City.CITY_TYPE.NATION.ordinal()) {// 全国
						listDataOfNation.add(map);
					} else if (room.getCity().getCityType() == City.CITY_TYPE.AREA.ordinal()) {// 区域
						listDataOfProvinces.add(map);
					} else {
						listDataOfOthers.add(map);// 地区
					}
				}
			}

			if (listDataOfOthers.size() + listDataOfProvinces.size() + listDataOfNation.size() > 0) {
				if (listDataOfOthers.size() > 0)
					listData.addAll(listDataOfOthers);
				if (listDataOfProvinces.size() > 0)
					listData.addAll(listDataOfProvinces);
				if (listDataOfNation.size() > 0)
					listData.addAll(listDataOfNation);
			}
			// Loading is re-enabled and the count set to the new size before the no-result footer
			// from an earlier empty load is removed.
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(listData.size());
			try {
				listView.removeFooterView(noResultView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the three-string request RoomTask expects: city ids, session token, and the aggregate
	 * flag.
	 */
	private void startCityRoomTask(boolean isNeedWaiting) {
		if (isNeedWaiting)
			setLoadingView();

		String[] request = new String[3];
		// With the default choice, a host asks for "0" and a non-host sends the cached applyable
		// area ids joined by commas with the flag set to true. For areas 3, 7 and 12 the request
		// is "3,7,12".
		if (curCity.getCityId() == -1) {
			if (isHost) {
				request[0] = "0";
				request[2] = String.valueOf(false);
			} else {
				StringBuilder sb = new StringBuilder();
				ArrayList<City> cities = DouDouYouApp.getInstance().getApplyableAreaList();
				for (int i = 0, len = cities.size(); i < len; i++) {
					sb.append(cities.get(i).getCityId()).append(",");
				}
				// Drops the trailing comma; an empty area list leaves the string empty.
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
				request[0] = sb.toString();
				request[2] = String.valueOf(true);
			}
		} else {
			// A picked city sends only its own id with the aggregate flag set to false.
			request[0] = String.valueOf(curCity.getCityId());
			request[2] = String.valueOf(false);
		}
		request[1] = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();

		new RoomTask(this).execute(request);
	}

	public void startCityTask(boolean isNeedWaiting) {
		if (isNeedWaiting)
			setLoadingView();

		String[] request = new String[] { DouDouYouApp.getInstance().getCurrentProfile().getSessionToken() };
		// CityTask retries or moves on to startCityRoomTask when it completes.
		new CityTask(this).execute(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click clears the stop flag, so an action taken after a back-key cancel is not
		// discarded.
		bStopUpdate = false;

		switch (v.getId()) {
		case R.id.select_city:// 切换
			startActivityForResult(new Intent(this, SelectCityActivity.class), REQUEST_SELECT_CITY);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// showEmpty is true, so the popup opens even when the user has no events in progress.
			startMeRoomEventTask(true, true);
			break;
		case R.id.close_btn:
			closeLuckDialog();
			break;
		case R.id.layout_content:
			// The tag is set by SelectLuckAdapter on event rows; the event reaches the next screen
			// through the app's temporary data.
			if (v.getTag() instanceof RoomEvent) {
				RoomEvent roomEvent = (RoomEvent) v.getTag();
				DouDouYouApp.getInstance().setTempData(roomEvent);
				// Statuses 0 and 1 open the apply screen, with the result returned under code
				// 1020; higher statuses open the city screen.
				if (roomEvent.getStatus() <= 1) {
					Intent intent = new Intent(this, AutoLuckApplyActivity.class);
					intent.putExtra("need_reload", false);
					startActivityForResult(intent, 1020);
				} else {
					startActivity(new Intent(this, LuckCityActivity.class));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The list is cleared 500 ms after a pause unless onResume removes this callback first, so
		// a brief pause keeps the rows.
		handler.postDelayed(clearListRunnable, 500);
		super.onPause();

	}

	/**
	 * Turns off loading and clears the adapter's maps; onResume turns loading back on.
	 */
	private void clearList() {
		if (listAdapter != null) {
			listAdapter.setIsNeedLoad(false);
			listAdapter.clearListMap();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.luck_hall, R.string.auto_luck_hall_title, TitleBtnEnum.Show_all,
				R.drawable.bg_btn_back, R.drawable.v450_hall_0017);

		initControl();
		// Cached applyable areas skip the city request; otherwise CityTask loads the cities first
		// and then starts the room request.
		if (DouDouYouApp.getInstance().getApplyableAreaList().size() > 0) {// 以缓存中的地区为准
			startCityRoomTask(true);
		} else {
			startCityTask(true);
		}
	}

	@Override
	protected void onDestroy() {
		// The popup is closed here so it is not left attached to a destroyed window.
		this.clearList();// 清空当前资源
		closeLuckDialog();
		DouDouYouApp.getInstance().removeCurrentActivity(AutoLuckHallActivity.class.getSimpleName());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels a clear still pending from onPause.
		handler.removeCallbacks(clearListRunnable);
		DouDouYouApp.getInstance().registerCurrentActivity(AutoLuckHallActivity.class.getSimpleName(), this);
		if (isFirst) {
			// 第一次进入时做判断，当是第一次进入时去处理，不是第一次进入时不做请求
			// 以下情况已获得了爱情红旗，就不去做弹窗提示
			if (profile.getUser().getApplicantStatus() != 3
					&& profile.getUser().getIsLoveFateAuthenticate() == 0) {
				// 当天已经选择过不再提示时不显示
				boolean isShow = true;
				// Value holds the time in milliseconds when the user declined the prompt, stored
				// per user by the dialog's negative button.
				String timeStr = ShareStoreProcess.getInstance().getCommonDataByKey(
						"get_luckflag_prompt" + profile.getUser().getId());
				if (!"".equals(timeStr)) {
					long time = Long.parseLong(timeStr);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(time);

					// Only the day of year is compared, so a dismissal on day 45 hides the prompt
					// on day 45 of any year.
					int day = calendar.get(Calendar.DAY_OF_YEAR);
					calendar.setTimeInMillis(System.currentTimeMillis());
					int day_current = calendar.get(Calendar.DAY_OF_YEAR);

					isShow = (day != day_current);// 当天是否跟数据库上一次记录相等，相等就不显示
				}

				if (isShow) {
					// Shown after 500 ms rather than directly from onResume.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showDialog(DIALOG_GET_LUCKFLAG);
						}
					}, 500);
				}
			}
		} else {
			// 刷新列表用
			if (listAdapter != null) {
				listAdapter.setIsNeedLoad(true);
				// Re-enables loading that clearList turned off during the pause.
				listAdapter.setCurrentAllItem(-1);
			}
		}
		isFirst = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a popup open, back closes only the popup and is consumed. Otherwise it sets the
		// stop flag so pending tasks discard their results, and the base class then handles the
		// key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (luckWindow != null) {
				closeLuckDialog();
				return true;
			}
			closeLuckDialog();
			hideLoadingView();
			bStopUpdate = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that are OK and carry an intent are handled.
		if (resultCode == RESULT_OK && data != null) {

			switch (requestCode) {
			case REQUEST_SELECT_CITY:// 已经获取地区的列表
				long cityId = data.getLongExtra("city_id", -1);
				// The new City comes from the app's temporary data, which is cleared afterwards
				// whether or not the city changed.
				if (curCity.getCityId() != cityId) {
					curCity = (City) DouDouYouApp.getInstance().getTempData();
					((TextView) findViewById(R.id.city_view)).setText(curCity.getName());
					startCityRoomTask(true);
				}
				DouDouYouApp.getInstance().setTempData(null);
				break;
			case 1020:
			    // Only a result flagged apply_cancel with an item_index other than -1 changes a
			    // row's counts, chosen by the current user's gender.
			    if (data.getBooleanExtra("apply_cancel", false)) {
	                int index = data.getIntExtra("item_index", -1);
	                if (index != -1) {   
	                    HashMap<String, Object> map = listData.get(index);
	                    
	                    if (DouDouYouApp.getInstance().getCurrentProfile().getUser().getGender() == 1) {
	                        int male_apply_count = Integer.parseInt(map.get("Key_Boy_Count").toString());
	                        male_apply_count += 1;
	                        map.put("Key_Boy_Count", male_apply_count);
	                    } else {
	                        int female_apply_count = Integer.parseInt(map.get("Key_Girl_Count").toString());
	                        female_apply_count += 1;
	                        map.put("Key_Girl_Count", female_apply_count);
	                    }
	                    listAdapter.setCurrentAllItem(-1);
	                    listAdapter.setCurrentAllItem(listData.size());
	                }
	            }			    
			    break;
			default:
				break;
			}
		}

	}

	/**
	 * Whole minutes by integer division; for example, start 0 and end 5,400,000 give "90" plus the
	 * unit. An end before the start gives an empty string.
	 */
	private String getDuration(long startTime, long endTime) {
		if (endTime < startTime)
			return "";
		return String.valueOf((endTime - startTime) / 60000) + getString(R.string.time_minute_unit);
	}

	/**
	 * Adds bold titles and the status background to each room row.
	 */
	class MyAdapter extends ListAdapter {// 定义一个内部的类
		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Reads listData by the adapter position, so that position must match the list index.
			HashMap<String, Object> item = listData.get(position);
			if (item.get("KeyIsSep") == null) {
				TextView textview = (TextView) view.findViewById(R.id.text_top);
				if (textview != null)
					textview.getPaint().setFakeBoldText(true);// 设为醒目粗体
				textview = (TextView) view.findViewById(R.id.text_right_top);
				if (textview != null)
					textview.getPaint().setFakeBoldText(true);// 设为醒目粗体

				View layoutRight = view.findViewById(R.id.layout_right);
				// Key_Image_Status holds a drawable id, parsed back from its string form.
				layoutRight.setBackgroundResource(Integer.parseInt(item.get("Key_Image_Status").toString()));
			}
			return view;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_VERSION_CODE_LOW:// 版本太低，升级
			// Upgrade asks the app to update; the negative button only closes the dialog.
			dialog = new MyDialog.Builder(this).setTitle(R.string.upgrade_detect).setMessage(R.string.version_code_too_low)
					.setPositiveButton(R.string.alert_dialog_upgrade2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							DouDouYouApp.getInstance().updateApp(AutoLuckHallActivity.this);
						}
					}).setNegativeButton(R.string.prompt_left_btn1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		case DIALOG_GET_LUCKFLAG:// 获取爱情红旗
			dialog = new MyDialog.Builder(this).setTitle(R.string.luck_get_luckflag_title)
					.setMessage(R.string.luck_get_luckflag_message)
					.setPositiveButton(R.string.reset_profile_complete_button2, new DialogInterface.OnClickListener() {
						// Opens the profile preview, with the user passed through temporary data.
						public void onClick(DialogInterface dialog, int which) {
							User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
							DouDouYouApp.getInstance().setTempData(user);
							startActivity(new Intent(AutoLuckHallActivity.this, PreviewProfileLoveInfoActivity.class));
						}
					}).setNegativeButton(R.string.luck_get_luckflag_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores the current time under a per-user key, which onResume reads
							// to hide the prompt for the rest of the day.
							ShareStoreProcess.getInstance().setCommonKeyAndValue(
									"get_luckflag_prompt" + profile.getUser().getId(),
									String.valueOf(System.currentTimeMillis()));
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Fetches rooms for the request built by startCityRoomTask.
	 */
	class RoomTask extends AsyncTask<String, Void, Rooms> {
		private Context context;

		public RoomTask(Context context) {
			this.context = context;
		}

		protected Rooms doInBackground(String... cityUrl) {
			return bStopUpdate ? null : new LoveFateDao().getCityRooms(cityUrl[0],
					cityUrl[1], Boolean.parseBoolean(cityUrl[2]));
		}

		public void onPostExecute(Rooms rooms) {
			if (AutoLuckHallActivity.this == null || AutoLuckHallActivity.this.isFinishing())
				return;
			// The loading view and refresh state are always ended; if loading was stopped, the
			// flag is reset and the old list is kept.
			hideLoadingView();
			listView.onRefreshComplete();
			if (bStopUpdate) {
				bStopUpdate = false;
			} else {
				updateView(rooms);
			}

		}
	}

	/** 获取所有城市 */
	class CityTask extends AsyncTask<String, Void, Citys> {
		private Context context;

		public CityTask(Context context) {
			this.context = context;
		}

		/**
		 * Returns null without a request once loading is stopped.
		 */
		protected Citys doInBackground(String... cityUrl) {
			return bStopUpdate ? null : new LoveFateDao().getCitys(cityUrl[0]);
		}

		public void onPostExecute(Citys cs) {
			if (AutoLuckHallActivity.this == null || AutoLuckHallActivity.this.isFinishing())
				return;
			if (bStopUpdate) {
				bStopUpdate = false;
				hideLoadingView();
			} else {
				// An empty or failed result starts another city request with no loading view,
				// repeating until cities arrive or the back key stops it.
				if (cs == null || cs.getCity() == null || cs.getCity().size() == 0) {
					startCityTask(false);
				} else {
					// The city list goes to Utils.getApplyableCity before the room request is
					// made.
					Utils.getApplyableCity(cs);
					startCityRoomTask(false);
				}
			}
		}
	}

	class SelectLuckAdapter extends ListAdapterSep {

		public SelectLuckAdapter(Context context, List<? extends Map<String, ?>> data, int itemLayoutResource,
				String[] from, int[] to, int sepLayoutResource, int[] sepTo, ListView listView2) {
			super(context, data, itemLayoutResource, from, to, sepLayoutResource, sepTo, listView2);
		}

		/**
		 * Event rows get their RoomEvent as the tag on layout_content and send clicks to the
		 * activity's onClick; separator rows get a background instead.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			HashMap<String, Object> map = selectLuckListData.get(position);
			if (map.get("KeyIsSep") == null) {
				v.findViewById(R.id.layout_content).setTag(map.get("Key_Object"));
				v.findViewById(R.id.layout_content).setOnClickListener(AutoLuckHallActivity.this);
			} else {
				v.setBackgroundResource(R.drawable.v450_hall_0009);
			}
			return v;
		}

	}

	class RoomEventTask extends AsyncTask<String, Void, RoomEvents> {
		private boolean applyable = false;
		private String roomName = "";
		private LoveFateDao loveFateDao = null;

		private Context context;

		public RoomEventTask(Context context) {
			this.context = context;
		}

		/**
		 * Fields set here are read in onPostExecute; they stay at their defaults when loading was
		 * already stopped.
		 */
		protected RoomEvents doInBackground(String... roomArray) {
			if (bStopUpdate)
				return null;
			roomName = roomArray[1];
			applyable = Boolean.parseBoolean(roomArray[2]);
			loveFateDao = new LoveFateDao();
			return loveFateDao.getRoomEvents(roomArray[0], DouDouYouApp.getInstance().getCurrentProfile()
					.getSessionToken());
		}

		public void onPostExecute(RoomEvents roomEvents) {
			if (AutoLuckHallActivity.this == null || AutoLuckHallActivity.this.isFinishing())
				return;
			listView.onRefreshComplete();
			hideLoadingView();
			// A stopped, failed or empty result resets the stop flag. A null result with error
			// code 2110 shows the upgrade dialog; every other case shows the room-deleted toast.
			if (bStopUpdate || roomEvents == null || roomEvents.getRoomEvent() == null
					|| roomEvents.getRoomEvent().size() == 0) {
				bStopUpdate = false;
				if (roomEvents == null && loveFateDao != null && loveFateDao.getErrorCode() == 2110) {
					showDialog(DIALOG_VERSION_CODE_LOW);
				} else
					Utils.showToast(AutoLuckHallActivity.this, getString(R.string.auto_luck_room_deleted),
							Toast.LENGTH_LONG, -1);
				return;
			}

			// A single event skips the popup and opens the apply screen for statuses 0 and 1, or
			// the city screen otherwise, with the event passed through temporary data.
			if (roomEvents.getRoomEvent().size() == 1) {
				RoomEvent roomEvent = roomEvents.getRoomEvent().get(0);
				roomEvent.setLuckTitle(curRoom.getCity().getName() + roomName);
				roomEvent.setRoom(curRoom);
				if (roomEvent.getStatus() <= 1) {
					DouDouYouApp.getInstance().setTempData(roomEvent);
					Intent intent = new Intent(AutoLuckHallActivity.this, AutoLuckApplyActivity.class);
					intent.putExtra("need_reload", false);
					startActivityForResult(intent, 1020);
				} else {
					DouDouYouApp.getInstance().setTempData(roomEvent);
					Intent intent = new Intent(AutoLuckHallActivity.this, LuckCityActivity.class);
					startActivity(intent);
				}
			} else {
				View customerDialogView = initSelectLuckDialog(curRoom.getCity().getName() + roomName, roomEvents,
						applyable);
				// Several events open the popup anchored at the list's first visible child.
				showLuckDialog(listView.getChildAt(0), customerDialogView);
			}
		}
	}

}
