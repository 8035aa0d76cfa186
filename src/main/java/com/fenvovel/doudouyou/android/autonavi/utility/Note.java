/*
 * Pairs a user id with a remark text through plain setters. An unset Note reads as user -1 with an
 * empty remark.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * The remark name (note) given to the user userId.
 */
public class Note implements IUtility {
	private long userId = -1;

	private String note = "";

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
