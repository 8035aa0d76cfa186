/*
 * Handles the reply to an automatic sign-in. It saves the "session" object as profile_info and the
 * "client" settings in the "profile" preferences, and publishes SystemSettings with a clock
 * offset. It then asks DouDouYouApp to rebuild the current profile. A null profile clears
 * profile_info and is reported as a failure. Otherwise success is reported and four of the user's
 * alert and mute settings are copied into ShareStoreProcess as strings. Any exception, or a reply
 * other than what 3, is reported as a failure.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.utility.Profile;
import com.fenvovel.doudouyou.android.autonavi.utility.Settings;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import org.json.JSONObject;

public class AutoSignInHandler extends MyAbstractHandler
{
	/**
	 * The "profile" preferences, fetched once when the handler is built.
	 */
	private SharedPreferences profile = null;

	public AutoSignInHandler(AbstractCommonActivity currentActivity)
	{
		parentActivity = currentActivity;
		profile = DouDouYouApp.getInstance().getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (!super.handleCommMessage(msg))
		{

			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
		} else
		{

			switch (msg.what)
			{

			case 3:
			{

				try
				{
					String strResult = (String) msg.obj;
					// Only "@count" is renamed here; any other '@' stays in the text.
					strResult = strResult.replaceAll("@count", "count");
					JSONObject jsonObj = new JSONObject(strResult);

					// getJSONObject throws when "session" or "client" is missing, which reaches
					// the catch and reports a failure.
					String data = jsonObj.getJSONObject("session").toString();
					profile.edit()
							.putString("profile_info", data)
							.commit();

					 
					
					String setting = jsonObj.getJSONObject("client").toString();
					Log.d("LuckCityActivity", "setting json:" + setting);
					profile.edit()
							.putString("system_setting",
									setting + "System_time="  + System.currentTimeMillis())
							.commit();

					SystemSettings systemSettings = new Gson().fromJson(
							setting, SystemSettings.class);
					// offset between the local clock and the server clock
					systemSettings
							.setDatetime(System.currentTimeMillis()
									- systemSettings.getServerTime());
					DouDouYouApp.getInstance().setSystemSettings(
							systemSettings);
					
					// Called after profile_info was written above; a null result blanks that entry
					// again below.
					Profile currentProfile = DouDouYouApp.getInstance().updateCurrentProfile();
					
					if (currentProfile == null)
					{
						profile.edit()
								.putString("profile_info", "")
								.commit();

						parentActivity.transactionFinished(HTTPSTATUS,
								ERRORCODE, ERRORMSG);
					} else
					{

						parentActivity.transactionFinished(null);

						User user = currentProfile.getUser();
						Settings st = user.getSettings();
						// Values are stored as text; for example, an alert mode of 2 becomes "2".
						ShareStoreProcess.getInstance()
								.setCommonKeyAndValue(
										"alert_mode",
										String.valueOf(st.getAlertMode()));
						ShareStoreProcess
								.getInstance()
								.setCommonKeyAndValue(
										"mute_setting",
										String.valueOf(st.getMuteSwitch()));
						ShareStoreProcess
								.getInstance()
								.setCommonKeyAndValue(
										"mute_begin",
										String.valueOf(st.getMuteTimeFrom()));
						ShareStoreProcess
								.getInstance()
								.setCommonKeyAndValue(
										"mute_end",
										String.valueOf(st.getMuteTimeTo()));

					}

				} catch (Exception e)
				{
					e.printStackTrace();
					parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
							ERRORMSG);
				}

			}
				break;
			default:
			{
				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE,
						ERRORMSG);
			}
				break;
			}

		}

	}

}
