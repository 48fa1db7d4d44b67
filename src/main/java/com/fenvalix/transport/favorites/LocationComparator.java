/*
 * Scores how closely two locations match, from 0 to 1, for comparing searches against stored
 * history.
 */
package com.fenvalix.transport.favorites;

import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.TemporaryLocation;

public class LocationComparator {
    private static final double MAX_STATION_DISTANCE = 250d;

    /**
     * Returns number from 0 to 1 - 1 means exact match - 0 means the location are too far from each other
     *
     * @param locationToCheck   Location to be checked
     * @param referenceLocation Location to be checked VS
     * @return a double from 0 to 1
     */
    double getLocationSimilarity(AbstractLocation locationToCheck, AbstractLocation referenceLocation) {
        return getLocationSimilarity(locationToCheck, referenceLocation, MAX_STATION_DISTANCE);
    }

    /**
     * Equal locations score 1; otherwise compatible classes lose score linearly with distance, so
     * with the default limit of 250 a distance of 50 gives (250 - 50) / 250 = 0.8, and 250 or more
     * gives 0. The negated test also maps a NaN result to 0.
     */
    double getLocationSimilarity(AbstractLocation locationToCheck, AbstractLocation referenceLocation, double maxDistance) {
        double similarity;

        if (locationToCheck.equals(referenceLocation)) {
            similarity = 1d;
        } else {
            if (haveCompatibleClasses(locationToCheck, referenceLocation)) {
                double distance = locationToCheck.getDistance(referenceLocation);
                similarity = (maxDistance - distance) / maxDistance;
                if (!(similarity > 0d)) {
                    similarity = 0d;
                }
            } else {
                similarity = 0d;
            }
        }
        return similarity;
    }

    /**
     * Same classes always match. Differing classes never match when either is exactly Station, so
     * a StationPlaceholder and a Station score 0 unless equal, and a MarkedLocation checked
     * against a TemporaryLocation fails while the reverse order passes.
     */
    private static boolean haveCompatibleClasses(AbstractLocation locationToCheck, AbstractLocation referenceLocation) {
        boolean result = true;
        if (!locationToCheck.getClass().equals(referenceLocation.getClass())) {
            if (locationToCheck.getClass().equals(Station.class) || referenceLocation.getClass().equals(Station.class)) {
                result = false;
            } else if (locationToCheck.getClass().equals(MarkedLocation.class) && referenceLocation.getClass().equals(TemporaryLocation.class)) {
                result = false;
            }
        }
        return result;
    }

}
