/*
 * Shows a web page, given by the "URL" intent extra, in a WebView with JavaScript on and a
 * "jsbridge" object exposed to the page. The static current field keeps a single live instance,
 * since each new onCreate finishes the previous one. Lifecycle and back-key events are passed to
 * the page as JavaScript calls: returnBack on back, stopCountTime on pause, startCountTime on
 * resume. playMovie opens the movie player only on the Wi-Fi network whose name contains the
 * cdwifi_name string, and otherwise shows a dialog.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;

/**
 * 高铁Activity
 */
public class StationTrainListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The newest instance; onCreate finishes the one stored here and onDestroy clears it only if
	 * it still points to itself.
	 */
	public static StationTrainListActivity current = null;
	/**
	 * 加载条
	 */
	LoadingDialog loadingDialog = null;

	/**
	 * 要加载的URL
	 */
	public String url = "";

	/**
	 * webview控件
	 */
	WebView webView;

	/**
	 * Built once on first use by showDialog and reused for every later message.
	 */
	Dialog dialog;

	TrainGameMainUtil gameUtil;

	private DialogUtils dialogHelper;

	SharedPreferenceUtils sessionStore;

	private Vibrator vibrator;
	LinearLayout reloadLayout;

	/**
	 * Handles only code 30, which opens the system settings; it is given to the network-off dialog
	 * in playMovie.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 30:
				Intent intent = null;
				// API levels above 10 open the general settings screen, and older ones open the
				// wireless settings.
				if (Build.VERSION.SDK_INT > 10) {// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				StationTrainListActivity.this.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Notification preferences loaded in onResume, each defaulting to 1; acceptMessages reads -1
	 * until the first onResume.
	 */
	public int acceptMessages = -1;
	public int showDetail;
	public int playSounds;
	public int vibrateOn;

	/**
	 * 播放影片
	 */
	final void playMovie(String args) {

		// The SSID is read before the network check so it is ready for the Wi-Fi name comparison.
		NetWorkUtils nu = new NetWorkUtils();
		String wifiLink = "";
		wifiLink = nu.getWifiSSID(this);

		if (!isNetworkAvailable(this)) {// 网络开启检查

			new DialogUtils(StationTrainListActivity.this).showDialog(
					"您的网络没有开启，请开启网络", "设置", "取消", handler);

		} else {
			// Both an empty or null SSID and one that doesn't contain the cdwifi_name resource
			// string give the notice dialog instead of the player.
			if ("".equals(wifiLink) || wifiLink == null
					|| !wifiLink.contains(getResources().getString(R.string.cdwifi_name))) {
				showDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
			} else {
				Intent intent1 = new Intent();
				intent1.setClass(this, StationPlayMoviesActivity.class);
				// args must be a decimal integer string, or Integer.parseInt throws
				// NumberFormatException. The train number is forwarded from this activity's own
				// intent.
				intent1.putExtra("movieid", Integer.parseInt(args));
				intent1.putExtra("trainno", getIntent().getStringExtra("trainno"));
				startActivity(intent1);
			}
		}

	}

	final void showDialog(String message, String bottomMessage) {
		if (dialog == null) {
			dialog = (new AlertDialog.Builder(StationTrainListActivity.this))
					.create();
		}
		// The layout is set on the dialog window after show(), so the custom layout takes the
		// place of the AlertDialog's default content.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView middleTv = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		middleTv.setText(message);

		Button sureBtn = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		sureBtn.setText(bottomMessage);
		sureBtn.setOnClickListener(new DialogDismissListener(
				StationTrainListActivity.this));
	}

	/**
	 * True only when isWifiConnected returns a non-empty string.
	 */
	private boolean isNetworkAvailable(final Context context) {
		NetWorkUtils nu = new NetWorkUtils();
		String networkType = nu.isWifiConnected(context);
		if ("".equals(networkType) || networkType == null) {
			return false;
		} else {
			return true;
		}
	}

	private void initViews() {

		// Helpers are created only when null, so a second initViews call reuses them.
		if (gameUtil == null) {
			gameUtil = new TrainGameMainUtil(this);
		}

		if (dialogHelper == null) {
			dialogHelper = new DialogUtils(StationTrainListActivity.this);
		}
		if (sessionStore == null) {
			sessionStore = new SharedPreferenceUtils(this);
		}

		String sId = sessionStore
				.getValue("userinfo", "sId", "");

		// The URL is passed through GetUserInfo.FmtUrl only when a non-empty "sId" is stored under
		// "userinfo".
		if (sId != null && !"".equals(sId)) {
			url = GetUserInfo.FmtUrl(this, url);
		}
		webView = (WebView) findViewById(R.id.train_game_webView);
		reloadLayout = (LinearLayout) findViewById(R.id.train_game_info_reloadLayout);
		TextView reloadBtn = (TextView) findViewById(R.id.train_game_infoReloadBtn);
		reloadBtn.setOnClickListener(this);
		LinearLayout reloadBackBtn = (LinearLayout) findViewById(R.id.train_game_info_reloadBackBtn);
		reloadBackBtn.setOnClickListener(this);

		// Needs reloadLayout and webView found above, because loadPage uses both at once.
		loadPage();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {

		// The dialog is created here and never shown; onBackPressed relies on it being non-null.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.setMessage("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.removeAllViews();
		// Absolute http URLs are formatted with GetUserInfo.FmtUrl, and any other value is added
		// to the fixed portal base address.
		if (url.startsWith("http")) {
			String urls = GetUserInfo.FmtUrl(StationTrainListActivity.this, url);
			webView.loadUrl(urls);
		} else {
			webView.loadUrl("http://app.train-portal.example:81/" + url);
		}
		WebSettings ws = webView.getSettings();

		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setPluginState(android.webkit.WebSettings.PluginState.ON);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setDatabaseEnabled(true);
		ws.setBlockNetworkImage(true);
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Both clients are replaced each time loadPage runs, including reloads from the reload
		// button.
		webView.setWebViewClient(new GameWebViewClient(this,ws));
		webView.setWebChromeClient(new GameChromeClient(this));
		
		// 绑定window对象和js
		webView.addJavascriptInterface(new JsBridge(this), "jsbridge");// 绑定的键
		
	}

	/**
	 * 退出
	 */
	@Override
	public void onBackPressed() {
		// loadingDialog is non-null here because onCreate runs loadPage through initViews.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Back is handed to the page's returnBack function, which decides what happens next
		// instead of the activity finishing.
		webView.loadUrl("javascript:returnBack()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_game_infoReloadBtn:
			loadPage();
			break;
		case R.id.train_game_info_reloadBackBtn:
			// 返回
			StationTrainListActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_game_info);
		// 获取传递过来的url
		url = getIntent().getStringExtra("URL");
		// Finishing the earlier instance first keeps at most one of these screens alive.
		if (current != null) {
			current.finish();
		}
		current = this;
		initViews();

	}

	@Override
	protected void onDestroy() {
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(false);
		}
		// The check is needed because an older instance's onDestroy can run after a newer one has
		// set current, and clearing it then would lose the newer one.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the page's timer; onResume restarts it with startCountTime.
		webView.loadUrl("javascript:stopCountTime()");
	}

	@Override
	protected void onResume() {
		SharedPreferences sp = StationTrainListActivity.this.getSharedPreferences("messagenotify", Context.MODE_PRIVATE);
		// All four settings are read again on each resume from the "messagenotify" preferences, so
		// changes made elsewhere apply on return.
		acceptMessages = sp.getInt("accepts", 1);
		showDetail = sp.getInt("showdetail", 1);
		playSounds= sp.getInt("sounds", 1);
		vibrateOn= sp.getInt("vibrators", 1);
		webView.loadUrl("javascript:startCountTime()");
		super.onResume();
	}

}
