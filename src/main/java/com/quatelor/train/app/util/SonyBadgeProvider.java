/*
 * Sets the launcher badge by broadcasting the UPDATE_BADGE action with the main activity, package
 * name and count, then runs the inherited notification steps. removeBadge sends defulteInfo
 * through the same path.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.pojo.NicationInfo;

/**
 * 索尼桌面角标
 */
public class SonyBadgeProvider extends BadgeProvider {

    private static final String ACTION = "com.sonyericsson.home.action.UPDATE_BADGE";
    private static final String EXTRA_ACTIVITY_NAME = "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
    private static final String EXTRA_SHOW_MESSAGE = "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";
    private static final String EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
    private static final String EXTRA_PACKAGE_NAME = "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";

    public SonyBadgeProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(NicationInfo info) throws UnsupportedOperationException {
        try {
            Intent intent = new Intent(ACTION);
            intent.putExtra(EXTRA_ACTIVITY_NAME, getMainActivityClassName());
            // A count of 0 or less hides the badge, while the message still carries the number as
            // text, so 0 gives "0".
            intent.putExtra(EXTRA_SHOW_MESSAGE, info.number > 0);
            intent.putExtra(EXTRA_MESSAGE, String.valueOf(info.number));
            intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
            mContext.sendBroadcast(intent);
            initNotification(info);
        } catch (Exception e) {
            throw new UnsupportedOperationException();
        }
        notifyIfAny();
    }

    @Override
    public void removeBadge() throws UnsupportedOperationException {
        setBadge(defulteInfo);
    }
}
