package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A gift of the catalogue (giftType 1 is for VIP only, isNew 1 is marked new) or one received
 * (sender, message, createTime, and count, how many of it the user has).
 */
public class Gift implements Serializable, IUtility {
	private long id = -1;

	private String icon = "";

	private String iconWithoutDescription = "";

	private int price = 0;

	private int giftType = 0;

	private int isNew = 0;

	private int count = 0;

	private String message = "";

	private long createTime = 0;

	private Creator sender = null;

	public long getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconWithoutDescription() {
		return iconWithoutDescription;
	}

	public int getPrice() {
		return price;
	}

	public int getGiftType() {
		return giftType;
	}

	public int getIsNew() {
		return isNew;
	}

	public int getCount() {
		return count;
	}

	public String getMessage() {
		return message;
	}

	public long getCreateTime() {
		return createTime;
	}

	public Creator getSender() {
		return sender;
	}
}
