/*
 * Static helpers for the app's session. They read the phone number, sId, user id and name from
 * SharedPreferences and build JSON requests for the message socket. They also add the sId to URLs,
 * check Wi-Fi and network names, read app metadata and the version, turn timestamps into dates and
 * dp into pixels, and limit how fast clicks can repeat. ping runs a shell ping on its own thread
 * and reports the result through a Handler. The only mutable state is lastClickTime, which
 * isFastClick shares across all callers.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息
 */
public final class GetUserInfo {
    /**
     * Time of the last accepted click, in milliseconds; it starts at 0, so the first isFastClick
     * call always passes.
     */
    private static long lastClickTime;

    public static String getSocketLoginReq(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // 平台类别
        map.put("type", "FMessageUserNotify");
        // 手机号
        String username = new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr", "");
        map.put("username", username);
        JSONObject json = new JSONObject(map);

        return json.toString();
    }

    /**
     * Builds the same JSON shape as getSocketLoginReq, but with the phone number supplied by the
     * caller; context is not used.
     */
    public static String getSocketLogoutReq(Context context,String phoneStr) {
        Map<String, String> map = new HashMap<String, String>();
        // 平台类别
        map.put("type", "FMessageUserLogout");
        // 手机号
        map.put("username",phoneStr);
        JSONObject json = new JSONObject(map);

        return json.toString();
    }
    
    /*
     * 1.获取字符串数字
     * 2.取前四位
     */
    public static String isNumeric(String str){
        StringBuffer sb=new StringBuffer();
        // Each character is tested on its own; the pattern allows zero or more digits, so a
        // one-character string matches only if it is a digit.
        for(int i=0;i<str.length();i++){
          String strs=str.substring(i,i+1);
          Pattern pattern = Pattern.compile("[0-9]*"); 
          Matcher isNum = pattern.matcher(strs);
          if(isNum.matches()){
             sb.append(strs);
          }
       }
       // Keeps at most the first four digits found; for example "a1b23c456" collects "123456" and
       // returns "1234", "x7" returns "7", and input with no digits returns "".
       return sb.length() > 4 ? sb.substring(0,4) : sb.toString();
    }

