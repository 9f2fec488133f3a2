/*
 * Runs UserLoginUtil.appLogin with the activity reached through the login handler's activity
 * field.
 */
package com.quatelor.train.app.activity;

import com.quatelor.train.app.util.UserLoginUtil;

/**
 * 用户中心登录成功、游戏平台正在运行时，用刚保存的用户名和密码在游戏平台一侧登录一次，
 * 让平台页面拿到新的会话。
 */
class GameLoginRunnable implements Runnable {

	private final UserCenterFragmentNew.LoginHandler handler;

	GameLoginRunnable(UserCenterFragmentNew.LoginHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		new UserLoginUtil().appLogin(handler.activity);
	}
}
