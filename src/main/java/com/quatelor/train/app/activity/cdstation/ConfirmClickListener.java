package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * OK on the one-button notice of the home fragment or of the player: closes the notice.
 */
class ConfirmClickListener implements View.OnClickListener {

	final ServiceFragment fragment;
	final StationPlayMoviesActivity activity;

	ConfirmClickListener(ServiceFragment fragment) {
		this.fragment = fragment;
		this.activity = null;
	}

	ConfirmClickListener(StationPlayMoviesActivity activity) {
		this.fragment = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (fragment != null) {
			fragment.alertDialog.dismiss();
		} else {
			activity.alertDialog.dismiss();
		}
	}
}
