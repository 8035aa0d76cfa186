/*
 * Edits one profile text field chosen by the "loveInfoType" extra (0 to 3), each with its own
 * title, JSON key and length limit: 50 characters for type 0 and 120 for the others. onCreate
 * picks the title and limit, initContentView fills the edit box with the "option" extra and keeps
 * a live length counter, and sendRequest checks the length and sends the value through
 * LoveFateDao. transactionFinished returns RESULT_OK to the caller. Leaving with text that differs
 * from the starting value asks for confirmation first.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.LoveFateDao;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetLoveInfoActivity extends AbstractCommonActivity {
	private final int MAX_INPUT_LENGTH = 120;
	private final int MAX_DECLARE_LENGTH = 50;
	private final int MIN_INPUT_LENGTH = 10;
	
	private int gender = 0;
	/**
	 * Used only for the live counter; sendRequest checks against the constants directly.
	 */
	private int maxInputLength = MAX_INPUT_LENGTH;

	private int loveInfoType = -1; //0,making vows; 1,life history; 2, emotion history; 3,ideal mate
	/**
	 * Baseline for needPrompt; a missing extra becomes an empty string.
	 */
	private String oldOption = "";
	private EditText optionEdit = null;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int titleId = 0;
		
		loveInfoType = getIntent().getIntExtra("loveInfoType", -1);
		if(loveInfoType == 0) {
			titleId = R.string.making_vows_label;
			maxInputLength = MAX_DECLARE_LENGTH;
		} else if(loveInfoType == 1) {
			titleId = R.string.life_history_label;
		} else if(loveInfoType == 2) {
			titleId = R.string.emotion_history_label;
		} else if(loveInfoType == 3) {
			// Gender 0 picks the question-4 title, and later the female "too long" message.
			gender = DouDouYouApp.getInstance().getCurrentProfile().getUser().getGender();
			if(gender == 0) {
				titleId = R.string.reset_profile_question4;
			} else {
				titleId = R.string.reset_profile_question3;
			}
		} else {
			finish();
			return;
		}
		
		initCustomerTitleView(R.layout.reset_love_info, titleId, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		// Any exception while building the content view closes the activity.
		try {
			initContentView();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	private void initContentView() {
		oldOption = getIntent().getStringExtra("option");
		if(oldOption == null) {
			oldOption = "";
		}
		
		final TextView optionHintView = (TextView)findViewById(R.id.option_hint);
		final TextView optionRestView = (TextView)findViewById(R.id.option_reset);
		optionEdit = (EditText)findViewById(R.id.option_edit);
		optionEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts trimmed length, so "  hello  " shows 5/120 and keeps the hint visible
				// because 5 is below the 10-character minimum.
				int length = optionEdit.getText().toString().trim().length();
				if(length > maxInputLength) {
					optionRestView.setTextColor(Color.RED);
				} else {
					optionRestView.setTextColor(0xFFBFBFBF);
				}
				optionRestView.setText(String.valueOf(length) + "/" + String.valueOf(maxInputLength));
				optionHintView.setVisibility((length >= MIN_INPUT_LENGTH) ? View.GONE : View.VISIBLE);
			}
		});
		// The watcher is added first so the counter and hint already match the starting text; the
		// cursor is then put at its end.
		optionEdit.setText(oldOption);
		optionEdit.setSelection(optionEdit.getEditableText().toString().length());
	}
	
	@Override
	public void onClick(final View view) {
		super.onClick(view);
		
		switch (view.getId()) {
			case R.id.btn_right:
				sendRequest();
				break;
				
			case R.id.btn_left:
				if(needPrompt()) {
					showDialog(DIALOG_BACK_PROMPT);
				} else {
					finish();
				}
				break;
					
		}
	}
	
	/**
	 * Compares the trimmed current text with the stored starting value.
	 */
	private boolean needPrompt(){
		String optionContent = optionEdit.getEditableText().toString().trim();
		return !optionContent.equals(oldOption);
	}
	
	private void sendRequest() {
		try {
			String optionContent = optionEdit.getEditableText().toString().trim();
			int contentLength = optionContent.length();
			// Empty text passes this check and is sent as an empty string; 1 to 9 characters give
			// a toast and nothing is sent.
			if((contentLength > 0) && (contentLength < 10)) {
				Utils.showToast(ResetLoveInfoActivity.this, getString(R.string.answer_too_short), Toast.LENGTH_SHORT, -1);
				return;
			} else {
				JSONObject applyObj = new JSONObject();
				if(loveInfoType == 0) {
					if(contentLength > MAX_DECLARE_LENGTH) {
						Utils.showToast(ResetLoveInfoActivity.this, getString(R.string.vows_too_long), Toast.LENGTH_SHORT, -1);
						return;
					} else {
						applyObj.put("declaration", optionContent);
					}
				} else if(loveInfoType == 1) {
					if(contentLength > MAX_INPUT_LENGTH) {
						Utils.showToast(ResetLoveInfoActivity.this, getString(R.string.life_history_too_long), Toast.LENGTH_SHORT, -1);
						return;
					} else {
						applyObj.put("lifeHistory", optionContent);
					}
				} else if(loveInfoType == 2) {
					if(contentLength > MAX_INPUT_LENGTH) {
						Utils.showToast(ResetLoveInfoActivity.this, getString(R.string.emotion_history_too_long), Toast.LENGTH_SHORT, -1);
						return;
					} else {
						applyObj.put("emotionalHistory", optionContent);
					}
				} else if(loveInfoType == 3) {
					if(contentLength > MAX_INPUT_LENGTH) {
						Utils.showToast(ResetLoveInfoActivity.this, 
								(gender == 0) ? getString(R.string.ideal_female_too_long) : getString(R.string.ideal_male_too_long), Toast.LENGTH_SHORT, -1);
						return;
					} else {
						applyObj.put("idealMate", optionContent);
					}
				}
				
				// The chosen field is sent with "status" 0, wrapped under "applicant", together
				// with the current user's id and session token.
				if(!"".equals(applyObj.toString())) {
					setLoadingView();
					applyObj.put("status", 0);
					JSONObject requestObj = new JSONObject();
					requestObj.put("applicant", applyObj);
					Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
					LoveFateDao loveDao = new LoveFateDao();
					loveDao.updateLoveFateApplyInfo(ResetLoveInfoActivity.this, requestObj, profile.getUser().getId(), profile.getSessionToken());
				} else {
					finish();
				}
				
			}
		} catch (JSONException e) {
			// Removes the loading view if building the JSON fails.
			e.printStackTrace();
			hideLoadingView();
		}
	}
	
	/**
	 * Tells the caller the value was saved before closing.
	 */
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back asks for confirmation only when the text has changed; otherwise the default key
		// handling runs.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && needPrompt()) {
			showDialog(DIALOG_BACK_PROMPT);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			// Confirming closes the screen without saving; cancel leaves the edit as it is.
			dialog = new MyDialog.Builder(this)
			.setTitle(R.string.cancel_dialog_title)
			.setMessage(R.string.certified_name_cancel_message)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// ignore
				}
			}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
