/*
 * First asks loginManager for the favorites using the screen's callback. It then loops while
 * needReload is true, posting message 6 before each one-minute sleep; an interrupt ends the
 * thread.
 */
package com.quatelor.train.app.activity;

/**
 * 车站WiFi下收藏页的加载线程：重新查询收藏列表（结果为消息0），之后在页面可见期间每分钟发一次统计（消息6）。
 */
class FavoriteLoadTask implements Runnable {

	private static final long INTERVAL = 60 * 1000L;

	private final MusicLikeActivityNew activity;

	FavoriteLoadTask(MusicLikeActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loginManager.getFavoritMusic(activity.loginCallback);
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
