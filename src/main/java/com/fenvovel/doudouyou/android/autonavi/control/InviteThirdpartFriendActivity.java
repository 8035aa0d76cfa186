/*
 * Lets the user edit an invitation text and post it to a third-party microblog account through the
 * app's server. onCreate reads the target type, template text, extra content and account from the
 * intent, and initView builds the title, loads a share image and wires a 140-character counter.
 * The right title button calls sendRequest, which checks the length and emptiness of the text,
 * builds the JSON in getShareData and posts it to "/invite". The overridden transactionFinished
 * callback hides the loading view, shows a toast and closes the screen. The back key and the left
 * title button ask for confirmation whenever the trimmed text is non-empty.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.http.dao.MediumDao;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.MyEditText;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteThirdpartFriendActivity extends AbstractCommonActivity {
	/**
	 * Characters left out of 140. It goes negative when the text is too long, and sendRequest
	 * refuses to send while it is below zero.
	 */
	private int restNum = 140;
	private String comment = "";	
	private String account = "";
	/**
	 * Appended after the typed text in the posted description but never shown in the editor, so it
	 * does not count against the 140 characters.
	 */
	private String addContent = null;	
	
	private String thirdpartType = null;
	private MyEditText contentEdit = null;
	private TextView promptText = null;	
	private ImageView imageView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a type the screen finishes at once and initView never runs, so every view field
		// stays null.
		thirdpartType = getIntent().getStringExtra("thirdpartType");
		if(thirdpartType == null)
		{
			finish();
		}
		else
		{
			// A missing template becomes an empty string, so the editor starts blank.
			comment = getIntent().getStringExtra("content_template");
			if(comment == null)
			{
				comment = "";
			}
			addContent = getIntent().getStringExtra(
					"added_content");
			account = getIntent().getStringExtra("account");
			initView();
		}
	}
	
	private void initView()
	{
		initCustomerTitleView(R.layout.share_show, R.string.share_show_invite_title, TitleBtnEnum.Show_all, R.drawable.bg_btn_back,R.drawable.bg_title_send);
		
		TextView tv = (TextView) findViewById(R.id.text_titile);
		// Any type other than "sina", including "tencentWeibo", picks the tencent text for the
		// title.
		tv.setText(MessageFormat.format(getString(R.string.share_show_invite_title), 
				getString("sina".equals(thirdpartType) ? R.string.blog_sina_text: R.string.blog_tencent_text)));
		
		imageView = (ImageView)findViewById(R.id.image_view);
		// Placeholder background that stays until loadImage supplies a bitmap.
		imageView.setBackgroundResource(R.drawable.v433_loading_sharing);
		loadImage(imageView,DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
		
		promptText = (TextView)findViewById(R.id.rest_text);
		promptText.setText(String.valueOf(140));
		
		contentEdit = (MyEditText)findViewById(R.id.edit);
		contentEdit.setHint(R.string.comment_null_message);
		contentEdit.addTextChangedListener(new TextWatcher() {					
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the whole editor text. For example, 150 characters gives restNum -10,
				// which is shown in red.
				int resetLength = contentEdit.getText().toString().length();
				restNum = 140 - resetLength;
				promptText.setText(""+restNum);
				if(restNum < 0)
				{
					promptText.setTextColor(Color.RED);
				}
				else 
				{
					promptText.setTextColor(0xffbfbfbf);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {					
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {					
				
			}
		});		
		// Set after the listener is attached, so the counter reflects the template's length from
		// the start.
		contentEdit.setText(comment);
		findViewById(R.id.layout_tool).setVisibility(View.GONE);
	}
		
	private void loadImage(final ImageView imageViewControl , String url)
	{
		// Handles both a bitmap returned right away and one delivered later through the callback.
		// A null in either place leaves the placeholder.
		Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url, new ImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(final Bitmap imageBitmap, String url) {
				if(imageBitmap != null)
				{
					imageViewControl.setBackgroundDrawable(new BitmapDrawable(getResources(), imageBitmap));
				}
			}
		},false);
		if(bitmap != null)
		{
			imageViewControl.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		}					
	}
	
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_right:
			sendRequest();
			break;
			
		case R.id.btn_left:
			DouDouYouApp.getInstance().hideSoftKeyBoard(this);		    	
	    	
	    	if(isNeedExitPrompt())
	    	{
	    		showDialog(DIALOG_BACK_PROMPT);
	    	}else  			
	    	{
	    		finish();
	    	}
			break;
	    
		default:
			break;
		}
	}

	private void sendRequest()
	{			
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		// Checked before trimming, so leading and trailing spaces count toward the limit.
		if(restNum < 0) 
		{
			Utils.showToast(this, getString(R.string.upload_image_max_length), Toast.LENGTH_SHORT,-1);
			return;
		}
		// Stored back into comment because getShareData reads that field, so this must happen
		// before the JSON is built.
		comment = contentEdit.getText().toString().trim();		
		if("".equals(comment)) 
		{
			Utils.showToast(this, getString(R.string.upload_text_null_prompt), Toast.LENGTH_SHORT,-1);
			return;
		}
		// Shown before the JSON is built. If building fails, it is hidden again and nothing is
		// posted.
		setLoadingView();	
		String sessionToken = DouDouYouApp.getInstance().getCurrentProfile().getSessionToken();
		
		JSONObject jsonObj = getShareData();
		if(jsonObj != null)
		{
			new MediumDao(this).postShareThirdpart(this,"/invite",jsonObj,sessionToken);
		}else		
		{
			hideLoadingView();
		}
	}	
	
	@Override
	protected void onDestroy() {
		// Drops the image view's background, then clears the app's temporary list data before the
		// superclass teardown.
		if(imageView != null)
		{
			imageView.setBackgroundResource(0);	
			imageView.setBackgroundDrawable(null);
		}
		DouDouYouApp.getInstance().setTempListData(null);
		super.onDestroy();
	}
	
	private JSONObject getShareData() 
	{		
		JSONObject jsonObj = null;
		try {
			JSONObject mediumObj = new JSONObject();
			// The description is the trimmed text followed by addContent. For example, "Hi" and "
			// link" give "Hi link".
			mediumObj.put("description",comment + (addContent == null ? "" : addContent));
		
			JSONObject connectObj = new JSONObject();
			// Only "sina" and "tencentWeibo" fill the connect object. Any other type posts an
			// empty connect object.
			if ("sina".equals(thirdpartType)) {
				connectObj.put("sinaAT", account);
				connectObj.put("sinaStatus", 1);
			}			
			if ("tencentWeibo".equals(thirdpartType)) {
				connectObj.put("tencentWeiboAT", account);
				connectObj.put("tencentWeiboStatus", 1);
			}			
			mediumObj.put("connect", connectObj);		
		
			jsonObj = new JSONObject();
			jsonObj.put("medium", mediumObj);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}			
		return jsonObj;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id) 
		{
			// OK closes the screen and discards the text. Cancel only dismisses the dialog.
			case DIALOG_BACK_PROMPT:					
				dialog = new MyDialog.Builder(this)
						.setTitle(R.string.cancel_dialog_title)
						.setMessage(R.string.comment_cancel_message)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								finish();
							}
						})
						.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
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
	public void transactionFinished(Object obj)
	{
		hideLoadingView();
		Utils.showToast(this, getString(R.string.send_success_text),Toast.LENGTH_SHORT, -1);
		finish();		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{                    
	    // Only the back key is intercepted, and only while there is text. Otherwise the default
	    // handling runs and closes the screen.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	    {
	    	DouDouYouApp.getInstance().hideSoftKeyBoard(this);
	    	if(isNeedExitPrompt())
	    	{
	    		showDialog(DIALOG_BACK_PROMPT);
	    		return true;
	    	}	    	
	    }	   
	    return super.onKeyDown(keyCode, event);
	}
	
	private boolean isNeedExitPrompt()
	{
		// Whitespace-only text counts as empty, so leaving the screen then needs no confirmation.
		String description = contentEdit.getText().toString().trim();
		if(description.length() > 0)
		{			
			return true;
		}	
		return false;
	}
}
