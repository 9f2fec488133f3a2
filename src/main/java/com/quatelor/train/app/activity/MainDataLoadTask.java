/*
 * Counts updatable installed apps for the home screen on a background thread. It copies advList
 * and skips packages that are not installed. It then queries the portal detail for each remaining
 * id. It posts message 22 once for each app whose installed versionCode is below the reply's
 * vernum, or whose signature differs from the list's sign.
 */
package com.quatelor.train.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.SignatureUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页后台任务：对本地应用列表（id、package、sign）中已安装的应用逐个向门户查询详情，
 * 版本比门户旧或签名不同即为可更新，每个可更新应用发一次消息22（更新角标加一）。
 */
class MainDataLoadTask implements Runnable {

	private static final String APP_DETAIL_URL = "http://app.example:81/app/detail?ajax=1";

	private final MainFragmentNew activity;

	MainDataLoadTask(MainFragmentNew activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.advList == null) {
			return;
		}
		// Works on a copy, so changes to advList during the network calls do not disturb the loop.
		List<Map<String, String>> apps = new ArrayList<Map<String, String>>(activity.advList);
		for (Map<String, String> app : apps) {
			String pkg = app.get("package");
			if (!activity.isPackageInstalled(pkg)) {
				continue;
			}
			try {
				PackageInfo installed = activity.getPackageManager().getPackageInfo(pkg, 0);
				int id = Integer.parseInt(app.get("id"));
				NetConnect nc = new NetConnect(GetUserInfo.FmtUrl(activity, APP_DETAIL_URL));
				Object ret = nc.doPost(new AppQuery(id, GetUserInfo.getUserId(activity)));
				if (ret == null) {
					continue;
				}
				JSONObject json = new JSONObject(ret.toString());
				if (json.getInt("status") != 1) {
					continue;
				}
				JSONObject data = new JSONObject(json.getString("data"));
				int remoteVersion = Integer.parseInt(data.getString("vernum"));
				String localSign = SignatureUtil.getSignature(activity, pkg);
				String remoteSign = app.get("sign");
				// A mismatch counts only when both signatures are known and the list's is
				// non-empty; a null local signature never counts.
				boolean signDiffers = localSign != null && remoteSign != null && !"".equals(remoteSign)
						&& !localSign.equals(remoteSign);
				// Example: installed versionCode 5 and vernum 7 post one message 22, while vernum
				// 5 with equal signatures posts nothing.
				if (installed.versionCode < remoteVersion || signDiffers) {
					activity.handler.sendEmptyMessage(22);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// removed since the check above
			} catch (Exception e) {
				// A non-numeric id or vernum, or a JSON error, is logged and skips only that app.
				FileUtil.writeExceptionLog("应用更新检测异常：\n" + APP_DETAIL_URL + "\n", e);
			}
		}
	}
}
