package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * SHARE CARD HANDLER
 */
public class ShareCardHandler extends MyAbstractHandler {

	public ShareCardHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgWhat = msg.what;
		// Responses that reach a finishing or detached activity are discarded without a callback.
		if (activity == null || activity.isFinishing) return;
		if (!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		switch (msgWhat) {
		case 3:
			// Success forwards an empty string rather than the response body.
			activity.onDataReceived((Object) "");
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
