package com.quatelor.train.app.activity.lzonline;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.activity.util.WebViewServiceUtil;

/**
 * Page loading of the message tab: links on the page's host open in the same view (others in an
 * outside app), the loading dialog shows while a
 * page loads, images are let through and the tab is marked loaded once the page is in, and a
 * failed load shows the reload panel.
 */
class MessageWebViewClient extends WebViewClient {

	final TrainOnMessageFragment fragment;
	final WebSettings settings;
	private boolean failed;

	MessageWebViewClient(TrainOnMessageFragment fragment, WebSettings settings) {
		this.fragment = fragment;
		this.settings = settings;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!WebViewServiceUtil.openOffHost(view.getContext(), view.getUrl(), url)) {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		failed = false;
		if (fragment.isVisible() && fragment.loadingDialog != null
				&& !fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		settings.setBlockNetworkImage(false);
		fragment.loaded = !failed;
		if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		failed = true;
		fragment.loaded = false;
		view.setVisibility(View.GONE);
		fragment.reloadLayout.setVisibility(View.VISIBLE);
		if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
			fragment.loadingDialog.dismiss();
		}
	}
}
