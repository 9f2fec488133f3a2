/*
 * Gives page script access to the web shell's native calls. Script calls these methods off the
 * main thread. Work on views therefore either runs through onUi or goes as a numbered message to
 * the activity's handler, and a few calls go straight to activity methods. The play calls for
 * music lists first make sure the play service exists, and may block the calling thread while they
 * wait for it.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.quatelor.train.app.activity.util.GameListServiceUtil;
import com.quatelor.train.app.activity.util.GetAppDetail;
import com.quatelor.train.app.service.MusicPlayService;

/**
 * 门户网页壳（TrainOnlineWebviewActivity）的JS接口"jsbridge"。网页在JS线程调用这些方法；涉及界面的
 * 经页面的 handler 或主线程执行：音乐列表 12/9/11/28，歌曲弹框 13，添加喜欢结果 14，退出登录 18，
 * 加载框 22/23，爱奇艺 25，多米 35/36，视频需指定WiFi 39，应用下载 42/97，选择后登录 82，执行脚本 83，
 * 礼包 109/110。
 */
class JsBridge {

	private final TrainOnlineWebviewActivity activity;

	JsBridge(TrainOnlineWebviewActivity activity) {
		this.activity = activity;
	}

	/**
	 * The payload goes in the message's obj, and the handler's branch for that what code decides
	 * how to read it.
	 */
	private void send(int what, Object obj) {
		activity.handler.sendMessage(activity.handler.obtainMessage(what, obj));
	}

	/**
	 * Used for work that touches views, because interface methods do not run on the main thread.
	 */
	private void onUi(Runnable r) {
		activity.runOnUiThread(r);
	}

