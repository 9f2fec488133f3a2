package com.quatelor.train.app.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.activity.PlayMoviesActivity;
import com.quatelor.train.app.activity.PlayMoviesCarActivity;
import com.quatelor.train.app.activity.PlayMusicActivityNew;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.util.CheckInstallUtil;
import com.quatelor.train.app.util.NetWorkUtils;

/**
 * 播放音乐、视频，或提示下载客户端
 * <p>
 * On the designated Wi-Fi (status 1) or the car box (status 4) the player opens (a video on the
 * car box in PlayMoviesCarActivity, with the box's movie page). Otherwise the
 * handler is told, obj = the content id:
 * <ul>
 * <li>music: 35 no designated Wi-Fi (go to settings or download Duomi); 36 / 37 download Duomi
 * (installed / not installed)</li>
 * <li>video: 39 no designated Wi-Fi (go to settings or download iQiyi); 25 / 26 download iQiyi
 * (installed / not installed)</li>
 * </ul>
 * The last request is held, so that onLogin / resumeAfterLogin run it again once the user has
 * logged in.
 */
public class DownloadHelper {

	private static final int TYPE_MUSIC = 1;
	private static final int TYPE_VIDEO = 2;

	private Context context;
	private Handler handler;

	private int heldType = 0;
	private String heldId;
	private String heldUrl;
	private String heldTitle;

	public DownloadHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** 播放视频 */
	public void play(String id) {
		requestVideo(id);
	}

	/** 播放音乐, url = the car-box address of the song (may be null) */
	public void playWithUrl(String id, String url) {
		music(id, url, null);
	}

	/** 播放音乐 */
	public void requestMusic(String id, String title) {
		music(id, null, title);
	}

	/** 播放视频 */
	public void requestVideo(String id) {
		heldType = TYPE_VIDEO;
		heldId = id;
		int statusWifi = NetWorkUtils.getWiFiStatus(context);
		if (statusWifi == 0 || statusWifi == 2) {
			send(39, id);
		} else if (statusWifi == 1 || statusWifi == 4) {
			heldType = 0;
			Intent i;
			if (statusWifi == 4) {
				i = new Intent(context, PlayMoviesCarActivity.class);
				i.putExtra("url", Constants.CAR_MOVIE_FILE_URL + id + ".html");
			} else {
				i = new Intent(context, PlayMoviesActivity.class);
				i.putExtra("id", Integer.parseInt(id));
			}
			putTrainNo(i);
			context.startActivity(i);
		} else if (CheckInstallUtil.checkTrainSdkInstalled(context, "com.qiyi.video")) {
			send(25, id);
		} else {
			send(26, id);
		}
	}

	/** 登录成功后继续之前的请求 */
	public void onLogin() {
		resumeAfterLogin();
	}

	/** 登录成功后继续之前的请求 */
	public void resumeAfterLogin() {
		if (heldType == TYPE_MUSIC) {
			music(heldId, heldUrl, heldTitle);
		} else if (heldType == TYPE_VIDEO) {
			requestVideo(heldId);
		}
	}

	private void music(String id, String url, String title) {
		heldType = TYPE_MUSIC;
		heldId = id;
		heldUrl = url;
		heldTitle = title;
		int statusWifi = NetWorkUtils.getWiFiStatus(context);
		if (statusWifi == 0 || statusWifi == 2) {
			send(35, id);
		} else if (statusWifi == 1 || statusWifi == 4) {
			heldType = 0;
			Intent i = new Intent(context, PlayMusicActivityNew.class);
			i.putExtra("id", Integer.parseInt(id));
			i.putExtra("url", url);
			i.putExtra("title", title);
			i.putExtra("newMusic", true);
			putTrainNo(i);
			context.startActivity(i);
		} else if (CheckInstallUtil.checkTrainSdkInstalled(context, "com.duomi.android")) {
			send(36, id);
		} else {
			send(37, id);
		}
	}

	private void putTrainNo(Intent i) {
		if (context instanceof Activity) {
			i.putExtra("trainno", ((Activity) context).getIntent().getStringExtra("trainno"));
		} else {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	private void send(int what, String id) {
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = id;
		handler.sendMessage(message);
	}
}
