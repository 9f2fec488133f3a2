/*
 * Finishes the music play page when the back control on its failure layer is tapped; playback
 * itself is not stopped here.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 音乐播放页加载失败层的返回：关闭播放页（音乐继续在服务中播放）。
 */
class ReloadBackClickListener implements OnClickListener {

	private final PlayMusicActivityNew activity;

	ReloadBackClickListener(PlayMusicActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
