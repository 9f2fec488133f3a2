/*
 * Badge provider for launchers without badge support: it sends no launcher broadcast, and setBadge
 * only runs the inherited initNotification and then notifyIfAny, while removeBadge passes
 * defulteInfo through the same path.
 */
package com.quatelor.train.app.util;

import android.content.Context;

import com.quatelor.train.app.pojo.NicationInfo;

/**
 * 不支持角标的桌面：只显示/取消新消息通知
 */
public class NullBadgeProvider extends BadgeProvider {

    public NullBadgeProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(NicationInfo info) throws UnsupportedOperationException {
        initNotification(info);
        notifyIfAny();
    }

    @Override
    public void removeBadge() throws UnsupportedOperationException {
        setBadge(defulteInfo);
    }
}
