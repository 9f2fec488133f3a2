/*
 * Swaps the play button's image for the replay drawable when the player reports the end of the
 * movie; the player's state is not changed here.
 */
package com.quatelor.train.app.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.quatelor.train.app.R;

/**
 * 播放完毕：按钮换成“重播”图标。
 */
class MovieCompletionListener implements OnCompletionListener {

	private final PlayMoviesActivity activity;

	MovieCompletionListener(PlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.playButtonImage.setImageResource(R.drawable.movie_replay);
	}
}
