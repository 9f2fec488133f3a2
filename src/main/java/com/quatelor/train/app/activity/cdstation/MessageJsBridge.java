package com.quatelor.train.app.activity.cdstation;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;

/**
 * "jsbridge" of the news tab: the page opens a list page in the station list screen and reads the
 * session id.
 */
class MessageJsBridge {

	final MessageFragment fragment;

	MessageJsBridge(MessageFragment fragment) {
		this.fragment = fragment;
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
	public String getSId() {
		return new SharedPreferenceUtils(fragment.activity).getValue("userinfo", "sId", "");
	}
}
