/*
 * Lets the user write a comment on a medium or a reply to an existing comment, posts it as JSON,
 * and hands the server response back to the caller. onCreate reads the comment type and target id
 * from the Intent and closes at once if either is missing. initViews then wires the input box, the
 * character counter and the expression panel. inputMode switches between the soft keyboard and the
 * expression list through updateInputMode. The send button checks the text before submitComment
 * builds the request path and starts the HTTP call, and the success callback returns the response
 * through setResult and finishes.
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
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.fenvovel.doudouyou.android.autonavi.http.handler.CommentHandler;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the title bar set-up, loading view, myHandle, bSendingRequest and DIALOG_BACK_PROMPT from
 * AbstractCommonActivity; none of them are declared here.
 */
public class CommentActivity extends AbstractCommonActivity {

	// 输入模式：0 表示软键盘，1 表示表情
	int inputMode = 0;
	// 评论类型：0 表示评论，1 表示评论的回复
	private int commentType = 0;
	// 剩余输入的字符
	int remainingChars = 140;
	// 当前评论的商品id
	private long mediumId = -1;
	// 对应的@按钮所在回复评论项的id
	private long commentId = -1;
	// 判断是否正在提交
	private boolean submitting = false;
	// 如果该评论是在评论中的“回复”基础上加的，就把被回复评论的创建者传递过来
	private String replyCreator = "";
	/**
	 * Created in initViews before updateInputMode first runs, because that method posts
	 * expListRefresher on it; it also runs the delayed finish after the back button.
	 */
	Handler handler = null;
	// 评论输入框
	MyEditText commentInput = null;
	// 显示表情按钮
	Button emojiButton = null;
	// 剩余可输入字符
	TextView counterText = null;
	// 表情列表
	ExpListManager expListManager = null;
	// 表情/输入法回退按钮
	private ImageView indicatorImage= null;
	
	// 评论输入框触摸监听器
	private View.OnTouchListener inputTouchListener  = new View.OnTouchListener() {
		@Override 
		public boolean onTouch(View v, MotionEvent event) {
			// 点击评论输入框触发
			if(v.getId() == R.id.common_speek_text) {
				if(inputMode != 0) {
					inputMode = 0;
					updateInputMode();
				}
			}
			
			// 点击表情按钮触发
			else if( v.getId() == R.id.chat_mood_btn) {
				if(inputMode != 0) {
					// 若当前不在软键盘状态，则关闭软键盘
					DouDouYouApp.getInstance().hideSoftKeyBoard(CommentActivity.this);
				}
			}
			else {
				expListManager.setVisibility(false);
				DouDouYouApp.getInstance().hideSoftKeyBoard(CommentActivity.this);
			}
			return false;
		}
	};
	
	// 表情项回调
	private ExpListManager.ExpCallback expCallback = new ExpListManager.ExpCallback() {
		@Override
		public void setImage(Drawable drawable,
				String str) {
			// The expression text goes in at the cursor, and the whole text is then rebuilt by
			// Utils.toExpress. setText replaces the content, so the cursor is set again
			// after the inserted text: cursor 3 and a 4-char str put it at 7.
			int index = commentInput.getSelectionStart();
			Editable edit = commentInput.getText();
			edit.insert(index, str);
			commentInput.setText(Utils.toExpress(index,
					commentInput.getText(), str));
			commentInput.setSelection(index + str.length());
		}
	};
	
	/**
	 * for showing expressions
	 */
	private Runnable expListRefresher = new Runnable() {
		public void run() {
			expListManager.setVisibility(true);
			handler.postDelayed(CommentActivity.this.expListRefresher, 0L);
			handler.removeCallbacks(this);
		}
	};
	
	/**
	 * used to show the indicator only for the mood button
	 * @param resId: id of the view that triggered the change
	 */
	final void updateIndicator(int resId) {
		indicatorImage = (ImageView)findViewById(R.id.comment_indicator_imageview);
		indicatorImage.setVisibility(R.id.chat_mood_btn == resId ? View.VISIBLE : View.GONE);
	}
	
