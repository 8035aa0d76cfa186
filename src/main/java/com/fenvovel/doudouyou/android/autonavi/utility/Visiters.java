/*
 * Holds a list of visitors and a separately stored count. Unlike Users.addUser, addVisiter creates
 * the list on first use but leaves count unchanged. getVisiters returns null until a list is set
 * or a visitor is added.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Visiters implements IUtility {
	private int count;

	private List<Visiter> visiter = null;

	public int getCount() {
		return count;
	}

	public void setCount(int temp) {
		this.count = temp;
	}

	/**
	 * @return the visiter
	 */
	public List<Visiter> getVisiters() {
		return visiter;
	}

	public void setVisiters(List<Visiter> temp) {
		this.visiter = temp;
	}

	public void addVisiter(Visiter child) {
		if (visiter == null) {
			visiter = new ArrayList<Visiter>();
		}
		visiter.add(child);
	}
}
