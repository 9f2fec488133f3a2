/*
 * Downloads install packages in the background and turns their progress into both UI messages and
 * a status-bar notification. startDownload runs on the caller's thread: it claims the notify id in
 * the shared running set, sends the start message and queues download on a three-thread pool.
 * download streams the body to a file, reports through progress and notifyProgress, then releases
 * the id and opens the system screens. The static context is set only once the service's onCreate
 * has run. Until then notifications, uninstall and install are skipped, while messages to the
 * handler still go out.
 */
package com.quatelor.train.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quatelor.train.app.file.SDCardFileManager;
import com.quatelor.train.app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用升级下载服务（下载管理页使用）。startDownload 在后台把安装包下载到 rockTemp 目录，
 * 通知栏显示进度，并把状态发给界面的 handler：
 * what -11 开始（data: id），what -12 进度（data: id, currentDown, length, count 正在下载的个数），
 * 下载完成（currentDown == length）后打开安装界面；sameSign 为 "1"（签名不同）时先请求卸载旧版本。
 * data 中的 id 是应用 id（调用方传入的通知 id 减去 20000）。
 */
public class AppDownloadService extends Service {

	public static final int MSG_START = -11;
	public static final int MSG_PROGRESS = -12;
	/**
	 * Added to an app id to form the notify id, and subtracted again for the id put in every
	 * message, e.g. notify id 20015 gives app id 15.
	 */
	private static final int NOTIFY_OFFSET = 20000;

	/**
	 * Application context captured in onCreate; it is null until the service has been created,
	 * which the notification and install steps check.
	 */
	private static Context context;
	/**
	 * Fallback handler used when startDownload gets none; it is read once per download, so a later
	 * change doesn't redirect a download already started.
	 */
	private static Handler uiHandler;
	/**
	 * At most three downloads transfer at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Notify ids that are queued or downloading; it blocks duplicate starts, and its size is the
	 * count sent with each progress message.
	 */
	private static final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sets the same fallback field as setUiHandler.
	 */
	public static void setHandler(Handler handler) {
		uiHandler = handler;
	}

	public static void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	/**
	 * @param url 下载地址
	 * @param notifyId 通知 id（应用 id + 20000）
	 * @param appName 应用名称
	 * @param type 应用类型
	 * @param handler 接收 -11/-12 的 handler，为 null 时用 setHandler 设置的
	 * @param sameSign "1" 表示已装版本签名不同，安装前先卸载
	 * @param packageName 包名
	 */
	public static void startDownload(final String url, final int notifyId, final String appName, final int type,
			final Handler handler, final String sameSign, final String packageName) {
		// An empty URL is ignored, and add returns false when the id is already in the set, so a
		// second request for the same download sends and queues nothing.
		if (url == null || "".equals(url) || !running.add(notifyId)) {
			return;
		}
		final int appId = notifyId - NOTIFY_OFFSET;
		final Handler target = handler != null ? handler : uiHandler;
		Message start = Message.obtain();
		start.what = MSG_START;
		Bundle b = new Bundle();
		b.putInt("id", appId);
		b.putInt("type", type);
		start.setData(b);
		send(target, start);
		// The id stays in running while the task waits in the queue, so queued downloads are
		// counted too.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				download(url, notifyId, appId, appName, type, target, sameSign, packageName);
			}
		});
	}

	private static void download(String url, int notifyId, int appId, String appName, int type, Handler target,
			String sameSign, String packageName) {
		File file = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server gives no length; the loop below then reports percent 0.
			long length = conn.getContentLength();
			is = new BufferedInputStream(conn.getInputStream());
			File dir = new File(Environment.getExternalStorageDirectory(), "/rockTemp");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file is named after the last URL segment, e.g. .../files/app.apk is saved as
			// rockTemp/app.apk, replacing any earlier file of that name.
			String[] parts = url.split("/");
			file = new File(dir, parts[parts.length - 1]);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				count += len;
				// For length 2,000,000 with 500,000 bytes read, percent is 25; with no length it
				// stays 0, so only the first chunk is reported before completion.
				int percent = length > 0 ? (int) (count * 100 / length) : 0;
				if (percent != lastPercent && count != length) { // the last chunk is reported once, below
					// Tracking the last percent limits updates to one per whole-percent change,
					// about a hundred per download.
					lastPercent = percent;
					// With an unknown length, count + 1 is sent as the length, so currentDown
					// never equals length before the final message, which the class treats as
					// done.
					progress(target, appId, type, count, length > 0 ? length : count + 1);
					notifyProgress(notifyId, appName, percent + "%");
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// The id is removed before the final progress message, so that message's count no
			// longer includes this download.
			running.remove(notifyId);
			// currentDown equal to length marks completion for the receiver, whatever length the
			// server reported.
			progress(target, appId, type, count, count);
			notifyProgress(notifyId, appName, "下载完成");
			// The uninstall screen is started first and the install screen right after, without
			// waiting for the uninstall to finish.
			if ("1".equals(sameSign) && packageName != null && !"".equals(packageName) && context != null) {
				Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
				uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(uninstall);
			}
			if (context != null) {
				installApk(context, file);
			}
		} catch (Exception e) {
			// On any failure the partial file is deleted and the id released, so the same download
			// can be started again; the failure shows only in the notification, with no message to
			// the handler.
			e.printStackTrace();
			FileUtil.closeQuietly(fos);
			FileUtil.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
			running.remove(notifyId);
			if (file != null && file.exists()) {
				file.delete();
			}
			notifyProgress(notifyId, appName, "下载失败");
		}
	}

	private static void progress(Handler target, int appId, int type, long currentDown, long length) {
		Message msg = Message.obtain();
		msg.what = MSG_PROGRESS;
		Bundle b = new Bundle();
		b.putInt("id", appId);
		b.putInt("type", type);
		b.putLong("currentDown", currentDown);
		b.putLong("length", length);
		// Size of running at send time, which counts both queued and active downloads.
		b.putInt("count", running.size());
		msg.setData(b);
		send(target, msg);
	}

	private static void send(Handler target, Message msg) {
		if (target != null) {
			target.sendMessage(msg);
		}
	}

	private static void notifyProgress(int notifyId, String appName, String text) {
		if (context == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		// A fresh Notification is filled on every call and posted under notifyId, so each
		// download's single status entry is replaced in place rather than stacked.
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		notification = NotifyCompat.update(context, notification, appName, text, pi);
		nm.notify(notifyId, notification);
	}

	/** 打开系统安装界面安装 apk。 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context rather than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SDCardFileManager.setApkData(context, intent, file);
		context.startActivity(intent);
	}
}
