/*
 * Logs each reply to a position update and, only when what is 1, shows a long toast with the
 * network_error_setting text using the app context; other replies are ignored and no activity is
 * notified.
 */
package com.fenvovel.doudouyou.android.autonavi.http.handler;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

public class UpdateCurrentPositionHandle extends MyAbstractHandler {
	private static final String TAG = UpdateCurrentPositionHandle.class
			.getSimpleName();

	@Override
	public void handleMessage(Message msg) {
		Log.d(TAG, "handleMessage......");
		int iWhat = msg.what;
		switch (iWhat) {

		case 1:
			Utils.showToast(DouDouYouApp.getInstance(), DouDouYouApp
					.getInstance().getString(R.string.network_error_setting),
					Toast.LENGTH_LONG, -1);
			break;

		default:
			break;

		}

	}
}
