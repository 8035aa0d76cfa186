// Stand-in for the WeChat SDK (com.tencent.mm.sdk) IWXAPI: the app's link to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req);
}
