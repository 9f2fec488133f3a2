package com.quatelor.train.app.activity.lzonline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.quatelor.train.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

import portal.PortalServer;

/** Shared steps of the media, game, web, travel, comment and live-video screen tests. */
final class MediaTestSupport {

    private MediaTestSupport() {
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    static boolean waitFor(Callable<Boolean> condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(40);
            } catch (Exception e) {
                // the screen is still building what the condition reads
            }
        }
        return false;
    }

    /** Lets replies still on their way arrive (for checking that something did not happen). */
    static void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(String what, Callable<Boolean> condition) {
        assertTrue("timed out waiting for " + what, waitFor(condition));
    }

    /** The device is on the train's WiFi, the network the free content needs. */
    static void joinTrainWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"TrainOnline-K123\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * A device's media player answers a duration of 0 before it has a source (Robolectric's shadow
     * throws instead); the movie screen's progress timer asks for it from the start.
     */
    static void playersAnswerBeforeASource() {
        final DataSource none = DataSource.toDataSource("about:blank");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
    }

    /** Signs in with an SMS code on the SMS login screen, as a user does; returns the session id. */
    static String signIn(String phone) {
        ActivityController<TrainOnlineSmsLoginActivity> c = Robolectric.buildActivity(TrainOnlineSmsLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainOnlineSmsLoginActivity.class)).setup();
        final Activity a = c.get();
        ((EditText) a.findViewById(R.id.trainonline_smslphoneET)).setText(phone);
        a.findViewById(R.id.trainonline_smslCodeBtn).performClick();
        final String p = phone;
        waitUntil("SMS code", () -> PortalServer.state().lastSmsCode(p) != null);
        ((EditText) a.findViewById(R.id.trainonline_smslpwdET)).setText(PortalServer.state().lastSmsCode(phone));
        a.findViewById(R.id.trainonline_smslBtn).performClick();
        waitUntil("login", () -> !"".equals(prefs().getString("sId", "")));
        c.pause().stop().destroy();
        return prefs().getString("sId", "");
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** The activity the screen started last, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
