/*
 * Shows a paged list of the users the current profile follows and lets the user sign one of them
 * as host of the event whose id arrives in the intent. onCreate calls initViews, which starts a
 * UserTask; its onPostExecute passes the Users result to showUsers, which turns each user into a
 * row map for MyAdapter and skips users already in hostIds. Tapping a row calls sendLoveFate,
 * which passes this activity to LoveFateDao.signHoster. When transactionFinished later runs, it
 * adds the chosen user to the room's moderators, appends the id to hostIds and removes the row.
 * pageIndex, selectedPosition, userList and hostIds are shared across these steps, and closing
 * returns RESULT_OK only if a moderator was added.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Room;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignHosterActivity extends AbstractCommonActivity {
	private long eventId;
	// the user with this id is never listed
	private final long selfUserId=13529;
	/**
	 * Query suffix naming the user fields to fetch; requestUsers passes it as params[4].
	 */
	private final String userFields="&fields=id,nickname,gender,birthday,url,loginTime,location_city,isLoveFateAuthenticate,vip";
	/**
	 * Set by transactionFinished once a moderator has been recorded; onClick reads it on close to
	 * decide whether to report RESULT_OK.
	 */
	private boolean moderatorAdded=false;
	/**
	 * Page number of the next request, starting at 1; a refresh resets it to 1 and showUsers
	 * increments it only after a non-empty page.
	 */
	int pageIndex = 1;
	/**
	 * Index into userList of the last tapped row, with header rows already subtracted;
	 * transactionFinished uses it to find the user who was just signed.
	 */
	int selectedPosition = -1;
	int screenWidth = 0;
	private MyAdapter adapter = null;
	MyListView listView = null;
	ArrayList<HashMap<String, Object>> userList = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater;
	private View loadMoreView;
	private RelativeLayout footerEmptyView;
	
	/**
	 * Ids of users already hosting, each wrapped in commas; showUsers searches for ",id,", so
	 * ",12,40," matches user 40 but not user 4.
	 */
	private String hostIds;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// List positions count header rows, so with one header a tap on the first user gives
			// position 1 and index 0.
			selectedPosition = position - listView.getHeaderViewsCount();
			sendLoveFate(selectedPosition);
		}
	};
	
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Clearing the back-key flag makes the next UserTask fetch instead of skipping.
			bStopUpdate = false;
			pageIndex = 1;
			requestUsers(false);
		}
	};
	
	final void sendLoveFate(int position) {
		// Header taps give a negative index and footer taps (load-more or empty row) give an index
		// of at least size, so both are ignored.
		if (position < 0 || position >= userList.size()) {
			return;
		}
		setLoadingView();
		// showUsers stores Key_UserId as a long, so it is parsed back from its string form here.
		long beChosenId = Long.parseLong(userList.get(position).get("Key_UserId").toString());
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		LoveFateDao dao = new LoveFateDao();
		dao.signHoster(this, eventId, beChosenId, profile.getSessionToken());
	}
	
	private void initViews() {
		// A missing extra yields -1, and the activity closes without building any views, which
		// leaves adapter null.
		eventId=this.getIntent().getLongExtra("key_eventid",-1);
		if(eventId==-1){
			finish();
		}else{
			
			screenWidth = DouDouYouApp.getInstance().getScreenWidth();
			
			hostIds=this.getIntent().getStringExtra("hostId");
			// Null becomes empty so the indexOf checks and string appends work.
			if(hostIds==null){
				hostIds="";
			}
			
			inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			loadMoreView = inflater.inflate(R.layout.load_more, null ,false);
			loadMoreView.setTag("load_more_tag");
			
			findViewById(R.id.hoster_confirm).setOnClickListener(this);
			
			footerEmptyView = (RelativeLayout) inflater.inflate(R.layout.footer_empty, null);
			TextView emptyTv = (TextView) footerEmptyView.findViewById(R.id.love_list_empty_tv);
			emptyTv.setText(R.string.no_user_list);
			
			listView = (MyListView) findViewById(R.id.hoster_lst);
			// Keys and view ids pair by position, e.g. Key_HeadIcon fills signlist_head_icon and
			// Key_VipFlag fills item_vip_logo; Key_UserId, Key_Gender, Key_Url and KeyTimeValue
			// are never bound and are only read by code.
			adapter = new MyAdapter(this, (List)userList, R.layout.userlist_item, new String[] {
			        "Key_HeadIcon", "Key_Time", "Key_LoveFlag", "Key_Name", "Key_Mid_Right", "Key_Sex",
			        "Key_Bottom", "Key_VipFlag", }, new int[] {
			        R.id.signlist_head_icon, R.id.signlist_item_time, R.id.signlist_love_flag,
			        R.id.signlist_people_bianhao, R.id.signlist_ji_suan, R.id.people_sex,
			        R.id.signlist_all_info, R.id.item_vip_logo }, listView);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			listView.setonRefreshListener(refreshListener);
			listView.setOnItemClickListener(itemClickListener);
			listView.setDataLoader(new DataLoader());
			
			requestUsers(true);
		}
	}
	
	private void showUsers(Users users) {
		// Page 1 means a first load or a refresh, so earlier rows are dropped before new ones are
		// added.
		if (pageIndex == 1) {
			userList.clear();
			adapter.setCurrentAllItem(0);
		}
		
		// For a null or empty result while connected, the empty footer appears only if no rows
		// remain, so an empty later page keeps the existing rows without a footer; offline, only a
		// toast is shown.
		if (users == null || users.getTotalCount() == 0) {
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listView.removeFooterView(loadMoreView);
					listView.removeFooterView(footerEmptyView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (userList.size() == 0) {
					listView.addFooterView(footerEmptyView, null, false);
				}
				
			}else{
				Utils.showToast(this, getString(R.string.network_not_available), Toast.LENGTH_SHORT,-1);
			}
			hideLoadingView();
			listView.onRefreshComplete();
			return;
		}
		
		// Advanced only when data arrived, so a failed or empty page is requested again next time.
		pageIndex++;
		List<User> rawList = users.getUsers();
		int rawSize = rawList.size();
		final SystemSettings settings = DouDouYouApp.getInstance().getSystemSettings();
		// Without system settings the offset is 0, and each login time is used unchanged.
		final long serverTime = settings == null ? 0 : settings.getDatetime();
		
		User user = null;
		HashMap<String, Object> item = null;
		for (int i = 0; i < rawSize; i++) {
			user = rawList.get(i);
			if (user.getId() == selfUserId || hostIds.indexOf(","+user.getId()+",") != -1) {
				continue;
			}
			item = new HashMap<String, Object>();
			
			String url = user.getUrl();
			if ("".equals(url)) {
				item.put("Key_HeadIcon", user.getGender() == 1 ? R.drawable.default_woman
				        : R.drawable.default_man);
			} else {
				// Every "origin" in the URL becomes "100", so ".../origin/a.jpg" turns into
				// ".../100/a.jpg".
				item.put("Key_HeadIcon", url.replace("origin", String.valueOf(100)));
			}
			if (user.getIsLoveFateAuthenticate() == 1) {
				item.put("Key_LoveFlag", R.drawable.love_flag);
			}
			if (user.getVip() == 1) {
				item.put("Key_VipFlag", R.drawable.is_vip);
				item.put("Key_Name", Utils.getVipNameColor(user.getNickname()));
			} else {
				item.put("Key_Name", user.getNickname());
			}
			item.put("Key_Mid_Right", getString(R.string.love_right));

			// Shown time is the user's login value plus serverTime; the sum is also kept under
			// KeyTimeValue so getView can colour the time text.
			long loginTime = user.getLoginTime() + serverTime;
			item.put("Key_Time", Utils.TimeToShow(loginTime) + getString(R.string.ago));
			item.put("KeyTimeValue", loginTime);
			
			Location loc = user.getLocation();
			if (loc != null && loc.getCity().length() > 0) {
				item.put("Key_Bottom", Utils.getAge(user.getBirthday()) + " " + loc.getCity());
			} else {
				item.put("Key_Bottom", String.valueOf(Utils.getAge(user.getBirthday())));
			}
			item.put("Key_Sex", user.getGender() == 1 ? R.drawable.girl : R.drawable.boy);
			item.put("Key_UserId", user.getId());
			item.put("Key_Gender", user.getGender());
			item.put("Key_Url", user.getUrl());
			userList.add(item);
		}
		
		adapter.setCurrentAllItem(userList.size());
		
		try {
			listView.removeFooterView(loadMoreView);
			listView.removeFooterView(footerEmptyView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 25 is the page size sent by requestUsers, so a full page suggests more may follow.
		// rawSize is counted before filtering, so a page of 25 that is entirely filtered out still
		// shows the load-more footer.
		if (rawSize >= 25) {
			listView.addFooterView(loadMoreView, null, false);
		}
		hideLoadingView();
		listView.onRefreshComplete();
	}
	
	private void requestUsers(boolean isOnCreate) {
		// The order must match the arguments of FriendDao.getFollowUsers in UserTask.
		String[] params = new String[6];
		params[0] = String.valueOf(DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
		params[1] = String.valueOf(pageIndex);
		params[2] = String.valueOf(25);
		params[3] = "/following";
		params[4] = userFields;
		params[5]="&pageOrder=loginTime==desc";
		
		new UserTask(this).execute(params);
	}
	
	private void setLoadMoreVisible(boolean visible) {
		loadMoreView.findViewById(R.id.progress_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			// Tells the list that loading has ended, so a later load-more can start.
			listView.onLoadingFinish();
		}
	}

	@Override
	public void transactionFinished(Object r) {
		super.transactionFinished(r);
		Profile profile=DouDouYouApp.getInstance().getCurrentProfile();
		Room room=profile.getUser().getUserRoom();
		// A null room leaves the list and hostIds untouched. selectedPosition must still point at
		// the row tapped in sendLoveFate.
		if(room!=null){
			moderatorAdded=true;
			//update the hosterIds
			HashMap<String, Object> item = userList.get(selectedPosition);
			User entity=new User();
			entity.setId(Long.parseLong(item.get("Key_UserId").toString()));
			entity.setUrl(item.get("Key_Url").toString());
			entity.setGender(Integer.parseInt(item.get("Key_Gender").toString()));
			
			room.getModerators().addModerator(entity);
			
			// An empty string first gets a leading comma, so the first id added becomes ",id," and
			// matches the search in showUsers.
			if("".equals(hostIds)){
				hostIds+=",";
			}
			hostIds+=item.get("Key_UserId").toString()+",";
				
			userList.remove(selectedPosition);
			adapter.setCurrentAllItem(-1);
			adapter.setCurrentAllItem(userList.size());
			
			// Once the last visible row is signed, the page at the current pageIndex is requested
			// to refill the list.
			if (userList.size() == 0) {			
				requestUsers(true);		
			}
		}
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		// Clears the back-key flag so the next fetch is not skipped.
		bStopUpdate = false;
		switch(v.getId()){
			case R.id.item_head_layout:
				Object userId=v.getTag();
				if(userId!=null){
					Intent intent=new Intent(this,UserProfileActivity.class);
					intent.putExtra("key_userid", userId.toString());
					startActivity(intent);
				}
				break;
			case R.id.listview_right_info:
				listView.setSelection(0);
				break;
			case R.id.hoster_confirm:
			case R.id.public_mic_cancel:
				// The confirm and cancel buttons both close the screen; the result reports whether
				// any moderator was added.
				if(moderatorAdded){
					setResult(RESULT_OK);
				}
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		initCustomerTitleView(R.layout.activity_sign_hoster, R.string.add_hoster, AbstractCommonActivity.TitleBtnEnum.Show_left, R.drawable.cancel_btn, -1);
		
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// A UserTask that starts after a back press skips its network call once;
			// doInBackground then resets the flag.
			bStopUpdate = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onResume() {
	    super.onResume();
	    DouDouYouApp.getInstance().registerCurrentActivity(SignHosterActivity.class.getSimpleName(), this);
	    // adapter is null when initViews closed the screen for a missing event id.
	    if (adapter != null) {
		    adapter.setIsNeedLoad(true);
		    adapter.setCurrentAllItem(-1);
	    }
    }

	@Override
    protected void onStop() {
	    super.onStop();
	    if (adapter != null) {
		    adapter.clearListMap();
	    }
    }
	
	@Override
    protected void onDestroy() {
		DouDouYouApp.getInstance().removeCurrentActivity(SignHosterActivity.class.getSimpleName());
		if (adapter != null) {
			adapter.clearMemory();
		}
		super.onDestroy();
		
    }

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// Requests the next page only while a footer is attached, which after a full page is
			// loadMoreView, and then shows its progress bar.
			if(listView.getFooterViewsCount() > 0){
				requestUsers(false);
				setLoadMoreVisible(true);	
			}		
		}
	}

	private class MyAdapter extends ListAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
		        int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			
			TextView tmpTextView = (TextView)view.findViewById(R.id.signlist_people_bianhao);
			if (tmpTextView != null) {
				tmpTextView.getPaint().setFakeBoldText(true);
				// Screens at least 600 wide give the name column 100 dip instead of 85.
				if (screenWidth >= 600) {
					tmpTextView.setMaxWidth(Utils.dip2px(100.0F));
				} else {
					tmpTextView.setMaxWidth(Utils.dip2px(85.0F));
				}
			}
			
			// position indexes userList directly; rows without KeyTimeValue are coloured as time
			// 0.
			Object val = userList.get(position).get("KeyTimeValue");
			long loginTime = (val == null ? 0 : Long.valueOf(val.toString()));
			tmpTextView = (TextView)view.findViewById(R.id.signlist_item_time);
			tmpTextView.setTextColor(Utils.getTimeColor(loginTime));
			
			// The tag carries the user id, which onClick reads to open that user's profile.
			view.findViewById(R.id.item_head_layout).setTag(userList.get(position).get("Key_UserId"));
			view.findViewById(R.id.item_head_layout).setOnClickListener(SignHosterActivity.this);
			
			return view;
		}
	}

	private class UserTask extends AsyncTask<String, Void, Users> {
		private Context context;
		
		public UserTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected Users doInBackground(String... params) {
			Users users = null;
			// A set flag makes this run return null, which showUsers handles like an empty result,
			// and consumes the flag.
			if (bStopUpdate) {
				bStopUpdate = false;
			} else {
				FriendDao dao = new FriendDao(context);
				users = dao.getFollowUsers(params[0], params[1], params[2], params[3], params[4], params[5]);
			}
			return users;
		}
		
		@Override
		public void onPostExecute(Users users) {
			// results arriving while the activity is finishing are dropped
			if(!isFinishing()){
				// The load-more spinner is hidden before the rows are rebuilt, so the list can
				// accept further load-more requests.
				setLoadMoreVisible(false);
				showUsers(users);
			}
		}
	}
}