    /**
     * 判断是否为路中及指定网络
     * @param context 上下文
     * @return true为指定网络false为非指定网络
     */
    public static boolean checkSSIDWork(Context context) {
        NetWorkUtils netWorkUtils = new NetWorkUtils();
        String SSIDStr = netWorkUtils.getWifiSSID(context);
        // A null SSID gets past the empty-string test but is stopped by the null check before
        // contains runs; the result is true only when the SSID contains one of the three
        // configured network names.
        if (!"".equals(SSIDStr) && SSIDStr != null &&(SSIDStr.contains(context.getResources().getString(R.string.lzwifi_name))||SSIDStr.contains(context.getResources().getString(R.string.wifi_name1)) || SSIDStr.contains(context.getResources().getString(R.string.car_wifi_name)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否连接有网络
     * @param context 上下文
     * @return true 有网络 false没有网络
     */
    @SuppressWarnings("static-access")
    public boolean checkNet(Context context) {
        NetWorkUtils netWorkUtils = new NetWorkUtils();
        String netWorkStr = netWorkUtils.isWifiConnected(context);
        // Any non-empty string from isWifiConnected counts as connected; null and "" both give
        // false.
        if (!"".equals(netWorkStr) && netWorkStr != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取用户sId
     * 
     * @param context
     * @return
     */
    public static String getUerSid(Context context) {
        // Reads the "userinfo" preferences file and returns "" when no sId is stored; getUserId
        // and getUserName read a different file, "sessionID".
        return context.getSharedPreferences("userinfo", context.MODE_PRIVATE).getString("sId", "");
    }
    /*
     * 获取系统当前时间的前十位
     * 
     */
    public static  String getTimeTen(){
      long time =  System.currentTimeMillis();
      // currentTimeMillis has 13 digits for current times, so the first ten digits are whole
      // seconds; for example 1234567890123 becomes "1234567890".
      return String.valueOf(time).substring(0, 10);
    }

    public static String getUserId(Context context) {
        return context.getSharedPreferences("sessionID", context.MODE_PRIVATE).getString("userId", "");
    }

    public static String getUserName(Context context) {
        return context.getSharedPreferences("sessionID", context.MODE_PRIVATE).getString("userName", "");
    }

    /**
     * 从meta-data中获取应用生成渠道中的appid
     */
    public static String getAppIdFromMetaData(Context context) {
        String appId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing meta-data Bundle makes ai.metaData null; the resulting
            // NullPointerException is caught below and "" is returned. A Bundle without the key
            // gives getInt's default, so the result is "0".
            appId = String.valueOf(ai.metaData.getInt("appDownData"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("sdkutil", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("sdkutil", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        return appId;
    }

    /**
     * 
     * 获取应用版本号
     * 
     * @return String
     */
    public static String getAppVersion(Context context) {
        // 包管理操作管理类
        PackageManager pm = context.getPackageManager();
        // 获取到包相关的信息, 版本号等, 0代表获取基本信息
        PackageInfo info;
        String appversion = "";
        try {
            // Looks up a fixed package name rather than context.getPackageName(); if that name is
            // not found, the error is logged to file and "" is returned.
            info = pm.getPackageInfo("com.quatelor.train.app", 0);
            appversion = info.versionName; // 版本名
        } catch (PackageManager.NameNotFoundException e) {
            FileUtil.writeExceptionLog("Name未找到异常：\n", e);
            e.printStackTrace();
        }
        return appversion;
    }

    /**
     * 
     * 获取后台数据的命名版本
     * 
     * @param context
     * @return
     */
    public static String getVersionForNet(Context context) {
        String Version = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Every exception is caught without a log entry; if the key is absent, getString can
            // return null, so callers may get null instead of "".
            Version = ai.metaData.getString("appVersionForNet");
        } catch (Exception e) {
        }

        return Version;
    }

    /**
     * //1.当URL地址没有？及参数部分时，在URL地址后拼接sId=UserSid， 2.当URL地址包含？及参数部分时，在URL地址后拼接&sId=UserSid
     * 3.当URL地址没有sId=时，在URL地址后拼接sId=UserSid，若有sId=，则不拼接 如果没有UserSid,不拼接
     */
    public static String FmtUrl(Context context, String Url) {
        if (Url.indexOf("sId=") == -1) {
            if (Url.indexOf("?") != -1) {
                if (GetUserInfo.getUerSid(context) != null && !"".equals(GetUserInfo.getUerSid(context))) {
                    Url += "&sId=" + GetUserInfo.getUerSid(context);
                }
            } else {
                if (GetUserInfo.getUerSid(context) != null && !"".equals(GetUserInfo.getUerSid(context))) {
                    Url += "?sId=" + GetUserInfo.getUerSid(context);
                }
            }
        }

        return Url;
    }

    /**
     * app绑定请求socket的拼接类型 此处type由指令决定 传进来
     * 
     * @param context
     * @param type
     */
    public static JSONObject sendContent(Context context, String type, String username) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // String.valueOf turns a null type or username into the text "null" instead of leaving
            // the field out.
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("sId", String.valueOf(GetUserInfo.getUerSid(context)));
            jsonObject.put("tel", String.valueOf(username));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds a request that carries only its type, with no session or phone fields.
     */
    public static JSONObject sendContent(String type) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", String.valueOf(type));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 防止控件连续点击
     * 
     * @return
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not update lastClickTime, so the two-second window runs from the
        // last accepted click; clicks at 10000, 11500 and 12100 ms give false, true and false.
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * ping www.baidu.com，成功时发送what为103、arg1为type的消息，结束时发送104
     */
    public static void ping(final int type, final Handler handler) {
        // The work runs off the caller's thread, so the handler's messages arrive on whatever
        // thread its Looper belongs to.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = null;
                Process p = null;

                try {
                    String ip = "www.baidu.com";
                    // Sends one echo request (-c 1), and -w 100 sets the overall deadline for the
                    // command, in seconds.
                    p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);
                    int status = 0;

                    InputStream input = p.getInputStream();

                    BufferedReader in = new BufferedReader(new InputStreamReader(input));

                    StringBuffer stringBuffer = new StringBuffer();
                    String content = "";
                    // All output is read before waitFor, so the child process cannot block on a
                    // full output pipe while this thread waits for it.
                    while ((content = in.readLine()) != null) {
                        stringBuffer.append(content);
                    }
                    in.close();
                    status = p.waitFor();
                    // Exit status 0 means a reply came back; only then is message 103 sent, with
                    // arg1 carrying the caller's type.
                    if (0 == status) {
                        result = "successful~";
                        Message msg = handler.obtainMessage();
                        msg.what = 103;
                        msg.arg1 = type;
                        handler.sendMessage(msg);

                    } else {
                        result = "failed~ cannot reach the IP address";
                    }

                } catch (IOException e) {
                    result = "failed~ IOException";
                } catch (InterruptedException e) {
                    result = "failed~ InterruptedException";
                } catch (Throwable e) {
                    Log.i("TTT", "result = " + result);
                    // Any other Throwable is logged and rethrown, so message 104 is not sent in
                    // that case.
                    throw e;
                } finally {
                    if (p != null) {
                        // The process is destroyed on every path, including after a normal exit.
                        p.destroy();
                    }
                }
                Log.i("TTT", "result = " + result);
                // Message 104 follows success, an unreachable host, an IOException and an
                // interrupt alike, so the handler can treat it as the end of the check.
                handler.sendEmptyMessage(104);

            }
        }).start();

    }

    //时间戳转换为时间
    public static String StrToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        Date d = null;
        try {
            
            // Ten digits are read as seconds and padded to milliseconds; for example "1234567890"
            // becomes 1234567890000. Other lengths are parsed as milliseconds.
            if(str.length()==10){
                str=str+"000";
            }
            Long times = Long.parseLong(str);
            d = new Date(times);
        } catch (Exception e) {
            // A null or non-numeric string is caught here, which leaves d null and makes the
            // method return "".
            e.printStackTrace();
        }
        return d == null ? "" : format.format(d).toString();

    }
    
    public static int dp2Px(Activity activity, float dpValue) {  
        final float scale = activity.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the cast rounds to the nearest pixel; at density 2.75, 10 dp gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);  
    }  
}
