/*
 * Hosts one WebView for a portal site and routes page callbacks and background results through a
 * single Handler that is keyed by message codes. onCreate calls initComponents, which builds the
 * helpers, picks the start address from intent extras or from a table keyed by a view id, and
 * calls loadCurrentUrl to configure the WebView and attach the "jsbridge" interface. Handler cases
 * parse JSON replies for login, playlists, favorites, gift codes and app downloads. They then
 * either reload the page with an sId parameter or hand a song or video id to DownloadHelper.
 * onPause and onResume add to static online-time counters and call page timer functions. onResume
 * also replays a pending intent or download, or reloads the page.
 */
package com.quatelor.train.app.activity.lzonline;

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
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.UserCenterFragmentNew;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.DownloadHelper;
import com.quatelor.train.app.activity.util.LoginServiceUtil;
import com.quatelor.train.app.config.ConfigStore;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.service.AppDownloadService;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.CustomWebChromeClient;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领证在线webview界面
 */
@SuppressLint("JavascriptInterface")
public class TrainOnlineWebviewActivity extends Activity implements View.OnClickListener {
	/**
	 * Looked up again in every loadCurrentUrl call. onPause, onResume and many handler cases
	 * dereference it, so loadCurrentUrl must have run first; onCreate guarantees this through
	 * initComponents.
	 */
	WebView webView;
	DialogUtils dialogHelper;
	LinearLayout reloadLayout;
	private TextView reloadBtn;
	/**
	 * Filled by Integer.parseInt in setSongId or setDownloadId. Cases 40 and 41 and onResume pass
	 * it back as a string, and onResume treats 0 as no pending download.
	 */
	int downloadId;
	String downloadTitle;
	private QuateLorTrainDatabase appDatabase;
	/**
	 * Rebuilt from scratch by cases 9, 11, 12 and 28, each time as maps with the keys id,
	 * music_name and singer_name.
	 */
	List<Map<String, String>> playlist;
	RelativeLayout musicDialogLayout;
	LinearLayout musicDialog;
	private TranslateAnimation slideInAnimation;
	TranslateAnimation slideOutAnimation;
	String selectedName;
	String selectedId;
	/**
	 * Static, so it is shared by every instance. startMusicLogin and openLogin set it; handler
	 * case 27 clears it.
	 */
	public static boolean pendingLogin = false;  //是否正在等待登录结果
	private LoginServiceUtil musicHelper;
	/**
	 * Checked before canFinish in onBackPressed, and reset to false once it has caused a finish.
	 */
	boolean finishOnBack = false;
	/**
	 * When false, back does not close the screen; it calls the page's returnBack() JavaScript
	 * function instead.
	 */
	boolean canFinish;//返回按钮是否直接执行finish方法
	String extraText;
	/**
	 * Parallel to defaultUrls and cityUrls: index i of this array picks index i of both address
	 * arrays, so all three must keep the same length and order (13 entries each).
	 */
	private int[] clickableIds = { R.id.menu_game, R.id.menu_movie, R.id.menu_profile_layout, R.id.mainadv1, R.id.mainadv2, R.id.mainadv3, R.id.mainadv4, R.id.suggestLayout, R.id.newUserRegister_button, R.id.agreeLink, R.id.login_button, R.id.menu_news, R.id.sv_musicMoreBtn };
	/**
	 * An entry of "a" means no address: the loop in initComponents breaks and leaves url
	 * unchanged.
	 */
	private String[] defaultUrls = { "http://app.portal.example:81/game/index", "http://app.portal.example:81/movie/index", "http://app.portal.example:81/Member/index", "a", "a", "a", "http://app.portal.example:81/task/index", "http://app.portal.example:81/member/useradvice", "http://app.portal.example:81/member/register", "http://app.portal.example:81/member/agree", "http://app.portal.example:81/index/indexbanner", "http://app.portal.example:81/news/index", "http://app.portal.example:81/music/index" };
	/**
	 * Used instead of defaultUrls only when the app id contains "10" or "11".
	 */
	private String[] cityUrls = { "http://app.portal.example:81//game/index", "http://app.portal.example:81//movie/index", "http://app.portal.example:81//Member/index", "a", "a", "a", "http://app.portal.example:81//task/index", "http://app.portal.example:81//member/useradvice", "http://app.portal.example:81//member/register", "http://app.portal.example:81//member/agree", "http://app.portal.example:81//index/indexbanner", "http://app.portal.example:81//news/index", "http://app.portal.example:81//music/index" };
	/**
	 * Cases 7 and 8 retry the login only while this is below 2, so at most two retries happen
	 * before the fallback screen opens.
	 */
	int loginRetryCount = 0;//登录重试计数器
	/**
	 * Read from the int extra "url" and matched against clickableIds.
	 */
	private int targetId = 0; //启动时传入的按钮id
	LoadingDialog loadingDialog = null;
	/**
	 * Replaced with the result of GetUserInfo.FmtUrl on every loadCurrentUrl call. openLogin sends
	 * it as "oldurl".
	 */
	String currentUrl = "";
	private boolean returnToUserCenter = false;
	int reloadCount = -2;
	/**
	 * Kept as resolved, before FmtUrl. Cases 7 and 24 add or replace the sId parameter on this
	 * value, not on currentUrl.
	 */
	String originalUrl = "";
	long startedAt = 0;
	private int unusedCounter = 0;
	/**
	 * A single dialog shared by showMusicDownloadDialog and showLogoutConfirm. Each one replaces
	 * the window content, so whichever is shown last wins.
	 */
	Dialog tipDialog;
	/**
	 * Inserted verbatim as the argument of the page's haveGift(...) call, so it must already be a
	 * valid JavaScript expression.
	 */
	String giftInfo;
	SharedPreferenceUtils sessionStore;
	//初始化组件并确定要加载的地址
	private void initComponents() {
		// Each helper is created only if it is still null, so existing instances survive a repeat
		// call. The handler already exists here because it is a field initializer, which runs
		// before onCreate.
		if (sessionStore == null) {
			sessionStore = new SharedPreferenceUtils(this);
		}
		if (downloadHelper == null) {
			downloadHelper = new DownloadHelper(this, handler);
		}
		if (dialogHelper == null) {
			dialogHelper = new DialogUtils(this);
		}
		if (appDatabase == null) {
			appDatabase = QuateLorTrainDatabase.getInstance(this);
		}
		if (musicHelper == null) {
			musicHelper = new LoginServiceUtil(this, handler);
		}
		// Resetting resumeTimeMillis to 0 is harmless because onResume sets it again before any
		// onPause can read it.
		canFinish = true;
		resumeTimeMillis = 0;
		totalOnlineTime = 0;
		startService(new Intent(this, AppDownloadService.class));
		// Must run before showMusicDialog or onBackPressed use the slide animations.
		initAnimations();

		// Created once here and reused by every later tipDialog call.
		tipDialog = new AlertDialog.Builder(this).create();

		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
		findViewById(R.id.aboutBackLayout).setOnClickListener(new AboutBackListener(this));

		reloadBtn = (TextView) findViewById(R.id.reloadBtn);
		reloadLayout.setVisibility(View.GONE);
		reloadBtn.setOnClickListener(this);
		// The "url" extra is an int view id, not an address. A direct address comes in the string
		// extra "advurl".
		targetId = getIntent().getIntExtra("url", 0);
		String url = getIntent().getStringExtra("advurl");
		getIntent().getBooleanExtra("isStation", true);
		// The table lookup runs only when no direct address was given. Example: targetId equal to
		// R.id.menu_news is found at index 11 and selects that entry of the chosen array.
		if ("".equals(url) || url == null) {
			String cityId = GetUserInfo.getAppIdFromMetaData(TrainOnlineWebviewActivity.this);
			int i = 0;
			for (; i < clickableIds.length; i++) {
				if (targetId == clickableIds[i]) {
					// The app id picks the array: "1102" contains "11" and selects cityUrls, while
					// a null, empty or "2345" id selects defaultUrls.
					if ("".equals(cityId) || cityId == null || (!cityId.contains("10") && !cityId.contains("11"))) {
						// Breaking here keeps i below the array length, so the empty-address
						// fallback below is skipped and url keeps the value it had from the extra.
						if ("a".equals(defaultUrls[i])) {
							break;
						}
						// Any entry that does not start with http is replaced by the fixed city
						// index address.
						if (!defaultUrls[i].startsWith("http")) {   // 拼接默认站点，判断是否有城市切换
							url = "http://m.portal.example/city/index";
							break;
						}
						if (defaultUrls[i].contains("?")) {
							url = defaultUrls[i];
						} else {
							url = defaultUrls[i];
						}
						break;
					} else {
						if ("a".equals(cityUrls[i])) {
							break;
						}
						if (!cityUrls[i].startsWith("http")) {   // 拼接默认站点，判断是否有城市切换
							url = "http://m.portal.example/city/index";
							break;
						}
						if (cityUrls[i].contains("?")) {
							url = cityUrls[i];
						} else {
							url = cityUrls[i];
						}
						break;
					}
				}
			}
			// 没有匹配的按钮时使用空地址
			if (i >= clickableIds.length) {
				url = "";
			}
		}
		// The register page is reloaded on the next onResume, so it refreshes after the user comes
		// back from another screen.
		if (targetId == R.id.newUserRegister_button) {
			reloadOnResume = true;
		}
		// The "URL" extra overrides both advurl and the table. One leading slash is stripped and
		// the portal base is prepended, so "/news/index" becomes base plus "news/index".
		if (getIntent().getStringExtra("URL") != null) {
			String receiveUrl = getIntent().getStringExtra("URL");
			DebugLog.log("receiveUrl", receiveUrl);
			if (receiveUrl.startsWith("/")) {
				receiveUrl = receiveUrl.replaceFirst("/", "");
			}
			url = "http://app.portal.example:81/" + receiveUrl;
		}
		// Both fields start with the same value. Only currentUrl is later reformatted by FmtUrl.
		currentUrl = url;
		originalUrl = url;
		loadCurrentUrl();
	}
	//处理页面和后台任务发来的消息
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialogHelper.sureDialog("确定", "尊敬的用户，该内容需要在指定wifi情况下免费敢看，感谢您的支持", handler);
				break;
			case 4:
				// Passes arg1 to ConfigStore.update.
				ConfigStore.update(msg.arg1);
				break;
			// The bundle string is {status, data}, and data is itself a JSON string. A status
			// other than 1 changes nothing.
			case 7: {
				//页面验证登录的返回值
				String feedback = msg.getData().getString("Login_feedback");
				try {
					JSONObject joFeedback = new JSONObject(feedback);
					int status = joFeedback.getInt("status");
					String feedbackData = joFeedback.getString("data");
					if (1 == status) {
						JSONObject joData = new JSONObject(feedbackData);
						sessionStore.saveStringValue("userinfo", "sId", joData.getString("sId"));
						// 拼接带sId的地址并加载
						String newUrl;
						// Example: "page?a=1" becomes "page?a=1&sId=N", and "page" becomes
						// "page?sId=N".
						if (!originalUrl.contains("sId")) {
							if (originalUrl.contains("?")) {
								newUrl = originalUrl + "&sId=" + joData.getString("sId");
							} else {
								newUrl = originalUrl + "?sId=" + joData.getString("sId");
							}
						} else {
							// Replaces the value after the first occurrence of "sId" up to the
							// next '&'. Example: "p?a=1&sId=old&b=2" becomes "p?a=1&sId=N&b=2";
							// when no '&' follows, nothing is appended after the new value.
							int sIdStart = originalUrl.indexOf("sId");
							int sIdEnd = originalUrl.indexOf('&', sIdStart);
							newUrl = originalUrl.substring(0, sIdStart) + "sId=" + joData.getString("sId") + (sIdEnd < 0 ? "" : originalUrl.substring(sIdEnd));
						}
						webView.loadUrl(newUrl);
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog("页面验证登录返回值异常：\n", e);
					// A reply that cannot be parsed triggers another login, at most twice, and
					// then the user center opens and this screen finishes.
					if (loginRetryCount < 2) {
						startMusicLogin();
						loginRetryCount++;
					} else {
						Intent loginIntent = new Intent();
						loginIntent.setClass(TrainOnlineWebviewActivity.this, UserCenterFragmentNew.class);
						startActivity(loginIntent);
						finish();
					}
				}
				break;
			}
			case 8: {
				// Shares loginRetryCount with case 7. The fallback opens the index screen but does
				// not finish this one.
				if (loginRetryCount < 2) {
					startMusicLogin();
					loginRetryCount++;
				} else {
					Intent indexIntent = new Intent();
					indexIntent.setClass(TrainOnlineWebviewActivity.this, TrainOnIndexActivity.class);
					startActivity(indexIntent);
				}
				break;
			}
			// The key "albumlsit" is spelled as the server sends it. Its value is a JSON array
			// string. The whole list is queued in MusicPlayService and its first id is played
			// through setSongId, which posts message 40. An empty array makes get(0) throw a
			// JSONException, which is caught, so nothing plays.
			case 9:
				String str = msg.obj.toString();
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(str);
					JSONArray jsonArray = new JSONArray(jsonobject.getString("albumlsit"));
					playlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object.getString("musicid"));
						map.put("music_name", object.getString("mname"));
						map.put("singer_name", object.getString("singer"));
						playlist.add(map);
					}
					MusicPlayService.addMoreMusic(playlist);
					JSONObject object1 = (JSONObject) jsonArray.get(0);
					String id = object1.getString("musicid");
					setSongId(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Posts LoginPromptTask and then shows a dialog whose button opens the user center.
			case 10: {
				//未登录时提示前往登录
				handler.post(new LoginPromptTask(handler));
				Intent loginIntent = new Intent();
				loginIntent.setClass(TrainOnlineWebviewActivity.this, UserCenterFragmentNew.class);
				dialogHelper.sureDialog(TrainOnlineWebviewActivity.this, false, "您还未登录，请登录后再使用此功能", loginIntent, "登录");
				break;
			}
			case 11:
				//喜欢列表中的歌曲，arg1为要播放的歌曲ID
				String str1 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(str1);
					JSONArray jsonArray = new JSONArray(jsonObject.getString("favorite"));
					playlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object.getString("musicid"));
						map.put("music_name", object.getString("mname"));
						map.put("singer_name", object.getString("singer"));
						playlist.add(map);
					}
					MusicPlayService.addMoreMusic(playlist);
					String id = msg.arg1 + "";
					setSongId(id);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);
					Toast.makeText(TrainOnlineWebviewActivity.this, "获取数据出错！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:
				String str5 = msg.obj.toString();
				JSONObject jsonobject4;
				try {
					jsonobject4 = new JSONObject(str5);
					// Same parsing as case 9, but the list is read from the key "musiclist".
					JSONArray jsonArray = new JSONArray(jsonobject4.getString("musiclist"));
					playlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object.getString("musicid"));
						map.put("music_name", object.getString("mname"));
						map.put("singer_name", object.getString("singer"));
						playlist.add(map);
					}
					MusicPlayService.addMoreMusic(playlist);
					JSONObject object = (JSONObject) jsonArray.get(0);
					String id = object.getString("musicid");
					setSongId(id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 13:
				Bundle bundle = msg.getData();
				int mtype = bundle.getInt("music_type");//为1时显示下载多米按钮
				// msg.obj is the song id that is handed to the panel's play and like listeners.
				showMusicDialog(msg.obj.toString(), mtype);
				break;
			// Add-to-favorites result: status 1 means added, -47 means already in the list, and
			// anything else means failure. Every path slides the panel out, so showMusicDialog
			// must have created musicDialog first.
			case 14:
				String str6 = msg.obj.toString();
				JSONObject jsonobject5;
				try {
					jsonobject5 = new JSONObject(str6);
					int status = jsonobject5.getInt("status");
					if (status == 1) {
						Toast.makeText(TrainOnlineWebviewActivity.this, "该歌曲已添加至喜欢列表", Toast.LENGTH_SHORT).show();
					} else if (status == -47) {
						Toast.makeText(TrainOnlineWebviewActivity.this, "您已添加该歌曲，请勿重复添加", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(TrainOnlineWebviewActivity.this, "添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
					musicDialog.startAnimation(slideOutAnimation);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(TrainOnlineWebviewActivity.this, "添加失败，请登录后重试", Toast.LENGTH_SHORT).show();
					musicDialog.startAnimation(slideOutAnimation);
				}
				break;
			case 17:
				//删除登录信息 跳转到登录页面
				String userName = sessionStore.getValue("sessionID", "userName", "");
				// Clears the stored name and sId and deletes the database row only when a user
				// name is stored. The user center opens either way.
				if (userName != null && !"".equals(userName)) {
					sessionStore.saveStringValue("sessionID", "userName", "");
					sessionStore.saveStringValue("userinfo", "sId", "");
					//删除用户数据库信息
					UsersRecordDaoImpl usersRecordDao = new UsersRecordDaoImpl(TrainOnlineWebviewActivity.this);
					usersRecordDao.execSql("delete from usesrecord where username=?", new String[] { userName });
				}
				Intent intent = new Intent();
				intent.setClass(TrainOnlineWebviewActivity.this, UserCenterFragmentNew.class);
				startActivity(intent);
				break;
			case 18:
				//退出登录确认
				showLogoutConfirm("您好，是否退出此次登录？");
				break;
			// Cases 22 and 23 are the targets of showLoading and hideLoading, so the dialog is
			// only ever touched on the handler's thread.
			case 22:
				loadingDialog.show();
				break;
			case 23:
				loadingDialog.dismiss();
				break;
			// Same sId rewrite as case 7, but the sId goes straight to the "userinfo"
			// SharedPreferences with commit(), and a parse failure is only logged, with no retry.
			case 24:
				//存储登陆成功的信息
				String loginString = msg.getData().getString("Login_feedback");
				try {
					JSONObject joLogin = new JSONObject(loginString);
					int code = joLogin.getInt("status");
					String data = joLogin.getString("data");
					if (1 == code) {
						JSONObject joData = new JSONObject(data);
						SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("sId", joData.getString("sId"));
						editor.commit();
						String newUrl;
						if (!originalUrl.contains("sId")) {
							newUrl = originalUrl + (originalUrl.contains("?") ? "&sId=" : "?sId=") + joData.getString("sId");
						} else {
							int sIdStart = originalUrl.indexOf("sId");
							int sIdEnd = originalUrl.indexOf('&', sIdStart);
							newUrl = originalUrl.substring(0, sIdStart) + "sId=" + joData.getString("sId") + (sIdEnd < 0 ? "" : originalUrl.substring(sIdEnd));
						}
						webView.loadUrl(newUrl);
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog("登录返回值异常：\n", e);
				}
				break;
			// Cases 25 and 26 open the type-1 download prompt; 36 and 37 open the type-2 prompt.
			// msg.obj is the app id.
			case 25:
				String appid = (String) msg.obj;
				showMusicDownloadDialog("确定下载爱奇艺客户端？", true, 1, appid);

				break;
			case 26:
				String appid1 = (String) msg.obj;
				showMusicDownloadDialog("确定下载爱奇艺客户端？", false, 1, appid1);
				break;
			case 27:
				// Cleared before resumeAfterLogin, so any code that runs during the resume already
				// sees that no login is pending.
				pendingLogin = false;
				downloadHelper.resumeAfterLogin();
				break;
			case 28:
				String profiles = msg.obj.toString();
				JSONObject object;
				try {
					object = new JSONObject(profiles);
					// Same parsing and play path as case 9.
					JSONArray jsonArray = new JSONArray(object.getString("albumlsit"));
					playlist = new ArrayList<Map<String, String>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object1 = (JSONObject) jsonArray.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object1.getString("musicid"));
						map.put("music_name", object1.getString("mname"));
						map.put("singer_name", object1.getString("singer"));
						playlist.add(map);
					}
					MusicPlayService.addMoreMusic(playlist);
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					String musicId = jsonObject.getString("musicid");
					setSongId(musicId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 29:
				Toast.makeText(TrainOnlineWebviewActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 30:
				openSettings();
				break;
			case 31:
				// pendingDownloadType was set by case 35 (value 1) or case 39 (value 2), and it
				// selects the detail page with id "38" or "42". It is reset to 0 so a later
				// message 31 opens nothing.
				if (pendingDownloadType == 1) {
					Intent intent2 = new Intent(TrainOnlineWebviewActivity.this, AppInfoDetailActivity.class);
					intent2.putExtra("id", "38");
					intent2.putExtra("type", 2);
					startActivity(intent2);
				} else if (pendingDownloadType == 2) {
					Intent intent2 = new Intent(TrainOnlineWebviewActivity.this, AppInfoDetailActivity.class);
					intent2.putExtra("id", "42");
					intent2.putExtra("type", 2);
					startActivity(intent2);
				}
				pendingDownloadType = 0;
				break;
			case 35:
				pendingDownloadType = 1;
				//提示音乐仅在指定wifi下播放
				dialogHelper.showDialog("您好，该音乐仅在连接@" + getResources().getString(R.string.wifi_name_show) + "环境下播放", "去设置", "\t去下载多米", handler);
				break;
			case 36:
				String musicid = (String) msg.obj;
				showMusicDownloadDialog("是否下载多米音乐", true, 2, musicid);
				break;
			case 37:
				String musicid1 = (String) msg.obj;
				showMusicDownloadDialog("是否下载多米音乐", false, 2, musicid1);
				break;
			case 39:
				pendingDownloadType = 2;
				//提示视频仅在指定wifi下播放
				dialogHelper.showDialog("您好，该视频仅在连接@" + getResources().getString(R.string.wifi_name_show) + "环境下播放", "去设置", "去下载爱奇艺", handler);
				break;
			// downloadId comes from setSongId for case 40 and from setDownloadId for case 41. Only
			// the music request also passes downloadTitle.
			case 40:
				downloadHelper.requestMusic(downloadId + "", downloadTitle);
				break;
			case 41:
				downloadHelper.requestVideo(downloadId + "");
				break;
			case 42:
				String appidstr = (String) msg.obj;
				//解析应用信息并开始下载
				downloadApp(appidstr);
				break;
			case 82:
				//保存选择的名称和id并登录
				Bundle b = msg.getData();
				if (b != null) {
					selectedName = b.getString("name", "");
					selectedId = b.getString("id", "");
					String urlString = (String) msg.obj;
					LoginServiceUtil loginToPick = new LoginServiceUtil(TrainOnlineWebviewActivity.this, handler);
					loginToPick.doLogin();
				}
				break;
			case 83:
				String jsString = (String) msg.obj;
				// msg.obj is evaluated as JavaScript in the current page.
				webView.loadUrl("javascript:" + jsString);
				break;
			case 97:
				ShowMessage.showToast(TrainOnlineWebviewActivity.this, "下载失败，请重试！");
				break;
			case 109:
				// msg.obj is an Object[] whose first element is JSON with "carnum" (the code
				// shown) and "hasrecive" (passed to showGiftDialog as the status).
				hideLoading();
				Object[] objects = (Object[]) msg.obj;
				String data = (String) objects[0];
				try {
					JSONObject obj = new JSONObject(data);
					String code = obj.getString("carnum");
					int picked = obj.getInt("hasrecive");
					showGiftDialog(code, picked);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 110:
				hideLoading();
				Toast toast = Toast.makeText(TrainOnlineWebviewActivity.this, "领取礼包失败！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Declared after the handler, but only assigned in initComponents, where it receives that
	 * handler.
	 */
	DownloadHelper downloadHelper;
	/**
	 * 显示确认框
	 */
	private void showSureDialog(String msg, boolean sure) {
		// show() comes before setContentView because AlertDialog installs its own layout when it
		// is first shown; content set earlier would be replaced.
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView dialogMessage = (TextView) window.findViewById(R.id.dialogMessage_sure);
		dialogMessage.setText(msg);
		Button dialogOk = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		dialogOk.setOnClickListener(new SureDialogOkListener(this, dialog));
	}

	/**
	 * 返回网络状态
	 */
	private boolean isNetworkAvailable(Context context) {
		// Counts the network as available only when NetWorkUtils.getWifiSSID returns a non-empty
		// name.
		new NetWorkUtils();
		String WifiName = NetWorkUtils.getWifiSSID(context);
		if ("".equals(WifiName) || WifiName == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 显示礼包弹出框
	 * @param cardnum 第一个参数为代金券卡号
	 * @param stauts  第二个参数为代金券状态
	 */
	private void showGiftDialog(String cardnum, int stauts) {
		// Only a status of 0 calls the page's haveGift JavaScript function. The copy and close
		// listeners each receive the dialog so they can dismiss it.
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.giftpack_dialog);
		LinearLayout copyBtn = (LinearLayout) window.findViewById(R.id.giftpack_copyBtn);
		ImageView closeBtn = (ImageView) window.findViewById(R.id.giftpack_closeBtn);
		TextView titleTv = (TextView) window.findViewById(R.id.giftpack_title_tv);
		TextView codeTv = (TextView) window.findViewById(R.id.giftpack_code_tv);
		RelativeLayout mlayout = (RelativeLayout) window.findViewById(R.id.giftpack_dialog_layout);
		codeTv.setText(cardnum);
		if (stauts == 0) {
			webView.loadUrl("javascript:haveGift(" + giftInfo + ")");
		}
		copyBtn.setOnClickListener(new GiftCopyListener(this, cardnum, mlayout, dialog));
		closeBtn.setOnClickListener(new GiftCloseListener(this, dialog));
	}

	/**
	 * 登录成功之后的操作 
	 */
	void onLoginSuccess(String userName, String pwd) {
		UsersRecordDaoImpl usersRecordDao = new UsersRecordDaoImpl(this);
		UsersRecord usersRecord = new UsersRecord();
		// A name of "undefined", as a JavaScript page may send it, is treated like a missing name
		// and nothing is stored.
		if (userName != null && !"".equals(userName) && !"undefined".equals(userName)) {
			usersRecord.setUsername(userName);
			usersRecord.setPwd(pwd);
			usersRecord.setUserId(userName);
			usersRecord.setLogin_status("1");
			usersRecordDao.insert(usersRecord);
		}
		if (UserCenterFragmentNew.instance != null) {
			UserCenterFragmentNew.instance.finish();
		}
		String oldUrl = getIntent().getStringExtra("oldurl");
		String btn = getIntent().getStringExtra("btn");
		String type = getIntent().getStringExtra("type");
		// For btn "4", the screen reached through WXEntryActivity reopens with the "URL" and
		// "sore" extras. Type "1" starts it directly; any other type first finishes the existing
		// instance.
		if ("4".equals(btn)) {
			if (type != null && !"".equals(type) && "1".equals(type)) {
				Intent intent2 = new Intent();
				intent2.setClass(TrainOnlineWebviewActivity.this, WXEntryActivity.class);
				intent2.putExtra("URL", getIntent().getStringExtra("URL"));
				intent2.putExtra("sore", getIntent().getStringExtra("sore"));
				startActivity(intent2);
			} else {
				WXEntryActivity.instance.finish();
				Intent intent = new Intent();
				intent.setClass(TrainOnlineWebviewActivity.this, WXEntryActivity.class);
				intent.putExtra("URL", getIntent().getStringExtra("URL"));
				intent.putExtra("sore", getIntent().getStringExtra("sore"));
				startActivity(intent);
			}

		}
		// Flags the game screen to reload its address, then this screen finishes.
		if (TrainGameMainActivity.instance != null) {
			TrainGameMainActivity.instance.needsUrlReload = true;
		}
		finish();
	}
	/**
	 * The ok and cancel labels are given to the button listeners, not shown as button text.
	 */
	final void showConfirmDialog(String str, String str2, String str3) {
		String str_ok = str2;
		String str_cancel = str3;
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialogMessage = (TextView) window.findViewById(R.id.dialogsMessage_show);
		dialogMessage.setText(str);
		Button dialogOk = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		dialogOk.setOnClickListener(new ShowDialogOkListener(this, dialog, str_ok));
		Button dialogCancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		dialogCancel.setOnClickListener(new ShowDialogCancelListener(this, dialog, str_cancel));
	}
	/**
	 * 发送短信
	 */
	final void sendSms(String msg) {
		// "smsto:" with no number opens the SMS composer with the body filled in, leaving the
		// recipient to the user.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}
	/**
	 * Expects {status, data}, where data holds an "app" JSON string with appurl, id, filesize,
	 * package, iconurl and appname. A null or empty argument does nothing and shows no message.
	 */
	final void downloadApp(String json) {
		try {
			if (json != null && !"".equals(json)) {
				JSONObject job;
				job = new JSONObject(json);
				int status = job.getInt("status");
				if (status == 1) {
					JSONObject object = new JSONObject(job.getString("data"));
					JSONObject applistObject = new JSONObject(object.getString("app"));
					String downAppURL = applistObject.getString("appurl");
					GameInfoData gameinfo = new GameInfoData();
					gameinfo.appurl = downAppURL;
					gameinfo.id = Integer.parseInt(applistObject.getString("id"));
					gameinfo.state = 1;
					gameinfo.filesize = applistObject.getString("filesize");
					gameinfo.packagename = applistObject.getString("package");
					gameinfo.imgurl = applistObject.getString("iconurl");
					gameinfo.appname = applistObject.getString("appname");
					// The item is added to the static download list with state 1 before the
					// service starts.
					downInfoData.downGamelist.add(gameinfo);
					String downAppname = applistObject.getString("appname");
					String aid = applistObject.getString("id");
					startAppDownload(aid, downAppURL, downAppname);
				} else {
					ShowMessage.showToast(this, "下载失败，请重试！");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ShowMessage.showToast(this, "下载失败，请重试！");
		}
	}
	private void doNothing() {

	}
	/**
	 * 处理服务回调动作
	 */
	final void handleServiceAction() {
		// Continues only when the "actionpage" extra equals "service".
		if (getIntent().getStringExtra("actionpage") == null || "".equals(getIntent().getStringExtra("actionpage")) || !"service".equals(getIntent().getStringExtra("actionpage"))) {
			return;
		}
		if (TrainOnServiceFragment.instance != null) {
			TrainOnServiceFragment.instance.launching = true;
			TrainOnServiceFragment.instance.startDataRefresh();
		}
	}
	/**
	 * 显示"正在加载"对话框
	 */
	final void showLoading() {
		handler.sendEmptyMessage(22);
	}
	/**
	 * 隐藏"正在加载"对话框
	 */
	final void hideLoading() {
		handler.sendEmptyMessage(23);
	}
	/**
	 * 标记等待登录并发起登录
	 */
	final void startMusicLogin() {
		// Set before doLogin so the flag is already true while the login is in progress. Case 27
		// clears it.
		pendingLogin = true;
		musicHelper.doLogin();
	}
	/**
	 * 前往登录页面
	 */
	final void openLogin() {
		pendingLogin = true;
		returnToUserCenter = true;
		Intent intent = new Intent();
		intent.setClass(TrainOnlineWebviewActivity.this, UserCenterFragmentNew.class);
		// The user center receives btn "1" and the current address as "oldurl".
		intent.putExtra("btn", "1");
		intent.putExtra("oldurl", currentUrl);
		startActivity(intent);
	}
	/**
	 * 显示退出登录对话框
	 */
	final void showLogoutDialog() {
		handler.sendEmptyMessage(18);
	}
	/**
	 * 打开设置
	 */
	final void openSettings() {
		Intent settingsIntent;
		// On SDK levels above 10, the general settings screen opens; otherwise the wireless
		// settings screen opens.
		if (Build.VERSION.SDK_INT > 10) {
			settingsIntent = new Intent(Settings.ACTION_SETTINGS);
		} else {
			settingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		}
		startActivity(settingsIntent);
	}
	/**
	 * 功能开发中
	 */
	final void showUnderDevelopment() {
		showSureDialog("功能开发中，敬请期待", false);
	}
	/**
	 * 加载网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadCurrentUrl() {
		// The loading dialog is created once and cannot be cancelled, so only message 23 or the
		// back key closes it.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(TrainOnlineWebviewActivity.this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}
		// FmtUrl is applied to currentUrl on every call, so a reload through reloadOnResume passes
		// the already formatted address through it again.
		currentUrl = GetUserInfo.FmtUrl(this, currentUrl);
		DebugLog.log("loadUrl", currentUrl);
		webView = (WebView) findViewById(R.id.selectCityWebView);
		webView.loadUrl(currentUrl);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale, and uses the network
		// only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setWebChromeClient(new CustomWebChromeClient());
		// New client and bridge objects are attached on every call. Page scripts reach JsBridge
		// under the name "jsbridge".
		webView.setWebViewClient(new WebViewClientHandler(this));
		webView.addJavascriptInterface(new JsBridge(this), "jsbridge");
	}
	/**
	 * 新开一个页面加载地址
	 * @param url
	 */
	public void openWebPage(String url) {
		// The new instance goes through the "URL" branch of initComponents, so url should be a
		// path relative to the portal.
		Intent intent2 = new Intent();
		intent2.setClass(TrainOnlineWebviewActivity.this, TrainOnlineWebviewActivity.class);
		intent2.putExtra("URL", url);
		startActivity(intent2);
	}
	/**
	 * 点击歌曲弹出框创建
	 */
	public void showMusicDialog(String id, int type) {
		// The panel is part of the activity layout, not a dialog. Once it is found,
		// musicDialogLayout is non-null, which onBackPressed checks.
		musicDialogLayout = (RelativeLayout) findViewById(R.id.music_dialog_layout);
		musicDialogLayout.setVisibility(View.VISIBLE);
		musicDialogLayout.setOnClickListener(new MusicDialogLayoutListener(this));
		musicDialog = (LinearLayout) findViewById(R.id.music_dialog);
		musicDialog.setOnClickListener(new MusicDialogClickListener(this));
		TextView cancelDialog = (TextView) findViewById(R.id.music_dialog_cancel);
		cancelDialog.setOnClickListener(new MusicDialogCancelListener(this));
		LinearLayout playDialog = (LinearLayout) findViewById(R.id.music_dialog_play);
		playDialog.setOnClickListener(new MusicDialogPlayListener(this, id));
		LinearLayout downloadDialog = (LinearLayout) findViewById(R.id.music_dialog_downdm);
		// A type of 1 shows the download row; any other value hides it.
		if (type == 1) {
			downloadDialog.setVisibility(View.VISIBLE);
			downloadDialog.setOnClickListener(new MusicDialogDownloadListener(this));
		} else {
			downloadDialog.setVisibility(View.GONE);
		}
		LinearLayout likeDialog = (LinearLayout) findViewById(R.id.music_dialog_like);
		likeDialog.setOnClickListener(new MusicDialogLikeListener(this, id));
		musicDialog.startAnimation(slideInAnimation);
	}
	/**
	 * 创建确认对话框
	 */
	public void showOkCancelDialog(String url, String message) {
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialogMessage = (TextView) window.findViewById(R.id.dialogsMessage_show);
		dialogMessage.setText(message);
		Button dialogOk = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		// The ok listener receives the url so it can act on it after confirmation.
		dialogOk.setOnClickListener(new DownloadOkListener(this, url, dialog));
		Button dialogCancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		dialogCancel.setOnClickListener(new DownloadCancelListener(this, dialog));
	}
	/**
	 * 启动应用下载服务
	 */
	public void startAppDownload(String appid, String appUrl, String appName) {
		Intent downAppService = new Intent();
		downAppService.setClass(this, AppDownServer.class);
		// Starts AppDownServer with the address and name as extras, then initialises it with a 0
		// argument and the id as a string.
		downAppService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		downAppService.putExtra("DownAPPURL", appUrl);
		downAppService.putExtra("AppName", appName);
		startService(downAppService);
		AppDownServer.downInit(appUrl, appName, TrainOnlineWebviewActivity.this, 0, "" + appid);
	}
	/**
	 * 下载确认框
	 * 分类  确定下载    取消下载
	 */
	public void showMusicDownloadDialog(String str, final boolean sure, final int type, final String appid) {
		// Reuses tipDialog. The type (1 or 2) and appid go to the ok listener.
		tipDialog.show();
		tipDialog.setCanceledOnTouchOutside(false);
		Window window = tipDialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialogMessage = (TextView) window.findViewById(R.id.dialogsMessage_show);
		dialogMessage.setText(str);
		Button dialogOk = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		dialogOk.setOnClickListener(new MusicDownloadOkListener(this, type, appid));
		Button dialogCancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		dialogCancel.setOnClickListener(new MusicDownloadCancelListener(this));
	}
	/**
	 * 打开下载管理界面
	 */
	public void openDownloadManager() {
		Intent downloadIntent = new Intent(this, TrainOnlineDownloadManagerActivity.class);
		startActivity(downloadIntent);
	}
	public void setDownloadId(String id) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id. Posting 41 requests
		// the video download.
		downloadId = Integer.parseInt(id);
		handler.sendEmptyMessage(41);
	}
	public void backOnClick(View view) {
		onBackPressed();
	}
	public void closeActivity() {
		// Same steps as finishActivity: notify the service screen first, then finish.
		handleServiceAction();
		finish();
	}
	public void setSongId(String id) {
		// Posting 40 requests the music download for this id, together with downloadTitle.
		downloadId = Integer.parseInt(id);
		handler.sendEmptyMessage(40);
	}
	public void finishActivity() {
		handleServiceAction();
		finish();
	}
	public void showLogoutConfirm(String message) {
		tipDialog.show();
		tipDialog.setCanceledOnTouchOutside(false);
		Window window = tipDialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView dialogMessage = (TextView) window.findViewById(R.id.dialogsMessage_show);
		dialogMessage.setText(message);
		Button dialogOk = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		// Replaces the shared layout's button labels with the logout texts.
		dialogOk.setText("退出登录");
		dialogOk.setOnClickListener(new LogoutOkListener(this));
		Button dialogCancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		dialogCancel.setText("稍后再说");
		dialogCancel.setOnClickListener(new LogoutCancelListener(this));
	}
	public boolean isMusicServiceRunning() {
		// startService does nothing extra if the service is already running, so the static state
		// can be read safely afterwards.
		startService(new Intent(this, MusicPlayService.class));
		return MusicPlayService.getMusicState();
	}
	public void playMusicService() {
		startService(new Intent(this, MusicPlayService.class));
		// A playingId of -2 is sent as "-1". Example: -2 gives "-1", and 57 gives "57".
		String id = (MusicPlayService.playingId == -2 ? -1 : MusicPlayService.playingId) + "";
		setSongId(id);
	}
	public void initAnimations() {
		// Slides from one own height below up to rest; fillAfter keeps the panel in place once the
		// animation ends.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setFillAfter(true);
		slideInAnimation.setDuration(400);
		// Slides from rest down by one own height over 400 ms. AnimationEndListener runs when the
		// animation ends.
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slideOutAnimation.setDuration(400);
		slideOutAnimation.setAnimationListener(new AnimationEndListener(this));
	}
	@Override
	public void onBackPressed() {
		// While the music panel is visible, back only slides it out. Otherwise it closes the
		// loading dialog, and finishOnBack is checked before canFinish.
		if (musicDialogLayout != null && musicDialogLayout.getVisibility() == View.VISIBLE) {
			musicDialog.startAnimation(slideOutAnimation);
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (finishOnBack) {
				finish();
				finishOnBack = false;
			} else {
				if (canFinish) {
					finish();
				} else {
					webView.loadUrl("javascript:returnBack()");
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloadBtn:
			// Swaps the error layout for the WebView and reloads the current page.
			reloadLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			reloadCount--;
			webView.reload();
			break;
		default:
			break;
		}
	}
	/**
	 * Static, so the online time adds up across instances. onPause adds the time since this value
	 * was set.
	 */
	public static long resumeTimeMillis;
	public static long totalOnlineTime = 0;
	/**
	 * Points to the most recently created instance and is set to null in onDestroy.
	 */
	public static TrainOnlineWebviewActivity current = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_city);
		current = this;
		initComponents();
		doNothing();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) loadingDialog.dismiss();
		// Clears the static reference so it no longer holds this activity.
		if (current != null) current = null;
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		webView.removeAllViews();
		webView.setVisibility(View.GONE);
		webView.destroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Example: resumed at 1000 ms and paused at 61000 ms adds 60000 to totalOnlineTime.
		webView.loadUrl("javascript:closeTimer()");
		long pauseTimeMillis = System.currentTimeMillis();
		totalOnlineTime += pauseTimeMillis - resumeTimeMillis;
		webView.loadUrl("javascript:stopCountTime()");
	}
	/**
	 * Started and set to null on the next onResume that has a network and a stored user name.
	 */
	private Intent pendingIntent = null;
	/**
	 * When true, onResume skips the pending intent, download and reload steps, but still calls the
	 * timer functions.
	 */
	public static boolean skipResumeAction = false;
	/**
	 * Set for the register page. Consumed once in onResume, which then calls loadCurrentUrl.
	 */
	public boolean reloadOnResume = false;
	/**
	 * 0 means none, 1 means music and 2 means video. It selects the detail page in case 31 and the
	 * resumed download in onResume.
	 */
	public int pendingDownloadType = 0;
	@Override
	protected void onResume() {
		super.onResume();
		// Stamped first, so the next onPause measures from this resume.
		resumeTimeMillis = System.currentTimeMillis();
		webView.loadUrl("javascript:startTimer()");
		String userName = sessionStore.getValue("sessionID", "userName", "");
		// Without a Wi-Fi name, only a settings dialog is shown. Otherwise, at most one branch
		// runs in this order: pending intent, music download, video download, reload.
		if (!isNetworkAvailable(this)) {
			DialogUtils dialogHelper = new DialogUtils(this);
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
		} else if (!skipResumeAction) {
			//判断用户是否登录
			if (pendingIntent != null && userName != null && !"".equals(userName)) {
				startActivity(pendingIntent);
				pendingIntent = null;
			} else if (pendingDownloadType == 1 && downloadId != 0) {
				downloadHelper.requestMusic(downloadId + "", downloadTitle);
			} else if (pendingDownloadType == 2 && downloadId != 0) {
				downloadHelper.requestVideo(downloadId + "");
			} else {
				if (reloadOnResume) {
					reloadOnResume = false;
					loadCurrentUrl();
				}
			}
		}
		// Runs on every resume, whichever branch was taken.
		webView.loadUrl("javascript:startCountTime()");
	}
}
