/*
 * Applies the reply to a head icon upload: a non-empty url in the body replaces the current user's
 * url, after the cached bitmap for the old one is deleted. transactionFinished("") follows whether
 * or not the body parsed.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeadIconHandler extends MyAbstractHandler {

	public UploadHeadIconHandler(AbstractCommonActivity activity) {
		super();

		this.parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (parentActivity == null)
			return;
		if (!parentActivity.bSendingRequest) {
			return;
		}

		int iWhat = msg.what;
		super.handleMessage(msg);
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}

		switch (iWhat) {

		case 3:

			try {
				String strResult = (String) msg.obj;
				// Only the @uri and @type prefixes are stripped; other @ names stay.
				strResult = strResult.replaceAll("@uri", "uri").replaceAll(
						"@type", "type");

				JSONObject jsonobj = new JSONObject(strResult);
				String url = jsonobj.optString("url");

				// optString gives "" for a missing key, so the length check is what skips the
				// update.
				if (url != null && url.length() > 0) {
					User user = DouDouYouApp.getInstance().getCurrentProfile()
							.getUser();
					// Must run before setUrl, since the old url is needed to find the cached
					// bitmap.
					DouDouYouApp.getInstance().getResourceCommon()
							.deleteBitmapResource(user.getUrl());
					user.setUrl(url);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			parentActivity.transactionFinished("");
			break;

		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	}
}
