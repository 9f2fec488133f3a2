package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.app;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.notFirstRun;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.runFor;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.started;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.startedNow;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.target;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.userinfo;
import static com.quatelor.train.app.activity.lzonline.LzHomeSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The train-online launcher (splash with the portal's splash ad), the first-run guide and the
 * splash-ad screen, and the slips mended there: the countdown that led nowhere without an ad
 * reply, the failed ad request that skipped the guide, the two countdowns of the ad screen and
 * the promotion ad (type 10) that was routed by its url instead of its id, and Back, which
 * closed the splash under its exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainOnlineStartFlowTest {

    @Before
    public void setUp() {
        TestPortal.start();
    }

    /** Starts the launcher and returns the screen it leads to. */
    private static Intent launch() {
        Robolectric.buildActivity(TrainOnlineStartActivity.class).setup();
        return started();
    }

    /** The ad screen as the launcher opens it, with the portal's splash ad. */
    private static TrainOnlineAdsActivity adScreen() {
        notFirstRun();
        Intent toAds = launch();
        assertEquals(TrainOnlineAdsActivity.class.getName(), target(toAds));
        return Robolectric.buildActivity(TrainOnlineAdsActivity.class, toAds).setup().get();
    }

    @Test
    public void launcherOpensTheSplashAdThePortalServes() {
        notFirstRun();
        Intent next = launch();
        assertEquals(TrainOnlineAdsActivity.class.getName(), target(next));
        assertTrue(next.getStringExtra("adsStr"), next.getStringExtra("adsStr").contains("splash-1.png"));
    }

    @Test
    public void firstRunGuideHasFourPagesAndItsLastPageLeadsToTheAd() {
        Intent toGuide = launch();
        assertEquals(TrainOnGuideActivity.class.getName(), target(toGuide));
        TrainOnGuideActivity guide = Robolectric.buildActivity(TrainOnGuideActivity.class, toGuide).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.trainon_guidevpager);
        assertEquals(4, pager.getAdapter().getCount());

        tapStartArea(guide, pager);

        Intent next = started();
        assertEquals(TrainOnlineAdsActivity.class.getName(), target(next));
        assertTrue(next.getStringExtra("adsStr").contains("splash-1.png"));
        assertFalse(userinfo().getBoolean("isFirstOpenApp", true));
    }

    /** Swipes to the last page and taps the start area (middle half, band above 6/7 of the height). */
    private static void tapStartArea(TrainOnGuideActivity guide, ViewPager pager) {
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        float x = pager.getWidth() / 2f;
        float y = guide.getResources().getDisplayMetrics().heightPixels * 6 / 7 - 20;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Mended: with no ad reply the 3-second countdown ended and nothing was opened. */
    @Test
    public void withNoAdReplyTheCountdownLeadsHome() throws Exception {
        notFirstRun();
        final Intent[] next = new Intent[1];
        LzHomeSupport.withSilentPortal(() -> {
            Robolectric.buildActivity(TrainOnlineStartActivity.class).setup();
            waitFor(6000, () -> (next[0] = startedNow()) != null);
        });
        assertEquals(TrainOnInNewActivity.class.getName(), target(next[0]));
    }

    /** Mended: Back showed the exit dialog and closed the splash under it. */
    @Test
    public void backOnTheSplashAsksBeforeLeaving() throws Exception {
        notFirstRun();
        final Intent[] next = new Intent[1];
        LzHomeSupport.withSilentPortal(() -> {
            TrainOnlineStartActivity splash = Robolectric.buildActivity(TrainOnlineStartActivity.class).setup().get();
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            TextView message = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialogsMessage_show);
            assertEquals("您即将退出应用", message.getText().toString());
            assertFalse("the splash closed under the exit dialog", splash.isFinishing());
            waitFor(6000, () -> (next[0] = startedNow()) != null);
        });
        assertEquals(TrainOnInNewActivity.class.getName(), target(next[0]));
    }

    /** Mended: a failed ad request went straight home, past the guide of a first run; the guide then leads home. */
    @Test
    public void failedAdRequestStillShowsTheGuideOnTheFirstRun() throws Exception {
        final Intent[] toGuide = new Intent[1];
        LzHomeSupport.withPortalDown(() -> toGuide[0] = launch());
        assertEquals(TrainOnGuideActivity.class.getName(), target(toGuide[0]));
        TrainOnGuideActivity guide = Robolectric.buildActivity(TrainOnGuideActivity.class, toGuide[0]).setup().get();
        tapStartArea(guide, (ViewPager) guide.findViewById(R.id.trainon_guidevpager));
        assertEquals(TrainOnInNewActivity.class.getName(), target(started()));
    }

    /** The ad screen's job; mended: a second countdown thread ended the 3 s ad in about 2 s. */
    @Test
    public void adScreenCountsDownThreeSecondsThenOpensHomeOnce() {
        adScreen();
        runFor(2400);
        assertNull("left the ad before 3 s", startedNow());
        Intent next = started();
        assertEquals(TrainOnInNewActivity.class.getName(), target(next));
        runFor(1500);
        assertNull("home opened twice", startedNow());
    }

    @Test
    public void adScreenSkipOpensHomeAndATapOpensTheAdsTarget() {
        adScreen().findViewById(R.id.ads_trainonline_passBtn).performClick();
        assertEquals(TrainOnInNewActivity.class.getName(), target(startedNow()));

        // The portal's splash ad: action_type 2 (a movie), action_id 2.
        adScreen().findViewById(R.id.ads_layout).performClick();
        Intent next = startedNow();
        assertEquals(TrainOnlinePlayMoviesActivity.class.getName(), target(next));
        assertEquals(2, next.getIntExtra("movieid", -1));
        runFor(3500);
        assertNull("the countdown also opened home", startedNow());
    }

    /**
     * Mended: a promotion ad (action_type 10) names its page by id and has no url; the check read
     * the url, so the tap did nothing. The ad is the portal's reply shape for such an ad.
     */
    @Test
    public void promotionAdIsRoutedByItsId() {
        String ad = "{\"status\":1,\"info\":\"SUCCESS\",\"data\":{\"id\":\"15\",\"display\":\"1\",\"action_type\":\"10\","
                + "\"action_id\":\"7\",\"actionurl\":\"\",\"imgurl\":\"http://res.portal.example/imgs/splash-1.png\"}}";
        Intent i = new Intent(app(), TrainOnlineAdsActivity.class).putExtra("adsStr", ad);
        TrainOnlineAdsActivity ads = Robolectric.buildActivity(TrainOnlineAdsActivity.class, i).setup().get();
        ads.findViewById(R.id.ads_layout).performClick();
        Intent next = startedNow();
        assertEquals(TrainOnlineListActivity.class.getName(), target(next));
        assertEquals("/activity/detail?aid=7", next.getStringExtra("URL"));
    }
}
