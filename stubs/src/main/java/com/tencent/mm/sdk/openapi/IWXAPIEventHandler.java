// Stand-in for the WeChat SDK (com.tencent.mm.sdk) IWXAPIEventHandler; the code implements it with the modelbase or the older openapi types.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
	}

	default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
	}

	default void onReq(BaseReq req) {
	}

	default void onResp(BaseResp resp) {
	}
}
