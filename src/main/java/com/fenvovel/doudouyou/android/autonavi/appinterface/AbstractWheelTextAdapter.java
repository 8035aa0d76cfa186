/*
 * Builds the item views of a wheel from the text that a subclass returns for each index. In the
 * built-in mode every item is a centred, one-line, bold TextView. Otherwise a layout resource is
 * inflated and only its text view is filled. Observers are kept in a list through the register and
 * unregister calls.
 */
package com.fenvovel.doudouyou.android.autonavi.appinterface;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items show getItemText. An item is either a plain TextView made here
 * (TEXT_VIEW_ITEM_RESOURCE) or the given layout, with the text in its itemTextResource view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textSize = 24;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0..getItemsCount()-1 give no view, so callers must handle null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			// A recycled view is reused only when it is already a TextView; anything else is
			// replaced by a new one.
			TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			textView.setText(getItemText(index));
			textView.setTextColor(0xFF585858);
			textView.setGravity(Gravity.CENTER);
			// setTextSize(float) takes scaled pixels, so the default of 24 follows the user's font
			// scale.
			textView.setTextSize(textSize);
			textView.setLines(1);
			textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			// Six density-independent pixels of padding above and below, e.g. 12 pixels on a
			// screen of density 2.0.
			int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			return textView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		// A text resource id of 0 means the whole item view is the text view; if the view found is
		// not a TextView, no text is set.
		View textView = itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId);
		if (textView instanceof TextView) {
			((TextView) textView).setText(getItemText(index));
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
