package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * "稍后再说" on the mine tab's logout prompt: closes it.
 */
class LogoutCancelClickListener implements View.OnClickListener {

	final MineFragment fragment;

	LogoutCancelClickListener(MineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.logoutDialog.dismiss();
	}
}
