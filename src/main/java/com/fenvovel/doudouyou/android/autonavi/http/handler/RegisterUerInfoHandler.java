/*
 * Saves a successful reply as the stored profile and reports whether the app could rebuild its
 * current profile from it; every other reply goes to the error callback.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;

public class RegisterUerInfoHandler extends MyAbstractHandler {

	/**
	 * The private "profile" preferences, the same file ResetPasswordHandler writes "profile_info"
	 * into.
	 */
	private SharedPreferences profileShare = null;
	public RegisterUerInfoHandler(AbstractCommonActivity _currentActivity) {
		parentActivity = _currentActivity;
		 profileShare =  DouDouYouApp.getInstance().getSharedPreferences(
				"profile", Context.MODE_PRIVATE);
	}

	@Override
	public void handleMessage(Message msg) {

		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}

		switch (msg.what) {

		case 3:
			String strResult = (String) msg.obj;
			// Drops only an @ that opens a quoted name, so "@id" becomes "id"; an @ elsewhere
			// stays.
			strResult = strResult.replace("\"@", "\"");
			// The write is committed before updateCurrentProfile runs, and a null profile from it
			// is reported as a failure even though the reply arrived.
			profileShare.edit().putString("profile_info", strResult).commit();
			Profile profile = DouDouYouApp.getInstance().updateCurrentProfile();
			if (profile == null) {
				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			} else {
				parentActivity.transactionFinished(null);
			}
			break;

		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	}

}
