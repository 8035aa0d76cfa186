/*
 * Reports a block-user reply to the owning activity: code 3 finishes with an empty string, and any
 * other code, or a failed base-class check, finishes with the inherited status, code and message.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * BlockUser HANDLER
 */
public class BlockUserHandler extends MyAbstractHandler {

	public BlockUserHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgWhat = msg.what;
		// Messages arriving after the activity is gone are dropped.
		if (parentActivity == null) return;
		if (!super.handleCommMessage(msg)) {
		    parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		switch (msgWhat) {
		case 3:
			parentActivity.transactionFinished((Object) "");
			break;
		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
