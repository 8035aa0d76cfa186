/*
 * Finishes a sign-out: every path, failed, unexpected or successful, ends in MainActivity's
 * handleSignOut with bExit. On a successful reply it may first take an anonymous session token
 * from the body and keep it in the "profile" preferences and on the app.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignOutHandler extends MyAbstractHandler {

	public SignOutHandler() {
		super();
	}

	public SignOutHandler(boolean bExit) {
		super();
		// bExit is inherited; the no-argument constructor leaves it at the base class value.
		this.bExit = bExit;
	}

	@Override
	public void handleMessage(Message msg) {

		if (!super.handleCommMessage(msg)) {
			MainActivity.getInstance().handleSignOut(bExit);
			return;
		}
		int iWhat = msg.what;
		switch (iWhat) {
		case 3:
			try {
				String strResult = (String) msg.obj;
				// Removes every @, including any inside values.
				strResult = strResult.replaceAll("@", "");
				JSONObject jsonObj = new JSONObject(strResult);
				SharedPreferences profileShare = DouDouYouApp.getInstance()
						.getSharedPreferences("profile",
								Context.MODE_PRIVATE);
				String anony = DouDouYouApp.getInstance()
						.getAnonymitySessionToken();
				// The token is kept only when the body has one and the app has none yet, so an
				// existing non-empty token is not replaced here.
				if (jsonObj.has("anonymitySessionToken")
						&& (anony == null || "".equals(anony))) {
					profileShare
							.edit()
							.putString("anony_session",
									jsonObj.getString("anonymitySessionToken"))
							.commit();
					DouDouYouApp.getInstance().setAnonymitySessionToken(
							jsonObj.getString("anonymitySessionToken"));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MainActivity.getInstance().handleSignOut(bExit);
			break;

		default:
			MainActivity.getInstance().handleSignOut(bExit);
			break;
		}
	}

}
