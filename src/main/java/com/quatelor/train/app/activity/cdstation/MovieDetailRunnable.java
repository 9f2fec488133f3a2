package com.quatelor.train.app.activity.cdstation;

/**
 * Requests the movie details (answers 32 / 33 to the player's handler) and sends the detail-page
 * statistic (what 5).
 */
class MovieDetailRunnable implements Runnable {

	final StationPlayMoviesActivity activity;

	MovieDetailRunnable(StationPlayMoviesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loader.loadDataStation(activity.movieId);
		activity.messageHandler.sendEmptyMessage(5);
	}
}
