package com.quatelor.train.app.activity.lzonline;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.util.GetUserInfo;

/**
 * "jsbridge" of the message tab: the page opens a message's page in the train-online list
 * screen and reads the session id.
 */
class MessageJsBridge {

	final TrainOnMessageFragment fragment;

	MessageJsBridge(TrainOnMessageFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void openTrainList(final String url) {
		fragment.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.openUrl(url);
			}
		});
	}

	@JavascriptInterface
	public String getSId() {
		return GetUserInfo.getUerSid(fragment.activity);
	}
}
