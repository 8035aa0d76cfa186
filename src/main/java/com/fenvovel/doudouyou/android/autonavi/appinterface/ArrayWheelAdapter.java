package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its element's toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, TEXT_VIEW_ITEM_RESOURCE, 0);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index] == null ? "" : items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
