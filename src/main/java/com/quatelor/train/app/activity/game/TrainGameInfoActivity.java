/*
 * Hosts a WebView game page together with the native helpers that page calls. onCreate reads the
 * "URL" extra, or "" if it is absent, finishes any earlier instance and keeps this one in the
 * static instance field. initViews then creates the helpers, and loadPage sets up the WebView with
 * InfoWebViewClient, InfoWebChromeClient and a JsBridge named "jsbridge". handler takes the
 * asynchronous replies: 1 asks whether to clear the cache, 30 clears it, 2 ends a countdown, and
 * 42 parses a download detail and starts AppDownServer. onResume reloads the notification settings
 * that notifyMessage uses to post a system notification that reopens this activity at a given URL.
 */
package com.quatelor.train.app.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.UserCenterFragmentNew;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ClearCacheUtil;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.UserActionUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 火伴游戏网页界面
 * 
 */
public class TrainGameInfoActivity extends Activity implements OnClickListener {
	/**
	 * 1、定义Webview对象
	 */
	WebView webView;
	/**
	 * Created lazily by showDialog and reused on later calls, so successive prompts share one
	 * dialog window.
	 */
	Dialog dialog;
	SharedPreferenceUtils prefStore;
	/**
	 * 3、消息提示框
	 * */
	DialogUtils messageDialog;
	TrainGameMainUtil mainUtil;
	/**
	 * 5、刷新页面加载视图
	 * */
	LinearLayout reloadLayout;
	LoadingDialog loadingDialog = null;
	/**
	 * 6、加载页面路径
	 * */
	public String url = "";
	/**
	 * Case 2 of handler cancels cleanTask and this timer once countdown is below 0, then resets
	 * countdown to 5. A cancelled java.util.Timer cannot be scheduled again.
	 */
	Timer timer = new Timer();
	TimerTask cleanTask;
	int countdown = 5;
	/**
	 * Stays -1 until onResume reads the "accepts" preference; notifyMessage only posts when the
	 * value is 1.
	 */
	public int acceptMessages = -1;// 是否接收消息
	public int showDetail;// 是否显示推送详情
	public int soundEnabled;// 是否开启消息声音
	public int vibrateEnabled;// 是否开启震动
	private Vibrator vibrator;
	/**
	 * Holds at most one live activity. onCreate finishes the previous one, and onDestroy clears
	 * the field only if it still points to itself, so an older instance being destroyed late does
	 * not erase a newer one.
	 */
	public static TrainGameInfoActivity instance = null;

	/**
	 * 8、处理返回消息
	 */
	@SuppressLint({"HandlerLeak", "ShowToast"})
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// handler is passed to the dialog so the user's choice can be posted back to this same
			// handler.
			case 1:
				messageDialog.showDialog("清空缓存需要一定时间，请耐心等待！",
						"立即清除", "以后再说", handler);
				break;

