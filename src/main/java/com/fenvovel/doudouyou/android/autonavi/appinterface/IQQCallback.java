/*
 * Receives a new QQ access token with its expiry and open id.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IQQCallback{
	
	public void updateQQAccessToken(String accessToken, String expires_in, String openid);
}
