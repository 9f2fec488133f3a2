/*
 * Shows the app's about screen: the installed version name, a link that opens SelectCityActivity,
 * an update row and a placeholder row. onCreate inflates the layout and then calls initViews,
 * which compares a server version code cached in the "appversion" preferences with the installed
 * versionCode. If the cached code is higher, the update row is marked and the cached download URL
 * is kept for a click. If the cached value is still the default 1, a VersionChecker request is
 * sent and its reply arrives at updateHandler. The hasUpdate flag, set by initViews or by that
 * handler, decides what a click on the update row does.
 */
package com.quatelor.train.app.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.SelectCityActivity;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.NetWorkUtils;

public class TrainGameAboutActivity extends Activity implements OnClickListener {
	/** 退出前一页面 */
	private LinearLayout backLayout;
	/**
	 * 检查更新布局
	 */
	private RelativeLayout updateLayout;
	/**
	 * 即将推出布局
	 */
	private RelativeLayout comingSoonLayout;
	/**
	 * 1、协议按钮
	 */
	private TextView agreeLinkView;
	Dialog dialog;
	/**
	 * app 版本号
	 */
	private TextView versionView;
	/**
	 * 更新地址
	 */
	private String downloadUrl = "";
	/**
	 * 是否有更新
	 */
	boolean hasUpdate = false;
	/**
	 * 1、处理返回消息
	 */
	@SuppressLint({"HandlerLeak", "ShowToast"})
	Handler updateHandler = new Handler() {
		// Runs on the main thread for replies posted by VersionChecker and by the update dialog,
		// which is given this same handler.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 5 is handled as "update available": msg.obj is cast to String and handed to the
			// dialog with arg1, so a sender must put a String there. what 6 only clears hasUpdate,
			// so a later click on the update row shows the "already latest" dialog.
			switch (msg.what) {
			case 5:
				hasUpdate = true;
				// RhUpdateService is started before the dialog is shown, in the same order onClick
				// uses.
				Intent intent = new Intent(TrainGameAboutActivity.this,
						RhUpdateService.class);
				startService(intent);
				DialogUtils dialogHelper = new DialogUtils(
						TrainGameAboutActivity.this);
				dialogHelper.updateAppDialog("立即更新", (String) msg.obj, msg.arg1,
						updateHandler);
				break;
			case 6:
				hasUpdate = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 1、初始化对象
	 */
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.game_aboutBackLayout);
		updateLayout = (RelativeLayout) findViewById(R.id.game_about_updateLayout);
		comingSoonLayout = (RelativeLayout) findViewById(R.id.game_about_intruestLayout);
		// Resource text is the fallback label. It stays in use, and goes into the exception log,
		// when the package lookup fails.
		String versionCode = getString(R.string.corp_version_text);
		agreeLinkView = (TextView) findViewById(R.id.game_about_agreeLink);
		versionView = (TextView) findViewById(R.id.game_about_appVersionTextView);
		agreeLinkView.setTextColor(Color.BLUE);
		agreeLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		backLayout.setOnClickListener(this);
		comingSoonLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		PackageManager pm = this.getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 asks for no extra package data; only versionName and versionCode are read.
			info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionName;
		} catch (NameNotFoundException e) {
			FileUtil.writeExceptionLog(
					"未找到app名称：\n" + versionCode + "\n", e);
			e.printStackTrace();
		}
		SharedPreferences preferences = getSharedPreferences("appversion", 0);
		versionView.setText("火伴    "+ versionCode);
		// 1 is the default when nothing is cached. For example, cached 7 against installed 5 takes
		// the first branch; cached 1 against installed 1 is not greater and falls to the live
		// check; cached 3 against installed 5 ends with hasUpdate false.
		int serverVersionCode = preferences.getInt("serverversion", 1);
		if (serverVersionCode > info.versionCode) {
			downloadUrl = preferences.getString("downurl", "");
			hasUpdate = true;
			TextView tv = (TextView) findViewById(R.id.game_about_us_newversion_tv);
			tv.setText("新版本" + preferences.getString("serververname", ""));
			tv.setTextColor(getResources().getColor(R.color.down_mamager_title));
			ImageView iv = (ImageView) findViewById(R.id.game_about_signiv);
			iv.setVisibility(ImageView.VISIBLE);
			updateLayout.setOnClickListener(this);
		} else if (serverVersionCode==1) {
			final VersionChecker versionChecker = new VersionChecker(this);
			NetWorkUtils networkUtil = new NetWorkUtils();
			// The SSID only chooses the last argument to checkVersion: 1 when it contains the
			// car_wifi_name string, otherwise 0. Null and empty are tested before contains is
			// called, so contains never runs on null.
			String ssidname = networkUtil.getWifiSSID(this);
			if ("".equals(ssidname)||null == ssidname){
				versionChecker.checkVersion(updateHandler, info.versionCode,
						info.versionName, 0);
			}else if(ssidname.contains(getResources().getString(R.string.car_wifi_name))){
				versionChecker.checkVersion(updateHandler, info.versionCode,
						info.versionName, 1);
			}else{
				versionChecker.checkVersion(updateHandler, info.versionCode,
						info.versionName, 0);
			}
		}else{
			hasUpdate=false;
		}
		agreeLinkView.setOnClickListener(this);
	}

	private void goBack() {
		this.finish();
	}
	//提示弹框
	public void  showSureDialog(Activity activity,
			boolean closeOnConfirm, String type, String confirmText,String message,Intent intent) {
		AlertDialog sure_alertDialog  = new AlertDialog.Builder(activity).create();
		sure_alertDialog.show();
		sure_alertDialog.setCanceledOnTouchOutside(false);
		Window window = sure_alertDialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView tx=(TextView) window.findViewById(R.id.dialogMessage_sure);
		tx.setText(message);
		Button btn_ok=(Button) window.findViewById(R.id.dialogbtn_ok_sure);
		btn_ok.setTextColor(getResources().getColor(R.color.about_title));
		btn_ok.setOnClickListener(new  ConfirmClickListener(this, intent, activity, closeOnConfirm, sure_alertDialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.game_aboutBackLayout:
			goBack();
			break;
		// With hasUpdate set, the dialog gets the downloadUrl read from preferences and arg 0;
		// otherwise the user only sees a confirmation that the version is current.
		case R.id.game_about_updateLayout:
			if (hasUpdate) {
				Intent intent = new Intent(TrainGameAboutActivity.this,
						RhUpdateService.class);
				startService(intent);
				DialogUtils dialogHelper = new DialogUtils(this);
				dialogHelper.updateAppDialog("立即更新", downloadUrl, 0,
						updateHandler);
			} else {
				showSureDialog(this,
				false, "", "","当前版本已经是最新的啦！", null);
			}

			break;
		case R.id.game_about_intruestLayout:
			Toast.makeText(TrainGameAboutActivity.this,"敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.game_about_agreeLink:
			// The "url" extra carries an int resource id, not a String, so the receiving activity
			// has to read it as an int.
			Intent intent = new Intent(this, SelectCityActivity.class);
			intent.putExtra("url", R.id.agreeLink);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_about_us);

		dialog = new AlertDialog.Builder(this).create();
		// initViews looks up views with findViewById, so it has to run after setContentView.
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the event is still passed to super, whose default
		// handling of back also finishes it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
