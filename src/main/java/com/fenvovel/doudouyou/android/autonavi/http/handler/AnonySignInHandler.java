/*
 * Handles the reply to an anonymous sign-in. It stores the anonymity session token when the reply
 * has one and saves the "client" settings in the "profile" preferences. It then builds
 * SystemSettings from those settings with a clock offset and publishes both token and settings on
 * DouDouYouApp before reporting success to parentActivity. A reply other than what 3, or a JSON
 * error, is reported as a failure.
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
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonySignInHandler extends MyAbstractHandler
{

	public AnonySignInHandler(AbstractCommonActivity currentActivity)
	{
		parentActivity = currentActivity;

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
					// Every '@' in the reply is dropped, not only those at the start of keys.
					strResult = strResult.replaceAll("@", "");
					JSONObject jsonObj = new JSONObject(strResult);

					SharedPreferences profile = DouDouYouApp.getInstance()
							.getSharedPreferences("profile", Context.MODE_PRIVATE);

					// Without the token, the stored and in-app anonymity session keep their
					// previous values.
					if (jsonObj.has("anonymitySessionToken"))
					{
						profile.edit()
								.putString("anony_session",
										jsonObj.getString("anonymitySessionToken"))
								.commit();
						DouDouYouApp.getInstance().setAnonymitySessionToken(
								jsonObj.getString("anonymitySessionToken"));

					}
					// A missing "client" object throws here and is reported as a failure, but a
					// token already saved above stays saved.
					String setting = jsonObj.getJSONObject("client").toString();
					Log.d("LuckCityActivity", "setting json:" + setting);
					// The stored value is the settings JSON followed by System_time= and the local
					// time in milliseconds, so it is not plain JSON.
					profile.edit()
							.putString("system_setting",
									setting + "System_time="
											+ System.currentTimeMillis())
							.commit();

					// Gson reads the settings, and setDatetime below stores local minus server
					// time. For example, local 1000500 and server 1000000 give 500.
					SystemSettings systemSettings = new Gson().fromJson(
							setting, SystemSettings.class);
					// offset between the local clock and the server clock
					systemSettings
							.setDatetime(System.currentTimeMillis()
									- systemSettings.getServerTime());
					DouDouYouApp.getInstance().setSystemSettings(
							systemSettings);
					parentActivity.transactionFinished(null);

				} catch (JSONException e)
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
