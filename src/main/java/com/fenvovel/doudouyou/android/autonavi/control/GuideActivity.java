/*
 * Runs the first-launch guide screen: a four-page swipeable intro with page dots, plus buttons for
 * phone registration, account sign-in, and sign-in through QQ, WeChat or Sina. Registration and
 * sign-in screens report back through onActivityResult under REQUEST_SIGN. The isQQLogin and
 * isSinaLogin flags route OK results to QQAgent or SinaAgent, whose tokens arrive in
 * updateQQAccessToken or refreshSinaAccessToken. WeChat sign-in leaves the app: onResume reads the
 * code stored on the application object, WeChatTask trades it for a token in the background, and
 * the token is posted. Each third-party path ends in sendSignInInfoRequest, and
 * transactionFinished then opens either the gender page or the main screen.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.adapter.ViewPagerAdapter;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IRequestHttpInterface;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.HttpConnectionRunnable;
import com.fenvovel.doudouyou.android.autonavi.http.RequestHttp;
import com.fenvovel.doudouyou.android.autonavi.http.handler.AutoSignInHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.RegisterUserInfoData;
import com.fenvovel.doudouyou.android.autonavi.utils.MyDialog;
import com.fenvovel.doudouyou.android.autonavi.utils.QQAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.SinaAgent;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.fenvovel.demo.utils.FileUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends AbstractCommonActivity implements
		IQQCallback {
	/** 中间的ViewPager */
	private ViewPager viewPager;
	/** Viewpager填充数据所需要的适配器 */
	private ViewPagerAdapter vpAdapter;
	/** 存放需要ViewPager需要切换的View数组 */
	private ArrayList<View> views = new ArrayList<View>();
	/** Guide页面布局加载器 */
	private LayoutInflater layoutInflater;
	/** viewpage页码的图片 */
	private ImageView pointImage0;
	private ImageView pointImage1;
	private ImageView pointImage2;
	private ImageView pointImage3;

	/**
	 * Request code shared by phone registration, account sign-in and the gender follow-up page.
	 */
	private final int REQUEST_SIGN = 10000;

	private final int REQUEST_UPDATE_GENDER = 10001;

	/**
	 * Set just before QQ authorization so that onActivityResult hands the next OK result to
	 * QQAgent. It is cleared once used, by updateQQAccessToken, and by the plain register and
	 * sign-in buttons.
	 */
	private boolean isQQLogin = false;

	private boolean isSinaLogin = false;
	/**
	 * True while waiting for the WeChat app to return. onResume reads it once and then clears it,
	 * so a later resume does not start the token exchange again.
	 */
	private boolean isWeChatLogin = false;

	/**
	 * Filled by WeChatTask from the token response. An empty value in either field counts as a
	 * failed exchange. transactionFinished forwards both to the gender page only when both are
	 * set.
	 */
	private String wxAccessToken = "";
	private String wxOpenId = "";
	/**
	 * Last sign-in payload built by sendSignInInfoRequest, saved as third-party login info once
	 * the request finishes.
	 */
	private RegisterUserInfoData registerData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The code is read from the application object. A null or empty code means no code came
		// back, so the loading view shown at the button press is hidden.
		if (isWeChatLogin) {
			String weCode = DouDouYouApp.getInstance().getWxCode();
			if (weCode != null && !"".equals(weCode)) {
				WeChatTask wecTask = new WeChatTask();
				wecTask.execute(weCode);
			} else {
				hideLoadingView();
			}
		}
		isWeChatLogin = false;
		DouDouYouApp.getInstance().setWeChatSignIn(false);

	}

	/**
	 * Inflates one guide page showing the given drawable. It needs layoutInflater, so it may only
	 * run after initView has assigned it.
	 */
	private View getView(int resId) {
		View view = layoutInflater.inflate(R.layout.item_guide_view, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.image_view);
		imgView.setImageResource(resId);

		return view;
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		View view0 = getView(R.drawable.v462_intro_1);
		views.add(view0);
		View view1 = getView(R.drawable.v462_intro_2);
		views.add(view1);
		View view2 = getView(R.drawable.v462_intro_3);
		views.add(view2);
		View view3 = getView(R.drawable.v462_intro_4);
		views.add(view3);
		// The adapter pages through views in insertion order, so positions 0 to 3 match intro
		// images 1 to 4 and the dots page0 to page3.
		vpAdapter = new ViewPagerAdapter(views);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(vpAdapter);
		// 绑定切换监听器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		pointImage0 = (ImageView) findViewById(R.id.page0);
		pointImage1 = (ImageView) findViewById(R.id.page1);
		pointImage2 = (ImageView) findViewById(R.id.page2);
		pointImage3 = (ImageView) findViewById(R.id.page3);
		// All five buttons share this activity's onClick, which dispatches on view id.
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);

		findViewById(R.id.qq_signin_button).setOnClickListener(this);
		findViewById(R.id.wechat_signin_button).setOnClickListener(this);
		findViewById(R.id.sina_signin_button).setOnClickListener(this);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each case focuses the selected dot and unfocuses its neighbours, which covers a
			// one-page swipe. For example, moving from page 1 to page 2 focuses page2 and
			// unfocuses page1 and page3.
			switch (position) {
			case 0:
				pointImage0.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_focused));
				pointImage1.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				break;

			case 1:
				pointImage1.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_focused));
				pointImage0.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				pointImage2.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				break;
			case 2:
				pointImage2.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_focused));
				pointImage1.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				pointImage3.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				break;
			case 3:
				pointImage3.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_focused));
				pointImage2.setImageDrawable(getResources().getDrawable(
						R.drawable.v462_page_indicator_unfocused));
				break;
			default:
				break;
			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns the same exit-confirmation dialog whatever id is requested.
		return new MyDialog.Builder(GuideActivity.this)
				.setTitle(R.string.exit_app_title)
				.setMessage(R.string.exit_app_prompt)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
	}

	@Override
	public void onClick(View v) {
		// The base class handler runs first for every click, before the id switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register:
			// Clearing both flags makes onActivityResult treat the returning OK result by request
			// code instead of passing it to a third-party agent.
			isQQLogin = false;
			isSinaLogin = false;
			startActivityForResult(new Intent(this, PhoneRegisterActivity.class), REQUEST_SIGN);
			break;
		case R.id.btn_login:
			isQQLogin = false;
			isSinaLogin = false;
			startActivityForResult(new Intent(this, DDYSignInActivity.class), REQUEST_SIGN);
			break;
		case R.id.qq_signin_button: {
			isQQLogin = true;
			QQAgent qqAgent = QQAgent.getInstance();
			qqAgent.doAuthorize(this, this);
			break;
		}
		case R.id.wechat_signin_button: {
			// The loading view stays up until loginWithWeixin, onResume or WeChatTask hides it, or
			// until the sign-in request finishes.
			setLoadingView();
			loginWithWeixin();
		}
			break;
		case R.id.sina_signin_button: {
			isSinaLogin = true;
			// The Sina result comes back through onActivityResult while isSinaLogin is set. The
			// token then arrives in refreshSinaAccessToken.
			SinaAgent.getInstance().auth(this);
		}
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes this screen and exits the whole app instead of returning to an earlier
		// screen.
		this.finish();
		DouDouYouApp.getInstance().exitApp();
	}

	private void loginWithWeixin() {
		// If WeChat is installed, sends an authorization request with scope snsapi_userinfo and
		// state ddy and marks sign-in as pending on both this activity and the application.
		// Otherwise it shows a toast, clears both marks and hides the loading view.
		if (Utils.isWXInstalled()) {
			isWeChatLogin = true;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ddy";
			DouDouYouApp.getInstance().getWXApiInterface().sendReq(req);
			DouDouYouApp.getInstance().setWeChatSignIn(true);
		} else {
			isWeChatLogin = false;
			Utils.showToast(this,
					this.getString(R.string.wx_no_installed), Toast.LENGTH_SHORT, -1);
			DouDouYouApp.getInstance().setWeChatSignIn(false);
			hideLoadingView();
		}
	}

	class WeChatTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Returns early once the activity has stopped updating. wxAccessToken and wxOpenId
			// then keep their current values, and onPostExecute decides by those values.
			if (GuideActivity.this == null
					|| GuideActivity.this.bStopUpdate == true) {
				return null;
			}
			try {
				// A body that is not JSON is caught and only logged. optString yields an empty
				// string for a missing key, which onPostExecute treats as failure.
				String sAccessToken = getAccessToken(params[0]);
				if (sAccessToken != null && !"".equals(sAccessToken)) {
					JSONObject jsonObj = new JSONObject(sAccessToken);
					if (jsonObj != null) {
						GuideActivity.this.wxAccessToken = jsonObj
								.optString("access_token");
						GuideActivity.this.wxOpenId = jsonObj.optString("openid");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		public void onPostExecute(String result) {
			// Skips all UI work if the activity is finishing by the time the task completes.
			if (GuideActivity.this == null
					|| GuideActivity.this.isFinishing()) {
				return;
			}
			if ("".equals(GuideActivity.this.wxAccessToken) ||
					"".equals(GuideActivity.this.wxOpenId)) {
				hideLoadingView();
			} else {
				// Login type 6, with the open id as account, the access token, no refresh token
				// and -1 as the expiry.
				sendSignInInfoRequest(6, GuideActivity.this.wxOpenId,
						GuideActivity.this.wxAccessToken, null,
						-1);
			}
		}

		private String getAccessToken(String code) {
			String result = null;
			DefaultHttpClient client = null;
			BufferedReader br = null;
			try {
				// Connect and read timeouts are both 5000 ms, so a stalled token request gives up
				// after about five seconds per phase and result stays null.
				client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 5000);
				HttpGet getMethod = new HttpGet(
						MessageFormat
								.format(Utils.weChatApi() + "/sns/oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code",
										"YOUR_WX_APP_ID",
										"YOUR_WX_APP_SECRET",
										code));

				HttpResponse response = client.execute(getMethod);
				HttpEntity entity = response.getEntity();
				br = new BufferedReader(new InputStreamReader(
						entity.getContent()));
				// Lines are joined without separators, which keeps a JSON body intact.
				StringBuffer sb = new StringBuffer();
				String temp = br.readLine();
				while (temp != null) {
					sb.append(temp);
					temp = br.readLine();
				}
				result = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reader and the client's connection manager are released whatever the
				// outcome.
				FileUtil.close(br);
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}

			return result;
		}
	}

	private void sendSignInInfoRequest(int loginTpe, String oauthId,
			String oauthAccessToken, String oauthRefreshToken,
			long tokenExpire) {
		setLoadingView();
		// The handler is created once per activity and reused by later sign-in requests.
		if (myHandle == null) {
			myHandle = new AutoSignInHandler(this);
		}

		registerData = new RegisterUserInfoData();
		registerData.setOauthAccount(oauthId);
		registerData.setOauthAccessToken(oauthAccessToken);
		registerData.setOauthRefreshToken(oauthRefreshToken);
		registerData.setTokenExpire(tokenExpire);
		registerData.setLoginType(loginTpe);
		// The path becomes /sessions.cn.json?fields=session,client. When the app holds a non-empty
		// anonymous session token, &anonymitySession=<token> is appended.
		StringBuffer strUrl = new StringBuffer("/sessions");
		strUrl.append(".cn.json").append("?fields=session,client");
		// 第三方登录传递匿名session
		String anonymitySession = DouDouYouApp.getInstance()
				.getAnonymitySessionToken();
		if (null != anonymitySession && !"".equals(anonymitySession)) {
			strUrl.append("&anonymitySession=").append(anonymitySession);
		}
		// The request is bound to the handler and posted first. Only then is its request interface
		// given to HttpConnectionRunnable, and no reference to the runnable is kept.
		IRequestHttpInterface iRequestHttp = new RequestHttp(myHandle);
		iRequestHttp.post(strUrl.toString(),
				registerData.toRenrenSignInJSonString(false));
		new HttpConnectionRunnable(this,
				iRequestHttp.getRequestInterface());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored, including a cancelled QQ or Sina authorization, so the
		// matching flag stays set until the next button press.
		if (resultCode == RESULT_OK) {
			if (isQQLogin) {
				QQAgent qqAgent = QQAgent.getInstance();
				qqAgent.onComplete(requestCode, resultCode, data);
				isQQLogin = false;
			} else if (isSinaLogin) {
				SinaAgent sinaAgent = SinaAgent.getInstance();
				sinaAgent.authorizeCallBack(requestCode, resultCode, data);
				isSinaLogin = false;
			} else {
				// For REQUEST_SIGN with a profile, the screen finishes at once but still falls
				// through to the sign-in handling below. Without a profile it goes to the same
				// handling. Unknown request codes return with no action.
				switch (requestCode) {
				case REQUEST_SIGN: // 手机号，邮箱登录成功
					if (DouDouYouApp.getInstance().getCurrentProfile() != null) {
						setResult(RESULT_OK);
						finish();
					}
					break;
				case REQUEST_UPDATE_GENDER:
					break;

				default:
					return;
				}
				DouDouYouApp.getInstance().handleSignIn(true);
				startActivity(new Intent(this, MainActivity.class));
				setResult(RESULT_OK);
				finish();

			}
		}
	}

	@Override
	public void transactionFinished(Object bcount) {
		// Stores registerData as third-party login info before the profile is checked.
		hideLoadingView();
		// 保存第三方登录信息
		ShareStoreProcess.getInstance().setThirdPartLoginInfo(registerData);
		Profile profile = DouDouYouApp.getInstance().getCurrentProfile();
		// A gender of -1 marks a first third-party sign-in. The user is sent to
		// EmailRegisterActivity in third-party mode, and the WeChat token and open id are added
		// only when both are non-empty.
		if (null != profile && profile.getUser().getGender() == -1) {
			// 如果是第一次登录,要先进入补充性别页面.
			isQQLogin = false;
			isSinaLogin = false;
			Intent intent = new Intent(this, EmailRegisterActivity.class);
			intent.putExtra(
					"registe_account_type",
					EmailRegisterActivity.RegisteType.ThirdPartyAccount.ordinal());
			String oAuthAccessToken = "";
			String oAuthOpenId = "";
			if (!"".equals(wxAccessToken) && !"".equals(wxOpenId)) {
				oAuthAccessToken = wxAccessToken;
				oAuthOpenId = wxOpenId;
				intent.putExtra("Key_AccessToken",
						oAuthAccessToken);
				intent.putExtra("Key_OpenId", oAuthOpenId);
			}
			// Its OK result returns here as REQUEST_SIGN, since both agent flags were just
			// cleared.
			startActivityForResult(intent, REQUEST_SIGN);
		} else {
			DouDouYouApp.getInstance().handleSignIn(true);
			startActivity(new Intent(this, MainActivity.class));
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void refreshSinaAccessToken(Oauth2AccessToken mAccessToken) {
		// Login type 1, with the uid, the token, an empty refresh token and the token's expiry
		// time.
		sendSignInInfoRequest(1, // 新浪登录
				mAccessToken.getUid(), mAccessToken.getToken(), "",
				mAccessToken.getExpiresTime());
	}

	@Override
	public void updateQQAccessToken(String oauthAccount,
			String oauthAccessToken, String tokeEexpires) {
		isQQLogin = false;
		sendSignInInfoRequest(5, oauthAccount,
				oauthAccessToken, null, Long.parseLong(tokeEexpires));
		MobclickAgent.onEvent(GuideActivity.this, "tencent_account_login");
	}

}
