// Stand-in for the older WeChat SDK (com.tencent.mm.sdk) openapi.BaseResp: WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
