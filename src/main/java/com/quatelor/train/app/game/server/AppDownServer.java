/*
 * Downloads game APK files on a fixed pool of three worker threads, shows progress in a status-bar
 * notification and forwards it to registered screen handlers, then hands each finished file to the
 * package installer. downInit starts every entry of the shared downInfoData.downGamelist whose
 * state is 1 and marks it as running (state 0, complete 2). Workers write progress into those
 * entries and post coded messages to updateHandler, which updates the notification, the activity
 * lists, stored history and the installer step. Breakpoint_downFile resumes a partial file with an
 * HTTP Range request, and a connectivity receiver stops running entries when the network drops.
 * The static methods rely on context, nm and the DAO set in onCreate, so the service must be
 * created before they run.
 */
package com.quatelor.train.app.game.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.lzonline.GameDownloadHistoryActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.util.GameMainUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.file.SDCardFileManager;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.AppInstallReceiver;
import com.quatelor.train.app.service.NotifyCompat;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.broadcast.NotificationReceiver;
import com.quatelor.train.app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDownServer extends Service {

	/**
	 * Message code for a finished download in updateHandler; the other codes are written as
	 * literals: 1 for progress, 3 for failure text and 4 for a stopped download.
	 */
	private static final int DOWNLOAD_COMPLETE = 2;
	/**
	 * Log tag used only by the connectivity receiver.
	 */
	private static final String tag = "NetworkStateService";

	// 缓存连接管理
	private ConnectivityManager connectivityManager;

	// 当前网络
	private NetworkInfo info;

	/**
	 * Shared by downFile and Breakpoint_downFile, so at most three downloads run at once and
	 * further ones wait in the pool's queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(3);// 固定三个线程来执行.
	/**
	 * Maps notification id to the last reported percent; notificationId is not reassigned in this
	 * class, so every download writes the same key and the map holds the latest percent from any
	 * worker.
	 */
	public static Map<Integer, Integer> download = Collections.synchronizedMap(new HashMap<Integer, Integer>()); // written by the pool's download threads
	/**
	 * Read by both copy loops; in downFile a true value ends the loop and deletes the partial file
	 * instead of reporting completion.
	 */
	private static boolean cancelUpdate = false; // 是否取消更新
	/**
	 * One id for every download notification, so concurrent downloads share a single status-bar
	 * entry and each progress message overwrites the last.
	 */
	private static int notificationId = 1234;
	/**
	 * Screen handlers that updateHandler forwards to; each may be null when its screen has not
	 * registered, and every use in updateHandler checks for that.
	 */
	private static Handler downloadMHandler = null;
	private static Handler installHandler = null;
	private static Handler downloadTHandler = null;
	private static Handler gameListHandler = null;
	private static Handler gameDetailHandler = null;
	private String DownAPPURL = "";
	/**
	 * Set to the service in onCreate; static methods use it for intents, toasts and the DAO.
	 */
	public static Context context;
	/**
	 * Button passed in by the view overload of downInit; its label is set to the completion text
	 * when a download finishes.
	 */
	private static Button down_mamager_item_layoutBtn;
	private static NotificationManager nm;
	/**
	 * Shared notification object, rebuilt by createNotifi and replaced by each NotifyCompat.update
	 * result.
	 */
	private static Notification notification;
	private static GameInfoDataDaoImpl gameInfoDataDaoImpl;
	private static AppInstallReceiver receiver;

	/**
	 * On a connectivity change with no usable network, marks every running entry (complete == 2)
	 * as stopped, so each worker sees isstop, posts code 4 and exits. When a network is available
	 * it only logs and does not restart anything.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d(tag, "网络状态已经改变");

				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();

				// getActiveNetworkInfo returns null when no network is active, hence the null
				// check before isAvailable.
				if ((info != null) && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d(tag, "当前网络名称：" + name);

				} else {
					Log.d(tag, "没有可用网络");
					for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
						if (2 == downInfoData.downGamelist.get(i).complete) {
							downInfoData.downGamelist.get(i).isstop = true;
						}
					}
				}
			}
		}
	};

	/**
	 * Returns null, so clients cannot bind; the service is driven through its static methods.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver); // 取消广播
	}

	public static Handler getDownloadTHandler() {
		return downloadTHandler;
	}

	public static void cancelNotifi() {
		// Only the notification field is checked, so nm must already have been set by onCreate or
		// downInit.
		if (notification != null)
		nm.cancel(notificationId);
	}

	public static void setDownloadTHandler(Handler downloadTHandler) {
		AppDownServer.downloadTHandler = downloadTHandler;
	}

	public static Handler getGameListHandler() {
		return gameListHandler;
	}

	public static void setGameListHandler(Handler gameListHandler) {
		AppDownServer.gameListHandler = gameListHandler;
	}

	public static Handler getGameDetailHandler() {
		return gameDetailHandler;
	}

	public static void setGameDetailHandler(Handler gameDetailHandler) {
		AppDownServer.gameDetailHandler = gameDetailHandler;
	}

	/**
	 * Registers the connectivity receiver, caches the NotificationManager, publishes this instance
	 * as the static context and builds the shared DAO, all before any download method is called.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// 注册广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		context = this;
		gameInfoDataDaoImpl = new GameInfoDataDaoImpl(context);

		// installListener also creates the receiver lazily if this has not run.
		receiver = new AppInstallReceiver();
	}

	/**
	 * @description:设置handler进行主程序与线程之间的通讯
	 */
	public static void setHandler(Handler myHandler) {
		downloadMHandler = myHandler;
	}

	public static void setInstallHandler(Handler myHandler) {
		installHandler = myHandler;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a fresh notification in the shared static field; callers then set title, text and tap
	 * action through NotifyCompat.update before posting it.
	 */
	public static void createNotifi(String nameAPP) {
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = nameAPP + "开始下载";
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用默认的灯光
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击图标后自动消失
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用默认的灯光
		// This assignment replaces the auto-cancel flag set above, so the notification ends up
		// ongoing and cannot be cleared by the user.
		notification.flags = Notification.FLAG_NO_CLEAR
				| Notification.FLAG_ONGOING_EVENT;// 正在运行
	}

	/**
	 * 正在下载的游戏: the downloads still running, which the game list reports while there are any.
	 */
	public static List<GameInfoData> getNeedReportList() {
		// Builds the result from a snapshot of the shared list; an entry counts as running when
		// complete is 2 and isstop is false.
		List<GameInfoData> list = new ArrayList<GameInfoData>();
		for (GameInfoData data : new ArrayList<GameInfoData>(downInfoData.downGamelist)) {
			if (data.complete == 2 && !data.isstop) {
				list.add(data);
			}
		}
		return list;
	}

	// 全局下载
	public static void downInit(String DownAPPURL, String nameAPP, Context mContext, int type, String aid) {
		createNotifi(nameAPP);
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (type == 0) {
			notificationIntent.putExtra("appid", aid);
			notificationIntent.setComponent(new ComponentName(mContext.getPackageName(), "com.quatelor.train.app.activity.AppInfoDetailActivity"));
		} else if (type == 1) {
			notificationIntent.putExtra("appid", aid);
			notificationIntent.setComponent(new ComponentName(mContext.getPackageName(), "com.quatelor.train.app.activity.game.TrainGameMainActivity"));
		} else {
			notificationIntent.setComponent(new ComponentName(mContext.getPackageName(), "com.quatelor.train.app.activity.lzonline.GameDownloadHistoryActivity"));
		}
		// nm is still null if the service has not been created, so it is fetched from the caller's
		// context.
		if (nm == null) {
			nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
		}

		// FLAG_UPDATE_CURRENT makes a later call with request code 0 replace the appid extra of an
		// earlier pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,

		PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = NotifyCompat.update(mContext, notification, nameAPP, "0%", contentIntent);
		download.put(notificationId, 0);
		nm.notify(notificationId, notification);

		// Each state 1 entry is queued and at once set to state 0 and complete 2, so a later
		// downInit call does not start it again; the index lets the worker pick up this same entry
		// object.
		for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
			if (downInfoData.downGamelist.get(i).state == 1) {
				downFile(downInfoData.downGamelist.get(i).appurl, downInfoData.downGamelist.get(i).id, downInfoData.downGamelist.get(i).appname, i, type,
						downInfoData.downGamelist.get(i).filesize);
				downInfoData.downGamelist.get(i).state = 0;
				downInfoData.downGamelist.get(i).complete = 2;
			}
		}
		// Attaches the listener that clears entries whose package has been installed.
		installListener();
	}

	/**
	 * Same flow as the other overload, but it uses the static context and nm set in onCreate,
	 * always taps through to TrainOnInNewActivity, and keeps the button so completion can relabel
	 * it.
	 */
	public static void downInit(String DownAPPURL, String nameAPP, View view, int type) {
		down_mamager_item_layoutBtn = (Button) view;
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = nameAPP + "开始下载";
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用默认的灯光
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击图标后自动消失
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS; // 使用默认的灯光
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;// 正在运行

		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, TrainOnInNewActivity.class), PendingIntent.FLAG_IMMUTABLE);
		notification = NotifyCompat.update(context, notification, nameAPP, "0%", contentIntent);
		download.put(notificationId, 0);
		nm.notify(notificationId, notification);

		for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
			if (downInfoData.downGamelist.get(i).state == 1) {
				downFile(downInfoData.downGamelist.get(i).appurl, downInfoData.downGamelist.get(i).id, downInfoData.downGamelist.get(i).appname, i, type,
						downInfoData.downGamelist.get(i).filesize);
				downInfoData.downGamelist.get(i).state = 0;
				downInfoData.downGamelist.get(i).complete = 2;
			}
		}

		installListener();
	}

	/**
	 * Handler created without an explicit looper, so it runs on the looper of the thread that
	 * initialises this class; every worker message is handled here one at a time.
	 */
	private static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PendingIntent contentIntent = null;
			switch (msg.what) {
			case 1:
				// contentIntent is still null here, so progress notifications carry no tap action;
				// msg.obj is the Integer percent and arg1 the notification id.
				notification = NotifyCompat.update(context, notification, msg.getData().getString("name") + "正在下载", msg.obj + "%", contentIntent);
				nm.notify(msg.arg1, notification);
				if (downloadMHandler != null) {
					Message message = downloadMHandler.obtainMessage();
					message.what = 5;
					Bundle bundle = new Bundle();
					bundle.putString("name", msg.getData().getString("name"));
					bundle.putString("id", msg.getData().getString("id"));
					message.setData(bundle);
					if (msg != null) {
						message.arg1 = (Integer) msg.obj;
						downloadMHandler.sendMessage(message);
					}
				}

				if (gameDetailHandler != null) {
					gameDetailHandler.sendEmptyMessage(1);
					// The detail screen's app is matched by name, and only then does it get the
					// new progress value.
					if (AppInfoDetailActivity.appInfo != null && AppInfoDetailActivity.appInfo.getName().equals(msg.getData().getString("name"))) {
						AppInfoDetailActivity.appInfo.setProgress((Integer) msg.obj);
					}
				}

				// History rows are maps matched by "appname"; only the first match gets the
				// percent, stored as text under "downPercent".
				if (GameDownloadHistoryActivity.downloadRecommendList != null) {
					for (int i = 0; i < GameDownloadHistoryActivity.downloadRecommendList.size(); i++) {
						if (msg != null && GameDownloadHistoryActivity.downloadRecommendList.get(i).get("appname").toString().equals(msg.getData().getString("name"))) {
							GameDownloadHistoryActivity.downloadRecommendList.get(i).put("downPercent", msg.obj.toString());
							break;
						}
					}
				}

				if (GameDownloadHistoryActivity.downloadHistoryList != null) {
					for (int i = 0; i < GameDownloadHistoryActivity.downloadHistoryList.size(); i++) {
						if (msg != null && GameDownloadHistoryActivity.downloadHistoryList.get(i).get("appname").toString().equals(msg.getData().getString("name"))) {
							GameDownloadHistoryActivity.downloadHistoryList.get(i).put("downPercent", msg.obj.toString());
							break;
						}
					}
				}

				// The game list is told to refresh only once some progress exists, so a 0% message
				// does not trigger it.
				if (gameListHandler != null && (Integer) msg.obj > 0) {
					gameListHandler.sendEmptyMessage(7);
				}
				break;
			case DOWNLOAD_COMPLETE:
				// Breakpoint_downFile does not put "type", and Bundle.getInt then returns 0, so
				// resumed downloads take this broadcast branch to NotificationReceiver.
				if (msg.getData().getInt("type") == 0) {
					Intent notificationIntent = new Intent(context, NotificationReceiver.class);
					notificationIntent.putExtra("appid", msg.getData().getString("id"));
					contentIntent = contentIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					contentIntent = PendingIntent.getActivity(context, msg.arg1, new Intent(context, TrainOnInNewActivity.class), PendingIntent.FLAG_IMMUTABLE);
				}
				// Without a name the whole completion step is skipped, including history, list
				// removal and install.
				if (msg.getData().getString("name") != null) {
					notification = NotifyCompat.update(context, notification, msg.getData().getString("name") + "下载完成", "100%", contentIntent);
					nm.notify(msg.arg1, notification);
					Toast.makeText(context, msg.getData().getString("name") + "下载完成", Toast.LENGTH_SHORT).show();

					if (down_mamager_item_layoutBtn != null) {
						down_mamager_item_layoutBtn.setText("完成");
					}

					// Reports the finished download as user action "206" for the download page.
					UserActionGame userAction = new UserActionGame();
					userAction.setType("206");
					userAction.setPid(msg.getData().getString("id"));
					userAction.setPageurl("/person/download");
					UserActionUtil.sendUserActionGame(context, userAction, 0);

					// Clears the progress entry and cancels the 100% notification posted just
					// above, so the user sees the toast rather than a lasting completion entry.
					download.remove(msg.arg1);
					nm.cancel(msg.arg1);

					GameMainUtil gameMainUtil = new GameMainUtil();
					gameMainUtil.gameDownSuccess(msg.getData().getString("id"), context);
					
					
					gameMainUtil.downSuccess(msg.getData().getString("id"), context);
					String appid = msg.getData().getString("id");
					// Must run before the list removal below, because saveInfo looks up this
					// entry's appid in downGamelist by id.
					saveInfo(context, "downloadhistory", appid);
					
					// Removes every entry with this id; i-- keeps the index on the element that
					// shifted into the removed slot. The id text came from an int, so parseInt
					// succeeds.
					for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
						GameInfoData gameInfoData = downInfoData.downGamelist.get(i);
						if (gameInfoData.id == Integer.parseInt(appid)) {
							downInfoData.downGamelist.remove(i);
							i--;
						}
					}
					
					// msg.obj is the downloaded File; the installer is launched last, after all
					// bookkeeping.
					Instanll((File) msg.obj, context);

				}
				break;
			case 3:
				// Failure: msg.obj holds the failure text shown in the notification.
				contentIntent = PendingIntent.getActivity(context, msg.arg1, new Intent(context, TrainOnInNewActivity.class), PendingIntent.FLAG_IMMUTABLE);
				notification = NotifyCompat.update(context, notification, msg.getData().getString("name"), (String) msg.obj, contentIntent);
				nm.notify(msg.arg1, notification);
				break;
			case 4:
				// A worker stopped because isstop was set; the download screen gets code 2 and the
				// shared notification is removed.
				if (downloadMHandler != null) {
					Message message = downloadMHandler.obtainMessage();
					message.what = 2;
					message.arg1 = notificationId;
					downloadMHandler.sendMessage(message);
				}
				nm.cancel(notificationId);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Streams the URL into rockTemp in external storage, posting progress on each whole-percent
	 * step. A normal end updates the database row and posts DOWNLOAD_COMPLETE; any exception
	 * deletes the partial file and posts code 3.
	 */
	private static void downFile(final String url, final int id, final String appName, final int i, final int type, final String fileSize) {
		// Read on the caller's thread by index, so the worker keeps updating this entry even if
		// the list shifts later.
		final GameInfoData item = downInfoData.downGamelist.get(i);
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				File tempFile = null;
				String appFileName = null;
				String name = appName;
				int download_precent = 0;
				HttpURLConnection urlConnection = null;
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					urlConnection = (HttpURLConnection) new URL(url).openConnection();
					is = new BufferedInputStream(urlConnection.getInputStream());
					// If the server sends no length this is -1, the computed percent is negative
					// and no progress message is ever posted.
					long length = urlConnection.getContentLength();
					if (is != null) {
						File rootFile = new File(android.os.Environment.getExternalStorageDirectory(), "/rockTemp");
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdir();
						}

						// The file takes the last URL segment as its name, e.g.
						// ".../files/game.apk" becomes rockTemp/game.apk.
						String[] tempStr = url.split("/");
						appFileName = Environment.getExternalStorageDirectory() + "/rockTemp/" + tempStr[tempStr.length - 1];
						tempFile = new File(Environment.getExternalStorageDirectory(), "/rockTemp/" + tempStr[tempStr.length - 1]);

						// An older copy is removed so each download starts from an empty file.
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						item.filename = tempFile.toString();
						BufferedInputStream bis = new BufferedInputStream(is);
						fos = new FileOutputStream(tempFile);
						bos = new BufferedOutputStream(fos);

						byte[] buffer = new byte[1024];
						int len;
						long count = 0;
						while ((len = bis.read(buffer)) != -1 && !cancelUpdate) {
							bos.write(buffer, 0, len);
							count += len;
							// For example count 524288 of length 10485760 gives 5.
							int precent = (int) (((double) count / length) * 100);
							item.count = count;
							item.down_progress = precent;
							item.lengthsize = length;
							// isstop is set by the network receiver or other code; the worker
							// posts code 4 and returns, and the finally block closes the streams
							// while the partial file stays at item.filename.
							if (item.isstop) {
								Message obtainMessage = updateHandler.obtainMessage(
										4, precent);
								item.state = 0;
								updateHandler.sendMessage(obtainMessage);
								return;
							}
							// 随着文件下载的完毕，实时跟新通知栏
							if (precent - download_precent >= 1) {
								download_precent = precent;
								download.put(notificationId, precent);
								Message message = updateHandler.obtainMessage(1, precent);
								Bundle bundle = new Bundle();
								bundle.putString("name", name);
								bundle.putInt("type", type);
								bundle.putString("id", id + "");
								message.setData(bundle);
								message.arg1 = notificationId;
								message.arg2 = Integer.valueOf(item.id);
								updateHandler.sendMessage(message);
							}
						}

						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
						urlConnection.disconnect();
					}

					// The database row is updated on the worker thread before the completion
					// message is posted.
					if (!cancelUpdate) {
						Message message = updateHandler.obtainMessage(DOWNLOAD_COMPLETE, tempFile);
						message.arg1 = notificationId;
						Bundle bundle = new Bundle();
						bundle.putString("name", appName);
						bundle.putString("id", id + "");
						bundle.putString("fname", item.filename);
						bundle.putInt("type", type);
						bundle.putInt("i", i);
						message.setData(bundle);
						item.isstop = true;
						item.complete = 1;
						GameInfoDataDaoImpl gaDaoImpl = new GameInfoDataDaoImpl(context);
						List<GameInfoData> list = gaDaoImpl.rawQuery("select * from gameinfodata where id="	+ id, null);
						if (list != null && list.size() > 0) {
							GameInfoData gameInfoData = list.get(0);
							gameInfoData.isstop = true;
							gameInfoData.state = 0;
							gameInfoData.complete = 1;
							gameInfoData.filename = appFileName;
							gameInfoData.filesize = fileSize;
							gaDaoImpl.update(gameInfoData);
						}
						updateHandler.sendMessage(message);
					} else {
						// A cancelled download is not kept.
						tempFile.delete();
					}

				} catch (ClientProtocolException e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} catch (IOException e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} catch (Exception e) {
					if (tempFile != null && tempFile.exists()) {
						tempFile.delete();
					}
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} finally {
					FileUtil.closeQuietly(bos);
					FileUtil.closeQuietly(fos);
					FileUtil.closeQuietly(is);
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}
			}
		});
	}

	// 返回游戏管理,保存记录
	public static void saveInfo(Context context, String key, String id) {
		if (downInfoData.downGamelist.size() > 0) {
			// the finished download, found by its id
			String finishedAppid = downInfoData.downGamelist.get(0).appid;
			for (GameInfoData data : downInfoData.downGamelist) {
				if (String.valueOf(data.id).equals(id)) {
					finishedAppid = data.appid;
				}
			}
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
			String result = shaUtils.getValue("downloadhistory", "downloadhistory", "");
			if (result != null && !"".equals(result)) {

				try {
					JSONArray array = new JSONArray(result);
					JSONArray arraySave = new JSONArray();
					JSONObject object;
					JSONObject itemObject;
					for (int i = 0; i < array.length(); i++) {

						itemObject = array.getJSONObject(i);
						object = new JSONObject();
						// 缓存中的appd和实际要删除的app id是不相同的则缓存
						if (!finishedAppid.equals(itemObject.getString("appId"))) {
							JSONArray names = itemObject.names();
							for (int j = 0; j < names.length(); j++) {
								String name = names.getString(j);

								// getString turns non-string values into text, so the saved
								// records hold only strings.
								String value = itemObject.getString(name);
								object.put(name, value);

							}
							arraySave.put(object);
						} else {// 缓存中的appd和实际要删除的app id相同的则不缓存
								// 进度条改一下
							JSONArray names = itemObject.names();

							if (names != null && itemObject != null) {
								for (int j = 0; j < names.length(); j++) {
									String name = names.getString(j);

									String value = itemObject.getString(name);
									if (name.equals("downPercent")) {
										object.put(name, "100");
									} else {

										object.put(name, value);
									}
								}

							}
							arraySave.put(object);

						}

					}

					shaUtils.saveStringValue("downloadhistory", "downloadhistory", arraySave.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	// 安装应用
	public static void Instanll(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		SDCardFileManager.setApkData(context, intent, file);
		context.startActivity(intent);
	}

	// 静默安装
	public static boolean slientInstalls(File file) {

		boolean result = false;
		Process process = null;
		OutputStream out = null;
		try {
			process = Runtime.getRuntime().exec("su");
			out = process.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(out);
			String command = "chmod 777 " + file.getPath() + "\n" + "LD_LIBRARY_PATH=/vendor/lib:/system/lib " + "pm install -r " + file.getPath();
			// 执行命令
			dataOutputStream.writeBytes(command);
			// 提交命令
			dataOutputStream.flush();
			// 关闭流操作
			dataOutputStream.close();
			out.close();
			int value = process.waitFor();

			// 代表成功
			if (value == 0) {
				result = true;
			} else if (value == 1) { // 失败
				result = false;
			} else { // 未知情况
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return result;
	}

	/**
	 * 断点下载
	 * 
	 * @param url
	 * @param id
	 * @param appName
	 * @param fileSize
	 * @param fileAddress
	 * @param i
	 */
	public static void Breakpoint_downFile(final String url, final int id, final String appName, final long fileSize, final String fileAddress, final int i, final List<GameInfoData> downGamelist) {
		createNotifi(appName);
		installListener();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				int n = i;

				for (int j = 0; j < downInfoData.downGamelist.size(); j++) {
					if (downGamelist.get(i).appid.equals(downInfoData.downGamelist.get(j).appid)) {
						n = j;
						break;
					}
				}

				String name = appName;
				int download_precent = 0;
				HttpClient client = null;
				InputStream is = null;
				RandomAccessFile oSavedFile = null;
				try {
					// 断点下载
					client = new DefaultHttpClient();

					HttpGet get = new HttpGet(url);
					// For example fileSize 4000 and lengthsize 10000 send "bytes=4000-10000",
					// asking for bytes 4000 to 10000 inclusive.
					Header header_size = new BasicHeader("Range", "bytes=" + fileSize + "-" + downInfoData.downGamelist.get(n).lengthsize);
					get.addHeader(header_size);
					is = client.execute(get).getEntity().getContent();
					if (is != null) {

						oSavedFile = new RandomAccessFile(fileAddress, "rw");
						// Writing starts at the resume offset, so bytes already on disk are kept.
						oSavedFile.seek(fileSize);
						BufferedInputStream bis = new BufferedInputStream(is);

						// Progress continues from the stored count, e.g. 4000 of 10000 is already
						// 40% before any new byte arrives.
						long count = downInfoData.downGamelist.get(n).count;// 原先接收到的数据
						int down_progress = downInfoData.downGamelist.get(n).down_progress;
						long PackageSize = downInfoData.downGamelist.get(n).lengthsize;

						byte[] buffer = new byte[1024];
						int len;
						while ((len = bis.read(buffer)) != -1) {
							oSavedFile.write(buffer, 0, len);
							count += len;

							int precent = (int) (((double) count / PackageSize) * 100);
							downInfoData.downGamelist.get(n).count = count;
							downInfoData.downGamelist.get(n).down_progress = precent;
							if (downInfoData.downGamelist.get(n).isstop) {
								Message obtainMessage = updateHandler.obtainMessage(4, precent);
								downInfoData.downGamelist.get(n).state = 0;
								updateHandler.sendMessage(obtainMessage);
								return;
							}
							if (precent - download_precent >= 1) {

								download_precent = precent;
								download.put(notificationId, precent);

								Message message = updateHandler.obtainMessage(1, precent);
								Bundle bundle = new Bundle();
								bundle.putString("name", name);
								bundle.putString("id", id + "");
								message.setData(bundle);
								message.arg1 = notificationId;

								updateHandler.sendMessage(message);

							}
						}

						is.close();
						bis.close();
						oSavedFile.close();
					}

					// When cancelled, nothing is reported and the file stays on disk.
					if (!cancelUpdate) {
						Message message = updateHandler.obtainMessage(DOWNLOAD_COMPLETE, new File(fileAddress));
						message.arg1 = notificationId;
						Bundle bundle = new Bundle();
						bundle.putString("name", appName);
						bundle.putString("id", id + "");
						bundle.putInt("i", n);
						message.setData(bundle);
						downInfoData.downGamelist.get(n).isstop = true;
						downInfoData.downGamelist.get(n).complete = 1;
						// Uses the shared DAO from onCreate, so the service must exist.
						gameInfoDataDaoImpl.update(downInfoData.downGamelist.get(n));
						updateHandler.sendMessage(message);
					}

				} catch (ClientProtocolException e) {
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} catch (IOException e) {
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = updateHandler.obtainMessage(3, "下载更新文件失败");
					message.arg1 = notificationId;
					message.getData().putString("name", name);
					updateHandler.sendMessage(message);
				} finally {
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
					FileUtil.closeQuietly(is);
					FileUtil.closeQuietly(oSavedFile);
				}
			}
		});
	}

	/**
	 * Stops and discards every queued download: each entry is flagged stopped so its worker exits,
	 * its database row and file are deleted, and it is removed from the list. i-- keeps the index
	 * in step after each removal.
	 */
	public static void deleteDownFile(Context context)
	{
		for (int i = 0; i < downInfoData.downGamelist.size(); i++)
		{
			downInfoData.downGamelist.get(i).isstop = true;
			gameInfoDataDaoImpl.execSql("delete from gameinfodata where appid=" + downInfoData.downGamelist.get(i).appid, null);
			delFile(downInfoData.downGamelist.get(i).filename);

			downInfoData.downGamelist.remove(i);
			i--;
			nm.cancel(notificationId);
		}

		if (downInfoData.downGamelist.size() > 0)
		{
			downInfoData.downGamelist.clear();
		}

	}

	// 删除游戏文件
	public static void delFile(String path) {
		File file = new File(path);
		file.delete();
	}

	// 判断文件是否存在
	public static boolean hasFile(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Creates the receiver if needed and gives it a new AppListener. AppListener touches only
	 * static state, so the throwaway AppDownServer here only serves as its outer instance.
	 */
	private static void installListener() {
		if (receiver == null) {
			receiver = new AppInstallReceiver();
		}
		receiver.setOnReceivedMessageListener(new AppDownServer().new AppListener());
	}

	/**
	 * For an installed package name, marks each matching entry complete, installed and stopped,
	 * deletes its database row by id and its APK file; the entries stay in the list.
	 */
	class AppListener implements AppInstallReceiver.MessageListener {
		@Override
		public void OnReceived(String message) {
			for (GameInfoData gameInfoData : downInfoData.downGamelist) {
				if (message.equals(gameInfoData.packagename)) {
					File file = new File(gameInfoData.filename);
					gameInfoData.complete = 1;
					gameInfoData.isinstanll = true;
					gameInfoData.isstop = true;
					gameInfoDataDaoImpl.execSql("delete from gameinfodata where id=?", new Object[] { gameInfoData.id });
					file.delete();
				}
			}
		}
	}

	/**
	 * Returns the enclosing service instance.
	 */
	class MyBinder extends Binder {
		public AppDownServer getService() {
			return AppDownServer.this;
		}
	}

}
