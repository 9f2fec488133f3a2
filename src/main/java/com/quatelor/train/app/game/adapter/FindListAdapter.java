/*
 * Binds FindItem objects to find_list_item rows and handles three taps per row. The row and its
 * comment area both open TrainOnlineCommentActivity with the item's id and liked state, and the
 * comment area also asks for input focus. The like area either opens the login screen or builds a
 * CommentLiked and hands it to CommentServiceUtil with this adapter's handler. The adapter never
 * changes an item, so icons and counts change only after the caller updates the items and
 * refreshes.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineCommentActivity;
import com.quatelor.train.app.activity.util.CommentServiceUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.pojo.CommentLiked;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.ImageLoader;

import java.util.List;

/**
 * 发现列表：图片、标题、简介、点赞数和评论数。点击行打开评论页，点评论打开评论页并聚焦输入框；
 * 点赞（已登录时）通过 CommentServiceUtil.sendLiked 发送，结果以 what 3/4（obj = id，arg1 = flag）
 * 回到 handler。
 */
public class FindListAdapter extends BaseAdapter {

	private Context context;
	private List<FindItem> items;
	private Handler handler;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public FindListAdapter(Context context, List<FindItem> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Swaps the list reference only; the ListView redraws after the caller also calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<FindItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.find_list_item, parent, false);
			holder = new ViewHolder();
			holder.imageIV = (ImageView) convertView.findViewById(R.id.find_item_imageIV);
			holder.titleTV = (TextView) convertView.findViewById(R.id.find_item_titleTV);
			holder.remarkTV = (TextView) convertView.findViewById(R.id.find_item_remarkTV);
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.find_item_likeLayout);
			holder.likeIV = (ImageView) convertView.findViewById(R.id.find_item_likeIV);
			holder.likeTV = (TextView) convertView.findViewById(R.id.find_item_likeTV);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.find_item_commentLayout);
			holder.commentTV = (TextView) convertView.findViewById(R.id.find_item_commentTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FindItem item = items.get(position);
		imageLoader.load(holder.imageIV, item.getImgurl(), R.drawable.list_none);
		holder.titleTV.setText(item.getTitle());
		holder.remarkTV.setText(item.getRemark());
		// Counts are text shown as given; a null count shows as 0.
		holder.likeTV.setText(item.getLcount() == null ? "0" : item.getLcount());
		holder.commentTV.setText(item.getDcount() == null ? "0" : item.getDcount());
		// isliked 1 picks like_icon4; any other value picks like_icon2.
		holder.likeIV.setImageResource(item.getIsliked() == 1 ? R.drawable.like_icon4 : R.drawable.like_icon2);

		// Set again on every bind, so a recycled row opens the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openComment(item, false);
			}
		});
		// The comment area has its own listener, so a tap there opens the page with focus instead
		// of firing the row's plain open.
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openComment(item, true);
			}
		});
		holder.likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLike(item);
			}
		});
		return convertView;
	}

	private void openComment(FindItem item, boolean focus) {
		Intent intent = new Intent(context, TrainOnlineCommentActivity.class);
		intent.putExtra("id", item.getId());
		intent.putExtra("state", item.getIsliked());
		// actionpage names this list as the caller; the liked flag goes as an int extra under
		// "state".
		intent.putExtra("actionpage", "findlist");
		if (focus) {
			intent.putExtra("focus", "focus");
		}
		context.startActivity(intent);
	}

	private void sendLike(FindItem item) {
		// When not logged in, the login screen opens, nothing is sent, and the tap is not repeated
		// after login.
		if (!TrainOnlineLoginUtils.isUserLogin(context)) {
			context.startActivity(new Intent(context, TrainOnlineAccountLoginActivity.class));
			return;
		}
		CommentLiked commentLiked = new CommentLiked();
		commentLiked.setFid(item.getId());
		// Toggles against the shown state: an item with isliked 1 sends "0" to unlike, and any
		// other value sends "1".
		commentLiked.setFlag(item.getIsliked() == 1 ? "0" : "1");
		// The username is the phone number stored under userinfo/phoneStr, or an empty string when
		// none is saved.
		commentLiked.setUsername(new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr", ""));
		commentLiked.setIp(DeviceUtil.getDeviceID(context));
		// A new CommentServiceUtil serves each tap. isliked is not changed here, so repeated taps
		// before a reply each send the same flag.
		new CommentServiceUtil(context, handler).sendLiked(commentLiked);
	}

	static class ViewHolder {
		ImageView imageIV;
		TextView titleTV;
		TextView remarkTV;
		LinearLayout likeLayout;
		ImageView likeIV;
		TextView likeTV;
		LinearLayout commentLayout;
		TextView commentTV;
	}
}
