/*
 * Shows a paged list of the users that the given user follows, lets the user tick some of them,
 * and passes the ticked ids, together with the medium id and type from the launching intent, to
 * ForwardActivity. FriendTask fetches each page of 15 on a background thread through FriendDao.
 * updateView then turns each User into a row map in mListFriendsItem, skipping users already held
 * in mUsers. The ticked ids live in selectedIds as one space-separated string, which the checkbox
 * listener and the filter result keep in step with selectCnt. Pull-to-refresh, the sort button and
 * the filter screen all reset or rebuild the list through the same updateView path.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.http.dao.FriendDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendActivity extends AbstractCommonActivity {
	private LayoutInflater mLaoutInflater;
	private long mediumId;
	private long userId;
	private int mediumType;
	private int pageNum = 1;
	private int selectCnt = 0;
	/**
	 * Total count that the server reports with page 1; updateView compares it with the number of
	 * rows to decide whether the load-more footer stays.
	 */
	private int mFriendsCount = 0;
	/**
	 * Turns false after the first onStop, so onResume only resets the adapter when the screen
	 * comes back, not when it first opens.
	 */
	private boolean mIsFirst = true;
	private final int REQUEST_FORWARD = 10001;
	private final int REQUEST_FILTER = 10002;
	/**
	 * Ticked user ids joined by single spaces with no outer spaces, e.g. "12 345"; it is empty
	 * when nothing is ticked.
	 */
	private String selectedIds = "";
	/**
	 * Ids added through the filter screen, kept in the same space-separated form as selectedIds.
	 */
	private String filterIds = "";
	private boolean bCommentEnable = true;
	private RelativeLayout noResultLayout;
	/**
	 * Appended to every follow-list request so the server returns only the fields that updateView
	 * reads.
	 */
	private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,vip";

	/**
	 * Users already turned into rows; it is used to drop duplicates across pages and to rebuild
	 * the list after a filter pick.
	 */
	private Users mUsers = null;
	private TextView frdCountView = null;
	private MyListView listFriend = null;
	private MyAdapter friendsAdapter = null;
	/**
	 * One map per row; its keys match the from array given to MyAdapter.
	 */
	private ArrayList<HashMap<String, Object>> mListFriendsItem = new ArrayList<HashMap<String, Object>>();
	private View mFooterView;

	private enum SortType {
		LoginTimeType, FavorTimeType
	}

	/**
	 * Kept as an ordinal and compared against SortType ordinals; the default asks for follow-time
	 * order.
	 */
	private int sortType = SortType.FavorTimeType.ordinal();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.common_listview_with_search,
				R.string.dre_fri, AbstractCommonActivity.TitleBtnEnum.Show_all,
				R.drawable.bg_btn_back, R.drawable.bg_title_sort_login);
		this.initView();
	}

	private void initView() {
		mediumId = getIntent().getLongExtra("key_eventid", -1);
		userId = getIntent().getLongExtra("key_userid", -1);
		mediumType = getIntent().getIntExtra("key_type", -1);
		bCommentEnable = getIntent()
				.getBooleanExtra("comment_enable", true);
		// All three extras are required; if any is missing, the screen closes before any view or
		// task is set up.
		if (userId == -1 || mediumId == -1 || mediumType == -1) {
			finish();
			return;
		}

		mLaoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View headView = mLaoutInflater.inflate(R.layout.at_frd_head, null);
		frdCountView = (TextView) headView.findViewById(R.id.textView);
		frdCountView.setText(MessageFormat.format(
				this.getString(R.string.select_friend_cnt), selectCnt));

		// 邀请按钮 事件
		headView.findViewById(R.id.next_btn).setOnClickListener(this);

		TextView editName = ((TextView) this.findViewById(R.id.filter_edit));
		editName.setText(Utils.StringToCharSequence("(mark2130838749)"
				+ this.getString(R.string.fri_hint_filter)));
		editName.setGravity(Gravity.CENTER);
		editName.setOnClickListener(this);

		mFooterView = mLaoutInflater.inflate(R.layout.item_loading, null,
				false);
		mFooterView.setTag("load_more_tag");

		noResultLayout = (RelativeLayout) mLaoutInflater.inflate(
				R.layout.item_noresult, null);
		// The task is started before the list and adapter exist, but onPostExecute runs later on
		// the main thread, so listFriend is assigned by the time updateView uses it.
		startTask(true);

		if (listFriend == null) {
			listFriend = (MyListView) this.findViewById(R.id.list_view);
			friendsAdapter = new MyAdapter(this, mListFriendsItem,
					R.layout.item_invite, new String[] { "Key_HeadIcon",
							"Key_Top", "Key_LoveFlag", "Key_Name", "Key_Sex",
							"Key_Bottom", "Key_VipFlag" }, new int[] { R.id.img_head,
							R.id.text_top, R.id.love_flag, R.id.text_name,
							R.id.img_sex, R.id.text_bottom, R.id.vip_flag },
					listFriend);

			// The header is added before setAdapter, which older ListView versions require.
			listFriend.addHeaderView(headView);
			listFriend.setDivider(getResources().getDrawable(
					R.color.find_page_separate_line));
			listFriend.setDividerHeight(1);
			listFriend.setAdapter(friendsAdapter);
			listFriend.setonRefreshListener(mRefreshListener);
			listFriend.setOnItemClickListener(itemClickListener);
			listFriend.setDataLoader(new DataLoader());
		}
		this.findViewById(R.id.title_layout).setOnClickListener(this);
	}

	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		// The array holds the user id, page number, page size 15 and order clause, in that order;
		// FriendTask reads it by these positions.
		String[] session = new String[] { String.valueOf(userId),
				String.valueOf(pageNum), String.valueOf(15),
				"&pageOrder=loginTime==desc" };
		// Under FavorTimeType the order clause is swapped for follow-time order; LoginTimeType
		// keeps the login-time clause.
		if (sortType == SortType.FavorTimeType.ordinal()) {
			session[3] = "&pageOrder=followingTime==desc";
		}
		new FriendTask(this).execute(session);
	}

	/**
	 * 更新我加关注的人 显示
	 */
    private void updateView(Users users, boolean isFitler) {
		// The list is cleared for a first page or a filter rebuild only if the device is connected
		// or the result has users. This keeps the old rows on screen when a refresh fails offline.
		if ((pageNum == 1 || isFitler)
				&& (DouDouYouApp.getInstance().getCurrentConnectState()
						|| (users != null && users.getUsers() != null && users.getTotalCount() != 0))) {
			mListFriendsItem.clear();
			friendsAdapter.setCurrentAllItem(0);
		}


		// An empty result, or a null one from a stopped or failed task, shows the no-result footer
		// only when connected and nothing is listed. When offline it only shows a load-failure
		// toast.
		if (users == null || users.getUsers() == null
				|| users.getTotalCount() == 0) {
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					listFriend.removeFooterView(mFooterView);
					listFriend.removeFooterView(noResultLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mListFriendsItem.size() == 0) {
					mFriendsCount = 0;
					listFriend.addFooterView(noResultLayout, null, false);
					((TextView) noResultLayout.findViewById(R.id.noresult))
							.setText(R.string.friend_no_friend_tip);
					TextView tv = (TextView) this
							.findViewById(R.id.text_titile);
					tv.setText(getString(R.string.fri_tab1) + "(0)");
				}
			} else
				Utils.showToast(this, this.getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
		} else {
			// A first page also starts a fresh mUsers, so duplicate checks on later pages only
			// compare against users loaded since this refresh.
			if (pageNum == 1) {
				mFriendsCount = users.getTotalCount();
				mUsers = new Users();
				TextView tv = (TextView) this.findViewById(R.id.text_titile);
				tv.setText(getString(R.string.fri_tab1) + "(" + mFriendsCount
						+ ")");
			}
			SystemSettings systemSetting = DouDouYouApp.getInstance()
					.getSystemSettings();
			// The server time offset from the system settings is added to each login time before
			// display; it is 0 when there are no settings.
			long timeOffset = systemSetting == null ? 0 : systemSetting
					.getDatetime();

			// Only server pages move the page counter; a filter rebuild reuses mUsers and must not
			// skip a page.
			if (!isFitler)
				pageNum++;
			List<User> userList = users.getUsers();
			int iUserCount = userList.size();
			for (int i = 0; i < iUserCount; i++) {
				User user = userList.get(i);
				// On normal loads, users already in mUsers are skipped, so a user who moves
				// between pages while loading is not listed twice. Filter rebuilds iterate mUsers
				// itself and skip this check.
				if (!isFitler) {
					if (this.cantainInUsers(user.getId()))
						continue;
					mUsers.addUser(user);
				}
				// 数据处理
				HashMap<String, Object> map = new HashMap<String, Object>();
				String text = user.getUrl();
				// With no avatar URL, the gender default is shown; gender 1 selects the male
				// image. Otherwise "origin" in the URL is replaced by "100", and the default is
				// kept as a fallback.
				if ("".equals(text)) {
					map.put("Key_HeadIcon", user.getGender() == 1 ? R.drawable.avatar_m
							: R.drawable.avatar_f);
				} else {
					map.put("Key_HeadIcon_default",
							user.getGender() == 1 ? R.drawable.avatar_m
									: R.drawable.avatar_f);
					map.put("Key_HeadIcon", text.replace("origin",
							String.valueOf(100)));
				}

				if (user.getIsLoveFateAuthenticate() == 1) {
					map.put("Key_LoveFlag", R.drawable.s450_ico022);
				}

				if (user.getVip() == 1) {
					map.put("Key_VipFlag", R.drawable.vip_flag);
					map.put("Key_Name",
							Utils.getVipNameColor(user.getNickname()));
				} else {
					map.put("Key_Name", user.getNickname());
				}

				long loginTime = user.getLoginTime()+timeOffset;
				map.put("KeyTimeValue", loginTime);
				map.put("Key_Top", Utils.TimeToShow(loginTime)
						+ this.getString(R.string.fri_login));
				Location location = user.getLocation();
				// A blank or missing city leaves only the age on the bottom line.
				if (location != null && location.getCity().length() > 0)
					map.put("Key_Bottom",
							Utils.getAge(user.getBirthday()) + " "
									+ location.getCity());
				else
					map.put("Key_Bottom", Utils.getAge(user.getBirthday()));

				map.put("Key_Sex", user.getGender() == 1 ? R.drawable.ico_9006
						: R.drawable.ico_9005);
				// 用户关联Id
				map.put("Key_UserId", user.getId());
				mListFriendsItem.add(map);
			}
			friendsAdapter.setCurrentAllItem(mListFriendsItem.size());

			try {
				listFriend.removeFooterView(mFooterView);
				listFriend.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: the server reports 40, and two pages give 30 rows, so the footer is added
			// again and DataLoader can fetch page 3; at 40 rows it stays off.
			if (mListFriendsItem.size() < mFriendsCount) {
				listFriend.addFooterView(mFooterView, null, false);
			}
		}
		hideLoadingView();
		listFriend.onRefreshComplete();
	}

	/**
	 * Linear scan by id over mUsers; mUsers must not be null here, which updateView and
	 * onActivityResult ensure before calling.
	 */
	private boolean cantainInUsers(long userId) {
		boolean exist = false;
		if (mUsers.getUsers() != null) {
			for (int i = 0; i < mUsers.getUsers().size(); i++) {
				if (userId == mUsers.getUsers().get(i).getId())
					return true;
			}
		}
		return exist;
	}

	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// The footer exists only while rows are fewer than the total, so a scroll to the end
			// with no footer loads nothing more.
			if (listFriend.getFooterViewsCount() > 0) {
				InviteFriendActivity.this.startTask(false);
				updateFootViewStatus(true);
			}
		}
	}

	private MyListView.OnRefreshListener mRefreshListener = new MyListView.OnRefreshListener() {
		public void onRefresh() {
			// A refresh goes back to page 1, and updateView then clears the rows and resets mUsers
			// once the result arrives.
			pageNum = 1;
			mFriendsCount = 0;
			startTask(false);
		}
	};

	class MyAdapter extends ListAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// 监听复选框事件
			CheckBox img_check = (CheckBox) v.findViewById(R.id.checkBox);
			// Views are recycled, so the position is stored on the checkbox and read back in the
			// listener instead of being captured.
			img_check.setTag(position);
			img_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton checkBox,
								boolean ischeck) {
							int iPos = Integer.parseInt(checkBox.getTag()
									.toString());
							String userId = mListFriendsItem.get(iPos)
									.get("Key_UserId").toString();
							// Both sides are padded with spaces so only whole ids match: in " 12
							// 345 ", the id 34 gives " 34 ", which is not found, while 345 gives "
							// 345 ", which is.
							String tempStr = " " + userId + " ";
							String tempSelected = " " + selectedIds + " ";
							if (!tempSelected.contains(tempStr)) {
								selectedIds = (tempSelected + userId).trim();
								checkBox.setButtonDrawable(R.drawable.btn_9098);
								selectCnt++;
							} else {
								// Removing 12 from " 12 345 " replaces " 12 " with one space,
								// leaving "  345 ", which trims to "345".
								selectedIds = tempSelected.replace(tempStr,
										" ").trim();
								checkBox.setButtonDrawable(R.drawable.btn_9097);
								selectCnt--;
							}
							frdCountView.setText(MessageFormat.format(
									InviteFriendActivity.this
											.getString(R.string.select_friend_cnt),
									selectCnt));
						}
					});

			HashMap<String, Object> itemData = mListFriendsItem.get(position);
			int userId = Integer.parseInt(itemData.get("Key_UserId").toString());
			String tempStr = " " + String.valueOf(userId) + " ";
			String tempSelecteds = " " + selectedIds + " ";
			// The drawable is set from selectedIds, not from the checkbox state, so a recycled
			// view shows the tick that belongs to its own row.
			if (tempSelecteds.indexOf(tempStr) == -1) {
				img_check.setButtonDrawable(R.drawable.btn_9097);
			} else {
				img_check.setButtonDrawable(R.drawable.btn_9098);
			}

			Object loginTimeObj = itemData.get("KeyTimeValue");
			// Rows without a stored time fall back to 0 before the login-time colour is chosen.
			long l=loginTimeObj == null ? 0 : Long.valueOf(loginTimeObj.toString());
			TextView login_time = (TextView) v.findViewById(R.id.text_top);
			login_time.setTextColor(Utils.getTimeColor(l));
			return v;
		}
	}

	/**
	 * 更新我加关注的人 数据
	 */
	class FriendTask extends AsyncTask<String, Void, Users> {
		private Context context = null;

		public FriendTask(Context context) {
			this.context = context;
			System.gc();
		}

		protected Users doInBackground(String... params) {
			// After the back key sets bStopUpdate, the request is skipped and null is returned.
			return (InviteFriendActivity.this == null || bStopUpdate) ? null
					: new FriendDao(context).getFollowUsers(params[0],
							params[1], params[2], "/following", fields,
							params[3]);
		}

		public void onPostExecute(Users users) {
			if (InviteFriendActivity.this == null
					|| InviteFriendActivity.this.isFinishing())
				return;

			updateFootViewStatus(false);
			// When stopped, existing rows are left as they are and only the loading state is
			// closed. With no rows yet, the result is treated as empty.
			if (InviteFriendActivity.this.bStopUpdate) {
				if (mListFriendsItem.size() > 0) {
					hideLoadingView();
					listFriend.onRefreshComplete();
					return;
				}
				users = null;
			}
			InviteFriendActivity.this.updateView(users, false);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
				int myPosition, long rowid) {
			Object tagObj = view.getTag();
			if (tagObj == null)
				return;

			int iPos = Integer.parseInt(tagObj.toString());
			// Taps on rows whose view tag is missing or past the end of the data, such as the
			// header or footers, are ignored.
			if (iPos >= mListFriendsItem.size())
				return;

			Object userId = mListFriendsItem.get(iPos).get("Key_UserId");
			if (userId == null)
				return;

			Bundle mBundle = new Bundle();
			Intent intent = new Intent(InviteFriendActivity.this,
					UserProfileActivity.class);
			mBundle.putString("key_userid", userId.toString());
			intent.putExtras(mBundle);
			InviteFriendActivity.this.startActivity(intent);
		}
	};

	/*
	 * ************************************Activity操作事件处理******
	 * **********************************
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume; it only runs when the screen returns after having been
		// stopped.
		if (mIsFirst == false && friendsAdapter != null) {
			friendsAdapter.setCurrentAllItem(-1);
		}
	}

	@Override
	protected void onDestroy() {
		if (friendsAdapter != null) {
			friendsAdapter.clearMemory();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		mIsFirst = false;
		super.onStop();
		System.gc();
	}

	public void onClick(View v) {
		// Any click clears the stop flag set by the back key, so later loads run again.
		bStopUpdate = false;
		super.onClick(v);

		switch (v.getId()) {
		case R.id.filter_edit: {
			// 过滤
			Bundle boudle = new Bundle();
			// Type 2 is passed to FilterActivity, which returns the picked User under
			// "key_object".
			boudle.putInt("key_type", 2);
			Intent intent = new Intent(this, FilterActivity.class);
			this.startActivityForResult(intent.putExtras(boudle),
					REQUEST_FILTER);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
			break;
		case R.id.next_btn:
			// 前往邀请，转发页面
			if (selectedIds.length() > 0) {
				Bundle mBundle = new Bundle();
				Intent intent = new Intent(this, ForwardActivity.class);
				mBundle.putString("key_userid", selectedIds.trim());
				mBundle.putLong("key_eventid", mediumId);
				mBundle.putInt("key_type", mediumType);
				mBundle.putBoolean("comment_enable", bCommentEnable);
				intent.putExtras(mBundle);
				startActivityForResult(intent, REQUEST_FORWARD);
			} else {
				Utils.showToast(this,
						this.getString(R.string.activity_invite_empty),
						Toast.LENGTH_SHORT, -1);
			}
			break;
		case R.id.text_titile:
			listFriend.setSelection(0);
			break;
		case R.id.btn_right:
			// The sort button switches between the two orders, changes the title icon, and reloads
			// from page 1 with the loading view shown.
			if (sortType == SortType.LoginTimeType.ordinal()) {
				this.showRightTitleImageBtn(R.drawable.bg_title_sort_login);
				sortType = SortType.FavorTimeType.ordinal();
				pageNum = 1;
				mFriendsCount = 0;
				startTask(true);
			} else if (sortType == SortType.FavorTimeType.ordinal()) {
				this.showRightTitleImageBtn(R.drawable.bg_title_sort_add);
				sortType = SortType.LoginTimeType.ordinal();
				pageNum = 1;
				mFriendsCount = 0;
				startTask(true);
			}
			break;
		case R.id.btn_left:
			this.finish();
			break;
		}
	}

	@Override
	public void transactionFinished(Object value) {
		// Shows a send-success toast and closes the screen.
		Utils.showToast(this, InviteFriendActivity.this
				.getString(R.string.send_success_text), Toast.LENGTH_SHORT, -1);
		hideLoadingView();
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets the stop flag; pending and later fetch results then leave the
		// list alone.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			bStopUpdate = true;
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 更新界面的选择用户列表
			if (requestCode == REQUEST_FORWARD) {
				this.finish();
			} else if (requestCode == REQUEST_FILTER) {
				User user = (User) data.getExtras().getSerializable("key_object");
				if (user == null)
					return;

				// Same whole-id padding as the checkbox listener; a user who is already ticked is
				// not counted twice.
				String tempStr = " " + user.getId() + " ";
				String tempSelected = " " + selectedIds + " ";
				if (!tempSelected.contains(tempStr)) {
					selectedIds = (tempSelected + user.getId()).trim();
					selectCnt++;
					frdCountView.setText(MessageFormat.format(
							this.getString(R.string.select_friend_cnt),
							selectCnt));
				}

				String tempFitler = " " + filterIds + " ";
				if (!tempFitler.contains(tempStr)) {
					filterIds = (tempFitler + user.getId()).trim();
				}

				if (mUsers == null)
					mUsers = new Users();
				// The picked user is put at the top of mUsers unless present. The list is then
				// rebuilt from mUsers with the filter flag, so the page number stays the same.
				if (!this.cantainInUsers(user.getId()))
					mUsers.addUser(0, user);
				updateView(mUsers, true);
			}
		}
	}

	/* 底部的加载按钮事件的更新处理 */
	private void updateFootViewStatus(boolean bLoadingVisible) {
		// The progress bar shows while a page loads; hiding it also tells the list that loading
		// has finished.
		mFooterView.findViewById(R.id.foot_progressBar).setVisibility(bLoadingVisible?View.VISIBLE:
			View.GONE);
		if(!bLoadingVisible){
			listFriend.onLoadingFinish();
		}
		
	}
}
