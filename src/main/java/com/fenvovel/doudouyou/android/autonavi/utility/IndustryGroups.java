package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

/**
 * The industries offered in the client settings: the "industry" list.
 */
public class IndustryGroups implements IUtility {
	private List<IndustryGroup> industry;

	public List<IndustryGroup> getIndustry() {
		return industry;
	}
}
