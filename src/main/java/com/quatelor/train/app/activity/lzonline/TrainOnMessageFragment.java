/*
 * Shows the message page in an embedded WebView. onAttach stores the host activity, and
 * onCreateView inflates the layout, binds the views in initViews and then calls loadPage, which
 * needs those views. loadPage loads the formatted message address and sets up the WebView
 * settings, clients and script bridge. The reload button in the fallback layout reloads only for a
 * logged-in user and otherwise shows a login prompt. openUrl opens a given address in
 * TrainOnlineListActivity, or shows a network dialog when no connection is reported.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;

@SuppressLint("NewApi")
public class TrainOnMessageFragment extends Fragment implements OnClickListener{
	/**
	 * Set to the most recent instance in onCreateView so other code can reach the fragment
	 * statically; it stays null until a view has been created.
	 */
	public static TrainOnMessageFragment instance = null;
	private View rootView ;
	/**
	 * Host activity captured in onAttach; every method here that needs a Context uses it, so they
	 * must run after attachment.
	 */
	Activity activity;
	WebView webView;
	LinearLayout reloadLayout;
	public String indexUrl = "http://app.trainportal.example:81/message/index";
	LoadingDialog loadingDialog = null;
	private SharedPreferenceUtils dbHelper;
	boolean loaded = false;
	
	
	/**
	 * Opens url in TrainOnlineListActivity under the extra key "URL"; when no network type is
	 * reported it shows the network dialog instead, handing it this fragment's handler, which
	 * opens the settings screen on message 30.
	 */
	final void openUrl(String url){
		boolean isNetworkAvailable = isNetworkAvailable(activity);
		if(!isNetworkAvailable){
			DialogUtils dialogController = new DialogUtils(activity);
			dialogController.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
		}else{
			Intent intent = new Intent();
			intent.setClass(activity, TrainOnlineListActivity.class);
			intent.putExtra("URL", url);
			activity.startActivity(intent);
		}
		
	}

	/**
	 * A null or empty network type string from NetWorkUtils counts as no connection; any other
	 * value counts as available.
	 */
	private boolean isNetworkAvailable(Context context){
		String networkType = NetWorkUtils.isWifiConnected(context);
		return !"".equals(networkType) && networkType != null;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30://打开网络设置
				// API levels above 10 open the general settings screen, older ones the wireless
				// settings screen.
				Intent intent = Build.VERSION.SDK_INT > 10 ? new Intent("android.settings.SETTINGS")
						: new Intent("android.settings.WIRELESS_SETTINGS");
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Must run before loadPage, which uses webView and reloadLayout; the preferences helper is
	 * created only once.
	 */
	private void initViews(){
		if(dbHelper == null){
			dbHelper = new SharedPreferenceUtils(activity);
		}
		webView = (WebView) rootView.findViewById(R.id.train_game_webView);
		reloadLayout = (LinearLayout) rootView.findViewById(R.id.train_game_info_reloadLayout);
		TextView reloadBtn = (TextView) rootView.findViewById(R.id.train_game_infoReloadBtn);
		reloadBtn.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage(){
		// Created on the first load and kept, so repeated reloads reuse one dialog; the user can
		// cancel it.
		if(loadingDialog == null){
			loadingDialog = LoadingDialog.create(activity);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}
		// Each load attempt hides the reload fallback and shows the WebView again.
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.removeAllViews();
		
		// FmtUrl adapts the fixed message address using the activity before it is loaded.
		String url = GetUserInfo.FmtUrl(activity, "http://app.trainportal.example:81/message/index");
		
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(true);//设定支持缩放 
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);//提高渲染的优先级
		webSettings.setPluginState(PluginState.ON);//支持插件
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		webSettings.setDatabaseEnabled(true); 
		webSettings.setBlockNetworkImage(true);
		// Cached content is used when present, and the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// The client also receives webSettings, and both clients and the bridge hold a reference
		// to this fragment.
		webView.setWebViewClient(new MessageWebViewClient(this,webSettings));
		webView.setWebChromeClient(new MessageWebChromeClient(this));
		// Page scripts reach MessageJsBridge under the name "jsbridge".
		webView.addJavascriptInterface(new MessageJsBridge(this), "jsbridge");
	}
	
	public void reload(){
		loadPage();
	}
	
	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The reload button reloads only when TrainOnlineLoginUtils reports a login; otherwise a
		// login dialog is shown.
		case R.id.train_game_infoReloadBtn:
			//判断是否登陆
			boolean isLogin = TrainOnlineLoginUtils.isUserLogin(activity);
			if(!isLogin){
				DialogUtils dialogController = new DialogUtils();
				dialogController.showLoginDialog(getActivity(), "登陆后才能查看消息");
			}else{
				loadPage();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.station_main_webview, container, false);
		// Publishes this instance, then binds views before loading, in that order.
		instance = this;
		
		initViews();
		loadPage();

		return rootView;
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		// webView is null when no view was ever created; otherwise zoom controls are switched off
		// before the fragment is destroyed.
		if (webView != null){
			webView.getSettings().setBuiltInZoomControls(false);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
