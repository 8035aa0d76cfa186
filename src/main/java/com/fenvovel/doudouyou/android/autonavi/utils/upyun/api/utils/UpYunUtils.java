package com.fenvovel.doudouyou.android.autonavi.utils.upyun.api.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Policy and signature of the UpYun form upload.
 */
public class UpYunUtils {

	/** Base64 of the JSON policy: the bucket, the save key and the expiry (epoch seconds). */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		try {
			JSONObject policy = new JSONObject();
			policy.put("bucket", bucket);
			policy.put("expiration", expiration);
			policy.put("save-key", saveKey);
			return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new UpYunException(0, e.getMessage());
		}
	}

	/** MD5 (lower-case hex) of "policy&form API key". */
	public static String signature(String source) throws UpYunException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new UpYunException(0, e.getMessage());
		}
	}
}
