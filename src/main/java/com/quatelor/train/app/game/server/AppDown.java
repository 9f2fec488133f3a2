/*
 * Downloads a file from a URL on a shared pool of five threads into the rockTemp folder of
 * external storage, then opens it with an install intent. init builds a template notification,
 * publishes it at 0% and starts the download; the worker thread reports to updateHandler with
 * message code 1 for progress, 2 for completion and 3 for failure. updateHandler rebuilds the
 * notification through latestEventInfo on its own thread. The static download map holds the latest
 * percent per notification id, and the worker also broadcasts each new percent as
 * com.example.updateUI. Since updateHandler is created when the object is constructed,
 * construction has to happen on a thread with a Looper.
 */
package com.quatelor.train.app.game.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.file.SDCardFileManager;
import com.quatelor.train.app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * APP 下载类
 */
public class AppDown {

private static ExecutorService  executorService = Executors.newFixedThreadPool(5);
	/**
	 * Maps notification id to the last reported percent; the progress case reads the percent from
	 * here rather than from the message, and completion removes the entry.
	 */
	public static  Map<Integer,Integer> download = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	private NotificationManager nm;
	private Notification notification;
	/**
	 * Shared by every instance; while true, the copy loop stops and the partial file is deleted
	 * rather than installed.
	 */
	private static boolean cancelUpdate = false;
	private File tempFile = null;
	/**
	 * The last percent that was reported; progress is only sent when the new percent exceeds it by
	 * at least one.
	 */
	private int download_precent = 0;
	private int notificationId =1234;
	private String nameAPP = "爱奇艺";
	private String DownAPPURL = "";
	public Context context;
	public AppDown(Context context) {
		this.context = context;
	}
	
	public void init(final String URL,String APPname){
		nameAPP = APPname;
		DownAPPURL = URL;
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = nameAPP + "开始下载";
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// These flags replace FLAG_AUTO_CANCEL set above, so the progress notification is ongoing
		// and cannot be swiped away.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, new Intent(context, TrainOnInNewActivity.class), PendingIntent.FLAG_IMMUTABLE);
		// latestEventInfo copies icon, ticker, time, defaults and flags from the notification
		// field, so the template must be filled in first; each later rebuild copies from the
		// previously built notification.
		notification = latestEventInfo(context, nameAPP, "0%", contentIntent);
		download.put(notificationId, 0);
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
		
		downFile(DownAPPURL);
	}

