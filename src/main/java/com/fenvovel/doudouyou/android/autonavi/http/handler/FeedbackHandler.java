package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 系统反馈 HANDLER
 */
public class FeedbackHandler extends MyAbstractHandler {

	public FeedbackHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Responses after the activity stops being alive are dropped without any callback.
		if (activity == null || !activity.isAlive) return;

		super.handleMessage(msg);
		
		if (!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		
		switch (msg.what) {
		case 3:
			// Success forwards null, so listeners must not expect a response body.
			activity.onDataReceived((Object) null);
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
