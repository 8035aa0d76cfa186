/*
 * Wraps a GroupMember list with a count that addMember and removeMember adjust together;
 * setMembers and setCount change either one without the other.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class GroupMembers implements IUtility {
    private int count = 0;
    
    private List<GroupMember> member = null;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<GroupMember> getMembers() {
        return member;
    }

    public void setMembers(List<GroupMember> memberList) {
        this.member = memberList;
    }

    public void addMember(GroupMember memberItem) {
        if (member == null) {
            member = new ArrayList<GroupMember>();
        }
        member.add(memberItem);
        count ++;
    }
    
    public boolean removeMember(long memberId) {
    	if (member!=null && member.size()>0) {
    		// Returning straight after remove ends the for-each before the iterator sees the
    		// changed list, avoiding a ConcurrentModificationException; only the first member
    		// whose getMemberId matches is removed.
    		for (GroupMember item: member) {
    			if (memberId==item.getMemberId()) {
    				member.remove(item);
    				count --;
    				return true;
    			}
    		}
    	}
    	return false;
    }
}
