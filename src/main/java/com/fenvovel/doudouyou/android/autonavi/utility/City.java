/*
 * Holds one city record: an id, name, area, pinyin spelling, province name, and integer values for
 * type, provincial capital and popularity, all read and written through plain getters and setters.
 * An unset record has id -1, empty strings, zero for the two flags, and a type equal to the
 * ordinal of CITY_TYPE.CITY.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class City implements IUtility
{
    private long   cityId         = -1;
    private String name           = "";
    private String area           = "";

    /**
     * The type is stored as an int ordinal rather than the enum itself, so its meaning depends on
     * the declaration order of CITY_TYPE; here CITY is 0, CAPITAL 1, AREA 2 and NATION 3.
     */
    private int    cityType       = CITY_TYPE.CITY.ordinal();
    private int    isProviceCapital = 0;

    private String cityPinYin     = "";

    private String provinceName   = "";
    private int    isHot          = 0;
    
    /**
     * Reordering or inserting constants changes the meaning of every int already held in cityType.
     */
    public static enum CITY_TYPE
    {
        CITY,/* 地级城市 */
        CAPITAL,/* 省会城市 */
        AREA,/* 地级以外区域，现在该级别以及以下不存在城市 */
        NATION,/* 全国层级城市 */
    }

    public String getArea()
    {
        return area;
    }

    public long getCityId()
    {
        return cityId;
    }

    public String getCityPinYin()
    {
        return cityPinYin;
    }

    public int getCityType()
    {
        return cityType;
    }

    public int getIsHot()
    {
        return isHot;
    }

    public int getIsProviceCapital()
    {
        return isProviceCapital;
    }

    public String getName()
    {
        return name;
    }

    public String getProvinceName()
    {
        return provinceName;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public void setCityId(long cityId)
    {
        this.cityId = cityId;
    }

    public void setCityPinYin(String cityPinYin)
    {
        this.cityPinYin = cityPinYin;
    }

    public void setCityType(int cityType)
    {
        this.cityType = cityType;
    }

    public void setIsHot(int isHot)
    {
        this.isHot = isHot;
    }

    public void setIsProviceCapital(int isProviceCapital)
    {
        this.isProviceCapital = isProviceCapital;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setProvinceName(String provinceName)
    {
        this.provinceName = provinceName;
    }
}
