/*
 * Turns the reply to an event sign-up request into a call on the owning activity or a toast. A
 * failed base-class check reports the inherited status, code and message fields. Code 3 hands the
 * raw body to transactionFinished, and any other code shows the server's error message without
 * notifying the activity. The activity reference is cleared after each message.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.utility.ErrorMsg;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名 HANDLER
 * 失败时显示服务器返回的错误信息
 */
public class ActApplicantHandler extends MyAbstractHandler {

	/**
	 * Sets no activity; parentActivity must be assigned before a message arrives.
	 */
	public ActApplicantHandler() {
	}
	
	public ActApplicantHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if(!super.handleCommMessage(msg)) {
				parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
				return;
			}
			
			switch (msg.what) {
			case 3:
				parentActivity.transactionFinished(msg.obj);
				break;
			default:
				// Drops an @ that follows a quote, so "@message" parses as "message".
				String jsonStr = ((String) msg.obj).replace("\"@", "\"");
				JSONObject contentJson;
				String errMsg = "";
				try {
					contentJson = new JSONObject(jsonStr);
					JSONObject errJson = (JSONObject) contentJson.get("error");
					ErrorMsg error = new Gson().fromJson(errJson.toString(), ErrorMsg.class);
					errMsg = error.getMessage();
				} catch (JSONException e) {
				}
				Utils.showToast(parentActivity, errMsg, Toast.LENGTH_SHORT, -1);
				break;
			}
		} finally {
			parentActivity = null;
		}
	};
}
