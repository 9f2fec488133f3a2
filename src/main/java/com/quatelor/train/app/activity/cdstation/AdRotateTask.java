package com.quatelor.train.app.activity.cdstation;

import java.util.TimerTask;

/**
 * Carousel tick: while the home tab is visible, asks the fragment to move to the next ad
 * (what 11).
 */
class AdRotateTask extends TimerTask {

	final ServiceFragment fragment;

	AdRotateTask(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isVisible) {
			fragment.handler.sendEmptyMessage(11);
		}
	}
}
