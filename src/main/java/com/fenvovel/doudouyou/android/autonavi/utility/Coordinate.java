/*
 * Holds a latitude and longitude pair that is set once in the constructor and only read after
 * that, since the class has no setters.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A point in degrees: {"latitude", "longitude"}.
 */
public class Coordinate implements Serializable, IUtility {
	private double latitude;

	private double longitude;

	/**
	 * No range check is made, so any double, including NaN or values outside ±90/±180, is kept as
	 * given.
	 */
	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
