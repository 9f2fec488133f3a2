/*
 * Shows the member web page in a WebView and handles login records, logout and loading state for
 * it. onAttach stores the activity, onCreateView inflates the layout and runs initViews, and
 * onResume either shows the network dialog or calls loadWebPage while loaded is false. Several
 * methods post message codes to handler, and MineHandler maps these back to showLogoutDialog,
 * loadingDialog and openSettings, so that work runs on the handler's thread. sessionStore is
 * shared with MineHandler, which clears the session on logout.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.UserCenterFragmentNew;
import com.quatelor.train.app.activity.util.DownloadHelper;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.DialogUtils;

@SuppressLint("NewApi")
public class MineFragment extends Fragment {
	/**
	 * MineFragment单例实例
	 */
	public static MineFragment currentInstance = null;
	Activity activity;
	/**
	 * 页面根节点
	 */
	private View rootView;
	/**
	 * Package-visible so MineHandler can clear the userinfo and sessionID values on logout.
	 */
	SharedPreferenceUtils sessionStore;

	/**
	 * 用于显示网页
	 */
	WebView webView;
	/**
	 * 网络失败的重新加载布局
	 */
	LinearLayout reloadLayout;
	/**
	 * Created once in initViews with handler, so it can post into MineHandler.
	 */
	DownloadHelper logoutHelper;
	/**
	 * 退出登录对话框
	 */
	Dialog logoutDialog;
	/**
	 * With a stored session id this is replaced by the result of FmtUrl; without one, loadWebPage
	 * resets it to this default.
	 */
	public String url = "http://app.railnews.example:81/Member/index";
	LoadingDialog loadingDialog = null;
	boolean loaded = false;
	/**
	 * Created with the fragment; every send method and the network dialog route through it to
	 * MineHandler.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler =new MineHandler(MineFragment.this);



	/**
	 *  保存登录用户信息
	 * 
	 * @param username
	 * @param pwd
	 */
	final void saveLoginRecord(String username,String pwd){
		UsersRecordDaoImpl usersRecordDao = new UsersRecordDaoImpl(activity);	
		UsersRecord usersRecord = new UsersRecord();
		// The DAO and record are created before this check; a null, empty or literal undefined
		// username returns without inserting anything.
		if(username == null || "".equals(username) || "undefined".equals(username)) return;

		usersRecord.setUsername(username);
		usersRecord.setPwd(pwd);
		// The username doubles as the user id of the stored record.
		usersRecord.setUserId(username);
		usersRecord.setLogin_status("1");// 1:登录
		usersRecordDao.insert(usersRecord);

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
		if ("".equals(connectionType) || connectionType == null) {
			return false;

		} else {
			return true;
		}
	}


	/**
	 * 打开列车列表
	 */
	final void openTrainList(String url) {
		// 检测网络是否可用（手机网络和WiFi网络都为可用状态）
		boolean ISNETAVALABLE = isNetworkAvailable(activity);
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
	 * 界面控件初始化方法
	 */
	private void initViews() {
		if (sessionStore == null) {
			sessionStore = new SharedPreferenceUtils(activity);
		}

		if (logoutHelper == null) {
			logoutHelper = new DownloadHelper(activity, handler);
		}

		// A new AlertDialog is built on each view creation; showLogoutDialog fills its content
		// later.
		logoutDialog = new AlertDialog.Builder(activity).create();
	}

	// 发送显示退出登录对话框消息
	final void sendShowLogoutDialog(){
		// Posts code 18 so showLogoutDialog runs on the handler's thread, even when the caller is
		// on another thread.
		handler.sendEmptyMessage(18);
	}


	//打开个人中心
	final  void openUserCenter(){
		Intent intent = new Intent();
		intent.setClass(activity, UserCenterFragmentNew.class);
		intent.putExtra("btn", "5");
		startActivity(intent);


	}


	//发送显示等待框
	final void sendShowProgress(){
		// Codes 22 and 23 show and dismiss loadingDialog, which exists only after the first
		// loadWebPage.
		handler.sendEmptyMessage(22);
	}

	//发送隐藏等待框	
	final void sendHideProgress(){
		handler.sendEmptyMessage(23);

	}

	// 网络设置快捷跳转
	final  void openSettings(){
		
		// 根据手机Android版本的判别，去调用不同的设置页面
		Intent networkSettingIntent;
		// API levels above 10 open the general settings screen, older ones the wireless settings
		// screen; MineHandler calls this for code 30.
		if (Build.VERSION.SDK_INT > 10) { // 3.0以上
			networkSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			networkSettingIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		startActivity(networkSettingIntent);
	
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

		// Views are looked up again on every load rather than kept from initViews.
		reloadLayout = (LinearLayout) rootView.findViewById(R.id.train_game_info_reloadLayout);
		reloadLayout.setVisibility(View.GONE);

		webView = (WebView) rootView.findViewById(R.id.train_game_webView);
		webView.setVisibility(View.VISIBLE);

		String sId = sessionStore.getValue("userinfo", "sId", "");
		// A stored session id makes FmtUrl format the current url; an empty one resets url to the
		// default member page, so an address formatted for an earlier login is dropped.
		if (sId != null && !"".equals(sId)) {
			url = GetUserInfo.FmtUrl(activity, url);
		} else {
			url="http://app.railnews.example:81/Member/index";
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
		// Network images start blocked, and LOAD_CACHE_ELSE_NETWORK prefers cached resources, even
		// expired ones, over the network.
		webviewSettings.setBlockNetworkImage(true);
		webviewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// The client gets this same settings object, so changes it makes apply to this WebView;
		// MineJsBridge is then registered for page scripts under the name jsbridge.
		webView.setWebViewClient(new MineWebViewClient(this,webviewSettings));

		webView.setWebChromeClient(new MineWebChromeClient(this));

		// 注入js接口
		webView.addJavascriptInterface(new MineJsBridge(this), "jsbridge");

	}

	//显示退出登录对话框
	public void showLogoutDialog(String msg){	
		// show() comes first so the dialog window exists; the custom layout set next then replaces
		// the default AlertDialog content, and touching outside does not close it.
		logoutDialog.show();
		logoutDialog.setCanceledOnTouchOutside(false);
		Window window = logoutDialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.show_dialog);
		//获取消息文本框对象。将其text设为msg
		TextView messagetext = (TextView)window.findViewById(R.id.dialogsMessage_show);
		messagetext.setText(msg);
		// 退出登录按钮
		Button okbutton = (Button)window.findViewById(R.id.dialogsbtn_ok_show);
		okbutton.setText("退出登录");
		// The two buttons of the custom layout get the logout and cancel listeners, both given
		// this fragment.
		okbutton.setOnClickListener(new LogoutClickListener(this));
		// 取消按钮
		Button cancelbutton = (Button)window.findViewById(R.id.dialogbtn_cancel_show);
		cancelbutton.setText("稍后再说");
		cancelbutton.setOnClickListener(new LogoutCancelClickListener(this));
	}
	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Reloads through loadWebPage, which formats or resets url again from the current session
		// id.
		loadWebPage();
	}

	/**
	 * 下载管理
	 */
	public void openDownloadManager() {
		Intent intent = new Intent(activity, StationDownManagerActivity.class);
		startActivity(intent);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.station_main_webview, container, false);
		// Registers this fragment as the static instance each time its view is created.
		currentInstance = MineFragment.this;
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
		// Cleared only if it still points here, so a newer instance is kept.
		if (currentInstance == this) {
			currentInstance = null;
		}
		super.onDestroy();
	}


	@Override
	public void onResume() {
		// 检测网络是否可用（手机网络和WiFi网络都为可用状态）
		boolean ISNETAVALABLE = isNetworkAvailable(activity);
		// Offline, the dialog replaces loading; unlike MessageFragment, no background task is
		// started on the online path.
		if (!ISNETAVALABLE) {
			DialogUtils dialogHelper = new DialogUtils(activity);
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);

		} else {
			if(!loaded){
				loadWebPage();
			}

		}
		// Runs after the network check, whatever its outcome.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onResume();
	}
}
