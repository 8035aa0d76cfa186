/*
 * When run, starts the service named by NotificationService.getIntent, using the application
 * instance as the context.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import android.content.Intent;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;

class BackXmppManager$6 implements Runnable {
	public void run() {
		Intent intent = NotificationService.getIntent();
		DouDouYouApp.getInstance().startService(intent);
	}
}
