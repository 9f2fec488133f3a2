/*
 * Reports usage events over HTTP on throwaway background threads and appends entries to a local
 * log file. sendUserNewAction packs the event, MAC address and app version into a slash-separated
 * query and posts it. sendUserActionGame picks an endpoint by type, fills device and app fields on
 * the given UserActionGame, posts it, and logs it locally when the server status is not 1. The
 * remaining methods derive a gateway address from a DNS server, test whether the Wi-Fi SSID names
 * the car network, and check for an app market.
 */
package com.quatelor.train.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.UserActionGame;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 用户行为统计类
 */
public class UserActionUtil {
    private final static String USER_ACTION_URL = "http://stats.example:81/record.php";
    private static NetWorkUtils netWorkUtils;
    private static String ssid;
    private static Context mContext;
    /**
     * Created from the context of the first sendUserActionGame call and reused by every later
     * call.
     */
    private static SharedPreferenceUtils sharedPreferenceUtils;

    public static void sendUserNewAction(final Context context, final String eventStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new DeviceUtil();
                String macStr = DeviceUtil.getMacAddr();

                StringBuffer str = new StringBuffer();
                // The result has the form endpoint?event/Android/mac/version. For example, event
                // "e", MAC "m" and version "1.0" give "?e/Android/m/1.0" after the endpoint.
                str.append(USER_ACTION_URL + "?");
                str.append(eventStr);
                str.append("/Android");
                // A null or empty MAC address skips its segment, leaving no empty "//" in the
                // path.
                if (!"".equals(macStr) && macStr != null){
                    str.append("/" + macStr);
                }

                PackageManager manager = context.getPackageManager();
                try {
                    // If the package is not found, the version segment is left off and the
                    // exception is logged, but the report is still sent.
                    PackageInfo info = manager.getPackageInfo("com.quatelor.train.app", 0);
                    // 当前版本名称
                    String versionName = info.versionName;
                    str.append("/" + versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    FileUtil.writeExceptionLog("Name未找到异常：\n" , e);
                    e.printStackTrace();
                }

                System.out.println(str);
                new NetConnect(str.toString()).doPost(null);
            }
        }).start();
    }

    public static void sendUserActionGame(final Context context, final UserActionGame userActionGame, final int type) {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                String urlStr = "";
                // Types 0, 3 and 4 each have their own endpoint. Types 2 and 5 share one endpoint,
                // and any other value, including 1, goes to the final fallback.
                if (type == 0) {
                    urlStr = "http://stats.example:81/game_platform.php";
                } else if (type == 2) {
                    urlStr = "http://hits.example/record_hits.php";
                } else if (type == 3) {
                    urlStr = "http://app.example:81/tongji/cdtrain_app.php";
                } else if (type == 4) {
                    urlStr = "http://app.example:81/tongji/cdtrain_online.php";
                } else if (type == 5) {
                    urlStr = "http://hits.example/record_hits.php";
                } else {
                    urlStr = "http://192.168.24.199:6004/playtime.php";
                }

                NetConnect netConnect = new NetConnect(urlStr);

                if (sharedPreferenceUtils == null) {
                    sharedPreferenceUtils = new SharedPreferenceUtils(context);
                }
                // The mobile number is filled from stored preferences only when the caller left it
                // empty. The client, key, version, device and platform fields below are always
                // overwritten.
                if (TextUtils.isEmpty(userActionGame.getMobile())) {
                    userActionGame.setMobile(sharedPreferenceUtils.getValue("userinfo", "phoneStr", ""));
                }

                userActionGame.setClient(DeviceUtil.getMacAddr());
                userActionGame.setAppkey(GetUserInfo.getAppIdFromMetaData(context));
                userActionGame.setApp_version(GetUserInfo.getAppVersion(context));
                userActionGame.setDevice_info(Build.MODEL + ";android" + Build.VERSION.RELEASE);
                userActionGame.setPlatform("app");

                // 发送行为
                Object object = netConnect.doPost(userActionGame);
                // A null response is dropped without a local log. A body without an integer
                // "status" throws JSONException, which is logged together with the endpoint.
                if (object != null) {
                    String result = object.toString();
                    try {
                        JSONObject obj = new JSONObject(result);
                        int status = obj.getInt("status");
                        if (status != 1) {
                            // 如果发送不成功，则存储到本地日志文件中
                            FileUtil.writeUserActionLog(userActionGame.toString());
                        }
                    } catch (JSONException e) {
                        FileUtil.writeExceptionLog("连接服务器异常：\n" + urlStr + "\n", e);
                    }
                }
            }
        }).start();
    }

    public static void writeExceptionLog(String _str) {
        String _path = "";
        // With external storage mounted, logs go under its quatelor/log folder. Otherwise an
        // app-data folder is created and opened to all users through a chmod child process, which
        // is waited on and then destroyed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            _path = Environment.getExternalStorageDirectory().getPath() + "/quatelor/log";
        } else {
            _path = "/data/data/com.quatelor.train.app/log";
            File e = new File(_path);
            e.mkdirs();
            String[] str = {"chmod", "777", _path};
            Process p = null;
            try {
                p = Runtime.getRuntime().exec(str);
                p.waitFor();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                // Restores the interrupt flag so callers further up can still see it.
                Thread.currentThread().interrupt();
            } finally {
                if (p != null) {
                    p.destroy();
                }
            }
        }

        File dirs = new File(_path);
        dirs.mkdirs();
        _path += "/" + "user.txt";

        /*
         * 首先判断文件是否存在，不存在则创建
		 */
        File file = new File(_path);
        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            // Together with newLine() below, each entry ends with "\r\n" plus a platform line
            // separator.
            _str += "\r\n";

            // The true flag opens the file in append mode, so earlier entries stay. Any write
            // error is swallowed.
            BufferedWriter output = new BufferedWriter(new FileWriter(_path, true));
            output.write(_str);
            output.newLine();
            output.flush();
            output.close();


        } catch (Exception ex) {

        }

    }

    /**
     * 把IP地址最后一段换成1，拼成端口7878的地址
     */
    public static String getNewIpAddress(String DNSServer){
        int poi = DNSServer.lastIndexOf(".");
        String ip = DNSServer.substring(0, poi);
        return "http://"+ip+".1:7878";
    }


    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };


    public static boolean isCarWifi(Context con) {
        new NetWorkUtils();
        String ssid = NetWorkUtils.getWifiSSID(con);
        // True only when the SSID is non-null, non-empty and contains the car_wifi_name string
        // resource. The "".equals test gives false for null, so the null check still applies.
        return !"".equals(ssid) && ssid != null  && ssid.contains(con.getResources().getString(R.string.car_wifi_name));
    }

    /**
     * Whether an app market is installed that can open "market://details" links.
     */
    public static boolean hasAppMarket(Context context) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
