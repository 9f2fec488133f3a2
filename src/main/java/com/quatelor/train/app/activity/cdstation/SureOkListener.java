/*
 * Click handler that closes exactly the dialog passed in at construction.
 */
package com.quatelor.train.app.activity.cdstation;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the one-button notice dialog.
 */
class SureOkListener implements View.OnClickListener {

	final StationPlayMoviesActivity activity;
	final Dialog dialog;

	SureOkListener(StationPlayMoviesActivity activity, Dialog dialog) {
		this.activity = activity;
		// The dialog is stored per instance, so each notice needs its own listener.
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
