/*
 * Holds a balance, a count and a Product list; count is set separately rather than taken from the
 * list size, so the two can differ.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.List;

public class Products implements IUtility {
	private double balance = 0;
	private int count;
	/**
	 * Null until setProduct stores the caller's list reference.
	 */
	private List<Product> product = null;
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setProduct(List<Product> product) {
		this.product = product;
	}
	
	public List<Product> getProduct() {
		return product;
	}

	
	public double getBalance() {
		return balance;
	}

	
	public void setBalance(double balance) {
		this.balance = balance;
	}
}
