/*
 * Runs phone-number sign-up in two steps: request a verification code, then submit the number with
 * that code. It starts from the device's current country dial code and closes at once if no
 * country is found; the user can pick another country through SelectCountryActivity. Requesting a
 * code validates the number, runs ActiveCodeTask in the background, and on success locks the
 * button through a 60-second countdown, with nextClicked blocking overlapping requests. The
 * register button, shown or hidden by the terms checkbox, validates the number and a 6-character
 * code and posts both. On success, transactionFinished opens FinishPhoneRegisterActivity, and an
 * OK result from it closes this screen with OK.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.SystemDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.HashMap;

public class PhoneRegisterActivity extends AbstractCommonActivity {

	/**
	 * Private request codes for the finish-registration and country-picker activities.
	 */
	private final int REQUEST_REGISTER = 10000;
	private final int REQUEST_SELECT_COUNTRY_CODE = 10001;

	private EditText phoneControl;
	private EditText activeCodeControl;
	private Button getActiveCodeBtn;
	private Button registerBtn;
	private TextView countryCodeView;

	/**
	 * Set when a code request starts and cleared on an invalid number, a failed request or the end
	 * of the countdown, so taps during a request or countdown are ignored.
	 */
	private boolean nextClicked = false;

	/**
	 * phoneNum is reloaded from the edit box by isValidatePhone and needPrompt; sendActiveCode and
	 * transactionFinished use whatever was loaded last.
	 */
	private String phoneNum = "";
	private String activeCode = "";
	private String dialCode = "";
	private String countryName = "";

	private CountDownTimer countDownTimer;

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops its callbacks from touching the button after the activity
		// is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	HashMap<String, Object> currentCountry = Utils.getCurrentCountry();
	 	// With no current country the screen shows a toast and finishes without inflating its
	 	// layout, so no view fields are bound.
	 	if (currentCountry == null) {
	 		Utils.showPopToast(this, "", getString(R.string.register_phone_not_support_toast));
	 		finish();
	 	} else {
		 	// toString is called on the map values directly, so both keys must be present.
		 	dialCode = currentCountry.get("Key_DialCode").toString();
		 	countryName = currentCountry.get("Key_DisplayName").toString();
		 	initCustomerTitleView(R.layout.phone_register_layout, R.string.title_signup,
					TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		 	
			initView();
	 	}

	}

	private void initView() {
		countryCodeView = (TextView) findViewById(R.id.country_code_text);
		countryCodeView.setText(countryName + "(" + dialCode
				+ ")");
		countryCodeView.setOnClickListener(this);
		phoneControl = (EditText) findViewById(R.id.phone_edit);
		activeCodeControl = (EditText) findViewById(R.id.activity_code);

		getActiveCodeBtn = (Button) findViewById(R.id.get_activity_code);
		getActiveCodeBtn.setOnClickListener(this);

		CheckBox termsCheckBox = (CheckBox) findViewById(R.id.register_terms_text_prefix);
		termsCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The register button's visibility follows the checkbox's checked state.
						if (isChecked) {
							registerBtn.setVisibility(View.VISIBLE);
						} else {
							registerBtn.setVisibility(View.GONE);
						}
					}
				});
		findViewById(R.id.register_terms_text).setOnClickListener(this);

		// The checkbox listener reads registerBtn only when the box changes, which is after this
		// assignment.
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);

		switch (v.getId()) {
		case R.id.btn_left:
			// The title back button applies the same confirmation rule as the hardware back key in
			// onKeyDown.
			if (needPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
			} else {
				finish();
			}
			break;
		case R.id.get_activity_code:
			if (!nextClicked) {
				nextClicked = true;
				getActiveCode();
			}
			break;
		case R.id.register_btn:
			doCheckActiveCodeRequest();
			break;
		case R.id.register_terms_text:
			Utils.showWebView(this, getString(R.string.register_terms),
					"http://service.example/abouts/agreement", 0);
			break;
		case R.id.country_code_text:
			Intent intent = new Intent(this, SelectCountryActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_COUNTRY_CODE);
			break;
		}
	}

	private void doCheckActiveCodeRequest() {
		boolean b = checkActiveCode();
		if (b) {
			setLoadingView();
			// The handler is created on first use and passed to the RequestHttp built in
			// sendActiveCode.
			if (myHandle == null) {
				myHandle = new CommonHandler(this);
			}
			sendActiveCode();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (needPrompt()) {
				showDialog(DIALOG_BACK_PROMPT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getActiveCode() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		boolean validate = isValidatePhone();
		if (!validate) {
			nextClicked = false;
			Utils.showToast(this, getString(R.string.phone_invalidate_text),
					Toast.LENGTH_SHORT, -1);
			return;
		}
		setLoadingView();

		String phone = "";
		// With dial code "44" and number "7700900123" the request uses "44-7700900123"; an empty
		// dial code sends the bare number.
		if ("".equals(dialCode)) {
			phone = phoneNum;
		} else {
			phone = dialCode + "-" + phoneNum;
		}

		new ActiveCodeTask().execute(new String[] { phone });
	}

	private boolean isValidatePhone() {
		phoneNum = phoneControl.getEditableText().toString();
		// Utils.isMobileNO takes the dial code as well, so the check depends on the selected
		// country.
		return phoneNum != null && !"".equals(phoneNum)
				&& Utils.isMobileNO(dialCode, phoneNum);
	}

	private boolean needPrompt() {
		phoneNum = phoneControl.getEditableText().toString();
		// Any non-empty text triggers the exit prompt, even a number that would fail validation.
		return phoneNum != null && !"".equals(phoneNum);
	}

	// 请求验证码，成功后倒计时60秒，一次1秒
	private class ActiveCodeTask extends AsyncTask<String, Void, Boolean> {
		private SystemDao systemDao;

		@Override
		protected Boolean doInBackground(String... params) {
			// systemDao is kept in a field so onPostExecute can read its error code after a
			// failure.
			systemDao = new SystemDao();
			return systemDao.getPhoneActiveCode(PhoneRegisterActivity.this,
					params[0], true);
		}

		@Override
		public void onPostExecute(Boolean result) {
			hideLoadingView();
			if (result) {
				changeActiveCodeBtnStatus(false);
				// Runs 60 seconds with one-second ticks; each tick shows whole seconds left, e.g.
				// 59500 ms shows 59.
				countDownTimer = new CountDownTimer(60 * 1000, 1000) {

					@Override
					public void onFinish() {
						nextClicked = false;
						changeActiveCodeBtnStatus(true);
					}

					@Override
					public void onTick(long millisUntilFinished) {
						getActiveCodeBtn.setText(MessageFormat.format(
								getString(R.string.register_get_active_disable),
								millisUntilFinished / 1000));
					}
				}.start();

			} else {
				// Only codes 2003 and 2057 get a toast; any other failure just re-enables
				// requesting.
				if (systemDao.getErrorCode() == 2003) {
					Utils.showToast(
							PhoneRegisterActivity.this,
							PhoneRegisterActivity.this
									.getString(R.string.account_phone_exist),
							Toast.LENGTH_SHORT,
							-1);
				} else if (systemDao.getErrorCode() == 2057) {
					Utils.showToast(
							PhoneRegisterActivity.this,
							PhoneRegisterActivity.this
									.getString(R.string.account_phone_not_exist),
							Toast.LENGTH_SHORT,
							-1);
				}
				nextClicked = false;
			}
		}
	}

	private void changeActiveCodeBtnStatus(boolean enable) {
		if (enable) {
			getActiveCodeBtn.setEnabled(true);
			getActiveCodeBtn.setTextColor(getResources().getColor(
					R.color.active_code_color));
			getActiveCodeBtn.setText(R.string.register_get_active_code);
			getActiveCodeBtn
					.setBackgroundResource(R.drawable.bg_get_active_code);
		} else {
			getActiveCodeBtn.setEnabled(false);
			getActiveCodeBtn.setTextColor(getResources().getColor(
					R.color.active_code_disable_color));
			// The starting figure 60 matches the countdown length, so the label is right before
			// the first tick.
			getActiveCodeBtn.setText(MessageFormat.format(
					getString(R.string.register_get_active_disable),
					60));
			getActiveCodeBtn.setBackgroundResource(R.drawable.ipt_001);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.comment_cancel_prompt)
					.setMessage(R.string.register_cancel_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// An OK result from FinishPhoneRegisterActivity is passed on, and this screen closes.
			case REQUEST_REGISTER:
				setResult(RESULT_OK);
				finish();
				break;
			case REQUEST_SELECT_COUNTRY_CODE:
				// Only the country fields and label change; an already typed number is checked
				// against the new dial code the next time it is validated.
				if (data != null) {
					dialCode = data
							.getStringExtra("Key_DialCode");
					countryName = data
							.getStringExtra("Key_DisplayName");
					countryCodeView.setText(countryName + "(" + dialCode
							+ ")");
				}
				break;
			}
		}
	}

	private boolean checkActiveCode() {
		boolean b = isValidatePhone();
		if (!b) {
			Utils.showToast(this, getString(R.string.phone_invalidate_text),
					Toast.LENGTH_SHORT, -1);
			return false;
		}

		activeCode = activeCodeControl.getEditableText().toString();
		// Requires exactly six characters; the content is not otherwise checked.
		if ("".equals(activeCode) || activeCode.length() != 6) {
			Utils.showToast(this, getString(R.string.auth_code_error),
					Toast.LENGTH_SHORT, -1);
			return false;
		}
		return true;
	}

	private void sendActiveCode() {
		StringBuffer temp = new StringBuffer();
		// The number and code are appended as they are, without the dial code; e.g. 7700900123 and
		// 123456 give {authcode:{"mobile":7700900123,"randomCode":123456}}.
		temp.append("{authcode:").append("{\"mobile\":").append(phoneNum);
		temp.append(",\"randomCode\":").append(activeCode).append("}");
		temp.append("}");
		// The request is tied to the app's anonymous session token, since the user is not yet
		// signed in.
		String url = "/accounts/authcode.cn.json"
				+ "?anonymitySession="
				+ DouDouYouApp.getInstance().getAnonymitySessionToken();

		IRequestHttpInterface request;
		request = new RequestHttp(myHandle);

		request.post(url, temp.toString());
		new HttpConnectionRunnable(this, request.getRequestInterface());
	}

	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		Bundle param = new Bundle();
		Intent intent;
		String phone = "";
		if ("".equals(dialCode)) {
			phone = phoneNum;
		} else {
			phone = dialCode + "-" + phoneNum;
		}
		param.putString("phone", phone);
		intent = new Intent(this,
				FinishPhoneRegisterActivity.class);
		intent.putExtras(param);
		startActivityForResult(intent, REQUEST_REGISTER);
	}
}
