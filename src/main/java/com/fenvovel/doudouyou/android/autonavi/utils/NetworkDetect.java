package com.fenvovel.doudouyou.android.autonavi.utils;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.datastore.ErrorLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background how the app server answers from this network (HTTP status and time of
 * a request to the server) and sends the result to the server's error log.
 */
public class NetworkDetect {

	public static void detectNetwork() {
		new Thread() {
			@Override
			public void run() {
				String serverUrl = DouDouYouApp.getInstance().getServerUrl();
				StringBuilder info = new StringBuilder("server=").append(serverUrl);
				long start = System.currentTimeMillis();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					info.append(" status=").append(conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					info.append(" error=").append(e);
				}
				info.append(" time=").append(System.currentTimeMillis() - start).append("ms");
				ErrorLog.getInstance().sendNetworkDetectInfo("NETWORK_DETECT", info.toString());
			}
		}.start();
	}
}
