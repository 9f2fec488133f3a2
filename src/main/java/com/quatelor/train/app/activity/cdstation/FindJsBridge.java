package com.quatelor.train.app.activity.cdstation;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the find tab: the page opens a movie, an app or game detail, or a song, and reads
 * the session id.
 */
class FindJsBridge {

	final FindFragment fragment;

	FindJsBridge(FindFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void openMovie(final String movieId) {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.openMovie(movieId);
			}
		});
	}

	@JavascriptInterface
	public void openDetail(final String type, final String id) {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.openDetail(type, id);
			}
		});
	}

	@JavascriptInterface
	public void openMusic(final String musicId) {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.openMusic(musicId);
			}
		});
	}

	@JavascriptInterface
	public String getSId() {
		return new SharedPreferenceUtils(fragment.activity).getValue("userinfo", "sId", "");
	}
}
