package com.quatelor.train.app.activity.cdstation;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Page alerts of the station list screen are shown in the app's one-button dialog; the loading
 * dialog closes when the page is complete.
 */
class GameChromeClient extends WebChromeClient {

	final StationTrainListActivity activity;

	GameChromeClient(StationTrainListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		activity.showDialog(message, "确定");
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100 && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}
}
