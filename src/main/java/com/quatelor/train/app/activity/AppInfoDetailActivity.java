/*
 * Shows one app's detail screen and either downloads or launches that app. onCreate takes the id
 * from up to three extras, hands the screen's handler to AppDownServer and calls loadDetail. The
 * GetAppDetail reply comes back on that handler, and showDetail parses it into the views and the
 * string fields. refreshButton builds the button label from the install state and the static
 * appInfo; download() sets appInfo before it starts AppDownServer, and each message 1 runs
 * refreshButton again. onDestroy clears the handler registration only while it is still this
 * screen's own handler.
 */
package com.quatelor.train.app.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.GetAppDetail;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情页：按 "id"（或 "appId"）向门户取应用详情（GetAppDetail，消息42/97），显示图标、名称、
 * 大小、下载次数和简介；已安装时打开应用，否则交给 AppDownServer 下载，下载进度经 appInfo 显示。
 * 其它页面经 "type"（1 游戏，2 应用）、"trainno" 等传入来源信息。
 */
public class AppInfoDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the most recently created screen; onDestroy clears it only when it still points at
	 * this instance.
	 */
	public static AppInfoDetailActivity instance = null;

	/** 正在本页下载的应用；AppDownServer 按名称把进度交给它。 */
	public static DownloadingApp appInfo = null;

	/**
	 * The handler switches on these codes. Code 42 carries the reply in msg.obj, 97 means failure,
	 * and 1 only asks for a button refresh.
	 */
	private static final int MSG_DETAIL = 42;
	private static final int MSG_DETAIL_FAIL = 97;
	private static final int MSG_PROGRESS = 1;

	/**
	 * Kept as the intent's string; download() parses it and stores 0 when it is not a number, so
	 * "a12" gives id 0.
	 */
	String appId;
	/**
	 * Defaults to 1 when the "type" extra is absent.
	 */
	int appType;
	/**
	 * These fields start as empty strings and are filled by showDetail; download() returns early
	 * while appUrl is still empty.
	 */
	private String appUrl = "";
	private String appName = "";
	private String packageName = "";
	private String iconUrl = "";
	private String fileSize = "";

	private ImageView iconView;
	private TextView nameView, sizeView, countView, descView;
	private Button downloadButton;
	private LinearLayout reloadLayout;
	private View bodyLayout;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DETAIL:
				cancelWaitingDialog();
				showDetail(msg.obj == null ? null : msg.obj.toString());
				break;
			case MSG_DETAIL_FAIL:
				cancelWaitingDialog();
				// On failure the body is hidden and the reload layout is shown; its button runs
				// loadDetail again.
				bodyLayout.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_PROGRESS:
				refreshButton();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_info_detail);
		instance = this;

		// Callers use different keys, and the first non-empty value among "id", "appId" and
		// "appid" wins; if none has a value, loadDetail fails straight away.
		appId = getIntent().getStringExtra("id");
		if (appId == null || "".equals(appId)) {
			appId = getIntent().getStringExtra("appId");
		}
		if (appId == null || "".equals(appId)) {
			appId = getIntent().getStringExtra("appid");
		}
		appType = getIntent().getIntExtra("type", 1);

		findViewById(R.id.app_detail_back).setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.app_detail_icon);
		nameView = (TextView) findViewById(R.id.app_detail_name);
		sizeView = (TextView) findViewById(R.id.app_detail_size);
		countView = (TextView) findViewById(R.id.app_detail_downcount);
		descView = (TextView) findViewById(R.id.app_detail_desc);
		downloadButton = (Button) findViewById(R.id.app_detail_download);
		downloadButton.setOnClickListener(this);
		bodyLayout = findViewById(R.id.app_detail_body);
		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
		findViewById(R.id.reloadBtn).setOnClickListener(this);

		// The handler is registered before loading starts; onDestroy removes it only if it is
		// still this one.
		AppDownServer.setGameDetailHandler(handler);
		loadDetail();
	}

	private void loadDetail() {
		if (appId == null || "".equals(appId)) {
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
			return;
		}
		showWaitingDialog(this, true);
		try {
			// A NumberFormatException from getDownDetail is turned into the failure message, which
			// also closes the waiting dialog.
			new GetAppDetail(this, handler).getDownDetail(appId);
		} catch (NumberFormatException e) {
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
		}
	}

	/** Reply of /app/detail: {"status":1,"data":{"app":{...}}} (or the app fields in data). */
	void showDetail(String reply) {
		try {
			JSONObject json = new JSONObject(reply);
			if (json.getInt("status") != 1) {
				handler.sendEmptyMessage(MSG_DETAIL_FAIL);
				return;
			}
			JSONObject data = new JSONObject(json.getString("data"));
			// Accepts two reply shapes: the fields nested under "app", or the fields placed
			// directly in "data".
			JSONObject app = data.has("app") ? new JSONObject(data.getString("app")) : data;
			appName = app.optString("appname");
			appUrl = app.optString("appurl");
			packageName = app.optString("package");
			// Falls back to "imgurl" only when "iconurl" is absent, not when it is present but
			// empty.
			iconUrl = app.has("iconurl") ? app.optString("iconurl") : app.optString("imgurl");
			fileSize = app.optString("filesize");

			bodyLayout.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			nameView.setText(appName);
			sizeView.setText(fileSize);
			countView.setText(app.optString("downcount"));
			// The description uses the same rule: "adetail" is read only when the "adesc" key is
			// missing.
			descView.setText(app.has("adesc") ? app.optString("adesc") : app.optString("adetail"));
			ImageLoader.getInstance(this).displayImage(iconView, iconUrl, R.drawable.picnone);
			// The label is set only now, because it depends on packageName and appName, which were
			// just parsed.
			refreshButton();
		} catch (JSONException e) {
			FileUtil.writeExceptionLog("应用详情返回值异常：\n", e);
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
		} catch (NullPointerException e) {
			handler.sendEmptyMessage(MSG_DETAIL_FAIL);
		}
	}

	/**
	 * An empty name never counts as installed. For any other name, PackageManager either finds it
	 * or throws NameNotFoundException.
	 */
	private boolean isInstalled() {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Chooses the label in this order: installed gives "打开"; a same-named appInfo shows its
	 * percent (progress 37 shows "37%"); anything else gives "下载".
	 */
	void refreshButton() {
		if (isInstalled()) {
			downloadButton.setText("打开");
		} else if (appInfo != null && appInfo.getName().equals(appName)) {
			downloadButton.setText(appInfo.progress + "%");
		} else {
			downloadButton.setText("下载");
		}
	}

	private void download() {
		if (appUrl == null || "".equals(appUrl)) {
			return;
		}
		// Blocks a second start while the same-named app is below 100; once it reaches 100,
		// another tap starts it again.
		if (appInfo != null && appInfo.getName().equals(appName) && appInfo.progress < 100) {
			return;
		}
		// Queues a record with state 1 in the shared downInfoData.downGamelist; DownloadReceiver
		// later moves entries whose state is 0 and complete is 1.
		GameInfoData gameInfoData = new GameInfoData();
		gameInfoData.appurl = appUrl;
		try {
			gameInfoData.id = Integer.parseInt(appId);
		} catch (NumberFormatException e) {
			gameInfoData.id = 0;
		}
		gameInfoData.appid = appId;
		gameInfoData.state = 1;
		gameInfoData.filesize = fileSize;
		gameInfoData.packagename = packageName;
		gameInfoData.imgurl = iconUrl;
		gameInfoData.appname = appName;
		downInfoData.downGamelist.add(gameInfoData);
		// Replaces any earlier appInfo starting at 0, so this screen tracks only its latest
		// download.
		appInfo = new DownloadingApp(appName);

		// The service is started with the URL and name extras, and downInit is then called
		// directly with the same values plus this screen and the id.
		Intent i = new Intent(this, AppDownServer.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("DownAPPURL", appUrl);
		i.putExtra("AppName", appName);
		startService(i);
		AppDownServer.downInit(appUrl, appName, this, 0, appId);
		refreshButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_detail_back:
			finish();
			break;
		case R.id.reloadBtn:
			reloadLayout.setVisibility(View.GONE);
			loadDetail();
			break;
		case R.id.app_detail_download:
			if (isInstalled()) {
				// The launch intent is null when the package has no launchable activity, and in
				// that case the tap does nothing.
				Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
				if (launch != null) {
					startActivity(launch);
				}
			} else {
				download();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the button on return, for example after the app was installed or removed
		// elsewhere.
		refreshButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelWaitingDialog();
		if (AppDownServer.getGameDetailHandler() == handler) {
			AppDownServer.setGameDetailHandler(null);
		}
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * The app being downloaded from this screen: AppDownServer reports its progress (percent) by
	 * name, and the screen shows it on the download button.
	 */
	public static class DownloadingApp {
		private final String name;
		/**
		 * Package-private so that refreshButton and download can read it directly; setProgress is
		 * the public way to write it.
		 */
		int progress = 0;

		DownloadingApp(String name) {
			// A null name becomes "", so the getName().equals calls in this screen never throw.
			this.name = name == null ? "" : name;
		}

		public String getName() {
			return name;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}
	}
}
