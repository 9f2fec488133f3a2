/*
 * Keeps the order page's links inside its own WebView, shows the activity's loadingDialog while a
 * page loads, and swaps the WebView for reloadLayout when loading fails.
 */
package com.quatelor.train.app.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 订单页的WebViewClient：链接在本页内打开，加载时显示进度框，出错时显示重新加载层。
 */
class OrderWebViewClient extends WebViewClient {

	private final OrderWebviewActivity activity;

	OrderWebViewClient(OrderWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL into the same view and returning true keeps navigation inside this page
		// instead of handing the link to another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The dialog is not shown while the activity is finishing, because its window is being
		// torn down.
		if (activity.loadingDialog != null && !activity.isFinishing()) {
			activity.loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
		}
		// ReloadClickListener reverses these two visibility changes when the user retries.
		view.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.VISIBLE);
	}
}
