/*
 * Decides whether a moment is a work day in the Europe/Prague time zone: Saturdays and Sundays are
 * off, and so are a fixed set of day-and-month dates that repeat every year.
 */
package com.fenvalix.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    private static boolean isPublicVacation(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);

        // Calendar.MONTH counts from zero, so month 0 is January and 11 is December; day 24 with
        // month 11 is 24 December.
        return ((day == 1 && month == 0)
                || ((day == 1 || day == 8) && month == 4)
                || ((day == 5 || day == 6) && month == 6)
                || ((day == 28) && month == 8)
                || ((day == 28) && month == 9)
                || ((day == 17) && month == 10)
                || ((day == 24 || day == 25 || day == 26) && month == 11));
    }

    public static boolean isWorkDay(Date time) {
        boolean work = true;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
        cal.setTime(time);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            work = false;
        } else if (isPublicVacation(cal)) {
            work = false;
        }
        return work;
    }


}
