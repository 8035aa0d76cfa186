/*
 * Lets callers turn loading on or off and read the item count.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IAdapter {
	public void setIsNeedLoad(boolean needLoad);
	public int getCount();
}
