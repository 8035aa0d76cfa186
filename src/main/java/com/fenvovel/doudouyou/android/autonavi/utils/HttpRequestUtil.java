/*
 * ajaxGet fetches a URL on a new thread, reads the whole body as UTF-8 text into a ResponseEntity,
 * and posts the result to the main thread. There deliver finds the activity's public methods
 * annotated with the config's key and invokes them with the entity. Only HTTP 200 counts as
 * success; any other status or an exception goes to the error methods.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests for screens that take their answers through the IoC annotations: the answer to a
 * request goes, on the main thread, to the screen's method marked @InjectHttpOk with the config's
 * key, or, when the request fails, to the one marked @InjectHttpErr with that key.
 */
public class HttpRequestUtil {

	public static void ajaxGet(final String url, final InternetConfig config, final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				final ResponseEntity entity = new ResponseEntity();
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					// For a non-200 status the error body is still read, so the error method gets
					// the server's text; getErrorStream may give null, which the loop allows.
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int len; in != null && (len = in.read(buffer)) != -1;)
						out.write(buffer, 0, len);
					if (in != null)
						in.close();
					entity.setContentAsString(out.toString("UTF-8"));
				} catch (Exception e) {
					ok = false;
					e.printStackTrace();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				// Copied into a final variable because the main-thread Runnable may only capture
				// final locals.
				final boolean success = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(activity, config.getKey(), success, entity);
					}
				});
			}
		}.start();
	}

	private static void deliver(Activity activity, int key, boolean success, ResponseEntity entity) {
		// getMethods lists public methods only, inherited ones included, so an annotated method
		// must be public to be called.
		for (Method method : activity.getClass().getMethods()) {
			InjectHttpOk ok = method.getAnnotation(InjectHttpOk.class);
			InjectHttpErr err = method.getAnnotation(InjectHttpErr.class);
			if ((success && ok != null && ok.value() == key) || (!success && err != null && err.value() == key)) {
				try {
					// Every matching method is called, not just the first; a method that does not
					// take a single ResponseEntity fails here, and the failure is only printed.
					method.invoke(activity, entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
