package com.fenvalix.transport.favorites;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class which contains static methods for different
 * functions that enable some of the features of the
 * history records - the record creation, updating and
 * record suggestion.
 *
 */
public class TimeUtil {

    public static final int SECONDS_IN_DAY = 60 * 60 * 24;

    /**
     * Transforms the given date into seconds from midnight.
     * This is needed for example when storing the time for
     * which the trip was searched into record and for
     * subsequent operations with the stored time.
     *
     * @param date the time which will be turned into seconds from midnight
     * @return the time of the day turned into the seconds
     *         that have passed since the last midnight
     */
    public static int extractDaySeconds(Date date) {
        // Day seconds are always read on the Europe/Prague clock, whatever the device time zone,
        // so stored and compared times share one reference. The result runs from 0 to 86399.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
        calendar.setTime(date);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        return seconds + minutes * 60 + hours * 60 * 60;
    }

    /**
     * Calculate new time in seconds to be added into
     * the record.
     *
     * @param oldTime record initial time value
     * @param countUsedSoFar number of times the record was used so far (before this update)
     * @param newTime new time to be merged with the old value
     * @return new time that was created by placing more influence
     *         on the first time provided
     */
    public static int calculateNewWeightedTime(final int oldTime, final int countUsedSoFar, final int newTime) {
        boolean overMidnight = false;
        if (Math.abs(oldTime - newTime) > SECONDS_IN_DAY / 2) { // if the oldtime and newtime are over 12 hours away, we'll have to correct them to take midnight into account
            overMidnight = true;
        }
        final int result;
        if (!overMidnight) {
            // Integer division truncates to whole seconds. For example, old 8:00 (28800) used 3
            // times and new 9:00 (32400) give 118800 / 4 = 29700, which is 8:15.
            result = (oldTime * countUsedSoFar + newTime) / (countUsedSoFar + 1);
        } else { // correction for the oldtime and newtime over midnight (e.g. the average of 23:00 and 01:00 is midnight, not noon)
            final int timeA;
            final int timeB;
            // The earlier time is shifted by one day so both lie on the same side of midnight. For
            // example, old 23:00 (82800) and new 1:00 (3600) with count 1 give (82800 + 90000) / 2
            // = 86400, which wraps to 0.
            if (oldTime < newTime) {
                timeA = oldTime + SECONDS_IN_DAY;
                timeB = newTime;
            } else {
                timeA = oldTime;
                timeB = newTime + SECONDS_IN_DAY;
            }
            final int weightedAverage = (timeA * countUsedSoFar + timeB) / (countUsedSoFar + 1);
            result = weightedAverage >= SECONDS_IN_DAY ? weightedAverage - SECONDS_IN_DAY : weightedAverage;
        }
        return result;
    }

    /**
     * This function makes sure that if two trips with the same distance,
     * time and start location are found an difference only in
     * the last updated date, the one which was updated more
     * recently will come up on top.
     *
     * @param currentTime current time
     * @param lastUpdated time for which the trip was last used
     *
     * @return Number indicating efficiency of the time since
     *         last update. The farther from now was the
     *         last update, the smaller the number that is
     *         returned.
     */
    static double getLastUpdatedEfficiencyFactor(final Date currentTime, final Date lastUpdated) {
        // One week is subtracted first, so a record used within the last 8 days gets factor 1. Use
        // 10 days ago gives 1/3, and 31 days ago gives 1/24. The int product 604,800,000 fits an
        // int.
        double timeSinceLastUpdate = (currentTime.getTime() - 1000 * 60 * 60 * 24 * 7 - lastUpdated.getTime()) / (1000D * 60D * 60D * 24D);
        if (timeSinceLastUpdate < 1) {
            timeSinceLastUpdate = 1;
        }
        return 1 / timeSinceLastUpdate;
    }
}
