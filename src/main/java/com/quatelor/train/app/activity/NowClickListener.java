/*
 * Dismisses the activity's sureDialog and starts the client download from activity.duomiUrl; the
 * showMM flag fixed at construction becomes "1" or "0", and the other arguments are constants.
 */
package com.quatelor.train.app.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * “确定下载多米客户端？”的确定：关闭提示框，开始下载多米客户端。
 */
class NowClickListener implements OnClickListener {

	private final MusicLikeActivityNew activity;
	private final boolean showMM;

	NowClickListener(MusicLikeActivityNew activity, boolean showMM) {
		this.activity = activity;
		this.showMM = showMM;
	}

	@Override
	public void onClick(View v) {
		activity.sureDialog.dismiss();
		activity.startDownload(activity.duomiUrl, "0", showMM ? "1" : "0", "music_like", "duomi", "38", "/music/like");
	}
}
