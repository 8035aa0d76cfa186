/*
 * Wraps a list of City records together with a separately set count. The list is created lazily on
 * the first addCity, so getCity returns null until a city is added or setCity is called.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Citys implements IUtility
{
    /**
     * addCity never updates count, so count can differ from the list size.
     */
    private int          count = 0;
    private List<City>   city  = null;

    public void addCity(City city)
    {
        if (this.city == null)
        {
            this.city = new ArrayList<City>();
        }
        this.city.add(city);
    }

    public List<City> getCity()
    {
        return city;
    }

    public int getCount()
    {
        return count;
    }

    public void setCity(List<City> city)
    {
        this.city = city;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
