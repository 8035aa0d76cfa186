/*
 * Shows a paged list of the users who like one venue, identified by the medium_id extra. Each Task
 * fetches 15 users for the current page through MediumDao, and updateView turns every User into a
 * row map with getItemData and appends it to listData, which MyAdapter displays. While fewer rows
 * are listed than the server's total, a loading footer is attached, and DataLoader asks for the
 * next page only while a footer exists. Pull-to-refresh resets paging and bumps refreshGeneration,
 * so results from tasks started earlier are ignored. Tapping a row opens that user's profile.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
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
 * 场所的喜欢者列表页
 * 
 */
public class MediumFavorerActivity extends AbstractCommonActivity {

	private MyListView listView;
	private MyAdapter listAdapter;
	private View footerView;
	private RelativeLayout noResult;
	
	/**
	 * Query-string suffix passed to the DAO to choose which user fields come back.
	 */
	private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,userRelation,vip";

	private long mediumId;// 场所id
	/**
	 * Next page to request, starting at 1. It advances only after a non-empty response.
	 */
	private int pageNum = 1;
	/**
	 * Server total taken from the first page. It decides whether the load-more footer stays.
	 */
	private int totalCount = 0;
	/**
	 * Incremented on each refresh so results of requests started before it are dropped.
	 */
	private int refreshGeneration = 0;
	private LayoutInflater laoutInflater = null;
	/**
	 * Shared with MyAdapter. Only updateView changes it, always on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default for a missing extra, so the screen closes without loading anything.
		mediumId = getIntent().getLongExtra("medium_id", -1);
		if (-1 == mediumId) {
			finish();
		} else {
			initCustomerTitleView(R.layout.common_listview,
					R.string.show_more_favorer,
					AbstractCommonActivity.TitleBtnEnum.Show_left,
					R.drawable.bg_btn_back, -1);
			init();
		}
	}

	@Override
	protected void onDestroy() {
		if (listAdapter != null)
			listAdapter.clearMemory();
		super.onDestroy();
	}

	/**
	 * 初始化显示内容
	 */
	private void init() {
		laoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer shown in place of rows when the venue has no likers.
		noResult = (RelativeLayout) laoutInflater.inflate(
				R.layout.item_noresult, null);
		((TextView) noResult.findViewById(R.id.noresult))
				.setText(R.string.friend_no_friend_tip);
		footerView = laoutInflater.inflate(R.layout.item_loading, null);
		footerView.setTag("load_more_tag");
		listView = (MyListView) findViewById(R.id.list_view);
		// The keys map to view ids by position: KeyHead to img_head, KeySex to img_sex, and so on
		// through Key_VipFlag to vip_flag.
		listAdapter = new MyAdapter(this, listData, R.layout.item_person,
				new String[] { "KeyHead", "KeySex", "KeyTop",
						"Key_LoveFlag", "KeyName", "KeyBottom", "KeyFate",
						"Key_VipFlag" }, new int[] {
						R.id.img_head, R.id.img_sex, R.id.text_top,
						R.id.love_flag, R.id.text_name, R.id.text_bottom,
						R.id.fateView, R.id.vip_flag }, listView);
		listView.setDivider(getResources().getDrawable(
				R.color.find_page_separate_line));
		listView.setDividerHeight(1);
		listView.setAdapter(listAdapter);
		listView.setonRefreshListener(mRefreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setDataLoader(new DataLoader());
		// Only the first load shows the full-screen loading view. Refresh and load-more rely on
		// the list's own indicators.
		startTask(true);
	}
	
	/**
	 * Extends the base row binding by coloring the login-time text and showing the fate view only
	 * when KeyFate is not 0.
	 */
	class MyAdapter extends ListAdapter {
		Context mContext = null;

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// Rows with no login time get 0, which is passed to the color helper.
			Object loginTimeObj = listData.get(position).get(
					"KeyTimeValue");
			long time = (loginTimeObj == null) ? 0 : Long.valueOf(loginTimeObj
					.toString());
			TextView tvTop = (TextView) v.findViewById(R.id.text_top);
			tvTop.setTextColor(Utils.getTimeColor(time));
			if (Integer.parseInt(String.valueOf(listData.get(position)
					.get("KeyFate"))) == 0) {
				View fateView = v.findViewById(R.id.fateView);
				fateView.setVisibility(View.GONE);
			} else {
				View fateView = v.findViewById(R.id.fateView);
				fateView.setVisibility(View.VISIBLE);
			}
			return v;
		}
	}



	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// bStopUpdate is inherited. It is cleared so the new request is actually made.
			bStopUpdate = false;
			refreshGeneration++;
			pageNum = 1;
			totalCount = 0;
			startTask(false);
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions include header views, so the header count is subtracted to index
			// listData.
			HashMap<String, Object> map = listData
					.get(position - listView.getHeaderViewsCount());
			if (map != null) {
				Bundle mBundle = new Bundle();
				Intent intent = new Intent(MediumFavorerActivity.this,
						UserProfileActivity.class);
				mBundle.putString("key_userid",
						String.valueOf(map.get("KeyUserId")));
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.text_titile:
			listView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView)
			setLoadingView();
		// Task parameters are venue id, page number and page size. The page number is read now, so
		// a later refresh does not change this request.
		final String[] sesstion = {String.valueOf(mediumId), String.valueOf(pageNum),
				String.valueOf(15)};
		Task task = new Task(this);
		task.execute(sesstion);
	}

	/**
	 * Always returns a map. An empty avatar URL becomes a gender-based default drawable. Otherwise
	 * every "origin" in the URL is replaced with "100".
	 */
	private HashMap<String, Object> getItemData(User user, long timeOffset) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = user.getUrl();
		if ("".equals(url)) {
			map.put("KeyHead", user.getGender() == 1 ? R.drawable.avatar_m
					: R.drawable.avatar_f);
		} else {
			map.put("KeyHead",
					url.replace("origin", String.valueOf(100)));
		}
		if (user.getIsLoveFateAuthenticate() == 1)
			map.put("Key_LoveFlag", R.drawable.s450_ico022);
		if (user.getVip() == 1) {
			map.put("Key_VipFlag", R.drawable.vip_flag);
			map.put("KeyName", Utils.getVipNameColor(user.getNickname()));
		}else 
			map.put("KeyName", user.getNickname());
		map.put("KeyFate",
				Utils.getInterestingLevel(user.getInterestLevel(), true));
		// Login time is shifted by the settings offset. KeyTimeValue is only set when the login
		// time is positive, which feeds the 0 fallback in getView.
		if (user.getLoginTime() > 0) {
			map.put(
					"KeyTop",
					Utils.TimeToShow(user.getLoginTime() + timeOffset)
							+ getString(R.string.fri_login));
			map.put("KeyTimeValue", user.getLoginTime() + timeOffset);
		}
		Location location = user.getLocation();
		// The bottom line is age plus city, or age alone when there is no location or the city is
		// empty.
		if (location != null && location.getCity().length() > 0) {
			map.put("KeyBottom", Utils.getAge(user.getBirthday()) + " "
					+ location.getCity());
		} else {
			map.put("KeyBottom", Utils.getAge(user.getBirthday()));
		}
		map.put("KeySex", user.getGender() == 1 ? R.drawable.ico_9006
				: R.drawable.ico_9005);
		map.put("KeyUserId", user.getId());
		return map;
	}

	private class DataLoader implements IDataLoader {
		@Override
		public void loadMore() {
			// The footer is attached only while more rows are expected, so this stops once
			// everything is loaded.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}

	}

	class Task extends AsyncTask<String, Void, Users> {
		private Context context = null;
		/**
		 * Captured when the task is created, so it records the refresh that was current when this
		 * request started.
		 */
		private final int generation = refreshGeneration;

		public Task(Context context) {
			this.context = context;
		}

		@Override
		protected Users doInBackground(String... params) {
			// When updates are stopped, no request is made and null is returned.
			return (MediumFavorerActivity.this == null || bStopUpdate) ? null
					: new MediumDao(context).getMediumFavorers(
							Long.parseLong(params[0]),
							Integer.parseInt(params[1]),
							Integer.parseInt(params[2]),
							fields);
		}

		@Override
		public void onPostExecute(Users users) {
			if (MediumFavorerActivity.this == null
					|| MediumFavorerActivity.this.isFinishing())
				return;
			// A refresh happened after this task started, so its page would land in the reset
			// list. It is dropped.
			if (generation != refreshGeneration)
				return;
			updateFootViewStatus(false);
			// With updates stopped, existing rows are kept and only the indicators are closed. An
			// empty list is handled as a failed load.
			if (bStopUpdate) {
				if (listData.size() > 0) {
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				} else
					users = null;
			}
			updateView(users);
		}
	}

	private void updateView(Users users) {
		// Page 1 replaces the list instead of appending to it, unless it failed with no connection.
		if (pageNum == 1 && ((users != null && users.getTotalCount() != 0)
				|| DouDouYouApp.getInstance().getCurrentConnectState())) {
			// The adapter's item count is reset along with the data before new rows are appended.
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}
		// No data: when online, both footers are removed and noResult is attached if the list is
		// empty. When offline, a toast is shown and the current rows stay.
		if (users == null || users.getTotalCount() == 0) {
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					// Removing a footer that is not attached is wrapped in try so it cannot break
					// the update.
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listData.size() == 0) {
					totalCount = 0;
					listView.addFooterView(noResult, null, false);
				}
			} else {
				Utils.showToast(this, getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
			}
		} else {
			if (pageNum == 1) {
				totalCount = users.getTotalCount();
			}
			// Only a non-empty page advances pageNum, so a failed page is requested again with the
			// same number.
			pageNum++;
			List<User> userList = users.getUsers();
			int iUserCount = userList.size();
			HashMap<String, Object> map = null;
			SystemSettings setting = DouDouYouApp.getInstance()
					.getSystemSettings();
			long timeOffset = (setting == null) ? 0 : setting.getDatetime();
			// 添加进列表
			for (int i = 0; i < iUserCount; i++) {
				map = getItemData(userList.get(i), timeOffset);
				if (map != null) {
					listData.add(map);
				} else {
					totalCount--;
				}
			}
			listAdapter.setCurrentAllItem(listData.size());
			try {
				listView.removeFooterView(footerView);
				listView.removeFooterView(noResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For example, with a total of 40 the footer is added after page 1 (15 rows) and page
			// 2 (30 rows), then left off after page 3 (40 rows), which ends load-more.
			if (listData.size() < totalCount) {
				listView.addFooterView(footerView, null, false);
			}
		}
		hideLoadingView();
		listView.onRefreshComplete();
	}

	/**
	 * Shows or hides the footer spinner. Hiding it also tells the list that the load-more call has
	 * finished.
	 */
	private void updateFootViewStatus(boolean bLoadingVisible) {
		footerView.findViewById(R.id.foot_progressBar).setVisibility(
				bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}
}
