// Stand-in for the AMap search SDK (com.amap.api.services) PoiSearch, whose web service can't be
// had offline: a keyword search in the stand-in's table of places (Places), answered on the main
// thread as the SDK answers.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int code);

		void onPoiItemSearched(PoiItem item, int code);
	}

	public static class Query {
		final String keyword, city;
		int pageSize = 20;

		/** A search for the keyword among places of the kind (not used here) in the city ("" for any). */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}
	}

	public static class SearchBound {
		final LatLonPoint centre;
		final int radius;

		/** The circle of the radius (metres) around the centre. */
		public SearchBound(LatLonPoint centre, int radius) {
			this.centre = centre;
			this.radius = radius;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final PoiResult result = new PoiResult(Places.search(query.keyword, query.city, bound == null ? null : bound.centre,
				bound == null ? 0 : bound.radius, query.pageSize));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}
