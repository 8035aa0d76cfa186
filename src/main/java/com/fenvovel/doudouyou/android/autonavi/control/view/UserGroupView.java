/*
 * Shows a user's groups in a pull-to-refresh list loaded page by page from the network. onCreate
 * inflates the container, reads the session and whether the user is the signed-in one, wires up
 * the adapter and listeners, and starts the first load. Each load runs a GroupTask in the
 * background, and its result goes to updateView. updateView rebuilds or extends listData, switches
 * between a load-more footer and a no-result footer, and advances pageNum. Pulling down resets to
 * page 1, and the data loader fetches the next page.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupView {
	private View containerView;

	/** 装载“加载更多”视图 */
	private View footerView;
	/** 装载“无信息”视图 */
	private View noResultView;
	/** “拉动刷新”视图 */
	private MyListView listView;
	/** ListView的数据内容 */
	private ArrayList<HashMap<String, Object>> listData;
	/** 用户群ListView适配器 */
	private MyAdapter listAdapter;
	/** 布局加载器 */
	private LayoutInflater layoutInflater;

	/** 所属Activity上下文 */
	private AbstractCommonActivity parentActivity;

	/** 用于延迟执行资源清理 */
	private Handler handler;

	/** 用户ID */
	private long userId;
	/** 是否为当前登录用户本人 */
	private boolean isSelfUser = false;
	/** 用户会话 */
	private String sessionToken;

	/** 当前的页面 */
	private int pageNum = 1;
	/** 每页条目数 */
	private int pageSize = 15;
	/** 当前正在执行的加载任务 */
	private GroupTask runningTask;

	public UserGroupView() {
		super();
		isSelfUser = false;
		pageNum = 1;
		pageSize = 15;
		listData = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * Must be called before any other method: it creates the handler, views and adapter that the
	 * rest use, and it sends the first request at page 1.
	 */
	public void onCreate(AbstractCommonActivity parentActivity, long userId) {
		this.userId = userId;
		this.parentActivity = parentActivity;
		layoutInflater = LayoutInflater.from(parentActivity);
		containerView = layoutInflater.inflate(
				R.layout.common_listview_no_title, null);
		initView();
	}

	public View getView() {
		return containerView;
	}

	/**
	 * 清理成员变量，isExit=true的时候清空listAdapter的内存，false的时候只清空列表缓存
	 * 
	 * @param isExit
	 */
	public void clearResource(final boolean isExit) {
		// The work is delayed 200 ms on the handler; loading is switched off in both cases, and
		// isExit only chooses whether the adapter drops all its memory or just its list cache.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (listAdapter != null) {
					listAdapter.setIsNeedLoad(false);
					if (isExit) {
						listAdapter.clearMemory();
					} else {
						listAdapter.clearListMap();
					}
				}
			}
		}, 200);
	}

	public void reloadResource() {
		if (listAdapter != null) {
			// For the signed-in user's own list, groups marked in the app as left are dropped
			// before loading is enabled again.
			if (isSelfUser) {
				deleteInvalideGroup();
			}
			listAdapter.setIsNeedLoad(true);
			listAdapter.setCurrentAllItem(-1);
		}
	}

	public void gotoTop() {
		listView.setSelection(0);
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		handler = new Handler();
		footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");
		noResultView = layoutInflater.inflate(R.layout.item_noresult, null);

		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		sessionToken = profile.getSessionToken();
		// Decides whether own groups are cleared from the app's left-group record and whether left
		// groups are pruned on reload.
		isSelfUser = (profile.getUser().getId() == userId);

		listView = (MyListView) containerView.findViewById(R.id.list_view);
		listAdapter = new MyAdapter(
				parentActivity,
				listData,
				R.layout.item_group,
				new String[] { "Key_Icon", "Key_Name", "Key_Number",
						"Key_Notice" },
				new int[] { R.id.icon_view, R.id.text_top, R.id.text_mid,
						R.id.text_bottom }, listView);
		listView.setAdapter(listAdapter);
		listView.setDivider(parentActivity.getResources().getDrawable(
				R.color.find_page_separate_line));
		listView.setDividerHeight(1);

		listView.setonRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setDataLoader(new DataLoader());

		// Passing true shows the activity's loading view for the first load; refresh and load-more
		// pass false because the list shows its own indicators.
		startTask(true);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Click positions include the list's header views, so these are subtracted; for
			// example with one header, position 3 maps to listData entry 2.
			final int iPos = position - listView.getHeaderViewsCount();
			if (iPos >= 0 && iPos < listData.size()) {
				Object idObj = listData.get(iPos).get("Key_Id");
				if (idObj != null) {
					parentActivity.getGroupInfo(String.valueOf(idObj
							.toString()), sessionToken);
				}
			}
		}
	};

	/**
	 * 下拉刷新器
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			pageNum = 1;
			startTask(false);
		}
	};

	/**
	 * 开始从网络加载信息
	 * 
	 * @param bShowLoadingView
	 *            是否显示“加载中”提示视图
	 */
	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			parentActivity.setLoadingView();
		}
		// The order (page, page size, user id, session) matches the parameters passed to
		// getUserGroups in doInBackground.
		String[] session = { String.valueOf(pageNum),
				String.valueOf(pageSize), String.valueOf(userId),
				sessionToken };
		if (runningTask != null) {
			// Only one load is kept; cancel(false) does not interrupt the running request, but a
			// cancelled AsyncTask skips onPostExecute, so its result never reaches updateView.
			runningTask.cancel(false);
		}
		runningTask = new GroupTask();
		runningTask.execute(session);
	}

	/**
	 * 信息更新后，通知UI刷新
	 * 
	 * @param groups
	 *            Groups
	 */
	private void updateView(Groups groups) {
		// Page 1 replaces the old entries only when a result arrived or the device is online; a
		// failure while offline keeps the previous list on screen.
		if (pageNum == 1 && (groups != null
				|| DouDouYouApp.getInstance().getCurrentConnectState())) {
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}

		// 解析返回信息
		if (groups == null) {
			parentActivity.hideLoadingView();
			listView.onRefreshComplete();
			// Online but with no result: both footers are removed, and on page 1 the no-result
			// footer is added; offline, only a toast is shown.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				// 如果网络正常,解析信息失败
				try {
					listView.removeFooterView(noResultView);
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pageNum == 1) {
					// 第一页无内容，加入“无信息”视图
					listView.addFooterView(noResultView, null, false);
				}
			} else {
				// 如果网络连接失败
				Utils.showToast(parentActivity, parentActivity
						.getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
			}
		} else {
			// 更新ListView的Item内容
			HashMap<String, Object> map;
			// Own groups are listed first and only on page 1; for the signed-in user each one is
			// also cleared from the app's record of left groups.
			if (pageNum == 1 && groups.getOwnGroup() != null
					&& groups.getOwnGroup().size() > 0) {
				ArrayList<Group> groupList = groups.getOwnGroup();
				for (Group item : groupList) {
					if (isSelfUser) {
						DouDouYouApp.getInstance().removeQuiteGroup(
								item.getGroupId());
					}
					map = GroupUtils.getGroupItemMap(parentActivity, item,
							false);
					listData.add(map);
				}
			}

			ArrayList<Group> groupList = groups.getGroups();

			// 返回信息为“无信息”，或有内容
			if (groupList == null) {
				parentActivity.hideLoadingView();
				listView.onRefreshComplete();
				// Online with no group list: if listData is empty, the no-result footer is added
				// and the method returns early, skipping the page advance below; otherwise the own
				// groups already added stay.
				if (DouDouYouApp.getInstance().getCurrentConnectState()) {
					// 如果网络正常,解析信息失败
					try {
						listView.removeFooterView(noResultView);
						listView.removeFooterView(footerView);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (listData.size() == 0) {
						// 加入“无信息”视图
						listView.addFooterView(noResultView, null, false);
						return;
					}
				} else {
					// 如果网络连接失败
					Utils.showToast(parentActivity, parentActivity
							.getString(R.string.loading_failure),
							Toast.LENGTH_SHORT, -1);
				}
			} else {
				// 更新群组列表
				listView.removeFooterView(noResultView);
				for (Group group : groupList) {
					map = GroupUtils.getGroupItemMap(parentActivity, group,
							false);
					listData.add(map);
				}

				// 如果不少于一页的信息,表明还有更多的信息，加入“加载更多”视图
				if (groupList.size() >= pageSize
						&& listView.getFooterViewsCount() < 1) {
					// A full page, for example 15 groups with pageSize 15, suggests more data, so
					// the load-more footer is added, but only when the list has no footer yet.
					listView.addFooterView(footerView, null, false);
				}
			}
			// Reached for every non-null result except the early return above, so the next load
			// asks for the following page.
			pageNum += 1;
			listAdapter.setCurrentAllItem(listData.size());
			parentActivity.hideLoadingView();
			listView.onRefreshComplete();
		}
	}

	/**
	 * 加载群组信息
	 */
	class GroupTask extends AsyncTask<String, Void, Groups> {

		@Override
		protected Groups doInBackground(String... params) {
			Groups groups = null;
			// Skips the request and returns null when the activity has stopped updates.
			if (parentActivity != null && !parentActivity.bStopUpdate) {
				GroupDao dao = new GroupDao();
				groups = dao.getUserGroups(params[0], params[1], params[2],
						params[3]);
			}
			return groups;
		}

		@Override
		public void onPostExecute(Groups result) {
			if (parentActivity != null && !parentActivity.isFinishing()) {
				updateFootViewStatus(false);
				// When updates are stopped, existing entries are kept and only the loading
				// indicators are closed; with no entries the result is treated as a failure.
				if (parentActivity.bStopUpdate) {
					if (listData.size() > 0) {
						parentActivity.hideLoadingView();
						listView.onRefreshComplete();
						return;
					} else {
						result = null;
					}
				}

				updateView(result);
			}
		}
	}

	/**
	 * Shows or hides the footer's progress bar; hiding it also tells the list that loading has
	 * finished.
	 */
	private void updateFootViewStatus(boolean bLoadingVisible) {
		View bar = footerView.findViewById(R.id.foot_progressBar);
		bar.setVisibility(bLoadingVisible ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}

	// 自动删除已退出的群组
	private void deleteInvalideGroup() {
		int size = listData.size();
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = size - 1; i >= 0; i--) {
			HashMap<String, Object> map = listData.get(i);
			if (DouDouYouApp.getInstance().isQuiteFromGroup(
					Long.parseLong(map.get("Key_Id").toString()))) {
				listData.remove(map);
				continue;
			}

		}
	}

	/**
	 * 加载更多数据器
	 */
	private class DataLoader implements IDataLoader {
		public void loadMore() {
			// Loads only while the list has a footer view; the progress bar is shown after the
			// request starts.
			if (listView.getFooterViewsCount() > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}

	/**
	 * ListView的Item填充器
	 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
}
