/*
 * Supplies item views to a wheel picker by index and can reuse a given convertView. It also
 * supplies an empty filler view and lets observers register for data-set changes.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
	public int getItemsCount();

	public View getItem(int index, View convertView, ViewGroup parent);

	public View getEmptyItem(View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
