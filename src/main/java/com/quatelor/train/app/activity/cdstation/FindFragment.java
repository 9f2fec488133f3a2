/*
 * Hosts a web page in a WebView inside a Fragment and opens native screens for media and details.
 * onResume checks connectivity; without it, a dialog offers the system settings. With it, the page
 * loads unless loaded is set, visible becomes true, and a background load thread starts. handler
 * reports the page view (message 5) and opens settings (message 30). The open methods parse
 * numeric ids and pass the train number from ServiceFragment.instance, so that instance must exist
 * whenever they or message 5 run.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.PlayMusicActivityNew;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

@SuppressLint("NewApi")
public class FindFragment extends Fragment implements OnClickListener {
	private View rootView;
	
	WebView webView;
	LinearLayout reloadLayout;
	Activity activity;
	/**
	 * True from an onResume that found a network until onPause. It stays false after a resume with
	 * no network.
	 */
	public boolean visible = true;
	
	/**
	 * Set in onCreateView; cleared in onDestroy only if it still points here.
	 */
	public static FindFragment instance = null;
	private SharedPreferenceUtils dbHelper;
	LoadingDialog loadingDialog = null;
	/**
	 * Gates loadWebView in onResume; this class only reads it.
	 */
	boolean loaded = false;
	/**
	 * Page address. loadWebView may overwrite it with the session-formatted form.
	 */
	public String url = "http://app.portal.example:81/find/index";
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			// Message 5 reports a visit to /find/index with type code 108, flag 1, and the current
			// train number as location.
			case 5:	
				// 上报浏览
				String reportPage = "108";
				UserActionGame statParams = new UserActionGame();
				statParams.setType(reportPage);
				statParams.setPid("0");
				statParams.setPageurl("/find/index");// 设置上一次访问页面
				statParams.setLocation(ServiceFragment.instance.trainNo);
				statParams.setFlag("1");
				UserActionUtil.sendUserActionGame(activity,statParams,4);
				break;
			case 30:
				// 调用无线网络设置
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	

	public void onAttach(Activity activity) {
		// The activity is kept before super, so later callbacks and the handler can use it.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.station_main_webview, container,
				false);
		// instance is set before initViews, so it exists as soon as the views are wired.
		instance = this;
		initViews();
		return rootView;
	}
	
	public void onDestroy() {
		// Zoom controls are turned off before destroy. The field is nulled so no later call
		// reaches the destroyed view.
		if (webView != null) {
			webView.getSettings()
					.setBuiltInZoomControls(false);
			webView.destroy();
			webView = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void onPause() {
		visible = false;
		super.onPause();
	}

	public void onResume() { 
		// The translucent status bar flag is cleared each time the fragment comes back to the
		// front.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		if (!isNetworkAvailable(activity)) {
			showDialog("您的网络没有开启，请开启网络", "设置", "取消");
		} else {
			if (!loaded) {
				loadWebView();
			}
			visible = true;
			// A new load thread starts on every resume with a network, even when the page was
			// already loaded.
			loadInBackground();
		}
		super.onResume();
	}

	private void initViews() {
		if (dbHelper == null) {
			dbHelper = new SharedPreferenceUtils(activity);
		}
		// The DialogUtils instance is created but not kept.
		new DialogUtils(activity);
		webView = (WebView) rootView.findViewById(R.id.train_game_webView);
		reloadLayout = (LinearLayout) rootView
				.findViewById(R.id.train_game_info_reloadLayout);
		TextView infoReloadBtn = (TextView) rootView
				.findViewById(R.id.train_game_infoReloadBtn);
		infoReloadBtn.setOnClickListener(this);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebView() {
		// The loading dialog is created once and is cancelable; this method never shows it.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(activity);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.removeAllViews();
		// With a stored session id ("sId" under "userinfo"), url is passed through
		// GetUserInfo.FmtUrl and the result replaces the field. A later call therefore starts from
		// the formatted value.
		String sessionId = dbHelper.getValue("userinfo", "sId", "");
		if (sessionId != null && !"".equals(sessionId))
			url = GetUserInfo.FmtUrl(activity,
					url);
		webView.loadUrl(url);
		// Settings are set after loadUrl, on the same WebView. Network images stay blocked, and
		// the client receives the settings object.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setPluginState(PluginState.ON);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBlockNetworkImage(true);
		// Cached resources are used even when stale; the network is used only on a miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebViewClient(new FindWebViewClient(this, webSettings));
		webView.setWebChromeClient(new FindChromeClient(this));
		webView.addJavascriptInterface(new FindJsBridge(this), "jsbridge");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_game_infoReloadBtn: // 刷新
			loadWebView();
			break;
		default:
			break;
		}
	}
	/**
	 * 判断网络是否开启
	 */
	private boolean isNetworkAvailable(Context paramContext) {
		// Only a non-empty string from NetWorkUtils.isWifiConnected counts as available; null and
		// empty both mean no network.
		new NetWorkUtils();
		String str = NetWorkUtils.isWifiConnected(paramContext);
		if (("".equals(str)) || (str == null)) {
			return false;
		}
		return true;
	}
	
	@SuppressLint("ResourceAsColor")
	public void showDialog(String string, String ok, String cancel) {
		// A new dialog is built on each call, and touching outside does not close it. Content is
		// set after show(), since an AlertDialog installs its own layout when shown. Both buttons
		// get listeners holding this fragment and the dialog.
		Dialog dlgCoverView = new AlertDialog.Builder(activity).create();
		dlgCoverView.show();
		dlgCoverView.setCanceledOnTouchOutside(false);
		Window window = dlgCoverView.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView message = (TextView) window
				.findViewById(R.id.dialogsMessage_show);
		message.setText(string);
		Button okBtn = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		okBtn.setText(ok);
		okBtn.setOnClickListener(new DialogOkListener(this, dlgCoverView));
		Button cancelBtn = (Button) window
				.findViewById(R.id.dialogbtn_cancel_show);
		cancelBtn.setText(cancel);
		cancelBtn
				.setOnClickListener(new DialogCancelListener(this, dlgCoverView));
	}
	
	final void openMovie(String movieId){
		new NetWorkUtils();
		NetWorkUtils.checkNet(activity);
		// 判断网络是否存在
		if (!isNetworkAvailable(activity)) {
			showDialog("您的网络没有开启，请开启网络", "设置", "取消");
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, StationPlayMoviesActivity.class);
			// movieId must be a decimal integer string: "12" passes 12, while "12a" throws
			// NumberFormatException out of this method.
			intent.putExtra("movieid", Integer.parseInt(movieId));
			intent.putExtra("trainno", ServiceFragment.instance.trainNo);
			activity.startActivity(intent);
		}
	}
	
	
	final void openDetail(String type, String id) {
		if (!isNetworkAvailable(activity)) {
			showDialog("您的网络没有开启，请开启网络", "设置", "取消");
		} else {
			Intent intent = new Intent(activity, AppInfoDetailActivity.class);
			// type must parse as an integer, while id is passed on as text.
			intent.putExtra("type", Integer.parseInt(type));
			intent.putExtra("id", id);
			intent.putExtra("trainno", ServiceFragment.instance.trainNo);
			startActivity(intent);
		}
	}
	
	final void openMusic(String musicId) {
		if (!isNetworkAvailable(activity)) {
			showDialog("您的网络没有开启，请开启网络", "设置", "取消");
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, PlayMusicActivityNew.class);
			// musicId must parse as an integer, and newMusic is always sent as true.
			intent.putExtra("id", Integer.parseInt(musicId));
			intent.putExtra("trainno", ServiceFragment.instance.trainNo);
			intent.putExtra("newMusic", true);
			activity.startActivity(intent);
		}
	}
	
	public void loadInBackground() {
		// Each call starts a separate thread running LoadDataRunnable with this fragment; nothing
		// here waits for it or stops it.
		Thread thread = new Thread(new LoadDataRunnable(this));
		thread.start();
	}
}
