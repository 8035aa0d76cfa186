// Stand-in for the AMap search SDK (com.amap.api.services) PoiResult: the places a PoiSearch found.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

	private final ArrayList<PoiItem> pois;

	PoiResult(List<PoiItem> pois) {
		this.pois = new ArrayList<PoiItem>(pois);
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
