package com.quatelor.train.app.activity.game;

/**
 * Default first load of the game platform: asks for the first page (what 6; the home page, or the
 * personal page when the screen was opened with a URL). The page is loaded only once, whichever of
 * this and the catalogue answers comes first.
 */
class StartupTask implements Runnable {

	final TrainGameMainActivity activity;

	StartupTask(TrainGameMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(6);
	}
}
