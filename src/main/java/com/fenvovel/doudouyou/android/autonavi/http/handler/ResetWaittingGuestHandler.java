/*
 * Forwards the reply to a waiting-list reset. Code 3 passes the raw body string to the activity,
 * while other codes or a failed base-class check pass the inherited error fields.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 重设等待列表 HANDLER
 */
public class ResetWaittingGuestHandler extends MyAbstractHandler {

	public ResetWaittingGuestHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A null activity or a set bStopUpdate flag drops the message.
		if (parentActivity == null || parentActivity.bStopUpdate) return;

		int msgWhat = msg.what;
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
