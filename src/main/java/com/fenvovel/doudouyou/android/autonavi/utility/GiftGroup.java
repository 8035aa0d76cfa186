/*
 * Carries a list of Gifts plus the account figures that arrive with it: count, credit score,
 * balance and exchange. Each figure is set on its own, and none is derived from the list.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class GiftGroup implements IUtility {
    private int count;
    private long creditScore;
    private double balance;
    private double exchange;
    private List<Gifts> group;
    
    
    public void setExchange(double exchange) {
    	this.exchange = exchange;
    }
    
    public double getExchange() {
    	return exchange;
    }
    
    public void setBalance(double balance) {
    	this.balance = balance;
    }
    
    public double getBalance() {
    	return balance;
    }

    public void setCreditScore(long creditScore) {
        this.creditScore = creditScore;
    }

    public long getCreditScore() {
        return creditScore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public List<Gifts> getGiftGroup() {
        return group;
    }

    public void setGiftGroup(List<Gifts> item) {
        group = item;
    }

    /**
     * Creates the list on first use and appends, so child ends up last; count is not changed here
     * and must be set separately.
     */
    public void addGroup(Gifts child) {
        if (group == null) {
            group = new ArrayList<Gifts>();
        }
        group.add(child);
    }
}
