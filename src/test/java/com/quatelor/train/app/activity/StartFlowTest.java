/*
 * Runs the app's start screen under Robolectric against a local portal server and checks which
 * activity each launch leads to. setUp starts the portal, grants network permissions and joins the
 * WiFi named by R.string.wifi_name, so every test begins connected unless it changes the network
 * through joinWifi or connect. Each test launches StartActivity through its manifest launcher
 * intent, then calls nextStarted, which polls through waitFor while idling the main looper, to
 * read the next activity the app started. First-run state lives in the isFirstEnterApp shared
 * preferences, and dialogs are read from ShadowDialog's latest dialog.
 */
package com.quatelor.train.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.activity.cdstation.StationMainActivity;
import com.quatelor.train.app.activity.game.TrainGameInfoActivity;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * The start flow from the manifest's launcher (StartActivity) to the screen it reaches on the
 * stand-in portal's data, its routes, the guide, the settings dialog when the device has no
 * network, the channel-10 countdown and the exit dialog. (The train-online launcher's flow is
 * in lzonline/TrainOnlineStartFlowTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;
    /**
     * Kept so tests can replace the active network, with connect or with null, after setUp.
     */
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        TestPortal.start();
        app = RuntimeEnvironment.getApplication();
        // Granted so the app's WiFi and connectivity queries are permitted under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Default network is the train WiFi, so a launch with no other setup takes the
        // fresh-install route to the guide.
        joinWifi(app.getString(R.string.wifi_name));
    }

    private void joinWifi(String ssid) throws Exception {
        // Default address for tests that do not care which IP the device holds.
        joinWifi(ssid, "192.168.10.23");
    }

    private void joinWifi(String ssid, String ip) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiInfo reports a named network's SSID wrapped in double quotes, so the app sees the
        // same form as on a device.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        // Connection info alone does not make a network active; connect reports a connected WiFi
        // network as the active one.
        connect(ConnectivityManager.TYPE_WIFI);
    }

    private void connect(int type) {
        // Replaces any earlier active network. Calling connect(TYPE_MOBILE) after joinWifi keeps
        // the WiFi connection info but reports mobile as active.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // At most 300 rounds of 50 ms, about 15 s. On timeout it returns quietly and the caller's
        // assertion reports the failure.
        for (int i = 0; i < 300 && !cond.call(); i++) {
            Thread.sleep(50);
            // Idling runs callbacks that background threads posted to the main thread, which is
            // how the condition can become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next activity the app starts, waiting for its threads. */
    private Intent nextStarted() throws Exception {
        // Peeking does not consume the intent, so the poll can check repeatedly.
        // getNextStartedActivity then removes it, so the next call sees the following start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the flow started no activity", next);
        return next;
    }

    /** The launcher intent of the manifest entry for cls (MAIN + LAUNCHER in the app's package). */
    private Intent launcher(Class<? extends Activity> cls) {
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Fails the test if the manifest stops declaring cls as a MAIN/LAUNCHER entry, instead of
        // building an intent the launcher could never send.
        for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(query, 0)) {
            if (ri.activityInfo.name.equals(cls.getName())) {
                return Intent.makeMainActivity(new ComponentName(app, cls));
            }
        }
        throw new AssertionError(cls.getName() + " is no launcher in the manifest");
    }

    private StartActivity launchStart(Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its start
        // logic has run on return.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing yields null, so waitFor keeps polling until
        // one is visible.
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogText(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialogsMessage_show)).getText().toString();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Fresh install on the train's WiFi: shortcut made, guide opened, start screen finished. */
    @Test
    public void freshStartOpensGuideAndMakesShortcut() throws Exception {
        // Preferences are empty in each test, so this launch is a first run.
        StartActivity start = launchStart(launcher(StartActivity.class));

        assertStarts(GuideActivity.class, nextStarted());
        assertTrue(start.isFinishing());
        boolean shortcut = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // Any INSTALL_SHORTCUT broadcast whose shortcut intent targets StartActivity counts;
            // the |= keeps one match from being overwritten by later broadcasts.
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())
                    && StartActivity.class.getName().equals(((Intent) b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                    .getComponent().getClassName());
        }
        assertTrue("shortcut to the start screen", shortcut);
    }

    /**
     * The guide's last page: a tap in its start area leaves for the game platform (WiFi, not 2G)
     * and marks the first run done, so the next start goes past the guide to the chooser.
     */
    @Test
    public void guideLeavesOnLastPageTapAndIsShownOnce() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guidevpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the 4 pages. Passing false skips the scroll animation, and idling
        // lets the page change settle before the tap.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Centre of the guide's touchArea, so the tap lands inside the start area.
        tap(pager, guide.touchArea.centerX(), guide.touchArea.centerY());

        assertStarts(TrainGameMainActivity.class, nextStarted());
        assertTrue(guide.isFinishing());

        // The guide has marked the first run done, so this launch skips the guide.
        launchStart(launcher(StartActivity.class));
        assertStarts(SwitchActivity.class, nextStarted());
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 20 ms apart, read as a tap rather than a swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Returning user: car WiFi -> car home; "URL" extra -> game page; mobile data -> game platform. */
    @Test
    public void returningUserIsRoutedByNetworkAndExtra() throws Exception {
        // commit() writes synchronously, so the flag is stored before StartActivity reads it.
        app.getSharedPreferences("isFirstEnterApp", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();

        // An SSID that begins with the car WiFi name plus a suffix still routes to the car home.
        joinWifi(app.getString(R.string.car_wifi_name) + "-01");
        launchStart(launcher(StartActivity.class));
        assertStarts(MainFragmentNew.class, nextStarted());

        joinWifi(app.getString(R.string.wifi_name));
        launchStart(launcher(StartActivity.class).putExtra("URL", "http://game.portal.example/game/1"));
        Intent game = nextStarted();
        assertStarts(TrainGameInfoActivity.class, game);
        // The URL extra is handed to the game page unchanged.
        assertEquals("http://game.portal.example/game/1", game.getStringExtra("URL"));

        // WiFi connection info stays set, but the active network is now mobile, which routes to
        // the game platform.
        connect(ConnectivityManager.TYPE_MOBILE);
        launchStart(launcher(StartActivity.class));
        assertStarts(TrainGameMainActivity.class, nextStarted());
    }

    /** Mended: on car WiFi the start puts the box at the gateway, yet the home's version check asked the box's fixed address. */
    @Test
    public void carWifiHomeAsksTheBoxAtTheGatewayForItsVersion() throws Exception {
        app.getSharedPreferences("isFirstEnterApp", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
        joinWifi(app.getString(R.string.car_wifi_name) + "-02", "127.0.0.23"); // the box (the gateway): this machine
        launchStart(launcher(StartActivity.class));
        Intent home = nextStarted();
        assertStarts(MainFragmentNew.class, home);
        // Counting requests before the home is built means the entry at index asked is the first
        // version request that this home made.
        int asked = PortalServer.requests("/app/version").size();
        Robolectric.buildActivity(MainFragmentNew.class, home).setup();
        waitFor(() -> PortalServer.requests("/app/version").size() > asked);
        assertEquals("127.0.0.1:7878", PortalServer.requests("/app/version").get(asked).get("@host"));
    }

    /** No network: the settings dialog; "去设置" opens the system settings, cancel goes on. */
    @Test
    public void noNetworkShowsSettingsDialog() throws Exception {
        // A null active network is how the app sees no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity start = launchStart(launcher(StartActivity.class));
        waitFor(() -> shownDialog() != null);

        Dialog dialog = shownDialog();
        assertNotNull("settings dialog", dialog);
        assertEquals("您好，请开启手机网络设置!", dialogText(dialog));
        dialog.findViewById(R.id.dialogsbtn_ok_show).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        // Opening settings leaves the start screen alive so the user can return to it.
        assertFalse(start.isFinishing());

        // Clears the first launch's dialog so shownDialog only finds the second launch's dialog.
        ShadowDialog.reset();
        start = launchStart(launcher(StartActivity.class));
        waitFor(() -> shownDialog() != null);
        shownDialog().findViewById(R.id.dialogbtn_cancel_show).performClick();
        // Cancel continues the start flow, and since no first-run flag was written it reaches the
        // guide.
        assertStarts(GuideActivity.class, nextStarted());
    }

    /** Channel 10 builds: a 3 s countdown to the station home, or the skip button at once. */
    @Test
    public void channelTenCountsDownToStationOrSkips() throws Exception {
        // Meta-data is changed before launch so StartActivity reads channel 10 on create.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("appDownData", 10);

        StartActivity start = launchStart(launcher(StartActivity.class));
        start.findViewById(R.id.start_passBtn).performClick();
        assertStarts(StationMainActivity.class, nextStarted());
        assertTrue(start.isFinishing());

        start = launchStart(launcher(StartActivity.class));
        // 2.5 s is short of the 3 s countdown, so no activity may have started yet; nextStarted
        // then waits out the rest.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("still counting", shadowOf(app).peekNextStartedActivity() == null);
        assertStarts(StationMainActivity.class, nextStarted());
    }

    /** Back on the start screen asks before leaving and keeps the screen. */
    @Test
    public void backShowsExitDialog() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, launcher(StartActivity.class)).setup();
        // Calls onKeyDown directly so the activity's own BACK handling runs.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("您即将退出应用", dialogText(shownDialog()));
        assertFalse(c.get().isFinishing());
    }
}
