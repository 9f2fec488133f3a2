/*
 * Closes the playlist without calling setResult, so the player gets the default canceled result
 * instead of 20.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 播放列表页的返回：关闭页面。
 */
class ListBackClickListener implements OnClickListener {

	private final MusicListActivityNew activity;

	ListBackClickListener(MusicListActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
