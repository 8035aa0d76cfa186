/*
 * Activity that the WeChat SDK opens, doing the app's share or sign-in step and then closing at
 * once. When the app is not in WeChat sign-in mode, it reads share extras from the intent and
 * sends either a web page with title, description and thumbnail (send_type 0) or a cached image
 * only (send_type 1) to chat or to the timeline. In both modes the intent is then passed to the
 * SDK's handleIntent, which calls back onReq or onResp. On success, onResp records share success
 * or stores the sign-in code, depending on the same sign-in flag.
 */
package com.fenvovel.doudouyou.android.autonavi.wxapi;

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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class WXEntryActivity extends AbstractCommonActivity implements IWXAPIEventHandler {

	/**
	 * Only 0 and 1 are handled; any other value sends nothing.
	 */
	int sendWay = 0;// 0 text+image  1 image

	/**
	 * Read from the "isTimeLine" extra and passed to the send helpers to choose timeline rather
	 * than a chat.
	 */
	private boolean isTimeLine = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The sign-in flag decides the activity's role: in sign-in mode nothing is sent, and only
		// the SDK response is handled.
		if (!DouDouYouApp.getInstance().isWeChatSignIn()) {
			String webPage = getIntent().getStringExtra("webpage");
			
			isTimeLine = getIntent().getBooleanExtra("isTimeLine", false);
			
			sendWay = getIntent().getIntExtra("send_type", 0);
			if (sendWay == 0) {
				String descContent = getIntent().getStringExtra("description");
				// Without a description extra, send_type 0 sends nothing.
				if (descContent != null) {
					String title = getIntent().getStringExtra("title");
					String url = getIntent().getStringExtra("url");
					
					Bitmap bmp;
					if(url != null && url.length() != 0) {
						// Only the bitmap returned here is used; the callback is empty. A null
						// result or an empty url falls back to the bundled sharing drawable, so
						// the helper always gets a thumbnail.
						bmp = ImageLoader.getInstance().loadBitmapForWX(url, new ImageLoader.ImageCallback(){
														
															@Override
															public void imageLoaded(Bitmap imageBitmap,
																	String imageUrl) {
																
															}
														}, false);
						if(bmp == null) {
							bmp = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.v433_loading_sharing);
						}
						
					}else {
						bmp = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.v433_loading_sharing);
					}
					
					Utils.sendImgAndTextReqToWX(DouDouYouApp.getInstance().getWXApiInterface(), bmp, title, descContent, webPage, isTimeLine);
				}
	
	
			} else if (sendWay == 1) {
				Bitmap bmp = getBitmap();

				Utils.sendImgtReqToWX(DouDouYouApp.getInstance().getWXApiInterface(), bmp, webPage, isTimeLine);
			}
		}
		
		// Runs in both modes so the SDK can dispatch any request or response carried by this
		// intent to onReq or onResp.
		DouDouYouApp.getInstance().getWXApiInterface().handleIntent(getIntent(), this);
		
		// The activity shows no UI and finishes as soon as the request is sent.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this newer intent.
		setIntent(intent);
		DouDouYouApp.getInstance().getWXApiInterface().handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq rep) {

	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_OK:
			if (!DouDouYouApp.getInstance().isWeChatSignIn()) {
				DouDouYouApp.getInstance().setWxShareSuccess(true);
			} else {
				// In sign-in mode the response is cast to SendAuth.Resp to read the code. Any
				// other error code is ignored in both modes.
				String code = ((SendAuth.Resp) resp).code;
				DouDouYouApp.getInstance().setWxCode(code);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Loads the fixed temp image from external storage and decodes it at a reduced size
	 * (inSampleSize 3). It returns null if the file is missing or reading or decoding fails.
	 */
	private Bitmap getBitmap() {
		Bitmap selectImage = null;

		File sdCardDir = Environment.getExternalStorageDirectory();
		String imagePath = sdCardDir.getPath() + "/Android/data/com.fenvovel.doudouyou.android.autonavi/cache/image/DDY-TEMP.jpg";

		final File imageFile = new File(imagePath);
		if (imageFile.exists()) {
			try {
				FileInputStream fin = new FileInputStream(imageFile.getAbsolutePath());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 only at end of stream, so the loop copies every chunk, including
				// zero-length reads, until then.
				while ((len = fin.read(buffer)) >= 0) {
					baos.write(buffer, 0, len);
				}
				byte[] data = baos.toByteArray();
				baos.close();
				fin.close();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				selectImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return selectImage;
	}

}
