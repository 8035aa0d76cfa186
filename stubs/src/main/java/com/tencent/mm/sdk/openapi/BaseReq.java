// Stand-in for the older WeChat SDK (com.tencent.mm.sdk) openapi.BaseReq: a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
