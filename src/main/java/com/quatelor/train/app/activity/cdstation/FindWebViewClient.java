/*
 * Find-tab client whose loaded flag is written back to the fragment.
 */
package com.quatelor.train.app.activity.cdstation;

import android.webkit.WebSettings;

/** Page loading of the find tab (see TabWebViewClient). */
class FindWebViewClient extends TabWebViewClient {

	final FindFragment fragment;

	FindWebViewClient(FindFragment fragment, WebSettings settings) {
		// The dialog and reload panel are captured here, so the fragment must create both before
		// building this client.
		super(fragment, settings, fragment.loadingDialog, fragment.reloadLayout);
		this.fragment = fragment;
	}

	@Override
	void setLoaded(boolean loaded) {
		fragment.loaded = loaded;
	}
}
