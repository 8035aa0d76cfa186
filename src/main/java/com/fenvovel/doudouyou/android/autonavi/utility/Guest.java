/*
 * Holds one guest entry: a guest number, a user id (-1 until set), two integer flags and an
 * optional LuckRound, all accessed through getters and setters.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Guest implements IUtility
{
    private int       guestNo     = 0;
    private long      userId      = -1;
    private int       isSelect    = 0;
    private int       isHeartBeat = 0;
    private LuckRound round       = null;

    public int getGuestNo()
    {
        return guestNo;
    }

    public int getIsHeartBeat()
    {
        return isHeartBeat;
    }

    public int getIsSelect()
    {
        return isSelect;
    }

    public LuckRound getRound()
    {
        return round;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setGuestNo(int guestNo)
    {
        this.guestNo = guestNo;
    }

    public void setIsHeartBeat(int isHeartBeat)
    {
        this.isHeartBeat = isHeartBeat;
    }

    public void setIsSelect(int isSelect)
    {
        this.isSelect = isSelect;
    }

    /**
     * The setter is named setLuckRound while the getter is getRound; both work on the same round
     * field.
     */
    public void setLuckRound(LuckRound round)
    {
        this.round = round;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }
}
