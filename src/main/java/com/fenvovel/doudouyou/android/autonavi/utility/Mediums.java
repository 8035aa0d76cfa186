/*
 * Pairs a list of Medium with a total count that is set separately. Nothing here ties the count to
 * the list size, and getMediums returns null until setMediums is called.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

public class Mediums implements IUtility
{
	private int count;
	private List<Medium> medium;

	public int getTotalCount()
	{
		return count;
	}

	public void setTotalCount(int count)
	{
		this.count = count;
	}

	public List<Medium> getMediums()
	{
		return medium;
	}

	public void setMediums(List<Medium> mediums)
	{
		this.medium = mediums;
	}
}
