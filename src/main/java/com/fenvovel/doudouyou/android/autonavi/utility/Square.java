/*
 * Carries one list of SquareItem entries together with a totalCount. The two are set separately,
 * so totalCount need not match the list size, and the list stays null until setSquare is called.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

public class Square implements IUtility
{
    private List<SquareItem> square;


    private int          totalCount;

    public List<SquareItem> getSquare()
    {
        return square;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setSquare(List<SquareItem> square)
    {
        this.square = square;
    }


    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }
}
