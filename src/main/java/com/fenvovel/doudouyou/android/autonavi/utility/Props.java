/*
 * Collects a count, a list of Prop entries and three numbers: credit score, balance and exchange.
 * Entries arrive one at a time through addProp, and count is set separately rather than taken from
 * the list size.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class Props implements IUtility {
	
    private int count;
    
    private List<Prop> prop;
    
    private long creditScore;
    
    private double balance;
    
    private double exchange;

    public void setCount(int count) {
        this.count = count;
    }
    
    public int getCount() {
        return count;
    }
    
    /**
     * Returns null until the first addProp call, and the live list after that.
     */
    public List<Prop> getProps() {
        return prop;
    }

    public void addProp(Prop prop) {
        // The list is created on the first add, so a Props with no entries keeps a null list
        // rather than an empty one.
        if (this.prop == null) {
            this.prop = new ArrayList<Prop>();
        }
        this.prop.add(prop);
    }

    public long getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(long creditScore) {
        this.creditScore = creditScore;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getExchange() {
        return exchange;
    }

    public void setExchange(double exchange) {
        this.exchange = exchange;
    }
}
