/*
 * Click handler that closes the station list activity's notice.
 */
package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * Closes the station list screen's one-button notice.
 */
class DialogDismissListener implements View.OnClickListener {

	final StationTrainListActivity activity;

	DialogDismissListener(StationTrainListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The field is read at click time, so whatever dialog it holds then is the one closed.
		activity.dialog.dismiss();
	}
}
