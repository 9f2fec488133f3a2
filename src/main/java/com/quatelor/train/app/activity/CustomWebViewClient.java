/*
 * Keeps the city web shell's navigation inside one WebView and records its state on
 * SelectCityActivity. It sets currentUrl for in-site links and calls showLoading and hideLoading
 * around each page. It also maintains finishOnBack: a page start clears it and an error sets it.
 */
package com.quatelor.train.app.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.activity.util.WebViewServiceUtil;

/**
 * 门户网页壳的WebViewClient：本站链接在本页内打开并记为当前地址（外站链接交给外部应用）；加载时显示进度框（消息22），
 * 加载完关闭（消息23）；出错时显示“重新加载”层。
 */
class CustomWebViewClient extends WebViewClient {

	private final SelectCityActivity activity;

	CustomWebViewClient(SelectCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Both paths return true, so the WebView never follows a link on its own; a link that
		// WebViewServiceUtil handles off-host is not loaded here at all.
		if (WebViewServiceUtil.openOffHost(activity, view.getUrl(), url)) {
			return true;
		}
		activity.currentUrl = url;
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.finishOnBack = false;
		activity.showLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.hideLoading();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.hideLoading();
		// The failed WebView is hidden behind the reload layout instead of showing the error page.
		view.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.VISIBLE);
		// The error page has no returnBack() for Back to call: Back closes the shell.
		activity.finishOnBack = true;
	}
}
