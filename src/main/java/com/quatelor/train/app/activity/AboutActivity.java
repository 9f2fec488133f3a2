/*
 * Shows the about screen with the installed version name and works out whether an app update is
 * available. initViews compares a server version code cached in the "appversion" preferences with
 * the installed version code. If the cached code is higher, it shows the update banner and reads
 * the cached download URL. If the cached code is 1, it asks VersionChecker to query, and the
 * result comes back through updateHandler. updateHandler sets hasUpdate and downUrl, which onClick
 * reads when the update row is tapped.
 */
package com.quatelor.train.app.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.NetWorkUtils;

public class AboutActivity extends Activity implements OnClickListener {
	private Dialog alertDialog;
	private TextView appVersionTextView;
	/**
	 * Stays empty until filled from the cached "downurl" preference or from message 5; it is
	 * passed to the update dialog.
	 */
	private String downUrl = "";
	private TextView agreeLinkView;
	private LinearLayout aboutBackLayout, updateVersionLayout;
	private RelativeLayout updateLayout, suggestLayout;
	
	/** 判断是否有应用更新 */
	boolean hasUpdate = false;

	/**
	 * 初始化界面
	 */
	private void initViews() {
		aboutBackLayout = (LinearLayout) this.findViewById(R.id.aboutBackLayout);
		updateVersionLayout = (LinearLayout) this.findViewById(R.id.updateVersionShow);
		updateLayout = (RelativeLayout) this.findViewById(R.id.updateLayout);
		suggestLayout = (RelativeLayout) this.findViewById(R.id.suggestLayout);
		appVersionTextView = (TextView) this.findViewById(R.id.appVersionTextView);
		// Kept as the displayed version text only if the package lookup below fails.
		String appVersionStr = this.getString(R.string.corp_version_text);
		agreeLinkView = (TextView) this.findViewById(R.id.agreeLink);
		agreeLinkView.setTextColor(Color.BLUE);
		agreeLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		aboutBackLayout.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		suggestLayout.setOnClickListener(this);

		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo("com.quatelor.train.app", 0);
			appVersionStr = info.versionName;
		} catch (NameNotFoundException e) {
			FileUtil.writeExceptionLog("Name未找到异常：\n", e);
			e.printStackTrace();
		}
		SharedPreferences s = getSharedPreferences("appversion", 0);
		appVersionTextView.setText("服务娱乐平台" + "    " + appVersionStr + "");

		// Defaults to 1 when no server version is stored. For example, stored 5 with installed
		// code 3 shows the banner. Stored 1 starts a network check. Stored 3 with installed 3
		// matches neither branch, so nothing happens.
		int version = s.getInt("serverversion", 1);

		// 需要更新
		if (info != null && version > info.versionCode) {
			updateVersionLayout.setVisibility(View.VISIBLE);
			downUrl = s.getString("downurl", "");
			hasUpdate = true;
		} else if (info != null && version == 1) {// 检查版本更新，带返回区域跟版本
			VersionChecker check = new VersionChecker(this);
			NetWorkUtils ntUtil = new NetWorkUtils();
			String wifi = NetWorkUtils.getWifiSSID(this);
			// The final checkVersion argument is 1 when the connected Wi-Fi SSID contains the car
			// Wi-Fi name and 0 otherwise, including when there is no SSID.
			if (wifi != null && !"".equals(wifi) && wifi.contains(this.getResources().getString(R.string.car_wifi_name))) {
				check.checkVersion(updateHandler, info.versionCode, info.versionName, 1);
			} else {
				check.checkVersion(updateHandler, info.versionCode, info.versionName, 0);
			}
		}
		agreeLinkView.setOnClickListener(this);
	}

	private void exit() {
		this.finish();
	}

	/**
	 * Of the text arguments, only message is displayed. The dialog is shown first and its window
	 * content is then replaced with the sure_dialog layout. OK handling is delegated to
	 * DialogButtonListener with i1, mcontext, r and the dialog.
	 */
	public void showSureDialog(Activity mcontext, boolean r, String messageS, String title, String message, Intent i1) {
		AlertDialog alertDialog = new AlertDialog.Builder(mcontext).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView messageV = (TextView) window.findViewById(R.id.dialogMessage_sure);
		messageV.setText(message);
		Button btnOK = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		btnOK.setTextColor(this.getResources().getColor(R.color.about_title));
		btnOK.setOnClickListener(new DialogButtonListener(this, i1, mcontext, r, alertDialog));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.aboutBackLayout:
			exit();
			break;
		case R.id.updateLayout:
			// With an update known, it starts RhUpdateService and opens the update dialog for
			// downUrl with 0 as its numeric argument. Otherwise it tells the user the version is
			// current.
			if (hasUpdate) {
				Intent intent2 = new Intent(this, RhUpdateService.class);
				this.startService(intent2);
				DialogUtils dh = new DialogUtils(this);
				dh.updateAppDialog("立即更新", downUrl, 0, updateHandler);
			} else {
				showSureDialog(this, false, "", "", "当前版本已经是最新的啦！", null);
			}
			break;
		case R.id.suggestLayout:
			intent = new Intent(this, SelectCityActivity.class);
			// The clicked view id is sent as the "url" extra, and that id is the only thing that
			// differs between this case and agreeLink.
			intent.putExtra("url", v.getId());
			startActivity(intent);
			break;
		case R.id.agreeLink:
			intent = new Intent(this, SelectCityActivity.class);// 协议界面
			intent.putExtra("url", v.getId());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.about_us);
		alertDialog = new AlertDialog.Builder(this).create();

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back finishes the activity, and the event is still passed on to super.
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 更新处理
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 5 means an update exists: obj carries the download URL, and arg1 is
			// forwarded to the dialog. Message 6 means there is none.
			switch (msg.what) {
			// 检测更新
			case 5:
				// 有更新
				hasUpdate = true;
				downUrl = (String) msg.obj;
				Intent intent = new Intent(AboutActivity.this, RhUpdateService.class);
				AboutActivity.this.startService(intent);
				DialogUtils dh = new DialogUtils(AboutActivity.this);
				dh.updateAppDialog("立即更新", (String) msg.obj, msg.arg1, updateHandler);
				break;

			case 6:
				hasUpdate = false;
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
