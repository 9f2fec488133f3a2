/*
 * Shows a web page in a WebView inside a fragment, with a reload layout for failed loads and a
 * network check before loading. onAttach stores the activity, onCreateView inflates the layout and
 * finds the views, and onResume either shows a network dialog or calls loadWebPage and starts a
 * background task. loadWebPage configures the WebView and wires MessageWebViewClient,
 * MessageWebChromeClient and MessageJsBridge to this fragment. MessageHandler handles the messages
 * posted to handler. The static currentInstance points at the fragment whose view was created most
 * recently, until that fragment is destroyed.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.DialogUtils;

@SuppressLint("NewApi")
public class MessageFragment extends Fragment implements View.OnClickListener {
	/**
	 * MessageFragment单例实例
	 */
	public static MessageFragment currentInstance = null;
	/**
	 * 当前Activity
	 */
	Activity activity;
	/**
	 * 页面根节点
	 */
	private View rootView;
	/**
	 * Created lazily in initViews; loadWebPage reads the session id from its userinfo group.
	 */
	private SharedPreferenceUtils sessionStore;

	/**
	 * 用于显示网页
	 */
	WebView webView;
	/**
	 * 网络失败的重新加载布局
	 */
	LinearLayout reloadLayout;
	/**
	 * Replaced by the result of GetUserInfo.FmtUrl on each load that finds a stored session id, so
	 * a later load passes the already formatted value back in.
	 */
	public String url = "http://app.railnews.example:81/news/index";
	/**
	 * Built on the first loadWebPage and reused by later loads.
	 */
	LoadingDialog loadingDialog = null;
	/**
	 * onResume calls loadWebPage only while this is false; this class only reads it.
	 */
	boolean loaded = false;
	/**
	 * Cleared in onPause and set again in onResume only when the network check passes, so a resume
	 * while offline leaves it false.
	 */
	public boolean visible = true;

	/**
	 * Passed to the network dialog; MessageHandler opens system settings for code 30.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new MessageHandler(this);

	/**
	 * 打开列车列表
	 */
	final void openTrainList(String url) {
		// 检测网络是否可用（手机网络和WiFi网络都为可用状态）
		boolean ISNETAVALABLE = isNetworkAvailable(activity);
		// Offline, the user gets the network dialog instead of the list; online, the url argument
		// (not the field) is sent to StationTrainListActivity under the extra key URL.
		if (!ISNETAVALABLE) {
			DialogUtils dialogHelper = new DialogUtils(activity);
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);

		} else {

			Intent intent = new Intent();
			intent.setClass(activity, StationTrainListActivity.class);
			intent.putExtra("URL",url) ;
			activity.startActivity(intent);
		}
	}

	/**
	 * 检测手机网络连接状态
	 * 
	 * @param context
	 * @return true:可用
	 */
	@SuppressWarnings("static-access")
	private boolean isNetworkAvailable(Context context) {
		NetWorkUtils netUtil = new NetWorkUtils();
		String connectionType = netUtil.isWifiConnected(context);
		// The literal comes first, so equals on a null result returns false instead of throwing
		// and the null check catches it; only a non-empty connection type counts as available.
		if ("".equals(connectionType) || connectionType == null) {
			return false;

		} else {
			return true;
		}
	}

	/**
	 * 界面控件初始化方法
	 */
	private void initViews() {
		if (sessionStore == null) {
			sessionStore = new SharedPreferenceUtils(activity);
		}
		webView = (WebView) rootView.findViewById(R.id.train_game_webView);
		reloadLayout = (LinearLayout) rootView.findViewById(R.id.train_game_info_reloadLayout);
		// Only the reload button uses this fragment as click listener; onClick reloads the page
		// for its id.
		TextView reloadButn = (TextView) rootView.findViewById(R.id.train_game_infoReloadBtn);
		reloadButn.setOnClickListener(this);
	}

	/**
	 * 装载页面并设置页面属性
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWebPage() {
		// 创建加载对话框
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(activity);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}

		// Each load hides the reload layout and shows the WebView again, undoing a failure view.
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.removeAllViews();
		String sId = sessionStore.getValue("userinfo", "sId", "");
		// FmtUrl is applied only when a non-empty session id is stored.
		if (sId != null && !"".equals(sId)) {
			url = GetUserInfo.FmtUrl(activity, url);
		}
		webView.loadUrl(url);

		// 让webview支持JavaScript
		WebSettings webviewSettings = webView.getSettings();
		webviewSettings.setJavaScriptEnabled(true);  
		// 设置是否支持缩放
		webviewSettings.setSupportZoom(true);
		// 设置启动缩放工具
		webviewSettings.setBuiltInZoomControls(true);
		// 设置允许JS弹窗
		webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// WEBVIEW 优化
		webviewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
		webviewSettings.setPluginState(WebSettings.PluginState.ON);  
		webviewSettings.setDomStorageEnabled(true);  
		webviewSettings.setAllowFileAccess(true);
		webviewSettings.setDatabaseEnabled(true); 
		// Network images start blocked; LOAD_CACHE_ELSE_NETWORK serves cached resources, even
		// expired ones, before going to the network.
		webviewSettings.setBlockNetworkImage(true);
		webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// The client receives this same settings object, so changes it makes apply to this
		// WebView.
		webView.setWebViewClient(new MessageWebViewClient(this,webviewSettings));

		webView.setWebChromeClient(new MessageWebChromeClient(this));

		// 注入js接口
		webView.addJavascriptInterface(new MessageJsBridge(this), "jsbridge");

	}

	/**
	 * 启动后台数据加载线程
	 */
	public void startBackgroundTask() {
		// Each call starts a new thread running MessageLoadTask, and onResume calls it on every
		// resume with network, so repeated resumes start repeated tasks.
		new Thread(new MessageLoadTask(this)).start();
		
	}



	@Override
	public void onAttach(Activity activity) {
		// Stored for all later context use; methods that run before attach would see null here.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.train_game_infoReloadBtn:
			loadWebPage();
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.station_main_webview, container, false);
		// Registers this fragment as the static instance each time its view is created.
		currentInstance = MessageFragment.this;
		// 控件初始化
		initViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// 关闭WebView内嵌的缩放控件
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(false);
		}
		// Cleared only if it still points here, so a newer instance registered by its own
		// onCreateView is kept.
		if (currentInstance == this) {
			currentInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		visible = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		// Runs on every resume, before the network check and whatever its outcome.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 检测网络是否可用（手机网络和WiFi网络都为可用状态）
		boolean ISNETAVALABLE = isNetworkAvailable(activity);
		if (!ISNETAVALABLE) {
			DialogUtils dialogHelper = new DialogUtils(activity);
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);

		} else {
			if(!loaded){
				loadWebPage();
			}
			// Reached only on the online path, so visible is restored only when the network check
			// passes.
			visible = true;
			//开启线程
			startBackgroundTask();
		}
		super.onResume();
	}
}
