/*
 * Asks the package manager which activity would handle the home intent (ACTION_MAIN with
 * CATEGORY_HOME) and returns that activity's package name, or null when nothing resolves.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * 识别当前默认桌面
 */
public class HomePackageIdentify {

    /**
     * 当前默认桌面的包名，没有时返回null
     */
    public String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits resolution to activities in the default category.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }
}
