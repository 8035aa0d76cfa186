package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of gifts: {"count", "gift"}. count is the total the server gives; addGroup adds one to
 * it, setGifts leaves it as it is.
 */
public class Gifts implements Serializable, IUtility {
	private int count = 0;

	private List<Gift> gift = null;

	public int getCount() {
		return count;
	}

	public List<Gift> getGifts() {
		return gift;
	}

	public void setGifts(List<Gift> gifts) {
		this.gift = gifts;
	}

	public void addGroup(Gift child) {
		if (gift == null) {
			gift = new ArrayList<Gift>();
		}
		gift.add(child);
		count++;
	}
}
