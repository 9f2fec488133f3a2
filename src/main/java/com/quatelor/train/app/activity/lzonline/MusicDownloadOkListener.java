/*
 * Closes tipDialog, logs type and mediaId, then asks GetAppDetail for the client's download
 * detail; the reply goes to the activity handler.
 */
package com.quatelor.train.app.activity.lzonline;

import android.view.View;
import android.view.View.OnClickListener;

import com.quatelor.train.app.activity.util.GetAppDetail;
import com.quatelor.train.app.util.DebugLog;

/**
 * 下载客户端确认框的"确定"：关闭确认框，取客户端的下载信息（消息42开始下载，97失败）。
 * type 1 为爱奇艺（应用 id 42），2 为多米音乐（应用 id 38）；mediaId 是触发这次提示的影片或歌曲。
 */
class MusicDownloadOkListener implements OnClickListener {

	private final TrainOnlineWebviewActivity activity;
	private final int type;
	private final String mediaId;

	MusicDownloadOkListener(TrainOnlineWebviewActivity activity, int type, String mediaId) {
		this.activity = activity;
		this.type = type;
		this.mediaId = mediaId;
	}

	@Override
	public void onClick(View v) {
		if (activity.tipDialog != null && activity.tipDialog.isShowing()) {
			activity.tipDialog.dismiss();
		}
		DebugLog.log("download client", type + "/" + mediaId);
		// Any type other than 1 maps to app id 38, so type 2 and unexpected values fetch the same
		// client.
		new GetAppDetail(activity, activity.handler).getDownDetail(type == 1 ? "42" : "38");
	}
}
