/*
 * Static helpers for device identifiers and the soft keyboard, each a standalone call on Android
 * system services. The identifier getters catch failures and return an empty string instead of
 * throwing. The keyboard height is kept in a private preferences file: saveKeyBoardHeight writes
 * it, and getKeyBoardHeight reads it back or falls back to 250dp converted to pixels for the
 * current screen.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息(MAC、WiFi IP、设备ID)与软键盘工具
 */
public class DeviceUtil {

    /**
     * Preferences file and key shared by getKeyBoardHeight and saveKeyBoardHeight; changing either
     * loses the stored height.
     */
    private static final String KEYBOARD_PREF = "keyboard";
    private static final String KEYBOARD_HEIGHT = "keyBoardHeight";
    /** 未记录过键盘高度时使用的默认高度(dp) */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;

    /**
     * WiFi网卡的MAC地址，如"a0:b1:c2:d3:e4:f5"，取不到时返回""
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read; if there is none, the loop ends and the
                // result is empty.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res = new StringBuilder();
                for (byte b : macBytes) {
                    // %02x prints negative bytes as unsigned, e.g. -1 becomes ff, and each byte
                    // gets a trailing colon.
                    res.append(String.format("%02x:", b));
                }
                // Drops the colon after the last byte.
                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception e) {
            FileUtil.writeExceptionLog("获取MAC地址异常：\n", e);
        }
        return "";
    }

    /**
     * 当前WiFi分配的IP地址，如"192.168.1.5"，未连接WiFi时返回""
     */
    public static String getWifiIP(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return "";
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return "";
            }
            int ip = wifiInfo.getIpAddress();
            // 0 means no address has been assigned yet.
            if (ip == 0) {
                return "";
            }
            // The int holds the first octet in its lowest byte, e.g. 0x0501A8C0 gives 192.168.1.5.
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备唯一标识(ANDROID_ID)，取不到时返回""
     */
    public static String getDeviceID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 关闭软键盘
     */
    public static void closeKey(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getWindow() != null) {
            // Uses the decor view's window token, so it works even when no view has focus.
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 隐藏当前焦点控件的软键盘
     */
    public static void hideSoftKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 为当前焦点控件弹出软键盘
     */
    public static void showSoftKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // With no focused view there is nothing to show the keyboard for, so it is toggled
            // instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * 上次记录的软键盘高度(px)，没有记录时为默认高度
     */
    public static int getKeyBoardHeight(Context context) {
        // e.g. on a screen of density 3 the default is 750 px.
        int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_KEYBOARD_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        SharedPreferences sp = context.getSharedPreferences(KEYBOARD_PREF, Context.MODE_PRIVATE);
        return sp.getInt(KEYBOARD_HEIGHT, def);
    }

    /**
     * 记录软键盘高度(px)
     */
    public static void saveKeyBoardHeight(Context context, int height) {
        // commit writes synchronously, so a following getKeyBoardHeight sees the new value.
        context.getSharedPreferences(KEYBOARD_PREF, Context.MODE_PRIVATE).edit().putInt(KEYBOARD_HEIGHT, height).commit();
    }

    /**
     * 软键盘弹出时窗口是否随之调整大小：true调整，false不调整(由底部面板占位)
     */
    public static void isAdjustWindow(Activity activity, boolean isAdjust) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Sets the whole soft input mode of this window, replacing the mode from its manifest
        // entry.
        activity.getWindow().setSoftInputMode(isAdjust
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
}
