/*
 * Plays a single movie in an Android activity over a MediaPlayer drawn on a SurfaceView, with
 * title, synopsis, seek bar, play/pause, fullscreen toggling and a promotional area. onCreate
 * measures the screen, builds the views and asks movieLoader for the movie, whose JSON reply
 * arrives as message 32 (or 33 on failure) on uiHandler and fills movieInfo. The player is created
 * only in surfaceCreated, which also starts a 400 ms timer; uiHandler case 2 uses the player's
 * position to drive the seek bar, time labels and loading spinner. Playback starts through
 * startOrResume, which reloads the stream via startPlayback on first play or after showPausedState
 * reset the player, and otherwise just resumes. Play time and progress are reported and saved in
 * onPause.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.pojo.MovieInfo;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 电影播放器：影片名称、简介、返回、播放、暂停、拖动进度、全屏等功能
 * 
 */
public class PlayMoviesActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Shown in place of videoContent when the movie info is empty or its load fails (uiHandler
	 * cases 32 and 33), and hidden again by the reload button.
	 */
	LinearLayout reloadLayout;// 加载失败时显示的图片布局

	private ImageView advImage;// 广告图片

	private LinearLayout backLayout;// 返回布局

	private TextView reloadButton;// 重新加载按钮

	private SurfaceView videoSurfaceView;// 视频播放窗口

	private SurfaceHolder surfaceHolder;// 画面持有者，用于实现视频的播放

	private ImageView movieViewPlayImage;// 点击开始按钮
	private LinearLayout playButtonLayout;// 播放布局
	private LinearLayout fullScreenLayout;// 全屏播放布局
	private LinearLayout contentBottom;
	private ImageView loadingImage;// 载入动画

	SeekBar progressSeekBar;// 进度条
	private Timer timer;

	LinearLayout videoController;// 视频总控制区

	ImageView playButtonImage;// 播放按钮
	private ImageView fullScreenImage;

	private AnimationDrawable loadingAnimation;// 缓进动画

	/**
	 * Each scheduleHideController call replaces this reference with a new task; earlier tasks
	 * still run on the timer.
	 */
	private TimerTask hideControllerTask;
	private TimerTask progressTask;

	/**
	 * Filled once in onCreate before initViews, which derives every size and the touch area from
	 * it.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();// 分辨率

	/**
	 * Tracks only what toggleOrientation last requested; it starts true and is not read back from
	 * the real configuration.
	 */
	private boolean isPortrait = true;// 是否竖屏

	private PowerManager.WakeLock wakeLock;// 控制屏幕

	private int thumbWidth;
	// 分辨率
	private int screenWidth;

	private int screenHeight;

	private int videoHeight;

	private TextView downloadLinkText;// 下载链接

	private RelativeLayout videoLayout;// 视频播放容器

	RelativeLayout lesLayout;// 爱奇艺广告

	RelativeLayout playingLayout;// 播放控制

	// 电影信息
	MovieInfo movieInfo;

	/**
	 * Bottom-left corner of the screen where a portrait touch closes the activity; built in
	 * initViews.
	 */
	private RectF touchArea;

	int movieId;

	com.quatelor.train.app.activity.util.MovieServiceUtil movieLoader;// 加载电影信息

	// 标题和简介
	TextView movieNameText;

	TextView movieIntroText;

	TextView playTimeText;// 播放时间

	TextView totalTimeText;// 总时间

	/**
	 * Position in ms passed to seekTo on every startPlayback; it starts at 0, so playback begins
	 * at the start unless it is changed.
	 */
	int seekPosition = 0;// 跳转的位置

	/**
	 * Forces the first startOrResume through startPlayback, because the player has no data source
	 * yet.
	 */
	private boolean firstPlay = true;// 是否是第一次播放

	private int clickCount = 0;

	/**
	 * History row for this movie from playHistoryDao; element 1 is formatted as a time in the
	 * resume prompt.
	 */
	int[] lastPlayRecord;

	private ImageView avrImage;

	Dialog alertDialog;// 弹出一个确认或取消的对话框

	private Bitmap progressThumbBitmap;// 点播时间拖动

	/**
	 * Set by showPausedState after the player is reset, so the next startOrResume must reload the
	 * stream instead of calling start(); a pause from the play button leaves it false.
	 */
	boolean isPlaybackPaused = false;// 是否暂停性播放

	QuateLorTrainDatabase playHistoryDao;// 数据库访问类
	/**
	 * Stamped by scheduleHideController; uiHandler case 3 hides the controller only once 4000 ms
	 * have passed since the latest stamp.
	 */
	long controllerShownTime = 0;
	/**
	 * Set when startPlayback begins; case 2 reports a stall only after 10000 ms from here.
	 */
	long playStartTime = 0;
	/**
	 * Set to true after the first stall report and not reset anywhere in this class, so a stall is
	 * reported at most once per activity.
	 */
	boolean bufferReported = false;
	/**
	 * These values equal the literal cases 2 and 3 in uiHandler, which compare against the numbers
	 * directly rather than these constants.
	 */
	private final int EVENT_BUFFER_LAG = 2;
	private final int EVENT_BUFFER_COMPLETE = 3;

	/**
	 * Start of the current playing stretch; 0 means playback never began, which onPause uses to
	 * skip the time report.
	 */
	private long segmentStartTime = 0;
	/**
	 * Milliseconds actually played, added to whenever a stretch ends by pausing; onPause sends it
	 * in seconds.
	 */
	private long totalPlayedTime = 0;

	RelativeLayout videoContent;

	String deviceModel;
	String sourceUrl;
	String sourcePath;

	/**
	 * Stays null until surfaceCreated builds it, so the methods that use it depend on the surface
	 * having been created.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * 隐藏和显示状态栏
	 * 
	 * @param full
	 */
	private void setFullScreenFlag(boolean full) {
		// The window attribute flag and FLAG_LAYOUT_NO_LIMITS are set or cleared together, so
		// leaving fullscreen undoes exactly what entering it did.
		if (full) {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * 启动播放任务
	 */
	private void startPlayback() {
		// Clearing the pause flag here keeps case 2 updating progress for the new stream.
		isPlaybackPaused = false;
		playStartTime = System.currentTimeMillis();
		try {
			String url = "http://hls.example/" + movieInfo.getPath();

			// Reset brings the player back to idle, which setDataSource requires even after a
			// previous stream or a pause.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous, so the seek and start below only run once the stream's
			// header is ready or an exception has been thrown.
			mediaPlayer.prepare();

			// 制造跳转
			mediaPlayer.seekTo(seekPosition);
			mediaPlayer.start();

			// 如果视频大于10小时，表示加载错误
			if (mediaPlayer.getDuration() > 10 * 3600 * 1000) {
				// A duration over 10 * 3600 * 1000 = 36,000,000 ms (10 hours) is treated as a
				// failed load: the player is stopped and showPausedState resets it and shows the
				// play overlay.
				mediaPlayer.stop();
				showPausedState();
			} else {
				// A valid stream opens a new timing stretch and attaches the prepared, buffering
				// and completion listeners.
				segmentStartTime = System.currentTimeMillis();
				mediaPlayer.setOnPreparedListener(new MoviePreparedListener(this));
				mediaPlayer.setOnBufferingUpdateListener(new MovieBufferingListener(this));
				mediaPlayer.setOnCompletionListener(new MovieCompletionListener(this));
			}

		} catch (Exception e) {
			// Any failure in reset, source, prepare or start lands here; the spinner is hidden and
			// the paused state lets the user retry by pressing play.
			FileUtil.writeExceptionLog("视频播放器异常：\n", e);
			e.printStackTrace();
			setLoading(false);
			showPausedState();
			Toast.makeText(this, "视频加载失败，请稍后重试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 将ms时间转换为 hh：mm：ss 时间格式
	 * 
	 * @param time
	 * @return
	 */
	public String formatTime(int time) {
		// Integer division truncates to whole seconds and hours are not wrapped, e.g. 3725000 ms
		// gives 3725 s, 62 min, 1 h, then 5 s and 2 min after the remainders, so "01:02:05".
		int seconds = time / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;

		seconds = seconds % 60;
		minutes = minutes % 60;

		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		Intent intent = getIntent();
		// -1 is the id used when the intent carries no "id" extra; it is still passed to the
		// loader and database.
		movieId = intent.getIntExtra("id", -1);

		// The loader gets uiHandler, where the movie info results are handled as messages 32 and
		// 33.
		movieLoader = new com.quatelor.train.app.activity.util.MovieServiceUtil(this, uiHandler);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		thumbWidth = screenWidth / 4;
		// On a 1080x1920 portrait screen the video box is 1920 / 4 = 480 px high;
		// onConfigurationChanged restores this height when returning to portrait.
		videoHeight = screenHeight / 4;// 默认视频高为1/4屏幕高

		// Left 0, top height - height/16, right width/6, bottom height: on 1080x1920 that is the
		// 180 x 120 px patch from (0,1800) to (180,1920).
		touchArea = new RectF(0, displayMetrics.heightPixels
				- (displayMetrics.heightPixels / 16), displayMetrics.widthPixels / 6,
				displayMetrics.heightPixels);

		// One dialog is created here and reused by every showConfirmDialog call.
		alertDialog = new AlertDialog.Builder(this).create();

		videoContent = (RelativeLayout) findViewById(R.id.videoContent);

		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);

		backLayout = (LinearLayout) findViewById(R.id.aboutBackLayout);
		backLayout.setOnClickListener(this);// 点击监听

		reloadButton = (TextView) findViewById(R.id.reloadBtn);
		reloadButton.setOnClickListener(this);

		contentBottom = (LinearLayout) findViewById(R.id.contentBottom);

		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		videoLayout.getLayoutParams().height = videoHeight;

		videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
		surfaceHolder = videoSurfaceView.getHolder();// 获得画面持有对象
		surfaceHolder.setKeepScreenOn(true); // 播放时保持屏幕常亮
		surfaceHolder.addCallback(this);

		playingLayout = (RelativeLayout) findViewById(R.id.isPlaying);

		videoController = (LinearLayout) findViewById(R.id.videoController);

		playButtonLayout = (LinearLayout) findViewById(R.id.playButtonMovie);
		playButtonLayout.setOnClickListener(this);// 点击监听

		// 拖动进度条
		progressSeekBar = (SeekBar) findViewById(R.id.progressBar1);
		progressSeekBar = (SeekBar) findViewById(R.id.progressBar1);
		progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));// 监听播放进度条拖动

		// 用图片来创建一个拖动时的进度条
		progressThumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_img);
		// The thumb is scaled to a square of width/15 px, e.g. 72 x 72 on a 1080-wide screen.
		progressThumbBitmap = Bitmap.createScaledBitmap(progressThumbBitmap,
				(displayMetrics.widthPixels / 15), displayMetrics.widthPixels / 15, true);
		BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), progressThumbBitmap);

		progressSeekBar.setThumb(thumbDrawable);

		// 显示播放时间和总时间
		playTimeText = (TextView) findViewById(R.id.playTimeTV);
		totalTimeText = (TextView) findViewById(R.id.totalTimeTV);
		// 全屏按钮
		fullScreenLayout = (LinearLayout) findViewById(R.id.fullScreenButton);
		fullScreenLayout.setOnClickListener(this);

		// 播放图片
		playButtonImage = (ImageView) findViewById(R.id.playButtonImg);

		fullScreenImage = (ImageView) findViewById(R.id.fullScreenImage);

		loadingImage = (ImageView) findViewById(R.id.loading_anim);
		loadingImage.setBackgroundResource(R.anim.loading_anim);
		// The loading image's background is the animation, so setLoading can start and stop it
		// through this reference.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

		movieNameText = (TextView) findViewById(R.id.movieNameTV);
		movieIntroText = (TextView) findViewById(R.id.movieIntro);

		lesLayout = (RelativeLayout) findViewById(R.id.lesLayout);

		avrImage = (ImageView) findViewById(R.id.avrImageView);
		avrImage.setOnClickListener(new AvrImageClickListener(this));

		// 爱奇艺软件下载链接
		downloadLinkText = (TextView) findViewById(R.id.letvdownlink);
		downloadLinkText.setOnClickListener(this);

		movieViewPlayImage = (ImageView) findViewById(R.id.movie_view_play);
		movieViewPlayImage.setOnClickListener(this);

		advImage = (ImageView) findViewById(R.id.movie_adv_img);
		advImage.setOnClickListener(this);
	}

	/**
	 * 弹出自定义对话框，即提示框
	 * 
	 * @param Message
	 */
	@SuppressLint("NewApi")
	public void showConfirmDialog(String Message, int which) {
		// The dialog is shown before its window content is replaced, so the custom layout set
		// below takes the place of the built-in one.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();

		window.setContentView(R.layout.show_dialog);
		TextView messages = (TextView) window.findViewById(R.id.dialogsMessage_show);
		messages.setText(Message);
		Button btnOK = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		// which is handed to both button listeners; callers pass 0 for the download prompt and 1
		// for the resume prompt.
		btnOK.setOnClickListener(new ConfirmOkClickListener(this, which));// 监听——确定

		Button btnCancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		btnCancel.setOnClickListener(new DialogCancelClickListener(this, which));// 监听——取消
	}

	/**
	 * 设置loading的动画
	 * 
	 * @param isLooding
	 */
	public void setLoading(boolean isLooding) {
		// A buffer event is sent only when the spinner goes from hidden to shown, playback is past
		// position 0 and the duration is under 36,000,000 ms, so repeated calls while already
		// loading send nothing.
		if (isLooding) {
			if (loadingImage.getVisibility() != View.VISIBLE
					&& mediaPlayer.getCurrentPosition() != 0
					&& mediaPlayer.getDuration() < 36000000) {
				String url = "movie/buffer/" + movieId + "/" + deviceModel;
				UserActionUtil.sendUserNewAction(PlayMoviesActivity.this, url);
			}
			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
		} else {
			loadingImage.setVisibility(View.GONE);
			loadingAnimation.stop();
		}
	}

	public boolean isAppInstalled(String pkgName) {
		// Null or empty names count as not installed; otherwise the lookup throwing
		// NameNotFoundException means absent.
		if ((pkgName == null) || ("".equals(pkgName))) {
			return false;
		}
		try {
			this.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 保存进度
	 */
	public void saveProgress() {
		// Progress holds the playback position in ms, since case 2 sets the seek bar max to the
		// duration; a position of 0 is not saved.
		int progress = progressSeekBar.getProgress();
		if (progress != 0) {
			playHistoryDao.saveRecord(movieId, 1, progress);
		}
	}

	/**
	 * 弹出确认提示框
	 * 
	 * @param Message
	 */
	public void showSureDialog(String Message) {
		final AlertDialog alert;
		// Unlike showConfirmDialog, each call builds a new dialog, which is passed to the OK
		// listener.
		alert = new AlertDialog.Builder(this).create();
		alert.show();
		alert.setCanceledOnTouchOutside(false);

		Window window = alert.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView message = (TextView) window.findViewById(R.id.dialogMessage_sure);
		message.setText(Message);
		Button btnOK = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		btnOK.setOnClickListener(new SureDialogOkListener(this, alert));

	}

	/**
	 * 设置爱奇艺广告区的显示
	 */
	public void updateAdVisibility() {
		// The promo area shows only when the checked package is missing and the play overlay is
		// hidden, i.e. while playing.
		if (!isAppInstalled("com.qiyi.video") && playingLayout.getVisibility() != View.VISIBLE) {
			lesLayout.setVisibility(View.VISIBLE);
		} else {
			lesLayout.setVisibility(View.GONE);
		}
	}

	public void showPausedState() {
		// Resetting the player and setting isPlaybackPaused makes the next startOrResume go
		// through startPlayback with a fresh data source.
		mediaPlayer.reset();
		isPlaybackPaused = true;
		playingLayout.setVisibility(View.VISIBLE);
		playButtonImage.setImageResource(R.drawable.movie_play);
	}

	public void startOrResume() {
		// Before message 32 has filled movieInfo there is no path to play, so the user only gets a
		// wait notice.
		if (movieInfo == null) {
			Toast.makeText(this, "影片信息获取中，请稍后...", Toast.LENGTH_LONG).show();
			return;
		}
		UserActionUtil.sendUserNewAction(PlayMoviesActivity.this, "movie/click/play/" + movieId);
		segmentStartTime = System.currentTimeMillis();
		MusicPlayService.stopMusic();
		playingLayout.setVisibility(View.GONE);
		playButtonImage.setImageResource(R.drawable.movie_pause);
		// Both flags are plain booleans, so | gives the same result as ||; either one means the
		// player holds no usable stream.
		if (firstPlay | isPlaybackPaused) {
			firstPlay = false;
			isPlaybackPaused = false;
			// 首次播放，或者继续播放
			setLoading(true);
			startPlayback();
		} else {
			// 正常暂停播放暂停中的片源
			mediaPlayer.start();
		}
		updateAdVisibility();
	}

	public void toggleOrientation() {
		// Landscape also hides the status bar; the flag flips after the request, so two calls
		// return to portrait.
		if (isPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
			setFullScreenFlag(true);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
			setFullScreenFlag(false);
		}
		isPortrait = !isPortrait;
	}

	public void scheduleHideController() {
		// Earlier tasks are not cancelled; every call only refreshes controllerShownTime, which
		// the hide check compares against. It is stamped before scheduling, so this task finds
		// at least 4000 ms elapsed.
		controllerShownTime = System.currentTimeMillis();
		hideControllerTask = new HideControllerTask(this);
		timer.schedule(hideControllerTask, 4000);
	}

	@Override
	public void onBackPressed() {
		// In landscape, back first returns to portrait instead of closing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toggleOrientation();
		} else {
			finish();
		}
	}

	/**
	 * 对具体的点击事件的响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutBackLayout: {
			finish();
			break;
		}
		case R.id.movie_adv_img:
			// Progress is saved before the dialog so the position is kept if the user leaves for
			// the download.
			saveProgress();
			if (!isAppInstalled("com.qiyi.video")) {
				showConfirmDialog("下载爱奇艺手机客户端?", 0);
			}
			break;
		case R.id.reloadBtn:
			// Switches back to the content view and asks the loader again; the result comes back
			// through uiHandler.
			reloadLayout.setVisibility(View.GONE);
			videoContent.setVisibility(View.VISIBLE);
			movieLoader.loadData(movieId);
			break;
		case R.id.movie_view_play:
			startOrResume();
			break;
		case R.id.playButtonMovie:
			if (mediaPlayer.isPlaying()) {
				// Pausing closes the current stretch, adding its length to totalPlayedTime before
				// the player stops.
				totalPlayedTime += (System.currentTimeMillis() - segmentStartTime);
				mediaPlayer.pause();
				String url = "movie/click/pause/" + movieId;
				UserActionUtil.sendUserNewAction(PlayMoviesActivity.this, url);
				lesLayout.setVisibility(View.GONE);
				playingLayout.setVisibility(View.VISIBLE);
				playButtonImage.setImageResource(R.drawable.movie_play);
			} else {
				startOrResume();
			}
			break;
		case R.id.fullScreenButton:
			toggleOrientation();
			break;
		case R.id.letvdownlink:
			if (!isAppInstalled("com.qiyi.video")) {
				showConfirmDialog("下载爱奇艺手机客户端?", 0);
			} else {
				Toast.makeText(this, "您已安装爱奇艺手机客户端", 0).show();
			}
			break;
		}
	}

	/**
	 * 监听全屏和小屏
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait restores the fixed width and height from initViews and puts the controller back
		// below the video.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentBottom.setVisibility(View.VISIBLE);
			videoController.setVisibility(View.VISIBLE);

			videoLayout.getLayoutParams().width = screenWidth;
			videoLayout.getLayoutParams().height = videoHeight;

			surfaceHolder.setFixedSize(screenWidth, videoHeight);
			surfaceHolder.setSizeFromLayout();

			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) videoController
					.getLayoutParams();
			relParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			relParams.addRule(RelativeLayout.BELOW, R.id.videoLayout);// 添加控制层

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape gives the video box new MATCH_PARENT params and overlays the controller on
			// its bottom edge, then schedules it to hide.
			contentBottom.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			videoLayout.setLayoutParams(params);

			// The metrics were read once in onCreate, so width and height are swapped here to give
			// landscape dimensions when the activity started in portrait.
			surfaceHolder.setFixedSize(screenHeight, screenWidth);
			surfaceHolder.setSizeFromLayout();

			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) videoController
					.getLayoutParams();
			relParams.addRule(RelativeLayout.BELOW, 0);
			relParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoLayout);
			scheduleHideController();
		}

	}

	/**
	 * onCreate函数是本Activity第一次被加载的时候所要执行的动作.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 界面加载
		setContentView(R.layout.play_films_layout);

		// Must run before initViews, which reads displayMetrics for every size.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		playHistoryDao = QuateLorTrainDatabase.getInstance(this);
		deviceModel = android.os.Build.MODEL;
		// 停止后台音频服务
		MusicPlayService.stopMusic();

		initViews();

		// movieId is set by initViews, so the load must follow it.
		movieLoader.loadData(movieId);

		segmentStartTime = 0;
		totalPlayedTime = 0;
		// The timer is made here; scheduleHideController, used only after touches or a rotation,
		// schedules on it.
		timer = new Timer();
	}

	/**
	 * onDestroy函数为本Activity正式销毁之前所需要执行的动作.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 首先将媒体播放器重设一下，然后对其进行释放
		mediaPlayer.reset();
		// Releasing after reset frees the native player; the field is nulled so case 2 skips its
		// null-checked update.
		mediaPlayer.release();
		mediaPlayer = null;

		progressTimer.cancel();
		progressTask.cancel();
		timer.cancel();

		// 推出时，将surfaceHolder解除回调
		surfaceHolder.removeCallback(this);

		progressThumbBitmap.recycle();
	}

	/**
	 * onPause为本Activity由可见到不可见时需要执行的动作.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// 累计应用在前台的时间
		long timeDelta = System.currentTimeMillis() - SelectCityActivity.lastResumeTime;
		// Adds the time since the last onResume to the foreground total kept in static fields of
		// SelectCityActivity.
		SelectCityActivity.totalForegroundTime += timeDelta;

		// Reports only if playback ever started; a running stretch is closed first so time played
		// up to now is counted.
		if (segmentStartTime != 0) {

			if (mediaPlayer.isPlaying()) {
				totalPlayedTime += (System.currentTimeMillis() - segmentStartTime);
			}

			// 报告总时间
			String url = "time/movie/play/" + movieId + "/" + (totalPlayedTime / 1000);
			UserActionUtil.sendUserNewAction(PlayMoviesActivity.this, url);
		}

		// Leaving the screen always pauses and shows the play overlay, so playback resumes only
		// when the user presses play.
		mediaPlayer.pause();

		playingLayout.setVisibility(View.VISIBLE);
		playButtonImage.setImageResource(R.drawable.movie_play);

		if (wakeLock != null) {
			wakeLock.release();// 释放屏幕唤醒锁
		}

		// Saved last, after the pause, from the seek bar position set by the latest update tick.
		saveProgress();
	}

	/**
	 * onResume函数为本Activity由不可见到可见时需要执行的动作.
	 * 例如从下一个Activity切换回来的时候，这个函数会被调用
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Paired with the foreground total that onPause adds to.
		SelectCityActivity.lastResumeTime = System.currentTimeMillis();

		// 锁屏使屏幕不关闭
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "");
		// A new bright-screen lock is taken on every resume and released in onPause, keeping the
		// screen on while this activity is visible.
		wakeLock.acquire();// 获得屏幕唤醒状态

		lesLayout.setVisibility(View.GONE);
	}

	/**
	 * 横屏时触摸显示控制区；竖屏时点击左下角区域退出
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In landscape any touch shows the controller, lifts the promo area above it and restarts
		// the 4000 ms hide countdown.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoController.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) lesLayout
					.getLayoutParams();
			relParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			relParams.addRule(RelativeLayout.ABOVE, R.id.videoController);
			scheduleHideController();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				&& touchArea.contains(event.getX(), event.getY())) {
			if (clickCount < 1) {
				clickCount++;
			}
			// A portrait touch inside touchArea closes the activity.
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 屏幕的效果
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	/**
	 * 效果构造的地方
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player is created once, on the first surface; later surfaces only get it attached as
		// the display again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.reset();
		}

		mediaPlayer.setDisplay(surfaceHolder);

		// The old timer is cancelled so a recreated surface does not leave two update timers
		// running.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTask = new ProgressUpdateTask(this);
		// Schedules the update task at once and every 400 ms afterwards.
		progressTimer.schedule(progressTask, 0, 400);
	}

	/**
	 * 效果 销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// With the surface gone there is nothing to draw into, so playback is paused.
		mediaPlayer.pause();
	}

	private Timer progressTimer;

	/**
	 * 事件响应，接收影片信息和播放进度
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Case 32 carries the movie JSON as a string, 33 marks a failed load, 2 is a progress
			// tick and 3 is the controller hide check.
			switch (msg.what) {

			case 32:

				String data = (String) msg.obj;
				try {
					// An empty reply means no such movie and shows the reload layout.
					if (data.equals("")) {
						Toast.makeText(getApplicationContext(), "无该影片信息！", Toast.LENGTH_LONG)
								.show();
						reloadLayout.setVisibility(View.VISIBLE);
						videoContent.setVisibility(View.GONE);
					} else {

						// 如果直播源正常，隐藏加载错误显示
						reloadLayout.setVisibility(View.GONE);
						videoContent.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject(data);
						// The movie object is stored as a JSON string under "moives" and is parsed
						// a second time; missing keys throw and are logged below.
						JSONObject moviesObject = new JSONObject(jsonObject.getString("moives"));
						movieInfo = new MovieInfo();
						movieInfo.setId(movieId);
						movieInfo.setTitle(moviesObject.getString("vname"));
						movieInfo.setPath(moviesObject.getString("ivpath"));
						movieInfo.setImgURL(moviesObject.getString("vimg"));
						movieInfo.setDescribe(moviesObject.getString("vdetail"));
						movieNameText.setText(movieInfo.getTitle());
						movieIntroText.setText("影片简介：" + movieInfo.getDescribe());

						lastPlayRecord = playHistoryDao.getRecord(movieId);
						// With a saved position, the user is asked whether to continue; the dialog
						// uses which = 1.
						if (lastPlayRecord != null) {
							// 如果有历史播放记录，询问是否从该点接续播放
							String position = formatTime(lastPlayRecord[1]);
							String info = "上次播放到" + position + "\n是否继续播放？";
							showConfirmDialog(info, 1);
						}
					}
				} catch (Exception e) {
					FileUtil.writeExceptionLog("电影详情返回值异常：\n", e);
					e.printStackTrace();
				}
				break;
			case 33: {
				// Load failure: only the reload layout is shown, so the user can retry.
				reloadLayout.setVisibility(View.VISIBLE);
				videoContent.setVisibility(View.GONE);
				break;
			}

			case 2:
				// Skipped while paused-and-reset or after release, when the player has no valid
				// position.
				if (mediaPlayer != null && !isPlaybackPaused) {

					int currentPos = mediaPlayer.getCurrentPosition();
					int totalTime = mediaPlayer.getDuration();

					// 防止其他事项为主的时间污染时间条
					if (totalTime <= 36000000) {

						// A position equal to the one 400 ms earlier while playing means a stall,
						// so the spinner is shown; any change hides it.
						if (lastPosition == currentPos) {

							if (mediaPlayer.isPlaying()) {

								// A stall is reported once, only if still at 0 ms 10000 ms or more
								// after startPlayback.
								if (!bufferReported
										&& System.currentTimeMillis() - playStartTime >= 10000
										&& currentPos == 0) {
									String url = "movie/buffer/" + movieId + "/" + deviceModel;
									UserActionUtil.sendUserNewAction(PlayMoviesActivity.this, url);
									bufferReported = true;
								}
								setLoading(true);
							}
						} else {
							setLoading(false);
						}
						// Stored for the next tick's comparison.
						lastPosition = currentPos;

						// 播放时间
						playTimeText.setText(formatTime(currentPos));
						totalTimeText.setText("/" + formatTime(totalTime));
						// Max is set before progress so a position beyond the old max is not
						// clamped.
						progressSeekBar.setMax(totalTime);
						progressSeekBar.setProgress(currentPos);
					}

				}
				break;
			case 3:
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					long timeDelta = System.currentTimeMillis() - controllerShownTime;
					// Older hide tasks find less than 4000 ms since the latest stamp and do
					// nothing, so only the newest hides the controller.
					if (timeDelta >= 4000) {
						// 如果屏幕是横屏，全屏模式时面板隐藏
						videoController.setVisibility(View.GONE);
						RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) lesLayout
								.getLayoutParams();
						relParams.addRule(RelativeLayout.ABOVE, 0);
						relParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoLayout);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Position seen by the previous case 2 tick; 0 until the first update.
	 */
	int lastPosition = 0;

}
