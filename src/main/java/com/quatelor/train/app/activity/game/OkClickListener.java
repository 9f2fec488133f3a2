package com.quatelor.train.app.activity.game;

import android.view.View;

/**
 * OK on the game page's dialog: closes it and runs the page's callback, if any.
 */
class OkClickListener implements View.OnClickListener {

	final TrainGameInfoActivity activity;
	final String callback;

	OkClickListener(TrainGameInfoActivity activity, String callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		if (callback != null && !"".equals(callback)) {
			activity.webView.loadUrl("javascript:" + callback
					+ (callback.contains("(") ? "" : "()"));
		}
	}
}
