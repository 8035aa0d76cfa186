package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * A round of a past event, known by its id.
 */
public class Round implements IUtility {
	private long id = -1;

	public long getId() {
		return id;
	}
}
