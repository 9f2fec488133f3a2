/*
 * Binds a linked list of message maps to sys_message_list_item rows, filling in the title, time
 * and content and showing an unread tag. The adapter keeps the caller's list object rather than a
 * copy, so edits to it appear after notifyDataSetChanged. Rows are recycled through a view holder
 * stored in each row's tag.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelor.train.app.R;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * System messages of TrainOnMessageActivity; rows are maps keyed title, time, content, msgId and
 * isRead ("yes"/"no"), as TrainOnlineMessageService stores them.
 */
class SysMsgListAdapter extends BaseAdapter {

	private LinkedList<HashMap<String, String>> list;
	private LayoutInflater inflater;

	SysMsgListAdapter(Context context, LinkedList<HashMap<String, String>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so after items are added or removed the same id can
		// point at a different message.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row's views and holder are built only once; a recycled row reuses the holder from its
		// tag and skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sys_message_list_item, parent, false);
			holder = new Holder();
			holder.titleTv = (TextView) convertView.findViewById(R.id.sys_msg_title_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.sys_msg_time_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.sys_msg_content_tv);
			holder.readTagTv = (TextView) convertView.findViewById(R.id.sys_msg_read_tag_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, String> item = list.get(position);
		holder.titleTv.setText(item.get("title"));
		holder.timeTv.setText(item.get("time"));
		holder.contentTv.setText(item.get("content"));
		// Any isRead value other than "yes", including a missing key, shows the tag, so both "no"
		// and null count as unread.
		holder.readTagTv.setVisibility("yes".equals(item.get("isRead")) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static class Holder {
		TextView titleTv, timeTv, contentTv, readTagTv;
	}
}
