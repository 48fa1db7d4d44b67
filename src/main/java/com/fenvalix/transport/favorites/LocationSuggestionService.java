/*
 * Learns from past searches and suggests locations by scanning the whole record list from the
 * provider on each call. A new search either updates the best matching stored record, found by
 * SuitableHistoryRecordFinder, or becomes a new record; suggestions are ranked by the from and to
 * finders. One LocationComparator and one TimeComparator are shared by all three finders, and
 * every public method that touches records is synchronized on the instance, so a record update
 * never overlaps a query. The lifecycle methods do nothing.
 */
package com.fenvalix.transport.favorites;

import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class LocationSuggestionService implements ILocationSuggestionService {

    private final LocationComparator locationComparator = new LocationComparator();
    private final TimeComparator timeComparator = new TimeComparator();

    private final SuitableHistoryRecordFinder suitableHistoryRecordFinder = new SuitableHistoryRecordFinder(locationComparator, timeComparator);
    private final SuitableFromFinder suitableFromFinder = new SuitableFromFinder(timeComparator);
    private final SuitableToFinder suitableToFinder = new SuitableToFinder(locationComparator, timeComparator);

    private final ISearchHistoryRecordsProvider searchHistoryRecordsProvider;

    
    public LocationSuggestionService(ISearchHistoryRecordsProvider searchHistoryRecordsProvider) {
        this.searchHistoryRecordsProvider = searchHistoryRecordsProvider;
    }

    @Override
    public void start() {
        // nothing to do
    }

    @Override
    public void stop() {
        // nothing to do
    }

    @Override
    public void pause() {
        // nothing to do
    }

    @Override
    public void resume() {
        // nothing to do
    }

    @Override
    public synchronized void addSearchHistoryRecord(LocationInfo currentLocation, Date currentTime, Date travelTime,
                                   AbstractLocation from, AbstractLocation to) {
        final List<SearchHistoryRecord> searchHistoryRecords = searchHistoryRecordsProvider.getAllSearchHistoryRecords();
        // The match is chosen from the device location, travel time and both endpoints;
        // currentTime is not used for matching.
        final SearchHistoryRecord record = suitableHistoryRecordFinder.findBestMatchingRecord(searchHistoryRecords, currentLocation, travelTime, from, to);
        if (record != null) {
            // An existing record is given only the seconds within the day of the travel time,
            // while a new record receives the full Date; the provider is told of the change only
            // when update returns true, though the message is printed either way.
            if (record.update(currentLocation, currentTime, TimeUtil.extractDaySeconds(travelTime), from, to)) {
                searchHistoryRecordsProvider.recordWasUpdated(record);
            }
            System.out.println("Updated history record: " + record);
        } else {
            SearchHistoryRecord newRecord = new SearchHistoryRecord(currentLocation, currentTime, travelTime, from, to);
            searchHistoryRecordsProvider.newRecordCreated(newRecord);
            System.out.println("New history record: " + newRecord);
        }
    }

    @Override
    public synchronized LinkedHashMap<AbstractLocation, Double> getMostLikelyFromStations(LocationInfo currentLocation, Date currentTime, Date travelTime) {
        final List<SearchHistoryRecord> searchHistoryRecords = searchHistoryRecordsProvider.getAllSearchHistoryRecords();
        return suitableFromFinder.findBestLocations(searchHistoryRecords, currentLocation, currentTime, travelTime);
    }

    @Override
    public synchronized LinkedHashMap<AbstractLocation, Double> getMostLikelyToStations(LocationInfo currentLocation, Date currentTime, Date travelTime, AbstractLocation fromLocation) {
        final List<SearchHistoryRecord> searchHistoryRecords = searchHistoryRecordsProvider.getAllSearchHistoryRecords();
        return suitableToFinder.findBestLocations(searchHistoryRecords, currentLocation, currentTime, travelTime, fromLocation);
    }
}
