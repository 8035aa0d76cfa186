/*
 * Makes sure a media file named by a server path is present on the device and reports it through
 * MediaCallback. loadMedia checks the app resource store first and calls back at once on a hit. On
 * a miss it downloads on a new thread and, only after the file is fully written, posts to a
 * Handler so the callback runs on the thread that called loadMedia. A failed download gets no
 * callback at all.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.os.Handler;
import android.os.Message;

import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IAppResource;
import com.fenvovel.doudouyou.android.autonavi.datastore.ErrorLog;
import com.fenvovel.doudouyou.android.autonavi.http.httpCommon;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class AsyncMediaLoader {
	
	/**
	 * Returns false for null, empty or the literal "null" without asking the resource store. It
	 * also returns false when that lookup throws.
	 */
	public boolean existMediaResurce(String url){
		boolean flag = false;
		if(url==null || "".equals(url) || "null".equals(url)){
			return flag;
		}
		try{
			IAppResource appResousrce = DouDouYouApp.getInstance().getResourceCommon();
			flag = appResousrce.isExistMediaResurce(url);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public void loadMedia(final String url, final MediaCallback mediaCallback,final boolean bNeedOrigin){
		if(url==null || "".equals(url) || "null".equals(url)){
			return;
		}
		IAppResource appResousrce = DouDouYouApp.getInstance().getResourceCommon();
		boolean flag = appResousrce.isExistMediaResurce(url);
		if (flag) {
			mediaCallback.mediaLoaded(url);
		} else {

			// Created on the calling thread, so that thread needs a Looper. The empty message only
			// wakes the handler; the url comes from the captured variable.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					mediaCallback.mediaLoaded(url);
				}
			};

			new Thread() {
				@Override
				public void run() {
					if (loadMeidaFromUrl(url)) {
						handler.sendEmptyMessage(0);
					}
				}
			}.start();

		}
	}

	private boolean loadMeidaFromUrl(String strUrl) {
		boolean bFlag = false;
		try {
			if(strUrl.contains("/")){
				String url=null;
				
				if(strUrl.startsWith("/upyun")){
					url = "http://"
						+ (DouDouYouApp.getInstance().getSystemSettings()).getCloudAudioServer()
						+ strUrl;
				}
				else if(strUrl.startsWith("/qiniu")){
					if(strUrl.endsWith("mp3")){
						url = "http://"
							+ (DouDouYouApp.getInstance().getSystemSettings()).getCloudQiniuAudioServer()+"/@"
							+ strUrl;
					}
					else{
						url = "http://"
							+ (DouDouYouApp.getInstance().getSystemSettings()).getCloudQiniuVideoServer()+"/@"
							+ strUrl;
					}
				}
				else if(strUrl.startsWith("http")){
					url = strUrl;
				}
				else{
					url = "http://"
						+ (DouDouYouApp.getInstance().getSystemSettings()).getMediaServer()
						+ strUrl;
				}
				
				InputStream istr = null;
				httpCommon hc = new httpCommon();
				istr = hc.doHttpTestImageRequest(url);

				if (null != istr) {
					// The local path is derived from the original string, not the resolved
					// address, so it does not depend on which host was chosen.
					String mSDpath = Utils.getMediaSDpath(strUrl);
					OutputStream fos = null;
					try {
						fos = new FileOutputStream(new File(mSDpath));
						byte[] buff = new byte[1024];
						int len = 0;
						while ((len = istr.read(buff)) != -1) {
							fos.write(buff, 0, len);
						}
						istr.close();
						fos.flush();
						fos.close();
						bFlag = true;
					} finally {
						// On any failure during the copy, both streams are closed and the partial
						// file is deleted, so no truncated file stays at mSDpath.
						if (!bFlag) {
							try {
								istr.close();
							} catch (IOException ignored) {
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException ignored) {
								}
							}
							new File(mSDpath).delete();
						}
					}
				}
			}
			return bFlag;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Read or write failures are logged with the unresolved string before the method
			// returns false.
			ErrorLog
					.getInstance()
					.insertErrorLog(
							DouDouYouApp.getInstance().getString(
									R.string.error_download_audio),
							"url = " + strUrl, e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
		}
		return false;
	}

	public interface MediaCallback {
		public void mediaLoaded(String url);
	}
}
