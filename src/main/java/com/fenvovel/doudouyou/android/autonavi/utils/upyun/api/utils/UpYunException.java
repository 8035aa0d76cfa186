package com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.utils;

/**
 * A failed UpYun upload: the HTTP code (0 when no answer came) and the message.
 */
public class UpYunException extends Exception {

	public int code;

	public UpYunException(int code, String message) {
		super(message);
		this.code = code;
	}
}
