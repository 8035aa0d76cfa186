/*
 * Lets the user invite friends to a room event through phone contacts, WeChat chat or timeline,
 * Sina Weibo or Tencent Weibo. The RoomEvent is taken once from the app's temp data, and its title
 * and start time fill every invite text. For contacts, a worker thread reads them and posts
 * messages to the main-thread handler, which then sends them to the server. For Weibo, the account
 * is first authorized and bound when it is not yet. Each path sets requestType before its request,
 * and transactionFinished uses it to pick the next screen, then resets it.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.http.dao.UserDao;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.doudouyou.android.autonavi.wxapi.WXEntryActivity;

import java.text.MessageFormat;

import org.json.JSONArray;

/**
 * @ClassName: 邀请好友参加房间
 */
public class InviteFriendParticipateLuckActivity extends AbstractCommonActivity implements IQQCallback{	
	
	private final int SHOW_LOADING_VIEW_MESSAGE = 100;
	private final int SEND_REQUEST_MESSAGE = 103;
	private boolean isQQLogin = false;
	private boolean isSinaLogin = false;
	private int requestType = -1;		//动作类型，0请求好友数据，1新浪认证，2腾讯认证
	private RoomEvent roomEvent = null;
	private JSONArray contactArray = null;
	/**
	 * Replaced in onCreate by a handler that handles the loading and send-request messages posted
	 * from the worker thread in synchronousContact.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		initCustomerTitleView(R.layout.invite_frd_participate_luck, R.string.invite_frd_part_luck_title, TitleBtnEnum.Show_left, R.drawable.bg_btn_back, -1);
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and may
		// touch the loading view.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == SHOW_LOADING_VIEW_MESSAGE){
					setLoadingView();						
				}else if(msg.what == SEND_REQUEST_MESSAGE){
					// A null or empty contact list ends the flow here with a toast and hides the
					// loading view, so no server request is made.
					if(contactArray == null || contactArray.length()<=0 ){
						Utils.showToast(InviteFriendParticipateLuckActivity.this, getString(R.string.contact_null_prompt), Toast.LENGTH_SHORT, -1);
						hideLoadingView();
					}else{
						// Set before the request so that transactionFinished opens the contact
						// invite screen.
						requestType = 0;
						new UserDao(InviteFriendParticipateLuckActivity.this).synchronousContact(InviteFriendParticipateLuckActivity.this, contactArray,
								"&fields=id", DouDouYouApp.getInstance().getCurrentProfile().getSessionToken());
					}
				}
			}			
		};
		//下载分享的图片
		Utils.loadImageFromUrl(DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
		initView();
	}

	private void initView(){
		Object temp = DouDouYouApp.getInstance().getTempData();
		// The temp data is cleared as soon as it is read, so it is consumed only once; anything
		// other than a RoomEvent closes the screen.
		DouDouYouApp.getInstance().setTempData(null);
		if(temp == null || !(temp instanceof RoomEvent)){
			finish();
			return;
		}
		roomEvent = (RoomEvent)temp;
		// Hides the QQ entry and its separator. Only the contacts, WeChat, WeChat friend, Sina and
		// Tencent rows get click handlers and texts.
		View view = findViewById(R.id.qq_sep);
		view.setVisibility(View.GONE);
		view = findViewById(R.id.text_qq);
		view.setVisibility(View.GONE);
		view = findViewById(R.id.invite_frd_intro);
		view.setBackgroundResource(0);
		
		TextView textView = (TextView)findViewById(R.id.textView1);
		textView.setText(R.string.fri_integral_cue);
		view = findViewById(R.id.textView1);
		view.setVisibility(View.GONE);
		
		view = findViewById(R.id.text_address);
		view.setOnClickListener(this);
		textView = (TextView)view;
		textView.setText(R.string.invite_frd_part_luck_contact);
		
		view = findViewById(R.id.text_wx);
		view.setOnClickListener(this);
		textView = (TextView)view;
		textView.setText(R.string.invite_frd_part_luck_wx);
		
		view = findViewById(R.id.text_wx_friend);
		view.setOnClickListener(this);
		textView = (TextView)view;
		textView.setText(R.string.invite_frd_part_luck_wx_frd);
		
		view = findViewById(R.id.text_sina);
		view.setOnClickListener(this);
		textView = (TextView)view;
		textView.setText(R.string.invite_frd_part_luck_sina);
		
		view = findViewById(R.id.text_tencent);
		view.setOnClickListener(this);
		textView = (TextView)view;
		textView.setText(R.string.invite_frd_part_luck_tencent);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.text_address:
			synchronousContact();
			break;
		case R.id.text_wx_friend:
			// Both WeChat entries check the install first; without WeChat only a toast is shown.
			if(Utils.isWXInstalled()){
				inviteWXFriend(true);
			}else{
				Utils.showToast(this, this.getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
			}
			break;
		case R.id.text_wx:
			if(Utils.isWXInstalled()){
				inviteWXFriend(false);
			}else{
				Utils.showToast(this, this.getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
			}
			break;
		case R.id.text_sina:
			clickSinaBtn();
			break;
		case R.id.text_tencent:
			clickTencentBtn();
			break;			
		case R.id.btn_left:
			finish();
			break;
		}
	}
	
	/**
	 * 同步联系人
	 */
	private void synchronousContact(){
		// Reading contacts runs off the UI thread. The loading message goes out first, so the
		// spinner shows while contacts are read.
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = SHOW_LOADING_VIEW_MESSAGE;
				handler.sendMessage(msg);
				// Contacts are read only on the first tap and cached in contactArray, so later
				// taps reuse the same array.
				if(contactArray==null){
					contactArray = Utils.getContacts();
				}
				msg = new Message();
				msg.what = SEND_REQUEST_MESSAGE;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * 邀请微信好友
	 * @param isTimeLine
	 */
	private void inviteWXFriend(boolean isTimeLine){
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTimeLine", isTimeLine);
		// The title fills the invite template with the event title and the formatted start time.
		bundle.putString("title", MessageFormat.format(getString(R.string.invite_frd_template), roomEvent.getLuckTitle(), getStartTime(roomEvent.getStartTime())));
		bundle.putString("url", DouDouYouApp.getInstance().getSystemSettings().getInviteFriendShareImgUrl());
		bundle.putString("description", getString(R.string.invite_frd_wx_template_add));
		// The source parameter is 4 for the timeline and 5 for a chat.
		bundle.putString("webpage", "http://invite.example/?ddy_from="+(isTimeLine?"4":"5"));
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);	
	}
	
