package com.quatelor.train.app.activity.game;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the game platform pages: switch tab by URL or type, download a game (by id through
 * its detail, or by APK URL), open the user centre, show a message dialog, ask to leave the app
 * (what 1), and read the session id.
 */
class GameJsBridge {

	final TrainGameMainActivity activity;

	GameJsBridge(TrainGameMainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void openUrl(final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void openUrlWithType(final String url, final String type) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openUrlWithType(url, type);
			}
		});
	}

	@JavascriptInterface
	public void getDownloadDetail(String aid) {
		activity.getDownloadDetail(aid);
	}

	@JavascriptInterface
	public void downloadApp(final String downloadUrl, final String name) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.downloadApp(downloadUrl, name);
			}
		});
	}

	@JavascriptInterface
	public void openUserCenter(String url, String type) {
		activity.openUserCenter(url, type);
	}

	@JavascriptInterface
	public void showMessageDialog(final String message, final int buttonType, final String typea,
			final String typeb, final String buttonTitle1, final String buttonTitle2) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showMessageDialog(message, buttonType, typea, typeb, buttonTitle1,
						buttonTitle2);
			}
		});
	}

	@JavascriptInterface
	public void isExit() {
		activity.handler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	public String getSId() {
		return new SharedPreferenceUtils(activity).getValue("userinfo", "sId", "");
	}
}
