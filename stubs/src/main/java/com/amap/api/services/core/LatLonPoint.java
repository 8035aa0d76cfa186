// Stand-in for the AMap search SDK (com.amap.api.services) LatLonPoint, which AMap's web service can't be had offline.
package com.amap.api.services.core;

public class LatLonPoint {

	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Metres between the two points on the earth's surface. */
	double metresTo(LatLonPoint other) {
		double p1 = Math.toRadians(latitude), p2 = Math.toRadians(other.latitude);
		double dp = p2 - p1, dl = Math.toRadians(other.longitude - longitude);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
