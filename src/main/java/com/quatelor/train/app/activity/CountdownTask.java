/*
 * Runs on the Timer's thread, so it only changes count and posts message 5; the screen's handler
 * acts on the UI thread.
 */
package com.quatelor.train.app.activity;

import java.util.TimerTask;

/**
 * 启动页倒计时：每秒减一并通知页面（消息5），计数小于0时页面跳转。
 */
class CountdownTask extends TimerTask {

	private final StartActivity activity;

	CountdownTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.count--;
		activity.handler.sendEmptyMessage(5);
	}
}
