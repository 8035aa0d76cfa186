/*
 * Forwards the reply to a comment request. Code 3 passes the raw body string to the activity,
 * while other codes and a failed base-class check pass the inherited error fields.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * ACTIVITY评论 HANDLER
 */
public class CommentHandler extends MyAbstractHandler {

	public CommentHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A set bStopUpdate flag drops the message unprocessed.
		if (parentActivity == null || parentActivity.bStopUpdate) return;

		int msgWhat = msg.what;
		// Base-class handling runs first, before the common error check.
		super.handleMessage(msg);
		
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		
		switch (msgWhat) {
		case 3:
			String jsonStr = (String) msg.obj;
			parentActivity.transactionFinished((Object) jsonStr);
			break;
		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
