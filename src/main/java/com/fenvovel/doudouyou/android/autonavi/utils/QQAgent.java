/*
 * Wraps the Tencent SDK as a lazily built singleton for three jobs: QQ login and sharing to QQ or
 * QZone. The Tencent instance is created on first use by any of these paths and is then shared by
 * them. Login results go through BaseUiListener, which passes openid, access token and expiry to
 * the caller's IQQCallback. Each share call turns its arguments into a Bundle of SDK keys and
 * sends it from a new thread. On success the activity's qqShareComplete is called. The SDK's
 * listeners only fire once the activity passes its results in through onComplete.
 */
package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IQQCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQAgent {
	private static QQAgent instance = null;
	private Context context = null;
	private String appID = "";
	private Tencent tencent = null;
	
	/**
	 * Uses the application object as context, so the singleton does not keep an activity alive.
	 * The app id is read once from resources.
	 */
	private QQAgent() {
		context = DouDouYouApp.getInstance();
		appID = context.getString(R.string.qq_app_id);
	}
	
	public static QQAgent getInstance() {
		if (instance == null)
		{
			instance = new QQAgent();
		}
		return instance;
	}
	
	public void doAuthorize(AbstractCommonActivity parent, IQQCallback authorizeInterface){
		if (tencent == null)
			tencent = Tencent.createInstance(appID, context);
		// This comma-separated scope list sets which permissions the login asks the user to grant.
		tencent.login(parent, "get_simple_userinfo,add_share,add_t,get_fanslist,get_info", new BaseUiListener(parent,authorizeInterface));
	}

	public void doShare(final AbstractCommonActivity activity, final String title, String content, String pic,String url) {
		final Bundle params = new Bundle();
		
	    // the local temp image is shared by path, others by remote url
	    if (pic != null && pic.length() > 0)
	    {
	    	if (pic.endsWith("/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg"))
	    		params.putString("imageLocalUrl", pic);
	    	else		    		
	    		params.putString("imageUrl", Utils.getDestUrl(pic));
	    }
		
		// Title and summary go in only when non-empty. The app name and targetUrl always go in,
		// even when url is null.
		params.putInt("req_type", 1);
		if (title != null && title.length() > 0) {
			params.putString("title", title);
		}
		params.putString("appName", activity.getString(R.string.app_name));
		if (content != null && content.length() > 0) {
			params.putString("summary", content);
		}
		params.putString("targetUrl", url);
		doShareToQQ(activity, params);
	}

	public void doShareToQZone(final AbstractCommonActivity activity, String title, String content, String pic,String url) {
		final Bundle params = new Bundle();
        
        // the local temp image is shared by path, others by remote url
        if (pic != null && pic.length() > 0)
        {
        	if (pic.endsWith("/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg"))
        		params.putString("imageLocalUrl", pic);
        	else		    		
        		params.putString("imageUrl", Utils.getDestUrl(pic));
        }
        
		params.putInt("req_type",1);
		// Unlike doShare, title and summary are put here even when null or empty.
		params.putString("title", title);//标题
		params.putString("summary", content);//摘要
		params.putString("targetUrl", url);
		// Putting this list under "imageUrl" replaces any string set above under that key. The
		// list holds the converted url, or pic for a local image, and is empty without a picture.
		ArrayList<String> imageArray = new ArrayList<String>();
		if (pic != null && pic.length() > 0)
			imageArray.add(params.containsKey("imageUrl") ? params.getString("imageUrl") : pic);
		params.putStringArrayList("imageUrl", imageArray);
        doShareToQZone(activity,params);
	}
	
	/**
	 * Must be called from the activity's onActivityResult with its arguments. Without it the SDK
	 * never delivers the login or share result to its listener. It does nothing before the Tencent
	 * instance exists.
	 */
	public void onComplete(int requestCode, int resultCode, Intent data) {
		if (tencent != null)
			tencent.onActivityResult(requestCode, resultCode, data);
	}
	
	private void doShareToQQ(final AbstractCommonActivity activity, final Bundle params) {
		if (tencent == null)
			tencent = Tencent.createInstance(appID, context);
		
		// The share is started from a new background thread, not from the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener(){

					@Override
					public void onCancel() {
						Log.d("share_qq", "share_qq onCancel: ");
					}

					@Override
					public void onComplete(Object response) {
						// Only a completed share reaches the activity. Cancel and error are only
						// logged.
						activity.qqShareComplete();
						Log.d("share_qq", "share_qq onComplete: ");
					}

					@Override
					public void onError(UiError e) {
						Log.d("share_qq", "share_qq onError: ");
					}
					
				});
			}
    		
    	}).start();
	}
	
	private void doShareToQZone(final AbstractCommonActivity activity, final Bundle params) {
        if(tencent == null)
        	tencent= Tencent.createInstance(appID,context);
        
        new Thread(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener(){

					@Override
					public void onCancel() {
						Log.d("share_qq_zone", "share_qq onCancel: ");
					}

					@Override
					public void onComplete(Object response) {
						activity.qqShareComplete();
						Log.d("share_qq_zone", "share_qq onComplete: ");
					}

					@Override
					public void onError(UiError e) {
						Log.d("share_qq_zone", "share_qq onError: ");
					}
					
				});
			}
    		
    	}).start();
    }

	/**
	 * Bridges the SDK's login result to the IQQCallback supplied to doAuthorize. The context it
	 * holds is the activity that started the login, and it is used to show error toasts.
	 */
	private class BaseUiListener implements IUiListener {
		private Context context = null;
		private IQQCallback authorizeListener = null;
		
		public BaseUiListener(Context context, IQQCallback listener){
			this.context = context;
			this.authorizeListener = listener;
		}
		
		@Override
		public void onComplete(Object response) {
			// Assumes a successful login returns a JSONObject. optString gives an empty string for
			// any missing key instead of throwing.
			JSONObject responseObj = (JSONObject)response;
			String openId = responseObj.optString("openid");
			String expires_in = responseObj.optString("expires_in");
			String accessToken = responseObj.optString("access_token");
			authorizeListener.updateQQAccessToken(openId, accessToken, expires_in);
		}

		@Override
		public void onError(UiError e) {
			try
			{
				// Shows a generic failure toast, then one with the SDK's error code, message and
				// detail. Any exception while showing them is caught and printed.
				Utils.showToast(context, context.getString(R.string.fail_author), Toast.LENGTH_LONG, -1);
				Utils.showToast(context, "code:" + e.errorCode + ", msg:"+ e.errorMessage + ", detail:" + e.errorDetail, Toast.LENGTH_LONG, -1);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public void onCancel() {
		}
	}

}
