package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;
import com.fenvovel.doudouyou.android.autonavi.utility.Groups;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.GroupUtils;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.SwitchButton;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONObject;

/**
 * Function: This is Group Menu Page; One can set the gruop configuration at this page.
 * For example, the setting of top group, the setting of blocking message from specified group, etc.
 */
public class GroupMenuActivity extends AbstractCommonActivity {
	private Group group;
	private long selfUserId;
	private SwitchButton setTopBtn, shieldMsgBtn, displayOnProfileBtn;
	private boolean groupChanged = false;  // Whether the setting of the group changes. When exits this page, one can judge whether refresh the display of group info or group MSG according to this flag.
	private int requestType = -1;  // Valid value is 0:Dismiss(owner)/Quit(non-owner), 1:Top, 2:Not Receive any MSG from this group, 3:Display on Profile page. Other than above values, it is invalid.
	private String sessionToken;

	private TextView nicknameView;
	private ImageView iconView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object obj = DouDouYouApp.getInstance().getTempData();
		// Without a Group there is nothing to show, so the page closes before any view is built.
		if (obj == null || (!(obj instanceof Group))) {
			finish();
		} else {
			group = (Group) obj;
			// The shared temp slot is cleared once read, so a later page never picks up this group
			// by mistake.
			DouDouYouApp.getInstance().setTempData(null);
			super.initCustomerTitleView(R.layout.group_menu, R.string.group_menu_title, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
			initView();
		}
	}

