/*
 * A WebView from the Tencent X5 SDK whose instances are clickable, plus a static switch for the
 * SDK's choice of engine. The switch records its state in a static flag, then tells QbSdk to stop
 * forcing the system WebView when enabled, or to force it when disabled.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

/**
 * 腾讯 X5 内核的 WebView。setSmallWebViewEnabled(true) 允许加载 X5 内核，false 时强制使用系统
 * WebView；须在创建实例前调用。
 */
public class X5WebView extends WebView {

	/**
	 * Starts false, but QbSdk is told nothing until setSmallWebViewEnabled is called.
	 */
	private static boolean smallWebViewEnabled = false;

	public X5WebView(Context context) {
		super(context);
		setClickable(true);
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public static void setSmallWebViewEnabled(boolean enabled) {
		smallWebViewEnabled = enabled;
		if (enabled) {
			// The call goes straight to QbSdk, so it affects WebViews created afterwards.
			QbSdk.unForceSysWebView();
		} else {
			QbSdk.forceSysWebView();
		}
	}

	public static boolean isSmallWebViewEnabled() {
		return smallWebViewEnabled;
	}
}
