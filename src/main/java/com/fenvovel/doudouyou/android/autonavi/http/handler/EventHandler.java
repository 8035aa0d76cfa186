/*
 * Reports the reply to an event request. Code 3 finishes with an empty string. Other codes show
 * the handle_data_error toast before reporting the inherited error fields, and a failed base-class
 * check reports them with no toast.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

/**
 * Event HANDLER
 */
public class EventHandler extends MyAbstractHandler {

	/**
	 * Leaves parentActivity unassigned; it must be set before a message arrives.
	 */
	public EventHandler() {
	}
	
	public EventHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgWhat = msg.what;
		if (!super.handleCommMessage(msg)) {
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			return;
		}
		switch (msgWhat) {
		case 3:
			parentActivity.transactionFinished((Object) "");
			break;
		default:
			String errMsg = parentActivity.getString(R.string.handle_data_error);
			Utils.showToast(parentActivity, errMsg, Toast.LENGTH_SHORT, -1);
			parentActivity.transactionFinished(HTTPSTATUS, ERRORCODE, ERRORMSG);
			break;
		}
	};
}
