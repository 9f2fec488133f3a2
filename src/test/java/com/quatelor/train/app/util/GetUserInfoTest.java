/*
 * Checks how GetUserInfo.FmtUrl adds the session id stored under userinfo/sId to a URL. The
 * separator depends on whether the URL already has a query: "?" when it has none and "&" when it
 * has one. A URL that already carries sId, or the lack of a stored sId, leaves the URL unchanged,
 * and an sId kept in the sessionID preferences is not read.
 */
package com.quatelor.train.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GetUserInfo.FmtUrl: the stored session id (prefs "userinfo"/"sId") is appended to URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class GetUserInfoTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * commit rather than apply, so the value is written before FmtUrl reads it.
     */
    private void storeSid(String sid) {
        context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("sId", sid).commit();
    }

    @Test
    public void urlWithoutQueryGetsQuestionMark() {
        storeSid("abc");
        assertEquals("http://h.example/p?sId=abc", GetUserInfo.FmtUrl(context, "http://h.example/p"));
    }

    @Test
    public void urlWithQueryGetsAmpersand() {
        storeSid("abc");
        assertEquals("http://h.example/p?ajax=1&sId=abc", GetUserInfo.FmtUrl(context, "http://h.example/p?ajax=1"));
    }

    @Test
    public void urlThatHasSidIsLeftAlone() {
        storeSid("abc");
        // The stored abc is not added, and the sId value already in the URL stays.
        assertEquals("http://h.example/p?sId=old", GetUserInfo.FmtUrl(context, "http://h.example/p?sId=old"));
    }

    @Test
    public void noStoredSidLeavesUrlAlone() {
        // Without storeSid there is no sId, so nothing is appended and the existing query is kept.
        assertEquals("http://h.example/p?ajax=1", GetUserInfo.FmtUrl(context, "http://h.example/p?ajax=1"));
    }

    @Test
    public void sidWrittenUnderSessionIdFileIsNotUsed() {
        context.getSharedPreferences("sessionID", Context.MODE_PRIVATE).edit().putString("sId", "other").commit();
        assertEquals("http://h.example/p", GetUserInfo.FmtUrl(context, "http://h.example/p"));
    }
}
