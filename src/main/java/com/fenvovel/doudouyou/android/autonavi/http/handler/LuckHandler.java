/*
 * Handles the reply to a luck request. Code 3 passes the body to the activity, and a failed
 * base-class check reports the inherited error fields. Any other code parses the server's error
 * message, shows it as a toast and then reports those fields.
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
 * Luck HANDLER
 * 失败时显示服务器返回的错误信息
 */
public class LuckHandler extends MyAbstractHandler {

	/**
	 * Leaves parentActivity unassigned; it must be set before a message arrives.
	 */
	public LuckHandler() {
	}
	
	public LuckHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		
		switch (msg.what) {
		case 3:
			parentActivity.transactionFinished(msg.obj);
			break;
		default:
			String jsonStr = ((String) msg.obj).replace("\"@", "\"");
			JSONObject contentJson;
			String errMsg = "";
			try {
				// A body that is not JSON or lacks an error key throws JSONException, leaving
				// errMsg as the empty string passed to the toast.
				contentJson = new JSONObject(jsonStr);
				JSONObject errJson = (JSONObject) contentJson.get("error");
				ErrorMsg error = new Gson().fromJson(errJson.toString(), ErrorMsg.class);
				errMsg = error.getMessage();
			} catch (JSONException e) {
			}
			Utils.showToast(parentActivity, errMsg, Toast.LENGTH_SHORT, -1);
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
