/*
 * Pushes the app's badge count to the launcher by sending a badge-update broadcast that names this
 * package and its main activity class. It then posts the inherited notification field, if one is
 * set, under notification id 0. Clearing the badge goes through the same path using the inherited
 * defulteInfo.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quatelor.train.app.pojo.NicationInfo;

public class SamsungBadgeProvider extends BadgeProvider {
	public SamsungBadgeProvider(Context paramContext) {
		super(paramContext );
	}

	private static final String COLUMN_CLASS = "class";
	private static final String COLUMN_PACKAGE = "package";
	private static final String COLUMN_BADGE_COUNT = "badgeCount";
	private static final String COLUMN_ID = "_id";

	private static final Uri CONTENT_URI = Uri
			.parse("content://com.sec.badge/apps");

	@Override
	public void setBadge(NicationInfo info)
			throws UnsupportedOperationException {
		// Any exception while building or sending the broadcast, or while preparing the
		// notification, is rethrown as a bare UnsupportedOperationException without its cause. The
		// notify step below sits outside this try block.
		try {
			Intent localIntent = new Intent(
					"android.intent.action.BADGE_COUNT_UPDATE");
			localIntent.putExtra("badge_count", info.number);
			localIntent.putExtra("badge_count_package_name", mContext.getPackageName());
			localIntent.putExtra("badge_count_class_name", getMainActivityClassName());
			mContext.sendBroadcast(localIntent);
			initNotification(info);
		} catch (Exception e) {
			throw new UnsupportedOperationException();
		}
		if (notification != null) {
			mNotificationManager.notify(0, notification);
		}
	}

	@Override
	public void removeBadge() throws UnsupportedOperationException {
		// Clearing is just setBadge with the default info, so it can throw the same
		// UnsupportedOperationException.
		setBadge(defulteInfo);
	}

	public static final String HOME_PACKAGE = "com.sec.android.app.launcher";
	public static final String HOME_PACKAGE2 = "com.sec.android.app.twlauncher";

}