	/**
	 * 邀请新浪微博好友
	 */
	private void clickSinaBtn(){
		// Without Sina authorization, requestType 1 is set and login starts. After the account is
		// bound, transactionFinished opens the Sina friend picker.
		if(!DouDouYouApp.getInstance().getCurrentProfile().isSinaAuthorized()){
			requestType = 1;
			sinaLogin();
		}else selectThirdpartFrd("sina");
	}
	
	/**
	 * 邀请腾讯微博好友
	 */
	private void clickTencentBtn(){
		if(!DouDouYouApp.getInstance().getCurrentProfile().isTencentAuthorized()){
			requestType = 2;
			// The flag makes onActivityResult forward the next OK result to QQAgent.
			isQQLogin = true;
			QQAgent.getInstance().doAuthorize(this, this);
		}else selectThirdpartFrd("tencentWeibo");
	}
	
	private void sinaLogin(){
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		// Only one login flag is set at a time, so onActivityResult hands the result to exactly
		// one SDK.
		isQQLogin = false;
		isSinaLogin =true;
		SinaAgent.getInstance().auth(this);
	}
	
	/**
	 * 选择第三方好友
	 */
	private void selectThirdpartFrd(String weiboType){
		Intent intent = new Intent(this, SelectThirdpartFriendActivity.class);
		intent.putExtra("invite", true);
		intent.putExtra("distinguish_ddy_user", false);
		intent.putExtra("thirdpartType", weiboType);
		intent.putExtra("content_template", MessageFormat.format(getString(R.string.invite_frd_template), roomEvent.getLuckTitle(), getStartTime(roomEvent.getStartTime())));
		startActivity(intent);	
	}
	
	/**
	 * Adds the settings' datetime to the event's start time, using 0 when settings are null, then
	 * formats the sum. For example, a base of 1000 and an offset of 500 are formatted as 1500.
	 */
	private String getStartTime(long startTime){
		SystemSettings ss = DouDouYouApp.getInstance().getSystemSettings();
		startTime = (ss == null?0L:ss.getDatetime())+startTime;
		return Utils.longTimeToDatetime(startTime, getString(R.string.date_format_month_day_hour_min));
	}

	@Override
	public void transactionFinished(Object temp) {
		hideLoadingView();
		// For contacts, the string form of the result is passed as "friends", with the template
		// plus the extra invite line as content.
		if(requestType == 0){
			Intent intent = new Intent(this, InviteContactFrdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("friends", temp.toString());
			bundle.putString("content_template", MessageFormat.format(getString(R.string.invite_frd_template), roomEvent.getLuckTitle(), getStartTime(roomEvent.getStartTime())) + 
					getString(R.string.invite_frd_template_add));
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(requestType == 1){
			selectThirdpartFrd("sina");
		}else if(requestType == 2){
			selectThirdpartFrd("tencentWeibo");
		}else{
			// Any other requestType, including -1, shows a toast and closes with RESULT_OK.
			Utils.showToast(this, this.getString(R.string.upload_info_finish_toast), Toast.LENGTH_SHORT, -1);
			setResult(Activity.RESULT_OK);
			finish();
		}
		// Reset so that a later completion without a new request goes to the default branch.
		requestType = -1;
	}

	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken oat) {
		setLoadingView();
		try{
			// Binds the Sina account as type 1 with uid, token and expiry. If the call throws,
			// only the loading view is hidden.
			new UserDao(this).bindBlog(this, 1, oat.getUid(), oat.getToken(),null, null, oat.getExpiresTime());
		}catch(Exception e){
			hideLoadingView();
		}
	}

	@Override
	public void updateQQAccessToken(String openid, String token, String tokeEexpires) {
		isQQLogin = false;
		setLoadingView();
		// Binds the QQ-authorized account as type 4. tokeEexpires must be a decimal long string,
		// or Long.parseLong throws NumberFormatException.
		new UserDao(this).bindBlog(this, 4, openid, token,null, null, Long.parseLong(tokeEexpires));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are forwarded, to whichever SDK's flag is set. The flag is then cleared
		// so a later result is not misrouted.
		if (resultCode == Activity.RESULT_OK){
			if(isQQLogin){
				QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			}else if(isSinaLogin){
				SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;
			}
		}
	}
}
