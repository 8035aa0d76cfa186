/*
 * Shares content to WeChat as soon as the activity opens, then finishes. onCreate reads the intent
 * extras: send_type 0 sends a link with a thumbnail taken from "url" or a bundled drawable, and
 * send_type 1 sends an image read from a cached temp file. Both go through Utils with the app-wide
 * WeChat API object. That object then dispatches the intent back to onReq/onResp, and onResp
 * records a successful share on the application singleton.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.utils.ImageLoader;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class WXEntryActivity extends AbstractCommonActivity implements IWXAPIEventHandler {

	/**
	 * Values other than 0 or 1 send nothing, but the activity still handles the intent and
	 * finishes.
	 */
	int sendWay = 0; // 0-URL 1-IMG
	private boolean isTimeLine = false;
	private Bitmap getBitmap() {
		// get a new Bitmap pic from DDY-TEMP in external storage.
		Bitmap retPic = null;

		File dir = Environment.getExternalStorageDirectory();
		// Fixed path under the app's external cache; the method returns null if the file is
		// missing or if reading or decoding throws.
		File file = new File(dir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/" + "DDY-TEMP");
		if(file.exists()) {
			try {
				byte[] tmp = null;
				FileInputStream in = null;
				in = new FileInputStream(file.getAbsolutePath());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n = 0;
				// read returns -1 at end of stream, so the loop copies the whole file into memory.
				while ((n = in.read(buffer)) >= 0) {
					bos.write(buffer, 0, n);
				}
				tmp = bos.toByteArray();
				bos.close();
				in.close();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Asks the decoder for a subsampled, smaller bitmap rather than full resolution.
				options.inSampleSize = (int) 3;
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPurgeable = true;
			    options.inInputShareable = true;
			    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			    
			    retPic = BitmapFactory.decodeByteArray(tmp, 0, tmp.length, options);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return retPic;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String webpage = this.getIntent().getStringExtra("webpage");
		isTimeLine = this.getIntent().getBooleanExtra("isTimeLine", false);
		sendWay = this.getIntent().getIntExtra("send_type", 0);
		if (sendWay == 0) { // URL.
			String description = this.getIntent().getStringExtra("description");
			// Without a description no share request is sent.
			if(description != null) {
				String title = this.getIntent().getStringExtra("title");

				String url = this.getIntent().getStringExtra("url");
				Bitmap bitmap = null;
				if(url != null && url.length() != 0) {
					// The callback is empty, so only the bitmap returned right away is used, with
					// the placeholder as fallback when it is null.
					bitmap = ImageLoader.getInstance().loadBitmap(url, new ImageLoader.ImageCallback() {
						
						public void imageLoaded(Bitmap bitmap, String url) {}
					}, false);
					
					if(bitmap == null)
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v433_loading_sharing);
				} else {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.v433_loading_sharing);
				}
	
				Utils.sendImgAndTextReqToWX(DouDouYouApp.getInstance().getWXApiInterface(), bitmap, title, description, webpage, isTimeLine);
			}
		}else if (sendWay == 1) { // Bitmap.
			Bitmap bitmap = getBitmap();
			// bitmap is null here when the temp file is absent or unreadable.
			Utils.sendImgtReqToWX(DouDouYouApp.getInstance().getWXApiInterface(), bitmap, webpage, isTimeLine);
		}
		
		// Runs after sending so WeChat callbacks reach onReq/onResp; RESULT_OK is set whatever the
		// send outcome.
		DouDouYouApp.getInstance().getWXApiInterface().handleIntent(getIntent(), this);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent consistent with the intent just delivered.
		setIntent(intent);
		DouDouYouApp.getInstance().getWXApiInterface().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Only ERR_OK sets the flag; other codes leave it unchanged.
			DouDouYouApp.getInstance().setWxShareSuccess(true);
			break;
		default:
			break;
		}
		
	}

}
