/*
 * Formats millisecond durations as zero-padded hours:minutes:seconds, optionally measured from a
 * past instant to now, with a zero hours part removable.
 */
package com.garlenor.threeclicks.utils;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimerUtils {

    /**
     * Each field subtracts the larger units already counted, so 3,725,000 ms gives "01:02:05";
     * hours are not capped at 24.
     */
    public static String convertTime(long timeInMills) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMills),
                TimeUnit.MILLISECONDS.toMinutes(timeInMills) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMills)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMills)));
    }

    public static String getActualTimeDifference(long millisSinceEpoch) {
        return convertTime(new Date().getTime() - millisSinceEpoch);
    }

    /**
     * Strips only a leading "00:", so "00:05:30" becomes "05:30" while "01:05:30" stays.
     */
    public static String cutLeadingZerosWhenTimeLessThanHours(String time) {
        return time.startsWith("00:") ? time.substring(time.indexOf(":") + 1) : time;
    }

    public static String getTimeDifferenceWithoutLeadingZeros(long timeInMills) {
        return cutLeadingZerosWhenTimeLessThanHours(convertTime(timeInMills));
    }
}
