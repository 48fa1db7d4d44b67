/*
 * Pairs a station with a precomputed distance so that a list of them can be sorted nearest first.
 */
package com.fenvalix.transport.domain;

/**
 * A station with its distance from a point, ordered by that distance.
 */
public class Distance implements Comparable<Distance> {

	private final Station station;
	private final double distance;

	public Distance(Station station, double distance) {
		this.station = station;
		this.distance = distance;
	}

	public Station getStation() {
		return station;
	}

	@Override
	public int compareTo(Distance other) {
		// Double.compare orders ascending; two entries at the same distance compare as 0, so a
		// sorted set would keep only one of them.
		return Double.compare(distance, other.distance);
	}
}
