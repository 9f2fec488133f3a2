package com.quatelor.train.app.ijkplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the media URLs the user opened, with the time each was last opened.
 */
public class RecentMediaStorage {

    private static final String PREFS_NAME = "recent_media";

    private final Context mAppContext;

    public RecentMediaStorage(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    /** Records url off the calling thread. */
    public void saveUrlAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveUrl(url);
            }
        }).start();
    }

    /** Records url with the current time as its last access. */
    public void saveUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        SharedPreferences prefs = mAppContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putLong(url, System.currentTimeMillis()).apply();
    }
}
