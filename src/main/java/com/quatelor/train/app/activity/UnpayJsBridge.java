/*
 * Each call from the page's JavaScript builds a new WxpayEntryUtil for the activity and its
 * handler and passes the order id and post URL to unpay unchanged.
 */
package com.quatelor.train.app.activity;

import android.webkit.JavascriptInterface;

import com.quatelor.train.app.activity.util.WxpayEntryUtil;

/**
 * 银联支付页的JS接口（"jsbridge"）：网页发起银联支付，结果页的HTML以消息50交回页面，失败为51。
 */
class UnpayJsBridge {

	private final UnpayActivity activity;

	UnpayJsBridge(UnpayActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void unpay(String orderId, String postUrl) {
		new WxpayEntryUtil(activity, activity.handler).unpay(orderId, postUrl);
	}
}
