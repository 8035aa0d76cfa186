/*
 * Passes a successful user reply with every @ removed to parentActivity. Failures and any other
 * what, 409 included, go to the error callback, and nothing is sent when the activity is gone or
 * not waiting on a request.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class UserHandler extends MyAbstractHandler {
	private final int EMAIL_CONFLICT = 409;
	public UserHandler(AbstractCommonActivity activity) {
		super();

		this.parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if(parentActivity == null)
			return;
		if (!parentActivity.bSendingRequest) {
			return;
		}

		int iWhat = msg.what;
		
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}

		switch (iWhat) {

		case 3:
			String strResult = (String) msg.obj;
			strResult = strResult.replaceAll("@", "");
			parentActivity.transactionFinished(strResult);
			break;
        // Makes the same call as default.
        case EMAIL_CONFLICT:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	}
}
