// Stand-in for the old AMap map SDK (com.amap.mapapi) MapController: keeps the centre, zoom and span it is given.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {

	GeoPoint center;
	int zoom;
	int latSpanE6;
	int lonSpanE6;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int level) {
		zoom = level;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}
}
