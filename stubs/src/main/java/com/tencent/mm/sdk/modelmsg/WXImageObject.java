// Stand-in for the WeChat SDK (com.tencent.mm.sdk) modelmsg.WXImageObject: a shared picture.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public Bitmap bitmap;

	public WXImageObject(Bitmap bmp) {
		bitmap = bmp;
	}
}
