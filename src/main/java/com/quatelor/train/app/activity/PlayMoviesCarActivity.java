/*
 * Plays one movie on a screen laid out for car use: it loads the movie's details through
 * MovieServiceUtil, fills the detail views, offers to resume from a stored position, and streams
 * the file with a MediaPlayer drawn on a SurfaceView. Background work never touches views
 * directly; the detail loader and two Timers post messages to messageHandler, which updates the UI
 * on the main thread. Play, pause, leaving and completion each send a play record with a status
 * code through UserActionUtil, using static start and end times. Portrait shows the details under
 * a fixed-height player, while landscape fills the screen and hides the controls 3 seconds after
 * the last touch. The call order matters: onCreate builds the views and starts the detail load,
 * surfaceCreated creates the player and the progress timer, and playback starts only when the user
 * taps play after movieInfo is set.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.MovieServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.MovieInfo;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 车载版播放界面
 */
public class PlayMoviesCarActivity extends Activity implements
		SurfaceHolder.Callback, OnClickListener {
	/**
	 * Comes from the "url" intent extra; its last path segment supplies movieId, and the reload
	 * button requests details for it again.
	 */
	private String movieUrl;
	/**
	 * Parsed from the last URL segment with dots and "html" removed, so ".../123.html" becomes
	 * "123" and then 123; any other leftover text makes parseInt throw in initViews.
	 */
	int movieId;
	/**
	 * Stays null until message 32 parses the details; resumePlayback refuses to play while it is
	 * null.
	 */
	MovieInfo movieInfo;

	/* 视频相关 */
	RelativeLayout videoContentLayout;
	/**
	 * Visible whenever playback is paused or reset and hidden on play; updatePromoVisibility reads
	 * its visibility.
	 */
	RelativeLayout pauseOverlay;// 暂停播放时的蒙层
	LinearLayout controllerLayout;// 底部操作条
	/**
	 * In landscape its RelativeLayout rules switch between sitting above the controller and
	 * aligning to the video's bottom.
	 */
	RelativeLayout promoLayout;
	/**
	 * Replaces videoContentLayout when the details come back empty or message 33 arrives.
	 */
	LinearLayout reloadLayout;

	private RelativeLayout videoLayout;

	private LinearLayout bottomLayout; // 底部操作条layout

	private LinearLayout playButtonLayout; // 播放按钮layout

	private LinearLayout fullScreenLayout;// 全屏按钮layout

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private Bitmap thumbBitmap;

	ImageView playButtonImage; // 播放按钮图片

	private ImageView fullScreenImage; // 全屏按钮图片

	private ImageView loadingAnimView;
	private ImageView avatarImage;// 头像

	private AnimationDrawable loadingAnimation;

	/* 电影详情相关 */
	TextView movieNameText;
	TextView movieTypeText;
	TextView movieRolesText;
	TextView movieDirectorText;
	TextView movieIntroText;

	ImageView advImage; // 广告
	private ImageView moviePlayView;// 播放按钮
	private TextView reloadButton;

	/**
	 * Portrait-only tap region; a touch inside it finishes the activity.
	 */
	private RectF backArea;

	TextView playTimeText;
	TextView totalTimeText;
	SeekBar progressBar;
	private LinearLayout backButton;

	private SharedPreferenceUtils dbHelper;

	/**
	 * The what code for the once-a-second progress tick; it must stay distinct from 3, 32 and 33,
	 * which the same handler uses.
	 */
	private final int progressMessage = 2;

	/**
	 * 31 percent of the screen height, with the division done first: a height of 1920 gives 19 *
	 * 31 = 589 px.
	 */
	private int playerHeight;// 播放器的高

	private PowerManager.WakeLock wakeLock;

	/**
	 * Static, so every instance shares the value last read from preferences in onCreate.
	 */
	static String sessionId;

	private int screenHeight;
	private int screenWidth;

	MediaPlayer mediaPlayer;
	private final int hideControlsMessage = 3;

	/**
	 * Filled in onCreate before initViews, which reads its sizes.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Flipped only by toggleOrientation; back presses and touches check the current configuration
	 * instead.
	 */
	private boolean isPortrait = true;// 屏幕朝向

	private TimerTask progressTask, hideControlsTask;

	private Timer progressTimer, hideTimer;

	/**
	 * The first play must go through playMovie to load the source, and later resumes just restart
	 * the prepared player.
	 */
	private boolean firstPlay = true;

	private int exitCount;
	Dialog messageDialog;

	/**
	 * Index 1 holds a position in seconds, which is multiplied by 1000 before it is shown or used.
	 */
	int[] lastPlayRecord;

	QuateLorTrainDatabase playHistoryDao;

	String pendingCode;
	String pendingName;
	/**
	 * Start offset in milliseconds handed to seekTo in playMovie; the resume dialog sets it to the
	 * saved point or to 0.
	 */
	int seekPosition;
	private String deviceModel;

	/**
	 * These static values give playedSeconds for each report, as whole seconds between
	 * playStartTime and playEndTime.
	 */
	public static long playStartTime;
	public static Integer playedSeconds = 0;
	public static long playEndTime;

	/**
	 * Zero until playback starts, so onPause sends no record for a movie that never played.
	 */
	private long lastResumeTime;// 恢复时的时间
	private long totalPlayTime;

	/**
	 * Set when playMovie fails; it stops the progress ticks from reading the player and forces the
	 * next resume through playMovie again.
	 */
	boolean needsReload;
	/**
	 * Reset at the start of each playMovie call; both the stall check and the buffering rule
	 * measure elapsed time from it.
	 */
	long bufferStartTime;// 缓冲开始时间
	boolean playbackStalled;// 卡住了

	/**
	 * Time of the last control interaction; the hide message compares against it.
	 */
	long lastControlTapTime;

	MovieServiceUtil movieLoader;
	/**
	 * Position seen on the previous tick; when it equals the current one, the video did not
	 * advance during that second.
	 */
	int lastProgressPosition;

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int duration;
			int currentPosition;
			switch (msg.what) {

			case progressMessage:// 更新进度条
				if (mediaPlayer != null && !needsReload) {
					currentPosition = (int) mediaPlayer
							.getCurrentPosition();
					duration = (int) mediaPlayer.getDuration();
					// Durations above 36000000 ms are treated as unplayable, the same limit
					// playMovie uses, so such players never drive the views.
					if (duration <= 36000000) {
						if(lastProgressPosition != currentPosition) {// 进度在动，播放正常
							setLoadingVisible(false);
						} else {// 进度没动，已经暂停或者卡住了
							if(mediaPlayer.isPlaying()) {// 卡住了
								// The stall flag is raised only while still at position 0 and at
								// least 10000 ms after buffering began, and it is not raised
								// twice.
								if(!playbackStalled && System.currentTimeMillis() - bufferStartTime >= 10000
										&& currentPosition == 0) {
									playbackStalled = true;
								}
								setLoadingVisible(true);
							}
						}
						lastProgressPosition = currentPosition;
						if (duration > 0) {
							playTimeText.setText(formatTime(currentPosition));
						} else {
							playTimeText.setText("00:00:00");
						}
						// Going through formatTime and parseTimeToSeconds truncates to whole
						// seconds in the same unit as setMax: 3723500 ms gives "01:02:03" and then
						// 3723.
						progressBar.setProgress(parseTimeToSeconds(formatTime(currentPosition)));
					}
				}
				break;
			case 32:// 电影详情
				String movieInfoResponse = (String) msg.obj;
				try {
					// An empty response means the movie has no details; the reload layout is shown
					// and nothing else is filled.
					if (movieInfoResponse.equals("")) {
						Toast.makeText(getApplicationContext(), "无该影片信息！", Toast.LENGTH_LONG).show();
						reloadLayout.setVisibility(View.VISIBLE);
						videoContentLayout.setVisibility(View.GONE);
						return;
					}
					reloadLayout.setVisibility(View.GONE);
					videoContentLayout.setVisibility(View.VISIBLE);
					// A missing key makes getString throw, and the catch below logs it, leaving
					// the views filled only up to that point.
					JSONObject movieJSON = new JSONObject(movieInfoResponse);
					movieInfo = new MovieInfo();
					movieInfo.setId(movieId);
					movieInfo.setTypes(movieJSON.getString("colstr"));
					movieInfo.setTitle(movieJSON.getString("vname"));
					movieInfo.setPath(movieJSON.getString("ivpath"));
					movieInfo.setImgURL(movieJSON.getString("vimg"));
					movieInfo.setDescribe(movieJSON.getString("vdetail"));
					movieInfo.setDirector(movieJSON.getString("direcotr"));
					movieInfo.setRoles(movieJSON.getString("cast"));
					movieInfo.setTotalTime(movieJSON.getString("play_time"));

					movieNameText.setText(movieInfo.getTitle());
					movieTypeText.setText("类型：" + movieInfo.getTypes());
					movieRolesText.setText("主演：" + movieInfo.getRoles());
					movieDirectorText.setText("导演：" + movieInfo.getDirector());
					totalTimeText.setText("/" + movieInfo.getTotalTime());
					// play_time must be in hh:mm:ss form, or parsing throws into the catch; the
					// seek bar then counts whole seconds.
					progressBar.setMax(parseTimeToSeconds(movieInfo.getTotalTime()));

					ImageLoader.getInstance(PlayMoviesCarActivity.this).display(advImage,
                            Constants.CAR_URL + "/" + movieJSON.getString("vimg"),
                            R.drawable.movie_adv);
					movieIntroText.setText("简介：" + movieInfo.getDescribe());
					lastPlayRecord = playHistoryDao.getRecord(movieId);
					// A stored record opens the resume dialog with k = 1, whose buttons set
					// seekPosition before the user taps play.
					if (lastPlayRecord != null) {// 询问用户是否继续播放
						// The record holds seconds: 125 becomes 125000 ms and shows as "00:02:05".
						String playTime = formatTime(lastPlayRecord[1] * 1000);
						String msg1 = "上次播放到" + playTime + "\n是否继续播放？";
						showChoiceDialog(msg1, 1);
					}

				} catch (Exception e) {
					FileUtil.writeExceptionLog("电影详情返回值异常：\n", e);
					e.printStackTrace();
				}
				break;
			case 33:// 重新加载影片
				// Sent by the loader; it shows the reload layout so the reload button can request
				// the details again.
				reloadLayout.setVisibility(View.VISIBLE);
				videoContentLayout.setVisibility(View.GONE);
				break;
			case hideControlsMessage:
				// Controls hide only in landscape, and only if no tap was recorded in the last
				// 3000 ms. The promo then anchors to the video's bottom instead of sitting above
				// the controller, since passing 0 to addRule clears that rule.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						&& System.currentTimeMillis() - lastControlTapTime >= 3000) {// 横屏
					controllerLayout.setVisibility(View.GONE);
					LayoutParams lesLayoutParams = (LayoutParams) promoLayout
							.getLayoutParams();
					lesLayoutParams.addRule(RelativeLayout.ABOVE, 0);
					lesLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
							R.id.videoLayout);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 上报播放记录
	 * 
	 * @param movieId
	 *            影片id
	 * @param sessionId
	 *            用户session id
	 * @param payStatus
	 *            播放状态
	 * @param playTime
	 *            截至播放时间
	 */
	final void reportPlayRecord(String movieId, String sessionId,
			String payStatus, String playTime) {
		new HashMap<String, String>();
		// The statuses sent from this class are "1" on play, "2" on pause or leaving, "5" on
		// destroy while playing and "6" on completion, each with a play time in seconds.
		UserActionGame sp = new UserActionGame();
		sp.setType("2");
		sp.setPid(movieId);
		sp.setPlayStatus(payStatus);
		sp.setPlayTime(playTime);
		UserActionUtil.sendUserActionGame(this, sp, 1);
	}

	/**
	 * Called only from toggleOrientation: true adds full screen and no-limits layout for
	 * landscape, and false removes both for portrait.
	 */
	private void setFullscreenFlag(boolean flag) {
		if (flag) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * 将hh:mm:ss时间转换为进度条的刻度值
	 * 
	 * @param time
	 * @return
	 */
	final int parseTimeToSeconds(String time) {
		// Each second counts as one progress tick, so "01:02:03" gives 1*3600 + 2*60 + 3 = 3723.
		// setMax and setProgress both go through this method.
		// After spaces are removed, the input must have three numeric colon-separated fields, or
		// it throws.
		time = time.replaceAll(" ", "");
		String[] temp = time.split(":");
		int hours = Integer.parseInt(temp[0]);// 时
		int minutes = Integer.parseInt(temp[1]);// 分
		int seconds = Integer.parseInt(temp[2]);
		return hours * 60 * 60 + minutes * 60 + seconds;
	}

	/**
	 * prepare() is synchronous, so this blocks the calling thread until the source is ready or
	 * fails. The order reset, setDataSource, prepare, seekTo, start follows the MediaPlayer state
	 * rules.
	 */
	private void playMovie() {
		// Cleared first so the progress ticks read the player again during this attempt.
		needsReload = false;
		bufferStartTime = System.currentTimeMillis();// 开始缓冲时间
		try {
			String url = Constants.CAR_URL + "/" + movieInfo.getPath();
			System.out.println(url);
			// Returns the player to Idle, which setDataSource requires if a source was set before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			// seekPosition is 0 unless the resume dialog's confirm button set a saved offset.
			mediaPlayer.seekTo(seekPosition);
			mediaPlayer.start();
			System.out.println("video start:"
					+ formatTime(mediaPlayer.getDuration()) + "/"
					+ mediaPlayer.getDuration());
			// An over-limit duration stops and resets the player, bringing back the pause overlay
			// and play icon.
			if (mediaPlayer.getDuration() > 36000000) {// 视频无效，不能播放
				mediaPlayer.stop();
				resetPlayer();
			} else {
				// Start of this playing stretch; pausing adds now minus this value to
				// totalPlayTime.
				lastResumeTime = System.currentTimeMillis();// 开始播放的时间
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer arg0) {
						setLoadingVisible(false);
						lastProgressPosition = 0;
					}
				});

				mediaPlayer
						.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int percent) {// 缓冲监听
								// 缓冲加载进度
								if (percent == 100) {
									setLoadingVisible(false);
									return;
								}
								if (mediaPlayer.isPlaying()) {
									int currentPosition = (int) mediaPlayer
											.getCurrentPosition();
									int duration = (int) mediaPlayer
											.getDuration();

									if (currentPosition < mediaPlayer
											.getDuration()) {
										setLoadingVisible(true);
										if(currentPosition < duration) {
											// The spinner is hidden early only after buffering has
											// run more than 60000 ms. interval is in milliseconds,
											// while increase is the same span in whole seconds.
											long interval = System.currentTimeMillis() - bufferStartTime;
											int increase = (int) (interval / 1000);
											System.out.println("interval="+increase+",percent="+percent);
											if(interval > 60000) {// 缓冲太长时间
												if(currentPosition > increase) {
													// Worked case: duration 6000000, percent 50 and
													// position 100000 with increase 70 give 3000000 <
													// 100070, which is false, so the spinner stays.
													if(duration * percent / 100 < currentPosition + increase) {
														setLoadingVisible(false);
													}
												} else {// 刚开始播放
													// When the position is no larger than the seconds
													// elapsed, playback is taken as just begun, and
													// half-buffered is enough to hide the spinner.
													if(percent >= 50) {
														setLoadingVisible(false);
													}
												}
											}
										}
									} else {// 代表已经缓冲完
										setLoadingVisible(false);
									}
								} else {
									setLoadingVisible(false);
								}
							}
						});

				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) { // 播放完毕后
						playButtonImage
								.setImageResource(R.drawable.movie_replay);
						// The completion record, status "6", is sent once. Its play time is the
						// full length in seconds.
						for (int i = 0; i < 1; i++) {
							reportPlayRecord(String.valueOf(movieId), sessionId,
									"6", String.valueOf(parseTimeToSeconds(movieInfo.getTotalTime())));
						}

					}
				});
			}
		} catch (Exception e) {
			// Any failure while loading or starting ends here; needsReload makes the next play tap
			// call playMovie again instead of start().
			FileUtil.writeExceptionLog("视频播放器异常：\n", e);
			e.printStackTrace();
			setLoadingVisible(false);
			needsReload = true;
			resetPlayer();
		}
	}

	/**
	 * 将毫秒转为时分秒的形式
	 * 
	 * @param milliseconds
	 * @return
	 */
	public String formatTime(int milliseconds) {
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

	/** 初始化视图 */
	public void initViews() {
		// Requires the "url" extra; without it, split throws here.
		movieUrl = getIntent().getStringExtra("url");
		String[] temp = movieUrl.split("/");
		movieId = Integer.parseInt(temp[temp.length - 1].replace(".", "").replace("html", ""));

		// Loader results come back to messageHandler as message 32 or 33.
		movieLoader = new MovieServiceUtil(this, messageHandler);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		playerHeight = (screenHeight / 100) * 31;

		// 竖屏时左下角的退出区域
		backArea = new RectF(0, displayMetrics.heightPixels
				- displayMetrics.heightPixels / 16, displayMetrics.widthPixels / 6,
				displayMetrics.heightPixels);

		// One dialog shared by every showChoiceDialog call; each call replaces its content view.
		messageDialog = new AlertDialog.Builder(this).create();

		videoContentLayout = (RelativeLayout) findViewById(R.id.videoContent);
		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
		backButton = (LinearLayout) findViewById(R.id.play_filmcar_backBtn);
		backButton.setOnClickListener(this);
		reloadButton = (TextView) findViewById(R.id.reloadBtn);
		reloadButton.setOnClickListener(this);
		bottomLayout = (LinearLayout)findViewById(R.id.contentBottom);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		videoLayout.getLayoutParams().height = playerHeight;

		surfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
		surfaceHolder = surfaceView.getHolder(); // 加载播放控制器的状态栏SurfaceHolder
		surfaceHolder.setKeepScreenOn(true);
		// surfaceCreated creates the MediaPlayer, so mediaPlayer stays null until the surface
		// exists.
		surfaceHolder.addCallback(this);

		pauseOverlay = (RelativeLayout) findViewById(R.id.isPlaying);

		controllerLayout = (LinearLayout) findViewById(R.id.videoController);

		playButtonLayout = (LinearLayout)findViewById(R.id.playButtonMovie);
		playButtonLayout.setOnClickListener(this);
		progressBar = (SeekBar) findViewById(R.id.progressBar1);
		progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				lastControlTapTime = System.currentTimeMillis();
				scheduleHideControls();
				System.out.println("stop track");
				// The seek bar counts seconds, so its value is multiplied by 1000 for seekTo.
				mediaPlayer.seekTo(progressBar.getProgress() * 1000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				System.out.println("prepare start");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		progressBar = (SeekBar) findViewById(R.id.progressBar1);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_img);// 取得源bitmap位图资源
		// A square thumb one fifteenth of the screen width: 1080 px gives 72 px.
		thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap,
				displayMetrics.widthPixels / 15,
				displayMetrics.widthPixels / 15, true);// 缩放得到适合的位图
		BitmapDrawable thumbTemp = new BitmapDrawable(getResources(),
				thumbBitmap); // 把位图封装成OBJECT对象
		progressBar.setThumb(thumbTemp);

		playTimeText = (TextView) findViewById(R.id.playTimeTV);
		totalTimeText = (TextView) findViewById(R.id.totalTimeTV);

		fullScreenLayout = (LinearLayout) findViewById(R.id.fullScreenButton);
		fullScreenLayout.setOnClickListener(this);
		playButtonImage = (ImageView) findViewById(R.id.playButtonImg);
		fullScreenImage = (ImageView) findViewById(R.id.fullScreenImage);

		loadingAnimView = (ImageView) findViewById(R.id.loading_anim);
		loadingAnimView.setBackgroundResource(R.anim.loading_anim);
		// The cast holds only because the resource set just above is an animation-list drawable.
		loadingAnimation = (AnimationDrawable) loadingAnimView.getBackground();
		movieNameText = (TextView) findViewById(R.id.movieNameTV);
		movieTypeText = (TextView) findViewById(R.id.movieType);
		movieRolesText = (TextView) findViewById(R.id.movieRoles);
		movieDirectorText = (TextView) findViewById(R.id.movieDirector);
		movieIntroText = (TextView) findViewById(R.id.movieIntro);

		promoLayout = (RelativeLayout) findViewById(R.id.lesLayout);
		avatarImage = (ImageView) findViewById(R.id.avrImageView);
		avatarImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMessageDialog("扫一扫二维码\n关注签到有好礼");
			}
		});
		moviePlayView = (ImageView) findViewById(R.id.movie_view_play);
		moviePlayView.setOnClickListener(this);

		advImage = (ImageView) findViewById(R.id.movie_adv_img);
		advImage.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	public void showChoiceDialog(String Message, final int k) {
		// The window content can be replaced only once the dialog is showing, so show() comes
		// before setContentView.
		messageDialog.show();
		messageDialog.setCanceledOnTouchOutside(false);
		Window window = messageDialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView tv = (TextView) window
				.findViewById(R.id.dialogsMessage_show);
		tv.setText(Message);

		Button ok = (Button) window
				.findViewById(R.id.dialogsbtn_ok_show);
		// 为确认按钮添加事件
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (k == 1) {
					// If already playing, the saved offset is not applied; otherwise the record is
					// read again and converted from seconds to ms.
					if (!mediaPlayer.isPlaying()) {
						int currentPosition = playHistoryDao.getRecord(movieId)[1];
						seekPosition = currentPosition * 1000;
					}
					messageDialog.cancel();
				}
			}
		});
		Button cancel = (Button) window
				.findViewById(R.id.dialogbtn_cancel_show);
		// 为取消按钮添加事件
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (k == 1) {
					seekPosition = 0;
					messageDialog.cancel();
				}
			}
		});
	}

	/**
	 * Showing the spinner reads the player, so mediaPlayer must already exist; the print is only a
	 * log line for a new buffering spell.
	 */
	public void setLoadingVisible(boolean flag) {
		if (flag) {// 显示动画
			if (loadingAnimView.getVisibility() != View.VISIBLE && mediaPlayer.getCurrentPosition() != 0
					&& mediaPlayer.getDuration() < 36000000) {
				System.out.println("start buffer cur:" + mediaPlayer.getCurrentPosition());
			}
			loadingAnimView.setVisibility(View.VISIBLE);

			loadingAnimation.start();
		} else {// 停止动画
			loadingAnimView.setVisibility(View.GONE);
			loadingAnimation.stop();
		}

	}

	/**
	 * Returns false for null, an empty name or an unknown package, logging the lookup failure.
	 */
	public boolean isAppInstalled(String packageName) {
		boolean installed = false;
		if ((packageName != null) && !"".equals(packageName)) {
			try {
				getPackageManager().getApplicationInfo(
						packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				FileUtil.writeExceptionLog("未找到app包：\n", e);
				installed = false;
			}
		}
		return installed;
	}

	/**
	 * Saves the seek bar value in seconds; a value of 0 is not saved, so an earlier record stays
	 * as it was.
	 */
	public void savePlayProgress() {
		int currentPosition = progressBar.getProgress();
		if (currentPosition != 0) {
			playHistoryDao.saveRecord(movieId, 1,
							currentPosition);
		}
	}

	/**
	 * Each call creates a new dialog, and the listener below dismisses only that one.
	 */
	public void showMessageDialog(String Message) {

		AlertDialog aDialog = new AlertDialog.Builder(this).create();
		aDialog.show();
		aDialog.setCanceledOnTouchOutside(false);
		Window window = aDialog.getWindow();
		// 在dialog显示期间，设定dialog界面
		window.setContentView(R.layout.sure_dialog);
		TextView tv = (TextView) window.findViewById(R.id.dialogMessage_sure);
		tv.setText(Message);
		Button ok = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		// 为确认按钮添加事件
		ok.setOnClickListener(new MyOnClickListener(aDialog));
	}

	class MyOnClickListener implements OnClickListener {
		private AlertDialog mDialog;

		public MyOnClickListener(AlertDialog dialog) {
			this.mDialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// 关闭alert对话框架
			mDialog.dismiss();
		}
	}

	/**
	 * The promo shows only while a fixed package is not installed and the pause overlay is hidden,
	 * so callers must set the overlay first.
	 */
	public void updatePromoVisibility() {
		if (!isAppInstalled("com.qiyi.video") && pauseOverlay.getVisibility() != View.VISIBLE) {
				promoLayout.setVisibility(View.VISIBLE);
		} else {
			promoLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the player to Idle and puts back the paused look; the next resume must go through
	 * playMovie to load a source again.
	 */
	public void resetPlayer() {
		mediaPlayer.reset();
		pauseOverlay.setVisibility(View.VISIBLE);// 显示主界面
		playButtonImage.setImageResource(R.drawable.movie_play);

	}

	/**
	 * Each resume sends status "1" with playedSeconds, which is 0 after a pause has sent its own
	 * record, then marks the start of a new stretch.
	 */
	public void resumePlayback() {
		if (movieInfo == null) {
			Toast.makeText(this, "影片信息获取中，请稍后...", Toast.LENGTH_LONG).show();
			return;
		}
		playStartTime = new Date().getTime();
		reportPlayRecord(String.valueOf(movieId), sessionId, "1", String
				.valueOf(playedSeconds));
		lastResumeTime = System.currentTimeMillis();
		// 关闭正在播放的音乐
		MusicPlayService.stopMusic();
		pauseOverlay.setVisibility(View.GONE);// 关闭主界面
		playButtonImage.setImageResource(R.drawable.movie_pause_car);
		// Both operands are booleans, so the non-short-circuit | gives the same result as ||.
		if (firstPlay | needsReload) {
			firstPlay = false;
			needsReload = false;

			setLoadingVisible(true);
			playMovie();
		} else {
			mediaPlayer.start();
		}
		updatePromoVisibility();
	}

	/** 横竖屏切换 */
	public void toggleOrientation() {
		RelativeLayout play_filmcar_layout_TitleLayout = (RelativeLayout) findViewById(R.id.play_filmcar_layout_TitleLayout);

		if (isPortrait) {// 转为横屏
			play_filmcar_layout_TitleLayout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setFullscreenFlag(true);
		} else {// 转为竖屏
			play_filmcar_layout_TitleLayout.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setFullscreenFlag(false);
		}
		isPortrait = !isPortrait;

	}

	/**
	 * 设置三秒后隐藏控制器
	 */
	public void scheduleHideControls() {
		// hideTimer is created at the end of onCreate, so this must not run before then.
		// Every call resets lastControlTapTime, and the hide check compares against it, so each
		// touch pushes hiding back.
		lastControlTapTime = System.currentTimeMillis();
		// Earlier tasks are not cancelled, but the time check makes them harmless: taps at 0 and
		// 2000 ms mean the 3000 ms task sees 1000 ms and does nothing, while the 5000 ms task
		// hides the controls.
		hideControlsTask = new TimerTask() {
			@Override
			public void run() {
				messageHandler.sendMessage(messageHandler
						.obtainMessage(hideControlsMessage));
			}
		};
		hideTimer.schedule(hideControlsTask, 3000);
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back returns to portrait instead of leaving the screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			toggleOrientation();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_adv_img:// 广告
			// Progress is saved before the possible dialog, in case the user leaves from it.
			savePlayProgress();
			if (!isAppInstalled("com.qiyi.video") && !UserActionUtil.hasAppMarket(this)) {
				showChoiceDialog("下载爱奇艺手机客户端?", 0);
			}
			break;
		case R.id.letvdownlink:
			if (!isAppInstalled("com.qiyi.video")) {// 未安装客户端
				showChoiceDialog("下载爱奇艺手机客户端?", 0);
			} else {
				Toast.makeText(this, "您已安装爱奇艺手机客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.movie_view_play:// 点击进入看
			resumePlayback();
			break;
		case R.id.play_filmcar_backBtn:
			finish();
			break;
		case R.id.playButtonMovie:
			System.out.println("press play");
			if (mediaPlayer.isPlaying()) {
				// Adds the stretch since the last resume, in ms, before the player pauses.
				totalPlayTime += (System.currentTimeMillis() - lastResumeTime);// 累加播放时间
				mediaPlayer.pause();// 暂停播放
				promoLayout.setVisibility(View.GONE);
				pauseOverlay.setVisibility(View.VISIBLE);
				playEndTime = new Date().getTime();
				// Whole seconds since the last play tap: a start at 1000 ms and an end at 96600 ms
				// give 95.
				playedSeconds = (int) ((playEndTime - playStartTime) / 1000);
				reportPlayRecord(String.valueOf(movieId), sessionId, "2",
						String.valueOf(playedSeconds));
				// Reset so the next resume reports 0.
				playedSeconds = 0;
				playButtonImage.setImageResource(R.drawable.movie_play);
			} else {
				resumePlayback();
			}
			break;
		case R.id.fullScreenButton:
			toggleOrientation();
			break;
		case R.id.reloadBtn:
			reloadLayout.setVisibility(View.GONE);
			videoContentLayout.setVisibility(View.VISIBLE);
			// 查询电影详情
			movieLoader.loadData(movieUrl);
			break;
		default:
			break;
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			bottomLayout.setVisibility(View.VISIBLE);
			controllerLayout.setVisibility(View.VISIBLE);
			videoLayout.getLayoutParams().width = screenWidth;
			videoLayout.getLayoutParams().height = playerHeight;
			surfaceHolder.setFixedSize(screenWidth, playerHeight);
			surfaceHolder.setSizeFromLayout();
			LayoutParams controllerLayoutParams = (LayoutParams) controllerLayout
					.getLayoutParams();
			// Passing 0 clears ALIGN_BOTTOM, which would otherwise conflict with BELOW left from
			// landscape.
			controllerLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			controllerLayoutParams.addRule(RelativeLayout.BELOW,
					R.id.videoLayout);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			bottomLayout.setVisibility(View.GONE);
			LayoutParams matchParentParams = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			videoLayout.setLayoutParams(matchParentParams);
			// The sizes taken in onCreate are swapped for the rotated screen.
			surfaceHolder.setFixedSize(screenHeight, screenWidth);
			surfaceHolder.setSizeFromLayout();
			LayoutParams controllerLayoutParams = (LayoutParams) controllerLayout
					.getLayoutParams();
			controllerLayoutParams.addRule(RelativeLayout.BELOW, 0);
			controllerLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.videoLayout);
			scheduleHideControls();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.play_filmscar_layout);
		if (dbHelper == null) {
			dbHelper = new SharedPreferenceUtils(this);
		}
		sessionId = dbHelper.getValue("userinfo", "sId",
				null);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		playHistoryDao = QuateLorTrainDatabase.getInstance(this);
		deviceModel = android.os.Build.MODEL;
		MusicPlayService.stopMusic();//关闭音乐
		initViews();
		movieLoader.loadData(movieUrl);

		lastResumeTime = 0;
		totalPlayTime = 0;

		hideTimer = new Timer();
	}

	@Override
	protected void onDestroy() {
		// Playback still running when the activity is destroyed is reported with status "5" before
		// the player is released.
		super.onDestroy();
		if (mediaPlayer.isPlaying()) {// 上报
			playEndTime = new Date().getTime();
			playedSeconds = (int) ((playEndTime - playStartTime) / 1000);
			reportPlayRecord(String.valueOf(movieId), sessionId, "5",
					String.valueOf(playedSeconds));
		}
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
		// progressTimer and progressTask exist only once surfaceCreated has run.
		progressTimer.cancel();
		progressTask.cancel();
		hideTimer.cancel();
		surfaceHolder.removeCallback(this);
		thumbBitmap.recycle();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds this screen's foreground time to the static totals kept in SelectCityActivity,
		// paired with the timestamp set in onResume.
		SelectCityActivity.totalForegroundTime += (System.currentTimeMillis() - SelectCityActivity.lastResumeTime);

		// 上报播放记录
		if (lastResumeTime != 0 && mediaPlayer.isPlaying()) {
			totalPlayTime += (mediaPlayer.isPlaying() ? (System.currentTimeMillis() - lastResumeTime)
					: 0);// 累加播放时间
			playEndTime = new Date().getTime();
			playedSeconds = (int) ((playEndTime - playStartTime) / 1000);
			reportPlayRecord(String.valueOf(movieId), sessionId, "2",
					String.valueOf(playedSeconds));
			playedSeconds = 0;
		}

		// Pausing here leaves the player prepared, so a later play tap only calls start().
		mediaPlayer.pause();
		pauseOverlay.setVisibility(View.VISIBLE);
		playButtonImage.setImageResource(R.drawable.movie_play);
		if (wakeLock != null) {
			wakeLock.release();
		}
		// 保存播放进度
		savePlayProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SelectCityActivity.lastResumeTime = System.currentTimeMillis();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "");
		wakeLock.acquire();
		promoLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			controllerLayout.setVisibility(View.VISIBLE);
			LayoutParams lesLayoutParams = (LayoutParams) promoLayout
					.getLayoutParams();
			lesLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
			lesLayoutParams.addRule(RelativeLayout.ABOVE,
					R.id.videoController);
			scheduleHideControls();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			// 在有效触摸区点击退出
			if (backArea.contains(event.getX(), event.getY())) {
				if (exitCount < 1) {
					exitCount++;
				}
				System.out.println("exit player");
				finish();
			}
		}
		return super.onTouchEvent(event);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer == null)
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.reset();
		}
		// Each new surface must be attached again, since the old holder's surface is gone.
		mediaPlayer.setDisplay(surfaceHolder);

		progressTimer = new Timer();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				messageHandler
						.sendMessage(messageHandler
								.obtainMessage(progressMessage));
			}
		};
		// First tick at once, then every 1000 ms; each posts progressMessage to the main thread.
		progressTimer.schedule(progressTask, 0, 1000);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The ticks stop with the surface and playback pauses until a new surface and a play tap.
		progressTimer.cancel();
		mediaPlayer.pause();
	}

}
