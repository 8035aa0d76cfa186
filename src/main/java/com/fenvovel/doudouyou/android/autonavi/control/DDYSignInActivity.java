/*
 * Signs a user in with an account name and password, or through Sina Weibo, QQ or WeChat
 * authorization, and posts the credentials to the sessions endpoint. Password sign-in runs from
 * the button through doSignInRequest and checkPasswordInput to the no-argument
 * sendSignInInfoRequest. Third-party sign-in ends in the five-argument overload, reached from the
 * SDK callbacks or, for WeChat, from onResume through WeChatTask. Both overloads rebuild
 * registerData, which transactionFinished reads to choose where to store the login and which
 * screen opens next. The isQQLogin, isSinaLogin and isWeChatLogin flags record which authorization
 * is pending, so onActivityResult and onResume can route its result.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataStoreManager;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.AutoSignInHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class DDYSignInActivity extends AbstractCommonActivity implements IQQCallback{
    /**
     * Dialog id passed to showDialog from the forget-password link and matched in onCreateDialog.
     */
    private static final int	DIALOG_FIND_PASSWORD			= 1000;	
    /**
     * Request code whose OK result in onActivityResult marks the user signed in, opens the main
     * screen and finishes.
     */
    private static final int REQUEST_UPDATE_GENDER = 10001;  //性别填写
    /**
     * Request code for the registration screen that transactionFinished opens when a third-party
     * user has no gender set.
     */
    private final int REQUEST_REGISTER = 10002;
    /**
     * Set while a QQ or Sina authorization is running, so onActivityResult forwards the result to
     * the matching agent; QQ is checked first.
     */
    private boolean isQQLogin = false;
    private boolean isSinaLogin = false;
    /**
     * True only after a WeChat request was actually sent; onResume reads it to pick up the
     * returned code.
     */
    private boolean isWeChatLogin = false;
    private String userName = "";
	private String password = "";
	/**
	 * Filled by WeChatTask from the token response; they stay empty when the exchange fails, which
	 * onPostExecute treats as failure.
	 */
	private String wxAccessToken = "";
	private String wxOpenId  = "";
	
	public IDataStoreManager shareStore = null;
	private EditText						userNameControl =null;
	private EditText						passwordControl =null;
	private Button 							signInImagebtn = null;
	
	/**
	 * Rebuilt by each sendSignInInfoRequest call and read by transactionFinished, so it must be
	 * set before a response is handled.
	 */
	private RegisterUserInfoData		registerData		= null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iniView();

	}
	
	public void iniView(){
		initCustomerTitleView(R.layout.ddy_signin_layout, 
				R.string.title_signin, 
				TitleBtnEnum.Show_left, 
				R.drawable.bg_btn_back, 
				-1);
		shareStore = ShareStoreProcess.getInstance();
		userNameControl = (EditText)findViewById(R.id.account_edit_text);
        // Prefills the last stored account and places the cursor after its last character.
        userNameControl.setText(ShareStoreProcess.getInstance().getDataByKey("account"));
        userNameControl.setSelection(userNameControl.getEditableText().toString().length());
		passwordControl =(EditText)findViewById(R.id.pssword_edit_text);
		// signInImagebtn is assigned further down; this works because the listener only fires
		// after iniView has returned. Returning true consumes every editor action, not just GO.
		passwordControl.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					signInImagebtn.performClick();
				}
				return true;
			}
		});
		// A hardware Enter clicks sign-in on key down only; returning false lets the key still
		// reach the field.
		passwordControl.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				
				if(keyCode ==  KeyEvent.KEYCODE_ENTER )
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						
						signInImagebtn.performClick();
					}
				}
				return false;
			}
		});
		signInImagebtn = (Button) findViewById(R.id.signin_imagebtn);
		signInImagebtn.setOnClickListener(this);
		((TextView)findViewById(R.id.forget_password)).setOnClickListener(this);
		// user feedback.
		((TextView)findViewById(R.id.user_feedback)).setOnClickListener(this);
		// M9 机型使用另一套第三方登录布局
		new Build();
		// The model check chooses one of two third-party layouts; both wire their views to the
		// same onClick cases.
		if(Build.MODEL.equalsIgnoreCase("m9"))
		{
			findViewById(R.id.third_signin_layout).setVisibility(View.GONE);
			findViewById(R.id.another_3rdP_signin_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.textView1).setOnClickListener(this);//sina
			findViewById(R.id.textView2).setOnClickListener(this);//qq
			findViewById(R.id.textView3).setOnClickListener(this);//weixin
		}
		else
		{
			findViewById(R.id.third_signin_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.another_3rdP_signin_layout).setVisibility(View.GONE);
			findViewById(R.id.sina_signin_button).setOnClickListener(this);
			findViewById(R.id.qq_signin_button).setOnClickListener(this);
			findViewById(R.id.wechat_signin_button).setOnClickListener(this); //微信登录
		}
	}
	
	public void onResume() {
        super.onResume();
        // The WeChat result arrives when the activity comes back to the front; the app object
        // holds the code. With no code there is nothing to exchange, so the loading view is
        // hidden.
        if (isWeChatLogin) {  //微信登录的回调
        	String wxCode = DouDouYouApp.getInstance().getWxCode();
        	if (!(wxCode == null || "".equals(wxCode))) {
        		new WeChatTask().execute(wxCode);  //根据code去请求获得access-token和openId
        	} else {
        		hideLoadingView();
        	}
        }
        // Both flags are cleared on every resume, so a later resume never exchanges the same code
        // twice.
        isWeChatLogin = false;
        DouDouYouApp.getInstance().setWeChatSignIn(false);
    }
	
    // wechat task
	class WeChatTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// bStopUpdate is inherited; when set, no token request is made and both fields keep
			// their previous values.
			if (DDYSignInActivity.this == null || bStopUpdate) return null;
			
			try {
				String result = getAccessToken(params[0]);
				if (!(result == null || "".equals(result))) {
					JSONObject object = new JSONObject(result);
					if (object != null) {
						// optString returns an empty string for a missing key, which is what the
						// emptiness check in onPostExecute relies on.
						wxAccessToken = object.optString("access_token"); //access_token
						wxOpenId = object.optString("openid"); //openId
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public void onPostExecute(String result) {
			if (DDYSignInActivity.this == null || DDYSignInActivity.this.isFinishing()) return;
			
			// Both values present: sign in with login type 6, the openid as account, the token, no
			// secret and an expiry of -1.
			if (!(("").equals(wxAccessToken) || ("").equals(wxOpenId))){
				sendSignInInfoRequest(6,
						wxOpenId,
						wxAccessToken, null, -1);
			} else {
				hideLoadingView();
			}
		}
		
		/**
		 * 根据code获得到access_token和openId
		 * @param code
		 * @return
		 */
		private String getAccessToken(String code) {
			String result = null;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
		        // Both the connect and the read timeout are 5000 ms, so a stalled server fails the
		        // exchange after about five seconds.
		        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000); //连接超时时间5s
		        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000); //读取超时时间5s
		        
				// MessageFormat fills {0}, {1} and {2} with the app id, the secret and the code
				// returned by WeChat.
				HttpGet httpGet = new HttpGet(MessageFormat.format(Utils.weChatApi() + "/sns/oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code",
						"WX_APP_ID_PLACEHOLDER",
						"WX_APP_SECRET_PLACEHOLDER",
						code));

				// Any exception from here to the end, including a timeout, makes the method return
				// null.
				HttpResponse httpResponse = httpClient.execute(httpGet);
		    	HttpEntity httpEntity = httpResponse.getEntity();
		        BufferedReader br = new BufferedReader(new InputStreamReader (httpEntity.getContent()));
		        StringBuffer sb = new StringBuffer();
		        String line = br.readLine(); 
		        // Lines are joined without separators, which leaves a single-line JSON body
		        // unchanged.
		        while(line != null){
		        	sb.append(line);
		        	line = br.readLine(); 
		        }
		        result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}
	}
	
	public void onClick(View view) {
		// The soft keyboard is hidden before any click is handled.
		DouDouYouApp.getInstance().hideSoftKeyBoard(this);
		switch (view.getId()) {
		case R.id.btn_left: {
			finish();
			break;
		}
			// call sign in.
		case R.id.signin_imagebtn: {	
			// bSendingRequest blocks a second password sign-in while one request is still open.
			if(!bSendingRequest)
				doSignInRequest();
			break;
		}
		// open feedback activity.
		case R.id.user_feedback: {
			Intent intentFeedback = new Intent(this, FeedbackActivity.class);
			startActivity(intentFeedback);
			break;
		}
		// show find password dialog.
		case R.id.forget_password: {
			showDialog(DIALOG_FIND_PASSWORD);
			break; 
		}
		// The text views of the alternate layout share cases with the regular buttons.
		case R.id.textView1:
		case R.id.sina_signin_button: { // sina signin
			isQQLogin = false;
			isSinaLogin = true;
			SinaAgent.getInstance().auth(this);
			break;
		}
		case R.id.textView2:
		case R.id.qq_signin_button: { // qq signin
			isQQLogin = true;
			QQAgent.getInstance().doAuthorize(this, this);
			break;
		}
		case R.id.textView3:
			case R.id.wechat_signin_button: { // 微信登录
			// The loading view shown here is hidden by loginWithWeixin when WeChat is missing,
			// otherwise later by onResume or WeChatTask.
			setLoadingView();
			loginWithWeixin();
			break;
		}
		}
	}
	
	private void loginWithWeixin() {
		// The auth request asks for the snsapi_userinfo scope; the app-level flag lets the app
		// recognise the callback when it returns to the foreground.
		if (Utils.isWXInstalled()) {
			isWeChatLogin = true;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ddy";            
			DouDouYouApp.getInstance().getWXApiInterface().sendReq(req);
	        DouDouYouApp.getInstance().setWeChatSignIn(true); //在应用程序从后台回到前台时，判断微信登录的回调会用到
		} else {
			isWeChatLogin = false;
			DouDouYouApp.getInstance().setWeChatSignIn(false);
			Utils.showToast(DDYSignInActivity.this, 
					getString(R.string.wx_no_installed), 
					Toast.LENGTH_SHORT, 
					-1);
			hideLoadingView();
		}	
	}
	
	private void doSignInRequest(){
		// A blank trimmed account name stops here with a toast and sends nothing.
		userName = userNameControl.getText().toString().trim();
		if(!Utils.isBlank(userName)){
			password = passwordControl.getText().toString().trim();
			if(checkPasswordInput(password)){
				sendSignInInfoRequest();
			}
		}
		else
		{
			Utils.showToast(this,getString(R.string.register_username_length_error),Toast.LENGTH_SHORT, -1);
		}
	}
	
	/**
	 * Accepts a trimmed password of 4 to 20 characters inclusive; for example "abc" has length 3
	 * and gets the length toast, and a blank value gets the empty-password toast.
	 */
	public boolean checkPasswordInput(String temp) {
		
		boolean bValid = false;
		
		if (!Utils.isBlank(temp)) {
			int len = temp.length();
			if (len >= 4 && len <= 20) {
				bValid = true;
			} else {
				Utils.showToast(this,getString(R.string.register_password_length_error),Toast.LENGTH_SHORT,-1);
			}
		} else {
			Utils.showToast(this,getString(R.string.signin_passwrod_null_error),Toast.LENGTH_SHORT,-1);
		}
		return bValid;
	}	

	/**
	 * Send sign in.
	 */
	private void sendSignInInfoRequest() {
		
		// The handler is created once and reused for later requests from this activity.
		setLoadingView();

		if (null == myHandle) {
			myHandle = new AutoSignInHandler(this);
		}
		
		MobclickAgent.onEvent(this, "ddy_account_login");

		registerData = new RegisterUserInfoData();
		registerData.setUserName(userName);
		registerData.setPassword(password);
		// A mobile number gets login type 4, anything else type 0; transactionFinished treats both
		// as non-third-party sign-ins.
		if (Utils.isMobileNO("", userName)) {
		     registerData.setLoginType(4);//mobile
		} else {
		     registerData.setLoginType(0);
		}
		
		IRequestHttpInterface request = new RequestHttp(myHandle);
		request.post("/sessions.cn.json?fields=session,client", registerData.toSignInJSonString(false));
        // The runnable is built from the request and is not kept by this activity.
        new HttpConnectionRunnable(this, request.getRequestInterface());
	}
	
	/**
	 * 第三方登录，需要发送的参数
	 * loginType : 账号类型, 1: 新浪微博账号, 5: QQ账号, 6: 微信账号
	 */
	private void sendSignInInfoRequest(int logintype,String userName,String accessToken,String accessTokenSecret,long tokenExpire) {
		
		setLoadingView();
		
		if (null == myHandle) {
			myHandle = new AutoSignInHandler(this);
		}
		// The caller's userName parameter (uid or openid) hides the field and becomes the OAuth
		// account, which later marks this login as third-party.
		registerData = new RegisterUserInfoData();
		registerData.setOauthAccount(userName);
        registerData.setOauthAccessToken(accessToken);
        registerData.setOauthRefreshToken(accessTokenSecret);
        registerData.setTokenExpire(tokenExpire);
        registerData.setLoginType(logintype);
        
        // With an anonymous session token "abc" the URL becomes
        // "/sessions.cn.json?fields=session,client&anonymitySession=abc"; a null or empty token
        // adds nothing.
        StringBuffer strUrl = new StringBuffer("/sessions.cn.json");
        strUrl.append("?fields=session,client");
        String anonymitySessionToken = DouDouYouApp.getInstance().getAnonymitySessionToken();
        if (!(anonymitySessionToken == null || "".equals(anonymitySessionToken))) {
            strUrl.append("&anonymitySession=").append(anonymitySessionToken);
        }
        IRequestHttpInterface request = new RequestHttp(myHandle);
		request.post(strUrl.toString(), registerData.toRenrenSignInJSonString(false));
		
        new HttpConnectionRunnable(this, request.getRequestInterface());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bConsume = false;
		// Back during a request only clears bSendingRequest and consumes the key, keeping the
		// activity open; the next Back reaches the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (bSendingRequest) {
				bSendingRequest = false;
				bConsume = true;
			}
		} 
		if (!bConsume) {
			bConsume = super.onKeyDown(keyCode, event);
		}
		return bConsume;

	}
	
	/**
	 * Hides the loading view, then stores the login as third-party when the OAuth account is
	 * non-empty, and as a password login otherwise.
	 */
	@Override
	public void transactionFinished(Object obj) {
		hideLoadingView();
		// 登录成功，如果用的是第三方登录，就把账户保存在第三方登录那，否则保存用户登录信息
		if ((registerData.getOauthAccount() != null)&&(registerData.getOauthAccount().length() > 0))
				ShareStoreProcess.getInstance().setThirdPartLoginInfo(registerData);
		else{
			ShareStoreProcess.getInstance().setUserLoginInfo(registerData);//设置用户登陆信息
		}
		
		// 非第三方登录时直接进入首页
		if ((registerData.getLoginType() == 0) || (registerData.getLoginType() == 4)){
			DouDouYouApp.getInstance().handleSignIn(true);
			startActivity(new Intent(this, MainActivity.class));
		} else { // 第三方登录，性别未填写时先补充注册信息，之后再进入首页
			// A gender of -1 on the current profile means registration is incomplete, so the
			// registration screen is opened first.
			Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
			if (profile != null && profile.getUser().getGender() == -1) {
				isQQLogin = false;
				Intent intentModityNickName = new Intent(this, EmailRegisterActivity.class);
				intentModityNickName.putExtra("registe_account_type", EmailRegisterActivity.RegisteType.ThirdPartyAccount.ordinal());
				// The WeChat token and openid are passed only when both are non-empty.
				if(!("").equals(wxAccessToken) && !("").equals(wxOpenId)){
					intentModityNickName.putExtra("Key_AccessToken", wxAccessToken);
					intentModityNickName.putExtra("Key_OpenId", wxOpenId);
				}
				// Returning here skips setResult and finish; onActivityResult finishes once
				// registration returns OK.
				startActivityForResult(intentModityNickName, REQUEST_REGISTER);
				return;
			} else {
				DouDouYouApp.getInstance().handleSignIn(true);
				startActivity(new Intent(this, MainActivity.class));
			}
		}
		setResult(RESULT_OK);                   
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Creates the find password dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		// Any other id falls through to the superclass.
		if (id == DIALOG_FIND_PASSWORD) {
			Dialog dialog = new AlertDialog.Builder(DDYSignInActivity.this)
					.setTitle(R.string.find_password_text).setItems(R.array.find_password_array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Choices 0 and 1 both open FindPasswordActivity, passing the chosen
							// index as "type".
							if(which == 0 )
							{
								Bundle mbundle = new Bundle();
								mbundle.putInt("type", which);
								Intent intentFindPass = new Intent(DDYSignInActivity.this, FindPasswordActivity.class);
								intentFindPass.putExtras(mbundle);
								startActivity(intentFindPass);
							}
							if(which == 1 )
							{
								Bundle mbundle = new Bundle();
								mbundle.putInt("type", which);
								Intent intentFindPass = new Intent(DDYSignInActivity.this, FindPasswordActivity.class);
								intentFindPass.putExtras(mbundle);
								startActivity(intentFindPass);
							}
						}
					}).create();
			return dialog;
		}
		return super.onCreateDialog(id);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored and leave the QQ and Sina flags as they were.
		if (resultCode == RESULT_OK) {
			if (isQQLogin) { // 腾讯QQ
				QQAgent.getInstance().onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			} else if (isSinaLogin) { // sina
				SinaAgent.getInstance().authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;
			} else {
				switch (requestCode) {
				case REQUEST_UPDATE_GENDER:
					DouDouYouApp.getInstance().handleSignIn(true);
					startActivity(new Intent(this, MainActivity.class));
					setResult(RESULT_OK);                   
					finish();
					break;
				case REQUEST_REGISTER: // 第三方注册完成
					setResult(RESULT_OK);                   
					finish();
					break;
				}
			}
		}
	}

	/** Code for sina. */
	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken token) {
		// Sina sign-in uses login type 1 with the uid as account, an empty secret and the token's
		// expiry time.
		sendSignInInfoRequest(1, token.getUid(), 
				token.getToken(), "", token.getExpiresTime());
	}

	/** Code for qq. */
	@Override
	public void updateQQAccessToken(String openid, String token, String expiresIn) {
		// expiresIn must be a decimal number; otherwise parseLong throws before the type 5 request
		// is sent.
		isQQLogin = false;
		sendSignInInfoRequest(5,
				openid, token, null, Long.parseLong(expiresIn));

		// The event is logged only after the sign-in request was started.
		MobclickAgent.onEvent(this, "tencent_account_login");
	}
	
}
