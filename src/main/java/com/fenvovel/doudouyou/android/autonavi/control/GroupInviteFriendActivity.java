/*
 * Shows a paged list of users fetched through GroupDao and lets the user tick some of them, then
 * sends each ticked user a group-invite chat message through the app service. onCreate checks the
 * intent extras, and initView reads the session and starts the first FriendTask. Each task result
 * goes to updateView, which appends rows to listData, advances the page counter and adds a loading
 * footer when a full page came back. The ticked rows are kept as a space-separated string of list
 * positions. The click listener toggles that string, MyAdapter reads it to draw each checkbox, and
 * inviteUser turns it into messages.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utility.Users;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.UserUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员邀请
 * 
 */
public class GroupInviteFriendActivity extends AbstractCommonActivity {
	/**
	 * Passed as the fourth argument to getInviteUsers, after user id, page number and page size.
	 */
	private final String fields = "&fields=id,nickname,gender,birthday,url,location_city,loginTime,isLoveFateAuthenticate,vip";
	private long groupId;
	private String groupUrl;
	private MyAdapter listAdapter;
	private MyListView listView;
	private String sessionToken;
	private String selfName;
	private long selfUserId;
	private long timeOffset;
	private View footerView;
	/**
	 * Cleared in onStop, so onResume refreshes the adapter only when the screen returns after
	 * being stopped, not on the first resume.
	 */
	private boolean isFirst = true; // 是否第一次进来
	/**
	 * Starts at 1 and is raised only after a non-empty page arrives; a value of 1 makes updateView
	 * clear the rows before adding.
	 */
	private int pageNum = 1; // 页码
	private int pageSize = 15; // 页大小
	private Handler handler;
	private String groupNumber; // 群聊号
	/**
	 * Holds positions in listData, for example "0 3 7", not user ids, so it is emptied whenever
	 * page 1 is reloaded.
	 */
	private String selectedIndexs = ""; // 选择的下标集合
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater layoutInflater;
	private RelativeLayout noResultLayout; // 暂无结果区域

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getIntent().getLongExtra("group_id", -1);
		groupNumber = getIntent().getStringExtra("group_number");
		// The default -1 marks a missing group id; without both id and number the screen closes
		// before any view is built.
		if (groupId == -1 || groupNumber==null ||"".equals(groupNumber)) {
			finish();
		} else {
			// Defaults to an empty string because it is copied into every invite as the message
			// remark.
			groupUrl = getIntent().getStringExtra("group_url");
			if (groupUrl == null) {
				groupUrl = "";
			}
			initCustomerTitleView(R.layout.common_listview,
					R.string.group_invite_title, TitleBtnEnum.Show_all,
					R.drawable.bg_btn_back,
					R.drawable.title_submit);
			initView();
		}
	}

	private void initView() {
		handler = new Handler();
		layoutInflater = LayoutInflater.from(this);
		footerView = layoutInflater.inflate(R.layout.item_loading, null, false);
		footerView.setTag("load_more_tag");
		noResultLayout = (RelativeLayout) layoutInflater.inflate(
				R.layout.item_noresult, null);
		DouDouYouApp app = DouDouYouApp.getInstance();
		Profile profile = app.getCurrentProfile();
		selfName = profile.getUser().getNickname();
		selfUserId = profile.getUser().getId();
		sessionToken = profile.getSessionToken();
		SystemSettings setting = app.getSystemSettings();
		// Subtracted from the current time when stamping invites and passed to the row builder; 0
		// when no system settings exist.
		timeOffset = (setting == null) ? 0 : setting.getDatetime();

		// 加载数据
		startTask(true);
		// 设置数据
		listView = (MyListView) findViewById(R.id.list_view);
		// The from and to arrays pair by position, so "Key_HeadIcon" fills img_head and so on.
		// startTask already ran above, but its result is delivered on the main thread after
		// initView returns, so listView and listAdapter are set by then.
		listAdapter = new MyAdapter(this, listData, R.layout.item_check_person,
				new String[] { "Key_HeadIcon", "Key_Time", "Key_LoveFlag",
						"Key_Name", "Key_Sex", "Key_Bottom", "Key_VipFlag" }, new int[] {
						R.id.img_head, R.id.text_top, R.id.love_flag,
						R.id.text_name, R.id.img_sex, R.id.text_bottom ,R.id.vip_flag}, listView);
		listView.setDivider(getResources().getDrawable(
				R.color.find_page_separate_line));// 分隔线
		listView.setDividerHeight(1);// 分隔线高度

		listView.setAdapter(listAdapter);
		// Pull-to-refresh reloads page 1 without the full loading view and drops the ticks, since
		// their positions would point into the rebuilt list.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNum = 1;
				selectedIndexs = "";
				startTask(false);
			}
		});
		listView.setDataLoader(new DataLoader());
		findViewById(R.id.title_layout).setOnClickListener(this);
	}

	/** 好友列表适配器类 */
	class MyAdapter extends ListAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, ListView listView) {
			super(context, data, resource, from, to, listView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			View headView = v.findViewById(R.id.layout_headicon);
			// The position tag is how onItemClickListener finds the row, because all three views
			// share one listener.
			headView.setTag(position);
			headView.setOnClickListener(onItemClickListener);
			View contentView = v.findViewById(R.id.layout_content);
			contentView.setTag(position);
			contentView.setOnClickListener(onItemClickListener);
			ImageView checkView = (ImageView) v.findViewById(R.id.checkBox);
			checkView.setTag(position);
			checkView.setOnClickListener(onItemClickListener);
			// 判断是否选中
			String tempStr = " " + String.valueOf(position) + " ";
			String tempSelecteds = " " + selectedIndexs + " ";
			// Both strings are padded with spaces so a position matches only as a whole token:
			// with "11 2", " 2 " is found but " 1 " is not.
			if (tempSelecteds.indexOf(tempStr) == -1) {
				checkView.setBackgroundResource(R.drawable.btn_9097);
			} else {
				checkView.setBackgroundResource(R.drawable.btn_9098);
			}

			Object loginTimeObj = listData.get(position)
					.get("KeyTimeValue");
			// A missing login time counts as 0 when choosing the colour of the top text.
			long timeValue = (loginTimeObj == null) ? 0 : Long.valueOf(loginTimeObj.toString());
 			((TextView)v.findViewById(R.id.text_top)).setTextColor(Utils.getTimeColor(timeValue));			 
			return v;
		}
	}

	/** 刷新线程 */
	class FriendTask extends AsyncTask<String, Void, Users> {

		@Override
		protected Users doInBackground(String... params) {
			// Returns null without a request when updates are stopped; the five params are read in
			// the order startTask builds them.
			return ((GroupInviteFriendActivity.this != null) && (!bStopUpdate)) ? (new GroupDao()
					.getInviteUsers(params[0], params[1], params[2], params[3],
							params[4])) : null;
		}

		public void onPostExecute(Users users) {
			if (GroupInviteFriendActivity.this == null
					|| GroupInviteFriendActivity.this.isFinishing())
				return;
			// The footer spinner is hidden first whatever the result. When updates are stopped,
			// rows already shown are kept and only the refresh is closed; with no rows the result
			// is treated as empty.
			updateFootViewStatus(false);
			if (bStopUpdate) {
				if (listData.size() > 0) {
					hideLoadingView();
					listView.onRefreshComplete();
					return;
				} else {
					users = null;
				}
			}
			updateView(users);
		}
	}

	// 启动网络线程
	private void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView) {
			setLoadingView();
		}
		// Order must match doInBackground: user id, page number, page size, field list, session
		// token.
		String[] session = new String[] { String.valueOf(selfUserId),
				String.valueOf(pageNum), String.valueOf(pageSize), fields,
				sessionToken };
		FriendTask task = new FriendTask();
		task.execute(session);
	}

	// 更新页面
	private void updateView(Users users) {
		// A first-page load replaces the list rather than appending to it.
		if (pageNum == 1) {
			listData.clear();
			listAdapter.setCurrentAllItem(0);
		}
		if (users == null || users.getUsers() == null
				|| users.getUsers().size() == 0) {
			// With a connection, an empty result means no more data. The "no result" footer
			// appears only when the list is empty; without a connection a failure toast is shown
			// instead.
			if (DouDouYouApp.getInstance().getCurrentConnectState()) {
				try {
					// Both footers are removed before either may be re-added; an exception from
					// removal is printed and ignored.
					listView.removeFooterView(footerView);
					listView.removeFooterView(noResultLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listData.size() == 0) {
					listView.addFooterView(noResultLayout, null, false);
					((TextView) noResultLayout.findViewById(R.id.noresult))
							.setText(R.string.search_no_result);
				}
			} else {
				// 显示加载失败
				Utils.showToast(this, getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
			}
		} else {
			// The page number advances only when users arrived, so an empty or failed page is
			// requested again on the next load.
			pageNum++;
			List<User> userList = users.getUsers();
			for (User user : userList) {
				HashMap<String, Object> map = UserUtils.getBasicUserItemMap(
						this, user, timeOffset);
				listData.add(map);
			}
			listAdapter.setCurrentAllItem(listData.size());
			try {
				listView.removeFooterView(footerView);
				listView.removeFooterView(noResultLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A full page (15 or more) keeps the loading footer so loadMore can fire; a shorter
			// page, say 9 rows, ends paging.
			if (userList.size() >= pageSize) {
				listView.addFooterView(footerView, null, false);
			}
		}
		hideLoadingView();
		listView.onRefreshComplete();
	}

	// 进入resume
	protected void onResume() {
		super.onResume();
		if (!isFirst && listAdapter != null) {
			listAdapter.setCurrentAllItem(-1);
		}
	}

	protected void onDestroy() {
		if (listAdapter != null) {
			listAdapter.clearMemory();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		isFirst = false;
		super.onStop();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Any click re-enables updates before the base class handles it.
		bStopUpdate = false;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.text_titile:
			listView.setSelection(0);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right: {
			// 判断是否有数据
			if ("".equals(selectedIndexs)) {
				Utils.showToast(this, getString(R.string.activity_invite_empty),
						Toast.LENGTH_SHORT, -1);
			} else {
				// The loading view is shown, and the invite runs 100 ms later from the handler.
				setLoadingView();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						inviteUser();
					}
				}, 100L);
			}
		}
			break;

		default:
			break;
		}
	}

	View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tagObj = v.getTag();
			if (tagObj == null) {
				return;
			}
			// Tags are row positions; a stale position outside listData is ignored.
			int index = Integer.parseInt(tagObj.toString());
			if (index < 0 || index >= listData.size()) {
				return;
			}
			// Tapping the avatar opens the profile; tapping the content or the checkbox toggles
			// the tick.
			if (v.getId() == R.id.layout_headicon) {
				Object userId = listData.get(index).get("KeyUserId");
				if (userId != null) {
					showProfile(userId.toString());
				}
			} else {
				String tempStr = " " + index + " ";
				String tempSelected = " " + selectedIndexs + " ";
				// Toggle example: with "2", tapping 7 gives " 2 7" trimmed to "2 7"; tapping 7
				// again turns " 2 7 " into " 2  " and then "2".
				if (tempSelected.contains(tempStr) == false) {
					selectedIndexs = (tempSelected + String.valueOf(index)).trim();
				} else {
					selectedIndexs = tempSelected.replace(tempStr, " ").trim();
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 数据加载类 */
	private class DataLoader implements IDataLoader {

		@Override
		public void loadMore() {
			// A footer exists only after a full page, so this load is skipped once paging has
			// ended.
			int count = listView.getFooterViewsCount();
			if (count > 0) {
				startTask(false);
				updateFootViewStatus(true);
			}
		}
	}

	/**邀请用户*/
	private void inviteUser() {
		// One ChatMessage object is reused, with every field set again before each sendChat call.
		String[] indexs = selectedIndexs.trim().split(" ");
		ChatMessage chatMessage = new ChatMessage();
		for (int i = 0; i < indexs.length; i++) {
			// 获取该人的信息
			HashMap<String, Object> item = listData
					.get(Integer.parseInt(indexs[i]));
			long targetUserId = Long.parseLong(item.get("KeyUserId").toString());
			chatMessage.setUserId(targetUserId);
			// Any non-String head icon value is sent as an empty image URL.
			if (item.get("Key_HeadIcon") instanceof String) {
				chatMessage.setImageUrl(item.get("Key_HeadIcon").toString());
			} else {
				chatMessage.setImageUrl("");
			}
			chatMessage.setNickName(item.get("Key_Name").toString());
			chatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER.ordinal());

			chatMessage.setLoginUserId(selfUserId);
			chatMessage.setMessageType(ConstantUtil.MessageType.group_invite.ordinal());// 群邀请类型
			chatMessage.setSenderUserId(selfUserId);// 发送者用户主键
			chatMessage.setSenderNickName(selfName);// 发送者昵称
			chatMessage.setChatDatetime(System.currentTimeMillis() - timeOffset);// 聊天时间
			chatMessage.setConfirm(0);
			chatMessage.setMessage(MessageFormat.format(
					getString(R.string.group_invite_template), groupNumber));
			chatMessage.setTitle(getString(R.string.group_invite_template_title));
			chatMessage.setDescription(MessageFormat.format(
					getString(R.string.group_invite_template), groupNumber));
			chatMessage.setMessageRemark(groupUrl);
			chatMessage.setEventId(String.valueOf(groupId));
			// 发送信息
			IService service = DouDouYouApp.getInstance().getService();
			// Without a bound service the loop stops: a rebind is started and a failure toast is
			// shown, while invites already sent in earlier iterations stay sent.
			if (service == null) {
				// 重新启动绑定
				DouDouYouApp.getInstance().bindServer();
				hideLoadingView();
				Utils.showToast(this, getString(R.string.loading_failure),
						Toast.LENGTH_SHORT, -1);
				return;
			} else {
				service.sendChat(chatMessage);
			}
		}
		// Success is reported only after every selected user was sent an invite, and then the
		// screen closes.
		hideLoadingView();
		Utils.showPopToast(this, "", getString(R.string.invite_member_successful));
		finish();
	}
	

	/**
	 * Hides the loading view and shows the send-success toast.
	 */
	public void transactionFinished(Object value) {
		hideLoadingView();
		Utils.showToast(this, getString(R.string.send_success_text),
				Toast.LENGTH_SHORT, -1);
	}

	/**
	 * 查看个人信息
	 * 
	 * @param userId
	 */
	private void showProfile(String userId) {
		Bundle mBundle = new Bundle();
		Intent intent = new Intent(this, UserProfileActivity.class);
		mBundle.putString("key_userid", userId.toString());
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 更新fotview
	 * 
	 * @param bLoadingVisible
	 */
	private void updateFootViewStatus(boolean bLoadingVisible) {
		// The spinner shows while a page loads; hiding it also tells the list that loading has
		// finished.
		footerView.findViewById(R.id.foot_progressBar).setVisibility(
				(bLoadingVisible) ? View.VISIBLE : View.GONE);
		if (!bLoadingVisible) {
			listView.onLoadingFinish();
		}
	}
	
	@Override
	public void syncPushFresh(int type, int noticeType, ChatMessage chatMessage) {
		// For type 6, notices 15, 17 and 18 are handled alike: when the sender id equals this
		// group's id, the screen closes. A toast is shown only if this screen is on top, and each
		// notice shows its own message. All other notices go to the base class.
		if (type == 6 && chatMessage != null) {
			if (noticeType == 15) {
				long id = chatMessage.getSenderUserId();
				if (groupId == id) {
					if (mIsTop) {
						Utils.showPopToast(this, null,
								getString(R.string.has_kickout_group));
					}
					finish();
					return;
				}
			}else if(noticeType == 17){
				long id = chatMessage.getSenderUserId();
				if (groupId == id) {
					if (mIsTop) {
						Utils.showPopToast(this, null,
								getString(R.string.group_has_dissolve));
					}
					finish();
					return;
				}
			}else if(noticeType == 18){
				long id = chatMessage.getSenderUserId();
				if (groupId == id) {
					if (mIsTop) {
						Utils.showPopToast(this, null,
								getString(R.string.group_has_forbid));
					}
					finish();
					return;
				}
			}
		}
		super.syncPushFresh(type, noticeType, chatMessage);
	}
}
