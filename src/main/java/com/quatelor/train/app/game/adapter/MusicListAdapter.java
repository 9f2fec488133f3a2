/*
 * Backs a ListView of songs. Each row looks up the song in music_list by the id found at the same
 * position in musicIdList, and shows its name and singer. A row gets a highlight colour when its
 * "id" equals MusicPlayService.playingId. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.service.MusicPlayService;

import java.util.List;
import java.util.Map;

public class MusicListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Maps a song id to that song's fields ("id", "music_name", "singer_name"), while musicIdList
	 * fixes the display order.
	 */
	private Map<Integer, Map<String, String>> music_list;
	private List<Integer> musicIdList;
	
	public MusicListAdapter(Context context,
			Map<Integer, Map<String, String>> music_list,List<Integer> musicIdList) {
		this.context = context;
		this.music_list = music_list;
		this.musicIdList = musicIdList;
	}

	@Override
	public int getCount() {
		// The count comes from the map, but getView indexes musicIdList by position, so the list
		// needs at least as many entries as the map.
		return music_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Fresh views are inflated once and their child views cached in the tag; recycled views
		// reuse that holder.
		if ( convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.music_list_item_new, null);
			viewHolder = new ViewHolder();
			viewHolder.list_current = (ImageView) convertView.findViewById(R.id.list_current);
			viewHolder.music_name = (TextView) convertView.findViewById(R.id.music_name);
			viewHolder.singer_name = (TextView) convertView.findViewById(R.id.singer_name);
			viewHolder.music_time = (TextView) convertView.findViewById(R.id.music_timeTV);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> currentData = music_list.get(musicIdList.get(position));
		// The "id" value must parse as an integer. Because both branches set the background, a
		// recycled row never keeps an old highlight.
		if(MusicPlayService.playingId == Integer.parseInt(currentData.get("id"))){
			
			viewHolder.list_current.setBackgroundColor(context.getResources().getColor(R.color.music_list_crrent));
		}else{
			viewHolder.list_current.setBackgroundColor(Color.TRANSPARENT);
		}
		
		viewHolder.music_name.setText(currentData.get("music_name"));
		viewHolder.singer_name.setText(currentData.get("singer_name"));
		
		return convertView;
	}


	class ViewHolder {
		ImageView list_current;
		TextView music_name;
		TextView singer_name;
		TextView music_time;
	}
}
