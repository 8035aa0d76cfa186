package com.fenvovel.doudouyou.android.autonavi.utils;

public interface AlphabetPositionListener
{
    /**
     * Fixed at -1, outside any zero-based index range.
     */
    public static final int UNKNOW = -1;

    /**
     * @param tag of alphabet.
     * @return position of alphabet.
     */
    public int getPosition(String tag);
}
