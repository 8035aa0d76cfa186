package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A host's record: experience points (exp) and host type.
 */
public class Moderator implements Serializable, IUtility {
	private long exp = 0;

	private int type = -1;

	public long getExp() {
		return exp;
	}

	public int getType() {
		return type;
	}
}
