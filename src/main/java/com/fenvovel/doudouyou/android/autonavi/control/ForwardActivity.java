/*
 * Screen where the user forwards a medium to the user ids passed in the intent, with an optional
 * note of at most 140 characters, by posting a JSON recommendation to the server. onCreate reads
 * the ids and medium id and, if they are present, initView wires the editor, an emoticon panel
 * from ExpListManager, a remaining-character counter and a comment checkbox. inputType is shared
 * by the touch listeners, the keyboard button and switchExpSoft, which swaps between the soft
 * keyboard and the emoticon panel. The title's right button checks the length and calls
 * sendRequest, and transactionFinished closes the screen with RESULT_OK. Back and the left button
 * ask for confirmation once non-blank text has been typed.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.control.view.ExpListManager;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommonHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardActivity extends AbstractCommonActivity {

	/** 取消转发确认对话框 */
	private static final int DIALOG_CANCEL_FORWARD = 1006;

	private MyEditText contentControl = null;

	private TextView restText = null;

	/**
	 * Space-separated recipient ids from the "key_userid" extra; sendRequest splits them and drops
	 * blank entries.
	 */
	private String mIds = "";

	private long mediumId;

	private int mediumType;
	
	/**
	 * 0 means soft keyboard input and 1 means emoticon panel input; keyboard_btn toggles between
	 * them.
	 */
	private int inputType = 0;
	
	/**
	 * 140 minus the current text length, recomputed on every text change; a negative value blocks
	 * sending.
	 */
	private int restNum = 140;
	
	/**
	 * Whether the note is also posted as a comment; it is sent only when the note is non-empty.
	 */
	private boolean isComment = true;

	private Handler handler = null;
	
	private Button inputTypeBtn = null;
	
	private ExpListManager mExpManager = null;
	
	private ImageView mArrowImage = null;
	
	/**
	 * Attached to the editor; touching it in emoticon mode switches back to keyboard mode. It
	 * returns false, so the editor still handles the touch itself (focus, cursor placement).
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.edit) {
				if (inputType != 0) {
					inputType = 0;
					switchExpSoft();
				}
			} else if (v.getId() == R.id.keyboard_btn) {
				if (inputType != 0) {
					DouDouYouApp.getInstance().hideSoftKeyBoard(ForwardActivity.this);
				}
			} else {
				mExpManager.setVisibility(false);
				DouDouYouApp.getInstance().hideSoftKeyBoard(ForwardActivity.this);
			}
			return false;
		}
	};

	// 显示表情面板
	private Runnable runExp = new Runnable() {

		@Override
		public void run() {
			// Runs 100 ms after switchExpSoft posts it and asks for the keyboard to hide.
			mExpManager.setVisibility(true);
			// The re-post is removed on the next line, so the runnable effectively runs once per
			// post from switchExpSoft.
			handler.postDelayed(this, 0);
			handler.removeCallbacks(this);
		}
	};
	
	/** 表情回调 */
	private ExpListManager.ExpCallback mImageCallback = new ExpListManager.ExpCallback() {

		@Override
		public void setImage(Drawable imageDrawable, String imageKey) {
			// The key text is inserted at the cursor and the text is then replaced, so the
			// selection is set again afterwards: with the cursor at 5 and a 4-character key, the
			// cursor ends at 9, just after the key.
			int cursor = contentControl.getSelectionStart();
			contentControl.getText().insert(cursor, imageKey);
			contentControl.setText(Utils.toExpress(cursor, contentControl.getText(), imageKey));
			contentControl.setSelection(imageKey.length()+cursor);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化变量
		mIds = getIntent().getStringExtra("key_userid");
		// -1 marks a missing medium id; a null or empty id list or a missing medium id closes the
		// screen at once.
		mediumId = getIntent().getLongExtra("key_eventid", -1);

		if (mIds != null && !"".equals(mIds) && mediumId != -1 && mediumType != -1) {
			initCustomerTitleView(R.layout.forward,
					R.string.show_detail_forward, TitleBtnEnum.Show_all,
					R.drawable.bg_btn_back, R.drawable.title_submit);
			initView();
		} else {
			// 如果没有传输分享人和mediumid
			finish();
		}
	}

	/** 初始化控件 */
	private void initView() {

		contentControl = (MyEditText) findViewById(R.id.edit);

        mExpManager = new ExpListManager(this, mImageCallback, contentControl);
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_addview);
        mLayout.addView(mExpManager.getExpView(), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		restText = (TextView) findViewById(R.id.rest_text);
		contentControl.addTextChangedListener(new TextWatcher() { 
            public void afterTextChanged(Editable s) { 
            } 
            public void beforeTextChanged( CharSequence s,   int start,   int count, int after) { 
            } 
            public void onTextChanged( CharSequence s,   int start,   int before,   int count) { 
            	// 计算剩余可输入字数
            	int resetLength = contentControl.getText().toString().length();
            	// For example, 150 characters give -10, which is shown in red; 0 or more is shown
            	// in grey.
            	restNum = 140 - resetLength;
            	restText.setText("" + restNum);
            	
            	if(restNum < 0)
            		restText.setTextColor(Color.RED);
            	else
            		restText.setTextColor(0xffBFBFBF);
            }
        }); 

		String defaultContent = getString(R.string.forward_show_default_content);
		contentControl.setHint(defaultContent);

		handler = new Handler();

		contentControl.setOnTouchListener(touchListener);

		// The IME "Go" action clicks the title submit button, so it goes through the same checks
		// as a tap.
		contentControl.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isFinish = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					Button submit = (Button) findViewById(R.id.btn_right);
					submit.performClick();
					isFinish = true;
				}
				return isFinish;
			}

		});


		inputTypeBtn = (Button)findViewById(R.id.keyboard_btn);
		inputTypeBtn.setOnClickListener(this);
		
		// inputType is still 0 here, so the screen opens with the soft keyboard shown and the
		// emoticon panel hidden.
		switchExpSoft();
        enableArrow(R.id.keyboard_btn);
		findViewById(R.id.ScrollPanel).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the scroll panel forces keyboard mode and shows the soft input for
				// the editor. Returning true consumes every event on the panel.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					inputType = 0;
					enableArrow(R.id.keyboard_btn);
					inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
					mExpManager.setVisibility(false);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentControl, 0);
				}
				return true;
			}
		});
		
		// Defaults to true; when false the checkbox is hidden and isComment stays false, so
		// "isComment" is never sent.
		boolean bCommentEnable = getIntent().getBooleanExtra("comment_enable", true);
		TextView checkView = (TextView) findViewById(R.id.checkView);
		if (bCommentEnable) {
		    isComment = true;
	        checkView.setVisibility(View.VISIBLE);
	        checkView.setOnClickListener(this);
	        checkView.setCompoundDrawablesWithIntrinsicBounds(isComment ? R.drawable.btn_9098 : R.drawable.btn_9097, 0, 0, 0);
		} else {
		    isComment = false;
	        checkView.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies inputType: 1 schedules the emoticon panel and hides the keyboard; 0 hides the panel
	 * and shows the keyboard. Any other value changes nothing.
	 */
	private void switchExpSoft()
	{
		if(inputType == 1)
		{
			//选择表情输入
			
			//关闭显示原输入法，显示表情输入

			handler.postDelayed(runExp, 100);
			inputTypeBtn.setBackgroundResource(R.drawable.ico_47);
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		}
		else if(inputType == 0)
		{
			//键盘输入
			
			//显示原输入法，关闭表情输入
			mExpManager.setVisibility(false);
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			inputTypeBtn.setBackgroundResource(R.drawable.ico_47_1);
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back press while a request is marked as sending only clears the flag and consumes
            // the key; the screen stays open.
            if(bSendingRequest) {
            	bSendingRequest = false;
                return result;
            }
			// Text has been typed, so a confirmation dialog is shown instead of leaving; with no
			// text, the default back handling runs.
			if (isNeedExitPrompt()) {
				DouDouYouApp.getInstance().hideSoftKeyBoard(this);
				mExpManager.setVisibility(false);
				showDialog(DIALOG_CANCEL_FORWARD);
				return result;
			}
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// Confirming closes the screen with the same slide animation as a successful send; the
		// cancel button's handler does nothing.
		case DIALOG_CANCEL_FORWARD:
			dialog = new MyDialog.Builder(this)
			.setTitle(R.string.forward_cancel_title)
			.setMessage(R.string.comment_cancel_message)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
					overridePendingTransition(R.anim.slideno,R.anim.slideoutup);
				}
			})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
     * 切换选择状态
     * @param iSelectID 当前选中id
     */
    private void enableArrow(int iSelectID)
    {
        mArrowImage = (ImageView)findViewById(R.id.keyboard_arrow);
        mArrowImage.setVisibility((R.id.keyboard_btn == iSelectID) ? View.VISIBLE : View.GONE);
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_right:
		        DouDouYouApp.getInstance().hideSoftKeyBoard(ForwardActivity.this);
		        mExpManager.setVisibility(false);
		        // Keyboard and panel are hidden first, so they close even when the tap is ignored.
		        if( bSendingRequest ) { return; } // request无回应前不处理按键消息
				String content = contentControl.getText().toString().trim();
				// The limit uses restNum, which counts the untrimmed text, while the content sent
				// is trimmed.
				if (restNum < 0) {
					Utils.showToast(this, getString(R.string.forward_comment_max_length), Toast.LENGTH_SHORT, -1);
					return;
				}
				sendRequest(content);
			break;

		case R.id.btn_left:
		        DouDouYouApp.getInstance().hideSoftKeyBoard(ForwardActivity.this);
		        mExpManager.setVisibility(false);
			// 点击left按钮
			if (isNeedExitPrompt()) {
				showDialog(DIALOG_CANCEL_FORWARD);
			} else {
				// Leaving without typed text finishes after a 200 ms delay instead of immediately.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 200);
			}
			break;
			
		case R.id.keyboard_btn:
			if (inputType == 0)
				inputType = 1;
			else 
				inputType = 0;
			
			switchExpSoft();
            enableArrow(v.getId());
			break;
		case R.id.checkView:
		    isComment = !isComment;
		    TextView checkView = (TextView) findViewById(R.id.checkView);
		    checkView.setCompoundDrawablesWithIntrinsicBounds(isComment ? R.drawable.btn_9098 : R.drawable.btn_9097, 0, 0, 0);
		    break;
		default:
			break;
		}
	}

	private void sendRequest(String content) {
		// 联网发送消息
		setLoadingView();
		// 得到sessionToken
		String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();

        // 得到分享人id列表
		JSONArray friendId = new JSONArray(); 
        // Splitting on single spaces leaves empty strings for repeated spaces; these are skipped.
        // Kept entries are added untrimmed.
        String[] friendIds = mIds.split(" ");
		for (int index=0; index < friendIds.length; index++)
			if (friendIds[index].trim().length() > 0)
				friendId.put(friendIds[index]);

		StringBuffer requestString = new StringBuffer("/media");
		
		// For medium 42 the path becomes "/media/42/recommendation.cn.json?session=" followed by
		// the session token.
		requestString.append("/" + mediumId).append("/recommendation").append(".cn.json").append("?session=").append(
				session);
		try {
            IRequestHttpInterface request = new RequestHttp(new CommonHandler(this));
            
			// 得到发送的json字符串
			JSONObject jsonComment = new JSONObject();
			// Body shape: {"recommendation":{"ids":[...],"note":text,"isComment":1}}; "note" and
			// "isComment" are left out for an empty note.
			jsonComment.put("ids", friendId);
			if (content.length() > 0) {
				jsonComment.put("note", content);
			}
			
			if (isComment && content.length() > 0) {
			    jsonComment.put("isComment", 1);
            }
			
			JSONObject requestObj = new JSONObject();
			requestObj.put("recommendation", jsonComment);
            
            // 发送请求,通过HttpConnectionRunnable统一处理
            request.post(requestString.toString(), requestObj.toString());
            new HttpConnectionRunnable(null, request.getRequestInterface());
		} catch (JSONException e) {
			// A JSON failure hides the loading view, so the screen becomes usable again without
			// sending.
			e.printStackTrace();
			hideLoadingView();
		}
	}

	@Override
	public void transactionFinished(Object obj) {
		// Send completed: shows the success toast, returns RESULT_OK with an empty intent, and
		// closes with the slide-out animation.
		hideLoadingView();
		String strPromptMsg = getString(R.string.send_success_text);
		Utils.showToast(this, strPromptMsg, Toast.LENGTH_LONG, -1);
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slideno,R.anim.slideoutup);
	}
	
	/**
	 * Blank or whitespace-only text counts as empty, so the user can leave without a prompt.
	 */
	private boolean isNeedExitPrompt() {
		String reportContent = contentControl.getText().toString().trim();
		return reportContent.length() > 0;
	}

}
