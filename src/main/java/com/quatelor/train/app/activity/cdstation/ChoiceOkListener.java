package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * OK on the choice dialog. For the resume prompt (type 1) playback will start at the saved
 * position, unless the movie is already playing.
 */
class ChoiceOkListener implements View.OnClickListener {

	final StationPlayMoviesActivity activity;
	final int type;

	ChoiceOkListener(StationPlayMoviesActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		if (type == 1) {
			if ((activity.mediaPlayer == null || !activity.mediaPlayer.isPlaying())
					&& activity.playHistory != null) {
				activity.resumePosition = activity.playHistory[1];
			}
			activity.alertDialog.cancel();
		}
	}
}
