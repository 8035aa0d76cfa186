/*
 * Lets the user type a report of up to 140 characters, switching between the soft keyboard and an
 * expression panel, then sends or returns it. The "reportType" extra picks the path: 0 posts a
 * JSON review for a medium or comment over HTTP, 1 sends a user report through UserDao, and any
 * other value hands the text back as the activity result. Both network paths end in
 * transactionFinished, which shows a success toast and closes the screen. Leaving by the back key
 * or the left title button asks for confirmation while the trimmed text is non-empty.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AbstractCommonActivity {
	/**
	 * Stays -1 when the "medium_type" extra is absent, which makes onCreate finish for reportType
	 * 0; reportShow only posts for values 0, 1, 2 and 4.
	 */
	private int mediumType = -1; 
	private int inputType = 0; //0，键盘输入；1，表情输入  
	/**
	 * Recomputed on every text change and checked on submit, so a negative value blocks sending.
	 */
	private int restNum = 140;
	private int reportType = 0; // 0, report show; 1, report user; otherwise the content is returned as result.
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	/**
	 * Target id for both report paths; only reportType 1 rejects a missing id.
	 */
	private long mId = -1;
	
	/**
	 * Prepended to the typed text only for reportType 1; the extra may be null, which the submit
	 * branch turns into an empty prefix.
	 */
	private String preContent = "";
	
	/**
	 * Created in initView before switchExpSoft runs, because switchExpSoft posts runExp on it when
	 * inputType is 1.
	 */
	private Handler handler = null;
	private TextView restText = null;
	private Button inputTypeBtn = null;
	private ImageView mArrowImage = null;
	private MyEditText reportControl = null;
    private ExpListManager mExpManager = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller can pass "SCREEN_ORIENTATION"; portrait is used when the extra is absent.
		screenOrientation = getIntent().getIntExtra(
				"SCREEN_ORIENTATION",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(screenOrientation);        
		initCustomerTitleView(R.layout.signature, R.string.show_detail_report, TitleBtnEnum.Show_all, R.drawable.bg_btn_back, R.drawable.title_submit);
		// In landscape the soft keyboard is kept hidden when the window opens.
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}		
		reportType = getIntent().getIntExtra("reportType", 0);
		// Each report type checks its own required extra and finishes before building any views
		// when it is missing; other reportType values skip both checks.
		if (reportType == 0) {
			mId = getIntent().getLongExtra("id", -1);
			mediumType = getIntent().getIntExtra("medium_type", -1);
			if (mediumType == -1) {
				finish();
				return;
			}
		} else if (reportType == 1) {
			mId = getIntent().getLongExtra("id", -1);
			if (mId == -1) {
				finish();
				return;
			}
		} 		
		initView();
	}
	
	private void initView() {
		preContent = getIntent().getStringExtra("pre_content");
		
        reportControl = (MyEditText)findViewById(R.id.edit);
        
        // The callback field is already set by the field initializer, and reportControl is
        // assigned just above because the callback writes into it.
        mExpManager = new ExpListManager(this, mImageCallback, reportControl);
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_addview);
	    layout.addView(mExpManager.getExpView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
	    
	    restText = (TextView)findViewById(R.id.rest_text);
		reportControl.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Counts the untrimmed length, so spaces also use up the limit: 145 characters give
			// restNum -5, the counter turns red and submit shows the max-length toast.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int resetLength = reportControl.getText()
						.toString().length();
				restNum = 140 - resetLength;
				restText.setText("" + restNum);
				if(restNum < 0) {
					restText.setTextColor(Color.RED);
				} else {
					restText.setTextColor(0xFFBFBFBF);
				}
			}
		});
		reportControl.setHint(R.string.report_hint);
		handler = new Handler();
        reportControl.setOnTouchListener(touchListener);
		// Pressing the IME Done action clicks the title's right button, so it follows the same
		// submit path as a tap.
		reportControl.setOnEditorActionListener(new OnEditorActionListener(){
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					Button saveBtn = (Button)findViewById(R.id.btn_right);
			        saveBtn.performClick();   
			        result = true;
				}
				return result;
			}
			
		});
		
		inputTypeBtn = (Button)findViewById(R.id.keyboard_btn);
		inputTypeBtn.setOnClickListener(this);
		
		switchExpSoft();//初始化为显示输入框

		enableArrow(R.id.keyboard_btn);
		
		// A touch-down anywhere on the scroll panel forces keyboard mode, hides the expression
		// panel and asks for the keyboard; returning true consumes every event on that panel.
		findViewById(R.id.ScrollPanel).setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(final View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
						inputType = 0;
						enableArrow(R.id.keyboard_btn);
					inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
						mExpManager.setVisibility(false);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(reportControl, 0);
				}
				
				return true;
			}
		});
	}
	
    // Shows the expression list, posted with a delay from switchExpSoft
    private Runnable runExp = new Runnable(){

        public void run() {
            mExpManager.setVisibility(true);
            handler.postDelayed(this, 0);
            handler.removeCallbacks(runExp);
        }};
        
    private void switchExpSoft(){
        // In expression mode the panel appears 100 ms later through runExp while the keyboard is
        // hidden now; in keyboard mode the panel is hidden at once.
        if(inputType == 1){
            handler.postDelayed(runExp, 100);
            inputTypeBtn.setBackgroundResource(R.drawable.ico_47);
            DouDouYouApp.getInstance().hideSoftKeyBoard(this);
        }
        else if(inputType == 0){
            mExpManager.setVisibility(false);
            DouDouYouApp.getInstance().showSoftKeyBoard(this);
            inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
        }
    }
    
    	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While a request is in flight, back only clears the sending flag and stays on the screen;
		// otherwise non-empty text opens the discard prompt instead of closing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (bSendingRequest) {
				bSendingRequest = false;
				return true;
			}
			if(isNeedExitPrompt()) {
			    DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		        mExpManager.setVisibility(false);
				// DIALOG_BACK_PROMPT is the discard-confirmation prompt built in onCreateDialog.
				showDialog(DIALOG_BACK_PROMPT);
				return true;
			} 
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			dialog = new MyDialog.Builder(this)
			.setTitle(R.string.report_cancel_title)
			.setMessage(R.string.comment_cancel_message)
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
					overridePendingTransition(R.anim.slideno, R.anim.slideoutup);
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

	/**
	 * The arrow is visible only when the given id is the keyboard button; any other id hides it.
	 */
	private void enableArrow(final int iSelectID) {
		mArrowImage = (ImageView) findViewById(R.id.keyboard_arrow);
		mArrowImage.setVisibility(R.id.keyboard_btn == iSelectID ? View.VISIBLE: View.GONE);
	}
	
	@Override
	public void onClick(final View view) {
		super.onClick(view);
		
		switch (view.getId()) {
		
			// Flips inputType between 0 and 1, then applies the new mode and updates the arrow.
			case R.id.keyboard_btn:
				//切换键盘输入或表情输入
	            if(inputType == 0)
	                inputType = 1;
	            else
	                inputType = 0;
			
			switchExpSoft();
				enableArrow(view.getId());	
				break;
				
			// Keyboard and panel are hidden first; then empty text, then text over 140 characters,
			// are each rejected with a toast before anything is sent.
			case R.id.btn_right:
			    DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		        mExpManager.setVisibility(false);
				if(!bSendingRequest){
					String reportContent = reportControl.getText().toString().trim();
					if("".equals(reportContent)) {
						String strPromptMsg = getString(R.string.report_null_prompt);
						Utils.showToast(this, strPromptMsg, Toast.LENGTH_SHORT, -1);
					} else if(restNum < 0){
						String strPromptMsg = getString(R.string.report_max_length);
						Utils.showToast(this, strPromptMsg, Toast.LENGTH_SHORT, -1);
					} else {
						if (reportType == 0) {
							reportShow(reportContent);
						} else if (reportType == 1) {
							reportUser(((preContent == null) ? "" : preContent) + reportContent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("content", reportContent);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
						
					}                 
				}
				break;
				
			// With no text to lose, the activity finishes 200 ms later through the handler instead
			// of at once.
			case R.id.btn_left:
			    DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		        mExpManager.setVisibility(false);
				if(isNeedExitPrompt()){
					showDialog(DIALOG_BACK_PROMPT);
				}
				else
					handler.postDelayed(new Runnable() {
						
						public void run() {
							finish();
						}
					}, 200);
				break;
		}
	}
	
	/**
	 * Sends {"review":{"description":<content>}} as the POST body. With mediumType 4 and mId 7 the
	 * path is "/comments/7/reviews.cn.json?session=<token>"; media types 0–2 use "/media" instead.
	 */
	private void reportShow(final String content){
		setLoadingView();
		try{
			//JSONObject
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("description", Utils.trimString(content));
			
			JSONObject jsonFeedbackRequest = new JSONObject();
			jsonFeedbackRequest.put("review", jsonRequest);		
			
			String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
			
			//RequestString
			StringBuffer requestString = new StringBuffer();
			
			if ((mediumType == 0)
					|| (mediumType == 1)
					|| (mediumType == 2)) {
				requestString.append("/media");
			} else if (mediumType == 4) {
				requestString.append("/comments");
			} else {
				// Unsupported medium types undo the loading view and send nothing.
				hideLoadingView();
				return;
			}
			requestString.append('/').append(mId).append("/reviews").append(
					".cn.json").append("?session=").append(session);
			
			//send http request
			IRequestHttpInterface request = new RequestHttp(new CommonHandler(this));
			
			request.post(requestString.toString(), jsonFeedbackRequest.toString());
			
			new HttpConnectionRunnable(this, request.getRequestInterface());			
		}catch(JSONException e){
			// A JSON failure also removes the loading view so the screen is not left blocked.
			e.printStackTrace();
			hideLoadingView();
		}
	}
	
	/**
	 * Shows the loading view and sends the report through UserDao with the current session token.
	 */
	private void reportUser(String content) {
		setLoadingView();
		UserDao dao = new UserDao(this);
		dao.reportUser(this, mId, content, DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
	}
		
	/**
	 * Shared completion for both report paths; the same slide animation is used as when the
	 * discard prompt is confirmed.
	 */
	@Override
	public void transactionFinished(final Object obj) {		
		hideLoadingView();
		String strPromptMsg = getString(R.string.luck_temp_report_success);
		Utils.showToast(this, strPromptMsg, Toast.LENGTH_SHORT, -1);
		finish();
		overridePendingTransition(R.anim.slideno, R.anim.slideoutup);
	}

	/**
	 * Attached to the edit box: touching it in expression mode switches back to keyboard mode. It
	 * returns false so the view still handles the touch itself.
	 */
	private OnTouchListener touchListener = new OnTouchListener()
	{
	    public boolean onTouch(View v, MotionEvent event) {
	        if(v.getId() == R.id.edit)
	        {
	            if(inputType != 0)
		            {
	            inputType = 0;
		                switchExpSoft();
		            }
	            
	        }else if(v.getId() == R.id.keyboard_btn)
	        {
	            if(inputType != 0)
	            {
	                DouDouYouApp.getInstance().hideSoftKeyBoard(ReportActivity.this);
	        }
	        }else
	        {
	            mExpManager.setVisibility(false);
	            DouDouYouApp.getInstance().hideSoftKeyBoard(ReportActivity.this);
	        }
	        return false;
	    }
	    
	};

    /**
     * Inserts the expression name at the cursor, rebuilds the text through Utils.toExpress, and
     * puts the cursor after the name: cursor 3 with a 4-character name ends at 7.
     */
    private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback()
    {
        public void setImage(Drawable resId, String strImageName)
        {
            int position = reportControl.getSelectionStart();
            reportControl.getText().insert(position, strImageName);
            CharSequence spannableString = Utils.toExpress(position, reportControl.getText(), strImageName);
            reportControl.setText(spannableString);
            reportControl.setSelection(position + strImageName.length());
        }
    };

    /**
     * Whitespace-only text counts as empty, so it never triggers the discard prompt.
     */
    private boolean isNeedExitPrompt(){
        String content = reportControl.getText().toString().trim();
        
        if (content.length() > 0) {
            return true;
        }
        else{ 
            return false;
        }
    }
}
