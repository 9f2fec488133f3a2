package com.quatelor.train.app.activity.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.util.LoadingDialog;

/**
 * Page loading of a web screen (game platform, game page, station list): links on the page's host
 * open in the same view (others in an outside app), the loading dialog shows while a page loads,
 * images are let through once it has loaded, and a failed load shows the reload panel.
 */
public abstract class PageWebViewClient extends WebViewClient {

	private final Activity activity;
	private final WebSettings settings;

	protected PageWebViewClient(Activity activity, WebSettings settings) {
		this.activity = activity;
		this.settings = settings;
	}

	/** The screen's loading dialog, as it is now. */
	protected abstract LoadingDialog loadingDialog();

	/** The screen's reload panel, as it is now. */
	protected abstract View reloadLayout();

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
		if (!activity.isFinishing() && !loadingDialog().isShowing()) {
			loadingDialog().show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		settings.setBlockNetworkImage(false);
		if (loadingDialog().isShowing()) {
			loadingDialog().dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		view.setVisibility(View.GONE);
		reloadLayout().setVisibility(View.VISIBLE);
		if (loadingDialog().isShowing()) {
			loadingDialog().dismiss();
		}
	}
}
