package com.quatelor.train.app.activity.cdstation;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.util.LoadingDialog;

/**
 * Page loading of a station web tab (find, news, mine): links on the page's host open in the same
 * view (others in an outside app), the loading
 * dialog shows while a page loads, images are let through and the tab is marked loaded once the
 * page is in, and a failed load shows the reload panel.
 */
abstract class TabWebViewClient extends WebViewClient {

	private final Fragment fragment;
	private final WebSettings settings;
	private final LoadingDialog loadingDialog;
	private final View reloadLayout;
	private boolean failed;

	TabWebViewClient(Fragment fragment, WebSettings settings, LoadingDialog loadingDialog, View reloadLayout) {
		this.fragment = fragment;
		this.settings = settings;
		this.loadingDialog = loadingDialog;
		this.reloadLayout = reloadLayout;
	}

	/** Marks the tab's page as loaded or not. */
	abstract void setLoaded(boolean loaded);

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
		if (fragment.isVisible() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		settings.setBlockNetworkImage(false);
		if (!failed) {
			setLoaded(true);
		}
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		failed = true;
		setLoaded(false);
		view.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