			case 2:
				if (countdown < 0) {
					cleanTask.cancel();
					timer.cancel();
					countdown = 5;
					Toast toast = Toast.makeText(TrainGameInfoActivity.this,
							"清除缓存成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
			// The size is read before deletion so the toast reports how much space was freed. The
			// image cache folder is then removed from external storage, or from the system root if
			// nothing is mounted.
			case 30:
				try {
					String cacheSize = ClearCacheUtil
							.getCacheSize(TrainGameInfoActivity.this);
					ClearCacheUtil.deleteCache(TrainGameInfoActivity.this);
					String externalPath = "";
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						externalPath = Environment.getExternalStorageDirectory()
								.getPath();
					} else {
						externalPath = Environment.getRootDirectory().getPath();
					}
					ClearCacheUtil
							.deleteFolderFile(
									externalPath + "/quatelor/imgCache/", true);
					Toast.makeText(TrainGameInfoActivity.this,
							"成功清除" + cacheSize + "空间", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					FileUtil
							.writeExceptionLog("图片缓存异常：\n" + msg.obj.toString() + "\n", e);
					e.printStackTrace();
				}
				break;
			// The response is read as status (an int, compared as text to "1"), then data, then
			// info. Each level is fetched with getString and parsed again, which works whether the
			// value is a nested object or a JSON string.
			case 42:
				String json = (String) msg.obj;
				try {
					JSONObject jsonobject = new JSONObject(json);
					String state = jsonobject.getInt("status") + "";
					if ("1".equals(state)) {
						String data = jsonobject.getString("data");
						jsonobject = new JSONObject(data);
						String info = jsonobject.getString("info");
						jsonobject = new JSONObject(info);
						String appUrl = jsonobject.getString("appurl");
						String[] tempStr = appUrl.split("/");
						// The file name is the last path segment, e.g. appurl "a/b/game.apk" gives
						// "game.apk", which is looked for in the rockTemp folder on external
						// storage.
						String filename = tempStr[tempStr.length - 1];
						String localPath = Environment
								.getExternalStorageDirectory()
								+ "/rockTemp/"
								+ filename;
						File file = new File(localPath);
						// 判断是否已经下载
						if (file.exists()) {
							Toast.makeText(TrainGameInfoActivity.this, "已经下载，请直接安装",
									Toast.LENGTH_SHORT).show();
						} else {
							// The record, with state 1, is added to the static downGamelist before
							// the download service is started.
							GameInfoData gameInfoData = new GameInfoData();
							gameInfoData.appurl = appUrl;
							gameInfoData.id = Integer.valueOf(jsonobject
									.getString("id"));
							gameInfoData.state = 1;
							gameInfoData.appname = jsonobject
									.getString("appname");
							downInfoData.downGamelist.add(gameInfoData);
							downloadApp(appUrl, jsonobject.getString("appname"));
						}
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog(
							"app下载异常：\n"
									+ "http://game.example/game/getdetail?ajax=1\n",
							e);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private downInfoData gameData;

	/**
	 * 
	 * 显示提示框
	 * @param prompt
	 *            提示信息
	 * @param type
	 *            1：只显示确定按钮，其他：显示确定和取消按钮
	 * @param urlok
	 *            点击确定按钮时使用的回调
	 * @param urlcancle
	 *            点击取消按钮时使用的回调
	 * @param isok
	 *            确定按钮文本
	 * @param isno
	 *            取消按钮文本
	 */
	final void showDialog(final String prompt, final int type,
			final String urlok, final String urlcancle, final String isok,
			final String isno) {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();
		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (type == 1)
			window.setContentView(R.layout.show_dialog_btn_sure);
		else {
			window.setContentView(R.layout.show_dialog_btn);
			Button btnno = (Button) window
					.findViewById(R.id.dialogs_btn_cancel_show);
			btnno.setText(isno);
			btnno.setOnClickListener(new CancelClickListener(this, urlcancle));
		}
		TextView txt_prom = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		txt_prom.setText(prompt);
		Button btnok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		btnok.setText(isok);
		// comfirm callback
		btnok.setOnClickListener(new OkClickListener(this, urlok));
	}

	/**
	 * 
	 * 1、显示通知
	 * */
	private void showNotification(String title, String content, Intent i) {
		// Vibration and sound follow the settings loaded in onResume; each fires only when its
		// value is exactly 1.
		if (vibrateEnabled == 1) {
			startVibrate();
		}
		if (soundEnabled == 1) {
			playRingtone();
		}

		// 获取状态通知栏管理
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 点击后显示的Activity
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0,
				i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 实例化通知栏
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		// On Android 8 and later a notification needs a channel. Creating the "message" channel
		// again on each call is allowed, and it does not change the importance of a channel that
		// already exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("message", "火伴", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("message");
		}
		Notification n = builder
				.setSmallIcon(R.drawable.notice_logo).setTicker("火伴")
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title).setContentText(content)
				.setContentIntent(contentIntent).build();
		// 设置点击通知后自动消失
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 使用默认灯光
		n.defaults = Notification.DEFAULT_LIGHTS;
		// 通知时的LED灯的颜色
		n.ledARGB = Color.BLUE;
		// 通知时LED灯闪烁的频率
		n.ledOnMS = 5000;

		// 获取一个唯一的ID，主要用在修改和删除状态通知
		int id = 0;
		// The id is always 0, so each new notification replaces the one already shown.
		mNotificationManager.notify(id, n);
	}

	/**
	 * 
	 * 1、初始化类
	 * 3、加载页面
	 * */
	private void initViews() {
		// 1、初始化类
		if (mainUtil == null) {
			// Each helper is created only when null, so running initViews again keeps the existing
			// ones.
			mainUtil = new TrainGameMainUtil(this);
		}
		if (messageDialog == null) {
			messageDialog = new DialogUtils(this);
		}
		if (prefStore == null) {
			prefStore = new SharedPreferenceUtils(this);
		}
		gameData = new downInfoData();
		String sessionId = prefStore.getValue("userinfo", "sId", "");
		// The URL is passed through GetUserInfo.FmtUrl only when a session id is stored;
		// logged-out users load it as given.
		if (sessionId == null || "".equals(sessionId)) {
		} else {
			this.url = GetUserInfo.FmtUrl(this, url);
		}
		webView = (WebView) findViewById(R.id.train_game_webView);
		reloadLayout = (LinearLayout) findViewById(R.id.train_game_info_reloadLayout);
		TextView reloadView = (TextView) findViewById(R.id.train_game_infoReloadBtn);
		reloadView.setOnClickListener(this);
		LinearLayout reloadback = (LinearLayout) findViewById(R.id.train_game_info_reloadBackBtn);
		reloadback.setOnClickListener(this);
		// 3、加载页面
		loadPage();
	}

	/**
	 * 
	 * 请求下载详情
	 * @param appName
	 *            详情对应APPNAME
	 */
	final void requestDetail(final String appName) {
		// mainUtil receives the handler so its reply is posted back to it asynchronously.
		mainUtil.getDownDetail(appName, handler);
	}

	/**
	 * 
	 * 打开用户中心
	 * @param url
	 *            用户中心链接
	 * @param event
	 *            事件类型
	 */
	final void openUserCenter(final String url, final String event) {
		Intent intent = new Intent();
		intent.setClass(TrainGameInfoActivity.this, UserCenterFragmentNew.class);
		intent.putExtra("btn", "2");
		intent.putExtra("url", url);
		intent.putExtra("type", event);
		startActivity(intent);
	}

	/**
	 * 
	 * 在游戏列表中返回2，已安装返回1，未安装返回0
	 * */
	final String checkInstalled(final String packageName, final String js) {
		// Returns "2" when the package appears in the game main screen's list, even if it is not
		// installed. Otherwise it returns "1" if PackageManager knows the package and "0" if
		// lookup throws.
		PackageManager packageManager = this.getPackageManager();
		String tag = "0";
		try {
			tag = "1";
			// Opened from a game message, the game platform may not be open: no game list to look in.
			if (TrainGameMainActivity.instance != null && TrainGameMainActivity.instance.gameList != null && TrainGameMainActivity.instance.gameList
					.size() > 0) {
				for (int i = 0; i < TrainGameMainActivity.instance.gameList
						.size(); i++) {
					if (packageName
							.equals(TrainGameMainActivity.instance.gameList
									.get(i).packagename)) {
						return "2";
					}
				}
			}
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			return "1";
		} catch (NameNotFoundException e) {
			FileUtil.writeExceptionLog("检测app安装异常：\n" + tag + "\n", e);
			return "0";
		}
	}

	/**
	 * 退出登录
	 */
	final void exitLogin() {
		// The logout action (type 702) is reported only when a session existed. The session id and
		// user name are then cleared, and the user center opens with exitlogin "1" and the current
		// URL, made absolute if it is relative.
		String sessionId = prefStore.getValue("userinfo", "sId", "");
		if (sessionId != null && !"".equals(sessionId)) {
			UserActionGame statParams = new UserActionGame();
			statParams.setType("702");
			statParams.setPid("0");
			statParams.setPageurl("/login/exitLogin");
			UserActionUtil.sendUserActionGame(this, statParams, 0);
		}
		prefStore.saveStringValue("userinfo", "sId", "");
		prefStore.saveStringValue("sessionID", "userName", "");
		Intent intent = new Intent();
		intent.setClass(TrainGameInfoActivity.this, UserCenterFragmentNew.class);
		intent.putExtra("btn", "2");
		intent.putExtra("exitlogin", "1");
		if (url.startsWith("http"))
			intent.putExtra("url", url);
		else {
			intent.putExtra("url", "http://game.example" + url);
		}
		startActivity(intent);
	}

	private void startVibrate() {
		// 获取系统震动服务
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Timings in milliseconds: wait 100, vibrate 400, wait 100, vibrate 400.
		long[] pattern = { 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);// 最后一个参数为从第几个参数开始，-1不重复
	}

	/**
	 * Posts only when acceptMessages is 1 and the message is non-empty. If showDetail is not 1 the
	 * text becomes a generic notice, and a relative URL gets the game host prefixed.
	 */
	final void notifyMessage(String message, String url) {
		if (acceptMessages == 1) {
			if (message != null && !"".equals(message)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (showDetail != 1) {
					message = "您有一条新消息";
				}
				if (url != null && !"".equals(url)) {
					if (url.startsWith("http"))
						intent.putExtra("URL", url);
					else
						intent.putExtra("URL", "http://game.example"
								+ url);
				}
				// The class name is built from the application id, so it resolves only while that
				// id matches the Java package prefix.
				intent.setComponent(new ComponentName(getPackageName(),
						getPackageName()
								+ ".activity.game.TrainGameInfoActivity"));
				showNotification("火伴", message, intent);
			}
		}
	}

	private void playRingtone() {
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		r.play();
	}

	/* 初始化控件和数据 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {
		// 等待
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.removeAllViews();
		if (url.startsWith("http")) {
			String urlHeader = GetUserInfo.FmtUrl(this, url);
			webView.loadUrl(urlHeader);
		} else {
			webView.loadUrl("http://game.example" + url);
		}
		// 声明WebSettings子类
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(PluginState.ON);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);
		// 应用可以有缓存
		webSettings.setDatabaseEnabled(true);
		// 阻止加载网络图片
		webSettings.setBlockNetworkImage(true);
		// Serves any cached copy, even an expired one, and goes to the network only when nothing
		// is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new InfoWebViewClient(this, webSettings));
		webView.setWebChromeClient(new InfoWebChromeClient(this));
		// Exposes the bridge to page scripts as window.jsbridge.
		webView.addJavascriptInterface(new JsBridge(this), "jsbridge");
	}

	/**
	 * 设置URL并加载页面
	 */
	public void setUrlAndLoad(String newUrl) {
		// url is replaced before loadPage, which reads it.
		this.url = newUrl;
		loadPage();
	}

	public void downloadApp(String appUrl, String appName) {
		Intent intent = new Intent();
		intent.setClass(TrainGameInfoActivity.this, AppDownServer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DownAPPURL", appUrl);
		intent.putExtra("AppName", appName);
		startService(intent);
		// The download is set up with AppDownServer.downInit right after the service start is
		// requested.
		AppDownServer.downInit(appUrl, appName,
				TrainGameInfoActivity.this, 1, "1");
	}

	@Override
	public void onBackPressed() {
		// loadingDialog is created in loadPage, which runs during onCreate, so it is non-null
		// here. Back does not finish the activity; it calls the page's returnBack() so the page
		// decides how to navigate.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		webView.loadUrl("javascript:returnBack()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_game_infoReloadBtn:
			loadPage();
			break;
		case R.id.train_game_info_reloadBackBtn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_game_info);
		Intent intent = getIntent();
		// A missing extra becomes "" so the startsWith checks in loadPage and exitLogin never run
		// on null.
		url = intent.getStringExtra("URL");
		if (url == null) {
			url = "";
		}
		if (instance != null) {
			instance.finish();
		}
		instance = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		// Stops the cache countdown timer so no task runs after the activity is gone.
		timer.cancel();
		if (instance == this) {
			instance = null;
		}
		if (webView != null)
			webView.getSettings().setBuiltInZoomControls(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 初始化通知配置
		SharedPreferences preferences = getSharedPreferences("messagenotify",
				0);
		// Each default is 1, so every option counts as enabled until the user changes it. Reading
		// them in onResume picks up changes made on another screen.
		acceptMessages = preferences.getInt("accepts", 1);
		showDetail = preferences.getInt("showdetail", 1);
		soundEnabled = preferences.getInt("sounds", 1);
		vibrateEnabled = preferences.getInt("vibrators", 1);
		super.onResume();
	}

}
