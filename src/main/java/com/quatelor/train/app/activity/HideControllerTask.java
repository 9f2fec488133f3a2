/*
 * Only posts message 3 from the Timer thread to uiHandler; the player decides on the UI thread
 * whether to hide the controls.
 */
package com.quatelor.train.app.activity;

import java.util.TimerTask;

/**
 * 横屏时定时隐藏控制条：通知页面（消息3），由页面判断是否已过4秒。
 */
class HideControllerTask extends TimerTask {

	private final PlayMoviesActivity activity;

	HideControllerTask(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendEmptyMessage(3);
	}
}
