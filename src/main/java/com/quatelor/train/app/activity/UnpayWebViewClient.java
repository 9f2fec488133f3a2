/*
 * Keeps the payment page's navigation inside its WebView, allows network images once a page has
 * finished loading, and reports load errors to the activity as message 51.
 */
package com.quatelor.train.app.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 银联支付页的WebViewClient：链接在本页内打开；页面加载完成后放开网络图片的加载。
 */
class UnpayWebViewClient extends WebViewClient {

	private final UnpayActivity activity;
	private final WebSettings settings;

	UnpayWebViewClient(UnpayActivity activity, WebSettings settings) {
		this.activity = activity;
		this.settings = settings;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Images come from the network only after this call on the settings object that the
		// activity passed in.
		settings.setBlockNetworkImage(false);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only the message is sent here; any loading dialog is left to the handler.
		activity.handler.sendEmptyMessage(51);
	}
}
