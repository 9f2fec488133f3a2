/*
 * Hosts the game platform's main screen: a WebView that shows portal pages, a four-tab bottom bar,
 * and the bookkeeping that matches games installed on the device against the server's game list.
 * onCreate builds the helpers and then calls initData, which restores interrupted download
 * records, starts a version check, binds the tab views, registers a package-change receiver, and
 * either fetches the server list or checks for new apps. The shared handler is the hub: numbered
 * messages switch tabs, rebuild gameList, start downloads and toggle the personal-tab badge.
 * refreshUpdateList derives matchedGames and updatableGames from installedApps and gameList, so
 * both lists must already be loaded when it runs.
 */
package com.quatelor.train.app.activity.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.UserCenterFragmentNew;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;
import com.quatelor.train.app.activity.util.VersionChecker;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.AppInfo;
import com.quatelor.train.app.game.util.Game_AppInfo;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: TrainGameMainActivity
* @Description: 游戏平台主界面
 */

@SuppressLint("JavascriptInterface")
public class TrainGameMainActivity extends Activity implements View.OnClickListener {
    
	LoadingDialog loadingDialog = null; // 等待框
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance of this
	 * screen is alive; initData also passes it to the DAO constructor, so it must be assigned
	 * before initData runs.
	 */
	public static TrainGameMainActivity instance = null; // 初始化游戏界面句柄
	/**
	 * Rebuilt only by refreshUpdateList, which clears it first; holds each server entry whose
	 * package name or app name matches an installed app.
	 */
	public List<GameInfoData> matchedGames; // 已安装的游戏列表
	/**
	 * Subset of the matched entries that refreshUpdateList has tagged with an updateType; the
	 * objects are the same instances held in gameList.
	 */
	public List<GameInfoData> updatableGames; // 更新的游戏列表

	
	String pendingUrl = ""; // 待处理的链接
	
    private GameInfoDataDaoImpl gameInfoDao; // 游戏的Dao
    /****************************** 控件定义**************************************/
    LinearLayout reloadLayout;             // 等待界面
    
    private int tabState = 0;
    
    /**
     * onResume acts only when this equals 1 and a page has been shown; it then resets it to 0 and
     * rescans the installed apps.
     */
    public int needsReload = 0; // 是否需要刷新
    
    private Vibrator vibrator; // 震动

    /**
     * Set by the show*Page methods and reloaded by the reload button and onResume; while it is
     * still empty, onResume skips the installed-app rescan.
     */
    private String currentUrl = ""; // 当前URL
    /**
     * When true, onResume reloads currentUrl once and clears the flag.
     */
    public boolean needsUrlReload = false; // 是否需要重新加载
    /**
     * Messages 6 and 43 both test it, so whichever arrives first picks the start page: the
     * personal page when the launch intent carries a non-empty "URL" extra, the home page
     * otherwise.
     */
    public boolean deepLinkHandled = false; // Handle deep link once
    DialogUtils appDialog; // 对话框弹出
    /**
     * Set by message 46 and cleared by message 10; message 54 and onResume hide the personal-tab
     * badge only while it is false.
     */
    boolean hasNewMessage = false; // 是否有新消息
    VersionChecker versionChecker=null;  // 检查版本更新
    private SharedPreferenceUtils prefHelper;     // 用于获取保存的会话信息
    TrainGameMainUtil gameUtil; // 平台主界面工具类
    
    /****************************** 底部布局布件控件*******************************************/
    private LinearLayout homeLayout; // 首页布局
    private LinearLayout typeLayout; // 游戏大全布局
    private LinearLayout searchLayout; // 游戏榜布局
    private LinearLayout personalLayout; // 我的布局
    
    // 底部导航图片控件
    private ImageView homeIcon;
    private ImageView typeIcon;
    private ImageView searchIcon;
    private ImageView personalIcon;
    ImageView personalSignIcon;
    private TextView homeText;
    private TextView typeText;
    private TextView searchText;
    private TextView personalText;
    
	List<AppInfo> installedApps;// 设备已安装的app列表
	List<GameInfoData> gameList; // 服务器上所有的app
	/**
	 * Created on the first showMessageDialog call and reused afterwards, so a later call replaces
	 * the content of the same window.
	 */
	Dialog dialog;
	
