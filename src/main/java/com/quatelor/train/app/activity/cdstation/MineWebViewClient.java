/*
 * Mine-tab client; the shared base decides when the fragment's loaded flag is set or cleared.
 */
package com.quatelor.train.app.activity.cdstation;

import android.webkit.WebSettings;

/** Page loading of the mine tab (see TabWebViewClient). */
class MineWebViewClient extends TabWebViewClient {

	final MineFragment fragment;

	MineWebViewClient(MineFragment fragment, WebSettings settings) {
		// The fragment's dialog and panel references are taken once here and kept for the client's
		// lifetime.
		super(fragment, settings, fragment.loadingDialog, fragment.reloadLayout);
		this.fragment = fragment;
	}

	@Override
	void setLoaded(boolean loaded) {
		fragment.loaded = loaded;
	}
}
