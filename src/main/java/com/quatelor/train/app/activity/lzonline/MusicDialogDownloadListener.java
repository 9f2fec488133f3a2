/*
 * Starts the slide-out of musicDialog, then sends message 36 or 37 to the activity handler
 * depending on whether the package com.duomi.android is found.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

import com.quatelor.train.app.util.CheckInstallUtil;

/**
 * 歌曲弹框的"下载多米"：收起弹框，询问是否下载多米音乐（已装36，未装37；多米的应用 id 为38）。
 */
class MusicDialogDownloadListener implements OnClickListener {

	private static final String DUOMI_APP_ID = "38";

	private final TrainOnlineWebviewActivity activity;

	MusicDialogDownloadListener(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.musicDialog.startAnimation(activity.slideOutAnimation);
		int what = CheckInstallUtil.checkTrainSdkInstalled(activity, "com.duomi.android") ? 36 : 37;
		// The app id travels as msg.obj, a String, so the handler has to cast it back.
		activity.handler.sendMessage(activity.handler.obtainMessage(what, DUOMI_APP_ID));
	}
}
