package com.quatelor.train.app.activity.cdstation;

/**
 * While the find tab is visible, asks it to report the page view (what 5).
 */
class LoadDataRunnable implements Runnable {

	final FindFragment fragment;

	LoadDataRunnable(FindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.visible) {
			fragment.handler.sendEmptyMessage(5);
		}
	}
}
