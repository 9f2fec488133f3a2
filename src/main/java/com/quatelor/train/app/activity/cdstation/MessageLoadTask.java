package com.quatelor.train.app.activity.cdstation;

/**
 * While the news tab is visible, asks it to report the list view (what 5).
 */
class MessageLoadTask implements Runnable {

	final MessageFragment fragment;

	MessageLoadTask(MessageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.visible) {
			fragment.handler.sendEmptyMessage(5);
		}
	}
}