	@SuppressLint({"HandlerLeak", "ShowToast"})
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Exit confirmation; onBackPressed posts this while the reload layout is showing.
			case 1:
				if (appDialog == null) {
					appDialog = new DialogUtils(TrainGameMainActivity.this);
				}

				appDialog.showAlertDialog(TrainGameMainActivity.this, true, "温馨提示",
						"", "您即将退出应用", null);

				break;
			case 2:
				selectHomeTab();
				break;
			case 3:
				selectGroupTab();
				break;
			case 4:
				selectRankTab();
				break;
			// Starts the update service and shows an update dialog built from msg.obj as text and
			// msg.arg1; the handler is passed along so the dialog can post back to it.
			case 5:
				Intent intent1 = new Intent(TrainGameMainActivity.this,
						RhUpdateService.class);
				startService(intent1);
				appDialog = new DialogUtils(TrainGameMainActivity.this);
				appDialog.updateAppDialog("立即更新", (String) msg.obj, msg.arg1, handler);
				break;
			case 6:
				if (!deepLinkHandled) {
					deepLinkHandled = true;
					String url = getIntent().getStringExtra("URL");
					if (url != null && !"".equals(url)) {
						
						showPersonalPage();
					} else {
						showHomePage();
					}
				}
				break;
			case 7:
				selectPersonalTab();
				break;
				
			// Wipes the cached game table and the in-memory list before asking the server for a
			// fresh list with this handler.
			case 8:
				GameInfoDataDaoImpl appDao = new GameInfoDataDaoImpl(
						TrainGameMainActivity.this);
				appDao.execSql("delete from gameinfodata", null);
				gameList.clear();
				gameUtil.getHttpGameList(handler);

				break;
			// Reloads gameList from the database and recomputes updates; unlike messages 6 and 43,
			// it picks the start page without checking deepLinkHandled.
			case 9:
				GameInfoDataDaoImpl appDao1 = new GameInfoDataDaoImpl(
						TrainGameMainActivity.this);
				gameList = appDao1.find();
				refreshUpdateList();

				String url = getIntent().getStringExtra("URL");
				if (url != null && !"".equals(url)) {
					showPersonalPage();
				} else {
					
					showHomePage();
				}

				break;
			case 10:
				
				hasNewMessage = false;
				break;
				
			// msg.obj is a JSON string; only status 1 is handled, and the app record is read from
			// the "info" object nested inside "data".
			case 42:
				String str1 = (String) msg.obj;