	/**
	 * The music lists go to the play service's list, which exists once the service has been
	 * created: start it and wait (on this JS thread) until it is up.
	 */
	private void ensureMusicService() {
		// If the service already exists, there is no wait at all.
		if (MusicPlayService.context != null) {
			return;
		}
		activity.startService(new Intent(activity, MusicPlayService.class));
		// Polls every 50 ms up to 60 times, so the JS thread waits about 3 seconds at most. If the
		// service is still missing after that, the caller goes on and sends its message anyway.
		for (int i = 0; i < 60 && MusicPlayService.context == null; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the caller still sends its message.
				return;
			}
		}
	}

	/** 在新的网页壳里打开地址 */
	@JavascriptInterface
	public void openWebPage(final String url) {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.openWebPage(url);
			}
		});
	}

	/** 播放一首歌 */
	@JavascriptInterface
	public void playMusic(String id) {
		activity.setSongId(id);
	}

	/** 播放一部影片 */
	@JavascriptInterface
	public void playVideo(String id) {
		activity.setDownloadId(id);
	}

	/** 在页面底部弹出歌曲操作框；type 为1时显示"下载多米" */
	@JavascriptInterface
	public void showMusicDialog(String id, int type) {
		// The song id goes in obj, and the type goes in the data bundle under music_type.
		Message msg = activity.handler.obtainMessage(13, id);
		Bundle bundle = new Bundle();
		bundle.putInt("music_type", type);
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}

	/** 播放榜单（JSON，"musiclist"），从第一首开始 */
	@JavascriptInterface
	public void playMusicList(String json) {
		// The service check comes before the send, so that when possible the message is handled
		// once the service already exists.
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
		// The JSON goes in obj, and the chosen song's id goes in arg1.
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
		// Answered synchronously on the JS thread, so the page gets the boolean as the call's
		// return value.
		return activity.isMusicServiceRunning();
	}

	/** 继续播放当前的歌曲 */
	@JavascriptInterface
	public void playCurrentMusic() {
		activity.playMusicService();
	}

	/** 下载爱奇艺客户端 */
	@JavascriptInterface
	public void downloadIqiyi(String id) {
		send(25, id);
	}

	/** 下载多米客户端 */
	@JavascriptInterface
	public void downloadDuomi(String id) {
		send(36, id);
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

	/** 下载一个应用（应用 id）：取下载信息后开始下载 */
	@JavascriptInterface
	public void downloadApp(String appid) {
		// Runs on the JS thread, and the activity's handler is passed to the detail helper.
		new GetAppDetail(activity, activity.handler).getDownDetail(appid);
	}

	/** 确认后下载一个地址 */
	@JavascriptInterface
	public void showDownloadDialog(final String url, final String message) {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.showOkCancelDialog(url, message);
			}
		});
	}

	/** 领取礼包：info 在领取成功后交回网页的 haveGift */
	@JavascriptInterface
	public void getGift(String url, String info) {
		// giftInfo is stored before the request starts, so it is already in place when a success
		// hands it back to the page.
		activity.giftInfo = info;
		activity.showLoading();
		new GameListServiceUtil(activity, activity.handler).getGameGiftPack(url, activity, null);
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

	/** 以保存的账号在后台登录，结果为消息7/8/10 */
	@JavascriptInterface
	public void startWebLogin() {
		activity.startMusicLogin();
	}

	/** 选中一项（名称、id）后登录 */
	@JavascriptInterface
	public void selectAndLogin(String name, String id, String url) {
		// The address goes in obj, and the name and id go in the data bundle.
		Message msg = activity.handler.obtainMessage(82, url);
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("id", id);
		msg.setData(bundle);
		activity.handler.sendMessage(msg);
	}

	/** 在网页里执行一段脚本 */
	@JavascriptInterface
	public void runScript(String script) {
		send(83, script);
	}

	/** 打开用户中心（登录页） */
	@JavascriptInterface
	public void openUserCenter() {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.openLogin();
			}
		});
	}

	/** 询问是否退出登录 */
	@JavascriptInterface
	public void requestLogout() {
		activity.showLogoutDialog();
	}

	/** 网页登录成功：记下账号并关闭本页 */
	@JavascriptInterface
	public void saveLoginAndFinish(final String userName, final String password) {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.onLoginSuccess(userName, password);
			}
		});
	}

	/** 打开下载管理 */
	@JavascriptInterface
	public void openDownloadManager() {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.openDownloadManager();
			}
		});
	}

	/** 发短信 */
	@JavascriptInterface
	public void sendSms(final String body) {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.sendSms(body);
			}
		});
	}

	/** 网页的确认框：两个按钮各执行网页给的脚本 */
	@JavascriptInterface
	public void showConfirmDialog(final String message, final String okScript, final String cancelScript) {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.showConfirmDialog(message, okScript, cancelScript);
			}
		});
	}

	/** 打开系统设置 */
	@JavascriptInterface
	public void openSettings() {
		activity.openSettings();
	}

	/** 功能开发中提示 */
	@JavascriptInterface
	public void showUnderDevelopment() {
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.showUnderDevelopment();
			}
		});
	}

	/** 返回键是否直接关闭本页（否则交给网页的 returnBack） */
	@JavascriptInterface
	public void setBackFinish(boolean finish) {
		// Only stored on the activity; it takes effect at the next back press.
		activity.canFinish = finish;
	}

	/** 当前会话 id */
	@JavascriptInterface
	public String getSId() {
		// Read synchronously from the activity's sessionStore, so script gets the value as the
		// call's return.
		return activity.sessionStore.getValue("userinfo", "sId", "");
	}

	/** 关闭本页 */
	@JavascriptInterface
	public void closeActivity() {
		// Calls the activity's closeActivity, which is a different activity method from the
		// finishActivity used below.
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.closeActivity();
			}
		});
	}

	/** 关闭本页 */
	@JavascriptInterface
	public void finishActivity() {
		// Calls the activity's finishActivity on the main thread.
		onUi(new Runnable() {
			@Override
			public void run() {
				activity.finishActivity();
			}
		});
	}
}
