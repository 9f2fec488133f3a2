/*
 * Hands the song id to the activity's setSongId first, then starts the slide-out of musicDialog,
 * so closing begins only after the song is chosen.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 歌曲弹框的"播放"：播放这首歌（消息40），收起弹框。
 */
class MusicDialogPlayListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final String id;

	MusicDialogPlayListener(TrainOnlineWebviewActivity activity, String id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		activity.setSongId(id);
		activity.musicDialog.startAnimation(activity.slideOutAnimation);
	}
}
