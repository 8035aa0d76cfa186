/*
 * Records a matched pair for a round: a round number plus one male and one female LoveUser, each
 * null until its setter runs.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class SuccessGuest implements IUtility
{
    /**
     * The round number starts at -1, so -1 shows that setRoundNo has not stored a different value.
     */
    private int       roundNo     = -1;
    private LoveUser maleGuest   = null;
    private LoveUser femaleGuest = null;

    public LoveUser getFemaleGuest()
    {
        return femaleGuest;
    }

    public LoveUser getMaleGuest()
    {
        return maleGuest;
    }

    public int getRoundNo()
    {
        return roundNo;
    }

    public void setFemaleGuest(LoveUser femaleGuest)
    {
        this.femaleGuest = femaleGuest;
    }

    public void setMaleGuest(LoveUser maleGuest)
    {
        this.maleGuest = maleGuest;
    }

    public void setRoundNo(int roundNo)
    {
        this.roundNo = roundNo;
    }
}
