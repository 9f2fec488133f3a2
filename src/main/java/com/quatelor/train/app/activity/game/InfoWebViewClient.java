/*
 * Connects the shared page-loading behaviour of PageWebViewClient to the game page screen by
 * giving it that activity's loading dialog and reload panel.
 */
package com.quatelor.train.app.activity.game;

import android.view.View;
import android.webkit.WebSettings;

import com.quatelor.train.app.util.LoadingDialog;

/** Page loading of the game page screen (see PageWebViewClient). */
class InfoWebViewClient extends PageWebViewClient {

	final TrainGameInfoActivity activity;

	InfoWebViewClient(TrainGameInfoActivity activity, WebSettings settings) {
		super(activity, settings);
		this.activity = activity;
	}

	/**
	 * The dialog is read from the activity on every call, so a dialog replaced later is still the
	 * one used.
	 */
	@Override
	protected LoadingDialog loadingDialog() {
		return activity.loadingDialog;
	}

	@Override
	protected View reloadLayout() {
		return activity.reloadLayout;
	}
}
