/*
 * Formats millisecond values as text. stringForTime turns a duration into a clock-style length.
 * The other methods format an epoch time, or count calendar days between two times, using the
 * device's default locale and time zone.
 */
package com.drabenor.xyzx.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    private static final String TAG = "TimeUtils";

    /**
     * The constructor throws, so even a reflective call cannot create an instance.
     */
    private TimeUtils() {
        throw new UnsupportedOperationException("can not init");
    }

    public static String stringForTime(long timeMs) {
        // Only durations above 0 and below 86,400,000 ms are formatted; zero, negative or longer
        // values give "00:00". For example, 3,725,000 ms is 3725 s, which becomes 1:02:05, while
        // 65,000 ms becomes 01:05.
        if (timeMs > 0 && timeMs < 24 * 60 * 60 * 1000) {
            long totalSeconds = timeMs / 1000;
            int seconds = (int) (totalSeconds % 60);
            int minutes = (int) ((totalSeconds / 60) % 60);
            int hours = (int) (totalSeconds / 3600);
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
        } else {
            return "00:00";
        }
    }

    public static String timeForDate(long timeMs) {

        // A new SimpleDateFormat on each call means no formatter object is shared between threads.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

    public static String timeForMonthAndDay(long timeMs) {
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);

    }

    public static String timeForDay(long timeMs) {
        SimpleDateFormat spf = new SimpleDateFormat("dd", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

    public static String dayInYear(long timeMs) {
        // "D" is the day of the year, unpadded: 1 February gives "32".
        SimpleDateFormat spf = new SimpleDateFormat("D", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

    /** Calendar days from the day of from to the day of to, in the phone's time zone. */
    public static int daysBetween(long from, long to) {
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes. For example, 23
        // h / 24 h is about 0.96, which rounds to 1. The result is negative when to falls on an
        // earlier day.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000.0);
    }

    private static long startOfDay(long time) {
        // Uses the default time zone's calendar, so midnight is local midnight.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    public static String timeForMonth(long timeMs) {
        SimpleDateFormat spf = new SimpleDateFormat("MM", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

    public static String timeForHour(long timeMs) {
        SimpleDateFormat spf = new SimpleDateFormat("HH", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

    public static String timeForHM(long timeMs) {
        SimpleDateFormat spf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(timeMs);
        return spf.format(date);
    }

}
