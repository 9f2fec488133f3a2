/*
 * Hooks the station list screen into PageWebViewClient by handing it the activity's loading dialog
 * and reload panel through two overrides.
 */
package com.quatelor.train.app.activity.cdstation;

import android.view.View;
import android.webkit.WebSettings;

import com.quatelor.train.app.activity.game.PageWebViewClient;
import com.quatelor.train.app.util.LoadingDialog;

/** Page loading of the station list screen (see PageWebViewClient). */
class GameWebViewClient extends PageWebViewClient {

	final StationTrainListActivity activity;

	GameWebViewClient(StationTrainListActivity activity, WebSettings settings) {
		super(activity, settings);
		this.activity = activity;
	}

	@Override
	protected LoadingDialog loadingDialog() {
		// The field is read each time the base class asks, not captured at construction.
		return activity.loadingDialog;
	}

	@Override
	protected View reloadLayout() {
		return activity.reloadLayout;
	}
}
