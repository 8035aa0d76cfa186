/*
 * Shows a paged list of the users who visited the profile whose id arrives in the "key_userid"
 * extra, and closes at once when that extra is absent. Each page of 15 is fetched off the UI
 * thread by VisiterTask through UserDao. updateView turns each visitor into a map of display keys,
 * appends it to mListFriendsItem, and MyAdapter binds those maps to rows. pageNum names the next
 * page to fetch: pull-to-refresh resets it to 1 so the list is rebuilt, while DataLoader fetches
 * further pages only while the loading footer is attached, and that footer is attached only after
 * a full page. The back key sets the inherited bStopUpdate flag, so a pending fetch is skipped or
 * its result dropped.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.Visiter;
import com.fenvovel.doudouyou.android.autonavi.utility.Visiters;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVisitorActivity extends AbstractCommonActivity {

	/**
	 * Id whose visitors are listed; -1 is the "extra absent" default checked in onCreate.
	 */
	private long userId;
	private LayoutInflater laoutInflater;
	private View footerView;
	private RelativeLayout noResultLayout;

	private MyListView listView = null;
	/**
	 * One-based page to request next; raised after every non-empty page and reset to 1 by refresh,
	 * which makes updateView clear the list.
	 */
	private int pageNum = 1;

	/**
	 * Cleared after the first onResume, so only later resumes re-enable image loading in the
	 * adapter.
	 */
	private boolean isFirst = true;
	private Handler handler;
	private MyAdapter listAdapter = null;
	/**
	 * Backing rows shared with MyAdapter; a row's index equals its list position minus the header
	 * count.
	 */
	private ArrayList<HashMap<String, Object>> mListFriendsItem = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getLongExtra("key_userid", -1);
		// Without a user id nothing can be fetched, so the activity finishes before any view is
		// built.
		if (userId == -1) {
			finish();
		} else {
			super.initCustomerTitleView(R.layout.common_listview, R.string.user_label_visiter, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
			initView();
		}
	}

	private void initView() {
		handler = new Handler();
		laoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = laoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");
		noResultLayout = (RelativeLayout) laoutInflater.inflate(R.layout.item_noresult, null);
		if (listView == null) {
			// ListView:person
			listView = (MyListView) findViewById(R.id.list_view);
			// The from and to arrays pair by index, e.g. "Key_Fate" feeds R.id.fateView;
			// "Key_UserId" is stored in each map but not bound, since only the click handler reads
			// it.
			listAdapter = new MyAdapter(this, mListFriendsItem, R.layout.item_person, new String[] { "Key_HeadIcon", "Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex", "Key_Bottom", "Key_Fate", "Key_New", "Key_VipFlag" }, new int[] { R.id.img_head, R.id.text_top, R.id.love_flag, R.id.text_name,
					R.id.img_sex, R.id.text_bottom, R.id.fateView, R.id.img_new, R.id.vip_flag }, listView);
			listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
			listView.setDividerHeight(1);
			listView.setAdapter(listAdapter);
			listView.setonRefreshListener(mRefreshListener);
			listView.setOnItemClickListener(itemClickListener);
			listView.setDataLoader(new DataLoader());
		}
		findViewById(R.id.title_layout).setOnClickListener(this);
		// The first load shows the full loading view; refresh and load-more pass false because the
		// list shows its own progress.
		startTask(true);
	}

	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		// Arguments travel as strings and are parsed back in doInBackground; the page size 15 must
		// match the full-page check in updateView.
		new VisiterTask(UserVisitorActivity.this).execute(String.valueOf(userId), String.valueOf(pageNum), String.valueOf(15));
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count header views first, so with one header the row at position 1 maps to
			// index 0.
			HashMap<String, Object> map = mListFriendsItem.get(position - listView.getHeaderViewsCount());
			if (map != null) {
				Bundle mBundle = new Bundle();
				// The id is passed on as a string, unlike this activity, which reads its own id as
				// a long.
				mBundle.putString("key_userid", String.valueOf(map.get("Key_UserId")));
				Intent intent = new Intent(UserVisitorActivity.this, UserProfileActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
	};

	class VisiterTask extends AsyncTask<String, Void, Visiters> {
		private Context context = null;

		public VisiterTask(Context context) {
			this.context = context;
		}

		@Override
		protected Visiters doInBackground(String... params) {
			Visiters visiters = null;
			// When updating was stopped, the network call is skipped and null is returned.
			if (UserVisitorActivity.this == null || bStopUpdate) {
				return visiters;
			}

			UserDao dao = new UserDao(context);
			visiters = dao.getVisiters(Long.parseLong(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
			return visiters;
		}

		@Override
		public void onPostExecute(Visiters visiters) {
			if (UserVisitorActivity.this == null || UserVisitorActivity.this.isFinishing()) {
				return;
			}

			// Any pending load-more spinner is hidden and the list told loading ended, whatever
			// the result.
			updateFootViewStatus(false);
			// After a stop, existing rows stay as they are; with no rows the result is discarded
			// so the empty-list path below runs.
			if (bStopUpdate) {
				if (mListFriendsItem.size() > 0) {
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				}
				visiters = null;
			}
			updateView(visiters);
		}
	}

	private void updateView(Visiters visiters) {
		// Page 1 means a fresh load or a refresh, so old rows are dropped before new ones are
		// added.
		if (pageNum == 1) {
			// 清空列表
			mListFriendsItem.clear();
			listAdapter.setCurrentAllItem(0);
		}

		// An empty result with no connection only shows a toast and keeps the rows; when online,
		// both footers are removed and the no-result footer appears only if the list is empty.
		// With no footer left, loadMore will not fetch again.
		if (visiters == null || visiters.getVisiters() == null || visiters.getVisiters().size() == 0) {
			// 检查网络
			if (!DouDouYouApp.getInstance().getCurrentConnectState()) {
				Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
			} else {
				try {
					// Removal is attempted even when a footer is not attached, so any exception is
					// caught and printed.
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResultLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mListFriendsItem.size() == 0) {
					listView.addFooterView(noResultLayout, null, false);
					((TextView) noResultLayout.findViewById(R.id.noresult)).setText(R.string.vistor_null);
				}
			}
		} else {
			// 记录页数
			pageNum++;
			List<Visiter> visiterList = visiters.getVisiters();
			int iUserCount = visiterList.size();

			SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
			// The server time offset is added to each visit time; without settings it is 0.
			long timeOffset = systemSetting == null ? 0 : systemSetting.getDatetime();

			Visiter visiter = null;
			HashMap<String, Object> map = null;
			String text = null;
			Location location = null;
			Profile pro = DouDouYouApp.getInstance().getCurrentProfile();
			for (int i = 0; i < iUserCount; i++) {
				visiter = visiterList.get(i);

				map = new HashMap<String, Object>();
				// 头像
				text = visiter.getUrl();
				// An empty URL gets the gender default (1 gives the male avatar); otherwise
				// "origin" in the URL becomes "100", e.g. ".../origin/a.jpg" becomes
				// ".../100/a.jpg", and the default is kept for the adapter.
				if ("".equals(text)) {
					map.put("Key_HeadIcon", visiter.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
				} else {
					map.put("Key_HeadIcon_default", visiter.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
					map.put("Key_HeadIcon", text.replace("origin", String.valueOf(100)));
				}

				// 认证
				if (visiter.getIsLoveFateAuthenticate() == 1) {
					map.put("Key_LoveFlag", R.drawable.s450_ico022);
				}
				
				//vip
				if(visiter.getVip()==1){
					map.put("Key_VipFlag", R.drawable.vip_flag);
					map.put("Key_Name",Utils.getVipNameColor(visiter.getNickname()));
				}else{
					map.put("Key_Name",visiter.getNickname());
				}
						
				// "来访时间" "来访次数"
				map.put("Key_Top", MessageFormat.format(getString(R.string.vistor_time), Utils.TimeToShow(visiter.getVisitTime() + timeOffset), String.valueOf(visiter.getVisitCount())));

				// "年龄" "地点"
				location = visiter.getLocation();
				// The city follows the age after a space only when a non-empty city is present.
				if (location != null && location.getCity().length() > 0) {
					map.put("Key_Bottom", Utils.getAge(visiter.getBirthday()) + " " + location.getCity());
				} else {
					map.put("Key_Bottom", Utils.getAge(visiter.getBirthday()));
				}

				// "趣缘指数"
				map.put("Key_Fate", Utils.getInterestingLevel(visiter.getInterestLevel(), true));

				// 性别标识
				map.put("Key_Sex", visiter.getGender() == 1 ? R.drawable.ico_9006 : R.drawable.ico_9005);

				map.put("Key_UserId", visiter.getId());

				// 新看见我
				if (pro.containUserIdInVisitor("" + visiter.getId())) {
					// The "new" badge is shown once: removing the id from the profile's visitor
					// set keeps later loads from marking it again.
					map.put("Key_New", R.drawable.v433_gift_0004);
					pro.removeUserIdFromVisitor("" + visiter.getId());
				}

				mListFriendsItem.add(map);
			}
			// After appending, image loading is re-enabled and the adapter is told the new total.
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(mListFriendsItem.size());

			try {
				listView.removeFooterView(footerView);
				listView.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Fewer than 15 visitors means the last page, so no loading footer is added and
			// loadMore stops fetching.
			if (iUserCount >= 15) {
				listView.addFooterView(footerView, null, false);
			}
		}
		DouDouYouApp.getInstance().setNewMsgCount(-1, 0);
		hideLoadingView();
		listView.onRefreshComplete();
	}

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 刷新
			bStopUpdate = false;
			// Refresh clears any stop request and refetches page 1 without the full-screen loading
			// view.
			pageNum = 1;
			startTask(false);
		}
	};

	/**
	 * 适配器
	 * 
	 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取对应的View
			View v = super.getView(position, convertView, parent);
			/**
			 * 趣缘指数为零不显示
			 */
			HashMap<String, Object> mHashMap = mListFriendsItem.get(position);
			// The fate value is parsed from its string form; both branches set visibility because
			// a recycled row may carry the other state.
			if (Integer.parseInt(String.valueOf(mHashMap.get("Key_Fate"))) == 0) {
				v.findViewById(R.id.fateView).setVisibility(View.GONE);
			} else {
				v.findViewById(R.id.fateView).setVisibility(View.VISIBLE);
			}
			return v;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only resumes after the first one re-enable image loading, since images were released in
		// onStop.
		if (!isFirst && listAdapter != null) {
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(-1);
		}
		isFirst = false;
		listView.invalidate();
	}

	@Override
	protected void onDestroy() {
		// Loading is disabled before memory is cleared so no new images are requested while the
		// activity goes away.
		if (listAdapter != null) {
			listAdapter.setIsNeedLoad(false);
			listAdapter.clearMemory();
		}
		super.onDestroy();
	}

	/**
	 * 在onStop 释放图片列表
	 */
	public void clearResource() {
		// The adapter's image maps are released 100 ms later on the UI handler, not at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listAdapter != null) {
					listAdapter.setIsNeedLoad(false);
					listAdapter.clearListMap();
				}
			}
		}, 100);
		System.gc();
	}

    @Override
    protected void onStop() {
        isFirst = false;
        clearResource();
        super.onStop();
        System.gc();
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any click clears the stop flag so later fetches proceed.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.text_titile:// listview返回顶部
			listView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the loading view and sets the stop flag before the base class handles the
		// key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hideLoadingView();
			bStopUpdate = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateFootViewStatus(boolean bLoadingVisible) {
		// Hiding the spinner also reports the end of loading to the list; showing it does not.
		footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}

	/**
	 * 数据加载器
	 */
	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// A footer is attached only after a full page, so this fetches the next page only when
			// more may exist.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}
}
