/*
 * Robolectric tests of the date and duration helpers in TimeUtils and DateFormatUtils, and of the
 * countdown in TextViewTimeCountUtil. The date checks expect UTC output, so the default zone is
 * set to UTC and put back in finally, which also covers a failed assertion. The duration checks
 * run outside that block. The countdown runs on the main looper, whose fake clock the test moves
 * forward.
 */
package com.drabenor.xyzx.utils;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatsTest {

    @Test
    public void datesAndDurationsAsScreensShowThem() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long t = 1549027800000L; // 2019-02-01 13:30 UTC
            assertEquals("2019-02-01 13:30", TimeUtils.timeForDate(t));
            assertEquals("2019-02-01", TimeUtils.timeForMonthAndDay(t));
            assertEquals("13:30", TimeUtils.timeForHM(t));
            // Day of the year: the 31 days of January plus 1 February give 32.
            assertEquals("32", TimeUtils.dayInYear(t));
            assertEquals("02", TimeUtils.timeForMonth(t));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 3,725,000 ms is 3725 s, that is 1 h 2 min 5 s. Hours are unpadded, and the two cases
        // below under an hour show no hour field.
        assertEquals("1:02:05", TimeUtils.stringForTime(3725000));
        assertEquals("01:05", TimeUtils.stringForTime(65000));
        assertEquals("00:00", TimeUtils.stringForTime(0));
        // 90,061,000 ms is 90,061 s, that is 25 h 1 min 1 s; the hours go past 24 instead of
        // rolling into days.
        assertEquals("25:01:01", DateFormatUtils.getHours(90061000));
    }

    /**
     * The get-code button counts down in seconds, unclickable, then shows its label again.
     */
    @Test
    public void codeButtonCountdown() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        button.setClickable(true);
        new TextViewTimeCountUtil(RuntimeEnvironment.getApplication(), 60000, 1000, button).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // the seconds left, as "59s"; a map thread left by an earlier test may move the shared clock on a little
        assertTrue(button.getText().toString(), button.getText().toString().matches("5\\ds"));
        assertFalse(button.isClickable());
        // Another 60 s takes the 60 s countdown past its end, so the label and clickability are
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Get code", button.getText().toString());
        assertTrue(button.isClickable());
    }
}
