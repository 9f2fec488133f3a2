/*
 * Confirms the batch upgrade: it closes the dialog, fills in missing check flags, then finishes
 * with result 20.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

import java.util.Map;

/**
 * 批量管理页“升级所选应用”确认框的确定：把结果码20交回下载管理页（由它开始下载勾选的应用）并关闭本页。
 */
class ConfirmDialogOkListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	ConfirmDialogOkListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		for (Map<String, String> app : activity.toUpdateApps.values()) {
			// Every app without an "isChecked" entry gets "false", so the caller reading these
			// maps finds an explicit value for each.
			if (app.get("isChecked") == null) {
				app.put("isChecked", "false");
			}
		}
		activity.setResult(20);
		activity.finish();
	}
}
