/*
 * Shows upgradable apps from a map keyed by integer, one row each with an icon, name, size and
 * checkbox. The checkbox writes "true" or "false" into that app's own map, so whoever holds the
 * same maps reads the selection from them directly.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可升级应用的管理列表：每行一个勾选框，勾选状态写回该应用的 "isChecked"（"true"/"false"）。
 */
public class ManagerListAdapter extends BaseAdapter {

	private Map<Integer, Map<String, String>> apps;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public ManagerListAdapter(Context context, Map<Integer, Map<String, String>> apps) {
		this.apps = apps;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// Each call copies the map's values, so row order is the map's iteration order. A position
		// past the end yields null, and getView then returns the row unbound.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(apps.values());
		return position < rows.size() ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manager_list_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.manager_item_checkbox);
			holder.iconIV = (ImageView) convertView.findViewById(R.id.manager_item_iconIV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.manager_item_nameTV);
			holder.sizeTV = (TextView) convertView.findViewById(R.id.manager_item_sizeTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		final Map<String, String> app = (Map<String, String>) getItem(position);
		if (app == null) {
			return convertView;
		}
		imageLoader.load(holder.iconIV, app.get("imgurl"), R.drawable.list_none);
		holder.nameTV.setText(app.get("app_name"));
		holder.sizeTV.setText(app.get("filesize"));
		// The old listener is removed before setChecked. Otherwise restoring a recycled row's
		// state would fire the previous row's listener and overwrite that app's isChecked.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked("true".equals(app.get("isChecked")));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the map changes and no notifyDataSetChanged follows, because the checkbox
				// already shows the new state.
				app.put("isChecked", isChecked ? "true" : "false");
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CheckBox checkBox;
		ImageView iconIV;
		TextView nameTV;
		TextView sizeTV;
	}
}
