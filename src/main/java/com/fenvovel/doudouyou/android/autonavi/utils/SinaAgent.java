/*
 * Runs Sina Weibo single sign-on through one lazily created shared instance. Each auth call builds
 * a fresh WeiboAuth and SsoHandler and remembers the calling activity. That activity must pass its
 * activity results to authorizeCallBack so the SDK can reach AuthListener. The listener then hands
 * a valid token to the activity or shows a toast.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;

public class SinaAgent {

	/**
	 * Created on the first getInstance call and kept in this static field from then on.
	 */
	private static SinaAgent instance = null;

	private WeiboAuth weiboAuth = null;

	private SsoHandler ssoHandler = null;

	private AuthListener authListener = null;

	/**
	 * Holds the activity of the latest auth call; each new call replaces it, so callbacks go to
	 * the most recent caller.
	 */
	private AbstractCommonActivity callbackActivity = null;

	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	private SinaAgent() {
	}

	public static SinaAgent getInstance() {
		if (instance == null) {
			instance = new SinaAgent();
		}
		return instance;
	}

	/**
	 * 授权
	 * 
	 * @param activity
	 */
	public void auth(AbstractCommonActivity activity) {
		/**
		 * 初始化授权信息
		 */
		weiboAuth = new WeiboAuth(activity, "YOUR_SINA_APP_KEY",
				"http://sns.whalecloud.com/sina2/callback", SCOPE);

		/**
		 * 授权回调类
		 */
		if (authListener == null) {
			// One listener is reused across auth calls. It reads callbackActivity when a callback
			// fires, not when the listener is created.
			authListener = new AuthListener();
		}

		callbackActivity = activity;

		/**
		 * SSO授权的初始化
		 */
		ssoHandler = new SsoHandler(activity, weiboAuth);

		/**
		 * 进行授权
		 */
		ssoHandler.authorize(authListener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Calls made before any auth are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博认证授权回调类。SSO授权时，需要在onActivityResult中调用SsoHandler.authorizeCallBack
	 * 后才可以调用onComplete回调。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// An absent or finishing activity gets neither a token nor a toast.
			if (callbackActivity == null || callbackActivity.isFinishing()) {
				return;
			}
			// 从 Bundle 中解析 Token
			callbackActivity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Oauth2AccessToken mAccessToken = Oauth2AccessToken
					.parseAccessToken(values);
			// An invalid session falls through to a failure toast, which adds the code from the
			// bundle when one is present.
			if (mAccessToken.isSessionValid()) {
				callbackActivity.refreshSinaAccessToken(mAccessToken);
			} else {
				String code = values.getString("code");
				String message = DouDouYouApp.getInstance().getString(
						R.string.fail_author);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Utils.showToast(callbackActivity, message, Toast.LENGTH_LONG,
						-1);

			}
		}

		@Override
		public void onCancel() {
			if (callbackActivity == null || callbackActivity.isFinishing()) {
				return;
			}
			// Each callback hides the soft keyboard before it shows its toast.
			callbackActivity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Utils.showToast(
					callbackActivity,
					callbackActivity.getString(R.string.cancel_author),
					Toast.LENGTH_LONG, -1);

		}

		@Override
		public void onWeiboException(WeiboException e) {
			callbackActivity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Utils.showToast(callbackActivity,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG,
					-1);
		}
	}

}
