/*
 * Sets the icon badge count on LG launchers with one BADGE_COUNT_UPDATE broadcast that carries the
 * count, package and main activity class. It then passes the info to the base class's notification
 * setup.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.pojo.NicationInfo;

/**
 * LG 桌面角标(与三星相同的 BADGE_COUNT_UPDATE 广播)
 */
public class LGBadgeProvider extends BadgeProvider {

    public LGBadgeProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(NicationInfo info) throws UnsupportedOperationException {
        // Failures inside the try become UnsupportedOperationException; notifyIfAny is called only
        // after the broadcast and setup succeed.
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", info.number);
            intent.putExtra("badge_count_package_name", mContext.getPackageName());
            intent.putExtra("badge_count_class_name", getMainActivityClassName());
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
