// Stand-in for the QQ connect SDK (com.tencent.tauth) sign-in and share service Tencent: cancelled unless a test has set an account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

	private static JSONObject account;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** A test's own call: the answer ("openid", "access_token", "expires_in") QQ gives; null to cancel again. */
	public static void setAccount(JSONObject values) {
		account = values;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		answer(listener);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	/** The outcome was already given to the listener. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static void answer(IUiListener listener) {
		if (account != null) {
			listener.onComplete(account);
		} else {
			listener.onCancel();
		}
	}
}
