/*
 * Pairs a list of Integer ids, filled through setEvents, with a total count that is set and read
 * on its own rather than taken from the list size.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

public class Ids implements IUtility {
    private int count;
    
    private List<Integer> id;

    public int getTotalCount() {
        return count;
    }

    public void setTotalCount(int count) {
        this.count = count;
    }

    public List<Integer> getIds() {
        return id;
    }

    public void setEvents(List<Integer> ids) {
        this.id = ids;
    }
}
