/*
 * Swaps the error panel back for the web view, then reloads whatever page the view currently
 * holds.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 带标题栏网页的“重新加载”：隐藏出错层，重新加载当前网页。
 */
class ReloadClickListener implements OnClickListener {

	private final TrainOnlineWithTitleBarWebViewActivity activity;

	ReloadClickListener(TrainOnlineWithTitleBarWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reloadLayout.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
		// reload uses the web view's current URL, so this listener keeps no address of its own.
		activity.webView.reload();
	}
}
