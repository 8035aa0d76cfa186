/*
 * Edits the user's mute setting: a toggle turns muting on or off, and two wheels pick a start hour
 * and an end hour. The first wheel's items start at hour 0 and the second's at hour 1, so a wheel
 * index is its hour minus that wheel's start. setScrollVale keeps the two hours from being equal
 * and refreshes the time label. Submitting sends only the fields that changed through UserDao. On
 * success, transactionFinished copies the new values into the profile's Settings and returns the
 * result to the caller, and onDestroy stores whatever Settings holds in the shared store.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.AbstractWheelTextAdapter;
import com.fenvovel.doudouyou.android.autonavi.control.view.OnWheelScrollListener;
import com.fenvovel.doudouyou.android.autonavi.control.view.WheelView;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MuteSettingActivity extends AbstractCommonActivity {

	/**
	 * Gives 24 hourly labels from start onwards: with start 1, index 0 shows 01:00 and index 23
	 * shows 24:00.
	 */
	private class InternalMuteTimeAdapter extends AbstractWheelTextAdapter {

		private int start = 0;

		protected InternalMuteTimeAdapter(Context context, int start) {
			super(context, R.layout.wheel_time_item, 0);
			setItemTextResource(R.id.text);
			this.start = start;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView tempView = (TextView) view.findViewById(R.id.text);

			// The label is recomputed from start plus index each time, so a recycled cachedView
			// never keeps an old hour.
			tempView.setText(String.format("%02d:00", start + index));

			return view;
		}

		@Override
		public int getItemsCount() {
			return 24;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format("%02d:00", start + index);
		}
	}

	private ToggleButton toggleButton = null;
	private Settings setting = null;
	private WheelView firstWheel = null;
	private WheelView secondWheel = null;
	/**
	 * The hour offsets of the two wheels. Every conversion between a stored hour and a wheel index
	 * adds or subtracts these.
	 */
	private int firstWheelStart = 0;
	private int secondWheelStart = 1;
	private View bottomView = null;
	private TextView timeControl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.mute_setting,
				R.string.mute_setting_title, TitleBtnEnum.Show_all,
				R.drawable.bg_btn_back, R.drawable.title_submit);
		initView();
	}

	private void initView() {
		toggleButton = (ToggleButton) findViewById(R.id.btn_toggle);
		// Shows the wheels and the time label only while the toggle is checked. A checked toggle
		// means muting is on.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bottomView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				timeControl.setVisibility(!isChecked ? View.GONE : View.VISIBLE);
			}
		});

		timeControl = (TextView) findViewById(R.id.text_time);

		bottomView = findViewById(R.id.layout_time_control);
		setting = DouDouYouApp.getInstance().getCurrentProfile().getUser()
				.getSettings();
		// Stored hours are turned into wheel indexes by subtracting each wheel's start. For
		// example, a stored end hour of 7 becomes second-wheel index 6.
		initTimeControl(setting.getMuteTimeFrom() - firstWheelStart,
				setting.getMuteTimeTo() - secondWheelStart);

		// A muteSwitch of 0 means muting is on, which is why 0 maps to checked here and checked
		// maps back to 0 in sendRequest.
		toggleButton.setChecked(setting.getMuteSwitch() == 0);
	}

	private void initTimeControl(int startTime, int endTime) {
		firstWheel = (WheelView) this.findViewById(R.id.first_column);
		InternalMuteTimeAdapter firstMuteTimeAdapter = new InternalMuteTimeAdapter(
				this, firstWheelStart);
		firstWheel.setViewAdapter(firstMuteTimeAdapter);
		firstWheel.setCyclic(false);
		firstWheel.setCurrentItem(startTime);
		secondWheel = (WheelView) this.findViewById(R.id.second_column);
		InternalMuteTimeAdapter secondMuteTimeAdapter = new InternalMuteTimeAdapter(
				this, secondWheelStart);
		secondWheel.setViewAdapter(secondMuteTimeAdapter);
		secondWheel.setCyclic(false);
		secondWheel.setCurrentItem(endTime);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The same listener serves both wheels, and the wheel's id tells setScrollVale
				// which wheel moved.
				setScrollVale(wheel.getId(), String.valueOf(wheel.getCurrentItem()));
			}
		};
		firstWheel.addScrollingListener(scrollListener);
		secondWheel.addScrollingListener(scrollListener);
		// An id of -1 matches neither wheel, so this call only fills in the label from the initial
		// positions.
		setScrollVale(-1, "");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_right:
			sendRequest();
			break;
		case R.id.btn_left:
			finish();
			break;
		}

	}

	/**
	 * When both wheels show the same hour, the wheel that did not move is nudged away from it. For
	 * example, if the first wheel is scrolled to index 5 (05:00) while the second sits at index 4
	 * (also 05:00), the second moves to index 5, which is 06:00.
	 */
	public void setScrollVale(int id, String scrollValue) {
		int firstWheelIndex = this.firstWheel.getCurrentItem();
		int secondWheelIndex = this.secondWheel.getCurrentItem();

		if (firstWheelStart + firstWheelIndex == secondWheelStart
				+ secondWheelIndex) {
			if (id == firstWheel.getId()) {
				secondWheel.setCurrentItem(++secondWheelIndex);
			} else if (id == secondWheel.getId()) {
				firstWheel.setCurrentItem(--firstWheelIndex);
			}
		}
		timeControl.setText(String.format("%02d:00-%02d:00", firstWheelStart
				+ firstWheelIndex, secondWheelStart + secondWheelIndex));
	}

	@Override
	protected void onDestroy() {

		// Writes the values Settings holds now: the new ones after a successful update, otherwise
		// the ones loaded at start.
		if (setting != null) {
			ShareStoreProcess.getInstance().setCommonKeyAndValue(
					"mute_setting", String.valueOf(setting.getMuteSwitch()));

			ShareStoreProcess.getInstance().setCommonKeyAndValue("mute_begin",
					String.valueOf(setting.getMuteTimeFrom()));

			ShareStoreProcess.getInstance().setCommonKeyAndValue("mute_end",
					String.valueOf(setting.getMuteTimeTo()));
		}
		super.onDestroy();
	}

	/**
	 * Builds {"user":{"settings":{...}}} and sends it as an update for the current user with the
	 * session token. If the switch changed, it sends the switch and both hours. If the switch is
	 * unchanged and either muting is off or the hours are the same, it sends nothing and closes.
	 * Otherwise it sends only the hours. For example, with muting on, stored hours 22 to 7 and new
	 * hours 23 to 7, only muteTimeFrom and muteTimeTo are sent.
	 */
	private void sendRequest() {

		try {
			newFirstValue = firstWheel.getCurrentItem() + firstWheelStart;
			newSecondValue = secondWheel.getCurrentItem() + secondWheelStart;
			setLoadingView();
			JSONObject userJson = new JSONObject();

			newSetting = toggleButton.isChecked() ? 0 : 1;

			int muteSetting = setting.getMuteSwitch();

			if (muteSetting != newSetting) {
				JSONObject settingJson = new JSONObject();
				userJson.put("settings", settingJson);
				settingJson.put("muteSwitch", newSetting);
				settingJson.put("muteTimeFrom", newFirstValue);
				settingJson.put("muteTimeTo", newSecondValue);

			} else {

				if (muteSetting != 0
						|| (setting.getMuteTimeFrom() == newFirstValue && setting
								.getMuteTimeTo() == newSecondValue)) {
					hideLoadingView();
					finish();
					return;

				} else {
					JSONObject settingJson = new JSONObject();

					userJson.put("settings", settingJson);
					settingJson.put("muteTimeFrom", newFirstValue);
					settingJson.put("muteTimeTo", newSecondValue);

				}

			}
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			JSONObject requstJson = new JSONObject();
			requstJson.put("user", userJson);
			new UserDao(this).updateUserInfo(this, profile.getUser()
					.getId(), requstJson, profile.getSessionToken());

		} catch (JSONException e) {
			e.printStackTrace();
			hideLoadingView();
			finish();
		}

	}

	/**
	 * These hold the submitted values from sendRequest until the success callback writes them into
	 * Settings.
	 */
	private int newFirstValue;
	private int newSecondValue;
	private int newSetting;

	@Override
	public void transactionFinished(Object object) {
		hideLoadingView();
		Utils.showToast(this, getString(R.string.reset_profile_update_success_text), Toast.LENGTH_LONG, -1);
		// Applies the values to the local Settings only after the server accepts them, so
		// onDestroy then stores the new state.
		setting.setMutSwitch(newSetting);
		setting.setMuteTimeFrom(newFirstValue);
		setting.setMuteTimeTo(newSecondValue);
		Bundle result = new Bundle();
		// Sends the toggle state back to the caller in the same 0 = on, 1 = off form as
		// muteSwitch.
		result.putInt("result", toggleButton.isChecked() ? 0 : 1);
		Intent intent = new Intent().putExtras(result);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	@Override
	public void transactionFinished(int httpStatus,
			int errorcode, String errorMsg) {
		super.transactionFinished(httpStatus, errorcode,
				errorMsg);
		// On failure the base class handles the error first, then the screen closes with Settings
		// unchanged.
		finish();
	}

}
