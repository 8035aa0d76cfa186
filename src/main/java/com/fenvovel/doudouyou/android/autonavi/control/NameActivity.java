/*
 * Edits a nickname: the user's own when name_type is 0, or the member nickname inside a group for
 * any other name_type, which also needs group_id and member_id extras. Save validates the trimmed
 * text, shows the loading view and posts a runnable that builds the JSON body and sends it through
 * UserDao or GroupDao. When transactionFinished is called, it stores or returns the new name and
 * closes the screen. Leaving with changed text asks for confirmation first, and certain push
 * notices about this group close the screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NameActivity extends AbstractCommonActivity {

	/**
	 * 0 means the user's own nickname; any other value means a group member nickname.
	 */
	private int type = 0;
	/**
	 * Both ids default to -1 when the extras are missing.
	 */
	private long groupId;
	private long memberId;
	/**
	 * The name the screen opened with, or "" if none was given; isNeedExitPrompt compares the
	 * current text against it.
	 */
	private String name = "";
	private EditText nameControl = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("name_type", 0);
		groupId = getIntent().getLongExtra("group_id", -1);
		memberId = getIntent().getLongExtra("member_id", -1);
		// The group case needs both ids, so the activity finishes before any layout is set when
		// either id is missing.
		if (type != 0) {
			if (groupId == -1 || memberId == -1) {
				finish();
				return;
			}
		}

		this.initCustomerTitleView(R.layout.reset_profile_item, R.string.reset_profile_item_name, TitleBtnEnum.Show_all, R.drawable.bg_btn_back,
				R.drawable.title_submit);

		nameControl = (EditText) findViewById(R.id.editText);
		nameControl.setHint(R.string.register_nickname_null_prompt);
		nameControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action clicks the save button, so it takes the same validation
				// path; every editor action is consumed.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					Button saveBtn = (Button) findViewById(R.id.btn_right);
					saveBtn.performClick();
				}
				return true;
			}
		});
		name = getIntent().getStringExtra("name");
		if (name != null && name.length() > 0) {
			nameControl.setText(name);
			// Puts the cursor after the prefilled name.
			nameControl.setSelection(nameControl.getEditableText().toString().length());
		} else {
			name = "";
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_right:
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			// Save runs only while bStopUpdate is false.
			if (!bStopUpdate) {
				String tempName = nameControl.getText().toString().trim();
				if (checkNameInput(tempName))
					updateName();
			}
			break;
		case R.id.btn_left:
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);

			if (isNeedExitPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: blank, longer than 10 characters, then Utils.isValidateNickname; the
	 * first failure shows its toast and returns false. For example, an 11-character name gets the
	 * length error.
	 */
	private boolean checkNameInput(String temp) {
		boolean flag = false;
		if (Utils.isBlank(temp)) {
			Utils.showToast(this, getString(R.string.register_nickname_null_prompt), Toast.LENGTH_SHORT, -1);
		} else if (temp.length() > 10) {
			Utils.showToast(this, getString(R.string.register_nickname_length_error), Toast.LENGTH_SHORT, -1);
		} else if (!Utils.isValidateNickname(temp)) {
			Utils.showToast(this, getString(R.string.register_nickname_constant), Toast.LENGTH_SHORT, -1);
		} else {
			flag = true;
		}

		return flag;
	}

	private void updateName() {
		setLoadingView();
		bStopUpdate = false;
		// The handler belongs to the main thread, so the request runs there about 2 ms after the
		// click returns.
		Handler handler = new Handler();
		handler.postDelayed(runnable, 2);
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			try {
				Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
				String name = nameControl.getText().toString().trim();
				String session = profile.getSessionToken();
				JSONObject jsonObj = new JSONObject();
				// The own-name body is {"user":{"nickname":...}} passed as an object, while the
				// group body is {"member":{"nickname":...}} passed as a string.
				if (type == 0) {
					jsonObj.put("nickname", name);
					JSONObject userObj = new JSONObject();
					userObj.put("user", jsonObj);
					UserDao userDao = new UserDao(NameActivity.this);
					userDao.updateUserInfo(NameActivity.this, profile.getUser().getId(), userObj, session);
				} else {
					JSONObject paramJson = new JSONObject();
					paramJson.put("nickname", name);
					JSONObject settingsJson = new JSONObject();
					settingsJson.put("member", paramJson);
					GroupDao groupDao = new GroupDao();
					groupDao.updateGroupSetting(NameActivity.this, groupId, memberId, settingsJson.toString(), session);
				}
			} catch (JSONException e) {
				hideLoadingView();
				e.printStackTrace();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			// When the trimmed text differs from the original, back shows the confirm dialog and
			// consumes the key.
			if (isNeedExitPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			// OK closes the screen without saving; Cancel only dismisses the dialog.
			MyDialog.Builder alertCancelBuilder = new MyDialog.Builder(this);
			result = alertCancelBuilder.setTitle(R.string.certified_name_cancel_title).setMessage(R.string.certified_name_cancel_message)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							NameActivity.this.finish();
						}
					}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	private boolean isNeedExitPrompt() {
		String tempName = nameControl.getText().toString().trim();
		// The comparison uses trimmed text, so "Tom " typed over "Tom" counts as unchanged and
		// gives no prompt.
		return !name.equals(tempName);
	}

	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		// The profile nickname is set only for type 0. Only the group case returns the new name
		// through setResult.
		if (type == 0) {
			DouDouYouApp.getInstance().getCurrentProfile().getUser().setNickname(nameControl.getText().toString().trim());
		} else {
			Intent intent = new Intent();
			intent.putExtra("name", nameControl.getText().toString().trim());
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void syncPushFresh(int type, int noticeType, ChatMessage chatMessage) {
		// For type 6 notices whose sender id equals this group's id, notice types 15, 17 and 18
		// each show their own pop toast when the activity is on top, then close it without passing
		// the notice to the base class.
		if (type == 6) {
			if (chatMessage != null) {
				if (noticeType == 15) {
					long id = chatMessage.getSenderUserId();
					if (groupId == id) {
						if (mIsTop) {
							Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
						}
						finish();
						return;
					}
				} else if (noticeType == 17) {
					long id = chatMessage.getSenderUserId();
					if (groupId == id) {
						if (mIsTop) {
							Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
						}
						finish();
						return;
					}
				} else if (noticeType == 18) {
					long id = chatMessage.getSenderUserId();
					if (groupId == id) {
						if (mIsTop) {
							Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
						}
						finish();
						return;
					}
				}
			}
		}
		super.syncPushFresh(type, noticeType, chatMessage);
	}
}
