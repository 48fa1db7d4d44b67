package com.fenvalix.transport.favorites;

import com.fenvalix.common.util.DateUtil;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the locations that can be suggested as "to" favorites
 * either based on the starting point of the trip that has been
 * set by the user, or on the travel time alone in case the user
 * has not defined a start location.
 *
 */
public class SuitableToFinder {

    private final LocationComparator locationComparator;
    private final TimeComparator timeComparator;

    /**
     * Constructor.
     * 
     * @param locationComparator location comparator needed for location similarity calculations
     * @param timeComparator time comparator needed for time similarity calculations
     */
    public SuitableToFinder(final LocationComparator locationComparator, final TimeComparator timeComparator) {
        this.locationComparator = locationComparator;
        this.timeComparator = timeComparator;
    }

    /**
     * Calculate the fitness value for a given history record.
     *
     * @param record The history record.
     * @param currentLocation The current location of the user.
     * @param currentTime Current time.
     * @param travelTime Time of day for which we want to get the suitability value.
     * @param fromLocation previously set starting position of the trip
     *
     * @return number indicating fitness of the location in comparison to other
     *         locations, the higher the number, the better.
     */
    private double calculateFitness(final SearchHistoryRecord record, final LocationInfo currentLocation, final Date currentTime, final Date travelTime, final AbstractLocation fromLocation) {
        double fromLocFactor;
        // With no start chosen every record gets a location factor of 1, so it is ranked by time,
        // workday and recency only.
        if (fromLocation == null) {
            fromLocFactor = 1;
        } else {
            fromLocFactor = locationComparator.getLocationSimilarity(fromLocation, record.getFrom());
        }

        // The closer the location is, the more influence it has by making it's value higher
        double fitness = fromLocFactor * fromLocFactor;
        final boolean isWorkDay = DateUtil.isWorkDay(travelTime);
        // A mismatch only divides the fitness by 10; it does not exclude the record.
        if (isWorkDay != record.isWorkday()) {
            fitness /= 10; // decrease the value considerably if it's weekend and the other value is weekday (and vice versa)
        }
        // The wrapped difference is at most 12 hours, so with a 12 hour window the factor is 0
        // only for times exactly 12 hours apart. For example, 6 hours apart gives 0.5.
        final double timeFactor = timeComparator.getTimeSimilarity(
                record.getTimeOfDate(),
                TimeUtil.extractDaySeconds(travelTime),
                60 * 60 * 12);// max difference of 12 hours (for "to" time difference is bigger than "from")
        fitness *= timeFactor * timeFactor; // we want to make the influence of the time higher on the fitness value than the location, that's why we'll square the time factor
        // Together with the squaring above, the time factor here enters to the 4th power; for
        // example, 0.5 becomes 0.0625.
        if (fromLocation == null) {
           // if we don't have the from location, increase even more the importance of the time comparison
           fitness *= timeFactor * timeFactor;
        }
        // The use count does not multiply this fitness. A destination used often gains only
        // through the sum per location in findBestLocations.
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
        // This compares the exact class, so subclasses of TemporaryLocation are still returned. A
        // null location throws.
        return !location.getClass().equals(TemporaryLocation.class);
    }

    /**
     * Find the best suitable locations for end of the trip
     * from a list of history records based on previously
     * set departure location.
     *
     * @param records list of history records
     * @param currentLocation current location of the user
     * @param currentTime current time
     * @param travelTime time of day where the user will be at the start location, note that
     *                   event if it's sunday afternoon, this time can be sunday morning (departure
     *                   to work)
     * @param fromLocation previously set starting position of the trip
     * @return map containing Location --> suitability value pairs, sorted by suitability value with highest
     *         suitability at the top.
     */
    LinkedHashMap<AbstractLocation, Double> findBestLocations(final List<SearchHistoryRecord> records, final LocationInfo currentLocation,
                                  final Date currentTime, final Date travelTime, final AbstractLocation fromLocation) {
        Map<AbstractLocation, Double> resultMap = new HashMap<AbstractLocation, Double>();
        for (SearchHistoryRecord searchHistoryRecord : records) {
            final double recordFitness = calculateFitness(searchHistoryRecord, currentLocation, currentTime, travelTime, fromLocation);
            final AbstractLocation location = searchHistoryRecord.getTo();
            if (canReturnLocation(location)) { // do not return temporary location
                // Records with equal destinations, by AbstractLocation equals/hashCode, add their
                // fitness together. Destinations with zero fitness are kept.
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
