package com.quatelor.train.app.activity.lzonline;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quatelor.train.app.util.ShowMessage;

/**
 * Page alerts of the message tab are shown as a toast; the loading dialog closes when the page
 * is complete.
 */
class MessageWebChromeClient extends WebChromeClient {

	final TrainOnMessageFragment fragment;

	MessageWebChromeClient(TrainOnMessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		ShowMessage.showToast(fragment.activity, message);
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (newProgress == 100 && fragment.loadingDialog != null
				&& fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}
	}
}
