package com.quatelor.train.app.activity.cdstation;

import android.media.MediaPlayer;

import com.quatelor.train.app.R;

/**
 * The movie has played to the end: the play button turns into the replay button.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {

	final StationPlayMoviesActivity activity;

	CompletionListener(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.playButtonImage.setImageResource(R.drawable.movie_replay);
	}
}
