/*
 * Holds a place's address parts and its coordinate as mutable values. Country and district have
 * only setters, and address and countryCode have only getters, so no method here changes address
 * or countryCode.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.io.Serializable;

/**
 * A place: the address parts read by reverse geocoding and its coordinate. The texts are empty
 * until set; coordinate is null.
 */
public class Location implements Serializable, IUtility {
	private String address = "";

	private String street = "";

	private String district = "";

	private String city = "";

	private String state = "";

	private String country = "";

	private String countryCode = "";

	private Coordinate coordinate = null;

	public String getAddress() {
		return address;
	}

	public String getStreet() {
		return street;
	}

	/**
	 * The setters store what they are given, null included. A null replaces the "" default, and
	 * the matching getter then returns null.
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	/**
	 * Stores the reference as given, so passing null clears the coordinate again.
	 */
	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}
