/*
 * Edits the remark the signed-in user keeps for another user. The user is identified by the
 * "key_userid" extra, and the current note and nickname come from the "note" and "nickname"
 * extras. Save validates the trimmed text, closes at once if it is unchanged, and otherwise sends
 * it through UserDao.updateUserNote with the session token. On success, transactionFinished adds
 * the note to the profile's in-memory Notes, or removes it when the text is empty, and returns the
 * text to the caller as "name" with RESULT_OK. Leaving with edited text asks for confirmation
 * first.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Note;
import com.fenvovel.doudouyou.android.autonavi.utility.Notes;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * @category Remark
 */
public class ResetRemarkActivity extends AbstractCommonActivity {
	/**
	 * @category Member Variables
	 */
	private long userId = -1;
	/**
	 * The note as it was on entry, never null after onCreate; save and exit both compare the
	 * trimmed field with it.
	 */
	private String name = "";
	
	private EditText nameControl = null;
	
	/**
	 * @category Activity Life Cycle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initCustomerTitleView(R.layout.reset_remark, R.string.remark_title, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.bg_title_save);
		
		userId = getIntent().getLongExtra("key_userid", -1) ;
		
		nameControl = (EditText)findViewById(R.id.remark_view);
		// Go on the keyboard saves by clicking the right title button; returning true consumes
		// every editor action.
		nameControl.setOnEditorActionListener( new TextView.OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ( actionId == EditorInfo.IME_ACTION_GO ){
					Button saveBtn = (Button) findViewById(R.id.btn_right) ;
					saveBtn.performClick() ;
				}
				
				return true ;
			}
		}) ;

		name = getIntent().getStringExtra("note");
		// A missing or empty extra becomes "", so the later equals calls never see null.
		if ( name != null && name.length()>0 ) {
			nameControl.setText(name);
			// Puts the cursor at the end of the prefilled note.
			nameControl.setSelection(nameControl.getEditableText().toString().length());
		}
		else {
			name = "";
		}
		
		String nickname = getIntent().getStringExtra("nickname") ;	  
		((TextView) findViewById(R.id.nickname_view)).setText(nickname);
	}
	/**
	 * @category Class Interface
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v) ;
		
        switch(v.getId()) {
        case R.id.btn_left:
        {
        	DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        	if( isNeedExitPrompt() ) {
        		showDialog(DIALOG_BACK_PROMPT);
        	}
        	else {
        		finish() ;
        	}
        }
        break;
        case R.id.btn_right:
        {
        	DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        	String tempName = nameControl.getText().toString().trim();
        	
        	if (checkRemarkInput(tempName)) {
        		// Unchanged text closes without a request, including clearing a remark that was
        		// already empty.
        		if (!name.equals(tempName)) {
        			setLoadingView() ;
        			
        			UserDao userDao = new UserDao(this);
        			userDao.updateUserNote(this, userId, tempName, DouDouYouApp.getInstance().getCurrentProfile().getSessionToken() );
        		} else {
        			finish();
        		}
        	}
        }
        	break;
		default:
			break;
        }
	}
	
	/**
	 * Empty text passes and means delete the remark, while non-empty text must pass the nickname
	 * rules. For example, "" returns true; text rejected by Utils.isValidateNickname shows a toast
	 * and returns false.
	 */
	private boolean checkRemarkInput(String temp) {
		boolean bRet = false;
		
		if (temp.length() > 0&&!Utils.isValidateNickname(temp)) {
			Utils.showToast(this, getString(R.string.remark_invalid_prompt), Toast.LENGTH_SHORT, -1);
		} else {
			bRet = true;
		}
		return bRet;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back prompts only when the text differs from the original; otherwise it falls through to
    	// default handling.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
    		if ( isNeedExitPrompt() ) {
    			showDialog(DIALOG_BACK_PROMPT);
    			
    			return true;
    		}
    	}
	
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @category Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int iDialogID)
	{
		Dialog cancelDialog = null;
		switch (iDialogID) {
		case DIALOG_BACK_PROMPT:
		{
			cancelDialog = new MyDialog.Builder(this)
			.setTitle(R.string.certified_name_cancel_title)
			.setMessage(R.string.certified_name_cancel_message)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ResetRemarkActivity.this.finish();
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
	 * Only the field is trimmed before it is compared with the original.
	 */
	private boolean isNeedExitPrompt() {
		String tempName = nameControl.getText().toString().trim();
		boolean bRet = false;
		if (!name.equals(tempName)) {
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Error callback: the base class handles the failure first, then a 401 status gets an extra
	 * toast.
	 */
	@Override
	public void transactionFinished(int httpStatus, int errorCode, String errorMsg) {
		super.transactionFinished(httpStatus, errorCode, errorMsg) ;
		
		// 401: no relationship with this user
		if ( httpStatus==401 ){
			Utils.showToast(this, getString(R.string.cannot_add_note_no_relationship), Toast.LENGTH_SHORT, -1);
		}
	}
	
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView() ;
		// The field is reread here rather than taken from the request. The profile's Notes list is
		// created only when the first non-empty note is saved.
		Notes notes = DouDouYouApp.getInstance().getCurrentProfile().getNotes() ;
		String noteName = nameControl.getText().toString().trim() ;
		if ( noteName.length()>0 ) {
			if ( notes==null ) {
				notes = new Notes() ;
				DouDouYouApp.getInstance().getCurrentProfile().setNotes(notes) ;
			}
			
			Note note = new Note() ;
			note.setUserId(userId) ;
			note.setNote(noteName) ;
			notes.addNote(note) ;
		}
		else {
			if ( notes!=null ) {
				notes.removeNote(userId) ;
			}
		}
		
		// The caller receives the saved text under "name"; it is empty after a deletion.
		Bundle result = new Bundle();
	    result.putString("name", noteName);
	    Intent intent = new Intent().putExtras(result);
	    setResult(RESULT_OK, intent);
	    
	    finish() ;
	}
}
