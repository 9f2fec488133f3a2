package com.quatelor.train.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.service.MusicPlayService;

import java.util.TimerTask;

/**
 * 音乐缓冲完成后每400毫秒把播放进度（总时长、当前位置、已缓冲长度，毫秒）以消息1发给播放页。
 */
class ProgressTimerTask extends TimerTask {

	private final Handler handler;

	ProgressTimerTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (MusicPlayService.mp == null) {
			return;
		}
		try {
			int duration = MusicPlayService.mp.getDuration();
			Message msg = handler.obtainMessage(1);
			Bundle data = new Bundle();
			data.putInt("duration", duration);
			data.putInt("currentPosition", MusicPlayService.mp.getCurrentPosition());
			// started only once the service reports the buffer full, so all of it is buffered
			data.putInt("bufferCount", duration);
			msg.setData(data);
			handler.sendMessage(msg);
		} catch (IllegalStateException e) {
			// the player is being reset for the next track
		}
	}
}
