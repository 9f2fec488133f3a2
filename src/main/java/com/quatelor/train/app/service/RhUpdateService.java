/*
 * Downloads a file over HTTP on a fixed pool of five worker threads and shows each task's progress
 * in an ongoing notification keyed by its task id. When the download ends, the file is installed
 * as an APK or unzipped. The static downNewFile entry point registers the task in the shared
 * download map and queues the worker. The worker posts Message objects to MyHandler, which runs on
 * the looper captured in onCreate. The handler updates or cancels the notification, removes the
 * task from the map, then either installs the file or starts the zip extraction. Because myHandler
 * is only assigned in onCreate, the service must already be created before a download starts.
 */
package com.quatelor.train.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.file.SDCardFileManager;
import com.quatelor.train.app.util.ZipExtractorTask;
import com.quatelor.train.app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 新版本下载服务
 * 
 */
public class RhUpdateService extends Service {

	/**
	 * Set to the service instance in onCreate and held statically, so it outlives no single call
	 * but stays until replaced.
	 */
	public static Context context;

	// 更新标识
	private static boolean cancelUpdate = false;
	// 通知栏
	private static NotificationManager nm;
	// 通知栏
	private static Notification notification;
	// 线程池
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(5); // 固定五个线程来执行任务
	// 用来记录下载内容的id与下载进度
	public static Map<Integer, Integer> download = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Bound in onCreate to the looper of the thread that created the service, which for a service
	 * is the main thread, so every handleMessage branch may touch notifications, toasts and
	 * activities.
	 */
	private static MyHandler myHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		myHandler = new MyHandler(Looper.myLooper(), this);
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public static void downNewFile(Context contexts, String url,
			final int taskid, final String appName, final int dtype) {
		// A task id that is still in the map is ignored, so repeated taps cannot start two
		// downloads for one id; the handler removes the id when the task finishes or fails.
		if (!download.containsKey(taskid)) {
			// 通知栏
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = appName + "开始下载";
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// 表明在点击了通知栏中的"清除通知"后，此通知不清除，经常与FLAG_ONGOING_EVENT一起使用
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// Using taskid as the request code keeps one PendingIntent per task instead of every
			// task sharing one.
			PendingIntent contentIntent = PendingIntent.getService(contexts,
					taskid, new Intent(contexts, RhUpdateService.class), PendingIntent.FLAG_IMMUTABLE);
			// 设置任务栏中下载进程显示的views
			notification = NotifyCompat.update(contexts, notification, appName, "0%",
					contentIntent);
			// The entry must exist before the worker starts, because the progress check unboxes
			// download.get(taskid) on every chunk.
			download.put(taskid, 0);
			// Fetched here as well in case this static method runs before onCreate has set nm.
			if (nm == null) {
				nm = (NotificationManager) contexts
						.getSystemService(NOTIFICATION_SERVICE);
			}
			nm.notify(taskid, notification);
			downFile(url, taskid, appName, dtype, contexts);

		}
	}

