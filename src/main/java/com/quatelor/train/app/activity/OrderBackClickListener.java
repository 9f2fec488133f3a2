/*
 * Sends a tap on the title-bar back button through the activity's onBackPressed, so it follows the
 * same handling as the hardware back key.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 订单页标题栏的返回：与返回键相同（网页后退或关闭页面）。
 */
class OrderBackClickListener implements OnClickListener {

	private final OrderWebviewActivity activity;

	OrderBackClickListener(OrderWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
