// Stand-in for the AMap search SDK (com.amap.api.services) PoiItem: a named place of the stand-in's table (Places).
package com.amap.api.services.core;

public class PoiItem {

	final String province, city, district, street, title, type;
	final LatLonPoint point;

	PoiItem(String province, String city, String district, String street, String title, String type, LatLonPoint point) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.title = title;
		this.type = type;
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	/** The place's address: its street and district. */
	public String getSnippet() {
		return street + ", " + district;
	}

	public String getProvinceName() {
		return province;
	}

	public String getCityName() {
		return city;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
