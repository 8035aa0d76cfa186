package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * An industry (the user's work field): id and name.
 */
public class IndustryGroup implements Serializable, IUtility {
	private int id = -1;

	private String name = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
