/*
 * Edits the signed-in user's signature, starting from the "signature" extra. Text goes into a
 * MyEditText, either typed on the soft keyboard or picked from an expression panel run by
 * ExpListManager. inputType holds the mode, switchExpSoft shows one input and hides the other, and
 * keyboard_btn toggles between them. A text watcher keeps a count of characters left under a 140
 * limit. Submit closes if nothing changed, shows a toast when over the limit, and otherwise posts
 * a runnable that sends the signature through UserDao.updateUserInfo; on success the cached
 * profile is updated and the screen slides out.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category Description for Sign
 */

public class ResetSignatureActivity extends AbstractCommonActivity {
	/**
	 * 0 means keyboard mode and 1 means expression-panel mode; switchExpSoft acts on no other
	 * value.
	 */
	private int inputType = 0;
	/**
	 * Characters left under 140, negative when over; set by the text watcher and checked on
	 * submit.
	 */
	private int restNum = 140 ;
	/**
	 * The signature on entry, never null after initView; compared with the trimmed field to detect
	 * changes.
	 */
	private String signature = "";
	private MyEditText signatureControl = null;
	private TextView restText = null;
	private Handler handler = null;	
	private Button inputTypeBtn = null;
	private ExpListManager mExpManager = null;
	private ImageView mArrowImage = null;
	
