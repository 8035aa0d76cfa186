/*
 * A single hook through which a list asks its owner to load more items.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

public interface IDataLoader {
	public void loadMore();
}
