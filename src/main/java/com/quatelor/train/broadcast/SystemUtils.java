/*
 * Reports whether any running process is named exactly packageName, by scanning the
 * ActivityManager's running-app list; a missing service or list counts as not running.
 */
package com.quatelor.train.broadcast;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程相关的工具方法。
 */
public class SystemUtils {

	/**
	 * 判断包名为 packageName 的应用进程是否在运行。
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		if (processInfos == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// The match is exact, so a process named packageName + ":remote" does not count.
			if (info.processName != null && info.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
