/*
 * Confirms an About-page prompt. The intent may be null to skip navigation, and finishSource
 * decides whether the screen that raised the prompt also closes.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 关于页提示框的确定按钮：有目标页面时打开它，需要时关闭发起页面，最后关闭提示框。
 */
class DialogButtonListener implements OnClickListener {

	private final AboutActivity activity;
	private final Intent intent;
	private final Activity source;
	private final boolean finishSource;
	private final AlertDialog dialog;

	DialogButtonListener(AboutActivity activity, Intent intent, Activity source, boolean finishSource, AlertDialog dialog) {
		this.activity = activity;
		this.intent = intent;
		this.source = source;
		this.finishSource = finishSource;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The start is requested before source is finished, so the new screen is already requested
		// even when source is this About screen; the dialog is dismissed last in every case.
		if (intent != null) {
			activity.startActivity(intent);
		}
		if (finishSource) {
			source.finish();
		}
		dialog.dismiss();
	}
}
