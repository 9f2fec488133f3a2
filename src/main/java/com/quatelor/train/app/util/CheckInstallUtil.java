/*
 * Reports whether a package with the given name is installed on the device.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckInstallUtil {
	public static boolean checkTrainSdkInstalled(Context context,String uri) {
	      PackageManager pm = context.getPackageManager();
	      boolean app_installed = false;
	      try {
	      // The returned info is discarded; only whether getPackageInfo throws
	      // NameNotFoundException decides the result.
	      pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
	      app_installed = true;
	      } catch (PackageManager.NameNotFoundException e) {
	      app_installed = false;
	      }

	      return app_installed ;
	}
}
