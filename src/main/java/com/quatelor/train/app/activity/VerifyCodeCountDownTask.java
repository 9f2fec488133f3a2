/*
 * Each timer run lowers the fragment's countdownSeconds by one and posts message 2; this task
 * never checks the value, so stopping at zero is up to whoever owns the timer.
 */
package com.quatelor.train.app.activity;

import java.util.TimerTask;

/**
 * 获取验证码的倒计时：每秒减一，并通知页面刷新按钮文字（消息2）。
 */
class VerifyCodeCountDownTask extends TimerTask {

	private final UserCenterFragmentNew activity;

	VerifyCodeCountDownTask(UserCenterFragmentNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.countdownSeconds--;
		activity.handler.sendEmptyMessage(2);
	}
}
