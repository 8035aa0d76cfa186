package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

/**
 * A product for sale (a charge value or a VIP term). number identifies it in an order; the
 * amounts come as decimal texts.
 */
public class Product implements IUtility {
	private String number = "";

	private String title = "";

	private int type = 0;

	private String price = "";

	private String originValue = "";

	private String presentValue = "";

	public String getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginValue() {
		return originValue;
	}

	public String getPresentValue() {
		return presentValue;
	}
}
