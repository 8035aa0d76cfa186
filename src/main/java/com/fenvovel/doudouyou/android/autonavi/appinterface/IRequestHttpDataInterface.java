/*
 * Describes one HTTP request: method code, URL, body text and the handler for its result.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import com.fenvovel.doudouyou.android.autonavi.MyAbstractHandler;

public interface IRequestHttpDataInterface {
	public int getMethod();
	public String getUrl();
	public String getData();
	public MyAbstractHandler getHandler();
}
