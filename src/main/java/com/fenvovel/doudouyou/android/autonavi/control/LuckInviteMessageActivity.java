/*
 * Lets the user type a short text and either send it as a chat message to one user (type 0) or
 * send it as a luck invite to every user in the app's temporary list (type 1). onCreate reads the
 * intent extras and finishes at once when a required one is missing, and init wires the edit box,
 * the character counter and the buttons. The OK button and the keyboard's send action both lead to
 * responseBtnOk, which checks the text and then calls leaveMessage directly or runs inviteUser on
 * the app's background service. isPublishing blocks a second send, and leaving with unsent text
 * asks for confirmation first.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IService;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 运气页面，各种邀请功能
 * 
 * 
 */
public class LuckInviteMessageActivity extends AbstractCommonActivity {
	/**
	 * Character limit for the invite text. It is only counted and enforced when type is 1.
	 */
	private static final int MAX_LENGTH = 140;

	/**
	 * Set to true once a send starts, so later OK presses do nothing. Only the back key sets it
	 * back to false.
	 */
	private boolean isPublishing = false;
	private int type = 0; // 0为单聊，1为群聊

	/**
	 * Characters left, recomputed by the text watcher in type 1 only. It goes negative past the
	 * limit, for example 150 characters gives -10, and responseBtnOk refuses to send while it is
	 * below 0.
	 */
	private int restNum = MAX_LENGTH;

	private User user;
	private long eventId = 0;
	private long destUserId = -1;
	/**
	 * Subtracted from System.currentTimeMillis() for every chat timestamp. It is 0 when there are
	 * no system settings.
	 */
	private long dateTimeOffset = 0;

	private String title = "";
	private String url = "";
	/**
	 * In type 1 this is the label text and the message body of every invite. The user's typed text
	 * goes into the description instead.
	 */
	private String oldVersionMessage = "";

	private MyEditText editText = null;
	/**
	 * Type 1 recipients. Each map must hold KeyUserId (numeric text) and KeyName, and may hold
	 * KeyHeadUrl.
	 */
	private ArrayList<HashMap<String, Object>> userList = null;

	/**
	 * Built when the activity is constructed, so the toast is posted to the main thread even when
	 * inviteUser triggers it from the background.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.showToast(DouDouYouApp.getInstance(),
					getString(R.string.network_error_invite), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, true);
		setContentView(R.layout.luck_comment);
		title = getIntent().getExtras().getString("KEY_NAME");
		url = getIntent().getExtras().getString("KEY_URL");
		type = getIntent().getExtras().getInt("KEY_TYPE", 0);
		if (type == 0) {
			destUserId = getIntent().getExtras().getLong(
					"KEY_USERID");
			// Bundle.getLong returns 0 for a missing key, so a missing KEY_USERID closes the
			// screen.
			if (destUserId == 0) {
				finish();
				return;
			}
		} else if (type == 1) {
			eventId = getIntent().getExtras().getLong("KEY_EVENTID");
			oldVersionMessage = getIntent().getExtras().getString("KEY_MESSAGE");
			userList = DouDouYouApp.getInstance().getTempListData();
			// 如果以下任何一项为空，则结束
			if (title == null || url == null || oldVersionMessage == null
					|| eventId == 0) {
				finish();
				return;
			}
		}
		init();
	}

	private void init() {
		user = DouDouYouApp.getInstance().getCurrentProfile().getUser();
		SystemSettings setting = DouDouYouApp.getInstance().getSystemSettings();
		dateTimeOffset = (setting == null) ? 0 : setting.getDatetime();
		TextView toastTitle = (TextView) findViewById(R.id.text_label);
		// Type 1 shows the invite message as the label. Type 0 shows a generic leave-a-message
		// hint.
		toastTitle.setText(type==1?oldVersionMessage:getString(R.string.v462_leave_message_user_hint));

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		editText = (MyEditText)findViewById(R.id.edit);
		final TextView textNum = (TextView)findViewById(R.id.rest_text);
		if (type == 1) {
			editText.setHint(MessageFormat.format(getString(R.string.luck_discuss_max_length), MAX_LENGTH));
			textNum.setText(String.valueOf(restNum));
			textNum.setVisibility(View.VISIBLE);
		} else {
			textNum.setVisibility(View.GONE);
		}
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The send key hides the keyboard and submits like OK. Returning true consumes
				// every editor action, including ones that are not send.
				if(actionId == EditorInfo.IME_ACTION_SEND){
					DouDouYouApp.getInstance().hideSoftKeyBoard(LuckInviteMessageActivity.this);
					responseBtnOk();
				}
				return true;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (type == 1) {
					// Uses the whole current text length rather than the change counts, so pasting
					// or deleting keeps the counter exact.
					int resetLength = editText.getText().toString().length();
					restNum = MAX_LENGTH - resetLength;
					textNum.setText(String.valueOf(restNum));
					if (restNum < 0)
						textNum.setTextColor(Color.RED);
					else
						textNum.setTextColor(0xFFBFBFBF);
				}
		        
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Binds the service now so it is more likely to be ready when the user sends.
		IService service = DouDouYouApp.getInstance().getService();
		if(service==null){
			DouDouYouApp.getInstance().bindServer();
		}
	}

	private void exitActivity() {
		if (isNeedExitPrompt()) {
			// DIALOG_BACK_PROMPT must match the case in onCreateDialog.
			showDialog(DIALOG_BACK_PROMPT);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			exitActivity();
			break;
		case R.id.btn_ok:
			responseBtnOk();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one chat message to destUserId, using title as the nickname and url as the image.
	 * When the service is missing it binds it and shows a network error toast, and the text is not
	 * sent. The screen finishes in both cases.
	 */
	private void leaveMessage(String message) {
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setUserId(destUserId);
		if (url != null && url instanceof String)
			chatMessage.setImageUrl(url);
		else
			chatMessage.setImageUrl("");
		chatMessage.setNickName(title);
		chatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER
				.ordinal());
		chatMessage.setLoginUserId(user.getId());
		chatMessage.setSenderUserId(user.getId());
		chatMessage.setSenderNickName(user.getNickname());
		// Shifts the device clock by the settings offset.
		chatMessage.setChatDatetime(System.currentTimeMillis() - dateTimeOffset);
		chatMessage.setConfirm(0);
		chatMessage.setNeedCache(false);
		chatMessage.setMessage(message);
		IService service = DouDouYouApp.getInstance().getService();
		if(service==null){
			DouDouYouApp.getInstance().bindServer();
			Utils.showToast(this, getString(R.string.network_error_invite),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}else{
			service.sendChat(chatMessage);
			Utils.showToast(this, getString(R.string.send_success_text),
					Toast.LENGTH_SHORT, Gravity.CENTER);
		}
		finish();
	}

