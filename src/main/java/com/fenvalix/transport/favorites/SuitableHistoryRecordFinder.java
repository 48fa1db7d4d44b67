package com.fenvalix.transport.favorites;

import com.fenvalix.common.util.DateUtil;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;
import java.util.List;

/**
 * Finds the history records that have nearest location and time to the
 * requested search and therefore will be the most suitable.
 *
 */
class SuitableHistoryRecordFinder {

    private final LocationComparator locationComparator;
    private final TimeComparator timeComparator;

    /**
     * Constructor.
     * 
     * @param locationComparator location comparator needed for location similarity calculations
     * @param timeComparator time comparator needed for time similarity calculations
     */
    public SuitableHistoryRecordFinder(LocationComparator locationComparator, TimeComparator timeComparator) {
        this.locationComparator = locationComparator;
        this.timeComparator = timeComparator;
    }

    /**
     * Calculate the fitness of a history record for this
     * search of the trip.
     *
     * @param searchHistoryRecord history record
     * @param currentLocation current location of the user
     * @param travelTime the time for which the trip should be searched
     * @param from location from which the trip will start
     * @param to final destination of the trip
     *
     * @return the fitness of the history record for a search of the trip
     */
    private final double calculateHistoryRecordFitness(final SearchHistoryRecord searchHistoryRecord, final LocationInfo currentLocation, final Date travelTime
            , final AbstractLocation from, final AbstractLocation to) {
        double result;

        // If one is workday and other is not (saturday and sunday are not), the record is not suitable
        final boolean isWorkDay = DateUtil.isWorkDay(travelTime);
        // A workday mismatch excludes the record outright, because fitness 0 can never beat the
        // starting best of 0.
        if (isWorkDay != searchHistoryRecord.isWorkday()) {
            result = 0;
        } else {
            final double fromFactor = locationComparator.getLocationSimilarity(from, searchHistoryRecord.getFrom());
            final double toFactor = locationComparator.getLocationSimilarity(to, searchHistoryRecord.getTo());
            // The factors are multiplied, so a zero similarity for either end or for the time
            // makes the whole fitness 0.
            final double locationFactor = fromFactor * toFactor;
            final int timeOfDay = TimeUtil.extractDaySeconds(travelTime);
            // This uses the default 1.5 hour window; searches further apart than that score 0.
            final double timeFactor = timeComparator.getTimeSimilarity(timeOfDay, searchHistoryRecord.getTimeOfDate());
            result = locationFactor * timeFactor;
        }
        return result;
    }

    /**
     * Find the history record with the highest fitness value
     * for this request.
     *
     * @param records list of history records
     * @param currentLocation current location of the user
     * @param travelTime the time for which the trip should be searched
     * @param from location from which the trip will start
     * @param to final destination of the trip
     *
     * @return The history record with the highest fitness value
     *         for this request or null if it doesn't exist.
     */
    SearchHistoryRecord findBestMatchingRecord(final List<SearchHistoryRecord> records, final LocationInfo currentLocation,
                                               final Date travelTime, final AbstractLocation from,
                                               final AbstractLocation to) {
        SearchHistoryRecord bestRec = null;
        // The best starts at 0 and the comparison is strict. So only a positive fitness wins, ties
        // keep the earlier record, and an empty list or all-zero fitness returns null.
        double bestRecFitness = 0;
        for (SearchHistoryRecord searchHistoryRecord : records) {
            final double recordFitness = calculateHistoryRecordFitness(searchHistoryRecord, currentLocation,
                    travelTime, from, to);
            if (recordFitness > bestRecFitness) {
                bestRecFitness = recordFitness;
                bestRec = searchHistoryRecord;
            }
        }
        System.out.println("Best rec fitness: " + bestRecFitness);
        return bestRec;
    }
}