	private void initViews() {
		commentInput = (MyEditText) findViewById(R.id.common_speek_text);
		
		// 表情相关初始化工作
		expListManager = new ExpListManager(this,expCallback, commentInput);
		LinearLayout moodLayout = (LinearLayout)findViewById(R.id.mood_layout);
		moodLayout.addView(expListManager.getExpView(), ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		counterText = (TextView) findViewById(R.id.comment_counter_text);
		counterText.setText("140");
		commentInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Counts the whole text rather than the change, so pasted text and inserted
				// expressions are covered: 150 characters gives -10 and a red counter. The send
				// button reads remainingChars to refuse over-length text.
				int length = commentInput.getText().toString().length();
				// 剩余字符个数
				remainingChars = 140 - length;
				counterText.setText(remainingChars + "");
				if (remainingChars < 0) {
					counterText.setTextColor(Color.RED);
				} else {
					counterText.setTextColor(-9408400);
				}
			}

		});
		
		// 文本框输入完毕监听器
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// The keyboard's Go action clicks the same send button, so both paths pass through
				// the checks in onClick.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					Button sendBtn = (Button) findViewById(R.id.btn_right);
					sendBtn.performClick();
					flag = true;
				}
				return flag;
			}
		});
		
		
		
		// 根据评论类型对输入框加以提示语 “说点什么吧” 和 @回复者
		switch (commentType) {
			case 0:
				commentInput.setHint(R.string.medium_comment_input_hint);
				break;
			case 1:
				commentInput.setHint("@"+replyCreator);
				break;
		}
		
		// 设置表情按钮监听器
		emojiButton = (Button) findViewById(R.id.chat_mood_btn);
		// Clicks on the mood button reach this activity's onClick, which toggles inputMode.
		emojiButton.setOnClickListener(this);
		
		// 设置输入框触摸监听器
		handler = new Handler();
		commentInput.setOnTouchListener(inputTouchListener);
		// inputMode starts at 0, so the screen opens with the list hidden and the keyboard
		// requested.
		updateInputMode();
		updateIndicator(R.id.chat_mood_btn);
	
		// 输入法按钮
		findViewById(R.id.common_speek_btn).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Only ACTION_DOWN acts, and returning true consumes every event of the gesture,
				 // so the button's own click handling never runs.
				 if (event.getAction() == MotionEvent.ACTION_DOWN ) {
					 inputMode = 0;
					  updateIndicator(R.id.chat_mood_btn);
					 emojiButton.setBackgroundResource(R.drawable.mood_btn);// 更换背景
					 expListManager.setVisibility(false);
					// 显示输入法
					 InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 m.showSoftInput(commentInput, 0);
				 }
				return true;
			}
			  
		});

		
	
	}

	/**
	 * change state and change background image of button
	 */
	final void updateInputMode() {
		// 显示表情
		if (inputMode == 1) {
			// The 100 ms delay lets the hideSoftKeyBoard call below run before the list appears.
			handler.postDelayed(expListRefresher, 100L);
			emojiButton.setBackgroundResource(R.drawable.mood_input_method);// 更换背景
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);// 隐藏输入法
		} else if (inputMode == 0) {
			// 显示系统输入法
			expListManager.setVisibility(false);
			// The list is hidden before the keyboard is requested, and the mood button gets back
			// its normal background; values of inputMode other than 0 and 1 change nothing.
			DouDouYouApp.getInstance().showSoftKeyBoard(this);
			emojiButton.setBackgroundResource(R.drawable.mood_btn);// 更换背景
		}
	}

	/**
	 * check if inputbox has content
	 */
	private boolean hasText() {
		// Whitespace-only text counts as empty, so back then closes without the discard prompt.
		return commentInput.getText().toString().trim().length() > 0;
	}
	
	
	/**
	 * 提交评论
	 * @param inputContent 评论内容
	 */
	private void submitComment(String inputContent) {
		// Guards against a second submit while one is in progress. It is cleared again by a JSON
		// error, transactionFinished(int, int, String), every onClick and the back key.
		if (submitting) return; else submitting = true;
		
		// 提交数据，显示progressdialog
		setLoadingView();
		
		try {

			JSONObject commentBodyJson = new JSONObject();
			JSONObject jsonBody = new JSONObject();
			commentBodyJson.put("body", Utils.trimString(inputContent));
			// Request body: {"comment":{"body":<trimmed text>}}.
			jsonBody.put("comment", commentBodyJson);
			// 封装请求包为json格式
			String content = jsonBody.toString();
			
			// The handler is created on the first submit and reused by later ones.
			if (myHandle == null) {
				myHandle = new CommentHandler(this);
			}
			
			StringBuffer urlbuff = new StringBuffer();
			// Path example: medium id 42 gives /media/42/comments.cn.json?session=<token>, and a
			// reply to comment 7 gives /comments/7/reply.cn.json?session=<token>.
			if(commentType == 0) {
				urlbuff.append("/media")
						.append("/").append(mediumId)
						.append("/comments");
			} else {
				urlbuff.append("/comments")
						.append("/").append(commentId)
						.append("/reply");
			}
			urlbuff.append(".cn.json")
					.append("?session=")
					.append(DouDouYouApp.getInstance().getCurrentProfile()
					.getSessionToken());
			
			IRequestHttpInterface reqData = new RequestHttp(myHandle);
			reqData.post(urlbuff.toString(), content);
			new HttpConnectionRunnable(this, reqData.getRequestInterface());
		} catch (JSONException e) {
			// On a JSON error the guard and the loading view are reset, so the user can send
			// again.
			submitting = false;
			hideLoadingView();
			e.printStackTrace();
			Utils.showToast(this, getString(R.string.waiting_post_data), Toast.LENGTH_SHORT, -1);
		}
	
	}
	
	@Override
	public void transactionFinished(int httpStatus, int errorcode, String errorMsg) {
		super.transactionFinished(httpStatus, errorcode, errorMsg);
		submitting = false;
	}
	
	
	@Override
	public void transactionFinished(Object response) {
		super.transactionFinished(response);
		hideLoadingView();
		Bundle bundle = new Bundle();
		bundle.putString("comment", response.toString());
		bundle.putBoolean("isFavorited", true);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	
	
	/**
	 * 接受点击事件
	 * @param v 作为需点击事件被点击的对象
	 */
	@Override
	public void onClick(View v) {
		submitting = false;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_mood_btn:
			{
				// 如果当前在软键盘状态，则将状态变为表情状态
				if (this.inputMode == 0) {
					inputMode = 1;
				} else {
					inputMode = 0;
				}
				updateInputMode();// 调整软键盘、表情界面
				this.updateIndicator(v.getId());
				break;
			}
		case R.id.btn_left:
			// 关闭软键盘
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);
			// 关闭表情界面
			expListManager.setVisibility(false);
			
			if (hasText()) {// 如果评论框中内容非空，提示用户放弃编辑
				// DIALOG_BACK_PROMPT is the discard-confirmation dialog built in onCreateDialog.
				showDialog(DIALOG_BACK_PROMPT);
			} else {
				// With no text, finish is delayed 200 ms on handler after the keyboard hide call
				// just made.
				this.handler.postDelayed(new Runnable(){
					public void run() {
						CommentActivity.this.finish();
					}
				}, 200);
			}
			break;
			
	    // 发表评论	
		case R.id.btn_right:
			{
				// 关闭软键盘
				DouDouYouApp.getInstance().hideSoftKeyBoard(this);
				// 关闭表情界面
				expListManager.setVisibility(false);
				// While bSendingRequest is set, a send tap is silently ignored.
				if (!bSendingRequest) {
					// Trimmed here and trimmed again by Utils.trimString in submitComment before
					// it is sent.
					String inputContent = commentInput.getText().toString().trim();
					// 如果输入内容为空，提示用户该怎么写
					if ("".equals(inputContent)) {
						Utils.showToast(CommentActivity.this,
								getString(R.string.please_input_something),
								Toast.LENGTH_SHORT, -1);
						return;
					}
					// 当前可用字数小于0，toast提示并return
					if (remainingChars < 0) {
						switch (commentType) {
							case 0:
								Utils.showToast(CommentActivity.this,
										getString(R.string.exceed_max_counter),
										Toast.LENGTH_SHORT, -1);
								break;
							case 1:
								Utils.showToast(CommentActivity.this,
										getString(R.string.exceed_max_counter_when_reply),
										Toast.LENGTH_SHORT, -1);
								break;
						}
						return;
					}
					submitComment(inputContent);
				}
				break;
			}

		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The -1 default sends a missing comment_type to the default branch, which closes the
		// screen.
		commentType = getIntent().getIntExtra("comment_type", -1);
		switch (commentType) {
		case 0:
		{
			// -1 marks a missing id, so an intent without medium_id closes before any layout is
			// built.
			mediumId = getIntent().getLongExtra("medium_id", -1);
			if(mediumId == -1){
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return;
			}else{
				initCustomerTitleView(R.layout.comment,
					R.string.comment_on_medium,
					AbstractCommonActivity.TitleBtnEnum.Show_all,
					R.drawable.back, R.drawable.post_nav_btn);
			}
			break;
		}
			
		case 1:
		{
			commentId = getIntent().getLongExtra("comment_id", -1);
			if(commentId == -1){
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return ;
			}else
			{
				initCustomerTitleView(R.layout.comment,
						R.string.comment_on_comment,
						AbstractCommonActivity.TitleBtnEnum.Show_all,
						R.drawable.back, R.drawable.post_nav_btn);	
			}
			// Only replies read the creator, which initViews shows in the "@" hint.
			this.replyCreator = this.getIntent().getStringExtra("comment_creator");
			break;
		}
			
			
		default:
		{
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return;
		}
		}
		
		// Reached only with a valid type. initViews runs last because it looks up views in the
		// layout set by initCustomerTitleView.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		initViews();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerCurrentActivity in onResume, both keyed by the simple class name.
        DouDouYouApp.getInstance().removeCurrentActivity(CommentActivity.class.getSimpleName());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DouDouYouApp.getInstance().registerCurrentActivity(CommentActivity.class.getSimpleName(), this);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id)	{
		case DIALOG_BACK_PROMPT:
			 // The title depends on commentType. Confirm finishes with the same slide animation,
			 // and cancel's handler does nothing.
			 dialog = new MyDialog.Builder(this)
			 					  .setTitle(commentType == 0 ? R.string.cancel_comment_title : R.string.cancel_comment_title_when_reply)
								  .setMessage(R.string.cancel_2)
								  .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
											overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
										}
									})
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											return;
										}
									})
											
									.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {
		boolean flag;
		// During a request the screen closes at once and bSendingRequest is
		// cleared. With text entered, the user is asked before discarding.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.submitting = false;
			if (this.bSendingRequest) {
				this.bSendingRequest = false;
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				flag = true;
			} else if (hasText()) {
				// 关闭软键盘
				DouDouYouApp.getInstance().hideSoftKeyBoard(this);
				// 关闭表情界面
				expListManager.setVisibility(false);
				showDialog(DIALOG_BACK_PROMPT);
				flag = true;
			} else {
				// With no request running and no text, the key gets default handling.
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
}
