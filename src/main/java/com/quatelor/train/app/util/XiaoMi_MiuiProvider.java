/*
 * Shows a launcher badge count through a notification. setBadge builds the notification, writes
 * the count into its extraNotification object by reflection through setMessageCount, then posts
 * it. removeBadge cancels that notification and drops the stored one.
 */
package com.quatelor.train.app.util;

import android.content.Context;

import com.quatelor.train.app.pojo.NicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 小米 MIUI 桌面角标：角标数随通知一起设置(notification.extraNotification.setMessageCount)
 */
public class XiaoMi_MiuiProvider extends BadgeProvider {

    public XiaoMi_MiuiProvider(Context context) {
        super(context);
    }

    @Override
    public void setBadge(NicationInfo info) throws UnsupportedOperationException {
        // initNotification fills the inherited notification field; if it stays null no count is
        // written, but notifyIfAny still runs.
        initNotification(info);
        if (notification != null) {
            try {
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                // Any reflection failure lands in the empty catch below, so the plain notification
                // still goes out without a count.
                method.invoke(extraNotification, info.number);
            } catch (Exception e) {
                // 非MIUI系统没有 extraNotification，只显示通知
            }
        }
        notifyIfAny();
    }

    @Override
    public void removeBadge() throws UnsupportedOperationException {
        // MIUI 的角标随通知消失
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
        // Clearing the field makes the next setBadge build a fresh notification.
        notification = null;
    }
}
