package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * 重设等待列表 HANDLER
 */
public class ResetWaittingGuestHandler extends MyAbstractHandler {

	public ResetWaittingGuestHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops responses with no callback once the activity is gone or no longer alive.
		if (activity == null || !activity.isAlive) return;

		int msgWhat = msg.what;
		super.handleMessage(msg);
		
		if (!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		
		switch (msgWhat) {
		case 3:
			// Passed on as received, without the '@' stripping that some sibling handlers apply.
			String jsonStr = (String) msg.obj;
			activity.onDataReceived((Object) jsonStr);
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
