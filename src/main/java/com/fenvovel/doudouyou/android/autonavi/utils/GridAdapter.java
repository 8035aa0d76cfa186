package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for grids whose image values are URLs, loaded through ImageLoader. While loading
 * is off (after releaseBitmapCache) image cells are left empty; setIsNeedLoad(true) and a refresh
 * of the grid load them again.
 */
public class GridAdapter extends SimpleAdapter {

	private GridView mGridView;
	private boolean mIsNeedLoad = true;

	public GridAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			GridView gridView) {
		super(context, data, resource, from, to);
		mGridView = gridView;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		v.setImageDrawable(null);
		if (mIsNeedLoad && value != null && value.length() > 0) {
			ImageLoader.getInstance().displayImage(value, v);
		}
	}

	public void setIsNeedLoad(boolean isNeed) {
		mIsNeedLoad = isNeed;
	}

	/** Stops loading and drops the images shown in the grid's cells. */
	public void releaseBitmapCache() {
		mIsNeedLoad = false;
		if (mGridView != null) {
			for (int i = 0; i < mGridView.getChildCount(); i++) {
				clearImages(mGridView.getChildAt(i));
			}
		}
	}

	/** Releases the images and lets go of the grid, when the screen goes away. */
	public void releaseAll() {
		releaseBitmapCache();
		mGridView = null;
	}

	private void clearImages(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearImages(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
