package com.quatelor.train.app.activity.game;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page loading of the game page screen: links open in the same view, the loading dialog shows
 * while a page loads, images are let through once it has loaded, and a failed load shows the
 * reload panel.
 */
class InfoWebViewClient extends WebViewClient {

	final TrainGameInfoActivity activity;
	final WebSettings settings;

	InfoWebViewClient(TrainGameInfoActivity activity, WebSettings settings) {
		this.activity = activity;
		this.settings = settings;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!activity.isFinishing() && !activity.loadingDialog.isShowing()) {
			activity.loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		settings.setBlockNetworkImage(false);
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		view.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.VISIBLE);
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}
}
