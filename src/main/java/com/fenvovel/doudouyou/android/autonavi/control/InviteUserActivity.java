/*
 * Shows a two-tab list of users to invite into a room. The nearby tab and the follow tab each keep
 * their own cached rows and page counter, while inviteUserListData holds the rows of the tab on
 * screen and backs the adapter. Each tab loads pages of 15 through an AsyncTask whose
 * onPostExecute calls showInviteList, which appends rows and advances the page. Ticked row maps
 * are collected per tab, and the next-step button merges them, stores them on the app object and
 * opens the invite message screen using the RoomEvent received from the bus.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InviteUserActivity extends AbstractCommonActivity {

	Button btn_invite_nearby;

	Button btn_invite_follow;

	Button btn_invite_close;

	Button btn_invite_next_step;

	TextView noresult;

	MyListView listUser;

	/**
	 * Appended to both tasks' queries so the server returns just the four user fields that
	 * getInviteItem reads.
	 */
	private final String fields = "&fields=id,nickname,gender,url";

	/**
	 * Ordinal of the tab on screen, or -1 when none is chosen, so the first tab click after a
	 * reset always passes the not-already-on-this-tab check in onClick.
	 */
	private int inviteViewType = -1;

	/**
	 * Next page to request per tab; starts at 1 and rises only when a page containing users
	 * arrives.
	 */
	private int followPageNum = 1;

	private int nearbyPageNum = 1;

	private String sessionToken;

	/**
	 * This same list object is handed to the adapter, so switching tabs clears and refills it
	 * instead of replacing it.
	 */
	private ArrayList<HashMap<String, Object>> inviteUserListData = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> nearbyUserListData = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> followUserListData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Hold the row maps themselves, so the KeyChecked flag put on a map is seen both here and in
	 * the row lists.
	 */
	private ArrayList<HashMap<String, Object>> selectedNearbyIds = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> selectedFollowIds = new ArrayList<HashMap<String, Object>>();

	protected EventBus eventBus = EventBus.getDefault();

	private ListAdapter inviteListAdapter = null;

	private View mFooterView = null;

	/**
	 * Set from the bus in onEventMainThread; the next-step button reads its room and id.
	 */
	private RoomEvent mRoomEvent;

	String luck_room_type_offical;

	String luck_room_type_customer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_city_invite_user);
		this.init();
	}

	private void init() {
		sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		initUIElements();
		initAdapter();
		initListView();
		initFooterView();
	}

	private void initUIElements() {
		btn_invite_nearby = (Button) findViewById(R.id.btn_invite_nearby);
		btn_invite_follow = (Button) findViewById(R.id.btn_invite_follow);
		btn_invite_close = (Button) findViewById(R.id.btn_invite_close);
		btn_invite_next_step = (Button) findViewById(R.id.btn_invite_next_step);

		btn_invite_nearby.setOnClickListener(this);
		btn_invite_follow.setOnClickListener(this);
		btn_invite_close.setOnClickListener(this);
		btn_invite_next_step.setOnClickListener(this);

		noresult = (TextView) findViewById(R.id.noresult);
		listUser = (MyListView) findViewById(R.id.listUser);
		
		luck_room_type_offical = getResources().getString(R.string.luck_room_type_offical);
		luck_room_type_customer = getResources().getString(R.string.luck_room_type_customer);
	}

	private LayoutInflater mLayoutInflater;

	private void initFooterView() {
		this.mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and then only added or removed; its presence on the list is the load-more
		// signal that DataLoader.loadMore checks.
		this.mFooterView = this.mLayoutInflater.inflate(R.layout.item_loading, null);
		this.mFooterView.setTag("load_more_tag");
	}

	private void initListView() {
		listUser.setEmptyView(noresult);
		listUser.setAdapter(inviteListAdapter);
		// MyListView calls DataLoader.loadMore when it wants more rows.
		listUser.setDataLoader(new DataLoader());

	}

	private void initAdapter() {
		// Each key is bound to the view id at the same position; KeyChecked is also set by hand in
		// InviteListAdapter.getView.
		this.inviteListAdapter = new InviteListAdapter(this, inviteUserListData, R.layout.item_chat_luck_signin,
				new String[] { "KeyNum", "KeyHeadUrl", "KeyName", "KeyChecked" }, new int[] { R.id.text_num, R.id.img_head, R.id.text_name, R.id.checkBox },
				listUser);
		this.inviteListAdapter.setIsNeedLoad(true);
	}

	public void startFollowTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			eventBus.post(EventBusMessage.DateRoomChangeLoadingView.show);
		}
		// Argument order is user id, page, page size 15, path, fields and order by login time
		// descending; FollowUserTask passes them to FriendDao in this order.
		new FollowUserTask(this).execute(String.valueOf(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId()), String.valueOf(followPageNum),
				String.valueOf(15), "/following", fields, "&pageOrder=loginTime==desc");
	}

	public void startInviteNearbyTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			eventBus.post(EventBusMessage.DateRoomChangeLoadingView.show);
		}
		Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
		// Without a coordinate it asks for GPS or starts the GPS service, then calls
		// showInviteList with null, which only hides the loading view and ends the refresh.
		if (location == null || location.getCoordinate() == null) {
			if( !Utils.getGPSStatus() ) {
                showOpenGpsDialog();
            }
            else {
                DouDouYouApp.getInstance().startGpsService();
            }
			this.showInviteList(null, InviteViewType.nearby.ordinal());
		}
		else {
			double meLat = location.getCoordinate().getLatitude();
			double meLog = location.getCoordinate().getLongitude();

			// The same position is sent as both map and real coordinates; index 4 is the distance
			// filter value, 5 the page and 6 the page size, as InviteNearbyTask.doInBackground
			// reads them by index.
			String[] session = new String[7];

			session[0] = String.valueOf(meLat);
			session[1] = String.valueOf(meLog);
			session[2] = String.valueOf(meLat);
			session[3] = String.valueOf(meLog);
			session[4] = String.valueOf(100);
			session[5] = String.valueOf(nearbyPageNum);
			session[6] = String.valueOf(15);
			new InviteNearbyTask(this).execute(session);
		}

	}

	private void showInviteList(Users users, int keyType) {
		// Footer and loading view are cleared before the result is checked, so an empty or failed
		// response still leaves the list idle.
		this.listUser.removeFooterView(mFooterView);
		eventBus.post(EventBusMessage.DateRoomChangeLoadingView.hide);
		this.listUser.onRefreshComplete();

		if (users != null && users.getUsers() != null && users.getUsers().size() != 0) {
			ArrayList<HashMap<String, Object>> listData;
			if (keyType == InviteViewType.follow.ordinal()) {
				this.followPageNum++;
				listData = this.followUserListData;
			} else {
				this.nearbyPageNum++;
				listData = this.nearbyUserListData;
			}
			// Numbering continues from the cached rows: with 15 cached, the second page starts at
			// 16; the offset uses i, so skipping the current user leaves a gap in the numbers.
			int count = listData.size();
			List<User> userList = users.getUsers();
			int size = userList.size();
			User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
			long userId = user.getId();
			for (int i = 0; i < size; i++) {
				User item = userList.get(i);
				if (item.getId() != userId) {
					HashMap<String, Object> mapItem = getInviteItem(item, count + i + 1);
					if (mapItem != null) {
						listData.add(mapItem);
						// Rows reach the on-screen list only if their tab is still shown; a
						// response that lands after a tab switch fills only its own cache.
						if (keyType == inviteViewType) {
							inviteUserListData.add(mapItem);
						}
					}
				}
			}
			// A full page of 15 means more may exist, so the footer returns; a shorter page is
			// treated as the last.
			if (size >= 15) {
				this.listUser.addFooterView(mFooterView);
			}
			inviteListAdapter.setCurrentAllItem(this.inviteUserListData.size());
		}
	}

	private HashMap<String, Object> getInviteItem(User item, int index) {
		if (item == null) {
			return null;
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("KeyNum", index);
			// An empty url gives a drawable id chosen by gender, so KeyHeadUrl holds either an int
			// or a String; otherwise "origin" in the url becomes 64, e.g. ".../origin/a.jpg" turns
			// into ".../64/a.jpg".
			if ("".equals(item.getUrl())) {
				map.put("KeyHeadUrl", item.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
			} else {
				map.put("KeyHeadUrl", item.getUrl().replace("origin", String.valueOf(64)));
			}
			map.put("KeyName", item.getNickname());
			// Stored as a String; the next-step merge compares users by this value.
			map.put("KeyUserId", String.valueOf(item.getId()));

			return map;
		}
	}

	private void updateFootViewStatus(boolean bLoadingVisible) {
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_invite_nearby:
				// Clicking the tab already shown does nothing; switching copies that tab's cache
				// into the on-screen list.
				if (inviteViewType != InviteViewType.nearby.ordinal()) {
					inviteViewType = InviteViewType.nearby.ordinal();
					inviteUserListData.clear();
					inviteUserListData.addAll(nearbyUserListData);
					int size = inviteUserListData.size();
					inviteListAdapter.setCurrentAllItem(inviteUserListData.size());
					listUser.removeFooterView(mFooterView);
					// The footer comes back when the cached count is a nonzero multiple of 15,
					// e.g. 30 rows show it and 31 do not; an empty cache triggers the first fetch
					// with the loading view.
					if (size > 0 && (size % 15) == 0) {
						listUser.addFooterView(mFooterView);
					}
					switchInviteTab(InviteViewType.nearby.ordinal());

					if (nearbyUserListData.size() == 0) {
						startInviteNearbyTask(true);
					}
				}
				break;
			case R.id.btn_invite_follow:
				if (inviteViewType != InviteViewType.follow.ordinal()) {
					inviteViewType = InviteViewType.follow.ordinal();
					inviteUserListData.clear();
					inviteUserListData.addAll(followUserListData);
					int size = inviteUserListData.size();
					inviteListAdapter.setCurrentAllItem(size);
					listUser.removeFooterView(mFooterView);
					// Same footer rule as the nearby tab.
					if (size > 0 && (size % 15) == 0) {
						listUser.addFooterView(mFooterView);
					}
					switchInviteTab(InviteViewType.follow.ordinal());
					if (followUserListData.size() == 0) {
						startFollowTask(true);
					}
				}
				break;
			case R.id.btn_invite_close:
				eventBus.post(EventBusMessage.DateRoomViewStatus.InvitePageHide);
				break;
			case R.id.btn_invite_next_step:
				
				Intent intent = new Intent(this, LuckInviteMessageActivity.class);
				intent.putExtra("KEY_TYPE", 1);
				// Room details are added only when the event carries a room; the event id is added
				// in every case.
				Room room = mRoomEvent.getRoom();
				if( room != null ) {
					String roomAttribute = getRoomAttribute(room);
					// Builds a title such as "[city type] name", with the type text from
					// getRoomAttribute.
					intent.putExtra("KEY_NAME", MessageFormat.format("[{0} {1}] {2}", room.getCityName(), roomAttribute, room.getName() ) );
					intent.putExtra("KEY_URL", room.getLogo() );
					intent.putExtra("KEY_MESSAGE", MessageFormat.format( getString(R.string.luck_city_invite_user_temp), room.getName(), room.getNumber()  ) );
				}
				intent.putExtra("KEY_EVENTID", mRoomEvent.getId() );
				ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String,Object>>();
				// Nearby picks go first, then follow picks; the set keeps the first map per user
				// id, so a user ticked in both tabs is sent once.
				Set<String> set = new HashSet<String>();
				for(HashMap<String, Object> element : selectedNearbyIds) {
					if( set.add(element.get("KeyUserId").toString()) ) {
						temp.add(element);
					}
				}
				for(HashMap<String, Object> element : selectedFollowIds) {
					if( set.add(element.get("KeyUserId").toString()) ) {
						temp.add(element);
					}
				}
				// The chosen rows travel through the app object, not the intent.
				DouDouYouApp.getInstance().setTempListData(temp);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Room type 0 and 1 map to the two loaded strings; any other type gives an empty string.
	 */
	public String getRoomAttribute( Room room ) {
		String roomAttribute = "";
		if( room.getRoomType() == 0 ) {
			roomAttribute = luck_room_type_offical ;
		}
		else if( room.getRoomType() == 1 ) {
			roomAttribute = luck_room_type_customer ;
		}
		return roomAttribute;
	}

	/**
	 * The active tab gets v452_icon_007 and the other v452_icon_008, with the text colours swapped
	 * to match.
	 */
	private void switchInviteTab(int inviteViewType) {

		if (inviteViewType == InviteViewType.nearby.ordinal()) {
			btn_invite_nearby.setBackgroundResource(R.drawable.v452_icon_007);
			btn_invite_nearby.setTextColor(0xffffffff);
			btn_invite_follow.setBackgroundResource(R.drawable.v452_icon_008);
			btn_invite_follow.setTextColor(0xff6e35a2);
		} else {
			btn_invite_nearby.setBackgroundResource(R.drawable.v452_icon_008);
			btn_invite_nearby.setTextColor(0xff6e35a2);
			btn_invite_follow.setBackgroundResource(R.drawable.v452_icon_007);
			btn_invite_follow.setTextColor(0xffffffff);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers for RoomEvent, starts with next step disabled until something is ticked, and
		// then clicks the nearby tab; since inviteViewType is -1 here, that click always switches
		// tabs and loads when the cache is empty.
		eventBus.register(this);
		btn_invite_next_step.setEnabled(false);
		btn_invite_nearby.performClick();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears every list and counter so the next attach starts again from page 1 with nothing
		// selected.
		resetInviteListviewData();
		eventBus.unregister(this);
	}

	private void resetInviteListviewData() {
		inviteViewType = -1;
		nearbyPageNum = 1;
		followPageNum = 1;
		if (inviteUserListData != null) {
			inviteUserListData.clear();
		}
		if (nearbyUserListData != null) {
			nearbyUserListData.clear();
		}
		if (followUserListData != null) {
			followUserListData.clear();
		}
		if (selectedNearbyIds != null) {
			selectedNearbyIds.clear();
		}
		if (selectedFollowIds != null) {
			selectedFollowIds.clear();
		}
	}
	
	/**
	 * Keeps the latest RoomEvent posted on the bus for the next-step button.
	 */
	public void onEventMainThread( RoomEvent roomEvent ) {
		mRoomEvent = roomEvent;
	}

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {

			// The footer is present only after a full page, so without it no request is made; the
			// request goes to the tab on screen.
			if (listUser.getFooterViewsCount() > 0) {
				if (inviteViewType == InviteViewType.follow.ordinal()) {
					startFollowTask(false);
				} else {
					startInviteNearbyTask(false);
				}

				// Shows the footer spinner; each task's onPostExecute hides it again.
				updateFootViewStatus(true);
			}

		}

	}

	private class InviteNearbyTask extends AsyncTask<String, Void, Users> {

		private Context context;

		public InviteNearbyTask(Context context) {
			this.context = context;
		}

		@Override
		protected Users doInBackground(String... params) {
			// Produces e.g.
			// "&pageFilter=map_latitude==a;map_longitude==b;real_latitude==a;real_longitude==b;distance==100;loginDays==1&pageOrder=distance==asc".
			StringBuilder inputParams = new StringBuilder("&pageFilter=");
			inputParams.append("map_latitude==").append(params[0]).append(";map_longitude==").append(params[1]);
			inputParams.append(";real_latitude==").append(params[2]).append(";real_longitude==").append(params[3]);
			inputParams.append(";distance==").append(params[4]);
			inputParams.append(";loginDays==").append(1);
			inputParams.append("&pageOrder=distance==asc");
			// Page and page size were passed as strings and are parsed back here.
			return (new UserDao(context)).getUsers(Integer.parseInt(params[5]), Integer.parseInt(params[6]), inputParams.toString(), fields,
					sessionToken);
		}

		@Override
		public void onPostExecute(Users users) {
			InviteUserActivity.this.updateFootViewStatus(false);
			InviteUserActivity.this.showInviteList(users, InviteViewType.nearby.ordinal());
		}
	}

	class FollowUserTask extends AsyncTask<String, Void, Users> {

		private Context context;

		public FollowUserTask(Context context) {
			this.context = context;
		}

		@Override
		protected Users doInBackground(String... params) {

			// Forwards the six strings in the order startFollowTask built them.
			return (new FriendDao(context)).getFollowUsers(params[0], params[1], params[2], params[3], params[4], params[5]);
		}

		@Override
		public void onPostExecute(Users users) {
			InviteUserActivity.this.updateFootViewStatus(false);
			InviteUserActivity.this.showInviteList(users, InviteViewType.follow.ordinal());
			eventBus.post(EventBusMessage.DateRoomChangeLoadingView.hide);
		}
	}

	class InviteListAdapter extends ListAdapter {

		Context mContext = null;

		public InviteListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		protected boolean isAutoSetCheckedStatus() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Rows come from inviteUserListData, the same list the adapter was built on, so
			// position indexes it directly.
			HashMap<String, Object> map = inviteUserListData.get(position);
			CheckBox checkBox = ((CheckBox) v.findViewById(R.id.checkBox));
			// The row map goes on the checkbox and avatar as tags, so the shared listener edits
			// that same map.
			checkBox.setTag(map);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnClickListener(inviteUserViewClickListener);
			if (map.get("KeyChecked") != null) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			v.findViewById(R.id.img_head).setTag(map);
			v.findViewById(R.id.img_head).setOnClickListener(inviteUserViewClickListener);
			return v;
		}
	}

	private enum InviteViewType {
		nearby, follow
	};

	/**
	 * Shared by the checkbox and the avatar of every row, telling them apart by view id.
	 */
	View.OnClickListener inviteUserViewClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.checkBox:
					HashMap<String, Object> map = (HashMap<String, Object>) v.getTag();
					if (map != null) {
						// KeyChecked being present marks a row as selected; the map is added to or
						// removed from the pick list of the tab on screen.
						if (map.get("KeyChecked") == null) {
							// 选中
							map.put("KeyChecked", true);
							if (inviteViewType == InviteViewType.follow.ordinal()) {
								selectedFollowIds.add(map);
							} else {
								selectedNearbyIds.add(map);
							}
							((CheckBox) v).setChecked(true);
						} else {
							// 取消
							map.remove("KeyChecked");
							if (inviteViewType == InviteViewType.follow.ordinal()) {
								selectedFollowIds.remove(map);
							} else {
								selectedNearbyIds.remove(map);
							}
							((CheckBox) v).setChecked(false);
						}
						// Next step stays enabled while either tab has at least one pick.
						int totalSelectUsers = selectedNearbyIds.size() + selectedFollowIds.size();
						if (totalSelectUsers > 0) {
							btn_invite_next_step.setEnabled(true);
						} else {
							btn_invite_next_step.setEnabled(false);
						}
					}
					break;
				case R.id.img_head:
					HashMap<String, Object> tempMap = (HashMap<String, Object>) v.getTag();
					if (tempMap != null) {
						// An avatar click posts the row map itself on the bus.
						eventBus.post(tempMap);
					}
					break;
			}
		}
	};

}
