package com.fenvovel.doudouyou.android.autonavi.utils.google_pay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as the billing service listed them.
 */
public class Inventory {

	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
