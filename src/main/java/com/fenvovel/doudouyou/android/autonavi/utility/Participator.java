/*
 * Holds two long counts with plain getters and setters. Both start at -1 until set, so -1 marks a
 * count that was never assigned, as distinct from a real zero.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Participator implements IUtility {
	private long count = -1; //参与人数
	private long supportorCount = -1; //赞赏人数
	
	public void setCount(long count) {
		this.count = count;
	}
	
	public long getCount() {
		return count;
	}
	
	public void setSupportorCount(long count) {
		this.supportorCount = count;
	}
	
	public long getSupportorCount() {
		return supportorCount;
	}
}
