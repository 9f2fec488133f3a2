/*
 * Runs the startup screen's checks on background threads and reports each result to the Handler
 * given to the constructor as a Message whose what code names the check. Each public method starts
 * its own thread, so replies arrive in no fixed order: network state (CHECK_NETWORK), server
 * reachability (CHECK_SERVICE), start and ad images (4, or 0 from getAdsImg on failure) and app
 * list freshness (UPDATE_APPLIST). checkAppList compares the server's app count with the count in
 * the local database, and updateAppList writes the server's app entries into that same database.
 * Both assign the shared downloadDb field.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.NetWorkUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面，业务逻辑
 *
 */
public class StartServiceUtil {
	private Handler mHandler;
	private Context context;
	/**
	 * These what codes and the literals 0 and 4 used below form the message protocol that the
	 * receiving Handler switches on.
	 */
	private final static int CHECK_NETWORK = 1;
	private final static int CHECK_SERVICE = 2;
	private final static int UPDATE_APPLIST = 9;
	private NetWorkUtils netWorkUtils;
	private QuateLorTrainDatabase downloadDb;

	public StartServiceUtil(Handler handler, Context mContext) {
		this.mHandler = handler;
		this.context = mContext;
		netWorkUtils = new NetWorkUtils();
	}


	/**检查服务器
	 */
	public void checkServers() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// doPost is sent no parameters; a null result is treated as the server not
				// answering.
				NetConnect conn = new NetConnect("http://app.service.example:81/net/check");
				Object serviceObj = conn.doPost(null);
				if (serviceObj != null) {
					String netData = serviceObj.toString();
					try {
						JSONObject jsonObj = new JSONObject(netData);
						// A missing or non-numeric status throws JSONException, which lands in the
						// catch and reports status 0 instead.
						int status = jsonObj.getInt("status");
						Message msg = StartServiceUtil.this.mHandler.obtainMessage();
						msg.what = CHECK_SERVICE;
						// The status is boxed as an Integer in obj, so the receiver must cast obj
						// to read it.
						msg.obj = status;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						FileUtil.writeExceptionLog("连接服务器异常："+"\n"+"http://app.service.example:81/net/check"+"\n", e);
						// Status 0 is still sent so that the receiver gets a CHECK_SERVICE reply
						// even when the body cannot be parsed.
						sendServiceStatus(0);
					}

				} else {
					FileUtil.writeExceptionLog("连接服务器异常："+"\n"+"http://app.service.example:81/net/check"+"\n"+" 服务器返回空", null);
					sendServiceStatus(0);
				}
			}
		}).start();
	}

	/** Reports the server check with the given status (0 when the server did not answer). */
	private void sendServiceStatus(int status) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHECK_SERVICE;
		msg.obj = status;
		mHandler.sendMessage(msg);
	}

	/**
	 * 检查网络连接
	 * @param context
	 */
	public void checkNetWork(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The one-second pause runs before the probe; an interrupt is only printed,
					// and the check still goes ahead.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String netWorkStr = null;
				// Whatever string isWifiConnected returns is passed unchanged in obj.
				netWorkStr = NetWorkUtils.isWifiConnected(context.getApplicationContext());
				Message msg = mHandler.obtainMessage();
				msg.what = CHECK_NETWORK;
				msg.obj = netWorkStr;
				mHandler.sendMessage(msg);

			}

		}).start();
	}

	/**
	 * 
	 * 检查是否需要更新启动图片
	 */
	public void checkStartImg(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same request and reply code as getAdsImg, but a failed request sends nothing
				// here, so the receiver waits with no reply.
				NetConnect netConnect = new NetConnect("http://app.service.example:81/api/homeapi?ajax=1&sys=1&nocache=1&pos=8");
				Object rs = netConnect.doPost(null);
				if (rs != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = rs.toString();
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 获取广告图片
	 * 
	 */
	public void getAdsImg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect netObj = new NetConnect("http://app.service.example:81/api/homeapi?ajax=1&sys=1&nocache=1&pos=8");
				Object adsObj = netObj.doPost(null);
				if (adsObj != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = adsObj.toString();
					mHandler.sendMessage(msg);
				} else {// 如果不更新广告图片，直接执行完成启动动画之后的操作
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();
	}

	/**
	 * 
	 * 检查本地应用列表是否为最新
	 */
	public void checkAppList(Context context) {
		// The database instance and the local app count are read on the calling thread before the
		// worker starts, so the count is fixed at call time.
		downloadDb = QuateLorTrainDatabase.getInstance(context);
		final int appCount = downloadDb.getAppCount();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String urlString = "http://app.service.example:81/app/getappnum?ajax=1";
				NetConnect conn = new NetConnect(urlString);
				Object serviceObj = conn.doPost(null);
				if (serviceObj != null) {
					String netData = serviceObj.toString();
					try {
						JSONObject jsonObj = new JSONObject(netData);
						int status = jsonObj.getInt("status");
						if (status == 1) {
							int num = jsonObj.getInt("num");
							// A message is sent only on a mismatch; equal counts, a status other
							// than 1, a null response or bad JSON all send nothing.
							if (num != appCount)
								mHandler.sendEmptyMessage(UPDATE_APPLIST);

						}

					} catch (JSONException e) {
					}

				}

			}
		}).start();
	}

	/**
	 * 更新本地应用列表
	 */
	public void updateAppList() {
		// Uses the context from the constructor, not a parameter.
		downloadDb = QuateLorTrainDatabase.getInstance(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String urlString = "http://app.service.example:81/app/getappinfo?ajax=1";
				NetConnect conn = new NetConnect(urlString);
				Object serviceObj = conn.doPost(null);
				if (serviceObj != null) {
					String netData = serviceObj.toString();
					try {
						JSONObject jsonObj = new JSONObject(netData);
						int status = jsonObj.getInt("status");
						if (status == 1) {
							JSONArray arrayData = new JSONArray(jsonObj.getString("data"));
							for (int i = 0; i < arrayData.length(); i++) {
								JSONObject appObj = (JSONObject) arrayData.get(i);
								if(appObj.getString("package").equals("com.quatelor.train.app")){//屏蔽掉本应用自己的信息
									continue;
								}
								// 添加到后台下载列表中
								String[] tempStr = appObj.get("appurl").toString().split("/");
								// The local file name is the last segment of appurl, e.g.
								// ".../apps/a.apk" becomes rockTemp/a.apk under external storage.
								File file = new File(Environment.getExternalStorageDirectory(),
										"/rockTemp/" + tempStr[tempStr.length - 1]);
								// Entries whose name resolves outside rockTemp are skipped, e.g. a
								// last segment of ".." resolves to the storage root and fails the
								// prefix test.
								if (!isInsideDir(new File(Environment.getExternalStorageDirectory(), "/rockTemp/"), file)) {
									continue;
								}
								// The id arrives as a string and is parsed here; a non-numeric id
								// throws NumberFormatException.
								downloadDb.saveDownloadInfo(Integer.parseInt(appObj.getString("id")),
										appObj.getString("package"), "", appObj.getString("appcol"), file.getPath(),
										appObj.getString("appurl"), appObj.getString("appname"), "0",
										appObj.getString("imgurl"), appObj.getString("filesize"));

								// The signature is stored under the same parsed id as the download
								// entry.
								downloadDb.saveAppSign(Integer.parseInt(appObj.getString("id")),
										appObj.getString("signature"));
							}
						}

					} catch (JSONException | NumberFormatException e) {
						// Any parse failure ends the loop, but entries saved before it stay in the
						// database.
						FileUtil.writeExceptionLog("更新应用列表异常："+"\n"+urlString+"\n", e);
					}

				}

			}
		}).start();
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// The trailing separator stops a sibling such as /sdcard/rockTempX/a.apk from matching
			// /sdcard/rockTemp. Canonical paths resolve ".." and links before the comparison, and
			// an IOException counts as outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

}
