/*
 * Shows a group's card: its icon, name, member summary, notice, owner, location and creation
 * month, plus at most two rows of member avatars. The Group arrives through the app's temp-data
 * slot, which onCreate reads and clears; if no Group is there, the screen closes. When the owner
 * taps the icon or notice, or anyone taps the member row, the group goes back into that slot and
 * an editor screen opens. A RESULT_OK from that screen refreshes the views and sets isChange,
 * which is passed back to the caller on leaving. Push notices about forbidding, dissolving or
 * kicking either close the card or turn it into a non-member view.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMembers;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.GridAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.MyGridView;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCardActivity extends AbstractCommonActivity {

	/**
	 * Request code for the apply screen; the editor screens use the literals 20015 and 20017
	 * instead.
	 */
	private final int REQUEST_APPLY = 10001;
	/**
	 * Lets onResume skip the image reload on the first resume, because the grid is only filled
	 * later by the delayed showMembers.
	 */
	private boolean isFirst = true;
	private ImageView iconView;
	private TextView nameView;
	private TextView midView;
	private TextView noticeView;

	private MyGridView gridView;
	private MyGridAdapter gridAdapter;
	/**
	 * Backs the grid adapter; showMembers fills each map with "Key_Image", "Key_Image_default" and
	 * "Key_Id".
	 */
	private ArrayList<HashMap<String, Object>> memberListData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Gap in pixels between cells, used for both spacing and the cell-size sum.
	 */
	private int GRID_SEP = 5;
	/**
	 * With four columns, at most 2 * 4 = 8 avatars are shown.
	 */
	private int GRID_LINES = 2;
	private int GRID_COLUMN_COUNT = 4;
	/**
	 * Side length of each square cell, recomputed from the measured grid width in showMembers.
	 */
	private int gridWidth = 100;

	private ImageView ownerIconView;
	private TextView ownerNameView;

	private TextView locationView;
	private TextView createTimeView;

	private Button optionBtn;
	/**
	 * Set after any editor returns RESULT_OK, so leaving the card reports RESULT_OK to the caller.
	 */
	private boolean isChange = false;

	private Group group;
	private long selfUserId;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object obj = DouDouYouApp.getInstance().getTempData();
		if (obj != null && obj instanceof Group) {
			group = (Group) obj;
			// Clearing the slot stops the same Group from being picked up again by a later screen.
			DouDouYouApp.getInstance().setTempData(null);

			initCustomerTitleView(R.layout.group_card,
					R.string.group_card_title, TitleBtnEnum.Show_left,
					R.drawable.bg_btn_back, -1);

			initControlView();
		} else {
			finish();
		}

	}

	private void initControlView() {
		handler = new Handler();
		iconView = (ImageView) findViewById(R.id.icon_view);
		nameView = (TextView) findViewById(R.id.text_top);
		midView = (TextView) findViewById(R.id.text_mid);
		noticeView = (TextView) findViewById(R.id.text_notice);

		gridView = (MyGridView) findViewById(R.id.member_grid);

		gridAdapter = new MyGridAdapter(this, memberListData,
				R.layout.item_profile_present, new String[] { "Key_Image" },
				new int[] { R.id.img }, gridView);
		gridView.setHorizontalSpacing(GRID_SEP);
		gridView.setVerticalSpacing(GRID_SEP);
		gridView.setNumColumns(GRID_COLUMN_COUNT);
		// A transparent selector removes the pressed highlight on grid cells.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setAdapter(gridAdapter);

		ownerIconView = (ImageView) findViewById(R.id.owner_view);
		ownerNameView = (TextView) findViewById(R.id.text_owner_name);
		locationView = (TextView) findViewById(R.id.text_location);
		createTimeView = (TextView) findViewById(R.id.text_create_time);
		optionBtn = (Button) findViewById(R.id.operate_view);
		// -1: the current user is not a member of this group
		if (group.getMemberType() == -1) {
			optionBtn.setOnClickListener(this);
			optionBtn.setVisibility(View.VISIBLE);
		} else {
			optionBtn.setVisibility(View.GONE);
		}
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		// Compared with the owner's user id in initView to decide whether editing is offered.
		selfUserId = profile.getUser().getId();

		initView();
	}

	public void initView() {
		GroupMember owner = group.getOwner();
		// The default icon stays when the group has no URL.
		iconView.setImageResource(R.drawable.v470_mr_tou);
		String iconUrl = group.getUrl();
		if (iconUrl != null && !("").equals(iconUrl)) {
			Utils.loadImage(iconView, iconUrl, 100, false, false);
		}
		nameView.setText(group.getName());
		midView.setText(Utils.StringToCharSequence(GroupUtils
				.formatGroupCardMidDiscrib(this, group.getMemberCount(),
						group.getMaxUserSize(), group.getNumber()), this));
		noticeView.setText(group.getNotice());

		// only the owner may edit the group icon and notice
		if (owner.getUserId() == selfUserId) {
			findViewById(R.id.group_info_icon).setVisibility(View.VISIBLE);
			noticeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.v452_profile_006, 0);

			noticeView.setOnClickListener(this);
			findViewById(R.id.group_info).setOnClickListener(this);
		}

		// Gender 1 gives the male placeholder; any other value gives the female one.
		ownerIconView
				.setImageResource(owner.getGender() == 1 ? R.drawable.avatar_m
						: R.drawable.avatar_f);
		iconUrl = owner.getUrl();
		if (iconUrl != null && !("").equals(iconUrl)) {
			Utils.loadImage(ownerIconView, iconUrl, 32, false, false);
		}
		ownerNameView.setText(owner.getMemberNickname());

		locationView.setText(group.getLocation().getAddress());

		SystemSettings setting = DouDouYouApp.getInstance()
				.getSystemSettings();
		// The offset from system settings is added to the creation time and stays zero when no
		// settings are loaded; "yyyy-M" shows only year and month.
		long delay = 0;
		if (setting != null) {
			delay = setting.getDatetime();
		}

		createTimeView.setText(Utils.longTimeToDatetime(delay
				+ group.getCreateTime(), "yyyy-M"));

		// wait for layout so the grid width is known
		Handler h = new Handler();
		// showMembers runs 500 ms later, on the main thread.
		h.postDelayed(new Runnable() {
			public void run() {
				showMembers();
			}
		}, 500);
	}

	private void showMembers() {

		View line = findViewById(R.id.group_sep);
		View layout = findViewById(R.id.layout_member);
		// The row listener is set even when the row is then hidden for an empty member list.
		layout.setOnClickListener(this);

		GroupMembers groupMember = group.getMembers();
		if (groupMember == null || groupMember.getMembers() == null
				|| groupMember.getMembers().size() == 0) {
			layout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);

		} else {

			layout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			// Example: grid width 700 px with 20 dp converting to 40 px gives 660, so each cell is
			// (660 - 3 * 5) / 4 = 161 px after integer division.
			int width = gridView.getWidth() - Utils.dip2px(20.0F);
			gridWidth = (width - ((GRID_COLUMN_COUNT - 1) * GRID_SEP))
					/ GRID_COLUMN_COUNT;
			memberListData.clear();
			List<GroupMember> gl = groupMember.getMembers();
			final int len = gl.size();
			// A group with 12 members shows only the first 8; a group with 3 shows all 3.
			int listSize = (len > (GRID_LINES * GRID_COLUMN_COUNT) ? (GRID_LINES * GRID_COLUMN_COUNT)
					: len);
			for (int i = 0; i < listSize; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				GroupMember o = gl.get(i);

				String url = o.getUrl();
				// Without a URL the image key holds a drawable id; with one it holds the URL, and
				// the gender placeholder goes under "Key_Image_default".
				if (url == null || "".equals(url)) {
					item.put(
							"Key_Image",
							o.getGender() == 1 ? R.drawable.avatar_m
									: R.drawable.avatar_f);
				} else {
					item.put("Key_Image", o.getUrl());
					item.put(
							"Key_Image_default",
							o.getGender() == 1 ? R.drawable.avatar_m
									: R.drawable.avatar_f);
				}
				item.put("Key_Id", o.getUserId());
				memberListData.add(item);
			}

			gridAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a stop, the bitmap cache was released, so the adapter is told to load images again
		// and redraw.
		if (!isFirst && gridAdapter != null) {
			gridAdapter.setIsNeedLoad(true);
			gridAdapter.notifyDataSetInvalidated();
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
		if (gridAdapter != null) {
			gridAdapter.releaseAll();
		}
		super.onDestroy();
	}

	public void clearResource() {
		// The cache is released 100 ms after onStop on the handler created in initControlView, and
		// System.gc only requests a collection.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (gridAdapter != null) {
					gridAdapter.releaseBitmapCache();
				}
			}
		}, 100);
		System.gc();
	}

	/**
	 * Forces every grid cell to a gridWidth by gridWidth square, so the cells line up with the
	 * size computed in showMembers.
	 */
	class MyGridAdapter extends GridAdapter {

		public MyGridAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, GridView gridView) {
			super(context, data, resource, from, to, gridView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);

			view.getLayoutParams().width = gridWidth;
			view.getLayoutParams().height = gridWidth;

			return view;
		}

	}

	public void onClick(View view) {
		super.onClick(view);
		Intent it = null;
		switch (view.getId()) {
		case R.id.btn_left:
			// Title back button: report the changes, if any, then close.
			if (isChange) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.group_info:
			DouDouYouApp.getInstance().setTempData(group);
			it = new Intent(this, SetGroupIconActivity.class);
			// The icon and notice editors share request code 20015, so one result branch refreshes
			// both.
			startActivityForResult(it, 20015);
			break;
		case R.id.text_notice:
			DouDouYouApp.getInstance().setTempData(group);
			it = new Intent(this, SetGroupNoticeActivity.class);
			startActivityForResult(it, 20015);
			break;
		case R.id.layout_member:
			DouDouYouApp.getInstance().setTempData(group);
			it = new Intent(this, GroupMemberActivity.class);
			// The title extra is passed as a string resource id, not as text.
			it.putExtra("title", R.string.group_card_member_label);
			startActivityForResult(it, 20017);
			break;
		case R.id.operate_view:
			long groupId = group.getGroupId();
			// removeQuiteGroup is called with the group id before the apply screen opens.
			DouDouYouApp.getInstance().removeQuiteGroup(groupId);
			it = new Intent(this, GroupApplyActivity.class);
			it.putExtra("group_id", groupId);
			startActivityForResult(it,REQUEST_APPLY);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_APPLY:
				// A successful application closes the card.
				finish();
				break;
			// group icon or notice changed
			case 20015:
				isChange = true;
				// The views are refilled from the same Group object that was placed in the temp
				// slot for the editor.
				String iconUrl = group.getUrl();
				if (iconUrl != null && !("").equals(iconUrl)) {
					Utils.loadImage(iconView, iconUrl, 100, false, false);
				}
				nameView.setText(group.getName());
				noticeView.setText(group.getNotice());

				Group cacheGroup = DouDouYouApp.getInstance()
						.getGroupFromCachMap(group.getGroupId());
				if (cacheGroup != null) {
					cacheGroup.setName(group.getName());
					// Keeps the app's cached copy of the group in step with the new name and icon
					// URL.
					cacheGroup.setUrl(iconUrl);
				}

				break;
			// group members changed
			case 20017:
				isChange = true;
				// Members changed, so the count line and the avatar grid are rebuilt.
				midView.setText(Utils.StringToCharSequence(GroupUtils
						.formatGroupCardMidDiscrib(this, group.getMemberCount(),
								group.getMaxUserSize(), group.getNumber()), this));
				showMembers();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only type 6 notices whose sender id equals this group's id are handled here; every other
	 * notice goes to the superclass.
	 */
	public void syncPushFresh(int type, int noticeType, ChatMessage msg) {
		if (type == 6 && msg != null) {
			// group forbidden
			if (noticeType == 18) {
				long groupId = msg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					// The toast appears only while this screen is on top, but the card closes
					// either way.
					if (mIsTop) {
						Utils.showPopToast(this, null,
								getString(R.string.group_has_forbid));
					}
					if (isChange) {
						setResult(RESULT_OK);
					}

					finish();
					return;
				}
			// group dissolved
			} else if (noticeType == 17) {
				long groupId = msg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					if (mIsTop) {
						Utils.showPopToast(this, null,
								getString(R.string.group_has_dissolve));
					}
					if (isChange) {
						setResult(RESULT_OK);
					}

					finish();
					return;
				}
			// kicked out of the group
			} else if (noticeType == 15) {
				long groupId = msg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					// When the card is not on top, a kick notice is dropped here and is not passed
					// to the superclass either.
					if (!mIsTop) {
						return;
					}
					Utils.showPopToast(this, null,
							getString(R.string.has_kickout_group));
					// A member type of -1 is the same non-member value that initControlView
					// checks, so the apply button is shown again.
					group.setMemberType(-1);
					GroupMembers list = group.getMembers();
					if(list != null){
						// The user is removed by member id before the count line is redrawn.
						list.removeMember(group.getMemberId());

						midView.setText(Utils.StringToCharSequence(GroupUtils
								.formatGroupCardMidDiscrib(this,
										group.getMemberCount(),
										group.getMaxUserSize(), group.getNumber()),
								this));
					}

					optionBtn.setOnClickListener(this);
					optionBtn.setVisibility(View.VISIBLE);
					showMembers();
					return;
				}

			}
		}

		super.syncPushFresh(type, noticeType, msg);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// The back key with pending changes reports RESULT_OK and returns true, so the superclass
		// does not handle it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isChange) {
			setResult(RESULT_OK);
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
	
}
