/*
 * Works in two modes. The GameInfoData constructors leave mapMode false, and every list method
 * then passes straight to GameInfoAdapter. The HashMap constructor sets mapMode and draws the rows
 * itself. In map mode a row's button label and its click follow the same checks in the same order:
 * installed package, then an entry for it in downInfoData.downGamelist with complete 2, then a
 * finished percent or an APK already under rockTemp, and otherwise a new download. startDownload
 * adds the app to that shared queue, rewrites the download history, starts AppDownServer and
 * refreshes the list.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.GameDownloadHistoryActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 两种用法。
 * (context, list, listView, handler)：游戏/应用列表：图标、名称、大小和下载次数、简介，右侧按钮按状态显示“下载”、进度、“安装”或“打开”。
 * 每行是一个 HashMap（id, appId, appname, imgurl, appurl, package, filesize, downcount, adesc,
 * downPercent ...）。点击“下载”把应用加入 downInfoData 下载队列、写入下载历史（prefs
 * "downloadhistory"）并交给 AppDownServer；没有网络时弹出设置框，确定键以 what 30 发给 handler。
 * (context, updateList) 和 (context, handler, list, updateList)：车站下载管理页的 GameInfoData 列表，
 * 行为与 GameInfoAdapter 相同。
 */
public class GameListAdapter extends GameInfoAdapter {

	/**
	 * These fields are set only by the map constructor. In the two GameInfoData modes they stay
	 * null and mapMode is false, so each override checks mapMode before it touches them.
	 */
	private Context context;
	private List<HashMap<String, String>> list;
	private boolean mapMode;
	private ListView listView;
	private Handler handler;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public GameListAdapter(Context context, List<GameInfoData> updateList) {
		super(context, updateList);
	}

	public GameListAdapter(Context context, Handler handler, List<GameInfoData> list, List<GameInfoData> updateList) {
		super(context, handler, list, updateList);
	}

