/*
 * Reports the reply to a share-card request. Code 3 finishes with an empty string, and other codes
 * and a failed base-class check finish with the inherited status, code and message.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * SHARE CARD HANDLER
 */
public class ShareCardHandler extends MyAbstractHandler {

	public ShareCardHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgWhat = msg.what;
		// Ignores messages once the activity is null or finishing.
		if (parentActivity == null || parentActivity.isFinishing()) return;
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
