/*
 * Collects RoomEvent objects in a list that is created on first use, next to a separately stored
 * count. addRoomEvent creates an ArrayList the first time and then appends. setRoomEvent replaces
 * the list reference with the caller's, so later adds go into the caller's list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class RoomEvents implements IUtility{
    /**
     * count is not changed by addRoomEvent or setRoomEvent, so it can differ from the list size.
     * For example, after three adds on a fresh object getCount still returns 0.
     */
    private int count = 0;
    /**
     * The list is null on a fresh object, so getRoomEvent returns null until an add or a set.
     */
    private List<RoomEvent> roomEvent = null;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<RoomEvent> getRoomEvent() {
        return roomEvent;
    }

    public void setRoomEvent(List<RoomEvent> roomEvent) {
        this.roomEvent = roomEvent;
    }
    public void addRoomEvent(RoomEvent roomEventItem){
        // The list is created here on first add; ArrayList keeps duplicates and null items in
        // insertion order.
        if (roomEvent == null) {
            roomEvent = new ArrayList<RoomEvent>();
        }
        roomEvent.add(roomEventItem);
    }
}
