package com.fenvovel.doudouyou.android.autonavi.utils.qiniu.auth;

import org.json.JSONObject;

/**
 * Upload callback that takes the answer as JSON. An answer that is no JSON object, or that carries
 * an "error", is a failure.
 */
public abstract class JSONObjectRet extends CallRet {

	public abstract void onSuccess(JSONObject obj);

	@Override
	public void onSuccess(byte[] body) {
		JSONObject obj;
		try {
			obj = new JSONObject(new String(body, "UTF-8"));
		} catch (Exception e) {
			onFailure(e);
			return;
		}
		if (obj.has("error")) {
			onFailure(new Exception(obj.optString("error")));
		} else {
			onSuccess(obj);
		}
	}
}
