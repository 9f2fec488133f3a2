/*
 * Lists withdrawal records held as string maps, one row per map. getView reuses a recycled row's
 * ViewHolder and fills its three text views from the map's money, ctime and status keys.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelor.train.app.R;

import java.util.List;
import java.util.Map;

/**
 * 提现记录：每行显示提现金额 money、时间 ctime 和状态 status。
 */
public class DrawRecordListAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private LayoutInflater inflater;

	public DrawRecordListAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never asks getItem or getView for a
		// position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// three views are looked up once and stored as the tag. Later reuse of that row skips
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.draw_record_item, parent, false);
			holder = new ViewHolder();
			holder.moneyTV = (TextView) convertView.findViewById(R.id.draw_record_item_moneyTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.draw_record_item_timeTV);
			holder.statusTV = (TextView) convertView.findViewById(R.id.draw_record_item_statusTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		holder.moneyTV.setText(map.get("money"));
		holder.timeTV.setText(map.get("ctime"));
		holder.statusTV.setText(map.get("status"));
		return convertView;
	}

	static class ViewHolder {
		TextView moneyTV;
		TextView timeTV;
		TextView statusTV;
	}
}
