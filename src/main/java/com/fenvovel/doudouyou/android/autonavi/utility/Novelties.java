/*
 * Holds a list of Novelty, a total count and a creation time stored as a nullable Long.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Novelties implements IUtility
{
	private int count;
	private List<Novelty> activity;
    private Long createTime;
	public int getTotalCount()
	{
		return count;
	}
 
	public void setTotalCount(int count)
	{
		this.count = count;
	}

	public List<Novelty> getActivities()
	{
		return activity;
	}

	public void setActivitie(List<Novelty> activitie)
	{
		this.activity = activitie;
	}
	public void setCreatTime(Long temp){
		createTime = temp;
	}
	public Long getCreatTime(){
		return createTime;
	}
	
	/**
     * add activity into list
     * 
     * @param n
     */
	public void addNovelty(Novelty n){
		if(activity == null)
		{
			activity = new ArrayList<Novelty>();
			count = 1;
		}
		activity.add(n);		
	}
}
