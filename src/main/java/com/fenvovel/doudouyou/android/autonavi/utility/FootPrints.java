package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

/**
 * The places a user has been: {"count", "footPrint": [Location, ...]}.
 */
public class FootPrints implements IUtility {
	private List<Location> footPrint;

	public List<Location> getFootPrints() {
		return footPrint;
	}
}
