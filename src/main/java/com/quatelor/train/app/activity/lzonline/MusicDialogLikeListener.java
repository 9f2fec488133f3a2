/*
 * Calls the page's addFavorites through a javascript: URL; for id 57 the loaded URL is
 * javascript:addFavorites('57'). This click does not close the dialog.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 歌曲弹框的"喜欢"：交给网页添加到喜欢列表；网页以 jsbridge.addFavoritesResult 回报结果（消息14，随后收起弹框）。
 */
class MusicDialogLikeListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final String id;

	MusicDialogLikeListener(TrainOnlineWebviewActivity activity, String id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		activity.webView.loadUrl("javascript:addFavorites('" + id + "')");
	}
}
