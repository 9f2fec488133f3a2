/*
 * Gives the portal page's JavaScript its calls into SelectCityActivity. Because these methods run
 * on a WebView background thread, each one calls the activity directly, posts a Message with a
 * fixed what code to activity.handler, or wraps the call in runOnUiThread. The methods that play a
 * list first make sure MusicPlayService is running before posting their message.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.quatelor.train.app.service.MusicPlayService;

/**
 * 门户网页壳的JS接口（"jsbridge"）。网页在JS线程调用这些方法；涉及界面的经页面的 handler
 * 或主线程执行（音乐列表 12/9/11/28，音乐弹框 13，添加喜欢结果 14，订单 15，退出登录 18，
 * 加载框 22/23，爱奇艺 25/26，多米 35-37，视频需指定WiFi 39）。
 */
class SelectCityJsBridge {

	private final SelectCityActivity activity;

	SelectCityJsBridge(SelectCityActivity activity) {
		this.activity = activity;
	}

	/**
	 * The message comes from the handler's pool and carries obj as Message.obj; a null obj, as
	 * sent for 35 and 39, is allowed.
	 */
	private void send(int what, Object obj) {
		Message msg = activity.handler.obtainMessage(what, obj);
		activity.handler.sendMessage(msg);
	}

	/**
	 * The music lists are handed to the play service's list, which exists once the service has
	 * been created: start it and wait (on this JS thread) until it is up.
	 */
	private void ensureMusicService() {
		// MusicPlayService.context being non-null is taken as the sign that the service is up.
		if (MusicPlayService.context != null) {
			return;
		}
		activity.startService(new Intent(activity, MusicPlayService.class));
		// Polls every 50 ms for at most 60 rounds, about 3 s; if the service is still down, the
		// caller posts its message anyway.
		for (int i = 0; i < 60 && MusicPlayService.context == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller still goes on to post.
				return;
			}
		}
	}

	/** 打开游戏(1)/应用(2)列表 */
	@JavascriptInterface
	public void openGameList(final String type) {
		// Opening the list is moved to the main thread because this method is called on the
		// JavaScript thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openGameList(type);
			}
		});
	}

	/** 播放一首歌（车载WiFi下为歌曲页地址） */
	@JavascriptInterface
	public void playMusic(String id) {
		activity.playMusic(id);
	}

	/** 播放一部影片 */
	@JavascriptInterface
	public void playVideo(String id) {
		activity.setMusicIdAndPlay(id);
	}

	/** 在页面底部弹出歌曲操作框 */
	@JavascriptInterface
	public void showMusicDialog(String id) {
		send(13, id);
	}

	/** 播放榜单（JSON，"musiclist"），从第一首开始 */
	@JavascriptInterface
	public void playMusicList(String json) {
		// The service check comes before the post so the handler finds the service's list ready
		// when message 12 arrives.
		ensureMusicService();
		send(12, json);
	}

	/** 播放专辑（JSON，"albumlsit"），从第一首开始 */
	@JavascriptInterface
	public void playAlbum(String json) {
		ensureMusicService();
		send(9, json);
	}

	/** 播放最近播放（JSON，"albumlsit"），从第一首开始 */
	@JavascriptInterface
	public void playRecent(String json) {
		ensureMusicService();
		send(28, json);
	}

	/** 播放喜欢列表（JSON，"favorite"）中指定的一首 */
	@JavascriptInterface
	public void playFavorite(String json, int id) {
		ensureMusicService();
		// The int argument travels in arg1 beside the JSON in obj, because a single Message field
		// cannot hold both.
		Message msg = activity.handler.obtainMessage(11, json);
		msg.arg1 = id;
		activity.handler.sendMessage(msg);
	}

	/** 添加喜欢的结果（JSON，"status"） */
	@JavascriptInterface
	public void addFavoritesResult(String json) {
		send(14, json);
	}

	/** 当前是否在播放音乐（同时确保播放服务已启动） */
	@JavascriptInterface
	public boolean isMusicPlaying() {
		// The answer comes straight from startMusicService, which is called synchronously on this
		// JavaScript thread.
		return activity.startMusicService();
	}

	/** 继续播放当前的歌曲 */
	@JavascriptInterface
	public void playCurrentMusic() {
		activity.playCurrentMusic();
	}

	/** 打开订单页 */
	@JavascriptInterface
	public void openOrder(String url, String title) {
		// The URL is stored on the activity before message 15 is posted so the handler can read
		// it; only the title travels in the message.
		activity.orderUrl = url;
		send(15, title);
	}

	/** 下载爱奇艺客户端（地址） */
	@JavascriptInterface
	public void downloadIqiyi(String url) {
		send(25, url);
	}

	/** 下载多米客户端（地址） */
	@JavascriptInterface
	public void downloadDuomi(String url) {
		send(36, url);
	}

	/** 该音乐只在指定WiFi下播放：提示去设置或下载多米 */
	@JavascriptInterface
	public void musicNeedsWifi() {
		send(35, null);
	}

	/** 该视频只在指定WiFi下播放：提示去设置或下载爱奇艺 */
	@JavascriptInterface
	public void videoNeedsWifi() {
		send(39, null);
	}

	/** 页面加载提示 */
	@JavascriptInterface
	public void showLoading() {
		activity.showLoading();
	}

	@JavascriptInterface
	public void hideLoading() {
		activity.hideLoading();
	}

	/** 以保存的账号在后台登录，结果为消息7/8 */
	@JavascriptInterface
	public void startWebLogin() {
		activity.startWebLogin();
	}

	/** 打开用户中心（登录页） */
	@JavascriptInterface
	public void openUserCenter() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openUserCenter();
			}
		});
	}

	/** 询问是否退出登录 */
	@JavascriptInterface
	public void requestLogout() {
		activity.requestLogout();
	}

	/** 网页登录成功：记下账号并关闭本页 */
	@JavascriptInterface
	public void saveLoginAndFinish(final String userName, final String password) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.saveLoginAndFinish(userName, password);
			}
		});
	}

	/** 打开下载管理 */
	@JavascriptInterface
	public void openDownloadManager() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.openDownloadManager();
			}
		});
	}

	/** 发短信 */
	@JavascriptInterface
	public void sendSms(final String body) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.sendSms(body);
			}
		});
	}

	/** 当前会话 id */
	@JavascriptInterface
	public String getSId() {
		// Returns "" when no "sId" is stored under "userinfo", so the page never receives null.
		return activity.sessionStore.getValue("userinfo", "sId", "");
	}

	/** 关闭本页 */
	@JavascriptInterface
	public void closeActivity() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.closeActivity();
			}
		});
	}
}
