/*
 * Pairs a fate score with a male and a female ApplyLoveUserInfo applicant. The score starts at 0
 * and both applicants at null until their setters run.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class LuckResult implements IUtility
{
    private int              fateScore       = 0;
    /**
     * Applicants are stored by reference, so later edits to the objects passed in are visible
     * through the getters.
     */
    private ApplyLoveUserInfo maleApplicant   = null;
    private ApplyLoveUserInfo femaleApplicant = null;

    public int getFateScore()
    {
        return fateScore;
    }

    public ApplyLoveUserInfo getFemaleApplicant()
    {
        return femaleApplicant;
    }

    public ApplyLoveUserInfo getMaleApplicant()
    {
        return maleApplicant;
    }

    public void setFateScore(int fateScore)
    {
        this.fateScore = fateScore;
    }

    public void setFemaleApplicant(ApplyLoveUserInfo femaleApplicant)
    {
        this.femaleApplicant = femaleApplicant;
    }

    public void setMaleApplicant(ApplyLoveUserInfo maleApplicant)
    {
        this.maleApplicant = maleApplicant;
    }
}
