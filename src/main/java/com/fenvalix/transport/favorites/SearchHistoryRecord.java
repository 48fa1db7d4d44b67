package com.fenvalix.transport.favorites;

import com.fenvalix.common.util.DateUtil;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.location.LocationInfo;

import java.util.Date;

public class SearchHistoryRecord {

    @SuppressWarnings({"FieldCanBeLocal"})
    private final int MIN_TIME_BETWEEN_UPDATES = 1000 * 60 * 60 * 24; // one day between updates

    private int id;
    private LocationInfo searchedAtLocation;
    private Date lastUsed;
    private int countUsed;
    private int timeOfDate; // seconds from midnight
    private boolean workday; // If true it's monday - friday
    private AbstractLocation from;
    private AbstractLocation to;

    /**
     * Private constructor used when loading the favourites from the
     * database.
     *
     * @param id id of the record
     * @param searchedAtLocation geographical location of the history record
     * @param lastUsed the date denoting the last update of the record
     * @param countUsed the times the record was used
     * @param timeOfDate time of day.
     * @param workday true if it is a workday (mon-fri)
     * @param from The location from which the user searched the trip.
     * @param to The location to which the user searched the trip.
     */
    private SearchHistoryRecord(int id, LocationInfo searchedAtLocation, Date lastUsed, int countUsed, int timeOfDate,
                                boolean workday, AbstractLocation from, AbstractLocation to) {
        this.id = id;
        this.searchedAtLocation = searchedAtLocation;
        this.lastUsed = lastUsed;
        this.countUsed = countUsed;
        this.timeOfDate = timeOfDate;
        this.workday = workday;
        this.from = from;
        this.to = to;
    }

    /**
     * Constructor used when creating a new record.
     *
     * @param searchedAtLocation location from which the user searched the trip.
     * @param createdAt the date on which the trip was searched.
     * @param searchedTime the time for which the trip was searched.
     * @param from The location from which the user searched the trip.
     * @param to The location to which the user searched the trip.
     */
    public SearchHistoryRecord(LocationInfo searchedAtLocation, Date createdAt, Date searchedTime, AbstractLocation from, AbstractLocation to) {
        // from and to must not be null, because the finders call getClass() on getFrom()/getTo().
        // Records loaded through the private constructor skip this check.
        if (from == null) {
            throw new IllegalArgumentException();
        }
        if (to == null) {
            throw new IllegalArgumentException();
        }
        // -1 marks a record that has not been stored yet; setId assigns the real id.
        this.id = -1;
        this.searchedAtLocation = searchedAtLocation;
        this.lastUsed = createdAt;
        // A new record counts its first search, so the first weighted update gives the stored time
        // a weight of 1.
        this.countUsed = 1;
        this.timeOfDate = TimeUtil.extractDaySeconds(searchedTime);
        this.workday = DateUtil.isWorkDay(searchedTime);
        this.from = from;
        this.to = to;
    }

    /**
     * Factory for records read back from storage. It takes the stored counters as they are and
     * does no null checks.
     */
    public static SearchHistoryRecord onHistoryRecordLoad(int id, LocationInfo searchedAtLocation, Date lastUsed, int countUsed, int timeOfDate,
                                                   boolean workday, AbstractLocation from, AbstractLocation to) {
        return new SearchHistoryRecord(id, searchedAtLocation, lastUsed, countUsed, timeOfDate, workday, from, to);
    }


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public LocationInfo getSearchedAtLocation() {
        return searchedAtLocation;
    }

    public Date getLastUsed() {
        return lastUsed;
    }

    public int getCountUsed() {
        return countUsed;
    }

    /**
     * @return The time of day for which the trip was searched in seconds
     * from midnight
     */
    public int getTimeOfDate() {
        return timeOfDate;
    }

    public boolean isWorkday() {
        return workday;
    }

    /**
     * @return The location from which the user searched the trip.
     */
    public AbstractLocation getFrom() {
        return from;
    }

    /**
     * @return The location to which the user search the trip.
     */
    public AbstractLocation getTo() {
        return to;
    }

    /**
     * Check if current update should be neglected because its last successful
     * update was too recent.
     *
     * @param updateTime date on which we want to update this record.
     * @return true is it's too soon to update the record, else false
     */
    private boolean isUpdateTooEarly(Date updateTime) {
        // If updateTime is earlier than lastUsed, the difference is negative, so that also counts
        // as too early.
        return (updateTime.getTime() - lastUsed.getTime()) < MIN_TIME_BETWEEN_UPDATES;
    }

    /**
     * Update the record with new search of the trip.
     *
     * @param currentLocation location where the trip was searched.
     * @param currentTime time when the trip was searched.
     * @param travelTime time for which the trip was search.
     * @param from start location of the trip.
     * @param to destination location of the trip.
     * 
     * @return true is the update was successful, false for example
     *         if the update was skipped because it was too early.
     */
    boolean update(LocationInfo currentLocation, Date currentTime, int travelTime,
                    AbstractLocation from, AbstractLocation to) {
        boolean updated;
        // Within a day of the last use nothing changes, so several searches in one session count
        // only once.
        if (isUpdateTooEarly(currentTime)) {
            updated = false;
        } else {
            lastUsed = currentTime;
            // The weight is countUsed before the increment. For example, a stored 8:00 used 3
            // times and a new 9:00 give 8:15. Incrementing first would give the old time too much
            // weight.
            timeOfDate = TimeUtil.calculateNewWeightedTime(timeOfDate, countUsed, travelTime);
            countUsed++;
            updated = true;
        }
        return updated;
    }

    @Override
    public String toString() {
        return "ID: " + id + " From: " + from + " To: " + to +
                " Time: " + timeOfDate + " Weekend: " + !isWorkday() +
                " Count: " + countUsed + " Last updated: " + lastUsed;
    }
}
