package com.quatelor.train.app.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Game_AppInfo {

	
	/**
	 * Lists only packages without ApplicationInfo.FLAG_SYSTEM set. The result is in the order
	 * PackageManager reports them, and is empty if none qualify.
	 */
	public List<AppInfo> getAppInfo(Context ctx) {
		List<AppInfo> appinfoList = new ArrayList<AppInfo>();
		PackageManager pckMan = ctx.getPackageManager();
		List<PackageInfo> pageInfoList = pckMan.getInstalledPackages(0);
		for (int i = 0; i < pageInfoList.size(); i++) {
			AppInfo appInfo = new AppInfo();
			PackageInfo pckInfo = pageInfoList.get(i);
			// System apps are skipped, so the AppInfo created above is never added for them.
			if ((pckInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				appInfo.appName = pckInfo.applicationInfo.loadLabel(
						ctx.getPackageManager()).toString();
				appInfo.packageName = pckInfo.packageName;
				appInfo.versionName = pckInfo.versionName;
				appInfo.versionCode = pckInfo.versionCode;
				// This looks the package up a second time with GET_SIGNATURES, because
				// getInstalledPackages(0) above does not fill in signatures.
				appInfo.signature = getSignature(ctx, pckInfo.packageName);
				appinfoList.add(appInfo);
			}
		}

		return appinfoList;
	}
	
	/**
	 * Returns every signature of the package as hex text, joined with no separator. A null or
	 * empty name, a package that is not installed, or one whose signatures the system does not
	 * report, gives "".
	 */
	public String getSignature(Context context, String pkgName) {
		 
	    if (TextUtils.isEmpty(pkgName)) {
	        return "";
	    }
	    try {
	        PackageManager pm = context.getPackageManager();
	        PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
	        Signature[] signs = packageInfo.signatures == null ? new Signature[0] : packageInfo.signatures;
	        // all signatures joined as char strings
	        StringBuilder builder = new StringBuilder();
	        // With two signers the two strings are simply joined end to end, so the result cannot
	        // be split back into separate signatures.
	        for (Signature sign : signs) {
	            builder.append(sign.toCharsString());
	        }
	        return builder.toString();
	 
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

}
