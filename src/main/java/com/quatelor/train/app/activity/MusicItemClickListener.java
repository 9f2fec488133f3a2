/*
 * On a tap in the favorites list, queues the whole list in MusicPlayService, adds the tapped track
 * under its numeric id, and asks DownloadHelper to request that track.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quatelor.train.app.activity.util.DownloadHelper;
import com.quatelor.train.app.service.MusicPlayService;

import java.util.Map;

/**
 * 点选收藏的歌曲：收藏列表放入播放列表，再按网络情况播放（指定WiFi下打开播放页，
 * 否则以消息35/36/37提示去设置或下载多米）。
 */
class MusicItemClickListener implements OnItemClickListener {

	private final MusicLikeActivityNew activity;

	MusicItemClickListener(MusicLikeActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside likeMusicList are ignored instead of letting get() throw
		// IndexOutOfBoundsException.
		if (position < 0 || position >= activity.likeMusicList.size()) {
			return;
		}
		Map<String, String> music = activity.likeMusicList.get(position);
		MusicPlayService.addMoreMusic(activity.likeMusicList);
		// The "id" value must be numeric, or parseInt throws NumberFormatException before the
		// request is made.
		MusicPlayService.addToMusicList(Integer.parseInt(music.get("id")), music);
		// A new helper is made for each tap; it reports back through the activity's
		// messageHandler.
		new DownloadHelper(activity, activity.messageHandler).requestMusic(music.get("id"), music.get("music_name"));
	}
}
