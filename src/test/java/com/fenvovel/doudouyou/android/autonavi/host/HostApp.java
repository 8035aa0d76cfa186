package com.fenvovel.doudouyou.android.autonavi.host;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;

/**
 * The app as the host starts it: before the app reads its settings, the host stores the server
 * stand-in's address in the app's own setting (common_info server_url, as ServerConfigActivity
 * writes it).
 */
public class HostApp extends DouDouYouApp {

	@Override
	public void onCreate() {
		getSharedPreferences("common_info", MODE_PRIVATE).edit().putString("server_url", Host.serverUrl()).commit();
		super.onCreate();
	}
}
