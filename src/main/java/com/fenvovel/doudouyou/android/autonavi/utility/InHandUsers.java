/*
 * Holds a list of InHandUser items plus three separate figures: count, inLoveSize and
 * applyUserSize. None of the figures is derived from the list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class InHandUsers implements IUtility {
	
	private int count;
	private int inLoveSize = 0;
	private int applyUserSize = 0;
	
	private List<InHandUser> inLoveRound = null;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<InHandUser> getInLoveRound() {
		return inLoveRound;
	}
	public void setInLoveRound(List<InHandUser> inLoveRound) {
		this.inLoveRound = inLoveRound;
	}
	/**
	 * Creates the list on first use and appends the item last; the three figures are left
	 * unchanged, so callers must set them themselves.
	 */
	public void addInLoveRoundItem(InHandUser inLoveRoundItem){
		if (inLoveRound == null) {
			inLoveRound = new ArrayList<InHandUser>();
		}
		inLoveRound.add(inLoveRoundItem);
	}
	public int getInLoveSize() {
		return inLoveSize;
	}
	public void setInLoveSize(int inLoveSize) {
		this.inLoveSize = inLoveSize;
	}
	public int getApplyUserSize() {
		return applyUserSize;
	}
	public void setApplyUserSize(int applyUserSize) {
		this.applyUserSize = applyUserSize;
	}
	
	
}
