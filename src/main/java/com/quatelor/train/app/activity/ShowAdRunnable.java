/*
 * Calls showAdDialog on the switch page with its imageUrl and actionUrl as they stand when the
 * runnable executes, not when it was posted.
 */
package com.quatelor.train.app.activity;

/**
 * 在主线程中弹出切换页的广告框（orderby 为 4 的广告）。
 */
class ShowAdRunnable implements Runnable {

	private final SwitchActivity activity;

	ShowAdRunnable(SwitchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showAdDialog(activity.imageUrl, activity.actionUrl);
	}
}
