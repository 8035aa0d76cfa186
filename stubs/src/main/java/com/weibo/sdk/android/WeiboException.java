// Stand-in for the Weibo SDK 1.x (com.weibo.sdk.android) WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
