/*
 * Starts GET, DELETE, POST, PUT or bitmap requests by URL, with a body for POST and PUT, and
 * exposes the request description.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IRequestHttpInterface {
	public void get(String url);
	public void delete(String url);
	public void post(String url, String data);
	public void put(String url, String data);
	public void bitmap(String url);
	public IRequestHttpDataInterface getRequestInterface();
}
