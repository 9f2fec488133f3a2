/*
 * Thin wrappers over android.util.Log: log writes debug entries and print writes info entries,
 * under a fixed tag unless one is given.
 */
package com.quatelor.train.app.util;

import android.util.Log;

/**
 * 调试日志，统一经 android.util.Log 输出
 */
public class DebugLog {

    private static final String TAG = "quatelor";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
