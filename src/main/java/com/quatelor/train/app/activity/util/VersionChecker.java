package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.net.HttpInvoker;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新检测
 * <p>
 * Asks the portal (or, on the car Wi-Fi, the car box) for the latest version of this app and
 * keeps the answer in the "appversion" preferences (serverversion, serververname, downurl,
 * appupgrade), which the about and setting screens read.
 * <ul>
 * <li>5: a newer version exists; obj = download url, arg1 = update type (1 = forced), as
 * DialogUtils.updateAppDialog and RhUpdateService take them.</li>
 * <li>6: the installed version is the latest.</li>
 * <li>checkUpdate only: 16 the portal answered (the network is usable), 17 no answer.</li>
 * </ul>
 */
public class VersionChecker {

	/** Portal address of the version query (posted with the installed version). */
	static final String GET_SERVER_VERSION_URL = "http://app.service.example:81/app/version?ajax=1";

	private static final String PREFS = "appversion";

	private Context context;
	private Handler mHandler;
	private int flag = 0;

	public VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * 检查版本
	 * 
	 * @param handler
	 *            receives 5 (obj = url, arg1 = type) or 6
	 * @param versionCode
	 *            installed version code
	 * @param versionName
	 *            installed version name
	 * @param flag
	 *            1 on the car Wi-Fi (the car box answers), 0 portal, 2 station, 3 train online
	 */
	public void checkVersion(Handler handler, final int versionCode,
			final String versionName, final int flag) {
		this.mHandler = handler;
		this.flag = flag;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestVersion(versionCode, versionName, flag);
				handleVersion(result, versionCode, false);
			}
		}).start();
	}

	/**
	 * 重新查询更新: asks again with the installed version after the network was opened; 16 when
	 * the portal answers, 17 when it does not, then 5 or 6 as checkVersion.
	 */
	public void checkUpdate(Handler handler) {
		this.mHandler = handler;
		final PackageInfo info = getPackageInfo(context.getPackageName());
		final int versionCode = info == null ? 0 : info.versionCode;
		final String versionName = info == null ? "" : info.versionName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = requestVersion(versionCode, versionName, flag);
				handleVersion(result, versionCode, true);
			}
		}).start();
	}

	/**
	 * 版本最新: once the installed version has reached the stored server version, the stored
	 * update (download url and type) is dropped, so no screen offers it again.
	 */
	public void checkLocalVersion() {
		PackageInfo info = getPackageInfo(context.getPackageName());
		if (info == null) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int serverVersion = prefs.getInt("serverversion", 1);
		if (serverVersion <= info.versionCode) {
			prefs.edit().remove("serverversion").remove("serververname")
					.remove("downurl").remove("appupgrade").commit();
		}
	}

	/**
	 * The home's update badge (22 for every outdated installed app) is counted by the home's own
	 * MainDataLoadTask on every load; prepare and start keep the home's call order and send nothing.
	 */
	public void prepare() {
	}

	public void start() {
	}

	private String requestVersion(int versionCode, String versionName, int flag) {
		try {
			if (flag == 1) {
				return HttpInvoker.httpGet(Constants.CAR_GET_SERVER_VERSION_URL);
			}
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("vercode", versionCode);
			body.put("vername", versionName);
			body.put("type", flag);
			body.put("sys", GetUserInfo.getAppIdFromMetaData(context));
			NetConnect nc = new NetConnect(GetUserInfo.FmtUrl(context, GET_SERVER_VERSION_URL));
			Object ret = nc.doPost(body);
			return ret == null ? null : ret.toString();
		} catch (Exception e) {
			FileUtil.writeExceptionLog("检查版本异常：\n" + GET_SERVER_VERSION_URL + "\n", e);
			return null;
		}
	}

	private void handleVersion(String result, int versionCode, boolean reportNetwork) {
		if (mHandler == null) {
			return;
		}
		if (result == null || "".equals(result)) {
			if (reportNetwork) {
				mHandler.sendEmptyMessage(17);
			}
			return;
		}
		if (reportNetwork) {
			mHandler.sendEmptyMessage(16);
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("status") != 1) {
				return;
			}
			JSONObject data = new JSONObject(json.getString("data"));
			int serverVersion = data.getInt("vercode");
			String serverName = data.optString("vername", "");
			String downUrl = data.getString("downurl");
			int upgrade = data.optInt("upgrade", 2);

			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE).edit();
			editor.putInt("serverversion", serverVersion);
			editor.putString("serververname", serverName);
			editor.putString("downurl", downUrl);
			editor.putString("appupgrade", upgrade + "");
			editor.commit();

			if (serverVersion > versionCode) {
				Message msg = mHandler.obtainMessage();
				msg.what = 5;
				msg.obj = downUrl;
				msg.arg1 = upgrade;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			FileUtil.writeExceptionLog("检查版本返回值异常：\n" + GET_SERVER_VERSION_URL + "\n", e);
		}
	}

	private PackageInfo getPackageInfo(String pkg) {
		if (pkg == null || "".equals(pkg)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
