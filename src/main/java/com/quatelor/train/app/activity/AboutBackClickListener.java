/*
 * Closes the music player screen when its title-bar back control is tapped, by finishing the held
 * activity and doing nothing else.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 音乐播放页标题栏的返回：关闭播放页（音乐继续在服务中播放）。
 */
class AboutBackClickListener implements OnClickListener {

	private final PlayMusicActivityNew activity;

	AboutBackClickListener(PlayMusicActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
