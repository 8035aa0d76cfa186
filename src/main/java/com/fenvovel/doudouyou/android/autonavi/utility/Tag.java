/*
 * Holds one tag: its id, the id of the group it belongs to, and its name. Both ids are -1 and the
 * name is empty until set.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Tag implements IUtility {
	private int id = -1;

	private int groupId = -1;

	private String name = "";

	public int getId() {
		return id;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public void setId(int temp) {
		id = temp;
	}

	public void setGroupId(int id) {
		this.groupId = id;
	}

	public void setName(String temp) {
		name = temp;
	}

}
