/*
 * Runs the main screen of the app: four bottom tabs (service, find, messages, mine), each backed
 * by a fragment in one shared container. A tap goes through onClick to a select*Tab method, which
 * calls selectTab to hide every fragment and show or lazily add the chosen one, then recolors the
 * tab icons and texts. onCreate sets the static instance, binds views, tries auto-login from
 * stored credentials, starts the message socket service and a version check, and launches
 * StartupTask on a thread. Replies arrive on messageHandler as message codes. Static pending
 * fields hand parameters to the find fragment when it does not exist yet. A one-second session
 * poll runs between onResume and onPause, and a broadcast receiver is registered between onStart
 * and onStop.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;
import com.quatelor.train.socket.TrainOnlineMessageService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 * 
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class TrainOnIndexActivity extends Activity implements
		OnClickListener, OfflineMapDownloadListener {
	
	// Assigned in initViews just before selectServiceTab, because selectTab begins a transaction
	// on it.
	private FragmentManager fragmentManager;
	
	// Each fragment stays null until its tab is first chosen; selectTab then creates it once and
	// afterwards only hides or shows it, so a fragment keeps its state across tab switches.
	private TrainOnServiceFragment serviceFragment;// 服务
	private TrainOnFindFragment findFragment;// 发现
	private TrainOnMineFragment mineFragment;// 个人中心
	private TrainOnMessageFragment messageFragment;// 消息中心
	
	// Set in onCreate before initViews and autoLogin; autoLogin, case 7 of messageHandler and
	// onResume use it as their Context.
	public static TrainOnIndexActivity instance;
	
	private LinearLayout serviceTabLayout, findTabLayout, mineTabLayout, messageTabLayout;
	private ImageView serviceTabIcon, findTabIcon, mineTabIcon, messageTabIcon;
	private TextView serviceTabText, findTabText,  mineTabText, messageTabText;
	ImageView msgSignIcon;
	private SharedPreferenceUtils database;
	// Filled by autoLogin from the stored "phoneStr" preference.
	public String userPhone = "";
	public String pendingText = "";
	// When TrainOnFindFragment.instance is null, selectFindTab stores its parameter here and sets
	// pendingFindInit or pendingFoodCategory. The two category flags decide which branch
	// selectFindTab takes.
	public static String pendingFindParam;
	public static boolean pendingSlowLifeCategory;
	public static boolean pendingFoodCategory;
	public static boolean pendingFindInit = false;
	private DialogUtils exitDialog;
	// Set true when the messages tab is tapped. If the user was sent to the SMS login screen,
	// onResume switches to the messages tab once they come back logged in.
	public static boolean showMessageOnResume;
	
	boolean isFirstRun = true;
	
	// A cancelled Timer cannot schedule again, so onResume replaces this object rather than
	// reusing it.
	private Timer pollTimer = new Timer();
	private TimerTask pollTask;
	
	int defaultTab = 1;
	// Case 7 of messageHandler sets this to 1 after a successful login; selectMineTab then
	// refetches user info and sets it back to 0.
	public int mineRefreshState = 0;//0 不需要 1 需要
	
	// Registered in onStart and unregistered in onStop.
	private BroadcastReceiver mainActivityReceiver = new MainActivityReceiver(this);
	
	// The body is empty, so the calls from selectTab (true for the service tab, false for the
	// others) have no effect.
	private void setMainBarVisible(boolean visible) {
	}
	
	// True only for a non-null, non-empty stored sid. A null sid fails the second test, because
	// "".equals(null) is false.
	private boolean hasUserSession(Context context) {
		String sessionId = GetUserInfo.getUerSid(context);
		return !"".equals(sessionId) && sessionId != null;
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Each tab layout reports to onClick, which maps the view id to a tab.
		serviceTabLayout = (LinearLayout) findViewById(R.id.trainon_main_serviceBtn);
		findTabLayout = (LinearLayout) findViewById(R.id.trainon_main_findBtn);
		messageTabLayout = (LinearLayout) findViewById(R.id.trainon_main_msgBtn);
		mineTabLayout = (LinearLayout) findViewById(R.id.train_main_mineBtn);
		serviceTabLayout.setOnClickListener(this);
		findTabLayout.setOnClickListener(this);
		messageTabLayout.setOnClickListener(this);
		mineTabLayout.setOnClickListener(this);

		serviceTabIcon = (ImageView) findViewById(R.id.trainon_main_serviceimg);
		findTabIcon = (ImageView) findViewById(R.id.trainon_main_findIV);
		messageTabIcon = (ImageView) findViewById(R.id.trainon_main_msgIV);
		mineTabIcon = (ImageView) findViewById(R.id.trainon_main_mineimg);
		
		serviceTabText = (TextView) findViewById(R.id.trainon_main_servicetv);
		findTabText = (TextView) findViewById(R.id.trainon_main_findtv);
		messageTabText = (TextView) findViewById(R.id.trainon_main_msgtv);
		
		mineTabText = (TextView) findViewById(R.id.trainon_main_minetv);
		msgSignIcon = (ImageView) findViewById(R.id.trainon_main_msg_signiv);
		
		// The order matters: selectServiceTab recolors the tab views bound above and uses
		// fragmentManager in selectTab, so both must be set before the call.
		fragmentManager = getFragmentManager();
		// 启动时选中服务tab
		selectServiceTab();
		if (exitDialog == null) {
			exitDialog = new DialogUtils(this);
		}
		// Clears any pending redirect to the messages tab left over from an earlier instance.
		showMessageOnResume = false;
		database = new SharedPreferenceUtils(this);
		// Both upload flags are reset to "0" here and again in onDestroy.
		database.saveStringValue("upload", "comment", "0");
		database.saveStringValue("upload", "finditem1", "0");
		// The temp directory is deleted only on the first launch. The flag is saved outside the
		// try, so a failed delete is logged and is not retried.
		if (database.getValue("userInfo", "isFirstUse", true)) {
			// 删除缓存
			try {
				File file = new File(Environment.getExternalStorageDirectory(),
						"/rockTemp");
				FileUtil.deleteDir(file);
			} catch (Exception e) {
				DebugLog.log("删除缓存目录出错");
				e.printStackTrace();
			}
				database.saveBooleanValue("userInfo", "isFirstUse", false);
		}
	}
	
	/**
	 * 选中服务tab页
	 */
	@SuppressLint("ResourceAsColor")
	private void selectServiceTab() {
		// Shows the service fragment first, then marks its tab as the only bright one.
		selectTab(1);
		// 把图片设置为亮的
		serviceTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_blue));
		serviceTabIcon.setImageResource(R.drawable.shouy2);
		
		// 把图片设置为暗的
		findTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		findTabIcon.setImageResource(R.drawable.sous1);
		
		messageTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		messageTabIcon.setImageResource(R.drawable.xinxi1);
		
		mineTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		mineTabIcon.setImageResource(R.drawable.geren1);
		
		// launching is true only while startDataRefresh runs and is cleared right after, so it is
		// true only for code that runs inside that call.
		if(TrainOnServiceFragment.instance != null) {
			
			TrainOnServiceFragment.instance.launching = true;
			TrainOnServiceFragment.instance.startDataRefresh();
		}
		
		if(TrainOnServiceFragment.instance != null) {
			TrainOnServiceFragment.instance.launching = false;
		}
		
		// Sends a page-view record for "/index/index" with type and pid "0". The train and car
		// numbers are added only when the service fragment already exists.
		UserActionGame statParams = new UserActionGame();
		statParams.setType("0");
		statParams.setPid("0");
		statParams.setPageurl("/index/index");
		if(TrainOnServiceFragment.instance != null) {
			statParams.setAppkey(TrainOnServiceFragment.instance.carNo);
			statParams.setLocation(TrainOnServiceFragment.instance.trainNo);
		} 
		UserActionUtil.sendUserActionGame(this, statParams, 5);
	}
	@SuppressLint("ResourceAsColor")
	private void selectMessageTab() {
		// Shows the messages fragment, reloads it if it exists, and clears the service and find
		// refresh flags.
		selectTab(3);
		// 把图片设置为亮的
		messageTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_blue));
		messageTabIcon.setImageResource(R.drawable.xinxi2);
		
		// 把图片设置为暗的
		findTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		findTabIcon.setImageResource(R.drawable.sous1);
		
		serviceTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		serviceTabIcon.setImageResource(R.drawable.shouy1);
		
		mineTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		mineTabIcon.setImageResource(R.drawable.geren1);
		
		if(TrainOnMessageFragment.instance != null) {
			TrainOnMessageFragment.instance.reload();
		}
		if(TrainOnServiceFragment.instance != null) {
			TrainOnServiceFragment.instance.launching = false;
		}
		
		//暂停服务界面刷新
		if(TrainOnFindFragment.instance != null) {
			TrainOnFindFragment.instance.refreshing = false;
		}
	}
	@SuppressLint("ResourceAsColor")
	private void selectMineTab() {
		// Shows the mine fragment and stops the service and find fragments from refreshing.
		selectTab(4);
		// 把图片设置为亮的
		mineTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_blue));
		mineTabIcon.setImageResource(R.drawable.geren2);
		
		// 把图片设置为暗的
		findTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		findTabIcon.setImageResource(R.drawable.sous1);
		messageTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		messageTabIcon.setImageResource(R.drawable.xinxi1);
		serviceTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		serviceTabIcon.setImageResource(R.drawable.shouy1);
		
		//暂停服务界面刷新
		if(TrainOnServiceFragment.instance != null) {
			TrainOnServiceFragment.instance.launching = false;
		}
		
		if(TrainOnFindFragment.instance != null) {
			TrainOnFindFragment.instance.refreshing = false;
		}
		// Refetches user info only after a login has set the flag. If TrainOnMineFragment.instance
		// is null, the call throws and the catch logs it. The reset then does not run, so the
		// fetch is tried again on the next selection.
		if(mineRefreshState == 1) {
			try {
				TrainOnMineFragment.instance.fetchUserInfo();
				mineRefreshState = 0;
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back does not finish the activity directly; it shows the exit confirmation dialog.
		exitDialog.showAlertDialog(this, true, "温馨提示", "", "您即将退出应用", null);
	}
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// Reads through the static instance, which is why onCreate sets it before calling this.
		SharedPreferenceUtils config = new SharedPreferenceUtils(instance);
		userPhone = config.getValue("userinfo", "phoneStr", "");
		String autoLoginPwd = config.getValue("userinfo", "passwd", "");
		// With both phone and password stored, the welcome dialog is suppressed and a login runs,
		// replying to messageHandler. Otherwise the welcome flag is set, and the SMS login screen
		// opens only when getWiFiStatus returns 1.
		if (userPhone != null && !"".equals(userPhone) && autoLoginPwd != null
				&& !"".equals(autoLoginPwd)) {
			config.saveBooleanValue("userinfo", "needShowWelcomeDialog", false);
			new TrainOnlineLoginUtils(instance, messageHandler).loginViaCode(userPhone, autoLoginPwd, "1");
		} else {
			config.saveBooleanValue("userinfo", "needShowWelcomeDialog", true);
			if(1 == NetWorkUtils.getWiFiStatus(this)) {
				Intent gotoLogin = new Intent();
				gotoLogin.setClass(this, TrainOnlineSmsLoginActivity.class);
				startActivity(gotoLogin);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		/* ( non-Javadoc )
		* @see android.os.Handler#handleMessage(android.os.Message)
		*/
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 2, 3, 4, 5 and 7 are handled; any other code is ignored.
			switch(msg.what) {
				case 2: {
					// Code 2 leads, under maybeStartUpdateService's conditions, to code 3 below.
					maybeStartUpdateService();
					break;
				}
				case 3: {
					//启动下载
					RhUpdateService.downNewFile(TrainOnIndexActivity.this, "http://files.example/imgs/other/Amap.zip", 20019, "离线地图", 1);
					break;
				}
				case 4: {
					String msgString = (String)msg.obj;
					try {
						
						// Expects {"status":…, "data":"<JSON array string>"}. Only status 1 is
						// acted on, and an empty data string or empty array leaves the switch.
						JSONObject msgJsonData = new JSONObject(msgString);
						int retCode = msgJsonData.getInt("status");
						
						if(retCode == 1) {
							//需要下载新的启动页图
							String imgData = msgJsonData.getString("data");
							if(imgData == null || "".equals(imgData)) {
								break;
							}
							JSONArray jsonArray = new JSONArray(imgData);
							if(jsonArray == null || jsonArray.length() <= 0) {
								break;
							}
							// Only the first array item's imgurl is used. It is loaded when
							// nothing is stored under "startimg" or when it differs from the
							// stored URL. For example, stored "a.jpg" and new "a.jpg" loads
							// nothing, while new "b.jpg" loads it. This code does not write the
							// stored value.
							JSONObject item = (JSONObject)jsonArray.get(0);
							String newImgUrlString = item.getString("imgurl");
							SharedPreferenceUtils sessionStore = new SharedPreferenceUtils(TrainOnIndexActivity.this);
							String oldImgUrlString = sessionStore.getValue("sessionID", "startimg", "");
							
							if(newImgUrlString != null && !"".equals(newImgUrlString)) {
								ImageLoader bitmapUtils = ImageLoader.getInstance(TrainOnIndexActivity.this);
								if(oldImgUrlString == null || "".equals(oldImgUrlString)) {
									bitmapUtils.load(TrainOnIndexActivity.this, newImgUrlString);
								} else {
									if(!newImgUrlString.equals(oldImgUrlString)) {
										bitmapUtils.load(TrainOnIndexActivity.this, newImgUrlString);
									}
								}
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case 5: {
					// Starts RhUpdateService, then shows the update dialog with msg.obj as its
					// text and msg.arg1, passing messageHandler for its reply.
					Intent gotoService = new Intent(TrainOnIndexActivity.this, RhUpdateService.class);
					startService(gotoService);
					new DialogUtils(TrainOnIndexActivity.this).updateAppDialog("立即更新", 
							(String)msg.obj,
							msg.arg1,
							messageHandler);
					break;
				}
				case 7 : {
					try {
						String jsonString = (String)msg.obj;
						// Handles the login reply. On status 1, data is a JSON string holding sId
						// and pass. Both are saved, the network is opened, and the mine tab is
						// flagged to refetch. Any parse or key error is caught and logged.
						JSONObject jsonObj = new JSONObject(jsonString);
						if(1 == jsonObj.getInt("status")) {
							String dataString = jsonObj.getString("data");
							JSONObject dataJson = new JSONObject(dataString);
							SharedPreferenceUtils config = new SharedPreferenceUtils(TrainOnIndexActivity.instance);
							config.saveStringValue("userinfo", "sId", dataJson.getString("sId"));
							config.saveIntValue("userinfo", "iSWhiteListUser", dataJson.getInt("pass"));
							NetWorkUtils.openNetWork(TrainOnIndexActivity.this);
							mineRefreshState = 1;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
		}
	};
	/* ( non-Javadoc )
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView; Android throws if it is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.traiononline_main);
		// instance must be set before initViews and autoLogin, because autoLogin builds its
		// SharedPreferenceUtils and TrainOnlineLoginUtils from the static instance.
		instance = this;
		initViews();
		autoLogin();
		startServicesAndCheckUpdate();
	}
	/**
	 * 启动消息SOCKET,检查版本更新
	 */
	private void startServicesAndCheckUpdate() {
		//socket消息
		Intent startMsgService = new Intent(this, TrainOnlineMessageService.class);
		// Starts the socket message service; later calls reach the running service.
		startService(startMsgService);
		//检查新版本
		try {
			// Looks up the app's own version by its package name. If the package is not found, the
			// version check is skipped and the failure is written to the exception log.
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.quatelor.train.app",
					0);
			new VersionChecker(this).checkVersion(messageHandler, packageInfo.versionCode,
					packageInfo.versionName, 3);
		} catch (PackageManager.NameNotFoundException e) {
			FileUtil.writeExceptionLog("游戏检查版本异常：\n"
					+ Constants.CAR_GET_SERVER_VERSION_URL + "\n", e);
			e.printStackTrace();
		} 
		// Runs whether or not the version lookup succeeded.
		runBackgroundTask();
	}
	private void runBackgroundTask() {
		// Runs StartupTask on a plain new thread, off the UI thread.
		new Thread(new StartupTask(this)).start();
	}
	/**
	 * 尝试启动升级service
	 */
	final void maybeStartUpdateService() {
		// Proceeds only when "downcode" under "ampconfig" is 0, which is also its default when
		// unset, and the device is on one of the recognized Wi-Fi networks. It then starts
		// RhUpdateService and posts code 3 to begin the download.
		SharedPreferenceUtils sessionStore = new SharedPreferenceUtils(this);
		if(sessionStore.getValue("ampconfig", "downcode", 0) == 0) {
			if(isOnLzWifi()) {
				startService(new Intent(this, RhUpdateService.class));
				messageHandler.sendEmptyMessage(3);
			}
		}
	}
	private boolean isOnLzWifi() {
		// True when the SSID is non-null, non-empty and contains either Wi-Fi name from the string
		// resources. A null SSID returns false, because "".equals(null) is false and the null test
		// then fails.
		String SSID = NetWorkUtils.getWifiSSID(this);
		if(!"".equals(SSID)
				&& SSID != null
				&& (SSID.contains(getResources().getString(R.string.lzwifi_name))
						|| SSID.contains(getResources().getString(R.string.car_wifi_name)))
				) {
			return true;
		} else {
			return false;
		}
	}
	// Tab codes are 1 service, 2 find, 3 messages, 4 mine. Any other value only hides every
	// fragment and commits, leaving the container empty.
	public void selectTab(int i){
		// 开启一个Fragment事务
		  FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		  hideAllFragments(transaction);
		  switch (i) {
		   case 1:
		    if (serviceFragment != null) 
		    {
		     transaction.show(serviceFragment);
		    } else 
		    {
		    	serviceFragment = new TrainOnServiceFragment();
					transaction.add(R.id.traionon_main_fragment, serviceFragment);
		    }
		    setMainBarVisible(true);
		    break;
		   case 2:
		    if (findFragment != null) {
		     transaction.show(findFragment);
		    } else {
		    	findFragment = new TrainOnFindFragment();
					transaction.add(R.id.traionon_main_fragment, findFragment);
		    }
		    setMainBarVisible(false);
		    break;
		   case 3:
		    if (messageFragment != null) {
		     transaction.show(messageFragment);
		    } else {
		    	messageFragment = new TrainOnMessageFragment();
					transaction.add(R.id.traionon_main_fragment, messageFragment);
		    }
		    setMainBarVisible(false);
		    break;
		   case 4:
		    if (mineFragment != null) {
		     transaction.show(mineFragment);
		    } else {
		    	mineFragment = new TrainOnMineFragment();
					transaction.add(R.id.traionon_main_fragment, mineFragment);
		    }
		    setMainBarVisible(false);
		    break;
		  }
		  // commitAllowingStateLoss does not throw when called after the activity's state is
		  // saved; the change can be lost if the activity is recreated.
		  transaction.commitAllowingStateLoss();
	}
	// 隐藏掉所有的Fragment
	public void hideAllFragments(FragmentTransaction transaction){
		// Only fragments that were already created are hidden; null ones are skipped.
		if (serviceFragment != null) {
			transaction.hide(serviceFragment);
		}
		if (findFragment != null) {
			transaction.hide(findFragment);
		}
		if (messageFragment != null) {
			transaction.hide(messageFragment);
		}
		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}
	@SuppressLint("ResourceAsColor")
	public void selectFindTab(String paramString) {
		// Shows the find fragment and highlights its tab. The later lines set the service text
		// back to grey, overriding its first color.
		selectTab(2);
		// 把图片设置为亮的
		serviceTabText.setTextColor(getResources().getColor(R.color.home_seceled_gound));
		findTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_blue));
		findTabIcon.setImageResource(R.drawable.sous2);
		
		// 把图片设置为暗的
		serviceTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		serviceTabIcon.setImageResource(R.drawable.shouy1);
		messageTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		messageTabIcon.setImageResource(R.drawable.xinxi1);
		mineTabText.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
		mineTabIcon.setImageResource(R.drawable.geren1);
			// findFragment的实例还没有被创建出来时，暂存一个参数
			if(!pendingSlowLifeCategory && !TrainOnIndexActivity.pendingFoodCategory 
					&& paramString != null && !"".equals(paramString)) {
				// For example, param "12" with the fragment present selects map tab 1, queries
				// type 0 with the fragment's secondTypeId, sets the title from hasCityImage, and
				// sets cityId to 12. Without the fragment, pendingFindInit becomes true and
				// pendingFindParam becomes "12". A non-numeric param throws NumberFormatException
				// at parseInt.
				if(TrainOnFindFragment.instance != null) {
					TrainOnFindFragment.instance.selectMapTab(1);
					TrainOnFindFragment.instance.queryByType(0,
							TrainOnFindFragment.instance.secondTypeId);
					if(WXEntryActivity.hasCityImage) {
						TrainOnFindFragment.instance.setTitle("城市");
					} else {
						TrainOnFindFragment.instance.setTitle("慢活");
					}
					TrainOnFindFragment.instance.cityId = Integer.parseInt(paramString);
				} else {
					TrainOnIndexActivity.pendingFindInit = true;
					TrainOnIndexActivity.pendingFindParam = paramString;
				}
			} else if(TrainOnIndexActivity.pendingFoodCategory) {
				if(TrainOnFindFragment.instance != null) {
					TrainOnFindFragment.instance.selectMapTab(1);
					// Food uses fixed query arguments 12 and 8 instead of the fragment's
					// secondTypeId.
					TrainOnFindFragment.instance.queryByType(12, 8);
					TrainOnFindFragment.instance.setTitle("美食");
				} else {
					TrainOnIndexActivity.pendingFoodCategory = true;
					TrainOnIndexActivity.pendingFindParam = paramString;
				}
			} else if(pendingSlowLifeCategory) {
				if(TrainOnFindFragment.instance != null) {
					TrainOnFindFragment.instance.selectMapTab(1);
					TrainOnFindFragment.instance.queryByType(0,
							TrainOnFindFragment.instance.secondTypeId);
					TrainOnFindFragment.instance.setTitle("慢活");
					if(!TextUtils.isEmpty(paramString)) {
						TrainOnFindFragment.instance.cityId = Integer.parseInt(paramString);
					}
				} else {
					TrainOnIndexActivity.pendingFindInit = true;
					TrainOnIndexActivity.pendingFindParam = paramString;
				}
			}
		if(TrainOnServiceFragment.instance != null) {
			TrainOnServiceFragment.instance.launching = false;
		}
		// Whichever branch ran, an existing find fragment is set to refreshing, starts loading and
		// uses local data.
		if(TrainOnFindFragment.instance != null) {
			TrainOnFindFragment.instance.refreshing = true;
			TrainOnFindFragment.instance.startLoading();
			TrainOnFindFragment.instance.usingLocalData = true;
		}
		
		// Same page-view record as the service tab, but for "/find/index".
		UserActionGame statParams = new UserActionGame();
		statParams.setType("0");
		statParams.setPid("0");
		statParams.setPageurl("/find/index");
		if(TrainOnServiceFragment.instance != null) {
			statParams.setAppkey(TrainOnServiceFragment.instance.carNo);
			statParams.setLocation(TrainOnServiceFragment.instance.trainNo);
		} 
		UserActionUtil.sendUserActionGame(this, statParams, 5);
	}
	/**
	 * 退出界面
	 * 
	 * @param view
	 */
	public void backOnClick(View view) {
		//复用返回逻辑
		onBackPressed();
	}
	public final boolean isNetworkReachable() {
	    Process p = null;
	    try {
	        // Runs the system ping with 3 packets and a 100-second deadline, and blocks the
	        // calling thread until the process exits.
	        p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + "8.8.8.8");
	        InputStream input = p.getInputStream();
	        BufferedReader in = new BufferedReader(new InputStreamReader(input));
	        StringBuffer stringBuffer = new StringBuffer();
	        String content = "";
	        // Reading all output drains the pipe, so the process is not left blocked on a full
	        // output buffer before waitFor.
	        while ((content = in.readLine()) != null) {
	            stringBuffer.append(content);
	        }
	        int status = p.waitFor();
	        // Only exit status 0 counts as reachable; an I/O error or interrupt returns false, and
	        // the process is destroyed in every case.
	        if (status == 0) {
	            return true;
	        }
	    } catch (IOException e) {
	    } catch (InterruptedException e) {
	    } finally {
	        if (p != null) {
	            p.destroy();
	        }
	        p = null;
	    }
	    return false;
	}
	/* ( non-Javadoc )
	 * @see com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener#onDownload(int, int, java.lang.String)
	 */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		
	}
	/* ( non-Javadoc )
	 * @see com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener#onCheckUpdate(boolean, java.lang.String)
	 */
	@Override
	public void onCheckUpdate(boolean hasNew, String name) {
	}
	/* ( non-Javadoc )
	 * @see com.amap.api.maps.offlinemap.OfflineMapManager.OfflineMapDownloadListener#onRemove(boolean, java.lang.String, java.lang.String)
	 */
	@Override
	public void onRemove(boolean success, String name, String describe) {
		
	}
	/* ( non-Javadoc )
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The reload id only clears the redirect flag. The find tap passes "", so selectFindTab
		// takes none of its query branches.
		switch(v.getId()) {
		case R.id.game_main_reloadBtn:
			showMessageOnResume = false;
			break;
		case R.id.trainon_main_serviceBtn:
			showMessageOnResume = false;
			selectServiceTab();
			break;
		case R.id.trainon_main_findBtn: 
			showMessageOnResume = false;
			selectFindTab("");
			break;
		case R.id.trainon_main_msgBtn:
			// When not logged in, the flag is set and the SMS login screen opens, and onResume
			// switches to the messages tab after a successful login.
			if (!TrainOnlineLoginUtils.isUserLogin(this)) {
				showMessageOnResume = true;
				Intent gotoLogin = new Intent();
				gotoLogin.setClass(this, TrainOnlineSmsLoginActivity.class);
				startActivity(gotoLogin);
				break;
			} else {
				showMessageOnResume = true;
				selectMessageTab();
			}
			break;
		case R.id.train_main_mineBtn: 
			showMessageOnResume = false;
			selectMineTab();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Resets the same upload flags that initViews resets.
		database.saveStringValue("upload", "comment", "0");
		database.saveStringValue("upload", "finditem1", "0");
	}
	/* ( non-Javadoc )
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Completes the redirect started by a messages tap once the user is logged in.
		if(showMessageOnResume) {
			if(TrainOnlineLoginUtils.isUserLogin(this)) {
				selectMessageTab();
			}
		}
		
		if(hasUserSession(instance)) {
			// The previous Timer is cancelled and a fresh one created on every resume that has a
			// session. The task runs at once and then every 1000 ms.
			pollTimer.cancel();
			pollTimer = new Timer();
			pollTask = new SessionPollTask(this);
			pollTimer.schedule(pollTask, 0, 1000);
		}
		// The message badge is hidden whenever the user is not logged in; nothing in this class
		// shows it again.
		if(!TrainOnlineLoginUtils.isUserLogin(instance)){
			msgSignIcon.setVisibility(View.GONE);
		}
	}
	/* ( non-Javadoc )
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// From API 33 the not-exported flag is passed, so only broadcasts from within the app
		// reach the receiver.
		IntentFilter mainActivityFilter = new IntentFilter("com.quatelor.train.app.activity.lzonline.mainactivity");
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mainActivityReceiver, mainActivityFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mainActivityReceiver, mainActivityFilter);
		}
	}
	/* ( non-Javadoc )
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Matches the registration in onStart, so the receiver is registered only while the
		// activity is visible.
		unregisterReceiver(mainActivityReceiver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the session poll while paused; onResume builds a new Timer when a session exists.
		pollTimer.cancel();
	}
}
