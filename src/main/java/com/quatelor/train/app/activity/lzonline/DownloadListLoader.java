/*
 * Background load for the download manager. It shows the loading indicator, then merges the local
 * app table into the shared static appInfos map. Next it asks the portal for each app's detail and
 * posts every answer with status 1 as message 0, for the activity to sort. The hide message is in
 * a finally block, so the indicator closes even if the table query or a request throws.
 */
package com.quatelor.train.app.activity.lzonline;

import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 下载管理的加载线程：从本地应用表读出应用列表放入 appInfos，再逐个向门户查询详情，
 * 每个详情（含 id、downcount、vernum）以消息0交给页面分类；开始和结束时显示/关闭加载框。
 */
class DownloadListLoader implements Runnable {

	private final TrainOnlineDownloadManagerActivity activity;

	DownloadListLoader(TrainOnlineDownloadManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(activity.showLoadingWhat);
		try {
			Map<Integer, Map<String, String>> apps = activity.appDatabase.queryAppList("");
			for (Map.Entry<Integer, Map<String, String>> entry : apps.entrySet()) {
				// Ids already in appInfos keep their existing entry; only new ids are added.
				if (!TrainOnlineDownloadManagerActivity.appInfos.containsKey(entry.getKey())) {
					TrainOnlineDownloadManagerActivity.appInfos.put(entry.getKey(), entry.getValue());
				}
			}
			// The loop runs over a copy of the keys, not the live key set of the shared map,
			// during the slow network loop.
			List<Integer> ids = new ArrayList<Integer>(TrainOnlineDownloadManagerActivity.appInfos.keySet());
			for (Integer id : ids) {
				NetConnect nc = new NetConnect(GetUserInfo.FmtUrl(activity, activity.detailUrl));
				Object ret = nc.doPost(new AppQuery(id, GetUserInfo.getUserId(activity)));
				// A null reply skips that app. A reply whose status is not 1 also sends nothing.
				if (ret == null) {
					continue;
				}
				try {
					JSONObject json = new JSONObject(ret.toString());
					if (json.getInt("status") == 1) {
						activity.handler.sendMessage(activity.handler.obtainMessage(0, json.getString("data")));
					}
				} catch (Exception e) {
					FileUtil.writeExceptionLog("应用详情获取异常：\n" + activity.detailUrl + "\n", e);
				}
			}
		} finally {
			activity.handler.sendEmptyMessage(activity.hideLoadingWhat);
		}
	}
}
