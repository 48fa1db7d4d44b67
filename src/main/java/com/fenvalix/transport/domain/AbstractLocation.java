/*
 * Base for everything with a latitude and longitude: it holds mutable coordinates in degrees and
 * measures the distance between two locations through GeoUtil.
 */
package com.fenvalix.transport.domain;

import com.fenvalix.common.util.math.GeoUtil;

/**
 * A point in degrees. -1 marks a coordinate that is not known.
 */
public abstract class AbstractLocation {

	private double lat = -1;
	private double lon = -1;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * Distance in metres, read through the getters so that subclasses delegating their
	 * coordinates are measured where they really are.
	 */
	public double getDistance(AbstractLocation other) {
		// Kilometres times 1000; for example, two points one degree of latitude apart give about
		// 111195 metres.
		return GeoUtil.distance(getLat(), getLon(), other.getLat(), other.getLon(), 'K') * 1000;
	}
}
