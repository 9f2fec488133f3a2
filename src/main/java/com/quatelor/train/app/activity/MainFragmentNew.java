/*
 * Runs the app's home screen: four menu tiles, four advertisement images, a switch-page button and
 * a download badge. onCreate inflates the layout, wires the views in initViews, starts a version
 * check and asks MainFragmentServiceUtil for ads. Results come back as messages to the handler
 * field, which fills the ad slots, tracks network readiness, counts updates and opens settings.
 * Menu clicks are gated on NetWorkUtils.getWiFiStatus. When the network is not usable, the clicked
 * id stays in pendingClickId, and onResume or message 31 replays that action once a Wi-Fi SSID is
 * present. Click callbacks and the handler share networkReady, pendingClickId, advActionUrls and
 * updateCount.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.activity.util.MainFragmentServiceUtil;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.RoundedImageView;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.GetUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MainFragmentNew extends Activity implements View.OnClickListener{
	
	/**
	 * Set to the live activity in onCreate and cleared in onDestroy, so other classes can reach
	 * the current home screen or see that there is none.
	 */
	public static MainFragmentNew instance = null;

	private RelativeLayout gameMenu;

	private RelativeLayout appMenu;
	
	private RelativeLayout movieMenu;
	
	private RelativeLayout newsMenu;
	

	private RelativeLayout waitMenu;
	
	private RelativeLayout profileMenu;

	private LinearLayout profileWaitLayout;
	
	private ImageView switchPageView;


    private VersionChecker updateChecker;

	private Dialog dialog;

	private MainFragmentServiceUtil wifiConnector;

	/**
	 * The four ad images, matched by index to advActionUrls and to the texts filled by handler
	 * message 20.
	 */
	RoundedImageView adv1View, adv2View, adv3View, adv4View;

	/**
	 * Four action URLs, one per ad slot. A slot stays null until message 20 fills it, and
	 * openAdvertisement skips a null or empty URL.
	 */
	String[] advActionUrls;

	/**
	 * Holds the resume timestamp while in the foreground. onPause overwrites it with the elapsed
	 * foreground time in milliseconds.
	 */
	private long resumeTime;
	
	/**
	 * Cached on the first loadData call and never reloaded by later calls.
	 */
	List<Map<String, String>> advList;
	private DialogUtils alertHelper;
	TextView updateNumView;

	/**
	 * Number of case 22 messages since the last loadData. It is shown in updateNumView.
	 */
	int updateCount = 0;

	LinearLayout downloadCloudLayout;

	private QuateLorTrainDatabase advDataStore;

	private SharedPreferenceUtils preferenceStore;

	private NetWorkUtils networkUtil;

	ImageLoader imageLoader;
	
	/**
	 * Resets the update badge before the background load, so case 22 messages that arrive
	 * afterwards rebuild the count from zero rather than adding to an old total. Called on every
	 * onResume.
	 */
	public void loadData() {
		updateCount = 0;
		downloadCloudLayout.setVisibility(View.GONE);
		if(advList == null){
			advList = advDataStore.getAllAppSign();
		}
		new Thread(new MainDataLoadTask(this)).start();
	}
	
	/**
	 * With no network (status 0), shows the settings dialog instead of navigating. Otherwise a
	 * "toapp" URL opens an in-app screen and any other URL opens SelectCityActivity with the ad's
	 * view id and raw URL.
	 */
	public void openAdvertisement(String actionUrl,int adPosition) {
		if(NetWorkUtils.getWiFiStatus(MainFragmentNew.this) == 0){
			alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
		}else{
			if(actionUrl != null && !actionUrl.equals("")){
				if(actionUrl.startsWith("toapp")){
					// Skips six characters, the "toapp" prefix plus one separator. For example,
					// "toapp:3,15" gives ["3","15"]. The rest must hold at least two
					// comma-separated fields, and the numeric one must parse as an int.
					String[] temp = actionUrl.substring(6, actionUrl.length()).split(",");
					Intent intent = null;
					// Extra types differ by branch. For type "3", "type" is a String and "id" an
					// int. Otherwise "type" is an int and "id" a String, so "toapp:2,abc" opens
					// AppInfoDetailActivity with type 2 and id "abc".
					if("3".equals(temp[0])){
						intent = new Intent(MainFragmentNew.this, PlayMoviesActivity.class);
						intent.putExtra("type", temp[0]);
						intent.putExtra("id", Integer.parseInt(temp[1]));
					}else{
						intent = new Intent(MainFragmentNew.this, AppInfoDetailActivity.class);
						intent.putExtra("type", Integer.parseInt(temp[0]));
						intent.putExtra("id", temp[1]);
					}
					startActivity(intent);
				}else{
					Intent intent = new Intent(MainFragmentNew.this, SelectCityActivity.class);
					intent.putExtra("url", adPosition);
					intent.putExtra("advurl", actionUrl);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Returns false for null or empty names. A lookup miss is logged and also reported as false.
	 */
	public boolean isPackageInstalled(String packageName){
		if(packageName == null || "".equals(packageName)){  
            return false;  
        }  
        try {  
            getPackageManager().getApplicationInfo(packageName,  
                          PackageManager.GET_UNINSTALLED_PACKAGES);  
            return true;  
        } catch (PackageManager.NameNotFoundException e) {  
        	FileUtil.writeExceptionLog("NameNotFoundException：\n", e);
            return false;  
        }  
	}

    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3: {
                // msg.obj must be an Integer here. Any value other than 1 marks the network ready,
                // which stops menu clicks from calling checkStation again.
                int isCarWifi = (Integer) msg.obj;
                if (isCarWifi == 1) {
                    Toast.makeText(MainFragmentNew.this, "网络连接中...", Toast.LENGTH_SHORT).show();
                    final VersionChecker vc = new VersionChecker(MainFragmentNew.this);
                    vc.checkUpdate(handler);//重新查询更新
                } else {
                	networkReady = true;
                }
                break;
            }
            // 启动更新服务，显示更新dialog
            case 5:
                Intent updateIntent = new Intent(MainFragmentNew.this, RhUpdateService.class);
                startService(updateIntent);
                // A local DialogUtils that hides the alertHelper field. It shows the update dialog
                // with the message text in obj and the number in arg1.
                DialogUtils alertHelper = new DialogUtils(MainFragmentNew.this);
                alertHelper.updateAppDialog("立即更新", (String) msg.obj, msg.arg1, handler);
                break;
            case 16:
            	networkReady = true;
            	break;
            case 17:
                Toast.makeText(MainFragmentNew.this, "网络连接失败，请稍后再试", Toast.LENGTH_LONG).show();
                break;
            case 20:
            	String result = (String) msg.obj;
				try {
                    JSONObject jsonObj = new JSONObject(result);
					String ppt_tag = jsonObj.getString("ppt");
					// The "ppt" field is a JSON array encoded as a string, so it is parsed a
					// second time.
					JSONArray ppts = new JSONArray(ppt_tag);
					String[] imgurl = new String[4];
					String[] adname = new String[4];
					for (int i = 0; i < ppts.length(); i++) {
						JSONObject ppt = (JSONObject) ppts.get(i);
						String adstype = ppt.getString("adstype");
						// Only entries whose adstype contains a 0, 1 or 2 digit fill a slot. Slots
						// are indexed by array position, not by match count. If entry 1 is
						// skipped, slot 1 keeps its old or null values while slot 2 is still
						// filled.
						if(adstype.indexOf("0") != -1 || adstype.indexOf("1") != -1 || adstype.indexOf("2") != -1){
							String imgurl_tag = ppt.getString("imgurl");
							// Only the first four array positions map to the four ad views. For a
							// six-entry array, entries 4 and 5 are read but never stored.
							if((i+1)<=4){
								boolean isCarWifi1 = false;
								// Absolute "http:" URLs pass through unchanged. Relative paths get
								// the fixed portal host when off the local network, or the base
								// URL from UserActionUtil.getNewIpAddress when on it.
								if((!imgurl_tag.startsWith("http:")) && (!UserActionUtil.isCarWifi(MainFragmentNew.this))){
									imgurl_tag = "http://app.portal.example:81"+imgurl_tag;
								}else{
									isCarWifi1 = true;
								}
								if(!imgurl_tag.startsWith("http:") && isCarWifi1){
									imgurl_tag = UserActionUtil.getNewIpAddress(DeviceUtil.getWifiIP(MainFragmentNew.this))+imgurl_tag;
								}
								imgurl[i] = imgurl_tag;
								adname[i] = ppt.getString("adname");
							}
							String actionurl_tag = ppt.getString("actionurl");
							if(!actionurl_tag.startsWith("toapp")){
								if((i+1)<=4){
									// Plain action URLs are expanded by GetUserInfo.FmtUrl here. "toapp"
									// URLs stay raw because openAdvertisement parses that prefix
									// itself.
									advActionUrls[i] = GetUserInfo.FmtUrl(MainFragmentNew.this, actionurl_tag);
								}
							}else{
								if((i+1)<=4){
									advActionUrls[i] = actionurl_tag;
								}
							}
						}
					}
					// The four labels and images are always updated. Slots left unfilled get null
					// text and a null URL, with R.drawable.ad1 as the placeholder image.
					TextView textView1 = (TextView) findViewById(R.id.main_Adv_textView1);
					TextView textView2 = (TextView) findViewById(R.id.main_Adv_textView2);
					TextView textView3 = (TextView) findViewById(R.id.main_Adv_textView3);
					TextView textView4 = (TextView) findViewById(R.id.main_Adv_textView4);
					
					textView1.setText(adname[0]);
					textView2.setText(adname[1]);
					textView3.setText(adname[2]);
					textView4.setText(adname[3]);
					
					imageLoader.display(adv1View, imgurl[0], R.drawable.ad1);
					imageLoader.display(adv2View, imgurl[1], R.drawable.ad1);
					imageLoader.display(adv3View, imgurl[2], R.drawable.ad1);
					imageLoader.display(adv4View, imgurl[3], R.drawable.ad1);
					
				} catch (JSONException e) {
					e.printStackTrace();
					FileUtil.writeExceptionLog("首页广告返回值异常：\n", e);
				}
				break;
			case 21:
				ShowMessage.showToast(MainFragmentNew.this, "获取数据失败.");
				// On a failed ad request, all four slots fall back to the bundled placeholder. The
				// stored action URLs are left as they were.
				adv1View.setImageResource(R.drawable.ad1);
				adv2View.setImageResource(R.drawable.ad1);
				adv3View.setImageResource(R.drawable.ad1);
				adv4View.setImageResource(R.drawable.ad1);
				break;
			case 22:
				updateCount += 1;
				updateNumView.setText(updateCount+"");
				downloadCloudLayout.setVisibility(View.VISIBLE);

				break;
			case 30:
				Intent intent;
				// Above SDK 10 this opens the general settings screen. On older versions it opens
				// the wireless settings screen.
				int sysSDKVersion = Build.VERSION.SDK_INT;

				if (sysSDKVersion > 10) {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			case 31:
				// Replays a menu click that was held back, only when a Wi-Fi SSID is present. Each
				// branch clears pendingClickId so the action runs once. Ids that match no branch
				// are left in place.
				if(!"".equals(NetWorkUtils.getWifiSSID(MainFragmentNew.this)) && NetWorkUtils.getWifiSSID(MainFragmentNew.this) != null){
					if(pendingClickId == R.id.menu_game){
						openGame();
						pendingClickId = 0;
					}else if(pendingClickId == R.id.menu_app){
						openApp();
						pendingClickId = 0;
					}else if(pendingClickId == R.id.menu_movie){
						openMovie();
						pendingClickId = 0;
					}else if(pendingClickId == R.id.menu_news){
						openNews();
						pendingClickId = 0;
					}else if(pendingClickId == R.id.menu_profile_layout){
						openProfile();
						pendingClickId = 0;
					}
				}
				break;
			case 38:
				// Same as case 3 for status 1. Any other status only shows a toast and leaves
				// networkReady unchanged.
				int isCarWifi = (Integer) msg.obj;
				if (isCarWifi == 1) {
					Toast.makeText(MainFragmentNew.this, "网络连接中...", Toast.LENGTH_SHORT).show();
					final VersionChecker vc = new VersionChecker(MainFragmentNew.this);
					vc.checkUpdate(handler);//重新查询更新
				} else {
					Toast.makeText(MainFragmentNew.this, "列车上不能开启外网", Toast.LENGTH_SHORT).show();
				}
				break;
			case 100:
				Toast.makeText(MainFragmentNew.this, "result:"+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * 打开游戏，同时关闭本页面
     */
	final void openGame(){
		Intent intent = new Intent(this, TrainGameMainActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
		this.finish();
	}

	/**
     * 打开应用大厅
     */
    final void openApp(){
    	Intent intent = new Intent(this,GameListActivity.class);
    	intent.putExtra("type", 2);
    	startActivity(intent);
    }

    
    final void openMovie(){
    	// Movie, news and profile all open SelectCityActivity and differ only in the view id
    	// passed as "url", which the target uses to choose its content.
    	Intent intent = new Intent(this, SelectCityActivity.class); // 跳转到电影
		intent.putExtra("url", R.id.menu_movie);
		startActivity(intent);
    }

	final void openNews(){
		Intent intent = new Intent(this, SelectCityActivity.class);
		intent.putExtra("url", R.id.menu_news);
		startActivity(intent);
	}
    
    final void openProfile(){
    	Intent intent = new Intent(this, SelectCityActivity.class);
		intent.putExtra("url", R.id.menu_profile_layout);
		startActivity(intent);
    }
    
    /**
     * 初始化各种资源
     */
    public void initViews(){
		if(alertHelper==null){
			alertHelper = new DialogUtils(this);
		}
		if(updateChecker==null){
			updateChecker = new VersionChecker(this);
		}
		if(wifiConnector==null){
			wifiConnector = new MainFragmentServiceUtil(handler,this);
		}
		if(preferenceStore == null){
			preferenceStore = new SharedPreferenceUtils(this);
		}
		if(networkUtil == null){
			networkUtil = new NetWorkUtils();
		}
    	downloadCloudLayout = (LinearLayout) findViewById(R.id.download_cloud_layout);
    	
    	updateNumView = (TextView) findViewById(R.id.update_num);
    	
    	downloadCloudLayout.setOnClickListener(new DownloadCloudClickListener(this));
    	
		gameMenu = (RelativeLayout) findViewById(R.id.menu_game);
		gameMenu.setOnClickListener(this);
    	appMenu = (RelativeLayout) findViewById(R.id.menu_app);
    	appMenu.setOnClickListener(this);
    	movieMenu = (RelativeLayout) findViewById(R.id.menu_movie);
    	movieMenu.setOnClickListener(this);
    	newsMenu = (RelativeLayout) findViewById(R.id.menu_news);
    	newsMenu.setOnClickListener(this);
		profileWaitLayout = (LinearLayout) findViewById(R.id.menu_profile_waitlayout);
    	waitMenu = (RelativeLayout) findViewById(R.id.menu_wait);
    	profileMenu = (RelativeLayout) findViewById(R.id.menu_profile_layout);
    	profileMenu.setOnClickListener(this);
    	switchPageView = (ImageView) findViewById(R.id.toSwitchPage);
		adv1View = (RoundedImageView) findViewById(R.id.mainadv1);
		adv2View = (RoundedImageView) findViewById(R.id.mainadv2);
		adv3View = (RoundedImageView) findViewById(R.id.mainadv3);
		adv4View = (RoundedImageView) findViewById(R.id.mainadv4);
		
		switchPageView.setOnClickListener(this);

		adv1View.setOnClickListener(this);
		adv2View.setOnClickListener(this);
		adv3View.setOnClickListener(this);
		adv4View.setOnClickListener(this);
		
		// Accepts an SSID that contains either wifi_name or wifi_name1. connectWifiIfReady below
		// checks wifi_name only.
		String isCarBroadband = NetWorkUtils.getWifiSSID(this);
		if (!"".equals(isCarBroadband) && isCarBroadband != null && (isCarBroadband.contains(getResources().getString(R.string.wifi_name)) || isCarBroadband.contains(getResources().getString(R.string.wifi_name1)))) {
			wifiConnector.checkStation(1);
		}
    }//如果wifi在车联局域网内

	public void connectWifiIfReady() {
		String isCarBroadband = NetWorkUtils.getWifiSSID(this);
		if (!"".equals(isCarBroadband) && isCarBroadband != null && isCarBroadband.contains(getResources().getString(R.string.wifi_name))) {
			wifiConnector.checkStation(1);
		}
	}

	/**
	 * False until handler case 3 (non-1 status) or case 16 sets it. While false, clicks made on
	 * status 1 first call checkStation(1).
	 */
	boolean networkReady = false;

	/**
	 * Holds the id of the last clicked view until its action runs. Ad and switch-page ids also
	 * land here. They match no replay branch, but a nonzero value still makes onResume call
	 * connectWifiIfReady.
	 */
	int pendingClickId = 0;

	/**
     * 菜单点击事件
     */
    @Override
    public void onClick(View v) {
		// Read once per click. Statuses 1, 3 and 4 open the target, 0 shows the settings dialog,
		// and any other value shows a dialog suggesting the named Wi-Fi. Dialog paths keep
		// pendingClickId for a later replay.
		int networkType = NetWorkUtils.getWiFiStatus(MainFragmentNew.this);
    	pendingClickId = v.getId();
		switch(v.getId()){
		case R.id.toSwitchPage:
			Intent intent = new Intent(this, SwitchActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.menu_game:
			if (networkType == 1 ||
					networkType == 3 ||
					networkType == 4
					) {
				if (!networkReady && networkType == 1) wifiConnector.checkStation(1);
				openGame();
				pendingClickId = 0;
			} else if (networkType == 0){
				alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
			} else {
				alertHelper.showDialog("您好，您可以选择连接@" + getResources().getString(R.string.wifi_name_show),
						"去设置", "不用，谢谢", handler);
			}
			break;
		case R.id.menu_app:
			// 车联局域网内，点击跳转到应用中心
			if (networkType == 1 ||
					networkType == 3 ||
					networkType == 4
					) {
				if (!networkReady && networkType == 1) wifiConnector.checkStation(1);
				openApp();
				pendingClickId = 0;
			} else if (networkType == 0){
				alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
			} else {
				alertHelper.showDialog("您好，您可以选择连接@" + getResources().getString(R.string.wifi_name_show),
						"去设置", "不用，谢谢", handler);
			}
			break;
		case R.id.menu_movie:
			if (networkType == 1 ||
					networkType == 3 ||
					networkType == 4
					) {
				if (!networkReady && networkType == 1) wifiConnector.checkStation(1);
				openMovie();
				pendingClickId = 0;
			} else if (networkType == 0){
				alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
			} else {
				alertHelper.showDialog("您好，您可以选择连接@" + getResources().getString(R.string.wifi_name_show),
						"去设置", "不用，谢谢", handler);
			}

			break;
		case R.id.menu_news:
			if (networkType == 1 ||
					networkType == 3 ||
					networkType == 4
					) {
				if (!networkReady && networkType == 1) wifiConnector.checkStation(1);
				// On status 4 news does not open, but the pending click is still cleared, so it is
				// not replayed.
				if (networkType != 4)
					openNews();
				pendingClickId = 0;
			} else if (networkType == 0){
				alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
			} else {
				alertHelper.showDialog("您好，您可以选择连接@" + getResources().getString(R.string.wifi_name_show),
						"去设置", "不用，谢谢", handler);
			}
			break;
		case R.id.menu_profile_layout:
				if (networkType == 1 ||
						networkType == 3 ||
						networkType == 4
						) {
						if (!networkReady && networkType == 1) wifiConnector.checkStation(1);
					// On status 4 the profile tile shows an info dialog instead of opening.
					if (networkType == 4)
						alertHelper.sureDialogUndo(this, false, "", "", "火伴新功能，敬请期待",null,"知道了");
					else
						openProfile();
					pendingClickId = 0;
				} else if (networkType == 0){
					alertHelper.showDialog("您好，请开启手机网络设置！", "去设置", "取消", handler);
				} else {
					alertHelper.showDialog("您好，您可以选择连接@" + getResources().getString(R.string.wifi_name_show),
							"去设置", "不用，谢谢", handler);
				}

			break;
		case R.id.mainadv1:
			// Passes the clicked view id as the ad position, which openAdvertisement forwards to
			// SelectCityActivity as "url".
			openAdvertisement(advActionUrls[0],v.getId());
			break;
		case R.id.mainadv2:
			openAdvertisement(advActionUrls[1],v.getId());
			break;
		case R.id.mainadv3:
			openAdvertisement(advActionUrls[2],v.getId());
			break;
		case R.id.mainadv4:
			openAdvertisement(advActionUrls[3],v.getId());
			break;
		}
    }
    /**
     * 请求显示内容
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载主界面
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.main_content_new);//加载主界面的内容

    	instance = this;
    	dialog = new AlertDialog.Builder(this).create();
    	// Allocated before any ad message can arrive, so handler case 20 and the ad clicks always
    	// have four slots to index.
    	advActionUrls = new String[4];
    	advDataStore = QuateLorTrainDatabase.getInstance(MainFragmentNew.this);

		imageLoader = ImageLoader.getInstance(this);
      	initViews();
        try{
            // Reads this app's own version. If the lookup fails, the version check is skipped, but
            // prepare, getMainADS and start below still run.
            PackageInfo pi = getPackageManager().getPackageInfo("com.quatelor.train.app",0);
            final int versionCode = pi.versionCode;//版本号
            final String versionName = pi.versionName;//版本名
            // 更新检测
            new NetWorkUtils();
            String isCarBroadband = NetWorkUtils.getWifiSSID(this);
            // On the car_wifi_name network the check runs in mode 1 and the switch-page button is
            // hidden. Elsewhere it runs in mode 0.
            if (!"".equals(isCarBroadband) && isCarBroadband != null && isCarBroadband.contains(getResources().getString(R.string.car_wifi_name))) {
            	updateChecker.checkVersion(handler, versionCode, versionName, 1);
				ImageView switchPage = (ImageView) findViewById(R.id.toSwitchPage);

				switchPage.setVisibility(View.GONE);
            
            } else {
            	updateChecker.checkVersion(handler, versionCode, versionName, 0);
            }
        }catch(PackageManager.NameNotFoundException e){   
        	FileUtil.writeExceptionLog("NameNotFoundException：\n", e);
            e.printStackTrace();   
        }  
        // prepare is called before start, with the ad request sent in between. The ad reply
        // reaches the handler as message 20 or 21.
        updateChecker.prepare();
        wifiConnector.getMainADS();
        updateChecker.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one handled in onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "开启外网").setIcon(android.R.drawable.ic_menu_delete);
        return true;
        //对menu中的选项进行添加，后面的数字对应每个item的id
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        instance = null;
        // Stores today's date as yyyy-MM-dd under "loginDate"/"lastDate" and wipes the "games"
        // preferences. preferenceStore comes from initViews, so this relies on onCreate having
        // run.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		preferenceStore.saveStringValue("loginDate", "lastDate", date);
		SharedPreferences.Editor pre = preferenceStore.getEditor("games");
		
		pre.clear();
		pre.commit();
		MusicPlayService.stopMusic();
		
    }

    @Override
    @SuppressLint("InflateParams")
	public boolean onKeyDown(int keyCode, KeyEvent event) {	   
		switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	// Back closes the user-center screen if it is open, then asks for exit
	        	// confirmation. Returning true consumes the key, so the activity is not finished
	        	// by the default handling.
	        	if(UserCenterFragmentNew.instance !=null){
	        		UserCenterFragmentNew.instance.finish();
	        	}
	        	alertHelper.showAlertDialog(MainFragmentNew.this, true, "温馨提示", "", "您即将退出应用", null);
	            return true;
	        default:
	            break;
       }          
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 打开外网
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Status 0 asks the user to enable Wi-Fi, and status 1 calls checkStation(2). Any other
        // status asks the user to join the named Wi-Fi. Always returns false.
        case 1:
            new NetWorkUtils();
            int networkType = NetWorkUtils.getWiFiStatus(MainFragmentNew.this);
            if (networkType == 0) {
                Toast.makeText(this, "您好，请开启wifi", Toast.LENGTH_SHORT).show();
            } else if (networkType == 1) {
               wifiConnector.checkStation(2);
            } else {
                Toast.makeText(this, "您好，请确认已正确连接@" + getResources().getString(R.string.wifi_name_show), Toast.LENGTH_SHORT).show();
            }
            break;
            default:
                    break;
            }
            return false;
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// Turns the stored start time into the foreground duration. For example, resumed at 1000
		// ms and paused at 4500 ms leaves 3500.
		resumeTime = System.currentTimeMillis() - resumeTime;
	}

    @Override
    @SuppressLint("SimpleDateFormat")
	public void onResume() {
        resumeTime = System.currentTimeMillis();       
        // Runs on every resume, including the first after onCreate, so the badge and background
        // load refresh each time the screen returns.
        loadData();
        // Returning from the settings screen lands here. If Wi-Fi now has an SSID, the held menu
        // click is replayed and cleared, the same way as handler case 31.
        if(!"".equals(NetWorkUtils.getWifiSSID(MainFragmentNew.this)) && NetWorkUtils.getWifiSSID(MainFragmentNew.this) != null){
			if (pendingClickId != 0) {
				connectWifiIfReady();
			}
        	if(pendingClickId == R.id.menu_game){
        		openGame();
        		pendingClickId = 0;
        	}else if(pendingClickId == R.id.menu_app){
        		openApp();
        		pendingClickId = 0;
        	}else if(pendingClickId == R.id.menu_movie){
        		openMovie();
        		pendingClickId = 0;
        	}else if(pendingClickId == R.id.menu_news){
        		openNews();
        		pendingClickId = 0;
        	}else if(pendingClickId == R.id.menu_profile_layout){
        		openProfile();
        		pendingClickId = 0;
        	}
        }
        super.onResume();
    }

}
