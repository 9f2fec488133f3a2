/*
 * An empty click handler set on the song dialog's own view; it changes no state and sends no
 * message.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点在歌曲弹框本身上：吃掉这次点击，免得传到遮罩上把弹框收起。
 */
class MusicDialogClickListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	MusicDialogClickListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Because the view has a click listener, the tap is consumed here instead of reaching the view
	 * behind it.
	 */
	@Override
	public void onClick(View v) {
		// nothing: the dialog stays open
	}
}