				JSONObject obj1;
				try {
					obj1 = new JSONObject(str1);
					if (1 == obj1.getInt("status")) {
						JSONObject obj2 = new JSONObject(
								obj1.getString("data"));
						JSONObject obj3 = new JSONObject(
								obj2.getString("info"));

						String urlTemp = obj3.getString("appurl");
						String[] temp = urlTemp.split("/");
						// The file name is the last path segment of the download URL, e.g.
						// ".../files/game.apk" gives "game.apk", stored under rockTemp on external
						// storage.
						String apkName = temp[temp.length - 1];

						String strPath = Environment
								.getExternalStorageDirectory()
								+ "/rockTemp/" + apkName;

						File file = new File(strPath);
						// No local file yet: the app is added to the shared download list with
						// state 1 and complete 2 before the download service is started.
						if (!file.exists()) {
							GameInfoData newAppin = new GameInfoData();
							newAppin.appurl = urlTemp;

							newAppin.id = Integer.valueOf(obj3
									.getString("id"));
							newAppin.state = 1;
							newAppin.appname = obj3.getString("appname");
							newAppin.appid = obj3.getString("appid");
							newAppin.apptype = obj3.getString("apptype");
							newAppin.adetail = obj3.getString("adetail");
							newAppin.imgurl = obj3.getString("imgurl");
							newAppin.appurl = obj3.getString("appurl");
							newAppin.typeinfo = obj3.getString("typeinfo");
							newAppin.packagename = obj3.getString("package");
							newAppin.filesize = obj3.getString("filesize");
							newAppin.complete = 2;

							downInfoData.downGamelist.add(newAppin);

							downloadApp(urlTemp,
									obj3.getString("appname"));
						} else {
							// A file already exists: if a queued download has the same file name
							// it is still in progress; otherwise the file is treated as broken and
							// deleted so the next tap downloads it again.
							boolean flag = false;
							Iterator<GameInfoData> it = downInfoData.downGamelist
									.iterator();
							while (it.hasNext()) {
								GameInfoData g = it.next();
								String sTemp = g.appurl.substring(g.appurl
										.lastIndexOf('/') + 1);
								if (apkName.equals(sTemp)) {
									flag = true;
								}
							}

							if (flag) {
								Toast.makeText(TrainGameMainActivity.this,
										"正在下载,请进入下载管理查看", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(TrainGameMainActivity.this,
										"下载文件损坏,请再次单击重新下载",
										Toast.LENGTH_SHORT).show();
								String dirName = Environment
										.getExternalStorageDirectory()
										+ "/rockTemp/";
								File f = new File(dirName);
								if (f.isDirectory()) {
									File[] files = f.listFiles();
									if (files != null && files.length > 0) {
										for (int i = 0; i < files.length; i++) {
											if (files[i].getName().equals(
													apkName)) {
												files[i].delete();

											}

										}
									}
								}
							}

						}
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog(
							"app下载异常：\nhttp://portal.example/game/getdetail?ajax=1\n",
							e);
					e.printStackTrace();
				}

				break;
			case 43:
				// msg.obj is a JSONArray with one object per server app; each entry is stored in
				// the database and appended to gameList.
				JSONArray dateList = (JSONArray) msg.obj; // 解析数据
				GameInfoDataDaoImpl appDao5 = new GameInfoDataDaoImpl(TrainGameMainActivity.this);
				
				for (int i = 0; i < dateList.length(); i++) {
					// A JSONException affects only the current entry: it is logged, and the loop
					// continues with the next one.
					try {
						JSONObject pm = (JSONObject) dateList.get(i);
						GameInfoData appin = new GameInfoData();
						appin.id = Integer.valueOf(pm.optString("id"));
						appin.appid = pm.optString("appid");
						appin.appname = pm.optString("appname");
						appin.apptype = pm.optString("apptype");
						appin.adetail = pm.optString("adetail");
						appin.imgurl = pm.optString("imgurl");
						appin.appurl = pm.optString("appurl");
						appin.typeinfo = pm.optString("typeinfo");
						appin.packagename = pm.optString("package");
						appin.signature = pm.optString("signature");
						appin.versioname = pm.optString("ver");
						// Read with getString, so a missing "vernum" throws before insert, and
						// that entry is neither stored nor listed.
						appin.appversioncode = Integer.parseInt(pm.getString("vernum"));
						appin.complete = 0; 
						appDao5.insert(appin);
						gameList.add(appin);
					} catch (JSONException e) {
						FileUtil.writeExceptionLog(
								"获取所有applist异常：\nhttp://portal.example/app/allapplist?ajax=1\n",
								e);
						
						e.printStackTrace();
					}
				}
				// Update matching runs only when at least one entry was parsed.
				if(gameList.size()>0){
				refreshUpdateList();
				}
				if (!deepLinkHandled) {
					deepLinkHandled = true;
					String url1 = getIntent().getStringExtra("URL");
					if (url1 != null && !"".equals(url1)) {
						
						showPersonalPage();
					} else {
						showHomePage();
					}
				}
				break;
				
			case 46: 

				// Marks an unread message and shows the badge; message 47 shows the badge without
				// setting the flag, so a later message 54 can hide it again.
				hasNewMessage = true;
				personalSignIcon.setVisibility(View.VISIBLE);
				break;
			case 47: 
				
				personalSignIcon.setVisibility(View.VISIBLE);
				break;
			case 54: 

				// The badge is hidden only when no unread message is recorded.
				if(!hasNewMessage){
					personalSignIcon.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}

		}

	};

