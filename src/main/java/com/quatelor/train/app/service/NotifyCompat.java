package com.quatelor.train.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Stands in for Notification.setLatestEventInfo, which the SDK no longer has: sets the title,
 * text and click intent of an existing Notification (its icon, flags, defaults and lights kept)
 * and puts it on the app's default channel, which Android 8 and later require.
 */
public final class NotifyCompat {

	public static final String CHANNEL_ID = "default";

	private NotifyCompat() {
	}

	public static Notification update(Context context, Notification notification, CharSequence title,
			CharSequence text, PendingIntent intent) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 24
				? Notification.Builder.recoverBuilder(context, notification)
				: new Notification.Builder(context);
		builder.setContentTitle(title).setContentText(text).setContentIntent(intent);
		if (Build.VERSION.SDK_INT >= 26) {
			builder.setChannelId(CHANNEL_ID);
		}
		Notification rebuilt = builder.build();
		rebuilt.flags = notification.flags;
		rebuilt.defaults = notification.defaults;
		if (notification.icon != 0) {
			rebuilt.icon = notification.icon;
		}
		return rebuilt;
	}
}
