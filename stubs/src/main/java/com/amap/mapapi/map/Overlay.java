// Stand-in for the old AMap map SDK (com.amap.mapapi) Overlay: a layer drawn over a MapView.
package com.amap.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
