package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * The "error" object of a failed request: {"code", "message"}.
 */
public class ErrorMsg implements IUtility {
	private String message = "";

	public String getMessage() {
		return message;
	}
}
