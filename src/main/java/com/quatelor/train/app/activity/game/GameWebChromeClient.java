package com.quatelor.train.app.activity.game;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Page alerts of the game platform are shown in the app's one-button dialog; the loading dialog
 * closes when the page is complete.
 */
class GameWebChromeClient extends WebChromeClient {

	final TrainGameMainActivity activity;

	GameWebChromeClient(TrainGameMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		activity.showMessageDialog(message, 1, "", "", "确定", "");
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
