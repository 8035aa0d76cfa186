/*
 * Holds Comment items in a field named trend, with a count kept apart from the list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class LoveActivitys implements IUtility {
	private int count = 0;
	private List<Comment> trend;
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}

	public void setComment(List<Comment> item) {
		trend = item;
	}
	
	public List<Comment> getComment() {
		return trend;
	}
	
	/**
	 * Inserts at index 0, so the most recently added comment comes first; count is not changed.
	 */
	public void addComment(Comment item) {
		if (trend==null) {
			trend = new ArrayList<Comment>();
		}
		trend.add(0, item);
	}
}
