// Stand-in for the AMap search SDK (com.amap.api.services) GeocodeSearch, whose web service can't
// be had offline: the address of a point is that of the nearest place of the stand-in's table
// (Places), answered on the main thread as the SDK answers; a point in no city of the table gets
// no result and an error code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

	/** The code of an answer with no address (the point lies in no city that the table knows). */
	private static final int NO_ADDRESS = 1;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int code);

		void onRegeocodeSearched(RegeocodeResult result, int code);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final String[] address = Places.address(query.point);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(address == null ? null : new RegeocodeResult(new RegeocodeAddress(address)),
							address == null ? NO_ADDRESS : 0);
				}
			}
		});
	}
}
