/*
 * Keeps two lists of Group beside an int count: one list is filled by joinGroup and quitGroup, the
 * other by createGroup and dissolveGroup. Both lists stay null until something is first added to
 * them.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;

public class Groups implements IUtility {
	private int count = 0;
	
	private ArrayList<Group> group;
	private ArrayList<Group> ownGroup;
	
	public int getCount(){
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public ArrayList<Group> getGroups() {
		return group;
	}
	
	public void setGroups(ArrayList<Group> groupList) {
		this.group = groupList;
	}
	
	/**
	 * Appends and raises count, which getCount then reports.
	 */
	public void joinGroup(Group child){
		if (group == null) {
			group = new ArrayList<Group>();
		}
		group.add(child);
		count ++;
	}
	
	public void quitGroup(long groupId){
		if (group == null)
			return;
		// Breaking right after remove ends the for-each before the iterator touches the changed
		// list; only the first group with a matching id goes, and an unknown id changes nothing.
		for (Group item : group) {
			if (item.getGroupId() == groupId) {
				group.remove(item);
				count --;
				break;
			}
		}
	}

	public ArrayList<Group> getOwnGroup() {
		return ownGroup;
	}

	public void setOwnGroup(ArrayList<Group> ownGroup) {
		this.ownGroup = ownGroup;
	}
	public void createGroup(Group child){
		if (ownGroup == null) {
			ownGroup = new ArrayList<Group>();
		}
		ownGroup.add(child);
	}
	
	public void dissolveGroup(long groupId){
		if (ownGroup == null)
			return;
		for(Group group:ownGroup){
			if(group.getGroupId() == groupId){
				ownGroup.remove(group);
				count --;
				break;
			}
		}
	}
}
