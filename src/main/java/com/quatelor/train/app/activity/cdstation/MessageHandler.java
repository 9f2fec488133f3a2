/*
 * Handles messages posted to MessageFragment's handler on the thread of its looper: code 5 sends a
 * user action record for the news page, code 30 opens a system settings screen, and other codes
 * are ignored.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.UserActionUtil;

class MessageHandler extends Handler {

	final MessageFragment host;

	MessageHandler(MessageFragment host) {
		this.host = host;
	}
	@SuppressLint("NewApi")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// 列表统计
		case 5:
			UserActionGame statParams=new UserActionGame();
			statParams.setType("107");
			statParams.setPid("0");
			statParams.setPageurl("/news/index");
			// The location comes from the trainNo field of the static ServiceFragment.instance.
			statParams.setLocation(ServiceFragment.instance.trainNo);
			statParams.setFlag("1");
			UserActionUtil.sendUserActionGame(host.activity, statParams, 4);
			break;
		// 网络设置快捷跳转
		case 30:
		// 根据手机Android版本的判别，去调用不同的设置页面
		Intent networkSettingIntent;
		// API levels above 10 get the general settings screen; older ones get the wireless
		// settings screen.
		if (Build.VERSION.SDK_INT > 10) { // 3.0以上
			networkSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			networkSettingIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		host.startActivity(networkSettingIntent);
		break;
		default:
			break;
		}
	}

}
