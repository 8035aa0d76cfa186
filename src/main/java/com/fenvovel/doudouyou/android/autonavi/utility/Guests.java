/*
 * Wraps a list of Guest entries together with a separately set count. The list is created on the
 * first addGuest call, so getGuest returns null until a guest is added or setGuest is called.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Guests implements IUtility
{
    /**
     * addGuest leaves count untouched, so the two can disagree.
     */
    private int        count = 0;
    private List<Guest> guest  = null;

    public void addGuest(Guest guest)
    {
        if (this.guest == null)
        {
            this.guest = new ArrayList<Guest>();
        }
        this.guest.add(guest);
    }

    public int getCount()
    {
        return count;
    }

    public List<Guest> getGuest()
    {
        return guest;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setGuest(List<Guest> guest)
    {
        this.guest = guest;
    }
}
