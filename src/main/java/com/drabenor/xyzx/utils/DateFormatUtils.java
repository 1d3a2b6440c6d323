/*
 * Turns millisecond durations into clock-style, whole-hour or whole-second text, and formats epoch
 * milliseconds as dates with SimpleDateFormat.
 */
package com.drabenor.xyzx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

    /**
     * 获取 时:分:秒 格式的时间
     */
    public static String getHours(long time) {
        long minute;
        long second;
        long hours;
        // Sub-second remainders are dropped: 3,723,000 ms leaves 3723 s, giving 1 h, 2 min, 3 s
        // and "01:02:03". Hours are not capped, so 100 h prints as "100".
        long totalTime = time / 1000;
        hours = totalTime / 60 / 60;
        totalTime -= hours * 60 * 60;
        minute = totalTime / 60;
        totalTime -= minute * 60;
        second = totalTime;
        String str_hours = hours < 10 ? "0" + hours : "" + hours;
        String str_minute = minute < 10 ? "0" + minute : "" + minute;
        String str_second = second < 10 ? "0" + second : "" + second;

        return str_hours + ":" + str_minute + ":" + str_second;
    }

    public static String getOnlyHours(long time) {
        long totalTime = time / 1000 / 60 / 60;
        String hours = "";
        // Any positive duration under an hour shows as 1, e.g. 1,800,000 ms; longer ones truncate,
        // so 5,400,000 ms also shows 1.
        if (time > 0 && totalTime == 0) {
            hours = hours + (totalTime + 1);
        } else {
            hours = hours + totalTime;
        }
        hours = hours + "小时";
        return hours;
    }

    public static String getonlySecond(long time) {
        String cash = "";
        long totalSecond = time / 1000;
        cash = cash + totalSecond + "s";
        return cash;
    }


    public static String getDateTime(long date) {
        return getFormatDateTime(new Date(date), "yyyy-MM-dd");
    }

    public static String getDateTime(long date, String format) {
        return getFormatDateTime(new Date(date), format);
    }

    public static String getFormatDateTime(Date date, String pattern) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }


}