	/**
	 * A touch on the edit field returns to keyboard mode if panel mode was active. On the toggle
	 * button it hides the keyboard while in panel mode, and on any other view it hides both.
	 * Returning false lets the view still handle the touch.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.edit) {
				if (inputType != 0) {
					inputType = 0;
					switchExpSoft();
				}
			}
			else if(v.getId()==R.id.keyboard_btn) {
				if( inputType != 0) {
					DouDouYouApp.getInstance().hideSoftKeyBoard(ResetSignatureActivity.this) ;
				}
			}
			else {
				mExpManager.setVisibility(false) ;
				DouDouYouApp.getInstance().hideSoftKeyBoard(ResetSignatureActivity.this) ;
			}
			
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initCustomerTitleView(R.layout.signature, R.string.reset_profile_reset_signature_text, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		initView();
	}
	/**
	 * @category Class Interface
	 */
	private void initView() {      
		signature = this.getIntent().getStringExtra("signature") ;
		if ( signature==null ) {
			signature = "" ;
		}
		
		signatureControl = (MyEditText) findViewById(R.id.edit);
		// The panel is built around the edit field with mImageCallback, and its view is added to
		// layout_addview.
		mExpManager = new ExpListManager(this, mImageCallback, signatureControl);
		((LinearLayout) findViewById(R.id.layout_addview)).addView(mExpManager.getExpView(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
		restText = (TextView) findViewById(R.id.rest_text);
		signatureControl.addTextChangedListener(new TextWatcher() {			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}			
			// Counts the whole untrimmed field, including the characters of inserted expression
			// keys. For example, 150 characters give restNum -10, shown in red.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int resetLength = signatureControl.getText().toString().length() ;
				restNum = 140-resetLength;
				
				restText.setText(restNum+"");
				if(restNum<0) {
					restText.setTextColor(Color.RED);
				}
				else {
					restText.setTextColor(-4210753);
				}
			}			
			public void afterTextChanged(Editable s) {
			}
		});
		
		signatureControl.setHint(R.string.reset_profile_signature_hint_text);
		// Because the watcher is already attached, setting the text here starts the counter at 140
		// minus the initial length.
		signatureControl.setText(Utils.StringToCharSequence(signature));
		signatureControl.setSelection(signatureControl.getEditableText().toString().length());
		
		handler = new Handler();
		signatureControl.setOnTouchListener(touchListener);
		// Done submits through the right title button and consumes the action; other actions are
		// not consumed.
		signatureControl.setOnEditorActionListener( new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_DONE ){
					Button nextBtn = (Button) findViewById(R.id.btn_right) ;
					nextBtn.performClick() ;				
					return true ;
				}
				
				return false ;
			}
		}) ;

		inputTypeBtn = (Button) findViewById(R.id.keyboard_btn);
		inputTypeBtn.setOnClickListener(this);
		
		// inputType is still 0 here, so the screen opens in keyboard mode with the panel hidden.
		switchExpSoft();

		enableArrow(R.id.keyboard_btn);
		
		
		// A touch down on the scroll panel forces keyboard mode. It resets inputType, shows the
		// arrow, sets the mode-0 button image, hides the panel and asks the input method to show
		// the keyboard. Returning true consumes every touch on the panel.
		findViewById(R.id.ScrollPanel).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				   switch(event.getAction()){
				     case MotionEvent.ACTION_DOWN:{
						inputType = 0;
						enableArrow(R.id.keyboard_btn);
						inputTypeBtn
								.setBackgroundResource(R.drawable.ico_47_1);
						mExpManager.setVisibility(false);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(signatureControl, 0);
				     }
				     break;
				    }
				    return true;
			}
			
		});
	      
		
	}
	
	/**
	 * Mode 1 shows the panel after 100 ms and hides the keyboard; mode 0 hides the panel and shows
	 * the keyboard. Each branch sets the toggle button image for its mode.
	 */
	private void switchExpSoft() {
		if (inputType == 1) {
			//打开表情界面
			handler.postDelayed(runExp, 100);
			//切换btn图片状态
			inputTypeBtn.setBackgroundResource(R.drawable.ico_47);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		} else if (inputType == 0) {
			//隐藏表情界面
			mExpManager.setVisibility(false);
			
			//弹出键盘
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			//切换btn图片状态
			inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
		}
	}
	
	/**
	 * Makes the panel visible; the self-post is removed right away, so no repeat stays queued.
	 */
	private Runnable runExp = new Runnable() {
		public void run() {
			mExpManager.setVisibility(true);
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bRet = true;
    	// Back clears a pending-request flag and stays on the screen. Otherwise a changed
    	// signature hides the keyboard and panel before the prompt, and an unchanged one gets
    	// default back handling.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if ( bSendingRequest ) {
    			bSendingRequest = false ;
    		}
    		else if ( isNeedExitPrompt()) {
    			//手机软键盘隐藏
    			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
    			
    			//隐藏表情界面
    			mExpManager.setVisibility(false);    
    			
    			showDialog(DIALOG_BACK_PROMPT);  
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
	protected Dialog onCreateDialog(int iDialogID) {
		Dialog cancelDialog = null;
		switch (iDialogID) {
    		case DIALOG_BACK_PROMPT:
    		{
    			cancelDialog = new MyDialog.Builder(this)
					.setTitle(R.string.reset_signature_cancel_title)
					.setMessage(R.string.reset_signature_cancel_content)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						// Leaving after confirmation uses the same slide-out transition as a
						// successful save.
						public void onClick(DialogInterface dialog, int whichButton) {
							ResetSignatureActivity.this.finish();
							ResetSignatureActivity.this.overridePendingTransition(
									R.anim.slideno,
									R.anim.slideoutup);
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
	 * call back for Choose Expression	
	 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {
		// Inserts the key text at the cursor, replaces the whole text with what Utils.toExpress
		// returns, and moves the cursor past the key. For example, a 4-character key at position
		// 10 leaves the cursor at 14.
		public void setImage(Drawable imageDrawable, String imageKey) {
			int start = signatureControl.getSelectionStart();
			
			signatureControl.getText().insert(start, imageKey);
			signatureControl.setText(Utils.toExpress(start, signatureControl.getText(), imageKey));
			signatureControl.setSelection(imageKey.length()+start); 
		}		
	};
	
	/**
	 * The arrow is visible only for the keyboard_btn id; any other id hides it.
	 */
	private void enableArrow(int iSelectID) {
		mArrowImage = (ImageView) findViewById(R.id.keyboard_arrow);
		mArrowImage.setVisibility((R.id.keyboard_btn == iSelectID) ? View.VISIBLE
				: View.GONE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v) ;
		
		switch(v.getId()) {
		case R.id.keyboard_btn: 
		{
			// Toggles the mode; any value other than 0 becomes 0.
			if (inputType == 0) {
				inputType = 1;
			} else {
				inputType = 0;
			}
			
			switchExpSoft();
			
			enableArrow(v.getId());
		}
		break;
		case R.id.btn_right: 
		{
			//手机软键盘隐藏
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			
			//隐藏表情界面
			mExpManager.setVisibility(false); 
			
			// The unchanged check runs before the length check, so an unchanged over-long
			// signature simply closes.
			if( !bSendingRequest ) {			
				String signatureContent = signatureControl.getText().toString().trim() ;
				if ( signatureContent.equals(signature) ) {
					finish() ;
				}
				else if(restNum < 0) {
					Utils.showToast(this, getString(R.string.reset_signature_max_length), Toast.LENGTH_SHORT, -1) ;
				}
				else {
					updateSignature();
				}
			}
		}
		break;
		case R.id.btn_left: 
		{
			
			//手机软键盘隐藏
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			
			//隐藏表情界面
			mExpManager.setVisibility(false);    
			
			if ( isNeedExitPrompt() ) {
				showDialog(DIALOG_BACK_PROMPT);
			}
			else {
				// With nothing changed, the screen finishes 200 ms after the keyboard and panel
				// are hidden above.
				handler.postDelayed( new Runnable(){
					@Override
					public void run() {
						finish() ;			
					}
				}, 200) ;
			}
		}
		break;
		default: 
		{
    		
		}
		break;
		}
	}

	/**
	 * Clears bStopUpdate, then posts runnable with a 2 ms delay on a handler created in this
	 * click, so the request starts from the message queue.
	 */
	private void updateSignature() {
        setLoadingView();
        bStopUpdate = false;
        
		Handler handler = new Handler();
		handler.postDelayed(runnable, 2); 
		
	}
	//更新签名
	private Runnable runnable = new Runnable() {
	    // Builds {"user":{"signature":text}} from the field at run time and sends it for the
	    // current user's id with the session token. On a JSONException it only hides the loading
	    // view and prints the trace, leaving the screen open.
	    public void run() {
		try {
			JSONObject jsonObj = new JSONObject() ;
			jsonObj.put("signature", signatureControl.getText().toString().trim()) ;
			
			JSONObject userObj = new JSONObject() ;
			userObj.put("user", jsonObj) ;
			
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile() ;				
			UserDao userDao = new UserDao(ResetSignatureActivity.this) ;
			userDao.updateUserInfo(ResetSignatureActivity.this, profile.getUser().getId(), userObj, profile.getSessionToken() ) ;
		}
		catch (JSONException e) {
			hideLoadingView() ;

			e.printStackTrace() ;
		}
        }
	};


	@Override
    public void transactionFinished(Object obj) {
    	// Copies the trimmed field into the cached profile's user, then closes with the same
    	// slide-out as the cancel dialog.
    	hideLoadingView();
    	 
    	DouDouYouApp.getInstance().getCurrentProfile().getUser().setSignature(signatureControl.getText().toString().trim());
    	
    	String strPromptMsg = getString(R.string.send_success_text);
    	Utils.showToast(this, strPromptMsg, Toast.LENGTH_SHORT, -1);
    	finish();
		overridePendingTransition(R.anim.slideno, R.anim.slideoutup);
    }
	
	/**
	 * @category Utils
	 */
	private boolean isNeedExitPrompt() {
		
		// True whenever the trimmed field differs from the entry value; both back paths check it
		// before finishing.
		String signatureContent = signatureControl.getText().toString().trim() ;
		
		return !signatureContent.equals(signature) ;
	}

}
