/*
 * Lets the signed-in user change their password. The screen shows the stored user name and takes
 * the current password, the new password and a repeat of the new one; the right title button
 * submits them. onClick runs checkInput, which reads the three fields into member strings and
 * stops at the first problem with a toast. If all checks pass, onClick shows the loading view and
 * passes the Base64-encoded old and new passwords and the session token to UserDao. The success
 * callback transactionFinished stores the new password under the "password" key and closes the
 * screen, and leaving with any field non-empty first asks for confirmation.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Base64;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class ResetPasswordActivity extends AbstractCommonActivity {
	/**
	 * @category Member variables
	 */
	private EditText originPasswordControl = null;
	private EditText newPasswordControl = null;
	private EditText confirmPasswordControl = null;
	/**
	 * Trimmed field contents, overwritten by both checkInput and isNeedExitPrompt; onClick and
	 * transactionFinished read whatever was last captured here.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	private String confirmPassword = "";
	
	/**
	 * @category Activity Life Cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		// initView must run after this, since it looks up views in the reset_password layout
		// loaded here.
		initCustomerTitleView(R.layout.reset_password, R.string.more_reset_password_text, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		initView();
	}
	
	private void initView() {
		// Only the user name is shown from the stored login info; the current-password check reads
		// a separate "password" entry.
		RegisterUserInfoData registerData = ShareStoreProcess.getInstance().getUserLoginInfo();
        TextView nameControl = (TextView) findViewById(R.id.nickName);
		nameControl.setText(registerData.getUserName());
		originPasswordControl = (EditText) findViewById(R.id.origin_password_edittext);
		newPasswordControl = (EditText) findViewById(R.id.new_password_edittext);
		confirmPasswordControl = (EditText) findViewById(R.id.confirm_pssword_edittext);
		
		// The keyboard's Go action submits by clicking the right title button; returning true
		// consumes every editor action, Go or not.
		confirmPasswordControl.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_GO ){
					imageBtn_right.performClick() ;
				}
				return true;
			}
			
		}) ;
		
        // Hardware Enter on key-down also submits; returning false leaves the event unconsumed.
        confirmPasswordControl.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
					imageBtn_right.performClick() ;
				}
				return false;
			}
        	
        }) ;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure. The current password must be 4 to
	 * 20 characters after trimming and match the stored one. The new password must be non-blank
	 * and 4 to 20 characters, and the confirmation must be non-blank and equal to it. For example,
	 * a new password "abc" fails the length check at 3 characters, before the confirmation is
	 * read.
	 */
	private boolean checkInput() {
		boolean bRet = false;
		
		oldPassword = originPasswordControl.getText().toString().trim() ;
		if ("".equals(oldPassword)) {
			Utils.showToast(this, getString(R.string.register_passwrod_null_error), Toast.LENGTH_SHORT, -1);
			return bRet;
		}
		else {
			int nLength = oldPassword.length() ;
			if ( nLength<4 || nLength>20 ){
				Utils.showToast(this, getString(R.string.register_username_length_error), Toast.LENGTH_SHORT, -1);
				return bRet ;
			}
		}
		
		// A wrong current password is rejected locally, without a network call.
		if ( !oldPassword.equals(ShareStoreProcess.getInstance().getDataByKey("password")) ){
			Utils.showToast(this, getString(R.string.error_origin_password_text), Toast.LENGTH_SHORT, -1) ;
			return bRet ;
		}

		newPassword = newPasswordControl.getText().toString().trim() ;
		if (Utils.isBlank(newPassword)) {
			Utils.showToast(this, getString(R.string.register_passwrod_null_error), Toast.LENGTH_SHORT, -1);
			return bRet;
		} else {
			int nLength = newPassword.length() ;
			if ( nLength<4 || nLength>20 ){
				Utils.showToast(this, getString(R.string.register_username_length_error), Toast.LENGTH_SHORT, -1);
				return bRet ;
			}
		}

		// The confirmation needs no length check of its own: to pass the equality test it must
		// match a new password that is already 4 to 20 characters.
		confirmPassword = confirmPasswordControl.getText().toString().trim() ;
		if (Utils.isBlank(confirmPassword)) {
			Utils.showToast(this, getString(R.string.register_passwrod_null_error), Toast.LENGTH_SHORT, -1);
			return bRet;
		}
		
		if ( !newPassword.equals(confirmPassword) ) {
			Utils.showToast(this, getString(R.string.confirm_password_error), Toast.LENGTH_SHORT, -1);
			return bRet ;
		}

		bRet = true;
		return bRet;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v) ;
		
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		
		switch ( v.getId() ) {
		case R.id.btn_left:
		{
			if ( isNeedExitPrompt() ) {
				showDialog(DIALOG_BACK_PROMPT) ;
			}
			else {
				finish();
			}
		}
		break;
		case R.id.btn_right:
		{
			// Submissions are ignored while a request is marked as sending.
			if( !bSendingRequest ) {
				if ( checkInput() ) {
					setLoadingView();
					
					UserDao userDao = new UserDao(this);
					// Both passwords are sent as Base64 of their default-charset bytes, together
					// with the current session token.
					userDao.updatePasswordInfo(this, Base64.encode(oldPassword.getBytes()), Base64.encode(newPassword.getBytes()), DouDouYouApp.getInstance().getCurrentProfile().getSessionToken() ) ;
				}
			}
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = true;
    	// Back first clears a pending-request flag and stays on the screen. If no request is
    	// pending, back prompts when any field has text, and uses default handling only when all
    	// three fields are empty.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if ( bSendingRequest ) {
    			bSendingRequest = false ;
    		}
    		else if ( isNeedExitPrompt() ) {
    			showDialog(DIALOG_BACK_PROMPT) ;
    		}
    		else {
    			bRet = super.onKeyDown(keyCode, event);
    		}
    	}
    	else {
    		bRet = super.onKeyDown(keyCode, event);
    	}
    	
    	return bRet ;
	}
	
	@Override
    public void transactionFinished(Object obj) {   	
    	hideLoadingView();
    	
    	String strPromptMsg = getString(R.string.reset_profile_update_success_text);
    	Utils.showToast(this, strPromptMsg, Toast.LENGTH_SHORT, -1);
    	ShareStoreProcess.getInstance().setKeyAndValue("password", newPassword);
    	finish() ;
    }
    /**
     * @category Dialog
     */
    @Override
    protected Dialog onCreateDialog(int iDialogID)
    {
    	Dialog cancelDialog = null;
    	switch (iDialogID) {
    		// Confirm finishes the screen and discards the typed passwords; cancel only dismisses
    		// the dialog.
    		case DIALOG_BACK_PROMPT:
    		{
    			cancelDialog = new MyDialog.Builder(this)
					.setTitle(R.string.reset_password_cancel_title)
					.setMessage(R.string.reset_password_cancel_message)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish() ;
						}
					})
					.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
    		}
    		break;
    		default:
    		{
    			cancelDialog = super.onCreateDialog(iDialogID) ;
    		}
    		break ;
    }
    	return cancelDialog;
    }
  
	/**
	 * True when any field has non-whitespace text, so fields holding only spaces let back exit
	 * without asking. As a side effect it overwrites all three member strings.
	 */
	private boolean isNeedExitPrompt() {
		oldPassword = originPasswordControl.getText().toString().trim() ;
		newPassword = newPasswordControl.getText().toString().trim() ;
		confirmPassword = confirmPasswordControl.getText().toString().trim() ;
		
		boolean bRet = false;
		if (!"".equals(oldPassword)||!"".equals(newPassword)||!"".equals(confirmPassword)) {
			bRet = true;
		}
		
		return bRet;
	}
}
