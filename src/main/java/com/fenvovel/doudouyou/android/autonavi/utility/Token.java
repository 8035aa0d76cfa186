/*
 * Holds a token's expiry length and the time it was last updated, as two longs that are 0 until
 * set; nothing here checks or computes expiry.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Token implements IUtility {
	private long tokenExpire; //Token过期时长

	private long tokenUpdateTime; //Token更新时间

	public long getTokenExpire() {
		return tokenExpire;
	}

	public void setTokenExpire(long tokenExpire) {
		this.tokenExpire = tokenExpire;
	}

	public long getTokenUpdateTime() {
		return tokenUpdateTime;
	}

	public void setTokenUpdateTime(long tokenUpdateTime) {
		this.tokenUpdateTime = tokenUpdateTime;
	}



}
