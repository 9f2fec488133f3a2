/*
 * Routes link clicks through WebViewServiceUtil.openOffHost and loads the link in place only when
 * that call declines it. It shows the progress bar between page start and page finish, and calls
 * showLoadFailed on load errors.
 */
package com.quatelor.train.app.activity.lzonline;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.activity.util.WebViewServiceUtil;

/**
 * Keeps same-site links inside TrainOnlineListActivity's WebView, hands other links to an outside
 * app, and shows its reload view when the main
 * page fails.
 */
class TrainOnlineListWebViewClient extends WebViewClient {

	private final TrainOnlineListActivity activity;

	TrainOnlineListWebViewClient(TrainOnlineListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!WebViewServiceUtil.openOffHost(activity, view.getUrl(), url)) {
			view.loadUrl(url);
		}
		// Returns true in both branches, so WebView never loads a link on its own.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This older callback carries no frame information, so any error it reports counts as a
		// main-page failure.
		activity.showLoadFailed();
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Failed subresources leave the page showing; a null request is treated as the main page.
		if (request == null || request.isForMainFrame()) {
			activity.showLoadFailed();
		}
	}
}
