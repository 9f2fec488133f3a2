package com.quatelor.train.app.activity.game;

import android.view.View;

/**
 * OK on the game platform's message dialog: closes it and runs the page's callback, if any.
 */
class DialogOkListener implements View.OnClickListener {

	final TrainGameMainActivity activity;
	final String callback;

	DialogOkListener(TrainGameMainActivity activity, String callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		if (callback != null && !"".equals(callback) && activity.webView != null) {
			activity.webView.loadUrl("javascript:" + callback
					+ (callback.contains("(") ? "" : "()"));
		}
	}
}
