/*
 * Opens the playlist screen from the music player and copies the player's own "trainno" extra onto
 * the new request.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 音乐播放页的“列表”：打开播放列表，选中的歌曲以结果码20带回（"id"）。
 */
class AboutListClickListener implements OnClickListener {

	private final PlayMusicActivityNew activity;

	AboutListClickListener(PlayMusicActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MusicListActivityNew.class);
		intent.putExtra("trainno", activity.getIntent().getStringExtra("trainno"));
		// Because the list is started for a result (request code 0), its setResult reaches the
		// player.
		activity.startActivityForResult(intent, 0);
	}
}
