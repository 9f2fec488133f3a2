/*
 * Reads connection state from ConnectivityManager and WiFi details from WifiManager. It classifies
 * the current link, or nearby scan results, by whether the SSID contains names held in string
 * resources. getActiveNetworkInfo turns any lookup failure into null, and each of its callers
 * treats that as no connection. getWiFiStatus combines the active network type with getWifiSSID,
 * and setWifiType stores the result in the shared static wifiType using the application's context.
 * checkNetWorkIsOk adds a real HTTP request on top of checkNet.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.quatelor.train.app.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络状态工具类：当前连接、WiFi名称、是否为车上/盒子WiFi
 */
public class NetWorkUtils {

    /** 无网络 */
    public static final int STATUS_NONE = 0;
    /** 已连接车上WiFi */
    public static final int STATUS_TRAIN_WIFI = 1;
    /** 已连接其他WiFi */
    public static final int STATUS_OTHER = 2;
    /** 移动数据网络 */
    public static final int STATUS_MOBILE = 3;
    /** 已连接盒子(车载)WiFi */
    public static final int STATUS_BOX_WIFI = 4;

    /** 最近一次 setWifiType 得到的网络类型(getWiFiStatus 的取值) */
    public static int wifiType = STATUS_NONE;

    /**
     * 当前连接的WiFi名称(去掉引号)，未连接WiFi时返回""
     */
    public static String getWifiSSID(Context context) {
        // Any exception, such as a missing service, gives "" instead of propagating.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return "";
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info == null || info.getSSID() == null) {
                return "";
            }
            String ssid = info.getSSID();
            // Android wraps a name that decodes as UTF-8 in double quotes, so a quoted Home
            // becomes Home. The length check stops a lone quote character from being passed to
            // substring(1, 0), which would throw.
            if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            // Placeholder names reported when the SSID cannot be read are treated as not
            // connected.
            if (WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
                return "";
            }
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 有网络连接时返回连接类型名称(如"WIFI"、"MOBILE")，无连接时返回""
     */
    public static String isWifiConnected(Context context) {
        // Despite its name, this returns the type name of any connected network, not only WiFi.
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            String name = info.getTypeName();
            if (name == null || name.length() == 0) {
                // When the type name is empty, the fallback is WIFI for TYPE_WIFI and MOBILE for
                // every other type.
                name = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
            }
            return name;
        }
        return "";
    }

    /**
     * 网络状态：0无网络，1车上WiFi，4盒子(车载)WiFi，2其他WiFi，3移动数据
     */
    public static int getWiFiStatus(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return STATUS_NONE;
        }
        // Any connected type other than WiFi, ethernet included, counts as mobile.
        if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            return STATUS_MOBILE;
        }
        String ssid = getWifiSSID(context);
        if (!"".equals(ssid)) {
            // The box name is checked first, so an SSID that contains both a box name and a train
            // name gives 4.
            if (ssid.contains(context.getResources().getString(R.string.car_wifi_name))) {
                return STATUS_BOX_WIFI;
            }
            if (ssid.contains(context.getResources().getString(R.string.lzwifi_name))
                    || ssid.contains(context.getResources().getString(R.string.wifi_name1))
                    || ssid.contains(context.getResources().getString(R.string.wifi_name))) {
                return STATUS_TRAIN_WIFI;
            }
        }
        // Also reached when the SSID cannot be read, so a train WiFi whose name is unreadable is
        // reported as other WiFi.
        return STATUS_OTHER;
    }

    /**
     * 当前网络的子类型(TelephonyManager.NETWORK_TYPE_*，如GPRS/EDGE/CDMA)，无网络时为0(NETWORK_TYPE_UNKNOWN)
     */
    public static int getNetworkSubtype(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? 0 : info.getSubtype();
    }

    /**
     * 当前是否通过WiFi连接
     */
    public static boolean isOpenWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否有网络连接
     */
    public static boolean checkNet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络是否真正可用(有连接且能访问外网)。会发起网络请求，须在子线程调用
     */
    public static boolean checkNetWorkIsOk(Context context) {
        if (!checkNet(context)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://www.baidu.com").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setInstanceFollowRedirects(false);
            // Redirects are not followed, so any status counts as reachable, including a redirect
            // from a login page. Each timeout is 5 seconds, so a failure can take about 10
            // seconds. On the main thread Android throws, and the catch turns that into false.
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 是否连接车上指定网络(同 GetUserInfo.checkSSIDWork)
     */
    public static boolean checkTrainOnlineSSIDWork(Context context) {
        return GetUserInfo.checkSSIDWork(context);
    }

    /**
     * 附近可用的免费WiFi：-1附近没有，0铁路WiFi，1交运(车载)WiFi，2车站WiFi
     */
    public static int isWifiAvailable(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return -1;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                return -1;
            }
            String rail = context.getResources().getString(R.string.wifi_name);
            String rail1 = context.getResources().getString(R.string.wifi_name1);
            String lz = context.getResources().getString(R.string.lzwifi_name);
            String car = context.getResources().getString(R.string.car_wifi_name);
            String station = context.getResources().getString(R.string.cdwifi_name);
            // Priority works like this: a railway name returns 0 at once, a car name sets 1 and
            // overrides a station, and a station sets 2 only while nothing has been found. For
            // example, a scan of [station, car] gives 1, and [car, station] also gives 1.
            int found = -1;
            for (ScanResult result : results) {
                String ssid = result.SSID;
                if (ssid == null) {
                    continue;
                }
                if (ssid.contains(rail) || ssid.contains(rail1) || ssid.contains(lz)) {
                    return 0;
                } else if (ssid.contains(car)) {
                    found = 1;
                } else if (ssid.contains(station) && found == -1) {
                    found = 2;
                }
            }
            return found;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * WiFi分配的IP地址，如"192.168.1.5"，未连接时返回""
     */
    public static String getWiFiIP(Context context) {
        return DeviceUtil.getWifiIP(context);
    }

    /**
     * 登录后确保连上网络：没有WiFi连接时打开WiFi设置页，让用户连接车上WiFi
     */
    public static void openNetWork(Activity activity) {
        // Returns early when on WiFi; on mobile data or with no network, it opens the system WiFi
        // settings.
        if (activity == null || isOpenWiFi(activity)) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // A missing settings activity is logged instead of crashing the caller.
            activity.startActivity(intent);
        } catch (Exception e) {
            FileUtil.writeExceptionLog("打开网络设置异常：\n", e);
        }
    }

    /**
     * 记录当前网络类型(取值同 getWiFiStatus)到 wifiType
     */
    public static void setWifiType() {
        Context context = CrashApplication.context();
        // Without the application context, the stored type is STATUS_NONE.
        wifiType = context == null ? STATUS_NONE : getWiFiStatus(context);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
