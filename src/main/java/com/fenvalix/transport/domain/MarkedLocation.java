/*
 * Named location type; LocationComparator scores a MarkedLocation checked against a
 * TemporaryLocation as zero.
 */
package com.fenvalix.transport.domain;

public class MarkedLocation extends AbstractNamedLocation {

	public MarkedLocation(String name, double lat, double lon) {
		super(name, lat, lon);
	}

	public MarkedLocation() {
		super();
	}

	public MarkedLocation(String name) {
		super(name);
	}
}