	/** 
	 * @Title: initData 
	 * @Description: 初始化数据
	 */
    private void initData() {

		// Download records are restored only when Constants.ISQUERY is false and the shared
		// download list is empty, so the shared list is not filled twice.
		gameInfoDao = new GameInfoDataDaoImpl(instance);// 初始化
		List<GameInfoData> infoList = new ArrayList<GameInfoData>();
		
		if (!Constants.ISQUERY) {// 已经查找过数据库，查找过不需要再查找
			if (downInfoData.downGamelist.size() == 0) {

				
				infoList = gameInfoDao.rawQuery("select * from gameinfodata where complete>0", null);
				if (infoList != null&& infoList.size() > 0) {
					for (int i = 0; i < infoList.size(); i++) {// 强交改变状态
						// Rows neither installed nor stopped are reset to state 1, saved, and have
						// their partial file deleted; every row, reset or not, is then added to
						// the shared list.
						if (!infoList.get(i).isinstanll&&!infoList.get(i).isstop) {// 未安装状态改成未下载
							infoList.get(i).state = 1;
							gameInfoDao.update(infoList.get(i));
							AppDownServer.delFile(infoList.get(i).filename);
						} 
					}
				} 
				downInfoData.downGamelist.addAll(infoList);
			}
		} 
		try {
			// Checks for updates using this package's own versionCode and versionName; the result
			// is posted to the handler.
			PackageInfo pi = getPackageManager().getPackageInfo(
					"com.quatelor.train.app", 0);
			VersionChecker vc = new VersionChecker(TrainGameMainActivity.this);
			vc.checkVersion(handler, pi.versionCode, pi.versionName, 0);

		} catch (PackageManager.NameNotFoundException e) {
			FileUtil.writeExceptionLog("游戏检查版本异常：\n"+
					Constants.CAR_GET_SERVER_VERSION_URL+"\n",
					e);
			e.printStackTrace();
		}
		

		reloadLayout =(LinearLayout) findViewById(R.id.game_main_reloadLayout);// 等待框界面
		TextView reloadBtn = (TextView) findViewById(R.id.game_main_reloadBtn);// 等待框界面
		reloadBtn.setOnClickListener(this);
		// The reload layout starts hidden; loadUrl hides it again on each load.
		reloadLayout.setVisibility(View.GONE);
		
		/************************************** 底部按钮初始化 ************************************************/
		
		homeLayout = (LinearLayout) findViewById(R.id.GameButtomLayoutHome);// 首页
		typeLayout = (LinearLayout) findViewById(R.id.GameButtomLayoutType);// 游戏大全
		searchLayout = (LinearLayout) findViewById(R.id.GameButtomLayoutSearch);//游戏榜
		personalLayout = (LinearLayout) findViewById(R.id.GameButtomLayoutPersonal);// 个人中心
		homeLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		personalLayout.setOnClickListener(this);

		homeIcon = (ImageView) findViewById(R.id.GameButtomLayoutHomeimg);
		typeIcon = (ImageView) findViewById(R.id.GameButtomLayoutType_Image);
		searchIcon = (ImageView) findViewById(R.id.GmaeButtomLayoutSearchimg);
		personalIcon = (ImageView) findViewById(R.id.GameButtomLayoutPersonalimg);
		personalSignIcon = (ImageView)findViewById(R.id.mani_personal_signiv);
		
		homeText = (TextView) findViewById(R.id.GameButtomLayoutHometv);
		typeText = (TextView) findViewById(R.id.GameButtomLayouTypetv);
		searchText = (TextView) findViewById(R.id.GameButtomLayoutSearchtv);
		personalText = (TextView) findViewById(R.id.GameButtomLayoutPersonaltv);

		/************************************** 底部按钮初始化 ***************************************************/
		
		registerPackageReceiver(); // 注册广播监听

    	// 车机已经安装的APP列表初始化
    	if(installedApps == null){
    		installedApps = new ArrayList<AppInfo>();
    	}else{
    		installedApps.clear();
    	}
	    // The list cleared above is replaced by a fresh scan of the device's apps, which
	    // refreshUpdateList compares against gameList.
	    installedApps = new Game_AppInfo().getAppInfo(this);
	    
	    // 服务器上所有APP列表初始化
	    if (gameList != null) {
			gameList.clear();
		} else {
			gameList = new ArrayList<GameInfoData>();
		}
	    
	    //匹配列表初始化
	    if (matchedGames == null) {
			matchedGames = new ArrayList<GameInfoData>();
		} else {
			matchedGames.clear();
		}
	    if (updatableGames == null) {
			updatableGames = new ArrayList<GameInfoData>();
		} else {
			updatableGames.clear();
		}
	    
	    // gameList is replaced by the database contents; an empty table triggers a full server
	    // fetch, otherwise only a check for new apps.
	    gameList = new GameInfoDataDaoImpl(this).find();
		if(gameList==null || gameList.size()==0){
			gameUtil.getHttpGameList(handler); // 请求自由行服务器的app列表接口
		}else{
			gameUtil.checkNewApp(handler);
		}
		
		/*************版本最新********/
	    new VersionChecker(this).checkLocalVersion();
	    
    }
    
