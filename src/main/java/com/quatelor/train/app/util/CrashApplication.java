/*
 * Application subclass whose onCreate fills the static fields the rest of the app reads, so they
 * are null until the framework has created it.
 */
package com.quatelor.train.app.util;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import com.quatelor.train.app.activity.util.UserDataManager;

/**
 * 应用入口：保存全局Context、剪贴板与当前用户数据管理，并把未捕获的异常写入异常日志
 */
public class CrashApplication extends Application {

    private static CrashApplication instance;
    private static ClipboardManager mClipboardManager;
    /** 当前登录用户的数据管理，退出登录时置空 */
    public static UserDataManager dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        dataManager = new UserDataManager(this);
        // The previous handler is kept and called after logging, so the log is written before the
        // usual crash handling runs.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FileUtil.writeExceptionLog("未捕获异常(" + t.getName() + ")：\n", e);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * 全局应用Context
     */
    public static Context context() {
        // Null before onCreate has run.
        return instance;
    }

    public static ClipboardManager getmClipboardManager() {
        // Fetched lazily if the field is still empty, which works only once instance is set.
        if (mClipboardManager == null && instance != null) {
            mClipboardManager = (ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        return mClipboardManager;
    }
}
