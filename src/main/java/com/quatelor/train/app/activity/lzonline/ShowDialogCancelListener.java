/*
 * Dismisses the dialog it was given and, when the page supplied a script, runs that script by
 * loading javascript: plus the script into the activity's web view.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 网页发起的确认框的"取消"：关闭确认框，再在网页里执行网页交给这个按钮的脚本（为空时不执行）。
 */
class ShowDialogCancelListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final Dialog dialog;
	private final String script;

	ShowDialogCancelListener(TrainOnlineWebviewActivity activity, Dialog dialog, String script) {
		this.activity = activity;
		this.dialog = dialog;
		this.script = script;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (script != null && !"".equals(script)) {
			// For the script foo() the loaded URL is javascript:foo(); the dialog is always closed
			// first, whatever the script does.
			activity.webView.loadUrl("javascript:" + script);
		}
	}
}
