package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a past round: {"count", "history"}. The list is null until set or added to.
 */
public class MessageHistory implements IUtility {
	private List<History> history;

	public List<History> getHistory() {
		return history;
	}

	public void addHistory(History child) {
		if (history == null) {
			history = new ArrayList<History>();
		}
		history.add(child);
	}
}
