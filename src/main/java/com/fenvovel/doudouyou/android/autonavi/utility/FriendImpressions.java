/*
 * Holds a list of Impression items together with a separately set total; items added one at a time
 * go to the front of the list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class FriendImpressions implements IUtility {
	
	private int count;
	private List<Impression> impression;
	
	public void setCount(int count){
		this.count = count;
	}
	
	/**
	 * Counts only the items held here, and returns 0 while the list is null, unlike getTotalCount,
	 * which returns whatever setCount stored.
	 */
	public int getCount() {
		return impression==null ? 0 : impression.size();
	}
	
	public int getTotalCount() {
	    return count;
	}

	public void setImpression(List<Impression> item) {
		impression = item;
	}
	
	public List<Impression> getImpression(){
		return impression;
	}

	public void addImpression(Impression item) {
		if(impression == null) {
			impression = new ArrayList<Impression>();
		}
		impression.add(0,item);
	}
	
	
	
}
