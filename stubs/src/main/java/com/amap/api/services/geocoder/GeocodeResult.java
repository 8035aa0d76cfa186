// Stand-in for the AMap search SDK (com.amap.api.services) GeocodeResult: the app asks no forward geocoding, so none is made.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
