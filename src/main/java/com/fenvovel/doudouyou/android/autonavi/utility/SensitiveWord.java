package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * An entry of the sensitive-word list: {"word"}.
 */
public class SensitiveWord implements IUtility {
	private String word = "";

	public String getWord() {
		return word;
	}
}
