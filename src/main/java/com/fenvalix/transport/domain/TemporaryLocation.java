package com.fenvalix.transport.domain;

import java.text.MessageFormat;

public class TemporaryLocation extends AbstractNamedLocation {

    /**
     * Creates a temporary location with coordinates
     * @param lat Latitude
     * @param lon Longitude
     */
	public TemporaryLocation(double lat, double lon) {
		super(generateName(lat, lon), lat, lon);
	}

    /**
     * Creates an empty temporary location
     */
	public TemporaryLocation() {
		super();
	}

	public static String generateName(double lat, double lon) {
		// Longitude comes first, up to three decimals, with the default locale's separator, e.g.
		// lat 50.08, lon 14.4213 give "14.421; 50.08".
		return MessageFormat.format("{0,number,#.###}; {1,number,#.###}", lon, lat);
	}
}
