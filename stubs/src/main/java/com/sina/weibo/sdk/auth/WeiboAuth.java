// Stand-in for the Weibo SDK (com.sina.weibo.sdk) sign-in service WeiboAuth: the app's key, redirect URL and scope for an SsoHandler.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