	public GameListAdapter(Context context, List<HashMap<String, String>> list, ListView listView, Handler handler) {
		// The cast selects the parent's two-argument constructor. Nothing in map mode reads the
		// parent's list, because each override returns before reaching super while mapMode is
		// true.
		super(context, (List<GameInfoData>) null);
		this.mapMode = true;
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		if (!mapMode) {
			return super.getCount();
		}
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		if (!mapMode) {
			return super.getItem(position);
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id in both modes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mapMode) {
			return super.getView(position, convertView, parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_list_item, parent, false);
			holder = new ViewHolder();
			holder.iconIV = (ImageView) convertView.findViewById(R.id.game_item_iconIV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.game_item_nameTV);
			holder.infoTV = (TextView) convertView.findViewById(R.id.game_item_infoTV);
			holder.descTV = (TextView) convertView.findViewById(R.id.game_item_descTV);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.game_item_progress);
			holder.downBtn = (Button) convertView.findViewById(R.id.game_item_downBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> item = list.get(position);
		imageLoader.load(holder.iconIV, item.get("imgurl"), R.drawable.list_none);
		holder.nameTV.setText(item.get("appname"));
		// Example: filesize "12M" and downcount "300" give "12M  300次下载". A null or empty
		// downcount leaves only the size, and a null filesize leaves an empty string.
		String info = item.get("filesize") == null ? "" : item.get("filesize");
		if (item.get("downcount") != null && !"".equals(item.get("downcount"))) {
			info = info + "  " + item.get("downcount") + "次下载";
		}
		holder.infoTV.setText(info);
		holder.descTV.setText(item.get("adesc") == null ? "" : item.get("adesc"));

		// A null or non-numeric downPercent counts as 0.
		int percent = parsePercent(item.get("downPercent"));
		// The bar is hidden first because a recycled row may still show the bar of an item that
		// was queued earlier. Only the queued branch shows it again.
		holder.progressBar.setVisibility(View.GONE);
		// Order matters. An installed package shows 打开 even while it is queued. A queued item with
		// downPercent "45" shows "45%" and the bar at 45. Otherwise 100 or more, or an existing
		// APK file, shows 安装.
		if (isInstalled(item.get("package"))) {
			holder.downBtn.setText("打开");
		} else if (isQueued(item)) {
			holder.downBtn.setText(percent + "%");
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(percent);
		} else if (percent >= 100 || apkFile(item).exists()) {
			holder.downBtn.setText("安装");
		} else {
			holder.downBtn.setText("下载");
		}
		// A new listener is set on every bind and captures this row's map. A recycled view
		// therefore acts on the item it now shows, not on the one it showed before.
		holder.downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(item);
			}
		});
		return convertView;
	}

	private void onButtonClick(HashMap<String, String> item) {
		if (isInstalled(item.get("package"))) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.get("package"));
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
			}
			return;
		}
		File apk = apkFile(item);
		// The queue is checked before the file, so an APK that is still being written for a queued
		// item is not handed to the installer.
		if (isQueued(item)) {
			return;
		}
		if (apk.exists()) {
			AppDownServer.Instanll(apk, context);
			return;
		}
		// With no network the click only shows the settings dialog, and only when a handler was
		// given. Without a handler it does nothing.
		if (!NetWorkUtils.checkNet(context)) {
			if (handler != null) {
				new DialogUtils(context).showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
			}
			return;
		}
		startDownload(item);
	}

	private void startDownload(HashMap<String, String> item) {
		GameInfoData data = new GameInfoData();
		try {
			// A missing or non-numeric id becomes 0.
			data.id = Integer.parseInt(item.get("id"));
		} catch (Exception e) {
			data.id = 0;
		}
		data.appid = appId(item);
		data.appname = item.get("appname");
		data.appurl = item.get("appurl");
		data.imgurl = item.get("imgurl");
		data.packagename = item.get("package") == null ? "" : item.get("package");
		data.filesize = item.get("filesize") == null ? "" : item.get("filesize");
		data.typeinfo = item.get("type") == null ? "" : item.get("type");
		// complete 2 is the value isQueued matches. Once this entry is in the queue, the row shows
		// progress instead of the download button.
		data.state = 1;
		data.complete = 2;
		downInfoData.downGamelist.add(data);
		// This writes into the list's own map, so the refresh below draws 0% at once.
		item.put("downPercent", "0");
		saveHistory(item);
		// A shared static counter, raised once per started download.
		GameDownloadHistoryActivity.downCount++;

		Intent service = new Intent(context, AppDownServer.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.putExtra("DownAPPURL", data.appurl);
		service.putExtra("AppName", data.appname);
		context.startService(service);
		AppDownServer.downInit(data.appurl, data.appname, context, 0, item.get("id"));
		// notifyDataSetChanged together with invalidateViews rebinds the visible rows, so this
		// row's button changes to the percent straight away.
		notifyDataSetChanged();
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	/** 在 prefs downloadhistory 中加入（或替换）这一条记录。 */
	private void saveHistory(HashMap<String, String> item) {
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
		String result = shaUtils.getValue("downloadhistory", "downloadhistory", "");
		JSONArray saved = new JSONArray();
		String appId = appId(item);
		try {
			// Empty prefs start a new array. Any saved entry with the same appId is dropped, so a
			// repeated download keeps one entry, now at the end, holding the current item with
			// downPercent "0".
			if (result != null && !"".equals(result)) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					if (!appId.equals(obj.optString("appId"))) {
						saved.put(obj);
					}
				}
			}
			JSONObject obj = new JSONObject();
			for (Map.Entry<String, String> e : item.entrySet()) {
				// Null map values are stored as empty strings.
				obj.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			obj.put("appId", appId);
			obj.put("downPercent", "0");
			saved.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		shaUtils.saveStringValue("downloadhistory", "downloadhistory", saved.toString());
	}

	/** 下载文件名（不含 .apk）即 appId；列表没有 appId 时从下载地址取。 */
	private static String appId(Map<String, String> item) {
		// Example: with no appId, the appurl "a/b/game12.apk" splits on "/" and its last part
		// "game12.apk" gives "game12". A null appurl gives "".
		String appId = item.get("appId");
		if (appId == null || "".equals(appId)) {
			String url = item.get("appurl") == null ? "" : item.get("appurl");
			String[] parts = url.split("/");
			appId = parts[parts.length - 1].replace(".apk", "");
		}
		return appId;
	}

	private static File apkFile(Map<String, String> item) {
		String url = item.get("appurl") == null ? "" : item.get("appurl");
		// The same last path segment as appId, but with ".apk" kept. For example, ".../game12.apk"
		// maps to rockTemp/game12.apk on external storage.
		String[] parts = url.split("/");
		return new File(Environment.getExternalStorageDirectory(), "/rockTemp/" + parts[parts.length - 1]);
	}

	private static boolean isQueued(Map<String, String> item) {
		for (GameInfoData g : downInfoData.downGamelist) {
			// The match is on an equal appurl and complete 2. Queue entries with a null appurl
			// never match.
			if (g.appurl != null && g.appurl.equals(item.get("appurl")) && g.complete == 2) {
				return true;
			}
		}
		return false;
	}

	private static int parsePercent(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private boolean isInstalled(String packageName) {
		// A null or empty package name counts as not installed, without asking the PackageManager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	static class ViewHolder {
		ImageView iconIV;
		TextView nameTV;
		TextView infoTV;
		TextView descTV;
		ProgressBar progressBar;
		Button downBtn;
	}
}
