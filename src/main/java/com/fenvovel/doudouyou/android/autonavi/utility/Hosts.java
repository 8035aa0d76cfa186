/*
 * Holds a list of User moderators and a count; moderators are appended and removed by id.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Hosts implements IUtility {
    private int count = 0;
    
    private List<User> basicUser = null;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<User> getModerators() {
        return basicUser;
    }

    public void setModerators(List<User> basicUser) {
        this.basicUser = basicUser;
    }

    /**
     * The first call creates the list and sets count to 1; later calls append without changing
     * count.
     */
    public void addModerator(User userItem) {
        if (basicUser == null) {
        	basicUser = new ArrayList<User>();
        	count = 1;
        }
        basicUser.add(userItem);
    }
    public void deleteModerator(long id){
    	if(basicUser == null||basicUser.size()==0)
    	   return;
         int userSize = basicUser.size();
         for(int i = 0; i < userSize;i++){
        	 if(basicUser.get(i).getId()==id){
        		 // break stops the loop right after removing, so the shrunk list is never indexed
        		 // with the stale userSize bound.
        		 basicUser.remove(i);
        		 break;
        	 }
         }
    	 count--;
    }
}
