package com.fenvalix.transport.favorites;

import com.fenvalix.common.util.DateUtil;
import com.fenvalix.common.util.math.GeoUtil;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the locations that can be suggested as "from" favorites
 * based on the current location and the travel time.
 *
 */
public class SuitableFromFinder {

    private final TimeComparator timeComparator;

    /**
     * Constructor.
     * 
     * @param timeComparator time comparator needed for time similarity calculations
     */
    public SuitableFromFinder(final TimeComparator timeComparator) {
        this.timeComparator = timeComparator;
    }

    /**
     * Calculate the distance between the current location and the
     * location of the favourite.
     *
     * @param currentLocation current location
     * @param fromLocation proposed starting location
     * @return distance between the start location and the current,
     *         inverted so that higher number means less difference.
     */
    private double getInvertedLocationDistance(final LocationInfo currentLocation, final AbstractLocation fromLocation) {
        double distanceInMeters = GeoUtil.distance(currentLocation.getLat(), currentLocation.getLon(), fromLocation.getLat(), fromLocation.getLon(), 'K');
        if (distanceInMeters < 1) { // set it to one - if it's lower, the inverted value will be higher and make that favourite suggested before others.
            distanceInMeters = 1;
        }
        // The result lies in (0, 1]. For example, a distance of 4 gives 0.25.
        return 1 / distanceInMeters;
    }

    /**
     * Calculate the fitness value for a given history record.
     *
     * @param record The history record.
     * @param currentLocation The current location of the user.
     * @param currentTime Current time.
     * @param travelTime Time of day for which we want to get the suitability value.
     *
     * @return number indicating fitness of the location in comparison to other
     *         locations, the higher the number, the better.
     */
    private double calculateFitness(final SearchHistoryRecord record, final LocationInfo currentLocation,
                                    final Date currentTime, final Date travelTime) {
        final double locationFactor;
        // Without a current location every record gets the same location factor of 1. Ranking then
        // rests on workday, time, use count and recency.
        if (currentLocation == null) {
            locationFactor = 1;
        } else {
            locationFactor = getInvertedLocationDistance(currentLocation, record.getFrom());
        }
        // The closer the location is, the more influence it has by making it's value higher
        double fitness = locationFactor * locationFactor;
        final boolean isWorkDay = DateUtil.isWorkDay(travelTime);
        // A workday mismatch only divides the fitness by 10, so such records can still be
        // suggested. SuitableHistoryRecordFinder scores them 0 instead.
        if (isWorkDay != record.isWorkday()) {
            fitness /= 10; // decrease the value considerably if it's weekend and the other value is weekday (and vice versa)
        }
        // Times 6 hours or more apart, measured around midnight, give 0, which zeroes the whole
        // fitness.
        double timeFactor = timeComparator.getTimeSimilarity(
                record.getTimeOfDate(),
                TimeUtil.extractDaySeconds(travelTime),
                60 * 60 * 6);// max difference of 6 hours instead of the 1 hour 30 min default value
        // With no current location the time factor is squared here and again below, so it enters
        // to the 4th power.
        if (currentLocation == null) {
           timeFactor *= timeFactor; 
        }
        timeFactor *= timeFactor; // we want to make the influence of the time higher on the fitness value than the location, that's why we'll square the time factor
        fitness *= timeFactor;

        // Example: location factor 0.5 (0.25 squared), 3 hours apart gives time 0.5 (0.25
        // squared), and 4 uses with recent use give 0.25 * 0.25 * 4 * 1 = 0.25.
        fitness *= record.getCountUsed(); // the more times the trip was used, the higher the fitness

        fitness *= TimeUtil.getLastUpdatedEfficiencyFactor(currentTime, record.getLastUsed());

        return fitness;
    }

    /**
     * Check if the given location can be returned by the
     * method.
     * 
     * @param location location to be checked
     * @return true if the location can be returned, else false.
     */
    static boolean canReturnLocation(final AbstractLocation location) {
        // This compares the exact class, so only TemporaryLocation itself is filtered and its
        // subclasses pass. A null location throws here.
        return !location.getClass().equals(TemporaryLocation.class);
    }

    /**
     * Find the best suitable locations for starting position of the trip
     * from a list of history records.
     * 
     * @param records list of history records
     * @param currentLocation current location of the user
     * @param currentTime current time
     * @param travelTime time of day where the user will be at the start location, note that
     *                   event if it's sunday afternoon, this time can be sunday morning (departure
     *                   to work)
     * @return map containing Location --> suitability value pairs, sorted by suitability value with highest
     *         suitability at the top.
     */
    LinkedHashMap<AbstractLocation, Double> findBestLocations(final List<SearchHistoryRecord> records, final LocationInfo currentLocation, final Date currentTime, final Date travelTime) {
        Map<AbstractLocation, Double> resultMap = new HashMap<AbstractLocation, Double>();
        // Fitness is computed for every record; temporary locations are dropped only afterwards.
        // An empty list gives an empty map.
        for (SearchHistoryRecord searchHistoryRecord : records) {
            final double recordFitness = calculateFitness(searchHistoryRecord, currentLocation, currentTime, travelTime);
            final AbstractLocation location = searchHistoryRecord.getFrom();
            if (canReturnLocation(location)) {
                // Records with equal from locations, by AbstractLocation equals/hashCode, add
                // their fitness together, so a start used on several trips ranks higher. Locations
                // with zero fitness still appear in the result.
                final Double value = resultMap.get(location);
                if (value == null) {
                    resultMap.put(location, recordFitness);
                } else {
                    resultMap.put(location, value + recordFitness);
                }
            }
        }
        return MapUtil.sortByValue(resultMap);
    }
}
