/*
 * Runs on whatever thread posts it and only sends empty message 23 to the handler it was given.
 */
package com.quatelor.train.app.activity.lzonline;

import android.os.Handler;

/**
 * 未登录提示之前先关掉"正在加载"框（消息23）。
 */
class LoginPromptTask implements Runnable {

	private final Handler handler;

	LoginPromptTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(23);
	}
}
