/*
 * Reverses the error state set by OrderWebViewClient: it hides reloadLayout, shows the WebView
 * again and reloads the current page in that order.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 订单页“重新加载”：隐藏出错层，重新加载当前网页。
 */
class ReloadClickListener implements OnClickListener {

	private final OrderWebviewActivity activity;

	ReloadClickListener(OrderWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reloadLayout.setVisibility(View.GONE);
		activity.webView.setVisibility(View.VISIBLE);
		activity.webView.reload();
	}
}
