/*
 * Contract for recording which from and to locations were searched, together with the device
 * location, the current time and the travel time, and for ranking likely from and to locations as
 * ordered location-to-score maps.
 */
package com.fenvalix.transport.favorites;

import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;
import java.util.LinkedHashMap;

public interface ILocationSuggestionService {
    void start();

    void stop();

    void pause();

    void resume();

    void addSearchHistoryRecord(LocationInfo currentLocation, Date currentTime, Date travelTime,
                                AbstractLocation from, AbstractLocation to);

    LinkedHashMap<AbstractLocation, Double> getMostLikelyFromStations(LocationInfo currentLocation, Date currentTime, Date travelTime);

    LinkedHashMap<AbstractLocation, Double> getMostLikelyToStations(LocationInfo currentLocation, Date currentTime, Date travelTime, AbstractLocation fromLocation);
}
