package com.quatelor.train.app.activity.cdstation;

import android.app.Dialog;
import android.view.View;

/**
 * "设置" on the find tab's no-network dialog: closes it and opens the network settings (what 30).
 */
class DialogOkListener implements View.OnClickListener {

	final FindFragment fragment;
	final Dialog dialog;

	DialogOkListener(FindFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		fragment.handler.sendEmptyMessage(30);
	}
}
