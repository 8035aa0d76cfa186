package com.fenvovel.doudouyou.android.autonavi.utils.google_pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: the signed JSON, its signature, and the product (SKU) and
 * token read from the JSON.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mSku = json.optString("productId");
		mToken = json.optString("token", json.optString("purchaseToken"));
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
