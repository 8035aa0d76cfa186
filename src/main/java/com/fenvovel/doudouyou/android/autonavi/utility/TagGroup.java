/*
 * Holds a named group of tags. name starts empty, but tag starts null, so getTag can return null
 * when nothing filled it.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

/**
 * A named group of tags: {"name", "tag"}.
 */
public class TagGroup implements IUtility {
	private String name = "";

	private List<Tag> tag;

	public String getName() {
		return name;
	}

	public List<Tag> getTag() {
		return tag;
	}
}
