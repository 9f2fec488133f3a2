/*
 * Uses the tapped position to pick an id from musicIds and returns that id to the player with
 * result 20.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * 播放列表中点选一首歌：以结果码20把歌曲 id（"id"）交回播放页，并关闭列表。
 */
class ListItemClickListener implements OnItemClickListener {

	private final MusicListActivityNew activity;

	ListItemClickListener(MusicListActivityNew activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An out-of-range position, such as 5 when there are four ids, returns without setting a
		// result instead of throwing.
		if (position < 0 || position >= activity.musicIds.size()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("id", activity.musicIds.get(position).intValue());
		activity.setResult(20, data);
		activity.finish();
	}
}
