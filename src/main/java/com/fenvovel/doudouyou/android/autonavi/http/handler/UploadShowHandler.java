package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

/**
 * Show上传 HANDLER
 */
public class UploadShowHandler extends MyAbstractHandler {

	public UploadShowHandler(AbstractCommonActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Responses that reach a finishing or detached activity are discarded without a callback.
		if (activity == null || activity.isFinishing) return;

		int msgWhat = msg.what;
		
		if (!super.isSuccess(msg)) {
			activity.onRequestFinished(requestCode, requestId, failCode);
			return;
		}
		
		switch (msgWhat) {
		case 3:
			// Removes an '@' after each quote, e.g. "@url" becomes "url", before handing the text
			// on.
			String jsonStr = ((String) msg.obj).replace("\"@", "\"");
			activity.onDataReceived((Object) jsonStr);
			break;
		default:
			activity.onRequestFinished(requestCode, requestId, failCode);
			break;
		}
	};
}