	/* Initialize the UI elements of the group setting page. */
	public void initView() {
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		sessionToken = profile.getSessionToken();
		selfUserId = profile.getUser().getId();

		// add event listener
		findViewById(R.id.group_info).setOnClickListener(this);

		// get ICON ImageView
		iconView = (ImageView) findViewById(R.id.icon_view);
		// The default avatar is set first, so the view is not empty when there is no URL or the
		// remote load has not finished.
		iconView.setImageResource(R.drawable.v470_mr_tou);
		String url = group.getUrl();
		if (url != null && !"".equals(url)) {
			Utils.loadImage(iconView, url, 100, false, false);
		}

		// get the Group Name TextView
		TextView tempView = (TextView) findViewById(R.id.text_top);
		tempView.setText(group.getName());

		// get the Group Member Count and Type TextView
		tempView = (TextView) findViewById(R.id.text_mid);
		tempView.setText(Utils.StringToCharSequence(GroupUtils.formatGroupMidDiscrib(this, group.getMemberCount(), group.getMaxUserSize(), group.getDistance()), this));

		// get the Group Number TextView
		tempView = (TextView) findViewById(R.id.text_bottom);
		tempView.setText(getString(R.string.group_card_label) + ": " + group.getNumber());

		// get the Setting Top Group switch button
		setTopBtn = (SwitchButton) findViewById(R.id.set_top_switch_button);
		setTopBtn.setOnClickListener(this);
		if (group.isTop()) {
			setTopBtn.setChecked(true);
		}

		// get the Not Receive MSG from this Group switch button
		shieldMsgBtn = (SwitchButton) findViewById(R.id.shield_message_switch_button);
		shieldMsgBtn.setOnClickListener(this);
		if (group.isDisturb()) {
			shieldMsgBtn.setChecked(true);
		}
		
		// get the Display on Profile switch button
		displayOnProfileBtn = (SwitchButton) findViewById(R.id.display_on_profile_switch_button);
		displayOnProfileBtn.setOnClickListener(this);
		if (group.isDisplay()) {
			displayOnProfileBtn.setChecked(true);
		}

		// Reset Your Group Nickname
		findViewById(R.id.reset_nickname_layout).setOnClickListener(this);

		// get the Group Nickname TextView
		nicknameView = (TextView) findViewById(R.id.nickname_view);
		nicknameView.setText(group.getMemberNickname());

		// get button for Dismiss or Quite Group
		Button optionBtn = (Button) findViewById(R.id.operate_btn);
		optionBtn.setOnClickListener(this);

		// get Manage Group Members
		View manageView = findViewById(R.id.manage_member);

		// get Group Report TextView
		View reportView = findViewById(R.id.report_view);
		reportView.setOnClickListener(this);

		// Normal members cannot manage members, so the entry and its separator line are hidden
		// together.
		if (group.getMemberType() == ConstantUtil.GROUP_MEMEBER_TYPE.NORMAL.ordinal()) {
			manageView.setVisibility(View.GONE);
			findViewById(R.id.sep_line).setVisibility(View.GONE);

			optionBtn.setText(R.string.group_menu_quit);
		} else {
			manageView.setVisibility(View.VISIBLE);
			manageView.setOnClickListener(this);

			if (group.getMemberType() == ConstantUtil.GROUP_MEMEBER_TYPE.OWNER.ordinal()) {
				optionBtn.setText(R.string.group_menu_dissolve);

				// for owner, do not need to report the group.
				reportView.setVisibility(View.GONE);
			} else {
				optionBtn.setText(R.string.group_menu_quit);
			}
		}

		// get button for Inviting Friends
		findViewById(R.id.invite_frd).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The bitmap is detached so the view no longer holds it after the activity goes away.
		if (iconView != null) {
			iconView.setImageBitmap(null);
			iconView.setImageResource(0);
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.group_info: {
			// click Group Card: jump to Group Card Page
			DouDouYouApp.getInstance().setTempData(group);
			// Only the owner's card is started for a result, so edits to the icon or name come
			// back under 20015 and refresh this page. Other members get no refresh.
			if (group.getOwner().getUserId() == selfUserId) {
				startActivityForResult(new Intent(this, GroupCardActivity.class), 20015);
			} else {
				startActivity(new Intent(this, GroupCardActivity.class));
			}
			break;
		}
		case R.id.set_top_switch_button: {
			// Top this group
			requestType = 1;
			// The switch is flipped here, before the request is sent, because transactionFinished
			// reads isChecked() to decide which value to store locally. Sending first and flipping
			// later would store the old state.
			boolean checked = !setTopBtn.isChecked();
			setTopBtn.setChecked(checked);
			// The server takes 1 for on and 0 for off, not a boolean.
			this.updateGroupSetting(R.id.set_top_switch_button, checked ? 1 : 0);
			break;
		}
		case R.id.shield_message_switch_button: {
			// Does not receive message from this group
			requestType = 2;
			boolean checked = !shieldMsgBtn.isChecked();
			shieldMsgBtn.setChecked(checked);
			this.updateGroupSetting(R.id.shield_message_switch_button, checked ? 1 : 0);
			break;
		}
		case R.id.display_on_profile_switch_button: {
			// Yes - show group in profile; No - do not show group in profile
			requestType = 3;
			boolean checked = !displayOnProfileBtn.isChecked();
			displayOnProfileBtn.setChecked(checked);
			this.updateGroupSetting(R.id.display_on_profile_switch_button, checked ? 1 : 0);
			break;
		}
		case R.id.reset_nickname_layout: {
			// Click to reset your group nickname: jump to Reset Group Nickname Page
			Intent intent = new Intent(this, NameActivity.class);
			intent.putExtra("name_type", 1);
			intent.putExtra("group_id", group.getGroupId());
			intent.putExtra("member_id", group.getMemberId());
			intent.putExtra("name", group.getMemberNickname());
			startActivityForResult(intent, 20016);
			break;
		}
		case R.id.manage_member: {
			// Click to Manage Group Members: jump to Manage Group Members Page
			DouDouYouApp.getInstance().setTempData(group);
			Intent intent = new Intent(this, GroupMemberActivity.class);
			intent.putExtra("title", R.string.group_menu_manage_member_label);
			startActivityForResult(intent, 20017);
			break;
		}
		case R.id.invite_frd: {
			// Click to Invite Friends: jump to Invite Friends Page
			DouDouYouApp.getInstance().setTempData(group);
			Intent intent = new Intent(this, GroupMenuInviteActivity.class);
			// This shares request code 20015 with the owner's group card, so returning from either
			// reloads the icon and name.
			startActivityForResult(intent, 20015);
			break;
		}
		case R.id.report_view: {
			// Click the Group Report button: pop up the Group Report Dialog Page
			this.showReportDialog();
			break;
		}
		case R.id.operate_btn: {
			// click Dismiss or Quite Group button
			if (group.getMemberType() == ConstantUtil.GROUP_MEMEBER_TYPE.OWNER.ordinal()) {
				this.showOperateDialog(R.string.group_menu_dissolve_prompt);
			} else {
				this.showOperateDialog(R.string.group_menu_quit_prompt);
			}
			break;
		}
		case R.id.btn_left: {
			if (groupChanged) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
		}
	}

	/* Pops up a dialog to inform whether dismiss this group (the current user is owner) / quite this group (the current user is NOT owner). */
	private void showOperateDialog(int id) {
		new MyDialog.Builder(this).setTitle(R.string.group_menu_title).setMessage(id).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// This is set before the request so transactionFinished takes the dismiss/quit
				// branch.
				requestType = 0;
				setLoadingView();
				if (group.getMemberType() == ConstantUtil.GROUP_MEMEBER_TYPE.OWNER.ordinal()) {
					new GroupDao().dissolveGroup(GroupMenuActivity.this, group.getGroupId(), sessionToken);
				} else {
					new GroupDao().quiteGroup(GroupMenuActivity.this, group.getGroupId(), group.getMemberId(), sessionToken);
				}
			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Do nothing
			}
		}).create().show();
	}

	/* Updates the group setting. */
	private void updateGroupSetting(int id, int value) {
		setLoadingView();
		try {
			JSONObject memberJson = new JSONObject();
			if (id == R.id.set_top_switch_button) {
				memberJson.put("isTop", value);
			} else if (id == R.id.shield_message_switch_button) {
				memberJson.put("isDisturb", value);
			} else if (id == R.id.display_on_profile_switch_button) {
				memberJson.put("isDisplay", value);
			} else {
				// An unknown id sends no request, so no callback will ever hide the loading view.
				// It must be hidden here.
				hideLoadingView();
				return;
			}
			JSONObject requestJson = new JSONObject();
			requestJson.put("member", memberJson);
			new GroupDao().updateGroupSetting(this, group.getGroupId(), group.getMemberId(), requestJson.toString(), sessionToken);
		} catch (Exception e) {
			e.printStackTrace();
			// The request never went out, so this path also has to hide the loading view itself.
			hideLoadingView();
		}
	}

	/* Pops up a dialog to specify the reason to report this group. */
	private void showReportDialog() {
		new AlertDialog.Builder(this).setItems(R.array.report_group_reason_array, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
				case 1:
				case 2:
				case 3:
				// Only items 0 to 4 open the report page, and the index is passed on as
				// reasonType. Any other index is ignored.
				case 4: {
					// jump to the Group Report Page
					Intent intent = new Intent(GroupMenuActivity.this, GroupReportActivity.class);
					intent.putExtra("group_id", group.getGroupId());
					intent.putExtra("reasonType", which);
					startActivity(intent);
					break;
				}
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 20015: {
				groupChanged = true;

				// refresh ICON View
				String url = group.getUrl();
				if (url != null && !"".equals(url)) {
					Utils.loadImage(iconView, url, 100, false, false);
				}

				// refresh Group Name
				TextView tempView = (TextView) findViewById(R.id.text_top);
				tempView.setText(group.getName());
				break;
			}
			case 20016: {
				groupChanged = true;
				// NameActivity must return the new name under "name". The cached member entry for
				// the current user is updated too, so member lists show the same nickname.
				String name = data.getStringExtra("name");
				group.setMemberNickname(name);
				GroupMember member = group.findMember(selfUserId);
				if (member != null) {
					member.setMemberNickname(name);
				}

				// refresh Group Nickname
				nicknameView.setText(name);
				break;
			}
			// Only the member-count line is refreshed here, and groupChanged is left as it was.
			case 20017: {
				// refresh the display of members in the current group
				TextView tempView = (TextView) findViewById(R.id.text_mid);
				tempView.setText(Utils.StringToCharSequence(GroupUtils.formatGroupMidDiscrib(this, group.getMemberCount(), group.getMaxUserSize(), group.getDistance()), this));
				break;
			}
			}
		}
	}

	@Override
	public void transactionFinished(Object content) {
		super.transactionFinished(content);

		// Each branch mirrors the switch state into this page's group and into the app-wide cached
		// copy, when one exists.
		if (requestType == 1) {
			// Set Group Top
			groupChanged = true;
			Group tempGroup = DouDouYouApp.getInstance().getGroupFromCachMap(group.getGroupId());
			boolean checked = setTopBtn.isChecked();
			if (checked) {
				// Set the group top
				group.setTop(1);
				if (tempGroup != null) {
					SystemSettings sysSetting = DouDouYouApp.getInstance().getSystemSettings();
					// With no system settings, 0 is subtracted and the stored time is the device
					// clock. For example, 1,000,000 minus a datetime of 400 stores 999,600.
					long serverTime = sysSetting == null ? 0 : sysSetting.getDatetime();
					tempGroup.setTop(1);
					tempGroup.setIsTopTime(System.currentTimeMillis() - serverTime);
				}
			} else {
				// Set group does not top
				group.setTop(0);
				if (tempGroup != null) {
					tempGroup.setTop(0);
				}
			}
		} else if (requestType == 2) {
			// Disable receiving messages from current group
			groupChanged = true;
			long groupId = group.getGroupId();
			Group tempGroup = DouDouYouApp.getInstance().getGroupFromCachMap(groupId);
			boolean checked = shieldMsgBtn.isChecked();
			if (checked) {
				// Enable disabling messages from current group
				group.setDisturb(1);
				
				// Add the current group to the group that rejects receiving messages
				if (tempGroup != null) {
					tempGroup.setDisturb(1);
				}
				// The profile's disturb list is keyed by the group id as a string.
				DouDouYouApp.getInstance().getCurrentProfile().addDisturbGroup(String.valueOf(groupId));
			} else {
				// Disable disabling messages from current group
				group.setDisturb(0);
				
				// Remove the current group from the group that does not receive the message
				if (tempGroup != null) {
					tempGroup.setDisturb(0);
				}
				DouDouYouApp.getInstance().getCurrentProfile().removeDisturbGroup(String.valueOf(groupId));
			}
		} else if (requestType == 3) {
			// Set current group display status on the Profile page
			Group tempGroup = DouDouYouApp.getInstance().getGroupFromCachMap(group.getGroupId());
			boolean checked = displayOnProfileBtn.isChecked();
			if (checked) {
				// Set current group display on Profile page
				group.setDisplay(1);
				
				if (tempGroup != null) {
					tempGroup.setDisplay(1);
				}
			} else {
				// Set current group does not display on the Profile page
				group.setDisplay(0);
				
				if (tempGroup != null) {
					tempGroup.setDisplay(0);
				}
			}
		} else if (requestType == 0) {
			// Dissolve or quit the current group
			long groupId = group.getGroupId();
			User user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
			Groups userGroups = user.getGroups();
			if (userGroups != null) {
				if (group.getMemberType() == ConstantUtil.GROUP_MEMEBER_TYPE.OWNER.ordinal()) {
					// Remove current group
					userGroups.dissolveGroup(groupId);
					// Set disbanded flag
					user.setIsGroupOwner(0);
				} else {
					// Remove current group
					userGroups.quitGroup(groupId);
				}
			}

			// Clear group memberId
			group.setMemberId(-1L);

			Group tempGroup = DouDouYouApp.getInstance().getGroupFromCachMap(groupId);
			if (tempGroup != null) {
				tempGroup.setMemberType(3);
			}

			// Save the current quit group
			if (!DouDouYouApp.getInstance().isQuiteFromGroup(groupId)) {
				DouDouYouApp.getInstance().addQuiteGroup(group.getGroupId());
			}

			// Leaving with RESULT_OK lets the caller react to the group being gone.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void syncPushFresh(int dataType, int childType, ChatMessage chatMsg) {
		if (dataType == 6 && chatMsg != null) {
			if (childType == 15) {
				// The current user is kicked out of the group
				long groupId = chatMsg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					// The toast is shown only while this page is on top, but the page closes
					// either way.
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
					}
					finish();
					// Returning here keeps a push about this group from also reaching the
					// superclass handler. Pushes about other groups still fall through.
					return;
				}
			} else if (childType == 17) {
				// The current group is dismissed
				long groupId = chatMsg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
					}
					finish();
					return;
				}
			} else if (childType == 18) {
				// The current group is forbidden
				long groupId = chatMsg.getSenderUserId();
				if (groupId == group.getGroupId()) {
					if (mIsTop) {
						Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
					}
					finish();
					return;
				}
			}
		}

		super.syncPushFresh(dataType, childType, chatMsg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This matches the title back button: a result is set only when something changed.
		// Otherwise the default back handling runs with no result.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && groupChanged) {
			setResult(RESULT_OK);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