	/**
	 * Runs on the background executor. A single ChatMessage instance is refilled for each
	 * recipient before sendChat.
	 */
	private void inviteUser(String message) {
		int size = userList.size();
		ChatMessage chatMessage = new ChatMessage();
		Log.d("LuckCityActivity", "total number to invite: " + size);
		for (int i = 0; i < size; ++i) {
			final HashMap<String, Object> item = userList.get(i);
			// Long.parseLong throws when KeyUserId is not numeric text, and that ends the loop.
			final long targetUserId = Long.parseLong(item.get("KeyUserId")
					.toString());
			chatMessage.setUserId(targetUserId);
			if (item.get("KeyHeadUrl") instanceof String)
				chatMessage.setImageUrl(item.get("KeyHeadUrl").toString());
			else
				chatMessage.setImageUrl("");
			chatMessage
					.setMessageType(ConstantUtil.MessageType.luck_invite.ordinal());
			chatMessage.setNickName(item.get("KeyName").toString());
			chatMessage.setUserType(ConstantUtil.CHAT_MESSAGE_USER_TYPE.USER
					.ordinal());
			chatMessage.setLoginUserId(user.getId());
			chatMessage.setSenderUserId(user.getId());
			chatMessage.setSenderNickName(user.getNickname());
			chatMessage.setChatDatetime(System.currentTimeMillis()
					- dateTimeOffset);
			chatMessage.setConfirm(0);
			chatMessage.setMessage(oldVersionMessage);
			chatMessage.setTitle(title);
			chatMessage.setDescription(message);
			chatMessage.setMessageRemark(url);
			chatMessage.setEventId(String.valueOf(eventId));
			IService service = DouDouYouApp.getInstance().getService();
			// If the service disappears partway, it rebinds, posts the error toast through the
			// handler because this thread is not the UI thread, and skips the remaining
			// recipients.
			if(service==null){
				DouDouYouApp.getInstance().bindServer();
				toastHandler.sendEmptyMessage(0);
				break;
			}else{
				service.sendChat(chatMessage);
			}
		}
	}

	/**
	 * The text is trimmed, so whitespace-only input gets the empty-comment toast. A type 1 send
	 * shows success, sets RESULT_OK, posts the hide event and finishes right after queuing
	 * inviteUser, without waiting for the sends to complete.
	 */
	private void responseBtnOk() {
		if (!isPublishing) {
			final String comment = editText.getText().toString().trim();
			if ("".equals(comment))
				Utils.showToast(this, getString(R.string.comment_null_message),
						Toast.LENGTH_SHORT, -1);
			else if (type == 0) {
				isPublishing = true;
				leaveMessage(comment);
			} else {
				if (restNum < 0) {
					Utils.showToast(this,
							MessageFormat.format(
									getString(R.string.luck_discuss_max_length),
									MAX_LENGTH), Toast.LENGTH_SHORT,
							-1);
					return;
				}
				isPublishing = true;
				setLoadingView();
				DouDouYouApp.getInstance().getBgService().submit(new Runnable() {
					@Override
					public void run() {
						inviteUser(comment);
					}
				});
				Utils.showToast(this, getString(R.string.send_success_text),
						Toast.LENGTH_SHORT, Gravity.CENTER);
				setResult(RESULT_OK);
				eventBus.post(EventBusMessage.DateRoomViewStatus.InvitePageHide);
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		hideLoadingView();
		super.onDestroy();
	}

	/**
	 * Only non-blank text triggers the discard prompt.
	 */
	private boolean isNeedExitPrompt() {
		String description = editText.getText().toString().trim();
		return description.length() > 0;
	}

	/**
	 * The positive button closes the activity. The negative button only dismisses the dialog and
	 * keeps the text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_BACK_PROMPT:
			dialog = new MyDialog.Builder(this)
					.setTitle(R.string.luck_cancel_title)
					.setMessage(R.string.comment_cancel_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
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

	/**
	 * Back while isPublishing is true only clears the flag and stays on the screen. Otherwise it
	 * goes through the discard check. The back key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (isPublishing)
				isPublishing = false;
			else{
				exitActivity();
			}
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

}
