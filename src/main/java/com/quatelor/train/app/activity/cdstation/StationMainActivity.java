/*
 * Hosts the four-tab home screen. Each bottom button goes through onClick to a select*Tab method,
 * which sets visibility flags on the fragments' static instances and calls showTab to hide every
 * fragment and show, or first add, the chosen one in one transaction. It then recolors the icons
 * and labels. onCreate calls initViews, which starts a version check, a background network-check
 * thread and the start-image check, and puts unfinished game downloads from the database back into
 * the download list. The shared handler turns numbered messages into a start-image download, an
 * update dialog and an offline-map download. onResume creates the offline map manager and a
 * one-second polling timer when a network is present, and onStop cancels that timer.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.StartServiceUtil;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class StationMainActivity extends Activity implements
		View.OnClickListener, OfflineMapManager.OfflineMapDownloadListener {
	private TimerTask task;
	// onStop cancels this timer, and a cancelled java.util.Timer can never schedule again, so
	// onResume must replace it with a new Timer before scheduling.
	private Timer timer = new Timer();
	private ServiceFragment serviceFragment;
	int currentTab = 1;
	private FindFragment findFragment;
	private MessageFragment messageFragment;
	private MineFragment mineFragment;
	private FragmentManager fragmentManager;
	private LinearLayout serviceButton, findButton, ctButton, mineButton;
	private ImageView serviceIcon, findIcon, ctIcon, mineIcon;
	private TextView serviceLabel, findLabel, ctLabel, mineLabel;
	private String pendingText = "";
	boolean translucentStatus = true;
	private Window window;
	private LinearLayout reloadLayout;
	DialogUtils dialogHelper;
	OfflineMapManager offlineMapManager;
	// Runs on the main thread and is passed to VersionChecker, StartServiceUtil and the update
	// dialog, so those helpers reach the UI by sending it message codes 2, 3, 4 and 5.
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Code 2 starts the offline overview-map check, which in turn may send code 3.
				ensureOverviewMapDownloaded();
				break;
			case 4:// 开机画面的链接。。。下载图片
				JSONObject json = null;
				String imgJson = (String) msg.obj;
				// msg.obj holds a JSON string; only a status of 1 with a non-empty data array is
				// used, and only the "imgurl" of the array's first element is read.
				try {
					json = new JSONObject(imgJson);
					int status = json.getInt("status");
					if (status == 1) {
						String data = json.getString("data");
						if (data != null && !"".equals(data)) {
							JSONArray jsay = new JSONArray(data);
							if (jsay != null && jsay.length() > 0) {
								JSONObject json2 = (JSONObject) jsay.get(0);
								String value = json2.getString("imgurl");

								SharedPreferenceUtils sessionStore = new SharedPreferenceUtils(
										StationMainActivity.this);

								String oldImg = sessionStore.getValue(
										"sessionID", "startimg",
										"");

								// The image is downloaded when the new URL is non-empty and the
								// stored "startimg" is empty or differs from it. For example,
								// stored "a.png" with new "b.png" downloads, stored "a.png" with
								// new "a.png" does nothing, and stored "" downloads. This branch
								// never writes the new URL back to preferences.
								if (value != null && !"".equals(value)) {
									ImageLoader imgloder = ImageLoader
											.getInstance(StationMainActivity.this);
									// 为空或者和存储的字段不一致的时候都需要去重新获取图片
									if (oldImg != null && !"".equals(oldImg)) {
										if (!value.equals(oldImg)) {
											// 进行图片的重新下载了
											imgloder.downloadImage(
												StationMainActivity.this,
													value);
										}
									}else {
										if (oldImg == null || "".equals(oldImg)) {
											imgloder.downloadImage(
												StationMainActivity.this,
													value);
										}
									}

								}
							}

						}
					}

				} catch (JSONException e1) {
					// A malformed payload is only logged, and the start image stays as it is.
					e1.printStackTrace();
				}

				break;

			case 5:
				// Code 5 starts the update service before the dialog opens; msg.obj is the dialog
				// text and msg.arg1 is passed through unchanged.
				Intent intent = new Intent(StationMainActivity.this,
						RhUpdateService.class);
				startService(intent);

				new DialogUtils(StationMainActivity.this).updateAppDialog("立即更新",
						(String) msg.obj, msg.arg1, handler);
				break;
			case 3:
				// Code 3 hands a fixed offline-map archive URL to RhUpdateService.downNewFile with
				// the numeric arguments shown.
				RhUpdateService.downNewFile(StationMainActivity.this, "http://files.example/imgs/other/Amap.zip", 20019, "离线地图", 1);
				break;
			}
		}
	};

	// Runs once from onCreate after setContentView, so every findViewById below finds its view in
	// the station_main layout.
	private void initViews() {
		// 版本更新检测
		PackageInfo pi;
		try {
			pi = getPackageManager().getPackageInfo("com.quatelor.train.app", 0);
			int versionCode = pi.versionCode;
			String versionName = pi.versionName;
			VersionChecker versionChecker = new VersionChecker(
					StationMainActivity.this);
			// The installed versionCode and versionName go to the checker together with this
			// handler; the checker answers by sending messages to the handler.
			versionChecker.checkVersion(handler, versionCode, versionName, 2);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package only gets logged to the exception log, and the rest of the setup
			// still runs.
			FileUtil.writeExceptionLog("游戏检查版本异常：\n"
					+ Constants.CAR_GET_SERVER_VERSION_URL + "\n", e);
			e.printStackTrace();
		}

		reloadLayout = (LinearLayout) findViewById(R.id.game_main_reloadLayout);
		TextView reloadBtn = (TextView) findViewById(R.id.game_main_reloadBtn);
		reloadBtn.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);

		serviceButton = (LinearLayout) findViewById(R.id.station_main_serviceBtn);
		findButton = (LinearLayout) findViewById(R.id.station_main_findBtn);
		ctButton = (LinearLayout) findViewById(R.id.station_main_ctBtn);
		mineButton = (LinearLayout) findViewById(R.id.station_main_mineBtn);

		serviceButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
		ctButton.setOnClickListener(this);
		mineButton.setOnClickListener(this);

		serviceIcon = (ImageView) findViewById(R.id.station_main_serviceimg);
		findIcon = (ImageView) findViewById(R.id.station_main_findIV);
		ctIcon = (ImageView) findViewById(R.id.station_main_ctIV);
		mineIcon = (ImageView) findViewById(R.id.station_main_mineimg);

		serviceLabel = (TextView) findViewById(R.id.station_main_servicetv);
		findLabel = (TextView) findViewById(R.id.station_main_findtv);
		ctLabel = (TextView) findViewById(R.id.station_main_cttv);
		mineLabel = (TextView) findViewById(R.id.station_main_minetv);

		window = getWindow();
		fragmentManager = getFragmentManager();

		// Must come after window and fragmentManager are assigned, because showTab and
		// setStatusBarTranslucent use both.
		selectServiceTab();
		startBackgroundCheck();
		new StartServiceUtil(handler,this).checkStartImg(this);
		
		/**
		 * 把数据库里记录的数据再次恢复到下载队列当中
		 */
		GameInfoDataDaoImpl gbo = new GameInfoDataDaoImpl(this);
		// The database restore runs only when Constants.ISQUERY is false and the shared download
		// list is still empty, so reopening the screen doesn't add the same rows twice.
		if(!Constants.ISQUERY){
			if(downInfoData.downGamelist.size()==0){
				String sql = "select * from gameinfodata where complete>0";
				List<GameInfoData> rslist = gbo.rawQuery(sql, null);
				
				if(rslist != null &&rslist.size() >0){
					for(int i=0;i<rslist.size();i++){
						GameInfoData gi = rslist.get(i);
						// For example, a row with complete == 1 is marked stopped here, so the
						// reset below skips it. A row with complete == 2, not installed and not
						// stopped is set to state 1, saved, and its partial file is deleted.
						if(gi.complete==1){
							gi.isstop =true;
						}
						downInfoData.downGamelist.add(gi);
						 // gi and rslist.get(i) are the same object, so the isstop flag set just
						 // above is already seen by this check.
						 if(rslist.get(i).isinstanll == false){
							if(rslist.get(i).isstop == false){
								rslist.get(i).state =1;
								gbo.update(rslist.get(i));
								 // 删除下载的文件
								 AppDownServer.delFile(rslist.get(i).filename);
							}
							
						}
						 
					}
				}
			}
		}
	
	}
	
	/**
	 * 检查全国概要图是否已下载，未下载时启动更新服务
	 */
	final void ensureOverviewMapDownloaded() {
		// offlineMapManager must already have been created by onResume, which only happens when a
		// network is available.
		List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();
		List<OfflineMapCity> list = offlineMapManager
				.getDownloadOfflineMapCityList();
		citys.addAll(list);
		boolean isNeedDownload = true;// 全国概要图未下载
	 
		// isNeedDownload stays true unless some downloaded city is the national overview map with
		// state code 4.
		for (int i = 0; i < citys.size(); i++) {
			OfflineMapCity city = citys.get(i);
			if (city.getCity() != null
					&& !"".equals(city.getCity())
					&& "全国概要图".equals(city.getCity())
					&& city.getState() == 4) {
				isNeedDownload = false;
			}
		}
		// Starting the update service first lets message 3's downNewFile call run inside it.
		if (isNeedDownload) {
			Intent downloadSrv = new Intent(this, RhUpdateService.class);
			startService(downloadSrv);
			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * 选中服务页
	 */
	@SuppressLint("ResourceAsColor")
	private void selectServiceTab() {
		
		// The static instance flags are set before showTab, so the fragments already know whether
		// they are visible when the transaction commits.
		if (ServiceFragment.instance != null) {
			ServiceFragment.instance.isVisible = true;
			ServiceFragment.instance.refreshTrainStatus();
		}

		// 通知发现页
		if (FindFragment.instance != null) {
			FindFragment.instance.visible = false;
		}
		// 通知聊天对不可见
		if (MessageFragment.currentInstance != null) {
			MessageFragment.currentInstance.visible = false;
		}

		// Tab 1 also turns the translucent status bar back on inside showTab.
		showTab(1);
		serviceLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_blue));
		serviceIcon.setImageResource(R.drawable.service_home2);
		findLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		findIcon.setImageResource(R.drawable.find_ct1);
		ctLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		ctIcon.setImageResource(R.drawable.service_ct2);
		mineLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_g));
		mineIcon.setImageResource(R.drawable.service_mine1);

	}

	/**
	 * 选中发现页
	 */
	@SuppressLint("ResourceAsColor")
	private void selectFindTab() {
		// 通知服务页为不可见
		if (ServiceFragment.instance != null) {
			ServiceFragment.instance.isVisible = false;
		}
		// 通知发现页可见
		if (FindFragment.instance != null) {
			// Sets visible before loadInBackground, so the find page knows it is visible when it
			// starts loading.
			FindFragment.instance.visible = true;
			FindFragment.instance.loadInBackground();
		}
		// 通知聊天对不可见
		if (MessageFragment.currentInstance != null) {
			MessageFragment.currentInstance.visible = false;
		}
		showTab(2);

		serviceLabel.setTextColor(getResources().getColor(
				R.color.home_seceled_gound));

		findLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_blue));
		findIcon.setImageResource(R.drawable.find_ct2);

		serviceLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		serviceIcon.setImageResource(R.drawable.service_home1);
		ctLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		ctIcon.setImageResource(R.drawable.service_ct2);
		mineLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_g));
		mineIcon.setImageResource(R.drawable.service_mine1);

		// A user-action event of type 204 is sent, with the current train number as location when
		// the service page exists.
		UserActionGame params = new UserActionGame();
		params.setType("204");
		params.setPid("0");
		params.setPageurl("/index/index");
		if (ServiceFragment.instance != null) {
			params.setLocation(ServiceFragment.instance.trainNo);
		}
		UserActionUtil.sendUserActionGame(this, params, 3);
	}

	/**
	 * 选中车厅页
	 */
	@SuppressLint("ResourceAsColor")
	private void selectCtTab() {
		// 通知服务页为不可见
		if (ServiceFragment.instance != null) {
			ServiceFragment.instance.isVisible = false;
		}
		// 通知发现页为不可见
		if (FindFragment.instance != null) {
			FindFragment.instance.visible = false;
		}
		// 通知聊天对可见
		if (MessageFragment.currentInstance != null) {
			// Only the message tab starts its fragment's background task when selected.
			MessageFragment.currentInstance.visible = true;
			MessageFragment.currentInstance.startBackgroundTask();
		}
		showTab(3);

		ctLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_blue));
		ctIcon.setImageResource(R.drawable.service_ct1);

		findLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		findIcon.setImageResource(R.drawable.find_ct1);

		serviceLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		serviceIcon.setImageResource(R.drawable.service_home1);
		mineLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_g));
		mineIcon.setImageResource(R.drawable.service_mine1);

		// Same event as the find tab but with type 203; the mine and service tabs send no event.
		UserActionGame params = new UserActionGame();
		params.setType("203");
		params.setPid("0");
		params.setPageurl("/index/index");
		if (ServiceFragment.instance != null) {
			params.setLocation(ServiceFragment.instance.trainNo);
		}
		UserActionUtil.sendUserActionGame(this, params, 3);
	}

	/**
	 * 选中我的页
	 */
	@SuppressLint("ResourceAsColor")
	private void selectMineTab() {
		// 通知服务页为不可见
		if (ServiceFragment.instance != null) {
			ServiceFragment.instance.isVisible = false;
		}
		// 通知发现页为不可见
		if (FindFragment.instance != null) {
			FindFragment.instance.visible = false;
		}
		// 通知聊天对不可见
		if (MessageFragment.currentInstance != null) {
			MessageFragment.currentInstance.visible = false;
		}
		showTab(4);

		mineLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_blue));
		mineIcon.setImageResource(R.drawable.service_mine2);

		findLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		findIcon.setImageResource(R.drawable.find_ct1);
		ctLabel.setTextColor(getResources()
				.getColor(R.color.sv_bottomtext_g));
		ctIcon.setImageResource(R.drawable.service_ct2);
		serviceLabel.setTextColor(getResources().getColor(
				R.color.sv_bottomtext_g));
		serviceIcon.setImageResource(R.drawable.service_home1);
	}

	private void startBackgroundCheck() {
		// NetworkCheckTask runs on its own thread so network checks don't block the UI thread.
		new Thread(new NetworkCheckTask(StationMainActivity.this)).start();
	}

	public void showTab(int i) {
		// All fragments are hidden in the same transaction that shows the target, so only one tab
		// is visible after commit. Each fragment is created and added the first time its tab is
		// chosen, and only shown after that.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);
		switch (i) {
		case 1:
			if (serviceFragment != null) {
				transaction.show(serviceFragment);
			} else {
				serviceFragment = new ServiceFragment();
				transaction.add(R.id.station_main_fragment, serviceFragment);
			}
			setStatusBarTranslucent(true);
			break;
		case 2:
			if (findFragment != null) {
				transaction.show(findFragment);
			} else {
				findFragment = new FindFragment();
				transaction.add(R.id.station_main_fragment, findFragment);
			}
			setStatusBarTranslucent(false);
			break;
		case 3:
			if (messageFragment != null) {
				transaction.show(messageFragment);
			} else {
				messageFragment = new MessageFragment();
				transaction.add(R.id.station_main_fragment, messageFragment);
			}
			setStatusBarTranslucent(false);
			break;
		case 4:
			if (mineFragment != null) {
				transaction.show(mineFragment);
			} else {
				mineFragment = new MineFragment();
				transaction.add(R.id.station_main_fragment, mineFragment);
			}
			setStatusBarTranslucent(false);
			break;
		// Any index outside 1 to 4 hides every fragment and shows none.
		default:
			break;
		}
		transaction.commit();
	}

	// Null fields belong to tabs not opened yet and are skipped, because they were never added.
	public void hideAllFragments(FragmentTransaction transaction) {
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

	public final boolean isInternetReachable() {
		// Runs an external ping of three packets with a 100-second deadline and reports true only
		// when ping exits with status 0. It blocks the calling thread until ping ends.
		Process p = null;
		try {
			String address = "8.8.8.8";
			p = Runtime.getRuntime().exec(
					"ping -c 3 -w 100 " + address);
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			// The output is read to the end so the child process can't stall on a full pipe before
			// waitFor returns; the collected text isn't used.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			// ping的状态
			int status = p.waitFor();
			// Any non-zero exit, an IOException while starting or reading, or an interruption
			// counts as unreachable.
			if (status == 0) {
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		} finally {
			// The child's three streams are closed and the process destroyed on every path,
			// including the early returns above.
			if (p != null) {
				try {
					p.getOutputStream().close();
					p.getInputStream().close();
					p.getErrorStream().close();
				} catch (IOException e) {
				}
				p.destroy();
			}
		}
	}

	private void setStatusBarTranslucent(boolean translucent) {
		// Only the service tab asks for a translucent status bar; every other tab clears the flag.
		if (translucent) {
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onBackPressed() {

		// Back never finishes the activity directly; it shows an exit confirmation through
		// dialogHelper, which onCreate creates before any key input.
		dialogHelper.showAlertDialog(this, true, "温馨提示", "", "您即将退出应用", null);
	}

	final boolean isNetworkAvailable(final Context context) {
		// Returns true whenever isWifiConnected gives any non-empty string; both null and "" mean
		// no network.
		NetWorkUtils nu = new NetWorkUtils();
		String networkType = nu.isWifiConnected(context);
		if ("".equals(networkType) || networkType == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.station_main_serviceBtn:
			selectServiceTab();

			break;
		case R.id.station_main_findBtn:
			
			
			selectFindTab();
			break;
		case R.id.station_main_ctBtn:

			selectCtTab();
			break;
		case R.id.station_main_mineBtn:
			
			selectMineTab();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the title
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_main);
		// dialogHelper is created before initViews so the back-key dialog always has a helper.
		if (dialogHelper == null) {
			dialogHelper = new DialogUtils(StationMainActivity.this);
		}
		initViews();
		 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a network neither the map manager nor the polling timer is started, so
		// ensureOverviewMapDownloaded and the polling stay inactive until a later resume finds
		// one.
		if (isNetworkAvailable(this)) {

			offlineMapManager = new OfflineMapManager(this, this);

			// The old timer is cancelled and replaced on each resume so that only one polling task
			// runs and a cancelled timer is never reused.
			timer.cancel(); timer = new Timer();
			task = new NetworkPollTask(this);
			// NetworkPollTask first runs immediately, then every 1000 ms, until onStop cancels the
			// timer.
			timer.schedule(task, 0, 1000);

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling here stops polling whenever the screen is no longer visible; onResume builds
		// a fresh timer.
		timer.cancel();
	}

	/**
     * 在地图下载管理里下载回调
     */
	@Override
	public void onDownload(int status, int completeCode, String downName) {
		
	}

	/**
	 * 地图删除回调
	 */
	@Override
	public void onRemove(boolean isdelsuccess, String s, String s1) {
		
	}

	/**
	 * 检查地图更新 回调
	 */
	@Override
	public void onCheckUpdate(boolean hasNew, String NewName) {
		
	}

}
