// Stand-in for AMap's web service, which can't be had offline: the places of a small table
// (places.tsv beside this class: a few cities, several named places each, with coordinates) that
// the stand-ins of PoiSearch and GeocodeSearch answer from.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

	/** How far from a place a point still lies in that place's city. */
	private static final double CITY_METRES = 50000;

	private static List<PoiItem> places;

	private Places() {
	}

	private static synchronized List<PoiItem> all() {
		if (places == null) {
			places = new ArrayList<PoiItem>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(Places.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\t");
					if (f.length == 8 && !line.startsWith("#")) {
						places.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5], new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return places;
	}

	/**
	 * The places whose name or kind holds the keyword, in the city if one is given and within the
	 * radius of the centre if one is given, nearest first, at most size of them.
	 */
	public static List<PoiItem> search(String keyword, String city, LatLonPoint centre, int radius, int size) {
		String word = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : all()) {
			if ((p.title.toLowerCase(Locale.ROOT).contains(word) || p.type.toLowerCase(Locale.ROOT).contains(word))
					&& (city == null || city.isEmpty() || city.equalsIgnoreCase(p.city))
					&& (centre == null || centre.metresTo(p.point) <= radius)) {
				found.add(p);
			}
		}
		if (centre != null) {
			found.sort((a, b) -> Double.compare(centre.metresTo(a.point), centre.metresTo(b.point)));
		}
		return found.size() > size ? found.subList(0, size) : found;
	}

	/** The province, city, district and street of the place nearest to the point, if the point lies in a city of the table; else null. */
	public static String[] address(LatLonPoint point) {
		PoiItem best = null;
		for (PoiItem p : all()) {
			if (best == null || point.metresTo(p.point) < point.metresTo(best.point)) {
				best = p;
			}
		}
		return best == null || point.metresTo(best.point) > CITY_METRES ? null : new String[] { best.province, best.city, best.district, best.street };
	}
}
