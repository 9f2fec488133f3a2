/*
 * Posts empty message 2 to the page's uiHandler on each timer run, leaving all UI work to the
 * handler on the main thread.
 */
package com.quatelor.train.app.activity;

import java.util.TimerTask;

/**
 * 每400毫秒通知页面刷新播放进度（消息2）。
 */
class ProgressUpdateTask extends TimerTask {

	private final PlayMoviesActivity activity;

	ProgressUpdateTask(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendEmptyMessage(2);
	}
}
