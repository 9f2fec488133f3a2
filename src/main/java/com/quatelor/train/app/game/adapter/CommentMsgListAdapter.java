/*
 * Shows comment notifications, each a string map in a LinkedList, as list rows. Rows are reused
 * through a MsgHolder kept in the view tag. Each row shows the commenter's name, head image,
 * comment text and time, plus the commented-on content as text and image. An unread tag appears
 * unless the row is marked read.
 */
package com.quatelor.train.app.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.view.RoundImageView;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 评论信息适配器.
 */

public class CommentMsgListAdapter extends BaseAdapter {

	/**
	 * Rows use the keys content, userName, commentContent, time, isRead, headUrl and url.
	 */
	private LinkedList<HashMap<String, String>> list;
	private LayoutInflater inflater;
	
	private Context context;
	private ImageLoader imageLoader;
	
	
	public CommentMsgListAdapter(Context context,
			LinkedList<HashMap<String, String>> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// LinkedList.get walks the list, so each positional lookup costs time in proportion to the
		// position.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_message_list_item, null);
			holder = new MsgHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MsgHolder) convertView.getTag();
		}

		// content is the text of the item that was commented on, shown in by_comment_content_tv,
		// not the new comment.
		holder.content.setText(list.get(position).get("content"));
		
		holder.userNameTv.setText(list.get(position).get("userName"));
		holder.commentContentTv.setText(list.get(position).get("commentContent"));
		holder.commentTimeTv.setText(list.get(position).get("time"));
		// The tag is hidden only for the exact string "yes"; null, "no" or any other value shows
		// it.
		holder.readTagTv
				.setVisibility("yes".equals(list.get(position).get("isRead")) ? View.GONE
						: View.VISIBLE);
		// Both images are loaded with -1 as the third argument, unlike the other adapters, which
		// pass a drawable resource there.
		this.imageLoader.load(
				holder.headIv, list.get(position).get("headUrl"), -1);

		
		this.imageLoader.load(
				holder.byCommentContentIv, list.get(position).get("url"), -1);

		return convertView;
	}

	private class MsgHolder {
		TextView userNameTv;
		TextView content;
		TextView commentContentTv;
		TextView commentTimeTv;
		TextView readTagTv;
		RoundImageView headIv;
		ImageView byCommentContentIv;

		public MsgHolder(View view) {
			userNameTv = (TextView) view.findViewById(R.id.comment_user_name_tv);
			commentContentTv = (TextView) view.findViewById(R.id.comment_content_tv);
			content = (TextView) view.findViewById(R.id.by_comment_content_tv);
			commentTimeTv = (TextView) view.findViewById(R.id.comment_time_tv);
			readTagTv = (TextView) view.findViewById(R.id.comment_message_read_tag_tv);
			headIv = (RoundImageView) view.findViewById(R.id.comment_user_head_iv);
			byCommentContentIv = (ImageView) view.findViewById(R.id.by_comment_content_iv);
		}
	}

}
