/*
 * Starts the system uninstall screen for one checked app and stores that app's key and details on
 * the activity so the result can be matched later.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Map;

/**
 * 批量管理页“卸载”确认框的确定：卸载第一个勾选的应用，记下它的包名和键，
 * 卸载页返回后由 onActivityResult 把已卸载的应用移出列表。
 */
class OptionDialogOkListener implements OnClickListener {

	private final DownloadManagerlistManagerActivity activity;

	OptionDialogOkListener(DownloadManagerlistManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		// Only the first checked entry in the map's iteration order is handled per click, and the
		// return ends the loop once it is found.
		for (Map.Entry<Integer, Map<String, String>> entry : activity.toUpdateApps.entrySet()) {
			Map<String, String> app = entry.getValue();
			if ("true".equals(app.get("isChecked"))) {
				// These values are kept on the activity because the outcome arrives later in
				// onActivityResult for request code 0.
				activity.selectedKey = entry.getKey();
				activity.packageName = app.get("package");
				activity.appName = app.get("app_name");
				activity.appType = app.get("type");
				// ACTION_DELETE with a "package:" URI opens the platform's uninstall screen for
				// that package.
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName));
				activity.startActivityForResult(intent, 0);
				return;
			}
		}
	}
}
