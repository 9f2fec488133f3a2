/*
 * Checks the once-per-day flags of CheckLoginDate, whose state lives in the loginDate preferences
 * written through SharedPreferenceUtils. Channel 1 answers true while the stored lastDate is an
 * earlier day and false once it equals today's yyyy-MM-dd string. The other channels answer true
 * once and false on a day already stored as lastDate, and checkLoginForGame counts each pair of
 * game id and action separately.
 */
package com.quatelor.train.app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quatelor.train.app.db.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CheckLoginDate: each flag fires at most once, and never on a day already recorded as lastDate.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckLoginDateTest {

    private Context context;
    /**
     * Writes the same preferences that CheckLoginDate reads, so tests can set lastDate directly.
     */
    private SharedPreferenceUtils prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferenceUtils(context);
    }

    /**
     * Today's date in the same yyyy-MM-dd pattern as the stored lastDate, so storing it marks
     * today as already seen.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void channelOneIsTrueUntilTodayIsRecorded() {
        prefs.saveStringValue("loginDate", "lastDate", "2000-01-01");
        assertTrue(CheckLoginDate.checkLogin(context, 1));
        prefs.saveStringValue("loginDate", "lastDate", today());
        assertFalse(CheckLoginDate.checkLogin(context, 1));
    }

    @Test
    public void otherChannelFiresOnlyOnce() {
        // No lastDate is set here; the second call on the same day returns false.
        assertTrue(CheckLoginDate.checkLogin(context, 5));
        assertFalse(CheckLoginDate.checkLogin(context, 5));
    }

    @Test
    public void otherChannelNeverFiresOnARecordedDay() {
        prefs.saveStringValue("loginDate", "lastDate", today());
        assertFalse(CheckLoginDate.checkLogin(context, 6));
    }

    @Test
    public void gameClickAndDownloadAreCountedSeparately() {
        assertTrue(CheckLoginDate.checkLoginForGame(context, 42, 1));
        assertFalse(CheckLoginDate.checkLoginForGame(context, 42, 1));
        // The same game 42 with action 2 still answers true after action 1 was used up.
        assertTrue(CheckLoginDate.checkLoginForGame(context, 42, 2));
    }
}
