/*
 * Feeds a ListView from a map of apps keyed by integer id. Each lookup copies the map's values
 * into a new list and indexes it by position, so rows follow the map's iteration order. That order
 * stays fixed only while the map is unchanged. getView shows either progress text (isDownloading)
 * or size and download count, then wires the button. A click chooses an upgrade download, a launch
 * or an APK install from listType and the installed state, which is checked again at click time.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.service.AppDownloadService;
import com.quatelor.train.app.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用下载管理的三张列表之一，数据是以应用 id 为键的 Map（每项含 id, package, type, path, downurl,
 * app_name, downcount, imgurl, filesize, sameSign, downrate）。
 * "toUpdate"：按钮“升级”，交给 AppDownloadService 下载；"updated"：已安装的按钮“打开”，否则安装
 * path 处的安装包；"downloading"：显示下载进度 downrate，不显示按钮。
 */
public class DownloadListAdapter extends BaseAdapter {

	private Context context;
	private Map<Integer, Map<String, String>> apps;
	private String listType;
	private Handler handler;
	/**
	 * Chosen apart from listType: when true the row shows progress and hides the button, whatever
	 * the list type.
	 */
	private boolean isDownloading;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public DownloadListAdapter(Context context, Map<Integer, Map<String, String>> apps, String listType,
			Handler handler, boolean isDownloading) {
		this.context = context;
		this.apps = apps;
		this.listType = listType;
		this.handler = handler;
		this.isDownloading = isDownloading;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * A fresh copy on each call, so every getItem walks all values; position i is the i-th value
	 * in the map's iteration order.
	 */
	private List<Map<String, String>> rows() {
		return new ArrayList<Map<String, String>>(apps.values());
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		List<Map<String, String>> rows = rows();
		// Positions past the copy return null instead of throwing.
		return position < rows.size() ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_list_item, parent, false);
			holder = new ViewHolder();
			holder.iconIV = (ImageView) convertView.findViewById(R.id.download_item_iconIV);
			holder.nameTV = (TextView) convertView.findViewById(R.id.download_item_nameTV);
			holder.infoTV = (TextView) convertView.findViewById(R.id.download_item_infoTV);
			holder.button = (Button) convertView.findViewById(R.id.download_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		final Map<String, String> app = (Map<String, String>) getItem(position);
		// Null only for an out-of-range position; the view is then returned as it is and may still
		// show an earlier app.
		if (app == null) {
			return convertView;
		}
		imageLoader.load(holder.iconIV, app.get("imgurl"), R.drawable.list_none);
		holder.nameTV.setText(app.get("app_name"));
		if (isDownloading) {
			// A row with no downrate yet shows 0/0.
			holder.infoTV.setText(app.get("downrate") == null ? "0/0" : app.get("downrate"));
			holder.button.setVisibility(View.GONE);
		} else {
			String info = app.get("filesize") == null ? "" : app.get("filesize");
			if (app.get("downcount") != null) {
				// For example, filesize "3.2M" with downcount "15" gives "3.2M  15次下载"; with no
				// filesize the text starts with the two spaces.
				info = info + "  " + app.get("downcount") + "次下载";
			}
			holder.infoTV.setText(info);
			holder.button.setVisibility(View.VISIBLE);
			if ("toUpdate".equals(listType)) {
				holder.button.setText("升级");
			} else {
				// The installed state comes from the package manager on every bind, so the label
				// follows installs made outside the app.
				holder.button.setText(isInstalled(app.get("package")) ? "打开" : "安装");
			}
		}
		// A new listener per bind captures this row's map, so a recycled button acts on the app it
		// now shows.
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(app);
			}
		});
		return convertView;
	}

	private void onButtonClick(Map<String, String> app) {
		if ("toUpdate".equals(listType)) {
			// id must parse as an integer or parseInt throws; a missing or empty type counts as 0,
			// and any other type must be numeric.
			int id = Integer.parseInt(app.get("id"));
			int type = app.get("type") == null || "".equals(app.get("type")) ? 0 : Integer.parseInt(app.get("type"));
			// The second argument is the app id plus 20000, so app 15 passes 20015; a missing
			// sameSign is sent as "0".
			AppDownloadService.startDownload(app.get("downurl"), id + 20000, app.get("app_name"), type, handler,
					app.get("sameSign") == null ? "0" : app.get("sameSign"), app.get("package"));
		} else if (isInstalled(app.get("package"))) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(app.get("package"));
			// getLaunchIntentForPackage gives null for a package with no launcher entry, and then
			// the click does nothing; NEW_TASK lets startActivity run from a non-Activity context.
			if (launch != null) {
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
			}
		} else if (app.get("path") != null && new File(app.get("path")).exists()) {
			AppDownloadService.installApk(context, new File(app.get("path")));
		}
	}

	private boolean isInstalled(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// Flags 0 only checks for presence: an unknown package throws NameNotFoundException,
			// which maps to false.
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
		Button button;
	}
}
