/*
 * Receives package broadcasts and hands only the package name onward; other actions and intents
 * without data are dropped.
 */
package com.quatelor.train.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 应用安装广播（PACKAGE_ADDED / PACKAGE_REPLACED）：把新装应用的包名交给已设置的 MessageListener。
 * 监听器是静态的，所以系统创建的接收器实例也会通知到调用 setOnReceivedMessageListener 的一方。
 */
public class AppInstallReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void OnReceived(String message);
	}

	private static MessageListener messageListener;

	/**
	 * The listener is stored statically, so it replaces any earlier one and is seen by every
	 * receiver instance.
	 */
	public void setOnReceivedMessageListener(MessageListener listener) {
		messageListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			if (intent.getData() == null) {
				return;
			}
			// For data package:com.example.app this yields com.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (messageListener != null && packageName != null) {
				messageListener.OnReceived(packageName);
			}
		}
	}
}