	/**
	 * 
	 * @Title: showMessageDialog
	 * @Description: 消息弹出框
	 * @param: message 消息内容
	 *            buttonType 1：确定 其他：确定 取消
	 * 
	 * @return void
	 */

	final void showMessageDialog(String message, int buttonType, final String typea, final String typeb,String buttonTitl1,String buttonTitl2) {

		// buttonType 1 uses the single-button layout; any other value adds a cancel button titled
		// buttonTitl2 that reports typeb, while the OK button reports typea.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).create();

		}
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if(buttonType==1){
			window.setContentView(R.layout.show_dialog_btn_sure);
		}else{
			window.setContentView(R.layout.show_dialog_btn);
			Button btnCancel = (Button) window.findViewById(R.id.dialogs_btn_cancel_show);
			btnCancel.setText(buttonTitl2);
			btnCancel.setOnClickListener(new DialogCancelListener(this, typeb));
			
		}
		

		TextView textMessage = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		textMessage.setText(message);
		
		Button btn1 = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		  btn1.setText(buttonTitl1);
		  btn1.setOnClickListener(new DialogOkListener(this, typea));

	}
	
	@SuppressLint("ResourceAsColor") final void showHomePage() {
		// Highlights the tab, remembers the URL for reload and onResume, then loads it.
		selectHomeTab();
		currentUrl = "http://portal.example/index/indexl";
		loadUrl("http://portal.example/index/indexl");
		
	}
	
	final void selectHomeTab() {
		// Each select*Tab method sets all four tabs, one highlighted and three plain, so the
		// result never depends on which tab was selected before.
		homeText.setTextColor(getResources().getColor(R.color.home_seceled_gound));
		homeIcon.setImageResource(R.drawable.home);
		
		typeText.setTextColor(getResources().getColor(R.color.white));
		typeIcon.setImageResource(R.drawable.type_1);
		
		searchText.setTextColor(getResources().getColor(R.color.white));
		searchIcon.setImageResource(R.drawable.game_main_jingj);
		
		personalText.setTextColor(getResources().getColor(R.color.white));
		personalIcon.setImageResource(R.drawable.personal_02);
	}
	
	/************************************************ 
	 * @Title: getDownloadDetail 
	 * @Description: 获取下载的游戏详细信息
	 * @return void
	 */
	final void getDownloadDetail(String aid){
		gameUtil.getDownDetail(aid, handler);
	}
	/** 
	 * @Title: openUserCenter 
	 * @param: url      Tab 的URL
       @param: type    类型
	 * @Description: 游戏页面弹出跳转个人中心界面
	 */
	
	final void openUserCenter(String url,String type) {
		Intent intent = new Intent();
		intent.setClass(this, UserCenterFragmentNew.class);
		intent.putExtra("btn", "3"); // 设置跳转的tab界面
		intent.putExtra("url", url); // 界面url
		intent.putExtra("type", type); // 类型
		this.startActivity(intent);
	}
	
	@SuppressLint("ResourceAsColor") private void showGroupPage() {
		selectGroupTab();
		currentUrl = "http://portal.example/game/group";
		loadUrl("http://portal.example/game/group");
	}

	final void selectGroupTab() {
		homeText.setTextColor(getResources().getColor(R.color.white));
		homeIcon.setImageResource(R.drawable.home_1);
		
		
		
		typeText.setTextColor(getResources().getColor(R.color.home_seceled_gound));
		typeIcon.setImageResource(R.drawable.type);

		searchText.setTextColor(getResources().getColor(R.color.white));
		searchIcon.setImageResource(R.drawable.game_main_jingj);
		personalText.setTextColor(getResources().getColor(R.color.white));
		personalIcon.setImageResource(R.drawable.personal_02);
	}
	
	@SuppressLint("ResourceAsColor") private void openSearch() {
		// Opens the ranking page in a separate activity and logs a user action of type "503";
		// neither the tab highlight nor currentUrl changes.
		Intent intent = new Intent();
		intent.putExtra("URL", "http://portal.example/gamerank/index?gamename=jfcz");
		intent.setClass(this, WXEntryActivity.class);
		startActivity(intent);
		
		UserActionGame s = new UserActionGame();
		s.setType("503");
		s.setPid("0");
		s.setPageurl("/index/indexl");
		UserActionUtil.sendUserActionGame(this, s, 0);
	}
	
	/**
	 * Reached only through handler message 4, which openUrl and openUrlWithType post for the
	 * ranking page.
	 */
	final void selectRankTab() {
		homeText.setTextColor(getResources().getColor(R.color.white));
		homeIcon.setImageResource(R.drawable.home_1);
		typeText.setTextColor(getResources().getColor(R.color.white));
		typeIcon.setImageResource(R.drawable.type_1);
		
		searchText.setTextColor(getResources().getColor(R.color.home_seceled_gound));
		searchIcon.setImageResource(R.drawable.game_main_jingji);
		
		personalText.setTextColor(getResources().getColor(R.color.white));
		personalIcon.setImageResource(R.drawable.personal_02);

	} 

	@SuppressLint("ResourceAsColor") final void showPersonalPage() {
		selectPersonalTab();

		currentUrl = "http://portal.example/member/indexl";
		loadUrl("http://portal.example/member/indexl");
		
	}
	
	final void selectPersonalTab() {
		homeText.setTextColor(getResources().getColor(R.color.white));
		homeIcon.setImageResource(R.drawable.home_1);
		typeText.setTextColor(getResources().getColor(R.color.white));
		typeIcon.setImageResource(R.drawable.type_1);
		searchText.setTextColor(getResources().getColor(R.color.white));
		searchIcon.setImageResource(R.drawable.game_main_jingj);
		personalText.setTextColor(getResources().getColor(R.color.home_seceled_gound));
		personalIcon.setImageResource(R.drawable.personal_01);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and some view has focus,
		// since the window token comes from that view.
		if (imm.isActive()) {
			if (this.getCurrentFocus() != null) {
	    		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	
	/**
	 * The receiver is created once with the activity; registration in initData and unregistration
	 * in onDestroy pair up on it.
	 */
	private final BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	
	private void registerPackageReceiver() {// 在车机应用变动的时候触发广播
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);	
		iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		iFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);//接收广播实行update更新
		// Adding the "package" scheme restricts the filter to intents whose data uses that scheme.
		iFilter.addDataScheme("package");
		TrainGameMainActivity.this.registerReceiver(packageReceiver, iFilter);		
	}
	
	
	
	/** 
	 * 
	 * @Title: refreshUpdateList 
	 * @Description: 刷新更新列表
	 */
	final void refreshUpdateList() {
		// Both lists are cleared first, so each call rebuilds them from the current installedApps
		// and gameList.
		matchedGames.clear(); // 清空已匹配
		updatableGames.clear(); // 清空需要更新

		for (int i = 0; i < installedApps.size(); i++) { // 车机上已安装的app列表
			for (int j = 0; j < gameList.size(); j++) { // 服务器上所有的app列表
				// A server entry matches an installed app when either the package name or the app
				// name is equal; an entry matched by two installed apps is added twice.
				if (gameList.get(j).packagename.equals(installedApps.get(i).packageName) || gameList.get(j).appname
						.equals(installedApps.get(i).appName)) {
					GameInfoData app = gameList.get(j);
					matchedGames.add(app);

					// With a server signature that differs from the installed one, a higher server
					// version gives "2051" and an equal version gives "2052"; e.g. installed 3
					// against server 5 gives "2051", and installed 5 against server 5 gives
					// "2052".
					if (gameList.get(j).signature != null && !"".equals(gameList.get(j).signature)) {// 有签名
						if (!installedApps.get(i).signature.equals(gameList.get(j).signature)) {
							// 名字一致签名不一致
							if (installedApps.get(i).versionCode < gameList
									.get(j).appversioncode) { // 待更新游戏的版本号比车机版本高

								app.updateType = "2051";
								updatableGames.add(app);
							} else if (installedApps.get(i).versionCode == gameList
									.get(j).appversioncode) {

								app.updateType = "2052";

								updatableGames.add(app);
								// 名字一致签名不一致版本号一致
							}
						} else {
							// Same signature, or no server signature: only a strictly higher
							// server version counts, tagged "205"; e.g. installed 4 against server
							// 4 is matched but not added.
							if (installedApps.get(i).versionCode < gameList
									.get(j).appversioncode) {

								app.updateType = "205";

								updatableGames.add(app);
							}
						}
					}else{
						if (installedApps.get(i).versionCode < gameList
								.get(j).appversioncode) {

							app.updateType = "205";

							updatableGames.add(app);
						}
					}
				}
			}
		}
	}

	
	
	/****************************************************************************** 
	 * 
	 * @Title: loadUrl
	 * @param: url 平台主界面的 URL
	 * @Description: 根据平台的URL加载平台主界面
	 *****************************************************************************/

	@SuppressLint("SetJavaScriptEnabled") public void loadUrl(String url) {

		
		// The loading dialog is created once and reused by every later load.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
		}
		// The view is looked up on each call, and the error layout is hidden so the page becomes
		// visible again.
		webView = (WebView) findViewById(R.id.game_main_webview);
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		
        webView.setInitialScale(60); // 增加WebView的自适应页面功能
        
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持JS脚本
		webSettings.setSupportZoom(true); // 支持手动缩放
		webSettings.setBuiltInZoomControls(true); // 支持手动缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许JS自动打开窗口

		// 启动应用缓存
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBlockNetworkImage(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and goes to the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		

		// 监听JS调用Android内部方法
		webView.addJavascriptInterface(new GameJsBridge(this),
				"jsbridge");

		// 监听JS，Android同步
		webView.setWebViewClient(new GameWebViewClient(this,webSettings));

		// 监听HTML中的网页JS对话框来弹出页面
		webView.setWebChromeClient(new GameWebChromeClient(this));

	}

	/*************************************** 显示的WebView容器 ********************************************/
	WebView webView; 					// 用于显示的WebView

	/*************************************** 显示的WebView容器 ********************************************/
	
	
	/**************************************************************************** 
	 * @Title: downloadApp
	 * @Description: 下载应用接口
	 * @param: downloadUrl 服务器Apk下载地址
	 *             Name 应用名称
	 ******************************************************************************/
	
	public void downloadApp(String downloadUrl,String Name) {

		// The download service receives the URL and name as extras, and its static downInit is
		// called with the same values right after the service is started.
		Intent intent = new Intent();
		intent.setClass(TrainGameMainActivity.this, AppDownServer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("DownAPPURL", downloadUrl);
		intent.putExtra("AppName", Name);
		this.startService(intent);
		AppDownServer.downInit(downloadUrl, Name,
				this, 1, "1");		
	}
	
	/*************************************************************************** 
	 * @Title: openUrl 
	 * @Description: 根据url跳转相应的 tab
	 * @param: url WEBView 的url
	 ***************************************************************************/
	
	public void openUrl(String url) {
		// Relative paths get the portal host prefixed, e.g. "/game/group" becomes the full group
		// URL, which posts message 3 and highlights the type tab; any other URL leaves the
		// highlight unchanged.
		if (!url.startsWith("http")) {
			url = "http://portal.example" + url;
		}
		if ("http://portal.example/index/indexl".equals(url)) {
			handler.sendEmptyMessage(2);
		} else if ("http://portal.example/game/group".equals(url)) {
			handler.sendEmptyMessage(3);
		} else if ("http://portal.example/gamerank/index".equals(url)) {
			handler.sendEmptyMessage(4);
		} else if ("http://portal.example/member/indexl".equals(url)) {
			handler.sendEmptyMessage(7);
		}
		
		// Any open game detail screen is closed so the user lands back on this page.
		if (TrainGameInfoActivity.instance != null) {
			TrainGameInfoActivity.instance.finish();
			TrainGameInfoActivity.instance = null;
		}
		loadUrl(GetUserInfo.FmtUrl(this, url));
	}
	
	
	
	/*************************************************************************** 
	 * @Title: openUrlWithType 
	 * @Description: 针对javascript接口（根据类型Tab 的url跳转相应的 tab）
	 * @param: url：String类型 WEBView 的url type：String类型 类型
	 ***************************************************************************/
	
	public void openUrlWithType(String url, String type) {

		
		if (!url.startsWith("http")) {
			url = "http://portal.example" + url;
		}
		// The branches are tested in order and the first one to match by URL or type wins, e.g.
		// the group URL with type "1" still selects the home tab.
		if ("http://portal.example/index/indexl".equals(url)
				|| ("1").equals(type)) {
			handler.sendEmptyMessage(2);
		} else if ("http://portal.example/game/group".equals(url)
				|| ("2").equals(type)) {
			handler.sendEmptyMessage(3);
		} else if ("http://portal.example/gamerank/index".equals(url)
				|| ("3").equals(type)) {
			handler.sendEmptyMessage(4);
		} else if ("http://portal.example/member/indexl".equals(url)
				|| ("4").equals(type)) {
			handler.sendEmptyMessage(7);
		}
		
		if (TrainGameInfoActivity.instance != null) {
			TrainGameInfoActivity.instance.finish();
			TrainGameInfoActivity.instance = null;
		}
		loadUrl(GetUserInfo.FmtUrl(this, url));

	}
	
	/**
	 * 后退键
	 */
	@Override
	public void onBackPressed() {
		
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss(); 
		}
		// The error page has no returnBack(): Back asks to leave, as the home page's does.
		if (reloadLayout.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessage(1);
			return;
		}
		// Otherwise Back is handed to the page's returnBack script function.
		webView.loadUrl("javascript:returnBack()"); 
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.game_main_reloadBtn:
			// Reloads whichever page was shown last.
			loadUrl(currentUrl);
			break;
		case R.id.GameButtomLayoutHome:
			hideKeyboard();
			showHomePage();
		    break;
		case R.id.GameButtomLayoutType:
			hideKeyboard();
			showGroupPage();
			break;
		case R.id.GameButtomLayoutSearch:
			hideKeyboard();
			openSearch();
			break;
		case R.id.GameButtomLayoutPersonal:
			hideKeyboard();
			showPersonalPage();
			break;
			default:
				break;
		}

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		setContentView(R.layout.game_activity); // 设置游戏界面布局
		// Assigned before initData, which hands it to the DAO constructor; gameUtil is also
		// created before initData because initData calls it.
		instance = this; // 初始化实例
		
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(instance);
			loadingDialog.setLoadingText("正在加载，请稍候...");
		}
		
		if(versionChecker==null){
			versionChecker = new VersionChecker(TrainGameMainActivity.this);
		}
		
		prefHelper = new SharedPreferenceUtils(this);
		if(gameUtil==null){
			gameUtil = new TrainGameMainUtil(TrainGameMainActivity.this);
		}
		if(appDialog==null){
			appDialog = new DialogUtils(TrainGameMainActivity.this);
		}
		
		/*****************初始化游戏列表******************/
		
		initData();
		
		//********************默认第一次加载项********************************/
		new Thread(new StartupTask(this)).start();
		
		//********************默认第一次加载项********************************/
		
	}


	@Override
	protected void onDestroy() {
		if (vibrator != null) {
			vibrator.cancel();// 取消振动
		}
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(false);
		}
		// Pairs with registerPackageReceiver in initData; the receiver is released before the
		// WebView is destroyed.
		TrainGameMainActivity.this.unregisterReceiver(packageReceiver);
		if (webView != null) {
			webView.destroy();
		}

		// Cleared so that other code no longer reaches a destroyed screen through the static
		// field.
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (!"".equals(currentUrl) && needsReload == 1) {
			needsReload = 0;

			Game_AppInfo appHelper = new Game_AppInfo();
			// The app scan is repeated on return so that installs or removals made elsewhere are
			// reflected in the update lists.
			installedApps.clear();
			installedApps = appHelper.getAppInfo(this);
			refreshUpdateList();

		}

		if (needsUrlReload) {
			loadUrl(GetUserInfo.FmtUrl(this, currentUrl));
			needsUrlReload = false;
		}
		
	    /************************************* 消息处理 ****************************************************/
	    if(prefHelper==null){
	    	prefHelper = new SharedPreferenceUtils(this);
	    }
	    // With a saved session, the server is asked for new messages and the badge is settled by
	    // the handler; without one, the badge follows the local hasNewMessage flag.
	    String shareSessionID = prefHelper.getValue("sessionID", "userName", "");
	    if(shareSessionID != null && !"".equals(shareSessionID)){
	    	gameUtil.checkNewMsg(shareSessionID, handler);
	    }else{
	    	if(hasNewMessage)
			  personalSignIcon.setVisibility(View.VISIBLE);
	    	else{
	    	  personalSignIcon.setVisibility(View.GONE);	
	        }
	    }
	  
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
