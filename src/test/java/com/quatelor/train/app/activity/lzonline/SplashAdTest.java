/*
 * Requests the splash ad through ServiceFragmentUtil, the same way the splash screen does, after
 * starting the portal and joining the train Wi-Fi. The reply string is handed to
 * TrainOnlineAdsActivity as its "adsStr" extra. The test then checks that the home starts only
 * after at least three seconds have passed.
 */
package com.quatelor.train.app.activity.lzonline;

import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.joinTrainWifi;
import static com.quatelor.train.app.activity.lzonline.MediaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.util.ServiceFragmentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash ad counts its three seconds down once, then opens the train-online home. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void setUp() {
        TestPortal.start();
        joinTrainWifi();
    }

    @Test
    public void adShowsForItsThreeSecondsThenOpensTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the splash screen's request for the ad (position 30); its reply goes to the ad screen
        final String[] adsStr = new String[1];
        new ServiceFragmentUtil(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message 105 carries the reply string; any other message is ignored.
                if (msg.what == 105) {
                    adsStr[0] = (String) msg.obj;
                }
            }
        }).getMovieAds(30, "", "");
        waitUntil("splash ad", () -> adsStr[0] != null);

        // The real clock is read before setup, so the measured time covers the whole countdown;
        // opening the home in under 3000 ms fails the test.
        long start = System.currentTimeMillis();
        ActivityController<TrainOnlineAdsActivity> c = Robolectric.buildActivity(TrainOnlineAdsActivity.class,
                new Intent(app, TrainOnlineAdsActivity.class).putExtra("adsStr", adsStr[0])).setup();
        // three one-second ticks, counted from before the screen starts its countdown
        waitUntil("home", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue("the ad closed early", System.currentTimeMillis() - start >= 3000);
        // peekNextStartedActivity leaves the queue unchanged, so getNextStartedActivity still
        // returns that same home start.
        assertEquals(TrainOnInNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }
}
