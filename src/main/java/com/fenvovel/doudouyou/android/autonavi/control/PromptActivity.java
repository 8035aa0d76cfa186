/*
 * Shows a blocking prompt whose title, text, illustration and two buttons are chosen by the
 * integer extra "prompt_type" (0 to 3). A missing or unknown type finishes the activity before any
 * view is filled. The back and menu keys are swallowed, so only the buttons close the screen. The
 * buttons open the current user's friend-impression screen or profile preview screen, depending on
 * the type.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

public class PromptActivity extends AbstractCommonActivity
{
	/**
	 * -1 means the extra was missing, and the screen then closes at once.
	 */
	private int promptType = -1;
	private int imageResource = -1;
	private int rightBtnImage = -1;
	
	private String labelText = "";
	private String contentText = "";
	private String leftBtnText = "";
	private String rightBtnText = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_luck_info);
		initData();
		// initData may already have called finish, and then the views are left unfilled.
		if (!isFinishing())
		{
			initView();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed, so the user must choose a button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch(v.getId())
		{
			case R.id.left_btn:
				// For type 1, the left button stores "disable" under a key built from
				// "friend_impression_prmpt" plus the user id, then opens the impression screen;
				// other types just close.
				if(promptType == 1)
				{
					ShareStoreProcess.getInstance().setCommonKeyAndValue("friend_impression_prmpt"+DouDouYouApp.getInstance().getCurrentProfile().getUser().getId(), "disable");
					Intent intent = new Intent(PromptActivity.this, FriendsImpressionActivity.class);
					intent.putExtra("key_userid", DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
					startActivity(intent);
				}
				finish();
				break;
			case R.id.right_btn:
				// Types 1 and 3 open the friend-impression screen for the current user; types 0
				// and 2 open the profile preview.
				if(promptType == 1 || promptType == 3)
				{
					Intent intent = new Intent(PromptActivity.this, FriendsImpressionActivity.class);
					intent.putExtra("key_userid", DouDouYouApp.getInstance().getCurrentProfile().getUser().getId());
					startActivity(intent);
				}
				else if(promptType == 0 || promptType == 2)
				{
					// The current user is stored as the app's temp data before the preview screen
					// starts.
					DouDouYouApp.getInstance().setTempData(DouDouYouApp.getInstance().getCurrentProfile().getUser());
					Intent intent = new Intent(PromptActivity.this,PreviewProfileLoveInfoActivity.class);
					startActivity(intent);
				}
				finish();
				break;
		}
	}
	
	private void initData()
	{
		promptType = getIntent().getIntExtra("prompt_type", -1);
		if(promptType == -1)
		{
			finish();
			return;
		}
		
		// Types 0 and 2 share button texts. Type 3 reuses the first label, leaves the right text
		// empty and gives the right button its own image.
		switch(promptType)
		{
			case 0:
				labelText = getString(R.string.prompt_label1);
				contentText = getString(R.string.prompt_content1);
				leftBtnText = getString(R.string.luck_comment_back);
				rightBtnText = getString(R.string.prompt_right_btn3);
				imageResource = R.drawable.s434_illustrate_008;
				rightBtnImage = R.drawable.s450_btn014;
				break;
			case 1:
				labelText = getString(R.string.prompt_label2);
				contentText = getString(R.string.prompt_content2);
				leftBtnText = getString(R.string.reset_profile_uncomplete_button1);
				rightBtnText = getString(R.string.prompt_left_btn1);
				imageResource = R.drawable.s434_illustrate_007;
				rightBtnImage = R.drawable.s450_btn014;
				break;
			case 2:
				labelText = getString(R.string.prompt_label3);
				contentText = getString(R.string.prompt_content3);
				leftBtnText = getString(R.string.luck_comment_back);
				rightBtnText = getString(R.string.prompt_right_btn3);
				imageResource = R.drawable.s434_illustrate_009;
				rightBtnImage = R.drawable.s450_btn014;
				break;
			case 3:
				labelText = getString(R.string.prompt_label1);
				contentText = getString(R.string.prompt_content4);
				leftBtnText = getString(R.string.luck_comment_back);
				rightBtnText = "";
				imageResource = R.drawable.v450_jianzibiao;
				rightBtnImage = R.drawable.v450_btn;
				break;
			default:
				finish();
				break;
		}
	}
	
	private void initView()
	{
		((TextView)findViewById(R.id.label_view)).setText(labelText);
		((TextView)findViewById(R.id.prompt_view)).setText(contentText);
		((ImageView)findViewById(R.id.image_view)).setBackgroundResource(imageResource);
		Button btn = (Button)findViewById(R.id.left_btn);
		if("".equals(leftBtnText))
		{
			btn.setVisibility(View.GONE);
		}
		else
		{
			btn.setOnClickListener(this);
			btn.setText(leftBtnText);
		}
		
		btn = (Button)findViewById(R.id.right_btn);
		// The right button is hidden only when its text is empty and no image is set; every known
		// type sets an image, so it always shows for them.
		if("".equals(rightBtnText) && rightBtnImage == -1)
		{
			btn.setVisibility(View.GONE);
			((Button)findViewById(R.id.left_btn)).setBackgroundResource(R.drawable.s450_btn014);
		}
		else
		{
			btn.setOnClickListener(this);
			btn.setText(rightBtnText);
			btn.setBackgroundResource(rightBtnImage);
		}
	}
}
