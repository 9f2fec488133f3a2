/*
 * Returns the character form of every signing certificate of the named package, joined with no
 * separator. Returns an empty string if the package is not found.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureUtil {
	private static PackageManager manager;
	private static StringBuilder builder;
	private static PackageInfo packageInfo;
	private static String signature;
	private static Signature[] signatures;

	public static String getSignature(Context context, String pageName) {
		try {
			manager = context.getPackageManager();
			builder = new StringBuilder();
			packageInfo = manager.getPackageInfo(pageName, PackageManager.GET_SIGNATURES);
			// A null signature array is treated as empty and yields an empty string. A certificate
			// whose toCharsString throws ArrayIndexOutOfBoundsException is skipped, and the rest
			// are still appended.
			signatures = packageInfo.signatures == null ? new Signature[0] : packageInfo.signatures;
			for (Signature signature : signatures) {
				try {
					builder.append(signature.toCharsString());
				} catch (ArrayIndexOutOfBoundsException e) {
					continue;
				}
			}
			signature = builder.toString();
			return signature;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

}
