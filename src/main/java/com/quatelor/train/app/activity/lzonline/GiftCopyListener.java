/*
 * Puts the gift code on the clipboard and shows a toast just below the gift dialog. The dialog
 * closes three seconds later.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * 礼包框的"复制"：把礼包码放进剪贴板，在礼包框下方提示已复制，3秒后关闭礼包框。
 */
class GiftCopyListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final String code;
	private final RelativeLayout dialogLayout;
	private final Dialog dialog;

	GiftCopyListener(TrainOnlineWebviewActivity activity, String code, RelativeLayout dialogLayout, Dialog dialog) {
		this.activity = activity;
		this.code = code;
		this.dialogLayout = dialogLayout;
		this.dialog = dialog;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		// Uses the older text ClipboardManager API, which is why the deprecation warning is
		// suppressed.
		android.text.ClipboardManager cm = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(code);
		Toast toast = Toast.makeText(activity, "礼包码已复制", Toast.LENGTH_SHORT);
		int[] location = new int[2];
		dialogLayout.getLocationOnScreen(location);
		// The y offset is measured from the top of the screen. For example, a layout at screen y
		// 400 that is 300 tall puts the toast at 730, which is 30 pixels below the dialog.
		toast.setGravity(Gravity.TOP, 0, location[1] + dialogLayout.getHeight() + 30);
		toast.show();
		// The delayed close checks the dialog and the activity again, because either may be gone
		// by the time the three seconds are up.
		activity.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
					dialog.dismiss();
				}
			}
		}, 3000);
	}
}
