/*
 * Shows a two-column, paged list of rooms. The integer "type" extra chooses the query: moderator
 * rooms, popular rooms (optionally limited to a country), nearby rooms by coordinates, or recently
 * visited rooms. onCreate resolves a title for the type, finishing on an unknown one, then builds
 * the views and calls requestRooms. requestRooms encodes the page number, a page size of 24 and a
 * filter string into a RoomTask, which fetches off the UI thread and hands the result to
 * showRooms. showRooms packs the rooms two per row into dataList, which MyAdapter renders.
 * pageIndex, the footers and the inherited bStopUpdate flag carry paging state between
 * pull-to-refresh, load-more and task delivery.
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
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.model.RoomConstants;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utils.AppInfoUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoLuckRoomActivity extends AbstractCommonActivity {
	/**
	 * Divides the usable screen width in initViews to size each image cell.
	 */
	private final int columnCount = 2;// 每行显示两个

	private boolean firstResume = true;

	/**
	 * Three such gaps (left, middle, right) are subtracted from the screen width before halving
	 * it, and getView gives the three divider views this same width.
	 */
	int dividerWidth = 10;// 分割线宽度

	int imageWidth = 0;// 一个图像的宽度

	int imageHeight = 0;// 一个图像的高度

	/**
	 * Ordinal of a RoomConstants.RequestType read from the "type" extra; -1 when the extra is
	 * absent, which makes onCreate finish.
	 */
	private int requestType = -1;// 请求类型 类型

	/**
	 * 1-based page sent as params[0]; reset to 1 on pull-to-refresh and advanced by showRooms only
	 * when a page returns at least one room.
	 */
	int pageIndex = 1;// 页码

	Profile profile = null;

	private LayoutInflater inflater;

	private MyAdapter adapter;

	MyListView listView;

	private View loadMoreView;

	private Handler handler = null;

	private View emptyView = null;

	/**
	 * One map per row, with keys suffixed 0 for the left room and 1 for the right; shared with
	 * MyAdapter, which reads it by position.
	 */
	ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

	View.OnClickListener roomClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag is the room's current event id, set in MyAdapter.getView; its string form
			// must parse as a long or parseLong throws.
			Object o = view.getTag();
			if (o != null) {
				Intent intent = new Intent(AutoLuckRoomActivity.this,
						LuckCityActivity.class);
				intent.putExtra("key_eventid", Long.parseLong(o
						.toString()));
				startActivity(intent);
			}
		}
	};

	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clears the stop flag so RoomTask fetches and delivers this refresh instead of
			// discarding it.
			AutoLuckRoomActivity.this.bStopUpdate = false;

			// 其他请求，如果下拉刷新，则设置请求页为第一页
			AutoLuckRoomActivity.this.pageIndex = 1;
			// false because pull-to-refresh shows its own indicator, so no loading view is needed.
			AutoLuckRoomActivity.this.requestRooms(false);
		}
	};

	/**
	 * 显示房间信息
	 * 
	 * @param rooms
	 */
	private void showRooms(Rooms rooms) {
		hideLoadingView();
		// Hides the load-more spinner; passing false also calls onRefreshComplete.
		setLoadMoreVisible(listView, false);
		listView.onRefreshComplete();// 重置listview恢复初始状态
		// Page 1 means a first load or a refresh, so earlier rows are dropped before the new page
		// is added.
		if (pageIndex == 1) {// 清除数据，从第一页开始台加载
			dataList.clear();
			adapter.setCurrentAllItem(0);
		}
		if (rooms != null && rooms.getRoom() != null
				&& rooms.getRoom().size() != 0) {
			List<Room> rs = rooms.getRoom();
			int size = rs.size();
			StringBuilder sb = new StringBuilder();
			// 现在规定为两个一组
			for (int i = 0; i < size; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int j = 0; j < 2; j++) {
					Room room = rs.get(i);
					// The logo key stays unset when the logo is empty; otherwise the URL is stored
					// with "origin" replaced by "201".
					if (!"".equals(room.getLogo())) {
						map.put("Key_Image" + j, room.getLogo().replace(
								"origin", String
										.valueOf(201)));
					}
					map.put("Key_Name" + j, room.getName());
					map.put("Key_Female_Count" + j, AppInfoUtils.getBottomFemaleGuestToast(room));
					map.put("Key_Male_Count" + j, String.valueOf(room
							.getApplicantMaleSize()));
					map.put("Key_Image_Shadow" + j,
							R.drawable.auto_image_shadow_bg);
					map.put("Key_Location" + j, room.getCityName());
					// Badges are encoded as "(mark<drawable id>)" tokens in one string per slot,
					// and sb is emptied after each slot so badges never carry over to the next
					// room.
					if (room.getLevelType() == 1) {
						sb.append("(mark" + R.drawable.auto_top).append(")");
					}
					if (room.getCurrentModeratorId() != -1) {
						sb.append("(mark" + R.drawable.auto_manager).append(")");
					}
					// Input method type 3 adds a space-prefixed token and type 2 a plain one; the
					// trim below drops that leading space when the type 3 token is the only badge.
					if (room.getInputMethodType() == 3) {
						sb
								.append(" ")
								.append(
										"(mark" + R.drawable.auto_input_method)
								.append(")");
					} else if (room.getInputMethodType() == 2) {
						sb.append("(mark" + R.drawable.auto_tittile).append(")");
					}
					map.put("Key_Hoster_Flag" + j, sb.toString().trim());
					sb.delete(0, sb.length());
					// Key_Id is not among the adapter's from-keys; only getView reads it, to tag
					// the clickable cell.
					map.put("Key_Id" + j, room.getCurrentEventId());
					// 只有第一个之后才移到下一个房间
					if (j == 0 && ++i < size) {
						continue;
					} else {
						break;
					}
				}
				dataList.add(map);
			}
			try {
				// Both footers are removed before deciding which one to re-add, so neither is
				// attached twice; removal errors are only logged.
				listView.removeFooterView(loadMoreView);
				listView.removeFooterView(emptyView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 24 matches the page size sent in requestRooms, so only a full page gets the
			// load-more footer and a shorter page ends paging.
			if (size >= 24) {
				listView.addFooterView(loadMoreView);
			}

			// For example, after page 1 returns 24 rooms, the next load-more asks for page 2.
			pageIndex++;// 下一页
		} else {
			// With no rooms and a connection, the empty footer is shown only if the list has no
			// rows at all; without a connection only a toast appears and existing rows stay.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listView.removeFooterView(loadMoreView);
					listView.removeFooterView(emptyView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dataList.size() == 0) {
					listView.addFooterView(emptyView, null, false);
				}
			} else {
				Toast.makeText(this, R.string.nearby_empty_text,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Re-enables image loading and passes the current row count to the adapter.
		adapter.setIsNeedLoad(true);
		adapter.setCurrentAllItem(dataList.size());
	}

	/**
	 * Toggles the spinner layout inside the load-more footer; hiding it also ends any
	 * pull-to-refresh state on the given list.
	 */
	private void setLoadMoreVisible(MyListView listView, boolean enable) {
		loadMoreView.findViewById(R.id.load_layout).setVisibility(
				enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			if (null != listView)
				listView.onRefreshComplete();
		}
	}

	/**
	 * showdialog controls only the loading view; the three params are the page number, page size
	 * 24, and a suffix passed as the filter argument of LoveFateDao.getRooms.
	 */
	private void requestRooms(boolean showdialog) {
		if (showdialog) {
			setLoadingView();
		}
		String[] params = new String[3];
		params[0] = String.valueOf(pageIndex);
		params[1] = String.valueOf(24);
		if (this.requestType == RoomConstants.RequestType.Host_Type.ordinal()) {
			params[2] = "&pageFilter=moderator==true";
		} else if (this.requestType == RoomConstants.RequestType.Hot_Type.ordinal()) {
			// Hot rooms sort by popularity, narrowed to the user's country when a non-empty
			// country code is known.
			Location location = profile.getUser()
					.getLocation();
			if (location != null && !"".equals(location.getCountryCode())) {
				params[2] = MessageFormat
						.format(
								"&pageOrder=popular==desc&pageFilter=countryCode=={0}",
								location.getCountryCode());
			} else {
				params[2] = "&pageOrder=popular==desc";
			}
		} else if (this.requestType == RoomConstants.RequestType.Nearby_Type.ordinal()) {
			Location location = profile.getUser()
					.getLocation();
			// Nearby needs coordinates; without them the user is prompted with dialog 0 when GPS
			// is off, or the GPS service is started, and no request is made.
			if (location == null || location.getCoordinate() == null) {
				if (!Utils.getGPSStatus()) {
					showDialog(0);
				} else {
					DouDouYouApp.getInstance().startGpsService();
				}
				((TextView) emptyView.findViewById(R.id.tip))
						.setText(R.string.nearby_no_location_text);// 没有走到后面的请求因此设置其他的提示
				showRooms(null);// 用于处理等待框消请求网络失败时的处理
				return;
			}
			params[2] = MessageFormat
					.format(
							"&pageOrder=popular==desc&pageFilter=nearby==true;longitude=={0};latitude=={1}",
							String.valueOf(location.getCoordinate().getLongitude()),
							String.valueOf(location.getCoordinate().getLatitude()));
		} else if (this.requestType == RoomConstants.RequestType.RECENTLY_VISIT_TYPE
				.ordinal()) {
			params[2] = "&pageOrder=latestVisit==desc";
		} else {
			// Unknown types send nothing; onCreate has already finished for them because
			// getTitleRes returns -1.
			return;
		}
		new RoomTask(this).execute(params);
	}

	/**
	 * Maps requestType to its title string; -1 marks an unsupported type.
	 */
	private int getTitleRes() {
		int id = -1;
		if (this.requestType == RoomConstants.RequestType.Host_Type.ordinal()) {
			id = R.string.together_host_text;
		} else if (this.requestType == RoomConstants.RequestType.Hot_Type.ordinal()) {
			id = R.string.together_hot_text;
		} else if (this.requestType == RoomConstants.RequestType.Nearby_Type.ordinal()) {
			id = R.string.together_nearby_text;
		} else if (this.requestType == RoomConstants.RequestType.RECENTLY_VISIT_TYPE
				.ordinal()) {
			id = R.string.together_recently_visit_text;
		}
		return id;
	}

	private void initViews() {
		this.handler = new Handler();
		// The profile is read once here; requestRooms later reads its user location and
		// doInBackground its session token.
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflater.inflate(R.layout.add_more_listview, null);
		loadMoreView.setTag("load_more_tag");
		loadMoreView.setOnClickListener(this);
		emptyView = inflater.inflate(R.layout.empty_row_layout, null);
		((TextView) emptyView.findViewById(R.id.tip)).setText(R.string.empty_list_text);
		listView = (MyListView) findViewById(R.id.room_list);
		// Each from-key is bound to the view id at the same index in the to-array, so the two
		// arrays must keep the same length and order.
		adapter = new MyAdapter(this, dataList,
				R.layout.auto_listview_one_line_row, new String[] {
						"Key_Image0", "Key_Hoster_Flag0", "Key_Image_Shadow0",
						"Key_Location0", "Key_Name0", "Key_Female_Count0",
						"Key_Male_Count0", "Key_Image1", "Key_Hoster_Flag1",
						"Key_Image_Shadow1", "Key_Location1", "Key_Name1",
						"Key_Female_Count1", "Key_Male_Count1" }, new int[] {
						R.id.event_logo_imageview0, R.id.hoster_flag_icon0,
						R.id.image_shadow_iamgeview0, R.id.used_count0,
						R.id.event_desc_textview0, R.id.female_count0,
						R.id.male_count0, R.id.event_logo_imageview1,
						R.id.hoster_flag_icon1, R.id.image_shadow_iamgeview1,
						R.id.used_count1, R.id.event_desc_textview1,
						R.id.female_count1, R.id.male_count1 }, listView);
		adapter.setImageProperty(true, false, false);
		adapter.setIsNeedLoad(true);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(refreshListener);
		// DataLoader.loadMore drives paging when the list asks for more rows.
		listView.setDataLoader(new DataLoader());
		// A 720 px wide display gives (720 - 3*10) / 2 = 345 px per image, and a height of
		// (int)(345 * 0.62 + 0.5) = 214, rounded to nearest.
		imageWidth = (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth() - 3 * dividerWidth)
				/ columnCount;
		imageHeight = (int) (imageWidth * 0.62 + 0.5);
	}

	/**
	 * Stops image loading and clears the adapter's map; runs on destroy and 500 ms after a pause.
	 */
	final void refreshAdapter() {
		if (adapter != null) {
			adapter.setIsNeedLoad(false);
			adapter.clearListMap();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click clears the stop flag, so the next task result is shown.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestType = getIntent().getIntExtra("type", -1);
		int titleId = getTitleRes();
		// An unknown type has no title, so the activity closes without building views or sending a
		// request.
		if (titleId == -1) {
			finish();
		} else {
			initCustomerTitleView(R.layout.auto_room_activity_layout, titleId,
					AbstractCommonActivity.TitleBtnEnum.Show_left,
					R.drawable.back, -1);
			initViews();
			requestRooms(true);
		}

	}

	/**
	 * Fetches one page with LoveFateDao off the UI thread; onPostExecute runs on the UI thread and
	 * forwards the result to deliverRooms.
	 */
	private class RoomTask extends AsyncTask<String, Integer, Rooms> {
		private Context context;

		public RoomTask(Context context) {
			super();
			this.context = context;
		}

		protected Rooms doInBackground(String... params) {
			// If the stop flag is already set, no request is made and null is delivered.
			if (bStopUpdate) {
				return null;
			}
			LoveFateDao dao = new LoveFateDao();
			int pageSize = Integer.parseInt(params[1]);
			int pageNumber = Integer.parseInt(params[0]);
			return dao.getRooms(pageSize, pageNumber, params[2], profile
					.getSessionToken());
		}

		public void deliverRooms(Rooms rooms) {
			// Results that arrive while the activity is finishing are dropped.
			if (AutoLuckRoomActivity.this == null
					|| AutoLuckRoomActivity.this.isFinishing()) {
				return;
			}
			// A flag set while the task ran discards the result and is consumed here, so showRooms
			// treats this as an empty page.
			if (bStopUpdate) {
				bStopUpdate = false;
				rooms = null;
			}
			showRooms(rooms);
		}

		@Override
		public void onPostExecute(Rooms rooms) {
			deliverRooms(rooms);
		}
	}

	private class MyAdapter extends ListAdapter {
		public MyAdapter(Context context, List data, int resource,
				String[] from, int[] to,
				ListView listView) {
			super(context, data, resource, from,
					to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter binds the from-keys; this method then adds click tags, sizes and
			// visibility on top.
			View itemView = super.getView(position, convertView, parent);
			HashMap item = (HashMap)dataList.get(position);
			View leftView = itemView.findViewById(R.id.left);
			// Cell tags carry the event id that roomClickListener reads back.
			leftView.setTag(item.get("Key_Id0"));
			leftView.setOnClickListener(AutoLuckRoomActivity.this.roomClickListener);
			// The cell and the view with this id take the width and height computed in initViews.
			leftView.getLayoutParams().width = AutoLuckRoomActivity.this.imageWidth;
			leftView.findViewById(2131493171).getLayoutParams().width = AutoLuckRoomActivity.this.imageWidth;
			leftView.findViewById(2131493171).getLayoutParams().height = AutoLuckRoomActivity.this.imageHeight;
			((TextView)itemView.findViewById(R.id.male_count0)).setVisibility(View.GONE);
			View rightView = itemView.findViewById(R.id.right);
			// A row with only slot 0 hides its right cell.
			if (item.get("Key_Id1") == null) {
				rightView.setVisibility(View.GONE);
			}
			else {
				((TextView)itemView.findViewById(R.id.male_count1)).setVisibility(View.GONE);
				// Set visible explicitly because convertView may be a recycled row whose right
				// cell was hidden.
				rightView.setVisibility(View.VISIBLE);
				rightView.setTag(item.get("Key_Id1"));
				rightView.setOnClickListener(AutoLuckRoomActivity.this.roomClickListener);
				rightView.getLayoutParams().width = AutoLuckRoomActivity.this.imageWidth;
				rightView.findViewById(2131493184).getLayoutParams().width = AutoLuckRoomActivity.this.imageWidth;
				rightView.findViewById(2131493184).getLayoutParams().height = AutoLuckRoomActivity.this.imageHeight; 
			}
			// The three dividers use dividerWidth, matching the 3 * dividerWidth subtracted when
			// sizing the images.
			itemView.findViewById(R.id.left_divider_bg).getLayoutParams().width = AutoLuckRoomActivity.this.dividerWidth;
			itemView.findViewById(R.id.divider_bg).getLayoutParams().width = AutoLuckRoomActivity.this.dividerWidth;
			itemView.findViewById(R.id.right_divider_bg).getLayoutParams().width = AutoLuckRoomActivity.this.dividerWidth;
			return itemView;
		}
	}

	@Override
	protected void onDestroy() {
		refreshAdapter();
		DouDouYouApp.getInstance().removeCurrentActivity(AutoLuckRoomActivity.class.getSimpleName());
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Clears adapter images half a second after pausing; onResume removes this pending
		// callback, so a quick return keeps them.
		handler.postDelayed(new Runnable() {
			public void run() {
				refreshAdapter();
			}
		}, 500);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DouDouYouApp.getInstance()
				.registerCurrentActivity(AutoLuckRoomActivity.class.getSimpleName(), this);
		if (handler != null) {
			// Drops the delayed refreshAdapter posted in onPause.
			handler.removeCallbacksAndMessages(null);
		}
		// On later resumes, image loading is turned back on to undo a refreshAdapter that already
		// ran, and -1 is passed as the item count.
		if (!firstResume && adapter != null) {
			adapter.setIsNeedLoad(true);
			adapter.setCurrentAllItem(-1);
		}
		firstResume = false;
	}

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// Loads only while the list has at least one footer; showRooms adds the load-more
			// footer only after a full page.
			if (listView != null && listView.getFooterViewsCount() > 0) {
				requestRooms(false);
				// The spinner is shown once the task has started; showRooms hides it when the page
				// arrives.
				setLoadMoreVisible(listView, true);
			}
		}
	}
}
