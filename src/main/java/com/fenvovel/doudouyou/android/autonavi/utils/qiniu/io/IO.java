package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.io;

import android.os.Handler;
import android.os.Looper;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.utils.qiniu.auth.CallRet;
import com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.Uploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Qiniu form upload, in the background. The form (token, key, the extra "x:" params and the file)
 * goes to {server url}/qiniu, the server url being the one the app's settings give; the callback
 * gets the answer on the main thread.
 */
public class IO {

	public static void putFile(final String uptoken, final String key, final File file, final PutExtra extra,
			final CallRet ret) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				ArrayList<String> fields = new ArrayList<String>();
				fields.add("token");
				fields.add(uptoken);
				fields.add("key");
				fields.add(key);
				for (Map.Entry<String, String> param : extra.params.entrySet()) {
					fields.add(param.getKey());
					fields.add(param.getValue());
				}
				try {
					final String answer = Uploader.postFile(DouDouYouApp.getInstance().getServerUrl() + "/qiniu",
							fields.toArray(new String[0]), file);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onSuccess(answer.getBytes());
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ret.onFailure(e);
						}
					});
				}
			}
		}.start();
	}
}
