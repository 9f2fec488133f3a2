/*
 * Shows comment rows of nickname, text and time from a list of object maps. Rows reuse views
 * through a ViewHolder stored in the view tag. A Handler in the adapter turns a message with what
 * 0 into a toast announcing that a named item has started downloading.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;

import java.util.HashMap;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String, Object>> data;

	/**
	 * The ListView argument is not stored; only the context and the data list are kept.
	 */
	public CommentListAdapter(Context context,
			List<HashMap<String, Object>> data, ListView listView) {

		this.context = context;

		this.data = data;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
	 * that thread must have one, which the main thread does.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// msg.obj must be non-null, since its toString becomes the toast's name.
				String nameString = msg.obj.toString();
				Toast.makeText(context,
						nameString + "开始下载", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class ViewHolder {
		TextView nickTV;

		ImageView iv;

		TextView contentTV;

		TextView timeTV;

		ProgressBar downloadpro;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item,
					null);
			viewHolder = new ViewHolder();

			viewHolder.nickTV = (TextView) convertView
					.findViewById(R.id.comment_item_nickTV);
			viewHolder.contentTV = (TextView) convertView
					.findViewById(R.id.comment_item_comentTV);
			viewHolder.timeTV = (TextView) convertView
					.findViewById(R.id.comment_item_timeTV);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		// Each value is read with toString, so a row without username, content or addtime throws
		// NullPointerException.
		viewHolder.nickTV.setText(data.get(position).get("username").toString());
		viewHolder.contentTV.setText(data.get(position).get("content")
				.toString());
		viewHolder.timeTV
				.setText(data.get(position).get("addtime").toString());

		return convertView;
	}

}
