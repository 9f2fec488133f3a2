package com.quatelor.train.app.activity.cdstation;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.ShowMessage;

/**
 * Background network check started when the station home opens: when no connection is found, the
 * network-exception notice is shown on the UI thread.
 */
class NetworkCheckTask implements Runnable {

	final StationMainActivity activity;

	NetworkCheckTask(StationMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isNetworkAvailable(activity)) {
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					ShowMessage.showToast(activity,
							activity.getString(R.string.netexception_str));
				}
			});
		}
	}
}
