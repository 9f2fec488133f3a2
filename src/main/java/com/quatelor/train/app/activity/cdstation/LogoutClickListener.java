package com.quatelor.train.app.activity.cdstation;

import android.view.View;

/**
 * "退出登录" on the mine tab's logout prompt: closes it and logs out (what 17).
 */
class LogoutClickListener implements View.OnClickListener {

	final MineFragment fragment;

	LogoutClickListener(MineFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.logoutDialog.dismiss();
		fragment.handler.sendEmptyMessage(17);
	}
}
