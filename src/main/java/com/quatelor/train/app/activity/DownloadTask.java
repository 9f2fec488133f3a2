/*
 * Runs the Duomi client download on its own Runnable. It passes url only when the value starts
 * with "http" and passes "" otherwise, for example for a relative path.
 */
package com.quatelor.train.app.activity;

/**
 * 收藏页的多米客户端下载：地址是 http 链接时直接下载，否则由门户给出多米安装包的地址。
 */
class DownloadTask implements Runnable {

	private final MusicLikeActivityNew activity;
	private final String url;
	private final String musicId;
	private final String logPage;
	private final String dialogType;
	private final String downloadFailType;
	private final String infoFrom;
	private final String statFrom;

	DownloadTask(MusicLikeActivityNew activity, String url, String musicId, String logPage, String dialogType,
			String downloadFailType, String infoFrom, String statFrom) {
		this.activity = activity;
		this.url = url;
		this.musicId = musicId;
		this.logPage = logPage;
		this.dialogType = dialogType;
		this.downloadFailType = downloadFailType;
		this.infoFrom = infoFrom;
		this.statFrom = statFrom;
	}

	@Override
	public void run() {
		// A null url is treated the same as a non-link, so startsWith is never called on null.
		boolean isLink = url != null && url.startsWith("http");
		activity.loginManager.DownDUOMIapp(isLink ? url : "");
	}
}
