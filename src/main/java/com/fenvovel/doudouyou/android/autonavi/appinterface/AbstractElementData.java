/*
 * Base for request objects that build their payload as XML text in one StringBuffer. setHeader
 * must run first because it creates the buffer, and every other builder method appends to that
 * buffer. Subclasses implement toJSonString, and getJSonData returns the text built so far.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import java.io.Serializable;

public abstract class AbstractElementData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public final static String STRJSONHEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	public StringBuffer requestJSonData;

	public void setHeader()
	{
		// Each call replaces the buffer and discards anything built before it.
		requestJSonData = new StringBuffer(1000);
		requestJSonData.append(STRJSONHEADER);
	}

	public void setStartKey(String strKey)
	{
		requestJSonData.append('<').append(strKey).append('>');
	}

	public void setKeyValue(String strKeyValue)
	{
		requestJSonData.append(strKeyValue);
	}

	public void setKeyAndValue(String strKey, String strKeyValue)
	{
		// Writes <key>value</key>; the value is appended exactly as given.
		setStartKey(strKey);
		setKeyValue(strKeyValue);
		setEndKey(strKey);
	}

	public void setEndKey(String strKey)
	{
		requestJSonData.append("</").append(strKey).append('>');
	}

	public abstract String toJSonString();
	/**
	 * @return 构造成功的xml格式的字符串
	 */
	public String getJSonData()
	{
		return requestJSonData.toString();
	}
}
