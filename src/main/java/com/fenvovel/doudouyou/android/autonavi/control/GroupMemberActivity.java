/*
 * Shows the members of a group handed over through the app's temp data as a four-column grid of
 * avatars and nicknames, and opens a member's profile on tap. Members come from the group's cached
 * list, or from MemberTask when that cache is missing or holds fewer entries than the member
 * count. When the owner's member id equals the group's member id, a title button toggles an edit
 * mode. In edit mode checkboxes gather member ids into a space-separated string, the delete button
 * sends them to GroupDao, and transactionFinished drops them from the grid and the group. Push
 * notifications for kick, dissolve or forbid refresh or close the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMembers;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.GridAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberActivity extends AbstractCommonActivity {
	/**
	 * Lets the first onResume skip the image reload, since initView has just filled the grid.
	 */
	private boolean isFrist = true;
	private Group group;
	private String filter;
	private MyGridAdapter groupGridAdapter;
	private GridView groupGridView;
	private boolean isEditing = false;
	private Button deleteBtn;
	private Handler handler;
	private String sessionToken;
	/**
	 * Gap in pixels between cells, also used as the outer margin when sizing cells.
	 */
	private int PRESENT_SEP = Utils.dip2px(10);
	private int GRID_COLUMN_COUNT = 4;
	private int gridWidth = 100;
	/**
	 * Member ids joined by single spaces with no outer spaces. Checks pad both sides with a space
	 * so that id 12 never matches inside 112.
	 */
	private String selectedIds = "";
	private ArrayList<HashMap<String, Object>> gridData = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The group is taken once from shared temp data and cleared. Any other object closes the
		// screen before a view is built.
		Object obj = DouDouYouApp.getInstance().getTempData();
		if (obj != null && obj instanceof Group) {
			group = (Group) obj;
			DouDouYouApp.getInstance().setTempData(null);
			// A missing title extra gives -1, which falls back to the default member label.
			int title = getIntent().getIntExtra("title", -1);
			title = title > 0 ? title : R.string.group_card_member_label;
			initCustomerTitleView(R.layout.group_member, title, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
			initView();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancels the bitmap release that onStop posted, so a quick return keeps the cache.
		handler.removeCallbacksAndMessages(null);
		if (!isFrist) {
			if (groupGridAdapter != null) {
				groupGridAdapter.setIsNeedLoad(true);
				// Forces the adapter to load its images again after the screen comes back.
				groupGridAdapter.notifyDataSetInvalidated();
			}
		}
		isFrist = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Waits 100 ms so that a quickly following onResume can cancel the release.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (groupGridAdapter != null) {
					groupGridAdapter.releaseBitmapCache();
				}
			}
		}, 100);
	}

	@Override
	protected void onDestroy() {
		if (groupGridAdapter != null) {
			groupGridAdapter.releaseAll();
		}
		super.onDestroy();
	}

	private void initView() {
		int w = DouDouYouApp.getInstance().getScreenWidth();
		int h = DouDouYouApp.getInstance().getScreenHeight();
		// Uses the shorter screen side, so the cell size is the same in either orientation. Five
		// gaps cover two outer margins and three inner gaps. With 720x1280 and a 20 px gap: (720 -
		// 5*20) / 4 = 155 px.
		gridWidth = (Math.min(w, h) - (GRID_COLUMN_COUNT + 1) * PRESENT_SEP) / GRID_COLUMN_COUNT;
		handler = new Handler();
		filter = MessageFormat.format("&pageFilter=groupId=={0}", String.valueOf(group.getGroupId()));
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		sessionToken = profile.getSessionToken();
		groupGridView = (GridView) findViewById(R.id.grid_view);
		String sFrom[] = { "Key_Image", "Key_Name" };
		int iTo[] = { R.id.head_view, R.id.name_view };
		groupGridAdapter = new MyGridAdapter(this, gridData, R.layout.item_grid_group_member, sFrom, iTo, groupGridView);
		groupGridView.setHorizontalSpacing(PRESENT_SEP);
		groupGridView.setVerticalSpacing(PRESENT_SEP);
		groupGridView.setNumColumns(GRID_COLUMN_COUNT);
		groupGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		groupGridView.setAdapter(groupGridAdapter);
		groupGridView.setOnItemClickListener(itemClickListener);
		// The edit button and the delete button are wired only when this comparison holds.
		if (group.getOwner().getMemberId() == group.getMemberId()) {
			showRightTitleImageBtn(R.drawable.bg_title_edit);
			deleteBtn = (Button) findViewById(R.id.delete_view);
			deleteBtn.setOnClickListener(this);
		}
		GroupMembers members = group.getMembers();
		// Fetches from the server when there is no cached list, or when the cache holds fewer
		// entries than the member count.
		if (members == null || members.getMembers() == null || group.getMemberCount() > members.getMembers().size()) {
			startTask(true);
		} else {
			updateListView(members);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			try {
				// Ignores positions outside gridData. The profile screen gets the user id, not the
				// member id.
				if (position >= 0 && position < gridData.size()) {
					Bundle mBundle = new Bundle();
					mBundle.putString("key_userid", gridData.get(position).get("Key_Id").toString());
					Intent intent = new Intent(GroupMemberActivity.this, UserProfileActivity.class);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			// The tag holds the grid position, set in getView on each bind.
			int iPos = Integer.parseInt(arg0.getTag().toString());
			String memberId = gridData.get(iPos).get("Key_MemberId").toString();
			// The owner cannot be selected. Toggle example: "3 7" plus 5 gives " 3 7 5", trimmed
			// to "3 7 5". Tapping 7 again replaces " 7 " in " 3 7 5 " with " ", which trims to "3
			// 5".
			if (!memberId.equals(String.valueOf(group.getOwner().getMemberId()))) {
				String tempStr = " " + memberId + " ";
				String tempSelected = " " + selectedIds + " ";
				if (!tempSelected.contains(tempStr)) {
					selectedIds = tempSelected + memberId;
					selectedIds = selectedIds.trim();
					arg0.setButtonDrawable(R.drawable.btn_9098);
				} else {
					selectedIds = tempSelected.replace(tempStr, " ");
					selectedIds = selectedIds.trim();
					arg0.setButtonDrawable(R.drawable.btn_9097);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clears the inherited flag that MemberTask checks before it loads and before it applies
		// results.
		bStopUpdate = false;
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Entering or leaving edit mode drops any selection. The invalidate rebinds the cells
			// so the checkboxes show or hide.
			selectedIds = "";
			isEditing = !isEditing;
			changeDeleteStatus();
			groupGridAdapter.notifyDataSetInvalidated();
			break;
		case R.id.delete_view:
			// Nothing selected gives a toast, and no dialog appears.
			if (selectedIds.trim().length() == 0) {
				Utils.showToast(this, R.string.group_member_null, Toast.LENGTH_SHORT, -1);
				return;
			}
			showConfirmDialog();
			break;
		}
	}

	private void changeDeleteStatus() {
		if (isEditing) {
			showRightTitleImageBtn(R.drawable.bg_title_cancel);
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slideindown));
		} else {
			showRightTitleImageBtn(R.drawable.bg_title_edit);
			deleteBtn.setVisibility(View.GONE);
			deleteBtn.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
		}
	}

	private void showConfirmDialog() {
		new MyDialog.Builder(this).setTitle(R.string.group_remove_member).setMessage(R.string.group_remove_member_dialog_message)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setLoadingView();
						// Turns "3 7 5" into the comma list "3,7,5" for the removal request.
						String ids = selectedIds.trim().replace(" ", ",");
						GroupDao dao = new GroupDao();
						dao.removeGroupMember(GroupMemberActivity.this, group.getGroupId(), ids, sessionToken);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
					}
				}).create().show();
	}

	class MyGridAdapter extends GridAdapter {

		public MyGridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, GridView gridView) {
			super(context, data, resource, from, to, gridView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Each cell, and its head area, is forced to the computed width so that avatars stay
			// square.
			v.getLayoutParams().width = gridWidth;
			View childView = v.findViewById(R.id.layout_head);
			childView.getLayoutParams().width = gridWidth;
			childView.getLayoutParams().height = gridWidth;
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_view);
			if (isEditing) {
				checkBox.setVisibility(View.VISIBLE);
				// The listener and the tag are set again on each bind because recycled views keep
				// old positions.
				checkBox.setTag(position);
				checkBox.setOnCheckedChangeListener(checkedChangeListener);
				String memberId = gridData.get(position).get("Key_MemberId").toString();
				if (memberId.equals(String.valueOf(group.getOwner().getMemberId()))) {
					checkBox.setVisibility(View.GONE);
				} else {
					String tempStr = " " + memberId + " ";
					String tempSelecteds = " " + selectedIds + " ";
					// The checkbox drawable shows whether this member is in selectedIds. The two
					// drawables match the ones the listener swaps.
					if (tempSelecteds.indexOf(tempStr) == -1) {
						checkBox.setButtonDrawable(R.drawable.btn_9097);
					} else {
						checkBox.setButtonDrawable(R.drawable.btn_9098);
					}
					checkBox.setVisibility(View.VISIBLE);
				}
			} else {
				checkBox.setVisibility(View.GONE);
			}
			return v;
		}
	}

	public void startTask(boolean bShowLoadingView) {
		if (bShowLoadingView)
			setLoadingView();
		// Requests page "1" with the group's maximum user size as the page size, so one call can
		// return the whole group. The filter and the session token fill slots 3 and 4.
		String[] session = new String[7];
		session[0] = String.valueOf(group.getGroupId());
		session[1] = "1";
		session[2] = String.valueOf(group.getMaxUserSize());
		session[3] = String.valueOf(filter);
		session[4] = String.valueOf(sessionToken);
		new MemberTask().execute(session);
	}

	private class MemberTask extends AsyncTask<String, Void, GroupMembers> {
		@Override
		protected GroupMembers doInBackground(String... params) {
			// Skips the network call when updates are stopped.
			if (bStopUpdate) {
				return null;
			}
			GroupDao groupDao = new GroupDao();
			GroupMembers groupMembers = groupDao.getGroupMembers(params[0], params[1], params[2], params[3], params[4]);
			return groupMembers;
		}

		@Override
		public void onPostExecute(GroupMembers member) {
			// Results that arrive while the activity is finishing are dropped.
			if (GroupMemberActivity.this != null && !GroupMemberActivity.this.isFinishing()) {
				if (bStopUpdate) {
					hideLoadingView();
				} else {
					// Caches the fetched list on the group, so later checks in initView can see
					// it.
					group.setMembers(member);
					updateListView(member);
				}
			}
		}
	}

	private void updateListView(GroupMembers members) {
		// An empty or failed load shows a failure toast and closes the screen, because there is
		// nothing to show.
		if (members == null || members.getMembers() == null || members.getMembers().size() == 0) {
			Utils.showToast(this, getString(R.string.loading_failure), Toast.LENGTH_SHORT, -1);
			finish();
			return;
		}

		ArrayList<GroupMember> memberList = (ArrayList<GroupMember>) members.getMembers();
		gridData.clear();
		for (GroupMember member : memberList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String text = member.getUrl();
			// An empty URL uses the gender avatar directly: gender 1 gives avatar_m, any other
			// value gives avatar_f. Otherwise that avatar is kept as a placeholder and "origin" in
			// the URL becomes "100".
			if ("".equals(text)) {
				map.put("Key_Image", member.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
			} else {
				// 第一次加载用默认头像
				int icon = member.getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f;
				map.put("Key_Image_default", icon);
				map.put("Key_Image", text.replace("origin", String.valueOf(100)));
			}
			map.put("Key_Name", member.getMemberNickname().trim());
			// Key_MemberId drives selection and removal, while Key_Id opens the profile.
			map.put("Key_MemberId", member.getMemberId());
			map.put("Key_Id", member.getUserId());
			gridData.add(map);
		}

		hideLoadingView();
		groupGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void transactionFinished(Object result) {
		super.transactionFinished(result);
		// Pads the selection so that each id is matched as a whole space-bounded token. The loop
		// runs backwards so that removals don't shift entries it has yet to visit.
		selectedIds = " " + selectedIds + " ";
		int size = gridData.size();
		for (int i = size - 1; i >= 0; i--) {
			HashMap<String, Object> map = gridData.get(i);
			String memberId = " " + map.get("Key_MemberId").toString() + " ";
			if (selectedIds.contains(memberId)) {
				gridData.remove(map);
				// Keeps the group's own member list in step with the grid.
				group.removeMember(Long.parseLong(memberId.trim()));
			}
		}
		// Leaves edit mode and clears the selection once removal completes.
		isEditing = false;
		selectedIds = "";
		changeDeleteStatus();
		groupGridAdapter.notifyDataSetChanged();
		// The card and the menu refresh the member count on RESULT_OK (request 20017).
		setResult(RESULT_OK);
	}

	@Override
	public void syncPushFresh(int chatType, int notifyType, ChatMessage chatMessage) {
		// 6: group chat message
		if (chatType == 6 && chatMessage != null) {
			if (notifyType == 15) {
				// 被踢出群
				long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId()) {
					// Only a screen on top shows the toast and removes this member from the cached
					// list. If the list becomes empty, updateListView closes the screen. A
					// matching group returns without calling the base handler.
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
						GroupMembers members = group.getMembers();
						if (members != null) {
							members.removeMember(group.getMemberId());
							updateListView(members);
						}
					}
					return;
				}
			} else if (notifyType == 17) {
				// 解散群
				long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId()) {
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
					}
					// Dissolved or forbidden groups close the screen even when it is not on top,
					// and the toast shows only when it is.
					finish();
					return;
				}

			} else if (notifyType == 18) {
				long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId()) {
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
					}
					finish();
					return;
				}
			}
		}
		// Other notifications, and these types for other groups, go to the base handler.
		super.syncPushFresh(chatType, notifyType, chatMessage);
	}
}
