/*
 * News-tab client that records the loaded flag on its fragment.
 */
package com.quatelor.train.app.activity.cdstation;

import android.webkit.WebSettings;

/** Page loading of the news tab (see TabWebViewClient). */
class MessageWebViewClient extends TabWebViewClient {

	final MessageFragment fragment;

	MessageWebViewClient(MessageFragment fragment, WebSettings settings) {
		// The loading dialog and reload panel are fixed here, so the fragment must create them
		// before building this client.
		super(fragment, settings, fragment.loadingDialog, fragment.reloadLayout);
		this.fragment = fragment;
	}

	@Override
	void setLoaded(boolean loaded) {
		fragment.loaded = loaded;
	}
}
