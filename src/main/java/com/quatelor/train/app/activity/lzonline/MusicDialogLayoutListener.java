/*
 * A tap on the mask behind the song dialog starts the same slideOutAnimation as the cancel button,
 * and nothing else changes here.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点歌曲弹框外的遮罩：收起弹框（动画结束后隐藏遮罩）。
 */
class MusicDialogLayoutListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;

	MusicDialogLayoutListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.musicDialog.startAnimation(activity.slideOutAnimation);
	}
}
