/*
 * Posts message 0 to the playlist page once, then posts message 6 every 60 s for as long as the
 * activity's needReload flag stays true.
 */
package com.quatelor.train.app.activity;

/**
 * 车站WiFi下播放列表页的加载线程：先让页面从播放服务重新读取播放列表（消息0），
 * 之后在页面可见期间每分钟发一次统计（消息6）。
 */
class PlaylistLoadTask implements Runnable {

	private static final long INTERVAL = 60 * 1000L;

	private final MusicListActivityNew activity;

	PlaylistLoadTask(MusicListActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageHandler.sendEmptyMessage(0);
		// The flag is checked only once per minute, so clearing it stops the loop after the
		// current sleep, while an interrupt ends the thread at once.
		while (activity.needReload) {
			activity.messageHandler.sendEmptyMessage(6);
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
