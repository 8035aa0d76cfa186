package com.fenvovel.doudouyou.android.autonavi.host;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;

/**
 * The app as the host starts it: before the app reads its settings, the host stores the server
 * stand-in's address in the app's own setting (common_info server_url, as ServerConfigActivity
 * writes it), and those of the vendors' web APIs that it answers for (wx_api_url, renren_api_url).
 */
public class HostApp extends DouDouYouApp {

	@Override
	public void onCreate() {
		// Each test is a new app process; Robolectric keeps static fields from the last one. The
		// last test's threads may still ask for the store: point them at this app first.
		try {
			java.lang.reflect.Field app = DouDouYouApp.class.getDeclaredField("_instance");
			app.setAccessible(true);
			app.set(null, this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShareStoreProcess._instance = null;
		// and the web APIs of WeChat and Renren, sign-in services that the stand-in answers for
		getSharedPreferences("common_info", MODE_PRIVATE).edit().putString("server_url", Host.serverUrl())
				.putString("wx_api_url", Host.serverUrl() + "/weixin").putString("renren_api_url", Host.serverUrl() + "/renren").commit();
		super.onCreate();
	}

	/**
	 * The process ends. On a device its threads end with it; here they outlive the test, and what
	 * they hand the main thread late would run in the next test's start, before its app exists.
	 * The host lets the app's background tasks finish and hand over their results first.
	 */
	@Override
	public void onTerminate() {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
				|| !org.robolectric.Shadows.shadowOf(getMainLooper()).isIdle());) {
			org.robolectric.Shadows.shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		super.onTerminate();
	}
}
