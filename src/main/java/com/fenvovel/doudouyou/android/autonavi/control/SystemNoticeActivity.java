/*
 * Displays one system notice passed in as a Novelty under "key_object": the sender's avatar and
 * nickname, the body, the time with the client platform, and an optional quoted comment. initView
 * fills the views and stores the sender id in userId. onClick uses that id to open the sender's
 * profile, while the reply button opens the feedback screen. A missing notice or message type ends
 * the activity before anything is bound.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utility.Comment;
import com.fenvovel.doudouyou.android.autonavi.utility.Notice;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.Serializable;

public class SystemNoticeActivity extends AbstractCommonActivity {

	/**
	 * Set at the end of initView; while it is -1, tapping the avatar does nothing.
	 */
	private long userId = -1L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCustomerTitleView(R.layout.system_notice,
				R.string.system_message,
				AbstractCommonActivity.TitleBtnEnum.Show_left, 
				R.drawable.bg_btn_back, -1);
		initView();
	}

	private void initView() {
		Serializable obj = getIntent().getSerializableExtra("key_object");
		if (obj == null) {
			finish();
			return;
		}
		Novelty novel = (Novelty) obj;
		Notice notice = novel.getNotice();
		int messageType = getIntent().getIntExtra("message_type", -1);
		// The message type only has to be present; its value is not used further.
		if (messageType == -1) {
			finish();
			return;
		}
		
		ImageView headIcon = (ImageView) findViewById(R.id.headView);
		headIcon.setOnClickListener(this);
		String URL = notice.getSender().getUrl();
		
		// Default avatar by gender; a remote image replaces it when a URL is present
		if ("".equals(URL)) {
			// Gender 1 picks avatar_m and any other value picks avatar_f.
			headIcon.setImageResource(notice.getSender().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
		}else {
			headIcon.setImageResource(notice.getSender().getGender() == 1 ? R.drawable.avatar_m : R.drawable.avatar_f);
			Utils.loadImage(headIcon, URL, 100, false, true);
		}
		
		TextView name = (TextView) findViewById(R.id.name_text);
		name.setText(notice.getSender().getNickname());
		
		TextView messageContent = (TextView) findViewById(R.id.content_text);
		messageContent.setText(Utils.StringToCharSequence(notice.getBody()));
		
		long timeStamp = notice.getCreateTime();
		TextView infoLeft = (TextView) findViewById(R.id.date_text);
		// A create time of -1 leaves the date view with its layout text.
		if (timeStamp != -1) {
			SystemSettings systemSetting = DouDouYouApp.getInstance().getSystemSettings();
			if(systemSetting != null){
				// The system settings' datetime value is added to the raw stamp before formatting;
				// if the settings are not loaded, the raw stamp is shown as is.
				timeStamp = timeStamp + systemSetting.getDatetime();
			}
			infoLeft.setText(new StringBuilder().append(Utils.TimeToShow(timeStamp)).append(" ")
					.append(Utils.getPlatformType(novel.getFromClient())).toString());
		}
		
		Button replyBtn = (Button) findViewById(R.id.reply_btn);
		replyBtn.setOnClickListener(this);
		TextView referenceContent = (TextView) findViewById(R.id.quote_text);
		Comment comment = notice.getComment();
		// The quote text, divider and reply button show only for a comment with a non-empty body;
		// otherwise all three are hidden together.
		if (comment != null) {
			String commentStr = notice.getComment().getBody();
			if (commentStr == null || "".equals(commentStr)) {
				referenceContent.setVisibility(View.GONE);
				findViewById(R.id.split_line).setVisibility(View.GONE);
				replyBtn.setVisibility(View.GONE);
			}else {
				replyBtn.setVisibility(View.VISIBLE);
				referenceContent.setText(Utils.StringToCharSequence(new StringBuilder().append(getString(R.string.system_quote_label)).append("\n").append(commentStr).toString()));
			}
		}else {
			referenceContent.setVisibility(View.GONE);
			findViewById(R.id.split_line).setVisibility(View.GONE);
			replyBtn.setVisibility(View.GONE);
		}

		// Stored last, so an early finish leaves userId at -1.
		userId = notice.getSender().getId();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		Bundle mBundle;
		switch (v.getId()) {
		case R.id.headView:
			if (userId != -1) {
				mBundle= new Bundle();
				// The profile screen receives the id as a string under "key_userid".
				intent = new Intent(SystemNoticeActivity.this, UserProfileActivity.class);
				mBundle.putString("key_userid", String.valueOf(userId));
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			break;
		case R.id.reply_btn:
			// The feedback screen opens without any data from this notice.
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
