// Stand-in for the QQ connect SDK (com.tencent.tauth) IUiListener; the code implements it with either onComplete shape.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	default void onComplete(Object response) {
	}

	default void onComplete(JSONObject values) {
		onComplete((Object) values);
	}

	void onError(UiError e);

	void onCancel();
}
