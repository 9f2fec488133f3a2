/*
 * Sets the app's icon badge count on HTC launchers by sending two broadcasts: one names the main
 * activity's component and one names only the package. It then hands the info to the base class's
 * notification setup.
 */
package com.quatelor.train.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quatelor.train.app.pojo.NicationInfo;

/**
 * HTC 桌面角标
 */
public class HtcBadgeProvider extends BadgeProvider {

    public HtcBadgeProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(NicationInfo info) throws UnsupportedOperationException {
        // Any failure in the broadcasts or in initNotification is rethrown as
        // UnsupportedOperationException. notifyIfAny runs after the try, so its errors pass
        // through unchanged.
        try {
            Intent notify = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            ComponentName component = new ComponentName(mContext.getPackageName(), getMainActivityClassName());
            notify.putExtra("com.htc.launcher.extra.COMPONENT", component.flattenToShortString());
            notify.putExtra("com.htc.launcher.extra.COUNT", info.number);
            mContext.sendBroadcast(notify);

            Intent shortcut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            shortcut.putExtra("packagename", mContext.getPackageName());
            shortcut.putExtra("count", info.number);
            mContext.sendBroadcast(shortcut);
            initNotification(info);
        } catch (Exception e) {
            throw new UnsupportedOperationException();
        }
        notifyIfAny();
    }

    @Override
    public void removeBadge() throws UnsupportedOperationException {
        // Clearing goes through the same path as setBadge, using the base class's defulteInfo.
        setBadge(defulteInfo);
    }
}
