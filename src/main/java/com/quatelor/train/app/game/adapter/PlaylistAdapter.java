/*
 * Rows follow musicIds order, and each song is looked up in playlistMap by its id. The music id
 * also serves as the row's item id.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.service.MusicPlayService;

import java.util.List;
import java.util.Map;

/**
 * 播放列表：按播放顺序 musicIds 显示 playlistMap 中每首歌的歌名、歌手和时长，正在播放的一首高亮。
 * 保存的是播放服务共享的 Map 和 List 本身，notifyDataSetChanged 即可看到服务的改动。
 */
public class PlaylistAdapter extends BaseAdapter {

	private Map<Integer, Map<String, String>> playlistMap;
	private List<Integer> musicIds;
	private LayoutInflater inflater;

	public PlaylistAdapter(Context context, Map<Integer, Map<String, String>> playlistMap, List<Integer> musicIds) {
		this.playlistMap = playlistMap;
		this.musicIds = musicIds;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return musicIds == null ? 0 : musicIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an id that has no entry in playlistMap.
		return playlistMap.get(musicIds.get(position));
	}

	@Override
	public long getItemId(int position) {
		return musicIds.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.playlist_item, parent, false);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.playlist_item_nameTV);
			holder.singerTV = (TextView) convertView.findViewById(R.id.playlist_item_singerTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.playlist_item_timeTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Integer id = musicIds.get(position);
		// An id missing from playlistMap, or a song with no music_time, shows empty text instead
		// of failing.
		Map<String, String> music = playlistMap.get(id);
		holder.nameTV.setText(music == null ? "" : music.get("music_name"));
		holder.singerTV.setText(music == null ? "" : music.get("singer_name"));
		holder.timeTV.setText(music == null || music.get("music_time") == null ? "" : music.get("music_time"));
		// The highlight is compared with the static playingId on every bind. When playback moves
		// to another song, the list must be rebound for the blue name to move. All other rows are
		// reset to black because recycled rows keep their old color.
		int color = id != null && id.intValue() == MusicPlayService.playingId ? Color.rgb(64, 155, 228) : Color.BLACK;
		holder.nameTV.setTextColor(color);
		return convertView;
	}

	static class ViewHolder {
		TextView nameTV;
		TextView singerTV;
		TextView timeTV;
	}
}
