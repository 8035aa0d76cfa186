package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A friend's impression of a user: who wrote it (creator), how they know the user (relation,
 * relationType) and the text (description).
 */
public class Impression implements Serializable, IUtility {
	private long id = -1;

	private String creator = "";

	private String relation = "";

	private int relationType = 0;

	private String description = "";

	public long getId() {
		return id;
	}

	public String getCreator() {
		return creator;
	}

	public String getRelation() {
		return relation;
	}

	public int getRelationType() {
		return relationType;
	}

	public String getDescription() {
		return description;
	}
}
