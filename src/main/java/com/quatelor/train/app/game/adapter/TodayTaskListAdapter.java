/*
 * Lists today's tasks from HashMap rows holding title, imgurl, complete and point. Each row is
 * bound to a recycled view through Holder, and the icon is requested from a shared ImageLoader.
 * Completed rows show the done layout with the points earned. Other rows show the action label
 * with the points on offer.
 */
package com.quatelor.train.app.game.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class TodayTaskListAdapter extends BaseAdapter {
	
	/**
	 * Caches the five row views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class Holder {
		
		public TextView taskTitleTv;
		public TextView taskIntegralTv;
		public TextView doTaskTv;
    	public ImageView taskIconIv;
    	public LinearLayout taskDoneLayout;
		
		public Holder (View view) {
			taskTitleTv = (TextView)view.findViewById(R.id.today_task_item_title_tv);
			taskIntegralTv = (TextView)view.findViewById(R.id.today_task_acquired_integral_tv);
			doTaskTv = (TextView)view.findViewById(R.id.today_task_item_action_tv);
			taskDoneLayout = (LinearLayout)view.findViewById(R.id.today_task_done_layout);
			taskIconIv = (ImageView)view.findViewById(R.id.today_task_item_image_iv);
		}
	}
	
	private Activity activity;
	private List<HashMap<String, String>> list;
	ImageLoader imageLoader;
	public TodayTaskListAdapter(Activity activity, List<HashMap<String, String>> list) {
		super();
		this.activity = activity;
		this.list = list;
		// The loader comes from getInstance with the activity and is kept for every row this
		// adapter binds.
		imageLoader=ImageLoader.getInstance(activity);
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
    	Holder holder = null;
    	// A recycled row keeps its Holder in its tag, so each branch below must set every view it
    	// uses to clear state left by the previous row.
    	if (convertView == null) {
    		view = LayoutInflater.from(activity).inflate(R.layout.today_task_list_item, null);
    		holder = new Holder(view);
    		view.setTag(holder);
    	} else {
    		view = convertView;
    		holder = (Holder)view.getTag();
    	}
    	
    	holder.taskTitleTv.setText(list.get(position).get("title"));
    	String url=list.get(position).get("imgurl");
		// The icon request is issued on every bind with the current row's URL, so a recycled view
		// gets its own image, with service_movie_d passed as the drawable argument.
		imageLoader.load(holder.taskIconIv, url,R.drawable.service_movie_d);
		
    	// Only the exact string "1" counts as complete; a missing key or any other value shows the
    	// action label. With point "20", a done row reads "+20" and an open one "做任务   +20".
    	if ("1".equals(list.get(position).get("complete"))) {
			holder.taskDoneLayout.setVisibility(View.VISIBLE);
			holder.doTaskTv.setVisibility(View.GONE);
			holder.taskIntegralTv.setText("+"+list.get(position).get("point"));
		} else {
			holder.taskDoneLayout.setVisibility(View.GONE);
			holder.doTaskTv.setVisibility(View.VISIBLE);
			holder.doTaskTv.setText("做任务"+"   +"+list.get(position).get("point"));
		}
		
		return view;
	}

}
