/*
 * Delivers the reply to a check-in request. Code 3 passes the body to transactionFinished, with
 * each quote-@ pair reduced to a quote. Other codes, or a failed base-class check, pass the
 * inherited error fields.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 活动签到 HANDLER
 */
public class CheckInHandler extends MyAbstractHandler {

	public CheckInHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skips messages once the activity is null or finishing.
		if (parentActivity == null || parentActivity.isFinishing()) return;
		int msgWhat = msg.what;
		if(!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		switch (msgWhat) {
		case 3:
			String jsonStr = ((String) msg.obj).replace("\"@", "\"");
			parentActivity.transactionFinished((Object) jsonStr);
			break;
		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
