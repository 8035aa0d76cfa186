package com.fenvovel.doudouyou.android.autonavi.utils.alipay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsing of Alipay result strings.
 */
public class BaseHelper {

	/** "key=value" pairs separated by split, as a JSON object; values are kept as written. */
	public static JSONObject toJsonObject(String src, String split) throws JSONException {
		JSONObject json = new JSONObject();
		for (String pair : src.split(split)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				json.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return json;
	}
}
