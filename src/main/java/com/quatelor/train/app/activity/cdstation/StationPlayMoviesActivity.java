/*
 * Plays a streamed movie in a SurfaceView with a play/pause button, a seek bar, a loading
 * animation and portrait/landscape switching, and sends user-action records along the way.
 * onResume checks the network and a metadata value, then starts a background detail request. The
 * handler's case 32 parses the JSON reply into movieInfo and offers to resume from a saved
 * position; case 33 shows the reload view. Playback goes through togglePlayback, which calls
 * startPlayback for a first run or after a reset and otherwise just restarts the MediaPlayer.
 * surfaceCreated creates the player and a one-second timer, onDestroy releases both, and
 * saveProgress stores the seek bar's value in the play-history database.
 */
package com.quatelor.train.app.activity.cdstation;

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
import android.graphics.Point;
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.quatelor.train.app.activity.SelectCityActivity;
import com.quatelor.train.app.activity.util.MovieServiceUtil;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.pojo.MovieInfo;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own SurfaceHolder callback and click listener, so every clickable view registered
 * with this is dispatched by view id in onClick.
 */
public class StationPlayMoviesActivity extends Activity
		implements SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceHolder surfaceHolder;
    MediaPlayer mediaPlayer;
	MovieServiceUtil loader;
    ImageView advImage;
    TextView movieNameText, totalTimeText, playTimeText;
    TextView movieTypeText, movieRolesText, movieDirectorText, movieIntroText;
	SeekBar progressBar;
    LinearLayout controllerLayout,reloadLayout;
    RelativeLayout videoContent,movieInfoLayout,pauseOverlay;
    /**
     * Seek-bar thumb scaled to the screen width in initViews and recycled in onDestroy.
     */
    private Bitmap thumbBitmap;
    private RelativeLayout videoLayout;
    private SurfaceView videoSurfaceView;
    private ImageView avrImage,loadingImage,fullScreenImage,moviePlayImage;
    ImageView playButtonImage;
    private TextView reloadButton;
    private LinearLayout fullScreenButton,backButton,playButtonLayout;
    private AnimationDrawable loadingAnimation;
    private PowerManager.WakeLock wakeLock;
	
    Dialog alertDialog;
    String unusedTextB,unusedTextA;

    int movieId;
    /**
     * Saved record for movieId, or null if none; index 1 is passed to formatTime, so it is read as
     * a position in milliseconds.
     */
    int[] playHistory;
    MovieInfo movieInfo;
    private Timer progressTimer,hideControlsTimer;
    private TimerTask progressTask,hideControlsTask;
    private int screenWidth, screenHeight;
    private LinearLayout bottomContentLayout;
    /**
     * Bottom-left strip of the portrait screen; in portrait, a touch inside it finishes the
     * activity.
     */
    private RectF exitArea;
    private int quarterWidth,quarterHeight;
    QuateLorTrainDatabase playHistoryDb;
    String deviceModel;

    /**
     * The handler's "what" codes for a progress tick and a controller-hide check.
     */
    final int progressMessage = 2, hideControlsMessage = 3;

    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private boolean isPortrait = true;
    /**
     * Position in milliseconds that startPlayback seeks to after prepare; 0 plays from the start.
     */
    int resumePosition = 0;
    /**
     * True while the next togglePlayback must do the full reset/prepare in startPlayback; set back
     * to true after a failed or rejected start.
     */
    private boolean firstPlay = true;
    private int exitCount = 0;
    /**
     * When true, progress ticks are ignored and the next togglePlayback prepares the stream again.
     */
    boolean progressPaused = false;
	boolean isResumed = true;
	/**
	 * Makes the "301" play action go out at most once per activity instance.
	 */
	private boolean recordSent = false;
    long lastTouchTime = 0,playStartTime=0;
	/**
	 * Limits the start-of-stream stall report in the progress tick to once.
	 */
	boolean bufferReported = false;
    /**
     * Set only after a detail reply parses fully, so onResume stops requesting details again.
     */
    private boolean detailLoaded = false;
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
            // A duration above 60000 * 60 * 10 = 36,000,000 ms (ten hours) skips the whole update,
            // so the bar and the time text stay unchanged for such a stream.
            case progressMessage:
                if (mediaPlayer != null && !progressPaused) {
                    int pos = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    if (duration <= 60000 * 60 * 10) {
                        // An unchanged position while the player reports playing counts as a stall
                        // and shows the spinner; any movement hides it.
                        if (lastPosition == pos) {
                        	if(mediaPlayer.isPlaying()){
                        		// Example: if the position is still 0 when 10,000 ms or more have
                        		// passed since playStartTime, one buffer action is sent for this
                        		// movie and device model.
                        		if(!bufferReported && System.currentTimeMillis()-playStartTime>=10000&&pos==0){
                        			UserActionUtil.sendUserNewAction(StationPlayMoviesActivity.this, "movie/buffer/"+movieId+"/"+deviceModel);
                        			bufferReported = true;
                        		}
                        		showLoading(true);
                        	}
                        } else {
                            showLoading(false);
                        }
                        // Stored after the comparison, so the next tick compares against this
                        // tick's position.
                        lastPosition = pos;
                        playTimeText.setText(formatTime(pos));
                        // The maximum is refreshed on every tick because the duration is only
                        // known once the stream is prepared.
                        progressBar.setMax(duration);
                        progressBar.setProgress(pos);
                    }
                }
                break;
            case hideControlsMessage:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Hides only when 4000 ms or more have passed since lastTouchTime, so a touch
                    // in between keeps the controller up.
                    if (System.currentTimeMillis() - lastTouchTime >= 4000) {
                        controllerLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) movieInfoLayout.getLayoutParams();
                        // Reverses onTouchEvent's layout change: the info panel is pinned to the
                        // bottom of the video instead of sitting above the controller.
                        layout.addRule(RelativeLayout.ABOVE,0);
                        layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoLayout);
                    }
                }
                break;
            // Hides the controller in landscape without checking the touch time.
            case 4:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    controllerLayout.setVisibility(View.GONE);
                }
                break;
            // Sends a "102" action for this movie, with the train number taken from the "trainno"
            // intent extra.
            case 5:
                UserActionGame params = new UserActionGame();
                params.setType("102");
                params.setPid(movieId + "");
                params.setPageurl("/movie/detail");
                params.setLocation(getIntent().getStringExtra("trainno"));
                params.setFlag("1");
                UserActionUtil.sendUserActionGame(StationPlayMoviesActivity.this, params, 4);
                break;
            case 32:
                // Case 32 carries the detail reply as a string; a null obj throws inside the try
                // and is logged like a parse error.
                String msgStr = (String) msg.obj;
                try {
                    // An empty reply means no such movie: a toast is shown and the reload view
                    // replaces the video area.
                    if (msgStr.equals("")) {
                        Toast.makeText(getApplicationContext(), "无该影片信息！", Toast.LENGTH_LONG).show();
                        reloadLayout.setVisibility(View.VISIBLE);
                        videoContent.setVisibility(View.GONE);
                    } else {
                        reloadLayout.setVisibility(View.GONE);
                        videoContent.setVisibility(View.VISIBLE);
                        // movieInfo is assigned before the fields are read, so a missing key makes
                        // getString throw after movieInfo is already non-null with only the
                        // earlier fields set, and detailLoaded stays false.
                        JSONObject jsonObject = new JSONObject(msgStr);
                        MovieInfo film = new MovieInfo();
                        movieInfo = film;
                        film.setId(movieId);
                        film.setTypes(jsonObject.getString("types"));
                        film.setTitle(jsonObject.getString("title"));
                        film.setPath(jsonObject.getString("url"));
                        film.setImgURL(jsonObject.getString("cover"));
                        film.setDescribe(jsonObject.getString("content"));
                        film.setDirector(jsonObject.getString("director"));
                        film.setRoles(jsonObject.getString("performer"));
                        film.setTotalTime(jsonObject.getString("runtime"));
                        movieNameText.setText(movieInfo.getTitle());
                        movieTypeText.setText("类型：" + movieInfo.getTypes());
                        movieRolesText.setText("主演：" + movieInfo.getRoles());
                        movieDirectorText.setText("导演：" + movieInfo.getDirector());
                        totalTimeText.setText("/" + movieInfo.getTotalTime());
                        playTimeText.setText("00:00:00");
                        ImageLoader.getInstance(StationPlayMoviesActivity.this).displayImage(advImage, jsonObject.getString("cover"), R.drawable.movie_adv);
                        movieIntroText.setText("简介："+movieInfo.getDescribe());
                        detailLoaded = true;
                        // A saved record opens the resume dialog with type 1, showing the saved
                        // position as hh:mm:ss.
                        playHistory = playHistoryDb.getRecord(movieId);                        
                        TextView titleNameText = (TextView) findViewById(R.id.play_filmcar_layout_title_name);
                        titleNameText.setText(movieInfo.getTitle());
                        if (playHistory != null) {
                            showChoiceDialog("上次播放到" + formatTime(playHistory[1]) + "\n是否继续播放？", 1);
                        }
                    }
                } catch (Exception e) {
                    FileUtil.writeExceptionLog("电影详情返回值异常：\n", e);
                    e.printStackTrace();
                }
                break;
            case 33:
                // Case 33 shows the reload view, whose button calls loader.loadDataStation again.
                reloadLayout.setVisibility(View.VISIBLE);
                videoContent.setVisibility(View.GONE);
                break;
			}
		}
	};

    /**
     * Reuses the shared alertDialog, creating it only if missing; the content is set after show so
     * the dialog's own layout, installed when it is first shown, does not replace it.
     */
    private void showConfirmDialog(String msgStr, String btnStr) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
        }
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.show_dialog_btn_sure);
        TextView showMessage = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
        showMessage.setText(msgStr);
        Button sureButton = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
        sureButton.setText(btnStr);
        sureButton.setOnClickListener(new ConfirmClickListener(StationPlayMoviesActivity.this));
    }

    /**
     * Treats an empty or null type string from NetWorkUtils as no connection; "".equals is tried
     * first and is false for null, so null never reaches a method call.
     */
    private boolean isNetworkConnected(Context context) {
		NetWorkUtils network = new NetWorkUtils();
		String netType = network.isWifiConnected(context);
		if ("".equals(netType) || netType == null) {
			return false;
		} else {
			return true;
		}
	}

    /**
     * FLAG_FULLSCREEN hides the status bar and FLAG_LAYOUT_NO_LIMITS lets the window extend past
     * the screen decorations; both are set together and cleared together.
     */
    private void setFullScreenWindow(boolean flg) {
        if (flg) {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Starts a new thread on each call; onResume skips the call once detailLoaded is true.
     */
    private void requestMovieDetail() {
        new Thread(new MovieDetailRunnable(this)).start();
    }

    /**
     * Runs on the calling thread and prepare() blocks until the stream is ready. reset must come
     * first so setDataSource is legal on a reused player, and seekTo follows prepare because
     * seeking needs a prepared player.
     */
    private void startPlayback() {
        progressPaused = false;
        if (!recordSent) {
            UserActionGame p = new UserActionGame();
            p.setType("301");
            p.setPid(movieId + "");
            p.setPageurl("/movie/detail");
            // ServiceFragment.instance is static; the location is left unset when it is null.
            if (ServiceFragment.instance != null) {
                p.setLocation(ServiceFragment.instance.trainNo);
            }
            UserActionUtil.sendUserActionGame(StationPlayMoviesActivity.this, p, 3);
            recordSent = true;
        }
        // Start time for the 10,000 ms start-of-stream stall check in the progress tick.
        playStartTime = System.currentTimeMillis();
        try {
            // The path from the detail JSON's "url" field is appended to a fixed base address.
            String moviePath = "http://video.example/" + movieInfo.getPath();
            System.out.println(moviePath);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(moviePath);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();
            System.out.println("video start:" + formatTime(mediaPlayer.getDuration()) + "/" + mediaPlayer.getDuration());
            // Streams longer than ten hours are not played
            if (mediaPlayer.getDuration() > 60000 * 60 * 10) {
                // stop followed by showPausedState resets the player and sets firstPlay, so the
                // next press prepares again.
                mediaPlayer.stop();
                showPausedState();
            } else {
                // Start of a counted play interval; pausing in onClick and onPause add the elapsed
                // time to totalPlayedTime.
                playResumeTime = System.currentTimeMillis();
                mediaPlayer.setOnPreparedListener(new PreparedListener(this));
				mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }
        } catch (Exception e) {
            // On any failure firstPlay is set again so the next play tap retries the full setup,
            // and the UI returns to the paused look.
            firstPlay = true;
            FileUtil.writeExceptionLog("视频播放器异常：\n",e);
            e.printStackTrace();
            showLoading(false);
            showPausedState();
        }
    }

    /**
     * Starts a new thread on each call; it is called when landscape is entered and on every
     * landscape touch.
     */
    private void reportPlaybackStatus() {
        new Thread(new PlaybackReportRunnable(this)).start();
    }

    
    /**
     * Integer division drops the leftover milliseconds, and hours are not wrapped. Example:
     * 3,725,500 ms gives 3725 s, which is 1 h, 2 min and 5 s, so the result is "01:02:05".
     */
    public String formatTime(int costTime) {
        int totalSeconds = costTime / 1000;
        int hour = totalSeconds / 60 / 60;
        int minute = totalSeconds / 60 % 60;
        int second = totalSeconds % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

	@SuppressLint("NewApi")
	public void initViews() {
        // -1 when the intent has no "movieid" extra.
        movieId = getIntent().getIntExtra("movieid", -1);
		loader = new MovieServiceUtil(this, messageHandler);
        /*获得屏幕的宽度和高度*/
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
		bottomContentLayout = (LinearLayout)findViewById(R.id.contentBottom);
        controllerLayout = (LinearLayout) findViewById(R.id.videoController);//视频播放控制条
        // Quarter screen sizes; quarterHeight is the portrait video height, e.g. 1920 px tall
        // gives 480.
        quarterWidth = screenWidth / 4;
        quarterHeight = screenHeight / 4;
        // Uses displayMetrics, which onCreate fills before calling initViews. Example on
        // 1080x1920: x from 0 to 180, y from 1800 to 1920.
        exitArea = new RectF(0, displayMetrics.heightPixels - displayMetrics.heightPixels / 16, displayMetrics.widthPixels / 6, displayMetrics.heightPixels);
        // Created here so showChoiceDialog can call show without a null check.
        alertDialog = new AlertDialog.Builder(this).create();
        videoContent = (RelativeLayout) findViewById(R.id.videoContent); //影片的主要显示框架
        reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
        backButton = (LinearLayout) findViewById(R.id.play_filmcar_backBtn);
        backButton.setOnClickListener(this);
        reloadButton = (TextView) findViewById(R.id.reloadBtn);
        reloadButton.setOnClickListener(this);
        //视频播放器
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoLayout.getLayoutParams().height = quarterHeight;
        videoSurfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
        surfaceHolder = videoSurfaceView.getHolder();
        // Keeps the screen on while this surface is displayed.
        surfaceHolder.setKeepScreenOn(true);
        // Registering the callback is what leads to surfaceCreated, which creates the player;
        // onDestroy removes it.
        surfaceHolder.addCallback(this);
        videoSurfaceView.setOnClickListener(this);
        //暂停状态
        pauseOverlay = (RelativeLayout) findViewById(R.id.isPlaying);
        playButtonLayout = (LinearLayout) findViewById(R.id.playButtonMovie);
        playButtonLayout.setOnClickListener(this);
        //影片的拖动
        progressBar = (SeekBar) findViewById(R.id.progressBar1);
        progressBar = (SeekBar) findViewById(R.id.progressBar1);
        progressBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_img);
        // Square thumb one fifteenth of the screen width, e.g. 1080 px gives 72 px.
        thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, displayMetrics.widthPixels / 15, displayMetrics.widthPixels / 15, true);
        BitmapDrawable bd = new BitmapDrawable(getResources(), thumbBitmap);
        progressBar.setThumb(bd);
        //播放时间
        playTimeText = (TextView) findViewById(R.id.playTimeTV);
        totalTimeText = (TextView) findViewById(R.id.totalTimeTV);
        fullScreenButton = (LinearLayout) findViewById(R.id.fullScreenButton);
        fullScreenButton.setOnClickListener(this);
        playButtonImage = (ImageView) findViewById(R.id.playButtonImg);
        fullScreenImage = (ImageView) findViewById(R.id.fullScreenImage);
        loadingImage = (ImageView) findViewById(R.id.loading_anim);
        loadingImage.setBackgroundResource(R.anim.loading_anim);
        // The animation is the ImageView's background; showLoading starts and stops it.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // 电影相关的详细信息
        movieNameText = (TextView) findViewById(R.id.movieNameTV);
        movieTypeText = (TextView) findViewById(R.id.movieType);
        movieRolesText = (TextView) findViewById(R.id.movieRoles);
        movieDirectorText = (TextView) findViewById(R.id.movieDirector);
        //电影简介
        movieIntroText = (TextView)findViewById(R.id.movieIntro);
        //电影信息显示框
        movieInfoLayout = (RelativeLayout) findViewById(R.id.lesLayout);
        avrImage = (ImageView) findViewById(R.id.avrImageView);
        avrImage.setOnClickListener(new AvrClickListener(this));

        moviePlayImage = (ImageView) findViewById(R.id.movie_view_play);
        moviePlayImage.setOnClickListener(this);
        advImage = (ImageView) findViewById(R.id.movie_adv_img);
        advImage.setOnClickListener(this);
	}


	@SuppressLint("NewApi")
	public void showChoiceDialog(String msgStr, int type) {
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView showMsg = (TextView) window
				.findViewById(R.id.dialogsMessage_show);
		showMsg.setText(msgStr);
		Button okButton = (Button) window
				.findViewById(R.id.dialogsbtn_ok_show);
		okButton.setOnClickListener(new ChoiceOkListener(this, type));
		Button cancelButton = (Button) window
				.findViewById(R.id.dialogbtn_cancel_show);
		cancelButton.setOnClickListener(new ChoiceCancelListener(this, type));
	}

	/**
	 * Reads mediaPlayer, so it needs the player created in surfaceCreated. A buffer action is sent
	 * only when the spinner goes from hidden to shown with a nonzero position and a duration under
	 * ten hours; the stall at position 0 is reported by the progress tick instead.
	 */
	public void showLoading(boolean flag) {
		if (flag) {
            if(loadingImage.getVisibility() != View.VISIBLE&& mediaPlayer.getCurrentPosition()!=0 && mediaPlayer.getDuration() < 60 * 60 * 10 * 1000){
			    System.out.println("start buffer cur:"+mediaPlayer.getCurrentPosition());
			UserActionUtil.sendUserNewAction(StationPlayMoviesActivity.this, "movie/buffer/"+movieId+"/"+deviceModel);
            }
			loadingImage.setVisibility(View.VISIBLE);
			loadingAnimation.start();
        } else {
            loadingImage.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        // The player is created once and reused when the surface is recreated; setDisplay runs
        // every time because each creation brings a new surface.
        if(mediaPlayer == null){
	        mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
        }
		mediaPlayer.setDisplay(surfaceHolder);
        // The old timer is cancelled before it is replaced, so only one ticks every 1000 ms.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        progressTask = new ProgressTask(this);
        progressTimer.schedule(progressTask, 0, 1000);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        // Pauses only; the player is released in onDestroy.
        mediaPlayer.pause();
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.playButtonMovie:
                System.out.println("press play");
                if (mediaPlayer.isPlaying()) {
                    // Adds the time since playResumeTime before pausing; onPause reports the total
                    // in seconds.
                    totalPlayedTime += System.currentTimeMillis() - playResumeTime;
                    mediaPlayer.pause();
                    UserActionUtil.sendUserNewAction(StationPlayMoviesActivity.this, "movie/click/pause/"+movieId);
                    movieInfoLayout.setVisibility(View.GONE);
                    pauseOverlay.setVisibility(View.VISIBLE);
                    playButtonImage.setImageResource(R.drawable.movie_play);
                } else {
                    togglePlayback();
                }
                break;
            case R.id.fullScreenButton:
                toggleFullScreen();
                break;
            case R.id.movie_adv_img:
            	// Tapping the cover image stores the current progress.
            	saveProgress();
                break;
            case R.id.play_filmcar_backBtn:
            	finish();
                break;
            case R.id.movie_view_play:
            	togglePlayback();
                break;
            case R.id.reloadBtn:
                reloadLayout.setVisibility(View.GONE);
                videoContent.setVisibility(View.VISIBLE);
                // Retries the detail load after a failed or empty reply.
                loader.loadDataStation(movieId);
                break;
            default:
                break;
        }
    }
    
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.play_filmcar_layout_TitleLayout);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoLayout.getLayoutParams().width = screenWidth;
            videoLayout.getLayoutParams().height = quarterHeight;
            surfaceHolder.setFixedSize(screenWidth, quarterHeight);
            surfaceHolder.setSizeFromLayout();
            bottomContentLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            controllerLayout.setVisibility(View.VISIBLE);
            this.findViewById(R.id.play_filmlayout_landLayout).setVisibility(View.GONE);
            this.findViewById(R.id.play_filmlayoutContrill_landLayout).setVisibility(View.GONE);
            fullScreenImage.setImageResource(R.drawable.full_screen);
        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            float videoWid = this.getResources().getDimension(R.dimen.play_filmcar_layout_videoSurfaceView_wid);
            videoLayout.getLayoutParams().width = (int) (screenHeight + videoWid);
            // Integer division runs first: a 1920 px screenHeight gives 1920 / 100 = 19, then 19 *
            // 45 = 855 px, not 864.
            videoLayout.getLayoutParams().height = screenHeight / 100 * 45;
            surfaceHolder.setFixedSize((int) (screenHeight + videoWid), screenHeight / 100 * 45);
            surfaceHolder.setSizeFromLayout();
            this.findViewById(R.id.play_filmlayout_landLayout).setVisibility(View.VISIBLE);
            this.findViewById(R.id.play_filmlayoutContrill_landLayout).setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            bottomContentLayout.setVisibility(View.GONE);
            fullScreenImage.setImageResource(R.drawable.full_screen_back);
            // Entering landscape starts the status report thread.
            reportPlaybackStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play_filmscar_layout);
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        playHistoryDb = QuateLorTrainDatabase.getInstance(this);
        deviceModel = android.os.Build.MODEL;
        // Stops the app's background music before the movie page opens.
        MusicPlayService.stopMusic();
		initViews();
        // Sends a "0" action for this movie's detail page.
        UserActionGame statParams = new UserActionGame();
        statParams.setType("0");
        statParams.setPid(movieId + "");
        statParams.setPageurl("/movie/detail");
        if (ServiceFragment.instance != null) {
            statParams.setLocation(ServiceFragment.instance.trainNo);
        }
        UserActionUtil.sendUserActionGame(StationPlayMoviesActivity.this, statParams, 3);
        playResumeTime = 0;
        totalPlayedTime = 0;
		hideControlsTimer = new Timer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        // The progress and hide timers are cancelled so no tick runs after the player is gone.
        progressTimer.cancel();
        progressTask.cancel();
        hideControlsTimer.cancel();
        surfaceHolder.removeCallback(this);
        thumbBitmap.recycle();
	}

	/**
	 * playResumeTime 0 means playback has not started since onCreate; totalPlayedTime holds
	 * milliseconds of play.
	 */
	private long playResumeTime = 0, totalPlayedTime = 0;
	@Override
	protected void onPause() {
		super.onPause();
		// Adds this foreground span to the static counters kept on SelectCityActivity.
		SelectCityActivity.totalForegroundTime+=System.currentTimeMillis()-SelectCityActivity.lastResumeTime;
        if (playResumeTime != 0) {
            if (mediaPlayer.isPlaying()) {
                totalPlayedTime += System.currentTimeMillis() - playResumeTime;
            }
            // Reported in whole seconds, e.g. 95,400 ms becomes 95.
            UserActionUtil.sendUserNewAction(StationPlayMoviesActivity.this, "time/movie/play/"+movieId+"/"+(totalPlayedTime)/1000);
        }
        mediaPlayer.pause();
        pauseOverlay.setVisibility(View.VISIBLE);
        playButtonImage.setImageResource(R.drawable.movie_play);
        if (wakeLock != null) {
            // Releases the lock acquired in onResume, so each resume/pause pair holds exactly one
            // lock.
            wakeLock.release();
        }
		// Stores the last ticked position so the resume dialog can offer it next time.
		saveProgress();
		isResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SelectCityActivity.lastResumeTime=System.currentTimeMillis();
        // A new screen-bright wake lock is taken on every resume and released in onPause.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "");
        wakeLock.acquire();
		movieInfoLayout.setVisibility(View.GONE);
		String netTypeStr = GetUserInfo.getAppIdFromMetaData(this);
		// Three outcomes: no connection shows a settings dialog, a metadata value containing "10"
		// loads the details if not yet loaded, and any other value shows a notice dialog and loads
		// nothing.
		if (!isNetworkConnected(this)) {
            new DialogUtils(this).showDialog("您的网络没有开启，请开启网络",
					"设置", "取消", messageHandler);
		} else if(!"".equals(netTypeStr)&&netTypeStr!=null&&netTypeStr.contains("10")) {
            if (!detailLoaded) {
                requestMovieDetail();
            }
			isResumed = true;
		}else{
			showConfirmDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
		}
	}
	/**
	 * Builds a new dialog on every call instead of using alertDialog, and hands it to
	 * SureOkListener.
	 */
	public void showSureDialog(String msgStr) {
		AlertDialog sure_dialog = new AlertDialog.Builder(this).create();
		sure_dialog.show();
		sure_dialog.setCanceledOnTouchOutside(false);
		Window window = sure_dialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView showMessage = (TextView) window
				.findViewById(R.id.dialogMessage_sure);
		showMessage.setText(msgStr);
		Button okButton = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		okButton.setOnClickListener(new SureOkListener(this, sure_dialog));
	}

	/**
	 * The seek bar's value is the position from the last progress tick; 0 is not saved, so a
	 * session that never ticked past the start leaves the old record.
	 */
	public void saveProgress() {
		int pos = progressBar.getProgress();
        if(pos !=0){
		    playHistoryDb.saveRecord(movieId, 1, pos);
        }
	}

	/**
	 * Hides the info panel when a fixed package is installed or the pause overlay is showing.
	 */
	public void hideInfoForVideoApp() {
		if(isPackageInstalled("com.qiyi.video")||pauseOverlay.getVisibility() == View.VISIBLE){
			movieInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept; an empty or null
	 * name returns false without a lookup.
	 */
	public boolean isPackageInstalled(String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		boolean flg = false;
		try {
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			flg = true;
		} catch (PackageManager.NameNotFoundException e) {
			flg = false;
		}
		return flg;
	}

    /**
     * reset returns the player to the idle state, so firstPlay is set to make the next
     * togglePlayback go through startPlayback.
     */
    public void showPausedState() {
        mediaPlayer.reset();
        firstPlay = true;
        pauseOverlay.setVisibility(View.VISIBLE);
        playButtonImage.setImageResource(R.drawable.movie_play);
    }

    /**
     * Does nothing but show a "loading" toast until the detail reply has set movieInfo.
     */
    public void togglePlayback() {
        if (movieInfo != null) {
        	UserActionUtil.sendUserNewAction(StationPlayMoviesActivity.this, "movie/click/play/"+movieId);
            playResumeTime = System.currentTimeMillis();
            MusicPlayService.stopMusic();
            pauseOverlay.setVisibility(View.GONE);
            playButtonImage.setImageResource(R.drawable.movie_pause);
            // A fresh or reset player needs the full startPlayback path; otherwise start() resumes
            // from the paused position.
            if (firstPlay | progressPaused) {
                firstPlay = false;
                progressPaused = false;
                showLoading(true);
                startPlayback();
            } else {
                mediaPlayer.start();
            }
            hideInfoForVideoApp();
        } else {
            Toast.makeText(StationPlayMoviesActivity.this, "影片信息获取中，请稍后...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * isPortrait tracks the requested orientation, not the actual one; onBackPressed checks the
     * actual configuration before calling this.
     */
    public void toggleFullScreen(){
        if (isPortrait) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullScreenWindow(true);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullScreenWindow(false);
        }
        isPortrait = !isPortrait;
    }

	/**
	 * Position seen at the previous progress tick, used for stall detection.
	 */
	int lastPosition = 0;
    /**
     * Each call adds a new 4000 ms task to the shared timer and leaves earlier ones scheduled; the
     * handler's hide case compares against this refreshed lastTouchTime. Scheduling on a cancelled
     * timer throws IllegalStateException.
     */
    public void scheduleHideControls() {
        lastTouchTime = System.currentTimeMillis();
        hideControlsTask = new HideControlsTask(this);
        hideControlsTimer.schedule(hideControlsTask, 4000);
    }

    @Override
    public void onBackPressed() {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toggleFullScreen();
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controllerLayout.setVisibility(View.VISIBLE);
            reportPlaybackStatus();
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) movieInfoLayout.getLayoutParams();
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layout.addRule(RelativeLayout.ABOVE, R.id.videoController);
            scheduleHideControls();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if(exitArea.contains(event.getX(), event.getY())){
        		// exitCount stops at 1 however many exit touches arrive.
        		if(exitCount<1){
        			exitCount++;
        		}
        		System.out.println("exit player");
        		finish();
        	}
        }
        return super.onTouchEvent(event);
    }
}
