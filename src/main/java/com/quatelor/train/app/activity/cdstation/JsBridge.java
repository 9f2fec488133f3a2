package com.quatelor.train.app.activity.cdstation;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the station list pages: play a movie by id, read the session id, and close the
 * screen when the page's returnBack() has nothing left to go back to.
 */
class JsBridge {

	final StationTrainListActivity activity;

	JsBridge(StationTrainListActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void playMovie(final String movieId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.playMovie(movieId);
			}
		});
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
