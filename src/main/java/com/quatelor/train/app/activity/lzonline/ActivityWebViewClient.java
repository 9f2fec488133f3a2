/*
 * Drives page loading for the titled web screen, and every link loads inside the same view.
 * Starting a load clears the activity's isFinished flag, records startTime and shows the loading
 * dialog. A finished load sets isFinished and logs how long it took. An error swaps the web view
 * for the reload panel.
 */
package com.quatelor.train.app.activity.lzonline;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatelor.train.app.util.DebugLog;

/**
 * 带标题栏网页的WebViewClient：链接在本页内打开，加载时显示进度框并记下开始时间，
 * 加载完成时关闭进度框、标记 isFinished，出错时隐藏网页、显示重新加载层。
 */
class ActivityWebViewClient extends WebViewClient {

	private final TrainOnlineWithTitleBarWebViewActivity activity;

	ActivityWebViewClient(TrainOnlineWithTitleBarWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the URL ourselves keeps the navigation inside this view.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.isFinished = false;
		activity.startTime = System.currentTimeMillis();
		// The dialog is not shown when the activity is finishing, because showing a dialog on a
		// finishing activity's window can fail.
		if (activity.loadingDialog != null && !activity.isFinishing()) {
			activity.loadingDialog.show();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.isFinished = true;
		// The time is measured from the startTime recorded in onPageStarted. For example, a start
		// at 1000 ms and a finish at 1450 ms logs "450ms".
		DebugLog.log("webview页面加载耗时", (System.currentTimeMillis() - activity.startTime) + "ms");
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		view.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.VISIBLE);
	}
}
