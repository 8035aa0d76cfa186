/*
 * Shows the signed-in user's groups as a paged list. The list has a header row for creating a
 * group, then a "created" section and a "joined" section, each led by a separator row. GroupTask
 * fetches one page off the main thread through GroupDao, using pageNum, pageSize, the user id and
 * the session token. updateView turns that page into row maps in listData, which the adapter
 * reads. Pull-to-refresh and a successful create-group result reset pageNum to 1, and reaching the
 * loading footer asks for the next page. The inherited bStopUpdate flag is set by the back key and
 * cleared by clicks; when set, a task skips its fetch or discards its result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapterSep;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupActivity extends AbstractCommonActivity {

	private LayoutInflater layoutInflater;
	private MyAdapter listAdapter;
	private MyListView listView;
	private long userId;
	private String sessionToken;
	private Handler handler;
	private View createHeaderView;

	/**
	 * Lets onResume skip the reload on the first resume that follows onCreate.
	 */
	private boolean isFirst = true;
	/**
	 * True when the last page-1 load returned owned groups; onResume compares it with the
	 * profile's owner flag.
	 */
	private boolean isGroupOwner = false;

	/**
	 * Next page to request, counted from 1; it goes back to 1 on refresh and goes up only after a
	 * non-null result.
	 */
	private int pageNum = 1;
	/**
	 * A page with at least this many joined groups keeps the loading footer, which is what allows
	 * another page to be requested.
	 */
	private int pageSize = 15;

	/**
	 * Rows shared with the adapter. Separator rows hold "KeyIsSep" and a title, and group rows
	 * hold the map built by GroupUtils, including "Key_Id".
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private View footerView;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include the header row, so with one header, position 1 maps to row 0;
			// separator rows have no "Key_Id" and are ignored by the null check.
			int iPos = position - listView.getHeaderViewsCount();
			if (iPos >= 0 && iPos < listData.size()) {
				Object idObj = listData.get(iPos).get("Key_Id");
				if (idObj != null) {
					getGroupInfo(String.valueOf(idObj.toString()), sessionToken);
				}
			}
		}
	};

	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			pageNum = 1;
			startTask(false);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initCustomerTitleView(R.layout.common_listview, R.string.my_group_title,
				TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.bg_title_add);

		initView();
	}

	private void initView() {
		handler = new Handler();
		layoutInflater = LayoutInflater.from(this);

		// 创建群组
		View headerView = layoutInflater.inflate(R.layout.create_group_header, null);
		createHeaderView = headerView.findViewById(R.id.layout_inside);
		headerView.findViewById(R.id.image).setBackgroundResource(R.drawable.tablecell_icon_qunzu);
		((TextView) headerView.findViewById(R.id.text_label)).setText(R.string.create_group_create_label);
		createHeaderView.setOnClickListener(this);
		footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");

		// The profile is read once here, and its user id and token are reused for every page
		// request.
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		userId = profile.getUser().getId();
		sessionToken = profile.getSessionToken();

		listView = (MyListView) findViewById(R.id.list_view);
		// Each key in the from array fills the view id at the same index, and separator rows use
		// the item_nearby_group_sep layout with textView_left.
		listAdapter = new MyAdapter(this, listData, R.layout.item_group, new String[] { "Key_Name", "Key_Icon",
				"Key_Number", "Key_Notice" }, new int[] { R.id.text_top, R.id.icon_view, R.id.text_mid, R.id.text_bottom },
				R.layout.item_nearby_group_sep, new int[] { R.id.textView_left }, listView);

		// Headers are added before setAdapter, which ListView requires on older platform versions.
		listView.addHeaderView(headerView);
		listView.setDivider(getResources().getDrawable(R.color.find_page_separate_line));
		listView.setDividerHeight(1);
		listView.setAdapter(listAdapter);
		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setDataLoader(new DataLoader());

		findViewById(R.id.title_layout).setOnClickListener(this);
		startTask(true);
	}

	/**
	 * The parameter order must match the argument order of getUserGroups in doInBackground.
	 */
	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		String[] session = { "" + pageNum, "" + pageSize, "" + userId, sessionToken };
		new GroupTask().execute(session);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a later resume, rows for groups the app now records as quit are pruned; if the user
		// owned groups before but the profile no longer says so, the list reloads from page 1 so
		// the created section is rebuilt.
		if (!isFirst) {
			reloadResource();
			int ownerValue = (DouDouYouApp.getInstance().getCurrentProfile().getUser().getIsGroupOwner() == 1) ? 1 : 0;
			if (isGroupOwner && ownerValue == 0) {
				refreshListener.onRefresh();
			}
		}
		isFirst = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		clearResource();
	}

	@Override
	protected void onDestroy() {
		if (listAdapter != null) {
			listAdapter.setIsNeedLoad(false);
			listAdapter.clearMemory();
		}

		super.onDestroy();
	}

	/**
	 * Called from onStop; after 100 ms it stops adapter loading and clears the adapter's map.
	 */
	public void clearResource() {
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

	private void updateView(Groups groups) {
		// Page 1 is a fresh load: old rows are dropped and the adapter's item count is reset
		// before new rows are added, unless the request failed with no connection.
		if (pageNum == 1 && (groups != null || DouDouYouApp.getInstance().getCurrentConnectState())) {
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}

		// A null result while connected is treated as the end of the list: the footer goes, and
		// the create header shows if no rows remain. A null result while offline only shows a
		// toast and keeps the rows.
		if (groups == null) {
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listData.size() == 0) {
					createHeaderView.setVisibility(View.VISIBLE);
				}
			} else {
				Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
			}

		} else {
			// 是否已创建群
			if (pageNum == 1) {
				
				// Owned groups are added only on page 1, under their own separator.
				if (groups.getOwnGroup() != null && groups.getOwnGroup().size() != 0) {
					createHeaderView.setVisibility(View.GONE);
					isGroupOwner = true;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Key_Name", getString(R.string.my_group_created_title));
					map.put("KeyIsSep", "true");
					listData.add(map);
					ArrayList<Group> groupList = groups.getOwnGroup();
					for (Group item : groupList) {
						// Each listed id goes to removeQuiteGroup, the same app record that
						// deleteInvalideGroup checks with isQuiteFromGroup.
						DouDouYouApp.getInstance().removeQuiteGroup(item.getGroupId());
						map = GroupUtils.getGroupItemMap(this, item,false);
						listData.add(map);
					}
				} else {
					createHeaderView.setVisibility(View.VISIBLE);
					isGroupOwner = false;
				}
			}

			// 显示群组
			try {
				// The footer is removed first so it is never added twice, then re-added below only
				// for a full page.
				listView.removeFooterView(footerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<Group> groupList = groups.getGroups();
			if (groupList != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (pageNum == 1) {
					map.put("Key_Name", getString(R.string.my_group_joined_title));
					map.put("KeyIsSep", "true");
					listData.add(map);
				}
				for (Group item : groupList) {
					DouDouYouApp.getInstance().removeQuiteGroup(item.getGroupId());
					map = GroupUtils.getGroupItemMap(this, item,false);
					listData.add(map);
				}

				// Only joined groups count toward this: with pageSize 15, 15 joined groups keep
				// the footer, while 9 drop it, and loadMore then does nothing.
				if (groupList.size() >= pageSize) {
					listView.addFooterView(footerView, null, false);
				}
			}
			// pageNum advances only here, after a non-null result, so a failed page is requested
			// again next time.
			pageNum++;
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(listData.size());
		}
		hideLoadingView();
		listView.onRefreshComplete();
	}

	private void reloadResource() {
		if (listAdapter != null) {
			deleteInvalideGroup();
			listAdapter.setIsNeedLoad(true);
			// Prunes rows and re-enables adapter loading before the list is shown again.
			listAdapter.setCurrentAllItem(-1);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		if (handler == null) {
			handler = new Handler();
		}
		// After 200 ms the adapter's map is cleared; the handler is created here if initView has
		// not yet run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listAdapter != null) {
					listAdapter.clearListMap();
				}

			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		// Clears the flag the back key sets, so fetches started after this click run.
		bStopUpdate = false;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_inside: {
			Intent intent = new Intent(this, CreateGroupActivity.class);
			// This request code is the one onActivityResult matches to trigger a refresh.
			startActivityForResult(intent, 20014);
			break;
		}
		// Tapping the title scrolls the list back to the top.
		case R.id.text_titile: {
			listView.setSelection(0);
			break;
		}

		case R.id.btn_right: {
			startActivity(new Intent(this, NearbyGroupActivity.class));
			break;
		}
		case R.id.btn_left: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	class MyAdapter extends ListAdapterSep {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int sepResource,
				int[] sepTo, ListView listView) {
			super(context, data, resource, from, to, sepResource, sepTo, listView);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

	}

	@Override
	public void transactionFinished(Object value) {
		Utils.showToast(this, getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
		hideLoadingView();
		finish();
	}

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// The footer is present only after a full page, so once a page comes back short, no
			// more pages are requested.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				// Shows the footer spinner, which onPostExecute hides in every case.
				updateFootViewStatus(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Marks the screen as stopping, so a running GroupTask skips its request or drops its
			// result.
			bStopUpdate = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void updateFootViewStatus(boolean bLoadingVisible) {
		footerView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}

	class GroupTask extends AsyncTask<String, Void, Groups> {
		@Override
		protected Groups doInBackground(String... params) {
			// When stopping, no request is made and null is returned, which onPostExecute handles.
			if (MyGroupActivity.this != null && !MyGroupActivity.this.bStopUpdate) {
				GroupDao groupDao = new GroupDao();
				return groupDao.getUserGroups(params[0], params[1], params[2], params[3]);
			}
			return null;
		}

		public void onPostExecute(Groups groups) {
			if (MyGroupActivity.this == null || MyGroupActivity.this.isFinishing()) {
				return;
			}

			updateFootViewStatus(false);
			// When stopping, any rows already shown are kept and only the loading state ends; if
			// the list is empty, the result is treated as a failed load.
			if (MyGroupActivity.this.bStopUpdate) {
				if (MyGroupActivity.this.listData.size() > 0) {
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				}
				groups = null;
			}

			MyGroupActivity.this.updateView(groups);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 20014:
				refreshListener.onRefresh();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes group rows the app records as quit, and removes a separator that is directly
	 * followed by another separator. Walking backwards keeps unvisited indexes stable. For rows
	 * [sepA, g1, sepB, g2] where g1 is quit: g1 is removed at i=1, and then sepA at i=0 is
	 * followed by sepB, so it is removed too, leaving [sepB, g2].
	 */
	private void deleteInvalideGroup() {
		HashMap<String, Object> map;
		int size = listData.size();
		long quite_id;
		for (int i = size - 1; i >= 0; i--) {
			map = listData.get(i);
			if (map.get("KeyIsSep") == null) {
				// A row without "KeyIsSep" is a group row, whose id is parsed from its "Key_Id"
				// string.
				quite_id = Long.parseLong(map.get("Key_Id").toString());
				if (DouDouYouApp.getInstance().isQuiteFromGroup(quite_id)) {
					listData.remove(map);
					// Keeps the i + 1 < size check within the shortened list.
					size--;
				}
			} else {
				// drop a separator directly followed by another separator
				if (i + 1 < size) {
					if (listData.get(i + 1).get("KeyIsSep") != null) {
						listData.remove(map);
					}
				}
			}
		}
	}
}
