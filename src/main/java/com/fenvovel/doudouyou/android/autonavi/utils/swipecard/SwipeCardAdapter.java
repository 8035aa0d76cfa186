package com.fenvovel.doudouyou.android.autonavi.utils.swipecard;

import android.content.Context;

import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Card adapter for SwipeFlingAdapterView. Cards are bound like ListAdapter rows, and the count is
 * always the size of the data, which the screen changes directly before refreshing the view.
 */
public class SwipeCardAdapter extends ListAdapter {

	public SwipeCardAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, SwipeFlingAdapterView swipeView) {
		super(context, data, resource, from, to, swipeView);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	public void setImageProperty(boolean bSetBackground) {
		setImageProperty(bSetBackground, false, false);
	}
}
