/*
 * Splits a millisecond timestamp into calendar fields and rebuilds a timestamp from them, both in
 * the default time zone.
 */
package edu.evbetra.parents.model.common;

import java.util.Calendar;
import java.util.Date;

public class DateTime {

    public int year;
    public int month;
    public int day;

    public int hour;
    public int minute;
    public int second;
    public int miliSecond;

    public static DateTime from(long time) {
        DateTime dateTime = new DateTime();

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(time);

        dateTime.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is stored as 1; getTime subtracts the 1 again.
        dateTime.month = calendar.get(Calendar.MONTH) + 1;
        dateTime.day = calendar.get(Calendar.DAY_OF_MONTH);

        dateTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minute = calendar.get(Calendar.MINUTE);
        dateTime.second = calendar.get(Calendar.SECOND);
        dateTime.miliSecond = calendar.get(Calendar.MILLISECOND);

        return dateTime;
    }

    public long getTime() {
        // This Date constructor takes the year minus 1900 and a 0-based month. miliSecond is not
        // passed, so from(t).getTime() drops t's milliseconds: a t ending in 750 ms comes back
        // without those 750 ms.
        Date date = new Date(year-1900, month-1, day, hour, minute, second);
        return date.getTime();
    }
}
