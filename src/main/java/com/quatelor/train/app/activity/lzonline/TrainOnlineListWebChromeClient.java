/*
 * Forwards each loading percentage to the activity's progress bar, and shows the page's own title
 * only when the activity's titleStr is empty.
 */
package com.quatelor.train.app.activity.lzonline;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Loading progress of TrainOnlineListActivity, and the page's own title when the starter gave
 * none.
 */
class TrainOnlineListWebChromeClient extends WebChromeClient {

	private final TrainOnlineListActivity activity;

	TrainOnlineListWebChromeClient(TrainOnlineListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// A title given by the starter always wins, and a null title from WebView leaves the
		// header unchanged.
		if (TextUtils.isEmpty(activity.titleStr) && title != null) {
			activity.titleTV.setText(title);
		}
	}
}
