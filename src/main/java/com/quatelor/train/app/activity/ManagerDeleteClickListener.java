/*
 * Recounts the checked rows of toUpdateApps into the activity's shared selectedCount, then shows
 * either a "select first" notice or the uninstall confirmation dialog.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Map;

/**
 * 批量管理页的“删除”：有勾选的应用时询问是否卸载，否则提示先勾选。
 */
class ManagerDeleteClickListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	ManagerDeleteClickListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The count is reset before counting so it reflects only the current "isChecked" flags; a
		// row without the flag counts as unchecked.
		activity.selectedCount = 0;
		for (Map<String, String> app : activity.toUpdateApps.values()) {
			if ("true".equals(app.get("isChecked"))) {
				activity.selectedCount++;
			}
		}
		if (activity.selectedCount == 0) {
			activity.showSureDialog("请先选择应用");
		} else {
			activity.showOptionDialog("是否卸载所选应用？");
		}
	}
}
