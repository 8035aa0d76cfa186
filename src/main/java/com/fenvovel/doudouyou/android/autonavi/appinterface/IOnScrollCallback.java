/*
 * Passes on a list's first visible item, visible item count and total item count.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.widget.AbsListView;

public interface IOnScrollCallback {
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount);

}
