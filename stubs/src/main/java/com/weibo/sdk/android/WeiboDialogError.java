// Stand-in for the Weibo SDK 1.x (com.weibo.sdk.android) WeiboDialogError.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
}
