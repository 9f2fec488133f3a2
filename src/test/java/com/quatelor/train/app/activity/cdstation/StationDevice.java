package com.quatelor.train.app.activity.cdstation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.quatelor.train.app.R;
import com.quatelor.train.app.TestPortal;
import com.quatelor.train.app.game.util.downInfoData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/**
 * The device of the station tests: the station build (meta-data appDownData 10, the build's
 * channel), installed with a signature, on the station's WiFi (strings.xml cdwifi_name).
 */
public final class StationDevice {

    private StationDevice() {
    }

    public static Application setUp() {
        TestPortal.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.applicationInfo.metaData.putInt("appDownData", 10);
        own.signatures = new Signature[] {new Signature("3082aa01")};
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + app.getString(R.string.cdwifi_name) + "\"");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        downInfoData.downGamelist.clear(); // a fresh process: the download queue starts empty
        // and the APK provider's roots are read anew (each test has its own external storage)
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        return app;
    }

    /** Installs another app (with a signature, as every installed package has). */
    public static void install(String pkg, String label, int versionCode) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionCode = versionCode;
        p.versionName = versionCode + ".0";
        p.signatures = new Signature[] {new Signature("3082bb02")};
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(40);
            } catch (Exception e) {
                // what the condition reads is not there yet
            }
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Lets the app's threads run for a while (for checks that something did not happen). */
    public static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
