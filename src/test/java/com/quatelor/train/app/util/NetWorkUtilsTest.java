/*
 * Checks how NetWorkUtils classifies the active connection and the WiFi scan results, using
 * Robolectric shadows of ConnectivityManager and WifiManager that each test sets up. getWiFiStatus
 * returns 0 with no active network, 1 for the train's SSID, 4 for the car-box SSID, 2 for any
 * other WiFi and 3 for mobile data. isWifiAvailable returns 0 when the railway network is in
 * range, 1 when only the car network is, and -1 when neither is. The connect and joinWifi helpers
 * set the active network and, for WiFi, the connection info.
 */
package com.quatelor.train.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.Collections;

/**
 * NetWorkUtils' network decisions: 0 no network, 1 train WiFi, 4 car-box WiFi, 2 other WiFi,
 * 3 mobile data;
 * which free WiFi is in range.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

    private Application context;
    private ConnectivityManager cm;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Granted up front so that reads of WiFi state, network state and scan results are not
        // refused.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Makes a connected, available NetworkInfo of the given type, with subtype 0, the active
     * network.
     */
    private void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Turns WiFi on, sets the SSID that WifiManager reports and marks the active network as WiFi;
     * both are set because the expected status depends on the SSID as well as the network type.
     */
    private void joinWifi(String ssid) {
        wifiManager.setWifiEnabled(true);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        connect(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void noActiveNetwork() {
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetWorkUtils.getWiFiStatus(context));
        // With no network isWifiConnected gives an empty string; with mobile data it gives a
        // non-empty one.
        assertEquals("", NetWorkUtils.isWifiConnected(context));
        assertFalse(NetWorkUtils.checkNet(context));
    }

    @Test
    public void trainWifiIsStatusOne() {
        joinWifi("TrainOnline-K123");
        assertEquals("TrainOnline-K123", NetWorkUtils.getWifiSSID(context));
        assertEquals(1, NetWorkUtils.getWiFiStatus(context));
        // The train SSID counts as open WiFi; mobile data does not.
        assertTrue(NetWorkUtils.isOpenWiFi(context));
    }

    @Test
    public void carBoxWifiIsStatusFour() {
        joinWifi("CarWiFi_08");
        assertEquals(4, NetWorkUtils.getWiFiStatus(context));
    }

    @Test
    public void otherWifiIsStatusTwo() {
        joinWifi("HomeNet");
        assertEquals(2, NetWorkUtils.getWiFiStatus(context));
        assertFalse(NetWorkUtils.checkTrainOnlineSSIDWork(context));
    }

    @Test
    public void mobileDataIsStatusThree() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(3, NetWorkUtils.getWiFiStatus(context));
        assertFalse("".equals(NetWorkUtils.isWifiConnected(context)));
        assertFalse(NetWorkUtils.isOpenWiFi(context));
    }

    @Test
    public void railwayWifiInRangeWinsOverCarWifi() {
        // The car network has the stronger signal (-50 against -60 dBm), yet the railway network
        // still wins, so the choice goes by name and not by signal strength.
        ScanResult car = ShadowScanResult.newInstance("CarWiFi_1", "00:00:00:00:00:01", "", -50, 2412);
        ScanResult rail = ShadowScanResult.newInstance("RailWiFi", "00:00:00:00:00:02", "", -60, 2437);
        shadowOf(wifiManager).setScanResults(Arrays.asList(car, rail));
        assertEquals(0, NetWorkUtils.isWifiAvailable(context));
        shadowOf(wifiManager).setScanResults(Arrays.asList(car));
        // With only the car network left in range, the result becomes 1.
        assertEquals(1, NetWorkUtils.isWifiAvailable(context));
    }

    @Test
    public void noKnownWifiInRange() {
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:03", "", -40, 2412)));
        // An SSID that matches neither known name gives -1.
        assertEquals(-1, NetWorkUtils.isWifiAvailable(context));
    }
}
