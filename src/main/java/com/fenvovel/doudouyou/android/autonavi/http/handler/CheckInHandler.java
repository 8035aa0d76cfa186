package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 活动签到 HANDLER
 */
public class CheckInHandler extends MyAbstractHandler {

	public CheckInHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Ignores responses once the activity is finishing, so no callback reaches a closing
		// screen.
		if (activity == null || activity.isFinishing) return;
		int msgWhat = msg.what;
		if(!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		switch (msgWhat) {
		case 3:
			// Strips an '@' after each quote, e.g. "@id" becomes "id", before passing the text on.
			String jsonStr = ((String) msg.obj).replace("\"@", "\"");
			activity.onDataReceived((Object) jsonStr);
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
