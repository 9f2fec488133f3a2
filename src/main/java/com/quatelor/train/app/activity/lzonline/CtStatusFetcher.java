package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.activity.util.ServiceFragmentUtil;

/**
 * CT train button: asks the CT status again (what 101) and, after the button has been shown
 * for a while, lets the fragment slide it back to its tucked position (what 12).
 */
class CtStatusFetcher implements Runnable {

	/** How long the slid-out button stays before it tucks away again. */
	static final long SHOW_MILLIS = 3000;

	final TrainOnServiceFragment fragment;

	CtStatusFetcher(TrainOnServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		new ServiceFragmentUtil(fragment.activity, fragment.handler).checkCTWifi();
		try {
			Thread.sleep(SHOW_MILLIS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		fragment.handler.sendEmptyMessage(12);
	}
}
