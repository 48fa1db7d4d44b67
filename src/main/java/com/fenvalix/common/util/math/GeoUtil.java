/*
 * Computes great-circle distances on a sphere of mean Earth radius with the haversine formula.
 */
package com.fenvalix.common.util.math;

public class GeoUtil {

    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Great-circle distance between two points in degrees: 'K' gives kilometres, 'N' nautical
     * miles, anything else statute miles.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The min clamps rounding that could push sqrt(a) just above 1 and make asin return NaN.
        // For one degree of latitude, a ≈ 7.615e-5, giving about 111.19 km, 60.04 nautical miles
        // or 69.09 statute miles.
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
        return unit == 'K' ? km : unit == 'N' ? km / 1.852 : km / 1.609344;
    }
}
