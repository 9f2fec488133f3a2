/*
 * Checks the relative labels that TimeFormat.timeToString builds from the current clock. Most
 * tests pass epoch seconds and one passes milliseconds, so both units must be accepted. assumeTrue
 * skips a case whenever its date arithmetic would cross midnight or the start of the year, where
 * the expected label would be different.
 */
package com.quatelor.train.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * TimeFormat.timeToString: today shows the clock time, the last six days "N天前", older or
 * last year's items the date.
 */
public class TimeFormatTest {

    private static String seconds(Calendar c) {
        // Epoch seconds, that is, milliseconds divided by 1000.
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    @Test
    public void todayShowsClockTime() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -1);
        // Skipped when one minute ago fell on the previous day, just after midnight.
        assumeTrue(c.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        assertEquals(new SimpleDateFormat("HH:mm").format(c.getTime()), TimeFormat.timeToString(seconds(c)));
    }

    @Test
    public void yesterdayAtALaterHourIsOneDayAgo() {
        Calendar now = Calendar.getInstance();
        // Needs an hour that can be added and a previous day in the same year. Setting the hour
        // one past now makes the time less than 24 hours ago but on yesterday's date: at 14:00 the
        // input is yesterday at 15:00, 23 hours back, and it must still read 1天前, so days are
        // counted by calendar date.
        assumeTrue(now.get(Calendar.HOUR_OF_DAY) < 23 && now.get(Calendar.DAY_OF_YEAR) > 1);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        c.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) + 1);
        // This case passes milliseconds, not seconds.
        assertEquals("1天前", TimeFormat.timeToString(String.valueOf(c.getTimeInMillis())));
    }

    @Test
    public void threeDaysAgo() {
        Calendar c = Calendar.getInstance();
        assumeTrue(c.get(Calendar.DAY_OF_YEAR) > 3);
        c.add(Calendar.DAY_OF_YEAR, -3);
        assertEquals("3天前", TimeFormat.timeToString(seconds(c)));
    }

    @Test
    public void aWeekOrMoreShowsTheDate() {
        Calendar c = Calendar.getInstance();
        // Ten days back stays within the year, so the date label here comes from the age of the
        // item and not from the last-year case.
        assumeTrue(c.get(Calendar.DAY_OF_YEAR) > 10);
        c.add(Calendar.DAY_OF_YEAR, -10);
        assertEquals(new SimpleDateFormat("MM月dd日").format(c.getTime()), TimeFormat.timeToString(seconds(c)));
    }

    @Test
    public void lastYearShowsTheDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("MM月dd日").format(c.getTime()), TimeFormat.timeToString(seconds(c)));
    }
}
