/*
 * Holds a list of tag groups plus a separately stored count. addTagGroup creates the list on first
 * use, and getTagGroup returns null until a group is added or a list is set.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class TagGroups implements IUtility
{
	/**
	 * addTagGroup does not change this; it holds whatever setCount last stored.
	 */
	private int count;
	
	private List<TagGroup> tagGroup;
	
	public int getCount() {
		return count;
	}

	public void setCount(int temp) {
		this.count = temp;
	}

	/**
	 * @return the tagGroup
	 */
	public List<TagGroup> getTagGroup() {
		return tagGroup;
	}

	public void setTagGroup(List<TagGroup> temp) {
		this.tagGroup = temp;
	}
	
	public void addTagGroup(TagGroup child) {
		if (tagGroup == null) {
			tagGroup = new ArrayList<TagGroup>();
		}
		tagGroup.add(child);
	}
}
