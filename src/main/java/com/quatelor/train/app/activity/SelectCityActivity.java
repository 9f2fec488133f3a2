/*
 * Hosts a WebView page chosen from launch extras and routes actions such as login, music playback,
 * downloads and logout through one main-thread Handler. initViews, called from onCreate, picks the
 * URL from the "advurl" string extra or by matching the "url" int extra against menuIds and the
 * parallel URL arrays. loadPage then formats that URL, configures the WebView and registers a
 * bridge object under the name "jsbridge". Several methods only post a message code to the
 * handler, whose switch does the real work on the UI thread. Static fields (instance, login and
 * resume flags, foreground timers) are shared with other screens, and onResume runs at most one
 * pending action each time the page returns to the foreground.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.DownloadHelper;
import com.quatelor.train.app.activity.util.LoginServiceUtil;
import com.quatelor.train.app.config.ConfigStore;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.service.AppDownloadService;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.CustomWebChromeClient;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class SelectCityActivity extends Activity implements OnClickListener{
	/**
	 * Obtained once in initViews through QuateLorTrainDatabase.getInstance.
	 */
	private QuateLorTrainDatabase appDatabase;
	//登录助手
	private LoginServiceUtil loginHelper;
	//音乐播放助手
	DownloadHelper musicDownloader;
	//加载进度条
	LoadingDialog loadingDialog = null;
	//当前网页url
	String currentUrl = "";
	
	/**
	 * Key/value store for session data; handler cases 7 and 17 write the "userinfo"/"sId" and
	 * "sessionID"/"userName" entries, and onResume reads userName to decide whether a user is
	 * logged in.
	 */
	SharedPreferenceUtils sessionStore;
	//standard alert dialog.
	Dialog alertDialog;
	/**
	 * Container for the manual reload button; initViews hides it, and a reload click hides it
	 * again and shows the WebView before calling reload.
	 */
	LinearLayout reloadLayout;
	//刷新按钮
	private TextView reloadButton;
	//不同点击入口的id
	private int[] menuIds = { R.id.menu_game, R.id.menu_movie, R.id.menu_profile_layout, R.id.mainadv1,
			R.id.mainadv2, R.id.mainadv3, R.id.mainadv4, R.id.suggestLayout, R.id.newUserRegister_button, R.id.agreeLink, R.id.login_button, R.id.menu_news, R.id.sv_musicMoreBtn };
	//入口对应的url，配置含"10"时使用第二组
	private String[] primaryUrls = { "http://app.portal.example:81/game/index", "http://app.portal.example:81/movie/index",
			"http://app.portal.example:81/Member/index", "a", "a", "a", "http://app.portal.example:81/task/index", "http://app.portal.example:81/member/useradvice",
			"http://app.portal.example:81/member/register","http://app.portal.example:81/member/agree",
			"http://app.portal.example:81/index/indexbanner", "http://app.portal.example:81/news/index", "http://app.portal.example:81/music/rank"};
	/**
	 * Index-aligned with menuIds and primaryUrls: entry i is used when the "url" extra equals
	 * menuIds[i] and the app id meta-data contains "10". All three arrays hold 13 entries, so
	 * adding a menu id means adding a URL at the same index in both URL arrays. A value of "a"
	 * makes initViews copy the "advurl" extra, and a value not starting with "http" is replaced by
	 * a fixed city page.
	 */
	private String[] fallbackUrls = { "http://app.portal.example:81/game/index", "http://app.portal.example:81/movie/index",
			"http://app.portal.example:81/Member/index", "a", "a",
			"a", "http://app.portal.example:81/task/index","http://app.portal.example:81/member/useradvice","http://app.portal.example:81/member/register","http://app.portal.example:81/member/agree", "http://app.portal.example:81/index/indexbanner","http://app.portal.example:81/news/index","http://app.portal.example:81/music/rank"};
	//登录次数记录，为防止登录死循环
	int loginRetryCount = 0;
	/**
	 * Id of the track to play; set by playMusic or setMusicIdAndPlay and read by handler cases 40
	 * and 41 and by onResume, where 0 means nothing is pending.
	 */
	int musicId;
	/**
	 * Full string passed to playMusic while on the car Wi-Fi, kept for DownloadHelper.playWithUrl.
	 */
	String musicUrl;
	/**
	 * Sent as the "orderUrl" extra when handler case 15 opens the order page.
	 */
	String orderUrl;
	//返回键时直接关闭页面
	boolean finishOnBack = false;
	//记录入口类型id
	private int entryType = 0;
	/**
	 * Current live instance, set in onCreate and cleared in onDestroy, so other screens can reach
	 * it only while it exists.
	 */
	public static SelectCityActivity instance =null;
	/**
	 * Wall-clock time of the last onResume; onPause subtracts it to add the visible interval to
	 * totalForegroundTime.
	 */
	public static long lastResumeTime;
	/**
	 * Accumulated foreground milliseconds since initViews last reset both counters; being static,
	 * it carries across instances until the next reset.
	 */
	public static long totalForegroundTime = 0L;

	//屏幕分辨率
	DisplayMetrics displayMetrics = new DisplayMetrics();
	//浏览器对象
	WebView webView;
	//记录重新加载次数
	int reloadCount = -2;
	/** Flag denoting whether user is currently logging in via browser interface. */
	public static boolean loginInProgress = false;
	/** When set, onResume skips its pending actions. */
	public static boolean suppressResumeActions = false;
	/** Set when the user center was opened from this page. */
	private boolean loginPending = false;
	/** URL this page was opened with. */
	String baseUrl = "";
	long lastTime = 0L;
	private int pageState = 0;
	//1:多米，2:爱奇艺
	public int pendingAction = 0;
	/**
	 * Intent that onResume starts, then clears, once a user name is stored in the session.
	 */
	Intent pendingIntent = null;
	/**
	 * Set when the page was opened from the register button; onResume clears it and calls loadPage
	 * again, reloading the page on return.
	 */
	public boolean registerRequested = false;
	/**
	 * Last track list parsed by handler cases 9, 11, 12 or 28, as maps with id, music_name and
	 * singer_name keys; a non-null value makes the popup's play action mark the launch as new
	 * music.
	 */
	List<Map<String, String>> musicList;
	//确定AlertDialog
	DialogUtils confirmDialog;
	/**
	 * Full-screen overlay behind the music popup; onBackPressed tests its visibility, and
	 * hideAnimation sets it GONE when it finishes.
	 */
	RelativeLayout musicDialogLayout;
	/**
	 * Sliding panel inside the overlay; both popup animations run on it.
	 */
	LinearLayout musicDialog;
	private TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;
	
	/**
	 * Stores a login record only for a user name that is non-null, non-empty and not the literal
	 * "undefined", then closes any open user center screen. When the "btn" extra is "4" it reopens
	 * WXEntryActivity with the "URL" and "sore" extras; for any "type" other than "1" it first
	 * finishes the existing WXEntryActivity instance, relying on that instance being set. Finally
	 * it flags the game screen, if alive, to reload its URL and closes this page.
	 */
	final void saveLoginAndFinish(String userName, String password) {
		UsersRecordDaoImpl dao = new UsersRecordDaoImpl(this);
		UsersRecord usersRecord = new UsersRecord();
		if (userName != null && !"".equals(userName) && !"undefined".equals(userName)) {
			usersRecord.setUsername(userName);
			usersRecord.setPwd(password);
			usersRecord.setUserId(userName);
			usersRecord.setLogin_status("1");
			dao.insert(usersRecord);
		}
		if (UserCenterFragmentNew.instance != null) {
			UserCenterFragmentNew.instance.finish();
		}
		String oldurl = getIntent().getStringExtra("oldurl");

		String btn_name = getIntent().getStringExtra("btn");
		String from_type = getIntent().getStringExtra("type");
		if ("4".equals(btn_name)) {
			if (from_type != null && !"".equals(from_type) && "1".equals(from_type)) {
				Intent toMovie = new Intent();
				toMovie.setClass(this, WXEntryActivity.class);
				toMovie.putExtra("URL", getIntent().getStringExtra("URL"));
				toMovie.putExtra("sore", getIntent().getStringExtra("sore"));
				startActivity(toMovie);
			} else {
				WXEntryActivity.instance.finish();
				Intent toMovie = new Intent();
				toMovie.setClass(this, WXEntryActivity.class);
				toMovie.putExtra("URL", getIntent().getStringExtra("URL"));
				toMovie.putExtra("sore", getIntent().getStringExtra("sore"));
				startActivity(toMovie);

			}
		}
		if (TrainGameMainActivity.instance != null) {
			TrainGameMainActivity.instance.needsUrlReload = true;
		}
		this.finish();
	}
	/**
	 * Returns true only when NetWorkUtils reports a non-null, non-empty Wi-Fi SSID; onResume uses
	 * this as its connectivity test.
	 */
	private boolean isWifiConnected(Context context) {

		NetWorkUtils networkUtil = new NetWorkUtils();
		String currentWifi = NetWorkUtils.getWifiSSID(context);
		if (!"".equals(currentWifi) && currentWifi != null) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Opens the system SMS composer with no recipient and the given text prefilled as the message
	 * body.
	 */
	final void sendSms(String userMobile) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", userMobile);
		startActivity(mIntent);
	}
	@SuppressLint({"HandlerLeak", "ShowToast"})
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// Forwards arg1 to ConfigStore as the Wi-Fi state.
				int isEnableWifi = msg.arg1;
				ConfigStore.setWifiState(isEnableWifi);
				break;
			case 7:// 页面登录验证返回值处理
				String result = msg.getData().getString("Login_feedback");
				JSONObject sIdObj;
				try {
					// The Login_feedback string must be JSON with an int status and a data string;
					// only status 1 acts, and data must itself be JSON carrying sId. Any parse
					// failure lands in the catch below.
					sIdObj = new JSONObject(result);
					int status = sIdObj.getInt("status");
					String data = sIdObj.getString("data");
					if (1 == status) {
						JSONObject jsonObject = new JSONObject(data);
						sessionStore.saveStringValue("userinfo", "sId", jsonObject.getString("sId"));
						if (!baseUrl.contains("sId")){
							if(baseUrl.contains("?")){
								String newUrl = baseUrl + "&sId=" + jsonObject.getString("sId");
								webView.loadUrl(newUrl);
							}else{
								String newUrl = baseUrl+ "?sId=" +jsonObject.getString("sId");
								webView.loadUrl(newUrl);
							}
						}else{
							int sIdStart = baseUrl.indexOf("sId");
							int sIdEnd = baseUrl.indexOf('&', sIdStart);
							String newUrl = baseUrl.substring(0, sIdStart)+"sId=" + jsonObject.getString("sId") + (sIdEnd < 0 ? "" : baseUrl.substring(sIdEnd));
							webView.loadUrl(newUrl);
						}
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog("页面验证登录返回值异常：\n", e);
					// loginRetryCount caps automatic re-login at two retries; the next failure
					// sends the user to the user center and closes this page.
					if (loginRetryCount < 2) {
						startWebLogin();
						loginRetryCount++;
					} else {
						Intent intent = new Intent();
						intent.setClass(SelectCityActivity.this, UserCenterFragmentNew.class);
						startActivity(intent);
						SelectCityActivity.this.finish();
					}
				}
				break;
			case 8:// 登录失败时重试
				// Same two-retry limit as case 7, but after it the main screen is opened and this
				// page stays open.
				if (loginRetryCount < 2) {
					startWebLogin();
					loginRetryCount++;
				} else {
					Intent intent = new Intent();
					intent.setClass(SelectCityActivity.this, MainFragmentNew.class);
					startActivity(intent);
				}
				break;
			case 12:
				//解析音乐列表并播放第一首
				String musicData = msg.obj.toString();
				
				try {
					// The JSON must hold a "musiclist" string that itself parses as an array; each
					// element needs musicid, mname and singer, or the whole case stops at the
					// catch.
					JSONObject resultObj = new JSONObject(musicData);
					JSONArray jsonArray = new JSONArray(resultObj.getString("musiclist"));
					musicList = new ArrayList<Map<String,String>>();
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("musicid"));
						map.put("music_name", jsonObject.getString("mname"));
						map.put("singer_name", jsonObject.getString("singer"));
						musicList.add(map);
					}
					// The list goes to MusicPlayService before playback; for an empty array get(0)
					// throws JSONException, so the empty list is still added but nothing plays.
					MusicPlayService.addMoreMusic(musicList);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					String firstMusicid = jsonObject.getString("musicid");
					playMusic(firstMusicid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 9:
				//解析专辑列表并播放第一首
				String likeData = msg.obj.toString();
				
				try {
					JSONObject resultObj = new JSONObject(likeData);
					// Same parsing as case 12, but the array is read from the "albumlsit" key,
					// which must match the incoming data exactly.
					JSONArray jsonArray = new JSONArray(resultObj.getString("albumlsit"));
					musicList = new ArrayList<Map<String,String>>();
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("musicid"));
						map.put("music_name", jsonObject.getString("mname"));
						map.put("singer_name", jsonObject.getString("singer"));
						musicList.add(map);
					}
					MusicPlayService.addMoreMusic(musicList);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					String firstMusicid = jsonObject.getString("musicid");
					playMusic(firstMusicid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 10://未登录提示
				// Posting the dismiss defers it until this message has been handled, after the
				// login prompt below has been requested.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
				Intent loginIntent = new Intent();
				loginIntent.setClass(SelectCityActivity.this, UserCenterFragmentNew.class);
				confirmDialog.sureDialog(SelectCityActivity.this, false, "您还未登录，请登录后再使用此功能", loginIntent, "登录");
				break;
			case 11:
				//解析喜欢列表并播放指定歌曲
				String favoritesMusicData = msg.obj.toString();
				
				try {
					JSONObject resultObj = new JSONObject(favoritesMusicData);
					// Favourites come from the "favorite" key; unlike the other list cases, the
					// track started is arg1 rather than the first entry, so an empty list still
					// leads to playback.
					JSONArray jsonArray = new JSONArray(resultObj.getString("favorite"));
					musicList = new ArrayList<Map<String,String>>();
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("musicid"));
						map.put("music_name", jsonObject.getString("mname"));
						map.put("singer_name", jsonObject.getString("singer"));
						musicList.add(map);
					}
					MusicPlayService.addMoreMusic(musicList);
					playMusic(msg.arg1+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 13:
				//显示音乐下方popup
				String selectedMusicId = msg.obj.toString();
				showMusicDialog(selectedMusicId);
				break;
			case 14:
				//添加喜欢
				String addLikeData = msg.obj.toString();
				JSONObject addLikeObject;
				try {
					// Status 1 means added, -47 is treated as already in the list, and anything
					// else as a failure; every path, including a parse error, slides the popup
					// out.
					addLikeObject = new JSONObject(addLikeData);
					int status = addLikeObject.getInt("status");
					if(status == 1){
						Toast.makeText(SelectCityActivity.this, "该歌曲已添加至喜欢列表", Toast.LENGTH_SHORT).show();
					}else if(status == -47){
						Toast.makeText(SelectCityActivity.this, "您已添加该歌曲，请勿重复添加", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SelectCityActivity.this, "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					musicDialog.startAnimation(hideAnimation);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SelectCityActivity.this, "添加失败，请登录后重试", Toast.LENGTH_SHORT).show();
					musicDialog.startAnimation(hideAnimation);
				}
				break;
			case 15://打开订单页面
				// Opens the order page with orderUrl and uses the text of the message object as
				// its title extra.
				Intent orderIntent = new Intent(SelectCityActivity.this, OrderWebviewActivity.class);
				orderIntent.putExtra("orderUrl", orderUrl);
				orderIntent.putExtra("title_name_str", msg.obj.toString());
				startActivity(orderIntent);
				break;
			case 17:// 用户退出登录,清空用户缓存
				// Stored session values and the user's rows are cleared only when a user name is
				// stored; the user center is opened either way.
				String userName = sessionStore.getValue("sessionID", "userName", "");
				if (userName != null && !"".equals(userName)) {
					sessionStore.saveStringValue("sessionID", "userName", "");
					sessionStore.saveStringValue("userinfo", "sId", "");
					// 清空登录缓存
					UsersRecordDaoImpl dao = new UsersRecordDaoImpl(SelectCityActivity.this);
					// The user name is bound through the ? placeholder rather than concatenated
					// into the SQL.
					dao.execSql("delete from usesrecord where username=?", new String[] { userName });
				}
				Intent intent = new Intent();
				intent.setClass(SelectCityActivity.this, UserCenterFragmentNew.class);
				startActivity(intent);
				break;
			case 18://退出登陆确认框
				showLogoutDialog("您好，是否退出此次登录？");
				break;
			case 22:
				// Codes 22 and 23 are posted by showLoading and hideLoading, so the loading dialog
				// is only touched on the UI thread.
				loadingDialog.show();
				break;
			case 23:
				loadingDialog.dismiss();
				break;
			case 24:// 登陆返回值处理，登陆时调用
				String data1 = msg.getData().getString("Login_feedback");
				JSONObject sIdObj1;
				try {
					// Same sId handling as case 7, but the value is committed directly to the
					// "userinfo" SharedPreferences, the replace-or-append logic is one expression,
					// and a parse failure is only logged with no retry.
					sIdObj1 = new JSONObject(data1);
					int status = sIdObj1.getInt("status");
					String data = sIdObj1.getString("data");
					if (1 == status) {
						JSONObject jsonObject = new JSONObject(data);
						SharedPreferences sp = getSharedPreferences("userinfo", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("sId", jsonObject.getString("sId"));
						editor.commit();
						String loginUrl;
						int sIdStart = baseUrl.indexOf("sId");
						if (sIdStart < 0) {
							loginUrl = baseUrl + (baseUrl.contains("?") ? "&" : "?") + "sId=" + jsonObject.getString("sId");
						} else {
							int sIdEnd = baseUrl.indexOf('&', sIdStart);
							loginUrl = baseUrl.substring(0, sIdStart) + "sId=" + jsonObject.getString("sId") + (sIdEnd < 0 ? "" : baseUrl.substring(sIdEnd));
						}
						webView.loadUrl(loginUrl);
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog("登录返回值异常：\n", e);
				}
				break;
			case 25:// 下载爱奇艺
				// Cases 25 and 26 differ only in the boolean passed to showDownloadDialog; msg.obj
				// must be the download URL string.
				String gameUrl = (String)msg.obj;
				showDownloadDialog("确定下载爱奇艺客户端？", true, 1, gameUrl);
				break;
			case 26:// 可选下载爱奇艺
				String gameUrl1 = (String)msg.obj;
				showDownloadDialog("确定下载爱奇艺客户端？", false, 1, gameUrl1);
				break;
			case 27:
				// 用户登录成功
				loginInProgress = false;
				musicDownloader.onLogin();
				break;
			case 28:
				//解析专辑列表并播放第一首
				String recentHistoryData = msg.obj.toString();
				
				try {
					// Same as case 9, reading the "albumlsit" key.
					JSONObject resultObj = new JSONObject(recentHistoryData);
					JSONArray jsonArray = new JSONArray(resultObj.getString("albumlsit"));
					musicList = new ArrayList<Map<String,String>>();
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,String> map = new HashMap<String, String>();
						map.put("id", jsonObject.getString("musicid"));
						map.put("music_name", jsonObject.getString("mname"));
						map.put("singer_name", jsonObject.getString("singer"));
						musicList.add(map);
					}
					MusicPlayService.addMoreMusic(musicList);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					String firstMusicid = jsonObject.getString("musicid");
					playMusic(firstMusicid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 29:
				Toast.makeText(SelectCityActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 30://打开网络设置
				openNetworkSettings();
				break;
			case 31://打开应用详情
				// pendingAction, set by case 35 or 39, chooses which detail page opens (id "38"
				// for 1, "42" for 2); resetting it to 0 afterwards also stops onResume from acting
				// on it.
				if(pendingAction == 1){
					Intent duomiIntent = new Intent(SelectCityActivity.this, AppInfoDetailActivity.class);
					duomiIntent.putExtra("id", "38");
					duomiIntent.putExtra("type", 2);
					startActivity(duomiIntent);
				}else if(pendingAction == 2){
					Intent aiqiuyiIntent = new Intent(SelectCityActivity.this, AppInfoDetailActivity.class);
					aiqiuyiIntent.putExtra("id", "42");
					aiqiuyiIntent.putExtra("type", 2);
					startActivity(aiqiuyiIntent);
				}
				pendingAction =0;
				break;
			case 35://提示需连接指定wifi，或下载多米
				// Records choice 1 before showing the two-button dialog; while it stays 1,
				// onResume resumes playback through playWithUrl once a track id is set.
				pendingAction = 1;
				confirmDialog.showDialog("您好，该音乐仅在连接@"+getResources().getString(R.string.wifi_name_show)+"环境下播放","去设置", "\t去下载多米", handler);
				break;
			case 36:// 下载多米
				String duomiUrl = (String)msg.obj;
				showDownloadDialog("确定下载多米客户端？", true, 2, duomiUrl);
				break;
			case 37:// 可选下载多米
				String duomiUrl1 = (String)msg.obj;
				showDownloadDialog("确定下载多米客户端？", false, 2, duomiUrl1);
				break;
			case 39://提示需连接指定wifi，或下载爱奇艺
				pendingAction = 2;
				confirmDialog.showDialog("您好，该视频仅在连接@"+getResources().getString(R.string.wifi_name_show)+"环境下播放","去设置", "去下载爱奇艺", handler);
				break;
			case 40://播放歌曲
				// musicId and musicUrl must already be set; playMusic sets both on the car Wi-Fi
				// before posting this code.
				musicDownloader.playWithUrl(musicId+"", musicUrl);
				break;
			case 41://播放歌曲
				musicDownloader.play(musicId+"");
				break;
			case 1:
				confirmDialog.sureDialog("确定", "尊敬的用户，该内容需要在指定wifi情况下免费敢看，感谢您的支持", handler);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 初始化的控件
	 */
	private void initViews() {
		// Each helper is created only if still null, so calling initViews again keeps the existing
		// helpers and their handler wiring.
		if (sessionStore == null) {
			sessionStore = new SharedPreferenceUtils(this);
		}
		if (musicDownloader == null) {
			musicDownloader = new DownloadHelper(this, handler);
		}
		if (confirmDialog == null) {
			confirmDialog = new DialogUtils(this);
		}
		if (appDatabase == null){
			appDatabase = QuateLorTrainDatabase.getInstance(this);
		}
		if (loginHelper == null) {
			loginHelper = new LoginServiceUtil(this, handler);
		}
		// 重置统计时间
		lastResumeTime = 0;
		totalForegroundTime = 0;
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		startService(new Intent(this, AppDownloadService.class));//启动下载服务
		initAnimations();//音乐弹窗动画
		// This single dialog is reused by showDownloadDialog and showLogoutDialog, each of which
		// replaces its content view.
		alertDialog = new android.app.AlertDialog.Builder(this).create();//游艺下载，更新等手机屏幕上的提示窗
		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
		View backLayout = findViewById(R.id.aboutBackLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityActivity.this.onBackPressed();
			}
		});
		reloadButton = (TextView) findViewById(R.id.reloadBtn);
		reloadLayout.setVisibility(View.GONE);
		reloadButton.setOnClickListener(this);

		// The "url" extra carries a view id from menuIds, not an address; 0 matches nothing and
		// leaves currentUrl empty unless advurl is set.
		entryType = getIntent().getIntExtra("url", 0);
		String currentwifiName = "";
		String eurl = "";
		eurl = getIntent().getStringExtra("advurl");
		getIntent().getBooleanExtra("isStation", true);
		NetWorkUtils networkUtil = new NetWorkUtils();
		currentwifiName = NetWorkUtils.getWifiSSID(this);
		
		// wifiFlag becomes 1 when the SSID contains the car Wi-Fi name resource; playMusic and
		// showMusicDialog change behaviour on it.
		if (!"".equals(currentwifiName) && currentwifiName != null) {
			if (currentwifiName.contains(getResources().getString(R.string.car_wifi_name))) {
				wifiFlag = 1;
			}
		}
		// A non-empty advurl takes priority over every menu mapping.
		if (!"".equals(eurl) && eurl != null) {
			currentUrl = eurl;
		} else {
			if (wifiFlag == 1 && entryType == R.id.menu_movie) {
				currentUrl = Constants.CAR_GET_MOVIELIST_URL;
			} else {
				// The app id meta-data selects the URL table: any value containing "10" uses
				// fallbackUrls, otherwise primaryUrls.
				String config = GetUserInfo.getAppIdFromMetaData(this);
				boolean isMatched = false;
				int i;
				for (i = 0; i < menuIds.length; i++) {
					if (entryType == menuIds[i]) {
						isMatched = true;
						if (!"".equals(config) && config != null && config.contains("10")) {
							if ("a".equals(fallbackUrls[i])) {
								currentUrl = eurl;
								break;
							} else {
								if (!fallbackUrls[i].startsWith("http")) {
									currentUrl = "http://m.portal.example/city/index";
								} else {
									if (fallbackUrls[i].contains("?")) {
										currentUrl = fallbackUrls[i];
									} else {
										currentUrl = fallbackUrls[i];
									}
								}
								break;
							}
						} else {
							if ("a".equals(primaryUrls[i])) {
								currentUrl = eurl;
								break;
							} else {
								if (!primaryUrls[i].startsWith("http")) {
									currentUrl = "http://m.portal.example/city/index";
								} else {
									if (primaryUrls[i].contains("?")) {
										currentUrl = primaryUrls[i];
									} else {
										currentUrl = primaryUrls[i];
									}

								}
								break;
							}
						}
					}
				}
				if (!isMatched) {
					currentUrl = "";
				}
			}
		}
		if (entryType == R.id.newUserRegister_button){
			registerRequested = true;
		}
		// baseUrl keeps the address before GetUserInfo.FmtUrl rewrites currentUrl in loadPage; the
		// login cases rebuild URLs from this copy.
		baseUrl = currentUrl;
		loadPage();
	}

	/**
	 * Posts code 22 rather than showing the dialog directly, so callers on any thread are handled
	 * on the UI thread.
	 */
	final void showLoading() {
		handler.sendEmptyMessage(22);
	}

	final void hideLoading() {
		handler.sendEmptyMessage(23);
	}
	
	/**
	 * Marks a login as running before asking LoginServiceUtil to start it; handler case 27 clears
	 * the flag.
	 */
	final void startWebLogin() {
		loginInProgress = true;
		loginHelper.doLogin();
	}
	
	/**
	 * Sets both login flags, then opens the user center with btn "1" and the current page address
	 * as "oldurl".
	 */
	final void openUserCenter() {
		loginInProgress = true;
		loginPending = true;
		Intent intent = new Intent(this, UserCenterFragmentNew.class);
		intent.putExtra("btn", "1");
		intent.putExtra("oldurl", currentUrl);
		startActivity(intent);
	}

	/**
	 * Closes any open user center, opens the main screen with "falg" set to "2", and finishes this
	 * page.
	 */
	final void openMainPage() {
		if (UserCenterFragmentNew.instance != null) {
			UserCenterFragmentNew.instance.finish();
		}
		Intent intent = new Intent();
		intent.setClass(SelectCityActivity.this, MainFragmentNew.class);
		intent.putExtra("falg", "2");
		startActivity(intent);
		this.finish();
	}
	
	final void requestLogout() {
		handler.sendEmptyMessage(18);
	}
	/**
	 * On API levels above 10 it opens the general settings screen, on older ones the wireless
	 * settings screen.
	 */
	final void openNetworkSettings() {
		Intent wirelessSettingsIntent;
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			wirelessSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			wirelessSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		startActivity(wirelessSettingsIntent);
	}
	/**
	 * Creates the non-cancelable loading dialog only once, formats currentUrl, and starts the load
	 * before applying settings and clients. Every call re-registers the clients and the bridge,
	 * and onResume makes such a call after a register request.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadPage() {
		if (null == loadingDialog) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}
		currentUrl = GetUserInfo.FmtUrl(this, currentUrl);
		webView = (WebView) findViewById(R.id.selectCityWebView);
		webView.loadUrl(currentUrl);
		WebSettings mSettings = webView.getSettings();
		mSettings.setJavaScriptEnabled(true); 
		mSettings.setSupportZoom(true);//设置缩放
		mSettings.setBuiltInZoomControls(true); 
		mSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mSettings.setPluginState(WebSettings.PluginState.ON);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even an expired one, before going to the
		// network.
		mSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setWebViewClient(new CustomWebViewClient(this));
		// The bridge receives this activity and is exposed to page scripts as window.jsbridge.
		webView.addJavascriptInterface(new SelectCityJsBridge(this), "jsbridge");
	}
	
	/**
	 * id must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
	 */
	public void openGameList(String id) {
		Intent gameIntent = new Intent(this, GameListActivity.class);
		gameIntent.putExtra("type", Integer.parseInt(id));
		startActivity(gameIntent);
	}
	/**
	 * Shows the shared dialog, then swaps in the show_dialog layout; OK opens gameUrl with
	 * ACTION_VIEW, and both buttons dismiss the dialog.
	 */
	public void showDownloadDialog(String message, boolean isShowCancel, final int gameOrduomi, final String gameUrl) {
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.show_dialog);
		TextView dialogsMessage = (TextView) win.findViewById(R.id.dialogsMessage_show);
		dialogsMessage.setText(message);
		Button dialogsbtn_ok = (Button) win.findViewById(R.id.dialogsbtn_ok_show);
		dialogsbtn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameUrl));
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
		Button dialogbtn_cancel = (Button) win.findViewById(R.id.dialogbtn_cancel_show);
		dialogbtn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	public void openDownloadManager() {
		startActivity(new Intent(this, DownloadManagerActivity.class));
	}
	
	/**
	 *关闭当前Activity 
	 */
	public void closeActivity(){
		this.finish();
	}
	
	/**
	 * Posts code 41, so DownloadHelper.play runs on the UI thread; id1 must be numeric.
	 */
	public void setMusicIdAndPlay(String id1){
		musicId = Integer.parseInt(id1);
		handler.sendEmptyMessage(41);
	}
	/**
	 * 点击歌曲播放
	 */
	public void playMusic(String id1){
		// On the car Wi-Fi the argument is a page path: musicUrl keeps it whole and the id is its
		// last segment minus ".html", so "a/b/123.html" gives 123. Otherwise the argument must be
		// the numeric id itself; case 40 then starts playback.
		if(wifiFlag == 1){
			musicUrl = id1;
			String[] ids = id1.split("/");
			id1 = ids[ids.length-1].replace(".html", "");
		}
		musicId = Integer.parseInt(id1);
		handler.sendEmptyMessage(40);
	}
	
	public void finishActivity(){
		this.finish();
	}
	
	/**
	 * Car Wi-Fi flag, 0 or 1, set in initViews; like every field initializer it runs before
	 * onCreate despite its position.
	 */
	int wifiFlag = 0;
	//退出登录确认框
	public void showLogoutDialog(String message) {
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.show_dialog);
		TextView dialogsMessage = (TextView) win.findViewById(R.id.dialogsMessage_show);
		dialogsMessage.setText(message);
		Button dialogsbtn_ok = (Button) win.findViewById(R.id.dialogsbtn_ok_show);
		dialogsbtn_ok.setText("退出登录");
		dialogsbtn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the main screen and finishes this page before posting code 17; the logout
				// still runs because finishing does not clear the handler's queue.
				openMainPage();
				handler.sendEmptyMessage(17);//确认退出登录
				alertDialog.dismiss();
			}
		});
		Button dialogbtn_cancel = (Button) win.findViewById(R.id.dialogbtn_cancel_show);
		dialogbtn_cancel.setText("稍后再说");
		dialogbtn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Rebinds every popup listener on each call so they capture this musicId. The panel's empty
	 * click listener consumes taps inside it, so only taps on the surrounding overlay hide the
	 * popup. The like action asks the page to run addFavorites and is hidden on the car Wi-Fi.
	 */
	public void showMusicDialog(final String musicId){
		musicDialogLayout = (RelativeLayout)findViewById(R.id.music_dialog_layout);
		musicDialogLayout.setVisibility(View.VISIBLE);
		musicDialogLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				musicDialog.startAnimation(hideAnimation);
			}
		});
		musicDialog = (LinearLayout)findViewById(R.id.music_dialog);
		musicDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		TextView cancel = (TextView)findViewById(R.id.music_dialog_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				musicDialog.startAnimation(hideAnimation);
			}
		});
		LinearLayout musicPlay = (LinearLayout)findViewById(R.id.music_dialog_play);
		musicPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectCityActivity.this, PlayMusicActivityNew.class);
				// parseInt throws on a non-numeric id; the "newMusic" extra is added only once a
				// list has been parsed.
				intent.putExtra("id", Integer.parseInt(musicId));
				if(musicList!= null)
					intent.putExtra("newMusic", true);
				startActivity(intent);
				musicDialog.startAnimation(hideAnimation);
				
			}
		});
		LinearLayout like = (LinearLayout)findViewById(R.id.music_dialog_like);
		like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:addFavorites('"+musicId+"')");
			}
		});
		NetWorkUtils networkUtil = new NetWorkUtils();
		String currentwifiName = NetWorkUtils.getWifiSSID(this);
		
		if (!"".equals(currentwifiName) && currentwifiName != null) {
			if (currentwifiName.contains(getResources().getString(R.string.car_wifi_name))) {
				like.setVisibility(View.GONE);
			}
		}
		//音乐列表弹出框动画
		musicDialog.startAnimation(showAnimation);
	}
	
	/**
	 * Returns whatever MusicPlayService.getMusicState reports right away; startService is
	 * asynchronous, so the service may not have started yet.
	 */
	public boolean startMusicService() {
		startService(new Intent(this,
				MusicPlayService.class));
		return MusicPlayService.getMusicState();
	}
	
	/**
	 * 播放当前音乐
	 */
	public void playCurrentMusic(){
		startService(new Intent(this,
				MusicPlayService.class));
		// A playingId of -2 is passed as -1; the result still goes through playMusic, so on the
		// car Wi-Fi "-1" becomes both musicUrl and the id.
		playMusic((MusicPlayService.playingId == -2 ? -1 : MusicPlayService.playingId)+"");
	}
	
	public void initAnimations() {
		// Slides the panel up from one full height below into place over 400 ms and keeps it there
		// through fillAfter.
		showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f); 
		showAnimation.setFillAfter(true); 
		showAnimation.setDuration(400); 
		
		// Slides the panel down by its own height over 400 ms; when it ends the overlay goes GONE,
		// which lets onBackPressed fall through to the page again.
		hideAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);		
		hideAnimation.setDuration(400);	
		hideAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				musicDialogLayout.setVisibility(View.GONE);
			}
		});
	}
	
	public void backOnClick(View v) {
		onBackPressed();
	}

	/**
	 * Back first closes an open music popup. Otherwise it dismisses the loading dialog, created in
	 * loadPage during onCreate, and either finishes when finishOnBack is set, then resets it, or
	 * asks the page to run its returnBack script.
	 */
	@Override
	public void onBackPressed() {
		if (musicDialogLayout != null && musicDialogLayout.getVisibility() == View.VISIBLE) {
			musicDialog.startAnimation(hideAnimation);
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (finishOnBack) {
				finish();
				finishOnBack = false;
			} else {
				webView.loadUrl("javascript:returnBack()");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each manual reload decrements reloadCount, which starts at -2.
		case R.id.reloadBtn:
			reloadLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			reloadCount--;
			webView.reload();//重新加载
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the layout must be set before
		// initViews looks up its views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);
		instance = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialogs here avoids leaking windows tied to this activity; the WebView is
		// detached, hidden and destroyed last and must not be used afterwards.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (instance != null) {
			instance = null;
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		webView.removeAllViews();
		webView.setVisibility(View.GONE);
		webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page's timer scripts are stopped here and restarted in onResume, so the two calls
		// stay paired.
		webView.loadUrl("javascript:closeTimer()");
		// Adds the time since lastResumeTime: resumed at 1000 ms and paused at 4000 ms with a
		// total of 500 gives 3500.
		totalForegroundTime = System.currentTimeMillis() - lastResumeTime + totalForegroundTime;
		webView.loadUrl("javascript:stopCountTime()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
		webView.loadUrl("javascript:startTimer()");
		String userName = sessionStore.getValue("sessionID", "userName", "");
		// The branches are exclusive and in priority order. With no Wi-Fi SSID a settings prompt
		// appears. Otherwise, unless suppressResumeActions is set, only the first matching action
		// runs: a stored intent once logged in, then playback for pendingAction 1 or 2 with a
		// non-zero musicId, then a register reload.
		if (!isWifiConnected(this)) {
			new DialogUtils(this).showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
		} else if (!suppressResumeActions) {
			if (pendingIntent != null && userName != null && !"".equals(userName)) {
				startActivity(pendingIntent);
				pendingIntent = null;
			} else if (pendingAction == 1 && musicId != 0) {
				pendingAction = 0;
				musicDownloader.playWithUrl(musicId + "", musicUrl);
			} else if (pendingAction == 2 && musicId != 0) {
				pendingAction = 0;
				musicDownloader.play(musicId + "");
			} else if (registerRequested) {
				registerRequested = false;
				loadPage();
			}
		}
		webView.loadUrl("javascript:startCountTime()");
	}
}
