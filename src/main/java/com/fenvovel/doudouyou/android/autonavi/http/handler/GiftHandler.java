/*
 * Routes one HTTP reply to parentActivity. A reply that handleCommMessage rejects, or whose what
 * is not 3, goes to the three-field error callback. A what of 3 passes msg.obj on, to
 * transactionFinished or showResponseInfo depending on type.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public class GiftHandler extends MyAbstractHandler{

	/**
	 * -1 means no type, so the reply goes to transactionFinished; only the three-argument
	 * constructor sets another value.
	 */
	int type = -1;

	public GiftHandler() {
		super();
	}

	public GiftHandler(AbstractCommonActivity currentActivity) {
		super();
		this.parentActivity = currentActivity;
	}

	public GiftHandler(AbstractCommonActivity currentActivity, int type) {
		super();
		this.parentActivity = currentActivity;
		this.type = type;
	}

	@Override
	public void handleMessage(Message msg) {

		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}

		int iWhat = msg.what;
		switch (iWhat) {

		case 3:
			if (type == -1) {
				parentActivity.transactionFinished(msg.obj);
			} else {
				parentActivity.showResponseInfo(type, String.valueOf(msg.obj));
			}

			break;

		default:
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	}

}
