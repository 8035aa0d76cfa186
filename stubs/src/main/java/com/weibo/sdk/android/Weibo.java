// Stand-in for the Weibo SDK 1.x (com.weibo.sdk.android) Weibo: the app's key and redirect URL for an SsoHandler.
package com.weibo.sdk.android;

public class Weibo {

	private static final Weibo INSTANCE = new Weibo();

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return INSTANCE;
	}
}
