/*
 * Loops while the player's isActive flag is true, posting message 6 and then sleeping a minute.
 * The flag is checked only between sleeps, and an interrupt ends the loop at once.
 */
package com.quatelor.train.app.activity;

/**
 * 车站WiFi下播放页可见期间的统计线程：立即、之后每分钟发一次消息6（上报统计），页面不可见时结束。
 */
class LoadMusicTask implements Runnable {

	private static final long INTERVAL = 60 * 1000L;

	private final PlayMusicActivityNew activity;

	LoadMusicTask(PlayMusicActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		while (activity.isActive) {
			activity.handler.sendEmptyMessage(6);
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
