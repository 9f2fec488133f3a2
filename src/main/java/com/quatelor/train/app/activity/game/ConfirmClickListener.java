package com.quatelor.train.app.activity.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

/**
 * OK on the about screen's notice: closes it, opens the given screen if there is one, and closes
 * the calling screen when asked to.
 */
class ConfirmClickListener implements View.OnClickListener {

	final TrainGameAboutActivity host;
	final Intent intent;
	final Activity activity;
	final boolean closeOnConfirm;
	final Dialog dialog;

	ConfirmClickListener(TrainGameAboutActivity host, Intent intent, Activity activity,
			boolean closeOnConfirm, Dialog dialog) {
		this.host = host;
		this.intent = intent;
		this.activity = activity;
		this.closeOnConfirm = closeOnConfirm;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (intent != null) {
			activity.startActivity(intent);
		}
		if (closeOnConfirm) {
			activity.finish();
		}
	}
}
