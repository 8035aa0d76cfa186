/*
 * Wraps a list of LoveUser with a separate total count. The count changes only through
 * setTotalCount and is not tied to the list size.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class LoveUsers implements IUtility 
{
    private int count;
	private List<LoveUser> guest;
	public LoveUsers(){
		count = 0;
	}
	
	public int getTotalCount(){
		return count;
	}
	public void setTotalCount(int count){
		this.count = count;
	}
	
	
	public List<LoveUser> getGuest() {
		return guest;
	}

	public void setGuest(List<LoveUser> loveuser) {
		this.guest = loveuser;
	}

	 /**
     * add object into list
     * 
     * @param child
     */
    public void addGuestItem(LoveUser child) {
        if (guest == null) {
        	guest = new ArrayList<LoveUser>();
        }
        guest.add(child);
    }
}
