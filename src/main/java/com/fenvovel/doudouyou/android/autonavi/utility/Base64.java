package com.fenvovel.doudouyou.android.autonavi.utility;

/**
 * Base64 of request bodies (passwords, tokens, images): the standard alphabet with padding and
 * without line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
