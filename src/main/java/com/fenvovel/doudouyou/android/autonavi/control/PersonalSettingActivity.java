/*
 * Shows the current user's privacy and notification settings as text labels, and lets each row
 * open an editor or toggle a value. At start it reads Settings from the current profile's user,
 * plus a per-user headphone flag from ShareStoreProcess, and draws each one through an
 * update*Control method that finds its TextView on first use. The footprint, @-mention and sound
 * rows launch SingleChoiceActivity with a title, the current value, option ordinals and labels,
 * and the mute row launches MuteSettingActivity; onActivityResult then refreshes the matching
 * label. The encounter row sends the flipped value to the server and only flips the local setting
 * in transactionFinished(Object), while the headphone row flips and stores its flag locally at
 * once.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil.RightSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil.SceneMode;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingActivity extends AbstractCommonActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_FOOTPRINT_SETTING = 1;
	public static final int REQUEST_MEETCROSS_SETTING = 2;
	public static final int REQUEST_RESET_SOUND_PROMPT = 3;

	public static final int REQUEST_MUTE_SETTING = 4;
	public static final int REQUEST_AT_SETTING = 5;
	public static final int REQUEST_HEADPHONE_PROMPT = 6;

	/**
	 * 0 means off and 1 means on, mirroring whether the stored per-user string is empty.
	 */
	private int headphoneSetting = 0;

	private Settings settings = null;
	private Profile profile = null;

	private TextView footprintSettingControl = null;
	private TextView meetcrossSettingControl = null;
	private TextView atSettingControl = null;
	private TextView muteSettingControl = null;
	private TextView soundSettingControl = null;
	private TextView headphoneSettingControl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.personal_setting,
				R.string.more_personal_setting_text, TitleBtnEnum.Show_left,
				R.drawable.bg_btn_back, -1);
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_ftp_setting).setOnClickListener(this);
		findViewById(R.id.layout_meetcross_setting).setOnClickListener(this);
		findViewById(R.id.layout_at_setting).setOnClickListener(this);
		findViewById(R.id.layout_mute_time).setOnClickListener(this);
		findViewById(R.id.layout_sound_setting).setOnClickListener(this);
		findViewById(R.id.layout_headphone_setting).setOnClickListener(this);

		// Needs a current profile with a user; settings is the same object that
		// transactionFinished later mutates for the encounter value.
		profile = DouDouYouApp.getInstance().getCurrentProfile();
		settings = profile.getUser().getSettings();

		updateFootprintSettingControl(settings.getFootprint());
		updateMeetcrossSettingControl(settings.getEncounter());
		updateAtSettingControl(settings.getAtMe());
		updateMuteSettingControl(settings.getMuteSwitch());
		updateSoundSettingControl(settings.getAlertMode());

		// The key is suffixed with the user id, so each account on the device has its own flag;
		// saveHeadPhoneSetting writes "" or "open", and any non-empty value reads back as on.
		String prompt = ShareStoreProcess.getInstance().getCommonDataByKey(
				"headphone_setting" + profile.getUser().getId());
		if (prompt == null || prompt.length() <= 0) {
			headphoneSetting = 0;
		} else {
			headphoneSetting = 1;
		}

		updateHeadphoneSettingControl(headphoneSetting);
	}

	/**
	 * Maps a RightSettings ordinal to a label; any value other than ALL, FOLLOW or FRIEND,
	 * including NONE or an out-of-range number, falls through to the right2_type_3 label.
	 */
	private void updateFootprintSettingControl(int value) {
		if (footprintSettingControl == null) {
			footprintSettingControl = (TextView) findViewById(R.id.ftp_text);
		}

		if (value == RightSettings.ALL.ordinal()) {
			footprintSettingControl.setText(getString(R.string.right2_type_1));
		} else if (value == RightSettings.FOLLOW.ordinal()) {
			footprintSettingControl.setText(getString(R.string.right2_type_2));
		} else if (value == RightSettings.FRIEND.ordinal()) {
			footprintSettingControl.setText(getString(R.string.right2_type_4));
		} else {
			footprintSettingControl.setText(getString(R.string.right2_type_3));
		}
	}

	private void updateMeetcrossSettingControl(int value) {
		if (meetcrossSettingControl == null) {
			meetcrossSettingControl = (TextView) findViewById(R.id.meetcross_text);
		}

		// Two-state display: only ALL gets the right1_type_1 label, and every other value shows
		// right1_type_2.
		if (value == RightSettings.ALL.ordinal()) {
			meetcrossSettingControl.setText(getString(R.string.right1_type_1));
		} else {
			meetcrossSettingControl.setText(getString(R.string.right1_type_2));
		}
	}

	private void updateAtSettingControl(int value) {
		if (atSettingControl == null) {
			atSettingControl = (TextView) findViewById(R.id.at_text);
		}

		// There is no ALL branch, so a value matching none of these three leaves the label's
		// current text as it is.
		if (value == RightSettings.FOLLOW.ordinal()) {
			atSettingControl.setText(getString(R.string.fri_tab2));
		} else if (value == RightSettings.FRIEND.ordinal()) {
			atSettingControl.setText(getString(R.string.right2_type_4));
		} else if (value == RightSettings.NONE.ordinal()) {
			atSettingControl.setText(getString(R.string.right2_type_3));
		}
	}

	private void updateMuteSettingControl(int value) {
		if (muteSettingControl == null) {
			muteSettingControl = (TextView) findViewById(R.id.mute_time_text);
		}

		// 0 means muting is on and shows the hour range, e.g. from 22 and to 7 gives
		// "22:00-07:00"; any other value shows the disabled label.
		if (value == 0) {
			muteSettingControl.setText(String.format("%02d:00-%02d:00",
					settings.getMuteTimeFrom(), settings.getMuteTimeTo()));
		} else {
			muteSettingControl.setText(getString(R.string.mute_setting_disable));
		}
	}

	private void updateSoundSettingControl(int value) {
		if (soundSettingControl == null) {
			soundSettingControl = (TextView) findViewById(R.id.sound_text);
		}

		// RING and VIBRATE get their own labels; MUTE and any unknown value share the voice3
		// label.
		if (value == SceneMode.RING.ordinal()) {
			soundSettingControl.setText(getString(R.string.personal_setting_voice1));
		} else if (value == SceneMode.VIBRATE.ordinal()) {
			soundSettingControl
					.setText(getString(R.string.personal_setting_voice2));
		} else {
			soundSettingControl
					.setText(getString(R.string.personal_setting_voice3));
		}

	}

	private void updateHeadphoneSettingControl(int headphoneSetting) {
		if (headphoneSettingControl == null) {
			headphoneSettingControl = (TextView) findViewById(R.id.headphone_text);
		}
		headphoneSettingControl
				.setText(headphoneSetting == 0 ? getString(R.string.mute_setting_disable)
						: getString(R.string.mute_setting_enable));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int title;
		Intent intent;
		// The footprint and mute cases use this bundle as is, while the @-mention and sound cases
		// replace it with a fresh one.
		Bundle param = new Bundle();
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.layout_ftp_setting:
			param.putBoolean("save_to_server", true);
			title = R.string.personal_setting_ftp_setting;
			param.putInt("title", title);
			param.putInt("defaultId",
					settings.getFootprint());
			// The four ordinals go in ALL, FOLLOW, FRIEND, NONE order alongside the
			// footprint_right_array labels, with the current footprint value as defaultId.
			param.putIntArray("keyIds", new int[] {
					RightSettings.ALL.ordinal(),
					RightSettings.FOLLOW.ordinal(),
					RightSettings.FRIEND.ordinal(),
					RightSettings.NONE.ordinal() });
			param.putStringArray("contents", this
					.getResources().getStringArray(R.array.footprint_right_array));
			intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtras(param);
			startActivityForResult(intent, REQUEST_FOOTPRINT_SETTING);
			break;
		case R.id.layout_meetcross_setting:
			// No picker here: encounter is a two-state value sent straight to the server.
			sendRequest();
			break;
		case R.id.layout_at_setting:
			param = new Bundle();
			param.putBoolean("save_to_server", true);
			title = R.string.personal_setting_at_label;
			param.putInt("title", title);
			param.putInt("defaultId",
					settings.getAtMe());
			param.putIntArray(
					"keyIds",
					new int[] { RightSettings.FOLLOW.ordinal(),
							RightSettings.FRIEND.ordinal(),
							RightSettings.NONE.ordinal() });
			param.putStringArray("contents", this
					.getResources().getStringArray(R.array.at_right_array));
			intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtras(param);
			startActivityForResult(intent, REQUEST_AT_SETTING);
			break;
		case R.id.layout_mute_time:
			param.putLong("start_time", 0);
			param.putLong("end_time", 0);
			intent = new Intent(this, MuteSettingActivity.class);
			intent.putExtras(param);
			startActivityForResult(intent, REQUEST_MUTE_SETTING);
			break;
		case R.id.layout_sound_setting:
			param = new Bundle();
			param.putBoolean("save_to_server", true);
			title = R.string.personal_setting_sound_prompt;
			param.putInt("title", title);
			param.putInt("defaultId",
					settings.getAlertMode());
			param.putIntArray(
					"keyIds",
					new int[] { SceneMode.RING.ordinal(),
							SceneMode.VIBRATE.ordinal(),
							SceneMode.MUTE.ordinal() });
			param.putStringArray("contents", this
					.getResources().getStringArray(
							R.array.sound_prompt_type_array));
			intent = new Intent(this, SingleChoiceActivity.class);
			intent.putExtras(param);
			startActivityForResult(intent, REQUEST_RESET_SOUND_PROMPT);
			break;
		case R.id.layout_headphone_setting:
			// Flips 0 to 1 or 1 to 0, then persists the flag and relabels the row.
			headphoneSetting = (headphoneSetting == 0) ? 1 : 0;
			saveHeadPhoneSetting();
			break;
		default:
			break;
		}
	}

	private void sendRequest() {
		try {
			setLoadingView();

			JSONObject paramJson = new JSONObject();
			// Sends the inverse of the current value (0 becomes 1, anything else becomes 0),
			// nested as {"user":{"settings":{"encounter":1}}}.
			paramJson
					.put("encounter", settings.getEncounter() == 0 ? 1 : 0);

			JSONObject settingsJson = new JSONObject();
			settingsJson.put("settings", paramJson);

			JSONObject userJson = new JSONObject();
			userJson.put("user", settingsJson);

			UserDao userDao = new UserDao(this);
			userDao.updateUserInfo(this, profile.getUser().getId(), userJson,
					profile.getSessionToken());
		} catch (JSONException e) {
			hideLoadingView();
			e.printStackTrace();
		}
	}

	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		// Applies the same inversion as sendRequest, so the local value matches what was sent as
		// long as it did not change in between.
		settings.setEncounter(settings.getEncounter() == 0 ? 1 : 0);
		updateMeetcrossSettingControl(settings.getEncounter());
	}

	@Override
	public void transactionFinished(int httpStatus, int errorcode,
			String errorMsg) {
		// Failure path: the local encounter value is left untouched, so the label keeps showing
		// the old choice.
		super.transactionFinished(httpStatus, errorcode, errorMsg);
		hideLoadingView();
	}

	protected void saveHeadPhoneSetting() {
		ShareStoreProcess.getInstance().setCommonKeyAndValue(
				"headphone_setting" + profile.getUser().getId(),
				(headphoneSetting == 0) ? "" : "open");
		updateHeadphoneSettingControl(headphoneSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave every label unchanged.
		if (resultCode == RESULT_OK) {
			int result;
			switch (requestCode) {
			case REQUEST_FOOTPRINT_SETTING:
				// A missing "index" extra defaults to 0, which is then treated as a RightSettings
				// ordinal.
				result = data.getIntExtra("index", 0);
				updateFootprintSettingControl(result);
				break;
			case REQUEST_MUTE_SETTING:
				result = data.getIntExtra("result", 0);
				updateMuteSettingControl(result);
				break;
			case REQUEST_AT_SETTING:
				result = data.getIntExtra("index", 0);
				updateAtSettingControl(result);
				break;
			case REQUEST_RESET_SOUND_PROMPT:
				String str = data
						.getStringExtra("value");
				// The sound label is set straight from the returned text instead of going through
				// updateSoundSettingControl, and then the settings object's alert mode is stored
				// under "alert_mode".
				soundSettingControl.setText(str);
				ShareStoreProcess.getInstance().setCommonKeyAndValue(
						"alert_mode",
						String.valueOf(settings.getAlertMode()));
				break;
			}
		}
	}

}
