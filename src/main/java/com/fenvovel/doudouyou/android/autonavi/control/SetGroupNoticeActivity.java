/*
 * Edits an existing group's notice. onCreate takes the Group from the app's temp data and finishes
 * at once if there is none; otherwise it fills the text field with the current notice. The right
 * title button, or the keyboard's Go action, checks the trimmed text and sends it through
 * GroupDao.modifyGroup after a 50 ms delay. transactionFinished stores the returned notice in the
 * group and finishes with RESULT_OK. Leaving by the back title button or the hardware back key
 * asks for confirmation when the text differs from the stored notice.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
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
import com.fenvovel.doudouyou.android.autonavi.http.dao.GroupDao;
import com.fenvovel.doudouyou.android.autonavi.utility.ChatMessage;
import com.fenvovel.doudouyou.android.autonavi.utility.Group;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改圈子公告
 */
public class SetGroupNoticeActivity extends AbstractCommonActivity
{

	/**
	 * Set in onCreate before any view is created; later methods read it without a null check.
	 */
	private Group group;

	private EditText noticeControl = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Object obj = DouDouYouApp.getInstance().getTempData();
		if (obj != null && obj instanceof Group)
			group = (Group) obj;
		else
		{
			finish();
			return;
		}

		DouDouYouApp.getInstance().setTempData(null);

		initCustomerTitleView(R.layout.set_group_notice, R.string.reset_group_notice_title, TitleBtnEnum.Show_all,
						R.drawable.bg_btn_back, R.drawable.title_submit);

		noticeControl = (EditText) findViewById(R.id.notice_edit);
		noticeControl.setHint(R.string.register_nickname_null_prompt);
		// Go triggers the right title button so it follows the same checks as a tap. Returning
		// true consumes every editor action.
		noticeControl.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					Button saveBtn = (Button) findViewById(R.id.btn_right);
					saveBtn.performClick();
				}
				return true;
			}
		});

		noticeControl.setText(group.getNotice());
		noticeControl.setSelection(noticeControl.getText().toString().length());
	}

	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.btn_right:

				DouDouYouApp.getInstance().hideSoftKeyBoard(SetGroupNoticeActivity.this);

				// While a request is being sent, submit does nothing.
				if (bSendingRequest)
					return;

				String notice = noticeControl.getText().toString().trim();

				if (checkInput(notice))
				{
					updateNotice(notice);
				}
				break;

			case R.id.btn_left:

				DouDouYouApp.getInstance().hideSoftKeyBoard(SetGroupNoticeActivity.this);

				if (isNeedExitPrompt())
				{
					showBackDialog();
				}
				else
					finish();
				break;
		}
	}

	/**
	 * 验证社区公告
	 */
	private boolean checkInput(String temp)
	{
		boolean check = false;

		if (Utils.isBlank(temp))
			Utils.showToast(this, getString(R.string.create_group_notice_hint), Toast.LENGTH_SHORT, -1);
		else
		{
			int count = temp.length();
			if ("".equals(temp) || count < 15 || count > 100)
				Utils.showToast(this, getString(R.string.create_group_notice_hint), Toast.LENGTH_SHORT, -1);
			else
				check = true;
		}
		return check;
	}

	/**
	 * 发送请求修改社区公告
	 */
	private void updateNotice(final String notice)
	{

		setLoadingView();

		bStopUpdate = false;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					setLoadingView();

					JSONObject jsonBody = new JSONObject();
					jsonBody.put("notice", notice);

					JSONObject requestObj = new JSONObject();
					requestObj.put("groupApplication", jsonBody);

					final String session = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();

					new GroupDao().modifyGroup(SetGroupNoticeActivity.this, requestObj.toString(),
									group.getGroupId(), session);

				}
				catch (JSONException e)
				{
					hideLoadingView();
					e.printStackTrace();
				}

			}
		}, 50);

	}

	/**
	 * Back with unsaved changes shows the dialog and consumes the key. Otherwise the superclass
	 * handles it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			DouDouYouApp.getInstance().hideSoftKeyBoard(SetGroupNoticeActivity.this);
			if (isNeedExitPrompt())
			{
				showBackDialog();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void showBackDialog()
	{
		new MyDialog.Builder(SetGroupNoticeActivity.this).setTitle(R.string.certified_name_cancel_title).setMessage(
						R.string.certified_name_cancel_message).setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								SetGroupNoticeActivity.this.finish();
							}

						}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// ignore, just dismiss
			}

		}).create().show();
	}

	/**
	 * Both sides are compared after trimming the edited text, so added leading or trailing spaces
	 * alone do not trigger the prompt.
	 */
	private boolean isNeedExitPrompt()
	{
		final String temp = noticeControl.getText().toString().trim();
		return !temp.equals(group.getNotice());
	}

	/**
	 * optString returns "" when the key is missing, so such a response clears the group's notice.
	 * The screen finishes with RESULT_OK whether or not parsing succeeds.
	 */
	@Override
	public void transactionFinished(Object result)
	{
		hideLoadingView();

		if (result != null)
		{
			String json = result.toString();

			if (!"".equals(json))
				try
				{
					json = json.replaceAll("@count", "count");

					final JSONObject object = new JSONObject(json);

					if (object != null)
					{
						String notice = object.optString("notice");

						group.setNotice(notice);
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

		}

		SetGroupNoticeActivity.this.setResult(RESULT_OK);
		SetGroupNoticeActivity.this.finish();
	}

	/**
	 * When from is 6, for types 15, 17 and 18 whose sender id equals the group id, it shows a
	 * popup only while mIsTop, then finishes and skips the superclass handling. Every other case
	 * is passed to the superclass.
	 */
	@Override
	public void syncPushFresh(int from, int type, ChatMessage chatMessage)
	{
		if (from == 6 && chatMessage != null)
		{
			if (type == 15)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.has_kickout_group));
					finish();
					return;
				}

			}
			else if (type == 17)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.group_has_dissolve));
					finish();
					return;
				}

			}
			else if (type == 18)
			{
				final long groupId = chatMessage.getSenderUserId();
				if (groupId == group.getGroupId())
				{
					if (mIsTop)
						Utils.showPopToast(this, null, getString(R.string.group_has_forbid));
					finish();
					return;
				}

			}
		}

		super.syncPushFresh(from, type, chatMessage);
	}

}
