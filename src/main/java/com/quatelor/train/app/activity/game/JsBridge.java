package com.quatelor.train.app.activity.game;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the game pages: dialogs, download detail and download, install check, user
 * centre, logout, local notice of a new message, clearing the image cache (what 1), the session
 * id, and closing the screen when the page's returnBack() has nothing left to go back to.
 */
class JsBridge {

	final TrainGameInfoActivity activity;

	JsBridge(TrainGameInfoActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void showDialog(final String prompt, final int type, final String urlok,
			final String urlcancle, final String isok, final String isno) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showDialog(prompt, type, urlok, urlcancle, isok, isno);
			}
		});
	}

	@JavascriptInterface
	public void requestDetail(String appId) {
		activity.requestDetail(appId);
	}

	@JavascriptInterface
	public void downloadApp(final String appUrl, final String appName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.downloadApp(appUrl, appName);
			}
		});
	}

	@JavascriptInterface
	public String checkInstalled(String packageName, String js) {
		return activity.checkInstalled(packageName, js);
	}

	@JavascriptInterface
	public void openUserCenter(String url, String event) {
		activity.openUserCenter(url, event);
	}

	@JavascriptInterface
	public void exitLogin() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.exitLogin();
			}
		});
	}

	@JavascriptInterface
	public void notifyMessage(final String message, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.notifyMessage(message, url);
			}
		});
	}

	@JavascriptInterface
	public void clearCache() {
		activity.handler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	public String getSId() {
		return new SharedPreferenceUtils(activity).getValue("userinfo", "sId", "");
	}

	@JavascriptInterface
	public void goBack() {
		activity.finish();
	}
}