	/**
	 * 开启线程下载
	 * 
	 * @param url
	 */
	private static void downFile(final String url, final int taskid,
			final String appName, final int dtype, Context contexts) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Message message = null;
				File tempFile = null;
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				BufferedInputStream bis = null;
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);

					HttpResponse response = client.execute(get);
					// 判断是否有数据返回
					HttpEntity entity = response.getEntity();

					// 取出应用程序文件大小
					long length = entity.getContentLength();
					is = entity.getContent();
					if (is != null) {
						// 创建目录
						File rootFile = new File(
								Environment.getExternalStorageDirectory(),
								"/rockTemp");
						// All downloads land in a rockTemp folder at the root of external storage.
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdir();
						}
						// The local name is the last path segment of the URL, e.g. "a/b/Amap.zip"
						// gives "Amap.zip"; case 5 of the handler expects exactly
						// rockTemp/Amap.zip.
						String[] tempStr = url.split("/");
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								"/rockTemp/" + tempStr[tempStr.length - 1]);
						// A leftover file with the same name is replaced rather than appended to.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();

						// 把文件存入byte缓冲区
						bis = new BufferedInputStream(is);
						fos = new FileOutputStream(tempFile);
						bos = new BufferedOutputStream(fos);
						byte[] buffer = new byte[1024];
						int len;
						long total = 0;

						int precent;
						// Reads 1 KB chunks until end of stream; setting cancelUpdate stops the
						// loop after the current read.
						while ((len = bis.read(buffer)) != -1) {
							// 取消状态，停止更新
							if (cancelUpdate) {
								break;
							}
							bos.write(buffer, 0, len);
							total += len;
							// 计算百分比
							precent = (int) (((double) total / (double) length) * 100);
							// 判断下载进程长度是否和上一次一致，一致则不刷新进度栏
							if (precent - download.get(taskid) >= 1) {
								download.put(taskid, precent);
								Bundle bundle = new Bundle();
								// what 3 is a progress update; the handler reads the percentage
								// back from the download map, not from obj.
								message = myHandler.obtainMessage(3, precent);
								bundle.putString("name", appName);
								message.setData(bundle);
								message.arg1 = taskid;
								myHandler.sendMessage(message);

							}

						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					// dtype 1 sends what 5, which unzips the file. Any other value sends what 2,
					// which installs it as an APK. In both cases arg1 carries the task id for the
					// notification.
					if (!cancelUpdate) { // 下载成功
						if (dtype == 1) {
							message = myHandler.obtainMessage(5, tempFile);
						} else {
							message = myHandler.obtainMessage(2, tempFile);
						}
						message.arg1 = taskid;
						Bundle bundle = new Bundle();
						bundle.putString("name", appName);
						message.setData(bundle);
						myHandler.sendMessage(message);

					} else {
						// On cancel, the partial file is removed and no completion message is
						// sent.
						tempFile.delete();
					}

				} catch (ClientProtocolException e) {
					// Each failure path removes the partial file and sends what 4, whose obj
					// becomes the toast text and whose arg1 lets the handler drop the task.
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message msg = myHandler.obtainMessage(4, appName + "下载失败："
							+ "网络异常！");
					msg.arg1 = taskid;
					myHandler.sendMessage(msg);
				} catch (IOException e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message msg = myHandler.obtainMessage(4, appName + "下载失败："
							+ "文件传输异常");
					msg.arg1 = taskid;
					myHandler.sendMessage(msg);
				} catch (Exception e1) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					if (myHandler != null) {
						Message msg = myHandler.obtainMessage(4, appName
								+ "下载失败," + e1.getMessage());
						msg.arg1 = taskid;
						myHandler.sendMessage(msg);
					}
				} finally {
					// These run after the explicit closes on the success path too, so the quiet
					// close also covers streams that were already closed or never opened.
					FileUtil.closeQuietly(bos);
					FileUtil.closeQuietly(fos);
					FileUtil.closeQuietly(bis);
					FileUtil.closeQuietly(is);
				}
			}
		});

	}

	/**
	 * 安装应用
	 * 
	 * @param file
	 */
	private void Instanll(File file, Context context) {
		// 通过Intent以“application/vnd.android.package-archive”类型打开安装包
		Intent intent = new Intent("android.intent.action.VIEW");
		// NEW_TASK is required because the activity is started from a service context rather than
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		// The file's data and type are set on the intent by SDCardFileManager.setApkData before
		// the installer is launched.
		SDCardFileManager.setApkData(context, intent, file);
		// 立即执行
		context.startActivity(intent);
	}

	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				SharedPreferenceUtils spu;
				PendingIntent contentIntent;
				// what codes: 0 toast and forget the task, 1 store the downcode flag, 2 finish and
				// install, 3 progress, 4 failure, 5 store the flag and unzip, 6 finish without
				// further action.
				switch (msg.what) {
				case 0:// 提示自定义信息
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1);
					break;
				case 1:// 记录下载状态
					spu = new SharedPreferenceUtils(context);
					spu.saveIntValue("ampconfig", "downcode", 1);
					break;
				case 2:// 下载完成
					contentIntent = PendingIntent.getService(
							RhUpdateService.this, msg.arg1, new Intent(
									RhUpdateService.this,
									RhUpdateService.class), PendingIntent.FLAG_IMMUTABLE);
					notification = NotifyCompat.update(RhUpdateService.this, notification,
							msg.getData().getString("name") + "下载完成", "100%",
							contentIntent);
					// The finished notification is posted and then cancelled right away, so it
					// only flashes before it is removed.
					nm.notify(msg.arg1, notification);
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					Instanll((File) msg.obj, context);
					break;
				case 3:// 下载中
					contentIntent = PendingIntent.getService(
							RhUpdateService.this, msg.arg1, new Intent(
									RhUpdateService.this,
									RhUpdateService.class), PendingIntent.FLAG_IMMUTABLE);
					notification = NotifyCompat.update(RhUpdateService.this, notification,
							msg.getData().getString("name") + "正在下载",
							String.valueOf(download.get(msg.arg1)) + "%",
							contentIntent);
					nm.notify(msg.arg1, notification);
					break;
				case 4:// 下载失败
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					break;
				case 5:// 高德地图下载完成之后
					spu = new SharedPreferenceUtils(context);
					spu.saveIntValue("ampconfig", "downcode", 1);
					contentIntent = PendingIntent.getService(
							RhUpdateService.this, msg.arg1, new Intent(
									RhUpdateService.this,
									RhUpdateService.class), PendingIntent.FLAG_IMMUTABLE);
					notification = NotifyCompat.update(RhUpdateService.this, notification,
							msg.getData().getString("name") + "下载完成", "100%",
							contentIntent);
					nm.notify(msg.arg1, notification);
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					// Extracts rockTemp/Amap.zip into the root of external storage, whatever the
					// downloaded file was named. myHandler is passed so the task can post back to
					// this same handler.
					ZipExtractorTask task = new ZipExtractorTask(
							Environment.getExternalStorageDirectory()
									+ "/rockTemp/Amap.zip",
							Environment.getExternalStorageDirectory() + "/",
							context, true, myHandler);
					task.execute();

					break;
				case 6:// 下载完成
					contentIntent = PendingIntent.getService(
							RhUpdateService.this, msg.arg1, new Intent(
									RhUpdateService.this,
									RhUpdateService.class), PendingIntent.FLAG_IMMUTABLE);
					notification = NotifyCompat.update(RhUpdateService.this, notification,
							msg.getData().getString("name") + "下载完成", "100%",
							contentIntent);
					nm.notify(msg.arg1, notification);
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);
					break;
				}
			}
		}
	}

}
