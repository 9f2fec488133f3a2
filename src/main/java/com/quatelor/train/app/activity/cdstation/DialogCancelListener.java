package com.quatelor.train.app.activity.cdstation;

import android.app.Dialog;
import android.view.View;

/**
 * "取消" on the find tab's no-network dialog: closes it.
 */
class DialogCancelListener implements View.OnClickListener {

	final FindFragment fragment;
	final Dialog dialog;

	DialogCancelListener(FindFragment fragment, Dialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
