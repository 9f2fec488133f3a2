package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * Cancel on the choice dialog. For the resume prompt (type 1) playback starts from the beginning.
 */
class ChoiceCancelListener implements View.OnClickListener {

	final StationPlayMoviesActivity activity;
	final int type;

	ChoiceCancelListener(StationPlayMoviesActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		if (type == 1) {
			activity.resumePosition = 0;
			activity.alertDialog.cancel();
		}
	}
}
