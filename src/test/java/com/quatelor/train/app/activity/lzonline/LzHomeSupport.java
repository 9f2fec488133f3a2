package com.quatelor.train.app.activity.lzonline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.quatelor.train.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import portal.PortalServer;

/** Shared steps of the train-online home tests (start, guide, ads, home tabs, messages, tasks). */
final class LzHomeSupport {

    private LzHomeSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences userinfo() {
        return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on their own threads). */
    static boolean waitFor(long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(25);
            } catch (Exception e) {
                // what the condition reads is still being built
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    static void waitUntil(String what, Callable<Boolean> condition) {
        assertTrue("timed out waiting for " + what, waitFor(20000, condition));
    }

    /** Lets the main looper run for this long (real time: the screens' countdowns sleep on their own threads). */
    static void runFor(long millis) {
        waitFor(millis, () -> false);
    }

    /** The next screen the app started, waiting up to 8 s for it; fails when none. */
    static Intent started() {
        final Intent[] next = new Intent[1];
        waitUntil("a started screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next started screen, or null when none has been started. */
    static Intent startedNow() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    static String target(Intent intent) {
        assertNotNull("no screen was started", intent);
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** The device is on the train's WiFi (strings.xml lzwifi_name), connected. */
    static void joinTrainWifi() {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + app.getString(R.string.lzwifi_name) + "-K123\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app has been opened before: the first-run guide is behind the user. */
    static void notFirstRun() {
        userinfo().edit().putBoolean("isFirstOpenApp", false).commit();
    }

    /** The OK button of the dialog now shown (the first-login notice), clicked as the user does. */
    static void confirmShownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            Button ok = (Button) d.getWindow().findViewById(R.id.dialogs_btn_ok_show);
            if (ok != null) {
                ok.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Signs in with the SMS code the portal sent, on the SMS login screen; returns the session id. */
    static String signIn(String phone) {
        ActivityController<TrainOnlineSmsLoginActivity> c = Robolectric.buildActivity(TrainOnlineSmsLoginActivity.class,
                new Intent(app(), TrainOnlineSmsLoginActivity.class)).setup();
        Activity a = c.get();
        ((EditText) a.findViewById(R.id.trainonline_smslphoneET)).setText(phone);
        a.findViewById(R.id.trainonline_smslCodeBtn).performClick();
        waitUntil("SMS code", () -> PortalServer.state().lastSmsCode(phone) != null);
        ((EditText) a.findViewById(R.id.trainonline_smslpwdET)).setText(PortalServer.state().lastSmsCode(phone));
        String before = userinfo().getString("sId", "");
        a.findViewById(R.id.trainonline_smslBtn).performClick();
        // a new session: an earlier sign-in's id would let the login's reply land in the steps that follow
        waitUntil("login", () -> !before.equals(userinfo().getString("sId", "")) && !"".equals(userinfo().getString("sId", "")));
        confirmShownDialog();
        c.pause().stop().destroy();
        drainStarted();
        return userinfo().getString("sId", "");
    }

    /** Sets a password on the set-password screen as the SMS login opens it (modes 4); returns the session id. */
    static String setPassword(String phone, String pwd) {
        Intent i = new Intent(app(), TrainOnlineSetPassActivity.class).putExtra("modes", "4").putExtra("phones", phone);
        ActivityController<TrainOnlineSetPassActivity> c = Robolectric.buildActivity(TrainOnlineSetPassActivity.class, i).setup();
        String before = userinfo().getString("sId", "");
        ((EditText) c.get().findViewById(R.id.trainonline_setpwd_passwdET)).setText(pwd);
        c.get().findViewById(R.id.trainonline_setpwd_submitBtn).performClick();
        waitUntil("password set", () -> pwd.equals(userinfo().getString("passwd", ""))
                && !before.equals(userinfo().getString("sId", "")));
        c.pause().stop().destroy();
        drainStarted();
        return userinfo().getString("sId", "");
    }

    /** Forgets the screens started so far. */
    static void drainStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // skip
        }
    }

    /**
     * The network to the portal answers nothing: a server that accepts and stays silent stands
     * in its place (HTTP goes through the proxy port) while the body runs.
     */
    static void withSilentPortal(Runnable body) throws Exception {
        final java.util.List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<java.net.Socket>();
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            t.setDaemon(true);
            t.start();
            withProxyPort(silent.getLocalPort(), body);
        } finally {
            for (java.net.Socket s : held) {
                s.close();
            }
        }
    }

    /** The portal cannot be reached (connection refused) while the body runs. */
    static void withPortalDown(Runnable body) throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        withProxyPort(closed, body);
    }

    private static void withProxyPort(int port, Runnable body) {
        String old = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            body.run();
        } finally {
            System.setProperty("http.proxyPort", old);
        }
    }
}
