/*
 * Keeps the payment page's loadingDialog in step with WebView progress: it is shown below 100 and
 * dismissed at 100.
 */
package com.quatelor.train.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 银联支付页的WebChromeClient：加载过程中显示进度框，加载完毕关闭。
 */
class UnpayChromeClient extends WebChromeClient {

	private final UnpayActivity activity;

	UnpayChromeClient(UnpayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (activity.loadingDialog == null) {
			return;
		}
		if (newProgress < 100) {
			// The isShowing check avoids calling show on every progress tick, and the isFinishing
			// check keeps the dialog off a closing window.
			if (!activity.loadingDialog.isShowing() && !activity.isFinishing()) {
				activity.loadingDialog.show();
			}
		} else {
			activity.loadingDialog.dismiss();
		}
	}
}
