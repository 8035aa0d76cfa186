/*
 * Registers a receiver for the system's close-system-dialogs broadcast between startWatch and
 * stopWatch. It maps the broadcast's "reason" extra to the listener: "homekey" to onHomePressed,
 * "recentapps" to onHomeLongPressed.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the Home key is pressed (or held, for the recent apps) while it watches, from the
 * system's close-system-dialogs broadcast.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		public void onHomePressed();

		public void onHomeLongPressed();
	}

	private Context mContext;
	private OnHomePressedListener mListener;
	/**
	 * Guards both calls, so two startWatch calls register once and stopWatch without a start does
	 * not unregister.
	 */
	private boolean mWatching = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts without a reason, or arriving before a listener is set, are dropped;
			// other reasons are ignored.
			if (mListener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				mListener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		if (!mWatching) {
			mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			mWatching = true;
		}
	}

	public void stopWatch() {
		if (mWatching) {
			mContext.unregisterReceiver(mReceiver);
			mWatching = false;
		}
	}
}