	/**
	 * The notification as init set it up (icon, ticker, time, lights, flags), showing the given
	 * title and text and opening contentIntent.
	 */
	private Notification latestEventInfo(Context ctx, CharSequence title, CharSequence text, PendingIntent contentIntent) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			// On Android 8 and later a notification must name a channel; low importance keeps
			// progress updates silent.
			manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(ctx, "download");
		} else {
			builder = new Notification.Builder(ctx);
		}
		builder.setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when)
				.setDefaults(notification.defaults).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent);
		Notification built = builder.build();
		// OR-ing in the template flags keeps the ongoing and no-clear behaviour on every rebuilt
		// notification.
		built.flags |= notification.flags;
		return built;
	}

	/**
	 * 下载apk
	 * 
	 * @param url
	 */
	private void downFile(final String url) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// Can be -1 when the server sends no length; the percent is then never
					// positive, so no progress messages are sent.
					long length = entity.getContentLength(); // 返回内容的长度
					InputStream is = entity.getContent(); // 得到从服务器返回的内容
					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					BufferedInputStream bis = null;
					try {
					// The saved file is named after the last path segment of the URL, e.g.
					// ".../files/app.apk" becomes rockTemp/app.apk.
					String[] tempStr = url.split("/");
					if (is != null) {

						File rootFile = new File(Environment.getExternalStorageDirectory(), "/rockTemp");
						if(!rootFile.exists()&&!rootFile.isDirectory()){
							rootFile.mkdir();
						}
						
						tempFile = new File(
								Environment.getExternalStorageDirectory(),
								"/rockTemp/" + tempStr[tempStr.length - 1]);
						// An older file of the same name is deleted so the download starts from an
						// empty file.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile(); // 创建文件
						bis = new BufferedInputStream(is); // 字节缓冲输入流
						fos = new FileOutputStream(tempFile);// 字节输出流
						bos = new BufferedOutputStream(fos); // 字节缓冲输出流

						long count = 0; // 已下载的字节数
						byte[] buffer = new byte[1024] ;
						int readLength = 0;
						while ((readLength = bis.read(buffer)) != -1
								&& !cancelUpdate) {
							bos.write(buffer, 0, readLength);

							count += readLength;
							// Percent downloaded so far; with a length of 2,048,000 bytes, 20,480
							// bytes read gives 1.
							int precent = (int) (((double) count / length) * 100);

							// Limits updates to one per whole percent, about a hundred over a full
							// download, so the notification is not rebuilt for every 1 KB buffer.
							if ((precent - download_precent) >= 1) {
								download_precent = precent;
								download.put(notificationId, download_precent);
								Message message = updateHandler.obtainMessage(1,
										precent);
								Bundle bundle = new Bundle();
								bundle.putString("name", nameAPP);
								message.setData(bundle);
								message.arg1 = notificationId;
								updateHandler.sendMessage(message);
								Intent intent = new Intent("com.example.updateUI");
								intent.putExtra("data", precent);
								context.sendBroadcast(intent);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();

					}
					} finally {
						// Closes the streams again quietly, so the streams and the connection are
						// released even if the copy throws partway through.
						FileUtil.closeQuietly(bos);
						FileUtil.closeQuietly(fos);
						FileUtil.closeQuietly(bis);
						FileUtil.closeQuietly(is);
						client.getConnectionManager().shutdown();
					}

					// Only a download that ran to the end of the stream without cancellation is
					// reported as complete and passed on for install.
					if (!cancelUpdate) {
						Message message = updateHandler.obtainMessage(2,
								tempFile);
						message.arg1 = notificationId;
						Bundle bundle = new Bundle();
						bundle.putString("name", nameAPP);
						message.setData(bundle);
						updateHandler.sendMessage(message);
					} else {
						tempFile.delete(); // 取消更新，则删除文件
					}
				} catch (ClientProtocolException e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message=updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					updateHandler.sendMessage(message);
				} catch (IOException e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message=updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					updateHandler.sendMessage(message);
				}catch(Exception e){
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message=updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					updateHandler.sendMessage(message);
				}
			}
		});

	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PendingIntent contentIntent;
			switch (msg.what) {
			case 1:
				contentIntent = PendingIntent.getActivity(context, msg.arg1,
						new Intent(context, TrainOnInNewActivity.class),
						PendingIntent.FLAG_IMMUTABLE);
				// The percent is taken from the download map under the notification id carried in
				// arg1.
				notification = latestEventInfo(context, msg.getData()
						.getString("name") + "正在下载", download.get(msg.arg1) + "%",
						contentIntent);
				nm.notify(msg.arg1, notification);
				break;
			case 2:
				contentIntent = PendingIntent.getActivity(context, msg.arg1,
						new Intent(context, TrainOnInNewActivity.class),
						PendingIntent.FLAG_IMMUTABLE);
				notification = latestEventInfo(context, msg.getData()
						.getString("name") + "下载完成", "100%",
						contentIntent);
				nm.notify(msg.arg1, notification);
				// The completed entry is dropped and the notification cancelled right after it is
				// shown, before the install screen opens.
				download.remove(msg.arg1);
				nm.cancel(msg.arg1);
				Instanll((File) msg.obj,context);
				break;
			case 3:
				contentIntent = PendingIntent.getActivity(context, msg.arg1,
						new Intent(context, TrainOnInNewActivity.class),
						PendingIntent.FLAG_IMMUTABLE);
				// The failure notification keeps the app name as its title and shows the error
				// text carried in msg.obj.
				notification = latestEventInfo(context, nameAPP, (String) msg.obj,
						contentIntent);
				nm.notify(msg.arg1,notification);
				break;
			default:
				break;
			}
		}
	};

  /**
   * Builds a view intent in a new task, leaves attaching the file to SDCardFileManager.setApkData,
   * then starts it from the given context.
   */
  private static void Instanll(File file, Context context) {
	  Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(Intent.ACTION_VIEW);
      SDCardFileManager.setApkData(context, intent, file);
      context.startActivity(intent);
	}
	

}
