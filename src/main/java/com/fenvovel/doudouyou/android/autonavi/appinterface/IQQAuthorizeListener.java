/*
 * Receives the result of an authorization as three strings: an access token, its expiry value and
 * a user id.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IQQAuthorizeListener {
    void callback(String accessToken, String expiresIn, String userId);
}
