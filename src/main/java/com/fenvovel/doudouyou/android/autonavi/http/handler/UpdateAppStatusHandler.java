/*
 * Handles an app-status reply: checks whether the session now belongs to another device and, if
 * not, stores the server's client settings and passes their update type on. Only what 3 is acted
 * on, and it never calls handleCommMessage or transactionFinished.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.control.MainActivity;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppStatusHandler extends MyAbstractHandler{
	/**
	 * Set per request; the device check runs only when it is 0.
	 */
	private int mAppStatus = -1;
	public UpdateAppStatusHandler(int appStatus){
		super();
		mAppStatus = appStatus;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 3:
			String strResult = (String) msg.obj;
			strResult = strResult.replaceAll("@", "");
			// A stripped body without the text "version" anywhere is ignored.
			if (strResult.indexOf("version") != -1) {
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					
					if (mAppStatus == 0 && jsonObj != null && !jsonObj.isNull("session")) {
						String currentDeviceId = jsonObj.optJSONObject("session").getString("latestDeviceId");
						// When checkDeviceAvailability rejects latestDeviceId, the conflict is
						// flagged, child pages are told to close and a dialog is shown; the return
						// skips the settings update.
						if (!Utils.checkDeviceAvailability(currentDeviceId)) {
							DouDouYouApp.getInstance().setLoginConflict(true);
							MainActivity.getInstance().sendCloseChildPageBroadCaseMsg();
							MainActivity.getInstance().showDialog(AbstractCommonActivity.REQUEST_LOGIN_CONFLICT);
							return;
						}
					}
					
					JSONObject settingObj = jsonObj.optJSONObject("client");

					if (settingObj != null) {
						SharedPreferences profileShare = DouDouYouApp
								.getInstance().getSharedPreferences(
										"profile",
										Context.MODE_PRIVATE);
						// The stored value is the client JSON with System_time= and the local
						// milliseconds appended, e.g. {...}System_time=<millis>, so it is not
						// plain JSON.
						profileShare.edit().putString(
								"system_setting",
								settingObj.toString() + "System_time="
										+ System.currentTimeMillis()).commit();

						SystemSettings settings = new Gson().fromJson(settingObj.toString(), SystemSettings.class);
						// Keeps local time minus server time, e.g. 10000 - 9400 = 600.
						settings.setDatetime(System.currentTimeMillis() - settings.getServerTime());
						DouDouYouApp.getInstance().setSystemSettings(settings);
						DouDouYouApp.getInstance().handleUpdateVersion(
								DouDouYouApp.getInstance().getActivity(),
								settings.getUpdateType());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}		
	}
}
