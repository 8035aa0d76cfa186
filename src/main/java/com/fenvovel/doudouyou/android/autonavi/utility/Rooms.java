/*
 * Collects Room objects in a list created on first add, alongside a count, a rank, an ownRoom
 * reference, an inLoveCount and a personNote string. Each field is stored independently, and
 * addRoom only appends to the list. setRoom swaps in the caller's list reference, after which adds
 * go into that list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Rooms implements IUtility {

    /**
     * count is not updated by addRoom or setRoom, so after two adds on a fresh object getCount
     * still returns 0.
     */
    private int count = 0;
    /**
     * rank and inLoveCount both start at -1, unlike count, which starts at 0.
     */
    private int rank = -1;
    /**
     * ownRoom is held apart from the list; addRoom neither sets it nor checks whether it is
     * already in the list.
     */
    private Room ownRoom = null;
    private int inLoveCount = -1;
    private String personNote = "";

    private List<Room> room = null;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Room> getRoom() {
        return room;
    }

    public void setRoom(List<Room> room) {
        this.room = room;
    }

    public void addRoom(Room roomItem) {
        // The list is created on the first addRoom call, so getRoom returns null only while no add
        // or set has happened.
        if (room == null) {
            room = new ArrayList<Room>();
        }
        room.add(roomItem);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public Room getOwnRoom() {
        return ownRoom;
    }

    public void setOwnRoom(Room ownRoom) {
        this.ownRoom = ownRoom;
    }

    public int getInLoveCount() {
        return inLoveCount;
    }

    public void setInLoveCount(int inLoveCount) {
        this.inLoveCount = inLoveCount;
    }

    public String getPersonNote() {
        return personNote;
    }

    public void setPersonNote(String personNote) {
        this.personNote = personNote;
    }

}
