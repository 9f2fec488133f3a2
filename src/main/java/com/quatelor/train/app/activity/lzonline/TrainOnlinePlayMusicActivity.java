/*
 * Music player screen that starts MusicPlayService, asks MusicServiceUtil to fetch a track and
 * reacts to the replies that arrive on mHandler. A successful reply fills in the title, singer and
 * image, hands the built audio URL to the service, and records user actions. Message 4 starts a
 * 400 ms timer that posts progress updates back to the same handler. Play, previous, next and
 * reload go ahead only if GetUserInfo.checkSSIDWork passes or the stored iSWhiteListUser flag is
 * 1. Two extra buttons open a confirm dialog that fetches app details through GetAppDetail and
 * then starts AppDownServer. The static instance field points at the live screen until back is
 * pressed.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.GetAppDetail;
import com.quatelor.train.app.activity.util.MusicServiceUtil;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles the player controls, the reload button
 * and the two download buttons.
 */
public class TrainOnlinePlayMusicActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout reLoayout;
	public static final int GET_MUSIC_SUCCESS = 0;
	private final int UPDATE_SEEKBAR = 1, PLAY_NEW = 2;
	/**
	 * Id of the track shown; -1 means no track was passed in, and the player controls then get no
	 * click listener.
	 */
	private int musicId;
	private ImageView singer_img, music_last, music_play, music_next,
			music_loop;
	private TextView music_name, singer_name, current_time, total_time;
	private SeekBar music_seekbar;
	/**
	 * Local copy of the play mode (0, 1 or 2), kept in step with MusicPlayService.loopType in
	 * onResume and onActivityResult.
	 */
	private int loopType;
	private ImageLoader imageLoader;
	private MusicServiceUtil musicServiceUtil;
	DisplayMetrics dm = new DisplayMetrics();
	private RelativeLayout bodyLayout;

	/**
	 * get music fault
	 */
	public static final int GET_MUSIC_FAILT = 3;
	SharedPreferenceUtils shaUtils;
	/**
	 * When 1, tracks are loaded from CAR_MUSIC_FILE_URL plus the id plus ".html" through
	 * loadMusicData, and the playback gate is skipped.
	 */
	int sationType = 0;
	/**
	 * Server id of the current track, taken from the JSON reply; it stays empty until the first
	 * successful load, which decides which user actions get sent.
	 */
	private String id = "";
	/**
	 * Static pointer to the current screen, set in onCreate and cleared in onBackPressed.
	 */
	public static TrainOnlinePlayMusicActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_music_player_layout);
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		// The intent may give a track id. Unless "newMusic" is true, the id is replaced by the
		// service's playingId so that the track already playing is shown again.
		musicId = getIntent().getIntExtra("id", -1);
		shaUtils = new SharedPreferenceUtils(this);
		boolean isNewMusic = getIntent().getBooleanExtra("newMusic", false);
		Intent intents = new Intent(this, MusicPlayService.class);
		startService(intents);
		imageLoader = ImageLoader.getInstance(this);
		// MusicServiceUtil gets mHandler, so all of its results come back as messages handled
		// below.
		musicServiceUtil = new MusicServiceUtil(this, mHandler);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		instance = this;
		// init() must run before the playback request, because the handler's replies write into
		// the views it looks up.
		init();
		if (musicId != -1) {
			if (!isNewMusic) {
				musicId = MusicPlayService.playingId;
			}
			if (GetUserInfo.checkSSIDWork(this)
					|| 1 == shaUtils.getValue("userinfo", "iSWhiteListUser", 0)) {
				// The waiting dialog is closed by the GET_MUSIC_SUCCESS and GET_MUSIC_FAILT
				// branches.
				showWaitingDialog(this, false);
				musicServiceUtil.playMusic(musicId);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the progress TimerTask so it no longer posts to mHandler after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timert.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (MusicPlayService.loopType) {
		case 0:
			music_loop.setImageResource(R.drawable.loop);
			loopType = 0;
			break;
		case 1:
			music_loop.setImageResource(R.drawable.random);
			loopType = 1;
			break;
		case 2:
			music_loop.setImageResource(R.drawable.singleloop);
			loopType = 2;
			break;
		default:
			break;
		}
		// 用户行为
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/music/detail");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		// A track detail action is sent here only after a track has loaded once. Before that, the
		// GET_MUSIC_SUCCESS branch sends it while id is still empty.
		if (id != null && !"".equals(id)) {
			userActionGame = new UserActionGame();
			userActionGame.setType("0");
			userActionGame.setPid(musicId + "");
			userActionGame.setPageurl("/music/detail");
			if (TrainOnMainNewFragment.instance != null) {
				userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
				userActionGame
						.setLocation(TrainOnMainNewFragment.instance.location);
			}
			UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		}
	}

	/**
	 * Looks up the views and wires the listeners. The four player controls react only when musicId
	 * is not -1.
	 */
	public void init() {
		View aboutBackLayout = findViewById(R.id.aboutBackLayout);
		aboutBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// 点击歌曲列表
		View aboutListLayout = findViewById(R.id.aboutListLayout);
		// Offline, shows a dialog that reports to mHandler. Online, opens the track list, and its
		// choice comes back through onActivityResult.
		aboutListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GetUserInfo getUserInfo = new GetUserInfo();
				if (!getUserInfo.checkNet(TrainOnlinePlayMusicActivity.this)) {
					DialogUtils dialogUtils = new DialogUtils(
							TrainOnlinePlayMusicActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
							mHandler);
				} else {
					Intent intent = new Intent();
					intent.setClass(TrainOnlinePlayMusicActivity.this,
							TrainOnlineMusicListActivity.class);
					intent.putExtra("trainno",
							getIntent().getStringExtra("trainno"));
					intent.putExtra("musicId", musicId);
					startActivityForResult(intent, 0);
				}
			}
		});
		singer_img = (ImageView) findViewById(R.id.singer_img);
		music_last = (ImageView) findViewById(R.id.music_last);
		music_last.setOnClickListener(musicId == -1 ? null : this);
		music_play = (ImageView) findViewById(R.id.music_play);
		music_play.setOnClickListener(musicId == -1 ? null : this);
		music_next = (ImageView) findViewById(R.id.music_next);
		music_next.setOnClickListener(musicId == -1 ? null : this);
		music_loop = (ImageView) findViewById(R.id.music_loop);
		music_loop.setOnClickListener(musicId == -1 ? null : this);
		music_name = (TextView) findViewById(R.id.music_name);
		// Limits the title to 90% of the screen width, for example 972 px on a screen 1080 px
		// wide.
		music_name.setMaxWidth(dm.widthPixels * 9 / 10);
		singer_name = (TextView) findViewById(R.id.singer_name);
		current_time = (TextView) findViewById(R.id.current_time);
		total_time = (TextView) findViewById(R.id.total_time);
		music_seekbar = (SeekBar) findViewById(R.id.music_seekbar);
		music_seekbar.setOnSeekBarChangeListener(new ProcessBarListener());

		reLoayout = (LinearLayout) findViewById(R.id.reloadLayout);
		bodyLayout = (RelativeLayout) findViewById(R.id.music_player_bodyLayout);
		LinearLayout reloadBackLayout_music_player = (LinearLayout) findViewById(R.id.reloadBackLayout_music_player);
		reloadBackLayout_music_player.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView reloadBtn = (TextView) findViewById(R.id.reloadBtn);
		reloadBtn.setOnClickListener(this);

		findViewById(R.id.singer_more).setOnClickListener(this);
		findViewById(R.id.music_more).setOnClickListener(this);
	}

	/**
	 * Track length in ms from the last UPDATE_SEEKBAR message, which the timer task sends back
	 * with each update.
	 */
	private int duration;

	private Timer timer;
	private TimerTask timert;

	/**
	 * Turns milliseconds into "mm:ss". For 3725000 ms: 3725 s gives minute 62 and second 5, then
	 * minute %= 60 keeps 2, so the result is "02:05"; whole hours are dropped.
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Receives messages from MusicServiceUtil, MusicPlayService, the timer task, dialogs and
	 * GetAppDetail, so every view update runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The seekbar max is the duration in ms, so progress is a position in ms that
			// onStopTrackingTouch can pass straight to playTo.
			case UPDATE_SEEKBAR:
				duration = msg.getData().getInt("duration");
				int currentPosition = msg.getData().getInt("currentPosition");
				int bufferCount = msg.getData().getInt("bufferCount");
				music_seekbar.setMax(duration);
				music_seekbar.setProgress(currentPosition);
				music_seekbar.setSecondaryProgress(bufferCount);
				current_time.setText(ShowTime(currentPosition));
				total_time.setText(ShowTime(duration));
				break;
			// Plays the track id given in the message, using the same sationType and gate check as
			// reload and onActivityResult.
			case PLAY_NEW:
				musicId = msg.getData().getInt("id");
				if (sationType == 1) {
					musicServiceUtil.loadMusicData(Constants.CAR_MUSIC_FILE_URL
							+ musicId + ".html");
				} else if (!GetUserInfo
						.checkSSIDWork(TrainOnlinePlayMusicActivity.this)
						&& 1 != shaUtils
								.getValue("userinfo", "iSWhiteListUser", 0)) {
					new WebViewServiceUtil(TrainOnlinePlayMusicActivity.this).updateDialog(
							"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
							"确定");
				} else {
					musicServiceUtil.playMusic(musicId);
				}
				break;
			// Replaces any running timer so that only one task posts updates. The task runs on the
			// timer thread and only posts a message; it reads the position only while
			// MusicPlayService.mp is non-null.
			case 4:
				if (timer != null) {
					timer.cancel();
					timert.cancel();
				}
				timer = new Timer();
				timert = new TimerTask() {
					@Override
					public void run() {
						if (MusicPlayService.mp != null) {
							// 定时更新进度条
							Message msg = mHandler.obtainMessage();
							msg.what = UPDATE_SEEKBAR;
							Bundle bundle = new Bundle();
							bundle.putInt("duration", duration);
							bundle.putInt("currentPosition",
									MusicPlayService.getCurrentPosition());
							// The secondary progress is given the duration, so the buffer bar
							// always shows full.
							bundle.putInt("bufferCount", duration);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				};
				timer.schedule(timert, 0, 400);
				break;
			// Clears the screen back to its empty state and removes the control listeners, the
			// same state as musicId == -1 in init.
			case 5:
				if (timer != null) {
					timer.cancel();
					timert.cancel();
				}
				music_name.setText("");
				singer_name.setText("");
				current_time.setVisibility(View.GONE);
				total_time.setVisibility(View.GONE);
				singer_img.setImageResource(R.drawable.music_no_singer);
				music_seekbar.setProgress(0);
				music_seekbar.setSecondaryProgress(0);
				music_play.setImageResource(R.drawable.play);
				music_last.setOnClickListener(null);
				music_play.setOnClickListener(null);
				music_next.setOnClickListener(null);
				music_loop.setOnClickListener(null);
				break;
			// msg.obj is a JSON string whose "music" field is itself a JSON string holding mname,
			// singer, singerimg, mpath and id. If any of these keys is missing, the catch below
			// sends GET_MUSIC_FAILT.
			case GET_MUSIC_SUCCESS:
				cancelWaitingDialog();
				String musicResult = msg.obj.toString();
				try {
					JSONObject music1 = new JSONObject(musicResult);
					JSONObject music = new JSONObject(music1.getString("music"));
					music_name.setText(music.getString("mname"));
					singer_name.setText(music.getString("singer"));
					music_play.setImageResource(R.drawable.pause);
					if (!TextUtils.isEmpty(music.getString("singerimg"))) {
						imageLoader.load(singer_img,
								music.getString("singerimg"),
								R.drawable.music_no_singer);
					}
					// The audio URL is the TRAIN_ONLINE_DOWN base plus "/files/musics/" plus
					// mpath.
					String musicUrl = Constants.TRAIN_ONLINE_DOWN
							+ "/files/musics/" + music.getString("mpath");
					// Sends the type "0" detail action only for the first track; from then on,
					// onResume sends it.
					if (id == null || id.equals("")) {
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setType("0");
						userActionGame.setPid(music.getString("id"));
						userActionGame.setPageurl("/music/detail");
						if (TrainOnMainNewFragment.instance != null) {
							userActionGame
									.setAppkey(TrainOnMainNewFragment.instance.appkey);
							userActionGame
									.setLocation(TrainOnMainNewFragment.instance.location);
						}
						UserActionUtil.sendUserActionGame(
								TrainOnlinePlayMusicActivity.this,
								userActionGame, 5);
					}
					id = music.getString("id");
					Map<String, String> music_info = new HashMap<String, String>();
					music_info.put("id", musicId + "");
					music_info.put("music_name", music.getString("mname"));
					music_info.put("singer_name", music.getString("singer"));
					// The track is stored in the service list under musicId, not under the JSON
					// id.
					MusicPlayService.addToMusicList(musicId, music_info);
					MusicPlayService.playMusic(mHandler, musicUrl, musicId,
							music.getString("mname"), music.getString("singer"));
					// 用户行为
					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setType("601");
					userActionGame.setPid(id);
					userActionGame.setPageurl("/music/detail");
					if (TrainOnMainNewFragment.instance != null) {
						userActionGame
								.setAppkey(TrainOnMainNewFragment.instance.appkey);
						userActionGame
								.setLocation(TrainOnMainNewFragment.instance.location);
					}
					UserActionUtil.sendUserActionGame(
							TrainOnlinePlayMusicActivity.this, userActionGame, 5);
					boolean isPlaying = MusicPlayService.getMusicState();
					if (isPlaying) {
						music_play.setImageResource(R.drawable.pause);
					} else {
						music_play.setImageResource(R.drawable.play);
					}
					// Stops the old progress timer; a new one starts when message 4 arrives.
					if (timer != null) {
						timer.cancel();
						timert.cancel();
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog("音乐返回值异常：\n", e);
					mHandler.sendEmptyMessage(GET_MUSIC_FAILT);
				}
				break;
			// Hides the player body and shows the reload layout, whose reloadBtn retries the load
			// in onClick.
			case GET_MUSIC_FAILT:
				cancelWaitingDialog();
				reLoayout.setVisibility(View.VISIBLE);
				bodyLayout.setVisibility(View.GONE);
				break;
			// Message 42 carries the GetAppDetail reply as a JSON string.
			case 42:
				getDownApp((String) msg.obj);
				break;
			case 97:
				ShowMessage.showToast(TrainOnlinePlayMusicActivity.this,
						"下载失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Acts only on a non-empty reply whose status is 1. The "data" and "app" fields are nested
	 * JSON strings. The app is added to downGamelist with state 1 before its download starts. Any
	 * other status, or a JSON error, shows a failure toast; null or empty input does nothing.
	 */
	private void getDownApp(String jsonStr) {
		try {
			if (jsonStr != null && !"".equals(jsonStr)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				int status = jsonObj.getInt("status");
				if (status == 1) {
					JSONObject dataObj = new JSONObject(jsonObj
							.getString("data"));
					JSONObject appObj = new JSONObject(
							dataObj.getString("app"));
					String url = appObj.getString("appurl");
					GameInfoData gameInfoData = new GameInfoData();
					gameInfoData.appurl = url;
					gameInfoData.id = Integer
							.parseInt(appObj.getString("id"));
					gameInfoData.state = 1;
					gameInfoData.filesize = appObj.getString("filesize");
					gameInfoData.packagename = appObj.getString("package");
					gameInfoData.imgurl = appObj.getString("iconurl");
					gameInfoData.appname = appObj.getString("appname");
					downInfoData.downGamelist.add(gameInfoData);
					downAPPFile(appObj.getString("id"), url,
							appObj.getString("appname"));
				} else {
					ShowMessage.showToast(this, "下载失败，请重试！");
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ShowMessage.showToast(this, "下载失败，请重试！");
		}
	}
	
	/**
	 * Starts AppDownServer with the URL and name as extras, then also calls its static downInit
	 * with the same values, 0, and the id.
	 */
	public void downAPPFile(String id, String url, String AppName) {
		Intent i = new Intent();
		i.setClass(this, AppDownServer.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("DownAPPURL", url);
		i.putExtra("AppName", AppName);
		this.startService(i);
		AppDownServer.downInit(url, AppName, this, 0, id + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_play:
			// This gate is the same as the one for previous, next, reload, PLAY_NEW and
			// onActivityResult: it shows the notice dialog and stops unless checkSSIDWork passes
			// or iSWhiteListUser is 1.
			if (!GetUserInfo.checkSSIDWork(this)
					&& 1 != shaUtils
							.getValue("userinfo", "iSWhiteListUser", 0)) {
				new WebViewServiceUtil(this).updateDialog(
						"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
						"确定");
				return;
			}
			// playControl toggles playback and returns the new state, which picks the button icon.
			// A play action is reported only when playback resumes.
			boolean isPlaying = MusicPlayService.playControl();
			if (isPlaying) {
				music_play.setImageResource(R.drawable.pause);
				// 用户行为
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("601");
				userActionGame.setPid(id + "");
				userActionGame.setPageurl("/music/detail");
				if (TrainOnMainNewFragment.instance != null) {
					userActionGame
							.setAppkey(TrainOnMainNewFragment.instance.appkey);
					userActionGame
							.setLocation(TrainOnMainNewFragment.instance.location);
				}
				UserActionUtil.sendUserActionGame(this, userActionGame, 5);
			} else {
				music_play.setImageResource(R.drawable.play);
			}
			break;
		case R.id.music_last:
			if (!GetUserInfo.checkSSIDWork(this)
					&& 1 != shaUtils
							.getValue("userinfo", "iSWhiteListUser", 0)) {
				new WebViewServiceUtil(this).updateDialog(
						"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
						"确定");
				return;
			}
			// playNext takes 0 for the previous track and 1 for the next one. It returns false
			// when there is none, and a toast then says so.
			if (!MusicPlayService.playNext(0, mHandler)) {
				Toast.makeText(this, "已经是第一首了！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.music_next:
			if (!GetUserInfo.checkSSIDWork(this)
					&& 1 != shaUtils
							.getValue("userinfo", "iSWhiteListUser", 0)) {
				new WebViewServiceUtil(this).updateDialog(
						"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
						"确定");
				return;
			}
			if (!MusicPlayService.playNext(1, mHandler)) {
				Toast.makeText(this, "已经是最后一首了！", Toast.LENGTH_LONG).show();
			}
			break;
		// Retries the load for the current musicId after GET_MUSIC_FAILT and restores the player
		// body first.
		case R.id.reloadBtn:
			reLoayout.setVisibility(View.GONE);
			bodyLayout.setVisibility(View.VISIBLE);
			if (sationType == 1) {
				musicServiceUtil.loadMusicData(Constants.CAR_MUSIC_FILE_URL
						+ musicId + ".html");
			} else if (!GetUserInfo.checkSSIDWork(this)
					&& 1 != shaUtils
							.getValue("userinfo", "iSWhiteListUser", 0)) {
				new WebViewServiceUtil(this).updateDialog(
						"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
						"确定");
			} else {
				musicServiceUtil.playMusic(musicId);
			}
			break;
		case R.id.music_loop:
			// Steps through the modes in order 0 to 1 to 2 and back to 0, updates the icon, shows
			// a toast and pushes the new mode to the service.
			switch (loopType) {
			case 0:
				loopType = 1;
				music_loop.setImageResource(R.drawable.random);
				Toast.makeText(this, "随机播放", Toast.LENGTH_SHORT).show();
				MusicPlayService.setLoop(loopType);
				break;
			case 1:
				loopType = 2;
				music_loop.setImageResource(R.drawable.singleloop);
				Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
				MusicPlayService.setLoop(loopType);
				break;
			case 2:
				loopType = 0;
				music_loop.setImageResource(R.drawable.loop);
				Toast.makeText(this, "列表循环", Toast.LENGTH_SHORT).show();
				MusicPlayService.setLoop(loopType);
				break;
			default:
				break;
			}
			break;
		case R.id.singer_more:
			downOP("146");
			break;
		case R.id.music_more:
			downDM("38");
			break;
		default:
			break;
		}
	}
	
	private void downDM(String appId){
		downAppDialog(appId, "是否下载多米音乐");
	}
	private void downOP(String appId){
		downAppDialog(appId, "是否下载偶扑");
	}
	
	/**
	 * The custom layout is set on the window after show(), so it replaces the dialog's built-in
	 * content. The dialog cannot be closed by touching outside it.
	 */
	public void downAppDialog(final String id,String message) {
		final Dialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView content = (TextView) window
				.findViewById(R.id.dialogsMessage_show);
		content.setText(message);
		Button ok = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetUserInfo getUserInfo = new GetUserInfo();
				// Offline, the network dialog opens and this dialog stays up. Online, the app
				// detail for id is requested with results going to mHandler, and this dialog
				// closes.
				if (!getUserInfo.checkNet(TrainOnlinePlayMusicActivity.this)) {
					DialogUtils dialogUtils = new DialogUtils(TrainOnlinePlayMusicActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
							mHandler);
				} else {
					GetAppDetail getAppDetail = new GetAppDetail(
							TrainOnlinePlayMusicActivity.this, mHandler);
					getAppDetail.getDownDetail(id);
					alertDialog.dismiss();
				}
			}
		});
		Button cancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Gets the launch intent for packageName from PackageManager, starts it and closes this
	 * screen.
	 */
	public void openApp(String packageName) {
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent();
		// 通过包名获得启动该APP的Intent
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 from the track list is handled. The chosen id replaces musicId, or
		// musicId is kept if the intent has none. The listeners are then reattached and the track
		// is loaded through the same branches as reload.
		if (resultCode == 20) {
			musicId = data.getIntExtra("id", musicId);
			switch (MusicPlayService.loopType) {
			case 0:
				music_loop.setImageResource(R.drawable.loop);
				loopType = 0;
				break;
			case 1:
				music_loop.setImageResource(R.drawable.random);
				loopType = 1;
				break;
			case 2:
				music_loop.setImageResource(R.drawable.singleloop);
				loopType = 2;
				break;
			default:
				break;
			}
			music_last.setOnClickListener(musicId == -1 ? null : this);
			music_play.setOnClickListener(musicId == -1 ? null : this);
			music_next.setOnClickListener(musicId == -1 ? null : this);
			music_loop.setOnClickListener(musicId == -1 ? null : this);
			if (sationType == 1) {
				musicServiceUtil.loadMusicData(Constants.CAR_MUSIC_FILE_URL
						+ musicId + ".html");
			} else if (!GetUserInfo.checkSSIDWork(this)
					&& 1 != shaUtils
							.getValue("userinfo", "iSWhiteListUser", 0)) {
				new WebViewServiceUtil(this).updateDialog(
						"尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。",
						"确定");
			} else {
				musicServiceUtil.playMusic(musicId);
			}
		}
	}

	/**
	 * Seeks only when the drag ends, so moving the thumb does not seek at every step.
	 */
	class ProcessBarListener implements OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			MusicPlayService.playTo(seekBar.getProgress());
		}
	};

	@Override
	public void onBackPressed() {
		if (getIntent().getStringExtra("actionpage") != null
				&& !"".equals(getIntent().getStringExtra("actionpage"))) {
		}
		// Clears the static instance before finishing. When the screen was opened with actionpage
		// "ads", TrainOnInNewActivity is started in its place.
		instance = null;
		if (getIntent().getStringExtra("actionpage") != null
				&& "ads".equals(getIntent().getStringExtra("actionpage"))) {
			Intent intents = new Intent();
			intents.setClass(this, TrainOnInNewActivity.class);
			startActivity(intents);
		}
		finish();
		super.onBackPressed();
	}

	/**
	 * Handler for layouts that call goBack from a view; it runs the same path as the back key.
	 */
	public void goBack(View view) {
		onBackPressed();
	}

}
