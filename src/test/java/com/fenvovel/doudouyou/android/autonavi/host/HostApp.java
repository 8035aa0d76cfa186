package com.fenvovel.doudouyou.android.autonavi.host;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

/**
 * The app as the host starts it: before the app reads its settings, the host stores the server
 * stand-in's address in the app's own setting (common_info server_url, as ServerConfigActivity
 * writes it).
 */
public class HostApp extends DouDouYouApp {

	@Override
	public void onCreate() {
		// Each test is a new app process; Robolectric keeps static fields from the last one.
		ShareStoreProcess._instance = null;
		getSharedPreferences("common_info", MODE_PRIVATE).edit().putString("server_url", Host.serverUrl()).commit();
		super.onCreate();
	}
}
