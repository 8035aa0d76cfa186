// Stand-in for the AMap search SDK (com.amap.api.services) RegeocodeQuery: the point whose address is asked.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	/** The address of the point, looked for within the radius (metres); type names the coordinate system. */
	public RegeocodeQuery(LatLonPoint point, float radius, String type) {
		this.point = point;
	}
}
