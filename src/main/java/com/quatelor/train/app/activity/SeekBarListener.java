/*
 * Passes the seek bar's progress to MusicPlayService.playTo only on release, so dragging does not
 * seek on every change; the bar's range must use the same unit as the player.
 */
package com.quatelor.train.app.activity;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.quatelor.train.app.service.MusicPlayService;

/**
 * 音乐进度条：松手时让播放服务跳到所选位置（毫秒）。
 */
class SeekBarListener implements OnSeekBarChangeListener {

	private final PlayMusicActivityNew activity;

	SeekBarListener(PlayMusicActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MusicPlayService.playTo(seekBar.getProgress());
	}
}
