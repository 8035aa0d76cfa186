package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * ListAdapter for a HorizontialListView: rows are bound the same way, and clearListMap/clearMemory
 * release the images of the horizontal list's children.
 */
public class HVListAdapter extends ListAdapter {

	public HVListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			HorizontialListView listView) {
		super(context, data, resource, from, to, listView);
	}
}
