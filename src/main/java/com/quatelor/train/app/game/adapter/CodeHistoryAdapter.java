/*
 * Binds a list of string maps to code_history_item rows, one row per map in list order. The list
 * is held by reference, so callers change it and then call notifyDataSetChanged. Rows reuse their
 * views through a ViewHolder kept in the view tag.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatelor.train.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 商家验证历史：每行显示券名 name、优惠 saletxt（金额 sale）和使用时间 usetime。
 */
public class CodeHistoryAdapter extends BaseAdapter {

	private List<HashMap<String, String>> dataList;
	private LayoutInflater inflater;

	public CodeHistoryAdapter(Context context, List<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.code_history_item, parent, false);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.code_history_item_nameTV);
			holder.saleTV = (TextView) convertView.findViewById(R.id.code_history_item_saleTV);
			holder.timeTV = (TextView) convertView.findViewById(R.id.code_history_item_timeTV);
			// The holder rides on the view, so recycled rows skip the three findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = dataList.get(position);
		holder.nameTV.setText(map.get("name"));
		String saletxt = map.get("saletxt");
		// Falls back to the raw amount when saletxt is missing or empty: {saletxt:"", sale:"5"}
		// shows 5, while {saletxt:"5元", sale:"5"} shows 5元.
		holder.saleTV.setText(saletxt != null && !"".equals(saletxt) ? saletxt : map.get("sale"));
		holder.timeTV.setText(map.get("usetime"));
		return convertView;
	}

	static class ViewHolder {
		TextView nameTV;
		TextView saleTV;
		TextView timeTV;
	}
}
