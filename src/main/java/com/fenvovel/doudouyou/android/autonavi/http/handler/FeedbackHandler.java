/*
 * Reports the reply to a feedback submission. Code 3 finishes with a null result, and other codes
 * or a failed base-class check report the inherited status, code and message.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 系统反馈 HANDLER
 */
public class FeedbackHandler extends MyAbstractHandler {

	public FeedbackHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops the message when the activity is gone or bStopUpdate is set.
		if (parentActivity == null || parentActivity.bStopUpdate) return;

		super.handleMessage(msg);
		
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		
		switch (msg.what) {
		case 3:
			parentActivity.transactionFinished((Object) null);
			break;
		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
