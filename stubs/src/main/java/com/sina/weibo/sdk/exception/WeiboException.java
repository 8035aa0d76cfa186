// Stand-in for the Weibo SDK (com.sina.weibo.sdk) WeiboException.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
