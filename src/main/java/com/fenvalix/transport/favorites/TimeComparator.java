package com.fenvalix.transport.favorites;

/**
 * Comparator of time-of-day data. Allows to find the time similarity
 * between two different times.
 *
 */
public class TimeComparator {

    private static final int MAX_TIME_DIFFERENCE = 60 * 60 * 1 + 60 * 30; // 1 hour 30 minutes

    /**
     * The similarity between two times using the default
     * max difference value between the times.
     *
     * @param firstTime first time
     * @param secondTime second time
     * @return number from 0 to 1 indicating how similar
     * the two time are.
     * @see TimeComparator#getTimeSimilarity(int, int, int)
     */
    double getTimeSimilarity(int firstTime, int secondTime) {
        return getTimeSimilarity(firstTime, secondTime, MAX_TIME_DIFFERENCE);
    }

    /**
     * The similarity between two times.
     *
     * @param firstTime first time
     * @param secondTime second time
     * @param maxDifference maximum difference between the times
     * @return number from 0 to 1 indicating how similar
     * the two times are.
     */
    double getTimeSimilarity(int firstTime, int secondTime, int maxDifference) {
        int diff = Math.abs(firstTime - secondTime);
        // The difference is taken around midnight, so 23:30 and 00:30 are 1 hour apart, not 23.
        if (diff > TimeUtil.SECONDS_IN_DAY / 2) {
            diff = TimeUtil.SECONDS_IN_DAY - diff;
        }
        // Similarity drops linearly to 0 at maxDifference, which must be positive. For example, 1
        // hour apart with the 1.5 hour default gives (5400 - 3600) / 5400 ≈ 0.33.
        final double similarity = (double) (maxDifference - diff) / maxDifference;
        return similarity > 0 ? similarity : 0;
    }
}
