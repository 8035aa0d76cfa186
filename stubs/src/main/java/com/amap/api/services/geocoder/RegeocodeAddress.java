// Stand-in for the AMap search SDK (com.amap.api.services) RegeocodeAddress: the address of a point, from the stand-in's table of places.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

	private final String province, city, district;
	private final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();

	/** province, city, district, street */
	RegeocodeAddress(String[] address) {
		province = address[0];
		city = address[1];
		district = address[2];
		roads.add(new RegeocodeRoad(address[3]));
	}

	public String getFormatAddress() {
		return province + city + district + roads.get(0).getName();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public List<RegeocodeRoad> getRoads() {
		return roads;
	}
}
