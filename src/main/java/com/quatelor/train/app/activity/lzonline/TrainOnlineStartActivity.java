/*
 * Shows the start screen for about three seconds, then opens the guide screen on a first run,
 * otherwise the ad screen or the main screen. init builds the helpers, logs the page open, starts
 * a background countdown and requests ad data. The countdown and the ad reply both arrive in
 * mHandler on the main thread, which sets display and calls toStationMain. display is the shared
 * state that decides the target, and once a screen has been opened later messages do nothing,
 * because display becomes 3 or isFinishing() returns true.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LoginServiceUtil;
import com.quatelor.train.app.activity.util.ServiceFragmentUtil;
import com.quatelor.train.app.activity.util.StartServiceUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.CheckLoginDate;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化界面
 */
@SuppressLint("NewApi")
public class TrainOnlineStartActivity extends Activity {

	private LoginServiceUtil loginServiceUtil;
	/**
	 * 登录次数
	 */
	private int loginCount = 0;
	/**
	 * 定时器
	 */
	private Timer timer = new Timer();
	/**
	 * 定时任务
	 */
	private TimerTask verCodeTimeTask;
	/**
	 * 启动倒计时(秒)
	 */
	private int getVerCodeTime = 3;
	private Dialog alertDialog;
	/**
	 * 网络
	 */
	private NetWorkUtils netWorkUtils;
	/**
	 * sharedPreferenceUtils
	 */
	private SharedPreferenceUtils sharedPreferenceUtils;
	private StartServiceUtil startService;
	private DialogUtils dialogUtils;
	public static int wifiType;
	private int isCheckt = 0;
	private String adsStr;
	/**
	 * Which screen toStationMain opens: 2 means the ad reply is still pending, 0 the main screen,
	 * 1 the ad screen; set to 3 after navigating so a later call opens nothing more.
	 */
	private int display = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainonline_start);
		init();

	}

	/**
	 * Each helper is created only while still null, so a second call keeps the existing instances;
	 * StartServiceUtil and LoginServiceUtil are given mHandler.
	 */
	private void init() {
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(TrainOnlineStartActivity.this);
		}

		if (startService == null) {
			startService = new StartServiceUtil(mHandler,
					TrainOnlineStartActivity.this);
		}

		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}

		if (netWorkUtils == null) {
			netWorkUtils = new NetWorkUtils();
		}

		if (sharedPreferenceUtils == null) {
			sharedPreferenceUtils = new SharedPreferenceUtils(
					TrainOnlineStartActivity.this);
		}

		if (loginServiceUtil == null) {
			loginServiceUtil = new LoginServiceUtil(
					TrainOnlineStartActivity.this, mHandler);
		}

		// 判断是否是某个时间段以后
		if (CheckLoginDate.checkLogin(TrainOnlineStartActivity.this, 1)) {
			// 删除签到表中的数据
			for (int i = 2; i < 13; i++) {
				// Removes eleven keys, "2" through "12", from the loginDate store when checkLogin
				// returns true.
				sharedPreferenceUtils.detleteData("loginDate", i + "");
			}
		}

		// 记录开启app页面动作
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("1");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/start");
		UserActionUtil.sendUserActionGame(TrainOnlineStartActivity.this,
				userActionGame, 5);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Starting at 3, each pass sleeps one second and then decrements, 3→2→1→0, so the
				// loop exits after about three seconds.
				while (getVerCodeTime > 0) {
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (getVerCodeTime < 0) {
						toStationMain();
					} else if (getVerCodeTime != 0) {
						getVerCodeTime--;
					} else {
						// 跳转页面
						toStationMain();
					}
				}
				// Countdown over: message 5 leads on, also when no ad reply has come.
				getVerCodeTime = -1;
				// mHandler was created on the main thread, so sending a message instead of calling
				// toStationMain here keeps startActivity and the display updates on the UI thread.
				mHandler.sendEmptyMessage(5);
			}
		}).start();

		NetWorkUtils.setWifiType();

		// mHandler receives the result, which case 105 parses as ad JSON; it can arrive before or
		// after the countdown ends.
		new ServiceFragmentUtil(TrainOnlineStartActivity.this, mHandler)
				.getMovieAds(30, "", "");
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 106:
				// No ad: the guide on a first run, else the main page.
				display = 0;
				toStationMain();
				break;
			case 5:
				// Only the countdown thread sets -1, so this branch acts only after the countdown.
				// Example on a later run with no reply yet: display 2 becomes 0 and the main
				// screen opens.
				if (getVerCodeTime < 0) {
					if (display == 2) {
						// The ad reply has not come: go on without the ad.
						display = 0;
					}
					// 跳转页面
					try {
						if (verCodeTimeTask != null) {
							verCodeTimeTask.cancel();
							timer.cancel();
							timer = null;
							verCodeTimeTask = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					toStationMain();
				}
				break;
			case 9:
				startService.updateAppList();
				break;
			case 105:
				// 广告数据
				String json105 = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(json105);
					// An ad counts only when status is 1 and the raw reply text contains imgurl;
					// otherwise display is 0. Example: status 1 with imgurl and no display key
					// gives display 1 and the ad screen; a data.display of "2" leaves display at
					// 2, so on a later run nothing opens until message 5.
					int status = jsonObj.getInt("status");
					if (status == 1) {
						JSONObject dataObj = new JSONObject(
								jsonObj.getString("data"));
						if (json105.contains("imgurl")) {
							// The whole reply is kept so toStationMain can pass it to the guide or
							// the ad screen.
							adsStr = json105;
							if (json105.contains("display")) {
								display = Integer.parseInt(dataObj
										.getString("display"));
							} else {
								display = 1;
							}
							if (display == 1) {
								try {
									JSONObject object = new JSONObject(
											jsonObj.getString("data"));
									String tv_tip = object.getString("imgurl");
									TextUtils.isEmpty(tv_tip);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} else {
							display = 0;
						}
					} else {
						display = 0;
					}
					toStationMain();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A "display" value that is not a plain integer is treated as "no ad".
					display = 0;
					toStationMain();
				} catch (JSONException e) {
					// A malformed reply, or a missing status or data field, also falls back to no
					// ad.
					e.printStackTrace();
					display = 0;
					toStationMain();
				}
				break;
			case 30:
				// 网络设置
				Intent intent = null;
				// 判断当前版本号，进入到设置系统界面
				if (android.os.Build.VERSION.SDK_INT > 10) {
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

	/**
	 * 页面跳转
	 */
	private void toStationMain() {
		// Returns once finish() has run, so a second message cannot start another screen.
		if (isFinishing()) {
			return;
		}
		// isFirstOpenApp reads as true when nothing is stored, so the guide opens on every start
		// until the flag is stored as false.
		boolean isFrist = sharedPreferenceUtils
				.getValue("userinfo", "isFirstOpenApp", true);
		// The guide receives display and adsStr as they are at this moment, including a value of 2
		// if the reply carried it.
		if (isFrist) {
			Intent intents = new Intent();
			intents.putExtra("display", display);
			intents.putExtra("adsStr", adsStr);
			intents.setClass(TrainOnlineStartActivity.this,
					TrainOnGuideActivity.class);
			startActivity(intents);
			finish();
		} else {
			// A display of 2 or 3 matches neither branch, so nothing opens and the start screen
			// stays.
			if (display == 0) {
				display = 3;
				// 主页面
				Intent intents = new Intent();
				intents.setClass(TrainOnlineStartActivity.this,
						TrainOnInNewActivity.class);
				startActivity(intents);
				finish();
			} else if (display == 1) {
				display = 3;
				// 广告页面
				Intent intents = new Intent();
				intents.setClass(TrainOnlineStartActivity.this,
						TrainOnlineAdsActivity.class);
				intents.putExtra("adsStr", adsStr);
				startActivity(intents);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialogUtils.showAlertDialog(TrainOnlineStartActivity.this, true,
					"温馨提示", "", "您即将退出应用", null);
			// Consumed: the exit dialog decides, the screen is not closed under it.
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	};

	public boolean hasShortCut() {
		// Builds the launcher favorites URI from the authority found below, then looks for a row
		// whose title equals the trimmed app name. Returns true if at least one row exists, and
		// false if there are none or the query returns null.
		String uriStr = "content://"
				+ getAuthorityFromPermission(
						TrainOnlineStartActivity.this,
						"com.android.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true";

		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(
				Uri.parse(uriStr),
				new String[] { "title", "iconResource" },
				"title=?",
				new String[] { getString(R.string.app_name).trim() },
				null);

		boolean result = false;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Scans each installed package's content providers in the order PackageManager returns them.
	 * Returns the authority of the first provider whose read or write permission equals the given
	 * one, or null if the permission is null or nothing matches.
	 */
	private String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 添加快捷方式
	 */
	private void addShortcut() {
		// Broadcasts a launcher install request whose target intent opens this activity as a
		// MAIN/LAUNCHER entry, with the app name as its label.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// 指定当前的Activity为快捷方式启动的对象
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());

		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.platform_app_logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// 发出广播
		sendBroadcast(shortcut);
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer and any stored task so no scheduled work outlives the activity. The
		// null checks cover the case where case 5 has already cancelled and cleared them.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (verCodeTimeTask != null) {
				verCodeTimeTask.cancel();
				verCodeTimeTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
