/*
 * Applies the select-all checkbox to every row map in toUpdateApps by setting its "isChecked" flag
 * to "true" or "false", then makes the shared selectedCount match and redraws the list.
 */
package com.quatelor.train.app.activity;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import java.util.Map;

/**
 * 批量管理页的“全选”：勾选或取消列表中的全部应用。
 */
class ManagerCheckAllListener implements OnCheckedChangeListener {

	private final DownloadManagerlistManagerActivity activity;

	ManagerCheckAllListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (Map<String, String> app : activity.toUpdateApps.values()) {
			app.put("isChecked", isChecked ? "true" : "false");
		}
		// The count is set directly rather than recounted because every row now has the same flag:
		// with 3 apps, checking gives 3 and unchecking gives 0.
		activity.selectedCount = isChecked ? activity.toUpdateApps.size() : 0;
		activity.adapter.notifyDataSetChanged();
	}
}
