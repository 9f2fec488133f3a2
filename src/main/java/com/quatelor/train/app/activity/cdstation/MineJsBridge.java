/*
 * Exposes mine-tab fragment actions to page script. Most calls go straight to the fragment on the
 * WebView's script thread, while openTrainList and refresh are posted to the UI thread.
 */
package com.quatelor.train.app.activity.cdstation;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the mine tab: login record, logout prompt, user centre, waiting dialog, list pages,
 * download manager, reload, and the session id.
 */
class MineJsBridge {

	final MineFragment fragment;

	MineJsBridge(MineFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void saveLoginRecord(String username, String pwd) {
		// Runs on the WebView's script thread, not the UI thread, as do the other direct calls
		// below, so the fragment methods they reach must cope with that.
		fragment.saveLoginRecord(username, pwd);
	}

	@JavascriptInterface
	public void sendShowLogoutDialog() {
		fragment.sendShowLogoutDialog();
	}

	@JavascriptInterface
	public void openUserCenter() {
		fragment.openUserCenter();
	}

	@JavascriptInterface
	public void sendShowProgress() {
		fragment.sendShowProgress();
	}

	@JavascriptInterface
	public void sendHideProgress() {
		fragment.sendHideProgress();
	}

	@JavascriptInterface
	public void openTrainList(final String url) {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.openTrainList(url);
			}
		});
	}

	@JavascriptInterface
	public void openDownloadManager() {
		fragment.openDownloadManager();
	}

	@JavascriptInterface
	public void refresh() {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.refresh();
			}
		});
	}

	@JavascriptInterface
	public String getSId() {
		// Returns the stored session id from the userinfo preferences, or an empty string when
		// none is saved.
		return new SharedPreferenceUtils(fragment.activity).getValue("userinfo", "sId", "");
	}
}
