// Stand-in for the Weibo SDK 1.x (com.weibo.sdk.android) sign-in service SsoHandler: cancelled unless a test has set an account.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	private static Bundle account;

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	/** A test's own call: the values ("uid", "access_token", "expires_in") a sign-in returns; null to cancel again. */
	public static void setAccount(Bundle values) {
		account = values;
	}

	public void authorize(WeiboAuthListener listener) {
		if (account != null) {
			listener.onComplete(new Bundle(account));
		} else {
			listener.onCancel();
		}
	}

	/** The outcome was already given to the listener by authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
