/*
 * Collects an email address and password for sign-up, checks them on the device, and passes them
 * on to EmailRegisterActivity. The next-step title button calls startEmailRegister, which runs
 * validateInput (email blank, format and length checks, then validatePassword). When the input
 * passes, it starts the next screen for a result under request code 10000. A RESULT_OK coming back
 * closes this screen with RESULT_OK as well. Back, from the title button or the key, closes at
 * once when both boxes are blank and otherwise asks through the DIALOG_BACK_PROMPT dialog.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class EmailAddressRegisterActivity extends AbstractCommonActivity {
	/**
	 * Passed to startActivityForResult; onActivityResult reacts only to the result code.
	 */
	private final int requestCode = 10000;
	/**
	 * email and password are filled by validateInput with trimmed text and read by
	 * startEmailRegister after it passes.
	 */
	private String email = "";
	private String password = "";
	private EditText emailEdit = null;
	EditText passwordEdit = null;
	private RegisterUserInfoData registerInfo = null;
	
	/**
	 * initialize views
	 */
	private void initViews() {
		initCustomerTitleView(R.layout.email_address_register, R.string.send_ok, TitleBtnEnum.Show_all, R.drawable.back, R.drawable.next_step_enable);
		
		passwordEdit = (EditText) findViewById(R.id.input_password_edittext);
		emailEdit = (EditText) findViewById(R.id.input_email_edittext);
		
		Button rightButton = ((Button)findViewById(R.id.rightbutton));
		rightButton.setText(getResources().getString(R.string.next_step));
		rightButton.setTextColor(Color.WHITE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.getPaint().setFakeBoldText(false);
		
		final ToggleButton passwordButton = (ToggleButton) findViewById(R.id.input_password_button);
		passwordButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked shows plain text and unchecked masks it; the cursor is then put back at
				// the end of the text.
				passwordEdit.setTransformationMethod(arg1 ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
				passwordEdit.postInvalidate();
				passwordEdit.setSelection(passwordEdit.getEditableText().toString().length());

			}
			
		});
		
		// Turns the toggle on at start; when that changes its state, the listener shows the
		// password in plain text.
		passwordButton.setChecked(true);
	
	}
	
	/**
	 * 
	 * start register, skip to email register activity
	 */
	private void startEmailRegister() {
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		
		if (validateInput()) {
			
			Bundle bundle = new Bundle();
			bundle.putString("key_email_address", email);
			bundle.putString("key_account_pw", password);
			
			
			Intent intent = new Intent(this, EmailRegisterActivity.class);
			// The account type travels as the enum ordinal, so the receiver must read it back with
			// the same enum order.
			intent.putExtra("registe_account_type", EmailRegisterActivity.RegisteType.Email.ordinal());
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 点击返回按钮
	 */
	private void handleBack() {
		// Whitespace-only input in both boxes counts as empty, so the screen closes without the
		// prompt.
		if (isInputEmpty()) {
			finish();
		} else {
			showDialog(DIALOG_BACK_PROMPT);
		}
	}
	

	/**
	 * check if input is empty
	 */
	private boolean isInputEmpty() {
		return Utils.isBlank(emailEdit.getText().toString().trim())
				&& Utils.isBlank(passwordEdit.getText().toString().trim());
	}

	/**
	 * validate user input, password length, characters , email address format
	 * @return boolean
	 */
	private boolean validateInput() {
		boolean flag = false;
		// 邮件地址不可以为空
		email = emailEdit.getText().toString().trim();
		if (Utils.isBlank(email)) {
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.input_mail_is_null), Toast.LENGTH_SHORT, -1);
			return flag;
		} else if (!Utils.isValidateEmail(email)) {
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.email_is_wrong), Toast.LENGTH_SHORT, -1);
			return flag;
		}
		
		int index = email.indexOf('@');
		if(index != -1 && index >= 31)
		{
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.email_is_wrong), Toast.LENGTH_SHORT, -1);
			return flag;
		}

		// 密码验证
		password = passwordEdit.getText().toString().trim();
		if (!validatePassword(password)) {
			return flag;
		}
		
		
		// 通过验证
		flag = true;
		return flag;
	}
	
	/**
	 * 验证密码是否合法：长度4-20个字符
	 */
	public boolean validatePassword(String passwordStr)
	{
		boolean result = false;
		if (Utils.isBlank(passwordStr))
		{
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.input_password_is_null), Toast.LENGTH_SHORT, -1);
			return false;
		}
		
		// Length is counted after trimming: "abc" is too short, 21 characters is too long, and 4
		// to 20 pass.
		if (passwordStr.length() < 4 || passwordStr.length() > 20)
		{
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.password_lenght), Toast.LENGTH_SHORT, -1);
			return false;
		}
	
		// Both Utils checks must hold; either failing gives the same password_char toast.
		if (Utils.isLetterNumberAndUnderline(passwordStr) && !Utils.isContainsChinese(passwordStr))
		{
			result = true;
		}
		else
		{
			Utils.showToast(EmailAddressRegisterActivity.this,
					getString(R.string.password_char), Toast.LENGTH_SHORT, -1);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any other result, such as a cancel on the next screen, leaves this screen open with its
		// input.
		if(resultCode == Activity.RESULT_OK)
		{
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, including ones that do nothing.
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		switch (v.getId()) {
		case R.id.backbutton:
			 handleBack();
			break;
		case R.id.rightbutton:
			startEmailRegister();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();

	}

	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// startEmailRegister goes through this override, so forward navigation from this screen
		// gets the slide-left animation.
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_BACK_PROMPT:
			 dialog = new MyDialog.Builder(this).setTitle(R.string.send_cancel_title).setMessage(
					R.string.send_cancel_btn_desc).setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								return;
							}
					}).create();

			break;
		default:
			dialog = super.onCreateDialog(id);

		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key always goes to handleBack and is consumed, so the default back handling
		// never runs here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handleBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
