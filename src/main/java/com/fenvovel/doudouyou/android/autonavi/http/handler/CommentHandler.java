package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * ACTIVITY评论 HANDLER
 */
public class CommentHandler extends MyAbstractHandler {

	public CommentHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops the response with no callback when the activity is gone or no longer alive.
		if (activity == null || !activity.isAlive) return;

		int msgWhat = msg.what;
		// Base handling runs before the success check on every response that gets past the guard.
		super.handleMessage(msg);
		
		if (!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		
		switch (msgWhat) {
		case 3:
			String jsonStr = (String) msg.obj;
			activity.onDataReceived((Object) jsonStr);
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
