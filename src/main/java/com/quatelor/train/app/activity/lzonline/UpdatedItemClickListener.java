/*
 * Opens AppInfoDetailActivity for a tapped row of the updated list, taking the row's id and type
 * from its map of strings.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quatelor.train.app.activity.AppInfoDetailActivity;

import java.util.Map;

/**
 * 下载管理页“已更新”列表的点击：打开该应用的详情页（id 与类型取自该行）。
 */
class UpdatedItemClickListener implements OnItemClickListener {

	private final TrainOnlineDownloadManagerActivity activity;

	UpdatedItemClickListener(TrainOnlineDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// An item that is not a map starts nothing.
		if (!(item instanceof Map)) {
			return;
		}
		Map<String, String> app = (Map<String, String>) item;
		Intent intent = new Intent(activity, AppInfoDetailActivity.class);
		intent.putExtra("id", app.get("id"));
		try {
			// A type of "2" becomes the int extra 2; a missing or non-numeric type makes parseInt
			// throw, so the detail page gets no type extra.
			intent.putExtra("type", Integer.parseInt(app.get("type")));
		} catch (NumberFormatException e) {
			// the type is left out when it is not a number
		}
		activity.startActivity(intent);
	}
}
