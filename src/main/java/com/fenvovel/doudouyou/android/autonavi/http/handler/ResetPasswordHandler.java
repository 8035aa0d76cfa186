/*
 * Saves the reply to a password reset as the stored profile and copies its sessionToken onto the
 * current profile, then reports success to parentActivity.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHandler extends MyAbstractHandler {

	public ResetPasswordHandler(AbstractCommonActivity activity){
		super();
		
		this.parentActivity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// With no activity, or one not waiting on a request, the message is dropped and no
		// callback is made.
		if(parentActivity == null)
			return;
		if (!parentActivity.bSendingRequest) {
			return;
		}
		super.handleMessage(msg);
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		int iWhat = msg.what;
		switch (iWhat) {

		case 3:
			String strResult = (String) msg.obj;

			try {
				SharedPreferences profileShare = DouDouYouApp.getInstance()
						.getSharedPreferences("profile",
								Context.MODE_PRIVATE);

				// The raw body is stored before it is parsed, so a body that is not valid JSON is
				// still saved.
				profileShare.edit().putString("profile_info", strResult)
						.commit();
				
				JSONObject obj = new JSONObject(strResult);
				String sessionToken = obj.getString("sessionToken");
				// Bad JSON or a missing sessionToken throws JSONException, which is only logged;
				// transactionFinished(null) still follows, leaving the old token in place.
				DouDouYouApp.getInstance().getCurrentProfile().setSessionToken(sessionToken);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			parentActivity.transactionFinished(null);
			break;

		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	}
}
