/*
 * Picks the badge provider that matches the current home screen app's package name, found through
 * HomePackageIdentify, and falls back to NullBadgeProvider when none matches.
 */
package com.quatelor.train.app.util;

import android.content.Context;

import java.util.HashMap;

/**
 * 
 * 
 * 徽章图标提供类工厂
 * 
 */

public class BadgeProviderFactory {
	private Context context;
	private HashMap<String, BadgeProvider> providers;
  
	/**
	 * 构造函数
	 */
	public BadgeProviderFactory(Context context) {
		this.context = context;
		this.providers = new HashMap<String, BadgeProvider>();
		// One provider per known launcher package is built eagerly in the constructor, and the
		// same instance is returned on each later lookup.
		providers.put("com.sec.android.app.launcher", new SamsungBadgeProvider(
				context));
		providers.put("com.lge.launcher2", new LGBadgeProvider(context));
		providers
				.put("com.sonyericsson.home", new SonyBadgeProvider(context));
		providers.put("com.htc.launcher", new HtcBadgeProvider(context));
		providers.put("com.miui.home", new XiaoMi_MiuiProvider(context));
	}


	/**
	 * 获取某一桌面的徽章图标提供类
	 */
	public BadgeProvider getBadgeProvider() {

		// 获取当前桌面的包名
		String packageName = getHomePackage(context);
		if (packageName != null && providers.containsKey(packageName)) {
			return providers.get(packageName);
		}

		// A new NullBadgeProvider is returned for a null package name or one missing from the map.
		return new NullBadgeProvider(context);

	}

	/**
	 * 获取当前桌面软件的包名
	 */
	private String getHomePackage(Context context) {
		// 通过工具类获取
		HomePackageIdentify identify = new HomePackageIdentify();
		return identify.getHomePackage(context);
	}
}
