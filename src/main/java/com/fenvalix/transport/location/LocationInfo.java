/*
 * Immutable latitude and longitude in degrees, converted to and from the maps library's GeoPoint,
 * which stores millionths of a degree as ints.
 */
package com.fenvalix.transport.location;

import com.google.android.maps.GeoPoint;

/**
 * A position in degrees.
 */
public class LocationInfo {

	private final double lat;
	private final double lon;

	public LocationInfo(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public GeoPoint toGeoPoint() {
		// The cast truncates toward zero, so anything finer than a millionth of a degree is
		// dropped.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	public static LocationInfo fromGeoPoint(GeoPoint point) {
		// For example, a GeoPoint latitude of 14430000 becomes 14.43.
		return new LocationInfo(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}
}
