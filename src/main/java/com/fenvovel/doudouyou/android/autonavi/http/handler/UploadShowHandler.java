/*
 * Reports the reply to a show upload. Code 3 passes the body to the activity, with each quote-@
 * pair reduced to a plain quote. Other codes or a failed base-class check pass the inherited error
 * fields.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * Show上传 HANDLER
 */
public class UploadShowHandler extends MyAbstractHandler {

	public UploadShowHandler(AbstractCommonActivity activity) {
		parentActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Skips messages once the activity is null or finishing.
		if (parentActivity == null || parentActivity.isFinishing()) return;

		int msgWhat = msg.what;
		
		if (!super.handleCommMessage(msg)) {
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
