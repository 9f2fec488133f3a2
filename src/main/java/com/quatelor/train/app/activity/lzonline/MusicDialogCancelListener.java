/*
 * Cancel only starts slideOutAnimation on musicDialog; no song is chosen and no message is sent to
 * the handler.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 歌曲弹框的"取消"：收起弹框。
 */
class MusicDialogCancelListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	MusicDialogCancelListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.musicDialog.startAnimation(activity.slideOutAnimation);
	}
}
