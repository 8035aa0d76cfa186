/*
 * Searches rooms by keyword page by page and shows them in a pull-to-refresh list. A search tap or
 * a pull refresh resets page to 1 and calls loadRooms, which builds the query parameters and runs
 * SearchTask off the main thread. SearchTask's onPostExecute hands the result to showRooms, which
 * converts each Room with roomToMap into roomList, the map list behind the adapter. page, keyword
 * and roomList are shared by these steps, so a new search must reset page before loading. Tapping
 * a row opens LuckCityActivity for that room's event id.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.Rooms;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchRoomActivity extends AbstractCommonActivity
{
	private EditText searchEdit;
	private View loadMoreView;
	private RelativeLayout emptyView;
	private ListAdapter adapter;
	/**
	 * Next page to request, starting at 1; showRooms increments it after each non-empty result and
	 * clears the list when it is 1.
	 */
	int page = 1;
	/**
	 * Page size sent with each request; a result with at least this many rooms makes showRooms
	 * offer a load-more footer.
	 */
	private int pageSize = 25;
	/**
	 * Trimmed text of the last search; it stays null until the first search, and onRefresh relies
	 * on that to skip refreshing.
	 */
	private String keyword;

	private Profile profile;
	MyListView listView;
	/**
	 * Row maps shown by the adapter; it grows across pages and is cleared on page 1.
	 */
	ArrayList<HashMap<String, Object>> roomList = new ArrayList<HashMap<String, Object>>();

	private LayoutInflater inflater;

	/**
	 * Builds one adapter row from a Room; Key_Id is bound to no view and is read back by the item
	 * click listener.
	 */
	private HashMap<String, Object> roomToMap(Room room)
	{
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("Key_Image_default", R.drawable.user_male_76);
		// Key_Image is set only for a non-empty logo, so rows without one have only the default
		// drawable entry.
		if (!"".equals(room.getLogo()))
		{
			String logoUrl = room.getLogo();
			// Every occurrence of origin in the URL becomes 201, e.g. .../origin/a.jpg turns into
			// .../201/a.jpg.
			item.put("Key_Image", logoUrl.replace("origin", String.valueOf(201)));
		}
		item.put("Key_Location", room.getCityName());
		item.put("Key_Room_Number", getString(R.string.label_room_number) + " " + room.getNumber());
		item.put("Key_Room_Name", room.getName());
		item.put("Key_Female_Count", String.valueOf(room.getApplicantFemaleSize()));
		item.put("Key_Male_Count", String.valueOf(room.getApplicantMaleSize()));
		// Flag keys are added only when their condition holds, so other rows carry no value for
		// those image views.
		if (room.getCurrentModeratorId() != -1)
		{
			item.put("Key_Host_Flag", R.drawable.flag_of_host_icon);
		}
		if (room.getInputMethodType() == 3)
		{
			item.put("Key_Video_Flag", R.drawable.flag_of_video_icon);
		}
		item.put("Key_Id", room.getCurrentEventId());
		return item;
	}

	private void showRooms(Rooms result)
	{
		// A first page replaces earlier results instead of appending to them.
		if (page == 1)
		{
			roomList.clear();
			adapter.setCurrentAllItem(0);
		}
		if (result == null || result.getRoom() == null || result.getRoom().size() == 0)
		{
			// With a connection, an empty result removes both footers and puts the empty message
			// back only if nothing is listed; without one only a toast is shown and the footers
			// stay as they are.
			if (DouDouYouApp.getInstance().getCurrentConnectState())
			{				
				try
				{
					// Any exception from removing a footer is only printed, so the footer update
					// still goes on.
					listView.removeFooterView(loadMoreView);
					listView.removeFooterView(emptyView);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (roomList.size() == 0)
					listView.addFooterView(emptyView, null, false);
			} else
			{
				Toast.makeText(this, R.string.load_fail_tips, Toast.LENGTH_SHORT).show();
			}
		} else
		{			
			List<Room> rooms = result.getRoom();
			int size = rooms.size();
			for (int i = 0; i < size; i++)
			{
				HashMap<String, Object> item = roomToMap(rooms.get(i));
				if (item != null)
				{
					roomList.add(item);
				}
			}
			// page advances only when rooms arrived, so an empty result leaves the next request on
			// the same page.
			page++;
			adapter.setIsNeedLoad(true);
			adapter.setCurrentAllItem(roomList.size());

			try
			{
				listView.removeFooterView(loadMoreView);
				listView.removeFooterView(emptyView);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The load-more footer returns only for a full page: 25 rooms adds it, 12 rooms leaves
			// the list without one.
			if (size >= pageSize)
				listView.addFooterView(loadMoreView);
		}
		listView.setVisibility(View.VISIBLE);
		// Resets the loading area to fill its parent, as initViews does.
		findViewById(R.id.ll_loading).getLayoutParams().height = LayoutParams.FILL_PARENT;
	}

	private void loadRooms(boolean isShowDialog)
	{
		if (isShowDialog)
			setLoadingView(); 
		// A 7-character keyword that Utils.isNumeric accepts is searched as a room number,
		// anything else as a room name: 1234567 gives &pageFilter=number==1234567 and abc gives
		// &pageFilter=roomName==abc.
		String[] params = new String[] { String.valueOf(page), String.valueOf(pageSize), keyword.length() == 7 && Utils.isNumeric(keyword) ? "&pageFilter=number==" + keyword : "&pageFilter=roomName==" + keyword,
				profile.getSessionToken() };
		SearchTask task = new SearchTask(this);
		task.execute(params);
	}

	private void initViews()
	{
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		findViewById(R.id.ll_loading).getLayoutParams().height = LayoutParams.FILL_PARENT;

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = inflater.inflate(R.layout.layout_more_data, null);
		loadMoreView.setTag("load_more_tag");
		loadMoreView.setOnClickListener(this);

		emptyView = (RelativeLayout) inflater.inflate(R.layout.xlistview_footer_empty, null);
		TextView tv = (TextView) emptyView.findViewById(R.id.xlistview_footer_tv);
		tv.setText(R.string.no_room_exist);

		listView = (MyListView) findViewById(R.id.lv_room_list);
		adapter = new ListAdapter(this, roomList, R.layout.item_room_search,
				new String[] { "Key_Image", "Key_Location", "Key_Host_Flag", "Key_Video_Flag", "Key_Room_Number", "Key_Room_Name", "Key_Female_Count", "Key_Male_Count" }, new int[] { R.id.iv_hot_item_right_user,
						R.id.tv_hot_item_right_user_city, R.id.iv_house_owner, R.id.iv_room_video, R.id.tv_room_number, R.id.tv_room_title, R.id.tv_light, R.id.tv_eye }, listView);
		// The no-room footer is shown until the first result replaces it.
		listView.addFooterView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setonRefreshListener(refreshListener);

		findViewById(R.id.ib_search).setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint(R.string.room_search_input_tips);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.ll_title_left_button_view:
		{
			this.finish();
		}
			break;
		case R.id.ib_search:
		{
			// page is reset before loading so showRooms clears the previous results.
			page = 1;
			keyword = searchEdit.getEditableText().toString().trim();
			if ("".equals(keyword))
				Utils.showToast(this, this.getString(R.string.room_search_input_tips), Toast.LENGTH_SHORT, -1);
			else
				loadRooms(true);
		}
			break;
		case R.id.tv_title_text:
		{
			listView.setSelection(0); 
		}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.layout_search_room, R.string.str_search_room, AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.back, -1);
		initViews();
	}

	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			// Before any search there is nothing to reload, so the refresh indicator is closed at
			// once.
			if (keyword == null)
			{
				listView.onRefreshComplete();
				return;
			}
			// Clearing bStopUpdate lets this result reach showRooms.
			bStopUpdate = false;
			page = 1;
			loadRooms(false);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			if(listView != null)
			{
				// Positions count header rows, so these are subtracted to index roomList.
				int index = position - listView.getHeaderViewsCount();
				// Footer rows have no room behind them
				if(index < 0 || index >= roomList.size())
					return;
				Object eventIdObj = roomList.get(index).get("Key_Id");
				if(eventIdObj != null)
				{
					Intent intent = new Intent(SearchRoomActivity.this, LuckCityActivity.class);
					// Key_Id holds the room's current event id; its string form is parsed as a
					// long.
					intent.putExtra("key_eventid", Long.parseLong(eventIdObj.toString()));
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		DouDouYouApp.getInstance().registerCurrentActivity(SearchRoomActivity.class.getSimpleName(), this);

	}

	@Override
	protected void onDestroy()
	{
		// Clears the adapter's data and stops it loading before the activity is unregistered.
		if (adapter != null)
		{
			adapter.clearListMap();
			adapter.setIsNeedLoad(false);
		}
		DouDouYouApp.getInstance().removeCurrentActivity(SearchRoomActivity.class.getSimpleName());
		super.onDestroy();
	}

	private class SearchTask extends AsyncTask<String, Void, Rooms>
	{
		private Context context;

		public SearchTask(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		protected Rooms doInBackground(String... params)
		{
			// getRooms takes pageSize first and page second, the reverse of the params order.
			return (new LoveFateDao()).getRooms(Integer.parseInt(params[1]), Integer.parseInt(params[0]), params[2], params[3]);
		}

		@Override
		public void onPostExecute(Rooms result)
		{
			// Results that arrive after the activity has started finishing are dropped.
			if(isFinishing())
				return;
			hideLoadingView();
			listView.onRefreshComplete();
			// When bStopUpdate is set, the flag is cleared and the result is discarded by passing
			// null, which takes the empty-result path in showRooms.
			if(bStopUpdate)
			{
				bStopUpdate = false;
				result = null;
			}
			showRooms(result);
		}
	}
}
