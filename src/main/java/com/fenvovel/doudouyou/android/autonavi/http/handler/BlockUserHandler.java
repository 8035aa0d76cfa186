package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * BlockUser HANDLER
 */
public class BlockUserHandler extends MyAbstractHandler {

	public BlockUserHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int msgWhat = msg.what;
		// Responses that arrive after the activity reference is cleared are dropped without any
		// callback.
		if (activity == null) return;
		if (!super.isSuccess(msg)) {
		    activity.onRequestFinished(requestCode, requestId, successCode);
			return;
		}
		switch (msgWhat) {
		case 3:
			// Success passes an empty string, not the response body.
			activity.onDataReceived((Object) "");
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
