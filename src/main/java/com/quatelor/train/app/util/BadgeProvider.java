/*
 * Base for launcher-specific badge handlers: subclasses implement setting and clearing the count
 * and share the notification helpers here. initNotification builds or clears the single message
 * notification in the notification field, and notifyIfAny posts whatever it left there, so a
 * subclass must call them in that order. Both use id 0, so each new message replaces the previous
 * one.
 */
package com.quatelor.train.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quatelor.train.app.pojo.NicationInfo;

/**
 * 桌面图标角标提供类：按桌面厂商设置/清除未读数，并显示新消息通知
 */
public abstract class BadgeProvider {

    /** 通知渠道 */
    protected static final String CHANNEL_ID = "message";
    /** 新消息通知的id */
    protected static final int NOTIFICATION_ID = 0;

    protected Context mContext;
    protected Notification notification;
    protected NotificationManager mNotificationManager;
    /** 清除角标时使用：数量为0且不通知 */
    protected NicationInfo defulteInfo;

    public BadgeProvider(Context context) {
        this.mContext = context;
        this.mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.defulteInfo = new NicationInfo("", "", 0, 0, false, null);
    }

    /**
     * 设置角标为 info.number 并显示通知
     */
    public abstract void setBadge(NicationInfo info) throws UnsupportedOperationException;

    /**
     * 清除角标
     */
    public abstract void removeBadge() throws UnsupportedOperationException;

    /**
     * 应用启动页(桌面图标对应)的类名
     */
    protected String getMainActivityClassName() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        if (intent != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                return component.getClassName();
            }
        }
        // Returns an empty string when the package has no launch intent or the intent names no
        // component.
        return "";
    }

    /**
     * 按 info 生成新消息通知：需要通知且有未读数时生成，否则置空并取消已显示的通知
     */
    @SuppressWarnings("deprecation")
    protected void initNotification(NicationInfo info) {
        // Null info, notifications turned off, or a count of zero or less all clear the field and
        // remove any message already shown, as when the badge is cleared.
        if (info == null || !info.isNotifyed || info.number <= 0) {
            notification = null;
            if (mNotificationManager != null) {
                mNotificationManager.cancel(NOTIFICATION_ID);
            }
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // On Android 8 and later the channel is created only the first time; the builder then
            // posts to it.
            if (mNotificationManager != null && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                mNotificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        // An icon of 0 in info falls back to the app's own icon.
        int icon = info.icon != 0 ? info.icon : mContext.getApplicationInfo().icon;
        builder.setSmallIcon(icon)
                .setContentTitle(info.Title)
                .setContentText(info.content)
                .setNumber(info.number)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        Intent intent;
        // launchClass opens that activity; otherwise the launcher's start intent is used, and if
        // that is null the notification has no tap action.
        if (info.launchClass != null) {
            intent = new Intent(mContext, info.launchClass);
        } else {
            intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        }
        if (intent != null) {
            if (info.getBundle() != null) {
                intent.putExtras(info.getBundle());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
            // newest extras, so a tap always opens the latest message's data.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notification = builder.build();
    }

    /** 显示 initNotification 生成的通知，没有时什么也不做 */
    protected void notifyIfAny() {
        // Does nothing when the last initNotification cleared the field.
        if (notification != null && mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
