/*
 * Serves rows straight from the activity's likeMusicList, reusing row views through a ViewHolder,
 * and highlights the row whose id matches MusicPlayService.playingId.
 */
package com.quatelor.train.app.activity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.service.MusicPlayService;

/**
 * 收藏音乐列表的适配器：歌名、歌手，正在播放的一行标出颜色。
 */
class MusicLikeAdapter extends BaseAdapter {

	private final MusicLikeActivityNew activity;
	/**
	 * The inflater is created once from the activity and reused for every new row.
	 */
	private final LayoutInflater inflater;

	MusicLikeAdapter(MusicLikeActivityNew activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The count is read live from the activity's list, so the activity has to call
		// notifyDataSetChanged after changing it.
		return activity.likeMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.likeMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view is inflated only when there is none to recycle; the holder is stored as
		// the view's tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_list_item_new, parent, false);
			holder = new ViewHolder();
			holder.musicName = (TextView) convertView.findViewById(R.id.music_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
			holder.current = (ImageView) convertView.findViewById(R.id.list_current);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String id = activity.likeMusicList.get(position).get("id");
		// playingId is compared as a string, so a row whose "id" is null never matches, because
		// equals(null) is false.
		if (String.valueOf(MusicPlayService.playingId).equals(id)) {
			holder.current.setBackgroundColor(activity.getResources().getColor(R.color.music_list_crrent));
		} else {
			// The transparent reset is needed because a recycled row may still carry the highlight
			// of a previously playing row.
			holder.current.setBackgroundColor(Color.TRANSPARENT);
		}
		holder.musicName.setText(activity.likeMusicList.get(position).get("music_name"));
		holder.singerName.setText(activity.likeMusicList.get(position).get("singer_name"));
		return convertView;
	}

	private static class ViewHolder {
		TextView musicName;
		TextView singerName;
		ImageView current;
	}
}
