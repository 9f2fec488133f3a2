package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.MovieServiceUtil;
import com.quatelor.train.app.db.QuateLorTrainDatabase;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.MovieInfo;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.MyVideoView;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Train Online
 * Play Movies activity
 */
public class TrainOnlinePlayMoviesActivity extends BaseActivity implements
        OnClickListener, SurfaceHolder.Callback {

    /**
     * Set in onCreate and cleared in onDestroy, so it points at the live activity only while one
     * exists and is null otherwise.
     */
    public static TrainOnlinePlayMoviesActivity instance = null;
    /**
     * Ids returned by DownloadManager.enqueue in downloadGame; the completion receiver opens the
     * installer only for a download whose id is in this list.
     */
    private List<Long> downloadIds;
    /**
     * At most one receiver is registered at a time: downloadGame unregisters the previous one
     * before registering a new one, and onDestroy unregisters the last.
     */
    private BroadcastReceiver receiver;
    /**
     * Display size read once in init from dm, in whatever orientation the activity started in;
     * both orientations size their views from these two values.
     */
    private int sWidth;
    private int sHeight;
    /**
     * vWidth is a quarter of the width and vHeight is 40% of the height, computed as sHeight / 100
     * * 40 so the remainder is dropped first: a height of 1920 gives 19 * 40 = 760, not 768.
     */
    private int vWidth;
    private int vHeight;
    /**
     * Created only in surfaceCreated; most methods below call it without a null check, so they can
     * only run once the surface has been created.
     */
    private MediaPlayer mediaPlayer;
    private ImageView avrImageView;
    /**
     * Bottom-left touch zone, one sixteenth of the screen high and one sixth wide; for a 1080x1920
     * screen that is (0, 1800) to (180, 1920). A portrait touch inside it leaves the activity.
     */
    private RectF backRect;
    /**
     * Shared by updateDialog and playDialogs; each call shows the same dialog again and replaces
     * its content view.
     */
    private Dialog alertDialog;
    private RelativeLayout videoContent;
    private LinearLayout aboutBackLayout;
    private RelativeLayout videoLayout;
    private SurfaceView videoSurfaceView;
    private SurfaceHolder videoHolder;
    private RelativeLayout isPlaying;
    private LinearLayout playButtonMovie;
    private SeekBar seekBar;
    private TextView playTimeTV;
    private TextView totalTimeTV;
    private LinearLayout fullScreenButton;
    private RelativeLayout titleLayout;
    private RelativeLayout lesLayout;
    private LinearLayout contentBottom;
    private LinearLayout videoController;
    /**
     * Posted every second by refreshSeekBarTimer to refresh the seek bar, the spinner and the ad
     * countdown.
     */
    private final int UPDATE_SEEKBAR = 2;
    private ImageView back_image;
    private ImageView movie_view_play;
    private TextView film_title_tv;
    /**
     * Posted every 30 minutes by showCornerAdTimer to show the corner ad image for 15 seconds.
     */
    private final int SHOW_CORNER_AD = 6;
    ImageLoader imageLoader;

    private ImageView playButtonImg;
    private ImageView fullScreenImage;
    private ImageView loading_anim;
    private AnimationDrawable anim;
    private TextView movieNameTV;
    private TextView movieType;
    private TextView movieRoles;
    private TextView movieDirector;
    private TextView movieIntro;
    private Timer refreshSeekBarTimer;
    private TimerTask refreshSeekBarTimerTask;
    private TimerTask showCornerAdTimerTask;
    private Timer showCornerAdTimer;
    private ImageView movie_adv_img;
    /**
     * Filled with the default display metrics in onCreate before init runs, because init derives
     * every size from it.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Saved playback record for movieId; element 1 is read as the resume position in milliseconds,
     * and null means nothing was saved.
     */
    private int[] movieRecord;
    private String phoneModel;
    private MovieServiceUtil movieServiceUtil;
    private MovieInfo movieInfo;
    /**
     * Flipped only by changeScreenOrientation, so it tracks the orientation this activity last
     * requested, not the current configuration.
     */
    private boolean isPortraint = true;
    /**
     * Millisecond position that playVideo seeks to right after prepare; set from the saved record
     * when the user chooses to resume, and reset to 0 when a clip completes.
     */
    private int playPositon = 0; //media player play position
    private QuateLorTrainDatabase moviedb;
    private int movieId;
    private Bitmap bm;
    private String filename;
    /**
     * While true, the next startVideo prepares a source through playVideo instead of just
     * resuming; cleared on that first start.
     */
    private boolean isFirstEnter = true;
    /**
     * True from startVideo until a pause or completion; the delayed message 4 hides the controls
     * only while this is true.
     */
    private boolean playing;
    private int backPressCount = 0;
    /**
     * True once the current clip has finished or is being replaced; it stops the seek-bar tick
     * from touching the player and makes the next startVideo prepare a fresh source.
     */
    private boolean isEnd = false;
    private SharedPreferenceUtils shaUtils;
    private boolean isSendAction = false;
    /**
     * Time of the last touch that showed the controller; pairs with startBufferTimer, which
     * playVideo sets so the tick can detect a stall of 10 seconds at position 0.
     */
    private long showControllerStartTime = 0;
    private long startBufferTimer = 0;
    private boolean hasSendStartBuffer = false;
    private WakeLock wakeLock;
    private Timer showHideController;
    private TimerTask showHideControllerTask;
    /**
     * Set once the detail JSON has been parsed, so later onResume calls do not request it again;
     * if parsing throws, it stays false and the next resume retries.
     */
    private boolean isGetData = false;
    /**
     * Watched time in milliseconds, built up across pauses: a start at t=1000 and a pause at
     * t=61000 add 60000 to pageBeforePauseTime.
     */
    private long pageStartTime = 0;
    private long pageBeforePauseTime = 0;
    /**
     * Index into cinemaADList of the ad clip that is playing or due next; it advances in the
     * completion listener.
     */
    int nextAdv = 0;

    /**
     * Set when any ad with pos "2" arrives; while true, playVideo plays an ad clip, the tick shows
     * a countdown and a tap on the video opens the ad's action.
     */
    private boolean isNeedPlayAds;
    private boolean continuePlay;
    /**
     * Message codes posted by the background network check that runs before an ad's web page is
     * opened.
     */
    private final int NET_ERROR = 10000221;
    private final int NET_OK = 100000222;

    /**
     * Becomes true on the first playVideo; while paused in portrait, the play overlay is sized to
     * 40% of the height instead of 30%.
     */
    private boolean isplay = false;
    /**
     * Cleared by touches and seek-bar drags so that the next message 4 shows the controls instead
     * of hiding them; message 4 sets it back to true.
     */
    private boolean needHideController = true;
    /**
     * Sum in seconds of the playtime of all pos "2" ads, reduced by each ad clip's duration as it
     * completes; 0 means the countdown falls back to the clip's own remaining time.
     */
    private int cinemaADTotal = 0; //cinema ads total time

    /**
     * Ads keyed by placement: a list for the pos "2" clips and one map each for pos 1, 3 and 4,
     * which load the bottom, corner and pause images.
     */
    HashMap<String, Object> adsMap;
    /**
     * Pre-roll ad clips in the order they arrived, played one after another through nextAdv.
     */
    ArrayList<HashMap<String, String>> cinemaADList;
    private ImageView bottomAdIV;
    private ImageView closePauseAdIV;
    private ImageView cornerIV;
    private TextView countDown;
    private LinearLayout default_ad_layout;
    private FrameLayout pauseAdLayout;
    private ImageView pauseIV;
    private TextView letvdownlink;
    /**
     * Set when an ad click starts handling and cleared when the network check answers with
     * NET_ERROR or NET_OK, so a second tap in between does nothing.
     */
    private boolean repeatClick;
    /**
     * Current episode, counted from 1, with 0 meaning no episode list; the episode label for
     * episode n has the view id n + 100.
     */
    private int movieNumber = 0;
    private int offset = 0;
    private int scrollViewWidth = 0;
    /**
     * Episode that was current before the last switch; used to un-highlight its label and in the
     * scroll arithmetic.
     */
    private int lastNumber = 0;
    /**
     * Set when the user taps an episode, so the completion listener does not also auto-advance or
     * request the next episode; cleared at the end of each playVideo.
     */
    private boolean isClick = false;

    /**
     * Server-side movie id from the detail JSON; empty until it is parsed, and onResume only
     * reports a detail view once it is set.
     */
    private String id = "";

    //Handler for handle message
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created as a field initializer on the main thread, so every case below runs on the
            // UI thread; timers and worker threads only post messages here and never touch views
            // themselves.
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs once a second; it does nothing after a clip has ended, because isEnd is
                // then true.
                case UPDATE_SEEKBAR:
                    //message of update the state of the play progress
                    if (mediaPlayer != null && !isEnd) {
                        int position = mediaPlayer
                                .getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        // 36,000,000 ms is ten hours; a longer reported duration is treated as a
                        // live stream and the tick leaves the views alone.
                        if (duration <= 36000000) {
                            //skip live streams, which report a huge duration
                            if (lastPlayPosition == position) { //cannot move,show the loading animation
                                // An unchanged position since the previous tick, one second
                                // earlier, means playback is stalled, so the spinner shows while
                                // the player still claims to be playing.
                                if (mediaPlayer.isPlaying()) {
                                   // A stall at position 0 lasting 10 seconds after playVideo
                                   // started sets hasSendStartBuffer, and only once per activity.
                                   if (!hasSendStartBuffer && System.currentTimeMillis() - startBufferTimer >= 10000
                                            && position == 0) {
                                       hasSendStartBuffer = true;
                                   }
                                   showLoading(true);
                                }
                            } else { //can move, hide loading
                                showLoading(false);
                            }
                            lastPlayPosition = position;

                            // During the ad phase the countdown text shows the remaining ad
                            // seconds, from the summed playtime when there is one, otherwise from
                            // the current clip.
                            if (isNeedPlayAds) {
                                if (cinemaADList != null && cinemaADList.size() > 0) {
                                    if (cinemaADTotal > 0) {
                                        // Seconds left of the whole ad block: with cinemaADTotal
                                        // 30 and position 12500 ms, (30000 - 12500) / 1000 = 17,
                                        // shown as 17S. Once less than a second is left, the
                                        // integer division gives 0 and playback switches to the
                                        // movie.
                                        int adCount = (cinemaADTotal * 1000 - position) / 1000;
                                        if (adCount < 1) {
                                            // Resetting first and clearing isNeedPlayAds makes
                                            // playVideo choose the movie URL; isEnd set to true
                                            // stops further ticks on the old clip and makes
                                            // startVideo prepare the movie instead of resuming.
                                            mediaPlayer.reset();
                                            isNeedPlayAds = false;
                                            isEnd = true;
                                            countDown.setVisibility(View.GONE);
                                            startVideo();
                                            countDown.setText("广告倒计时:0S");
                                        } else {
                                            countDown.setText("广告倒计时:" + adCount + "S");
                                        }
                                    } else {
                                        // Without a summed playtime, the countdown shows the
                                        // remaining length of the current clip, for example (30000
                                        // - 12000) / 1000 = 18.
                                        countDown.setText("广告倒计时:" + (duration - position) / 1000 + "S");
                                    }
                                } else {
                                    countDown.setText("广告倒计时:" + (duration - position) / 1000 + "S");
                                }
                            }

                            playTimeTV.setText(ShowTime(position));
                            // The seek bar's range is the clip's duration in milliseconds, so
                            // progress values, Save and seeks all use milliseconds.
                            seekBar.setMax(duration);
                            seekBar.setProgress(position);
                        }

                    }
                    break;
                //hide or show the controller after the delay
                case 4:
                    // Sent 3 seconds after showControllerTimer is called; it hides the controls
                    // only while playing and not held open by a touch, and otherwise shows them
                    // and re-arms hiding for the next message.
                    if (playing && needHideController) {
                        videoController.setVisibility(View.GONE);//control bar visible status
                        back_image.setVisibility(View.GONE);//back key visible status
                        film_title_tv.setVisibility(View.GONE);//title visible status
                    } else {
                        needHideController = true;
                        videoController.setVisibility(View.VISIBLE);
                        back_image.setVisibility(View.VISIBLE);
                        film_title_tv.setVisibility(View.VISIBLE);
                    }

                    break;
                // Network check before opening an ad page failed; repeatClick is cleared so the ad
                // can be tapped again.
                case NET_ERROR:
                    ShowMessage.showToast(TrainOnlinePlayMoviesActivity.this, "网络异常，请稍后再试");
                    repeatClick = false;
                    break;
                // The prepared ad page intent is started on the UI thread, and the double-tap
                // guard is released.
                case NET_OK:
                    startActivity((Intent) msg.obj);
                    repeatClick = false;
                    break;
                // The corner ad stays visible for 15 seconds; a worker thread sleeps and then
                // hides it through runOnUiThread.
                case SHOW_CORNER_AD:
                    cornerIV.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(15000);

                                runOnUiThread(new Runnable() { // UI changes must run on the main thread
                                    @Override
                                    public void run() {
                                        cornerIV.setVisibility(View.GONE);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                    break;
                // msg.obj holds the movie detail JSON as a string; the waiting dialog shown in
                // onResume is dismissed first.
                case 32:
                    cancelWaitingDialog();
                    String mtype = (String) msg.obj;
                    try {
                        // An empty reply swaps the whole screen for the exception layout and
                        // leaves the handler.
                        if (mtype.equals("")) {
                            ShowMessage.showToast(getApplicationContext(), "无该影片信息！");
                            setException();
                            videoContent.setVisibility(View.GONE);
                            return;
                        }
                        videoContent.setVisibility(View.VISIBLE);
                        // Each getString throws if its key is missing; the catch below logs the
                        // error and skips the rest, leaving isGetData false so the next resume
                        // asks again.
                        JSONObject movie = new JSONObject(mtype);
                        movieInfo = new MovieInfo();
                        movieInfo.setId(movieId);
                        movieInfo.setTypes(movie.getString("types"));
                        movieInfo.setTitle(movie.getString("title"));

                        // set component data
                        film_title_tv.setText(movie.getString("title"));
                        movieInfo.setPath(movie.getString("url"));
                        movieInfo.setImgURL(movie.getString("cover"));
                        movieInfo.setDescribe(movie.getString("content"));
                        movieInfo.setDirector(movie.getString("director"));
                        movieInfo.setRoles(movie.getString("performer"));
                        movieInfo.setTotalTime(movie.getString("runtime"));

                        id = movie.getString("id");

                        // Reports a detail-page view of type "0" for this movie id, with the app
                        // key and location when the main fragment exists.
                        UserActionGame userActionGame = new UserActionGame();
                        userActionGame.setType("0");
                        userActionGame.setPid( id + "" );
                        userActionGame.setPageurl("/movie/detail");
                        if (TrainOnMainNewFragment.instance != null) {
                            userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
                            userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
                        }
                        UserActionUtil.sendUserActionGame(TrainOnlinePlayMoviesActivity.this, userActionGame, 5);

                        movieNameTV.setText(movieInfo.getTitle());
                        movieType.setText("类型  ：" + movieInfo.getTypes());
                        movieRoles.setText("主演  ：" + movieInfo.getRoles());
                        movieDirector.setText("导演  ：" + movieInfo.getDirector());
                        totalTimeTV.setText("/" + movieInfo.getTotalTime());
                        playTimeTV.setText("00:00:00");
                        //电影集数
                        if (mtype.contains("parts") && Integer.parseInt(movie.getString("parts")) > 1) {
                            // More than one part builds a row of numbered episode labels; the
                            // contains("parts") test reads the raw text before getString.
                            LinearLayout sectionview = (LinearLayout) findViewById(R.id.sectionview);
                            sectionview.setVisibility(View.VISIBLE);
                            LinearLayout sectionnumLayout = (LinearLayout) findViewById(R.id.sectionnumLayout);
                            String parts = movie.getString("parts");
                            // Episode 1 counts as current as soon as the list is built.
                            movieNumber = 1;
                            movieInfo.setSectionnum(parts);
                            int movieNum = Integer.parseInt(parts);
                            //获取当前电影集数，见“第几集”
                            for (int i = 0; i < movieNum; i++) {
                                LinearLayout numLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.movie_number_textviewlayout, null);
                                final TextView movieNumTV = (TextView) numLayout.findViewById(R.id.movie_numberTV);
                                movieNumTV.setText((i + 1) + "");
                                // Label ids run from 101 to parts + 100, so episode n is found
                                // with findViewById(n + 100); three parts give ids 101, 102 and
                                // 103.
                                movieNumTV.setId(i + 101);
                                movieNumTV.setTextColor(Color.rgb(102, 102, 102));
                                movieNumTV.setBackgroundResource(R.drawable.movie_number_bj);
                                sectionnumLayout.addView(numLayout);
                                movieNumTV.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping an episode un-highlights the previous label,
                                        // stops playback, marks the clip ended and asks for that
                                        // episode's URL, which comes back as message 136.
                                        lastNumber = movieNumber;
                                        isClick = true;
                                        if (movieNumber > 0) {
                                            TextView lastnumberTV = (TextView) findViewById(lastNumber + 100);
                                            lastnumberTV.setTextColor(Color.rgb(102, 102, 102));
                                            lastnumberTV.setBackgroundResource(R.drawable.movie_number_bj);
                                        }
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            // Reset only when playing; a paused player keeps its
                                            // state until the new URL starts.
                                            mediaPlayer.reset();
                                        }
                                        // isEnd makes the tick ignore the old clip and makes
                                        // startVideo re-prepare when message 136 arrives.
                                        isEnd = true;
                                        movieNumber = Integer.parseInt(movieNumTV.getText().toString());
                                        movieServiceUtil.loadMovieParts(movieId, Integer.parseInt(movieNumTV.getText().toString()));
                                        movieNumTV.setTextColor(Color.rgb(84, 167, 233));
                                        movieNumTV.setBackgroundResource(R.drawable.movie_play_number_bj);
                                    }
                                });

                            }
                            HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.play_filmcar_horscrolView);
                        }
                        imageLoader.load(movie_adv_img, movie.getString("cover"), R.drawable.movie_adv);
                        movieIntro.setText("简介  ：" + movieInfo.getDescribe());
                        // A saved position opens the shared dialog with code 1, whose confirm
                        // button resumes from that position.
                        movieRecord = moviedb.getRecord(movieId);
                        if (movieRecord != null) {
                            playDialogs("上次播放到" + ShowTime(movieRecord[1]) + "\n是否继续播放？", 1);
                        }
                        TextView titleName = (TextView) findViewById(R.id.play_filmcar_layout_title_name);
                        titleName.setText(movieInfo.getTitle());
                        needHideController = true;
                        videoController.setVisibility(View.VISIBLE);
                        LinearLayout layout = (LinearLayout) findViewById(R.id.default_ad_layout);
                        // Marks the detail as loaded; reaching the break inside the try skips the
                        // catch path entirely.
                        isGetData = true;
                        break;
                    } catch (Exception e) {
                        FileUtil.writeExceptionLog("电影详情返回值异常：\n", e);
                        e.printStackTrace();
                    }
                    break;

                case 33:
                    cancelWaitingDialog();
                    setException();
                    videoContent.setVisibility(View.GONE);
                    break;

                // msg.obj holds the ad JSON: an array of arrays of ad objects, each with a pos
                // field that selects its placement.
                case 112:
                    try {
                        String data = (String) msg.obj;
                        JSONArray addArray = new JSONArray(data);
                        // The ad map, the clip list and the playtime sum are rebuilt from scratch
                        // on every message of this kind.
                        adsMap = new HashMap<String, Object>();
                        cinemaADList = new ArrayList<HashMap<String, String>>();
                        cinemaADTotal = 0;
                        for (int i = 0; i < addArray.length(); i++) {
                            JSONArray array = addArray.getJSONArray(i);
                            for (int k = 0; k < array.length(); k++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject obj = array.getJSONObject(k);
                                String type = obj.getString("pos");
                                map.put("pos", obj.getString("pos"));
                                map.put("adname", obj.getString("adname"));
                                map.put("introduction", obj.getString("introduction"));
                                map.put("imgurl", obj.getString("imgurl"));
                                map.put("mvurl", obj.getString("mvurl"));
                                map.put("actionurl", obj.getString("actionurl"));
                                map.put("action_type", obj.getString("action_type"));
                                map.put("action_id", obj.getString("action_id"));
                                // A pos "2" ad is a pre-roll clip. Its playtime in seconds is
                                // added only when the raw text contains "playtime" anywhere; two
                                // clips of 15 and 10 give 25.
                                if ("2".equals(type)) {
                                    if (data.contains("playtime")) {
                                        cinemaADTotal = Integer.parseInt(obj.getString("playtime")) + cinemaADTotal;
                                    }
                                    isNeedPlayAds = true;
                                    cinemaADList.add(map);
                                    adsMap.put("贴片广告", cinemaADList);
                                }
                                // Positions 1, 3 and 4 load the bottom, corner and pause images; a
                                // later ad with the same pos overwrites the earlier map entry.
                                if ("1".equals(type)) {
                                    adsMap.put("悬浮广告", map);
                                    bottomAdIV.setVisibility(View.VISIBLE);
                                    imageLoader.load(bottomAdIV, obj.getString("imgurl"), -1);
                                } else if ("3".equals(type)) {
                                    adsMap.put("角标广告", map);
                                    imageLoader.load(cornerIV, obj.getString("imgurl"), -1);
                                } else if ("4".equals(type)) {
                                    adsMap.put("弹窗广告", map);
                                    imageLoader.load(pauseIV, obj.getString("imgurl"), -1);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // msg.obj holds one episode's JSON; its url becomes movieInfo's path and playback
                // restarts, preparing afresh because isEnd was set by the tap or the completion.
                case 136:
                    String mparts = (String) msg.obj;
                    try {
                        // An empty reply shows the exception layout, as for an empty detail reply.
                        if (mparts.equals("")) {
                            ShowMessage.showToast(getApplicationContext(), "无该影片信息！");
                            setException();
                            videoContent.setVisibility(View.GONE);
                            return;
                        }
                        videoContent.setVisibility(View.VISIBLE);
                        JSONObject movie = new JSONObject(mparts);
                        filename = movie.getString("url");
                        movieInfo.setPath(movie.getString("url"));
                        startVideo();

                    } catch (Exception e) {
                        e.printStackTrace();
                        setException();
                    }
                    break;
                default:
                    break;
            }

        }

    };
    private String positionStartTime;
    private String positionStopTime;
    private int lastPlayPosition = 0;

    /**
     * Sets up the window, then the fields, then init; init must follow the metrics and database
     * setup because it reads dm and moviedb.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int titleHight=0;
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title
        // From API 21 the layout draws behind a transparent status bar; older versions instead
        // give the title bar a fixed height of 55 dp.
        if(Build.VERSION.SDK_INT>=21){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        else{
            titleHight= GetUserInfo.dp2Px(this, 55);
        }

        setContentView(R.layout.play_filmscar_layout);
        // Applied only on older versions, where titleHight was set; on API 21 and up it stays 0.
        if(titleHight>0) {
            RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.play_filmcar_layout_TitleLayout);
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            params.height = titleHight;
            titleLayout.setLayoutParams(params);
        }

        continuePlay = false;
        instance = this;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        shaUtils = new SharedPreferenceUtils(this);
        moviedb = QuateLorTrainDatabase.getInstance(this);
        phoneModel = android.os.Build.MODEL;
        // Any background music is stopped as soon as the screen opens, and again on every
        // startVideo.
        MusicPlayService.stopMusic();
        imageLoader = ImageLoader.getInstance(TrainOnlinePlayMoviesActivity.this);
        downloadIds = new ArrayList<Long>();
        // init creates movieServiceUtil and reads movieId, so the ad request below must come after
        // it.
        init();

        // Ads are requested once per creation; the movie detail is requested in onResume instead.
        movieServiceUtil.getMovieAds(movieId);
        //reset user play timing
        pageStartTime = 0;
        pageBeforePauseTime = 0;
        showHideController = new Timer();

        // Reports a plain page view with only the page path set; onResume and message 32 report
        // again with the movie id.
        UserActionGame userActionGame = new UserActionGame();
        userActionGame.setPageurl("/movie/detail");
        UserActionUtil.sendUserActionGame(this, userActionGame, 5);
    }

    /**
     * A new screen-bright wake lock is taken on each resume and released in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
        wakeLock.acquire();

        lesLayout.setVisibility(View.GONE);
        GetUserInfo.getAppIdFromMetaData(this);

        // Only a non-empty Wi-Fi result counts as online; otherwise a dialog offers the network
        // settings.
        if (!checkNet(this)) {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
        } else {
            // The detail is requested only until it has been parsed; the waiting dialog is
            // dismissed by message 32 or 33.
            if (!isGetData) {
                showWaitingDialog(TrainOnlinePlayMoviesActivity.this, false);
                movieServiceUtil.loadData(movieId);
            }
        }
        // report the detail page view
        if (id != null && !"".equals(id)) {
            UserActionGame userActionGame = new UserActionGame();
            userActionGame.setType("0");
            userActionGame.setPid( id + "" );
            userActionGame.setPageurl("/movie/detail");
            if (TrainOnMainNewFragment.instance != null) {
                userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
                userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
            }
            UserActionUtil.sendUserActionGame(this, userActionGame, 5);
        }
    }

    /**
     * Content is set after show(), because AlertDialog installs its own layout when first shown
     * and would replace an earlier one.
     */
    private void updateDialog(String contentStr, String btnStr) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
        }
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.show_dialog_btn_sure);
        TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
        contentTextView.setText(contentStr);
        Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
        ok.setText(btnStr);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * True only when isWifiConnected returns a non-null, non-empty string.
     */
    private boolean checkNet(Context context) {
        NetWorkUtils netWorkUtils = new NetWorkUtils();
        String netWorkStr = netWorkUtils.isWifiConnected(context);
        if (netWorkStr != null && !"".equals(netWorkStr)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Adds the current stretch to the watched total only while playing, then pauses and saves the
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (pageStartTime != 0) {
            pageBeforePauseTime = (mediaPlayer.isPlaying() ? (System.currentTimeMillis() - pageStartTime) : 0)
                    + pageBeforePauseTime;
        }

        if (wakeLock != null) {
            wakeLock.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying.setVisibility(View.VISIBLE);
            playButtonImg.setImageResource(R.drawable.movie_play);  //play image
            playing = false;
            // Save stores the seek bar progress, which the tick keeps equal to the player position
            // in milliseconds.
            Save();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Releases the player, stops both timers, unregisters any download receiver, detaches the
     * surface callback and recycles the seek-bar thumb bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        continuePlay = false;
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        if (refreshSeekBarTimer != null) {
            refreshSeekBarTimer.cancel();
        }
        if (refreshSeekBarTimerTask != null) {
            refreshSeekBarTimerTask.cancel();
        }
        if (showCornerAdTimer != null) {
            showCornerAdTimer.cancel();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        videoHolder.removeCallback(this);
        bm.recycle();
        if (getIntent().getStringExtra("actionpage") != null
                && !"".equals(getIntent().getStringExtra("actionpage"))) {
            if (!"service".equals(getIntent().getStringExtra("actionpage"))) {


            } else {

            }
        }

    }

    /**
     * Finds and wires the views, builds the video area and controller overlay, and registers the
     * surface callback that later creates the player.
     */
    @SuppressLint("NewApi")
    public void init() {
        moviedb.deleteRecord(movieId);
        // A missing "movieid" extra gives -1.
        movieId = getIntent().getIntExtra("movieid", -1);

        // Every server reply from this helper arrives as a message on mHandler.
        movieServiceUtil = new MovieServiceUtil(this, mHandler);
        sWidth = dm.widthPixels;
        sHeight = dm.heightPixels;
        // For a 1080x1920 portrait screen, vWidth is 270 and vHeight is 760.
        vWidth = sWidth / 4;
        vHeight = sHeight / 100 * 40;


        bottomAdIV = (ImageView) findViewById(R.id.bottom_ad_image);
        isNeedPlayAds = false;
        playing = false;
        default_ad_layout = (LinearLayout) findViewById(R.id.default_ad_layout);
        pauseAdLayout = (FrameLayout) findViewById(R.id.pause_ad_layout);
        pauseIV = (ImageView) findViewById(R.id.pause_ad_image);
        closePauseAdIV = (ImageView) findViewById(R.id.close_pause_ad_image);
        countDown = (TextView) findViewById(R.id.countdown_tv);
        cornerIV = (ImageView) findViewById(R.id.corner_ad_image);
        contentBottom = (LinearLayout) findViewById(R.id.contentBottom);
        // The controller is inflated on its own and laid over the video in the same FrameLayout;
        // bringToFront keeps it above the surface.
        RelativeLayout seekbarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.trainonline_film_seekbar, null);
        videoController = (LinearLayout) seekbarLayout.findViewById(R.id.videoController);

        backRect = new RectF(0, dm.heightPixels - dm.heightPixels / 16, dm.widthPixels / 6, dm.heightPixels);

        alertDialog = new AlertDialog.Builder(this).create();
        videoContent = (RelativeLayout) findViewById(R.id.videoContent);
        aboutBackLayout = (LinearLayout) findViewById(R.id.play_filmcar_backBtn);
        aboutBackLayout.setOnClickListener(this);

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        // The video area is 40% of the screen height in portrait; onConfigurationChanged restores
        // this size.
        videoLayout.getLayoutParams().height = vHeight;
        FrameLayout videoviewFLayout = (FrameLayout) findViewById(R.id.play_filmcar_videoviewFLayout);

        movie_adv_img = (ImageView) findViewById(R.id.movie_adv_img);

        videoSurfaceView = new MyVideoView(this);

        videoviewFLayout.addView(videoSurfaceView);
        videoviewFLayout.addView(seekbarLayout);
        seekbarLayout.bringToFront();

        titleLayout = (RelativeLayout) findViewById(R.id.play_filmcar_layout_TitleLayout);


        // Registering this callback triggers surfaceCreated, where the MediaPlayer is created and
        // the timers start.
        videoHolder = videoSurfaceView.getHolder();
        videoHolder.setKeepScreenOn(true);
        videoHolder.addCallback(this);

        isPlaying = (RelativeLayout) findViewById(R.id.isPlaying);
        // The play overlay starts at 30% of the screen height, for example 19 * 30 = 570 px on a
        // 1920 screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sHeight / 100 * 30);
        isPlaying.setLayoutParams(lp);

        playButtonMovie = (LinearLayout) findViewById(R.id.playButtonMovie);
        playButtonMovie.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.progressBar1);
        seekBar = (SeekBar) findViewById(R.id.progressBar1);

        seekBar.setOnSeekBarChangeListener(new ProcessBarListener());
        // The thumb is scaled to a square one fifteenth of the screen width, 72 px on a 1080
        // screen; bm stays in a field so onDestroy can recycle it.
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.progress_img);
        bm = Bitmap.createScaledBitmap(bm, dm.widthPixels / 15, dm.widthPixels / 15, true);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        seekBar.setThumb(bd);
        playTimeTV = (TextView) findViewById(R.id.playTimeTV);
        totalTimeTV = (TextView) findViewById(R.id.totalTimeTV);
        fullScreenButton = (LinearLayout) findViewById(R.id.fullScreenButton);
        fullScreenButton.setOnClickListener(this);
        playButtonImg = (ImageView) findViewById(R.id.playButtonImg);


        fullScreenImage = (ImageView) findViewById(R.id.fullScreenImage);
        loading_anim = (ImageView) findViewById(R.id.loading_anim);
        // The spinner is a frame animation taken from the background; showLoading starts and stops
        // it.
        loading_anim.setBackgroundResource(R.anim.loading_anim);
        anim = (AnimationDrawable) loading_anim.getBackground();
        movieNameTV = (TextView) findViewById(R.id.movieNameTV);
        movieType = (TextView) findViewById(R.id.movieType);
        movieRoles = (TextView) findViewById(R.id.movieRoles);
        movieDirector = (TextView) findViewById(R.id.movieDirector);
        movieIntro = (TextView) findViewById(R.id.movieIntro);

        lesLayout = (RelativeLayout) findViewById(R.id.lesLayout);
        back_image = (ImageView) findViewById(R.id.back_image);
        film_title_tv = (TextView) findViewById(R.id.film_title_tv);
        back_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        avrImageView = (ImageView) findViewById(R.id.avrImageView);
        avrImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lesLayout.setVisibility(View.GONE);
            }
        });

        movie_view_play = (ImageView) findViewById(R.id.movie_view_play);
        movie_view_play.setOnClickListener(this);

        movie_adv_img.setOnClickListener(this);

        closePauseAdIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseAdLayout.setVisibility(View.GONE);
                movie_view_play.setVisibility(View.VISIBLE);
            }
        });

        cornerIV.setOnClickListener(this);
        bottomAdIV.setOnClickListener(this);
        pauseIV.setOnClickListener(this);

    }


    /**
     * Progress 0 is not stored, so a clip that never advanced leaves no record.
     */
    public void Save() {
        int proposition = seekBar.getProgress();
        if (proposition != 0) {
            moviedb.saveRecord(movieId, 1, proposition);
        }
    }

    //  time format from milliseconds
    public String ShowTime(int time) {
        // Splits milliseconds into hours, minutes and seconds: 3725000 gives 3725 s, then 62
        // minutes and 1 hour, leaving "01:02:05". Hours are not capped at two digits.
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }


    //    message Loading, stop and play
    public void showLoading(boolean toShow) {
        // Showing needs a non-null mediaPlayer; the position and duration are only logged when the
        // spinner first appears mid-clip.
        if (toShow) {
            if (loading_anim.getVisibility() != View.VISIBLE) {
                if (mediaPlayer.getCurrentPosition() != 0 && mediaPlayer.getDuration() < 36000000) {
                    System.out.println("start buffer cur:" + mediaPlayer.getCurrentPosition());
                }
            }
            loading_anim.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            loading_anim.setVisibility(View.GONE);
            anim.stop();
        }
    }


    /**
     * Hides lesLayout when a fixed package is installed or the play overlay is visible.
     */
    public void showAdvBar() {
        boolean b = checkPackage("com.qiyi.video");
        if (b || isPlaying.getVisibility() == View.VISIBLE) {
            lesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null names give false; GET_UNINSTALLED_PACKAGES also finds apps that were
     * uninstalled with their data kept.
     */
    public boolean checkPackage(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Code 1 resumes from the saved record; any other code hands a null argument to DownLEapp.
     * Both buttons dismiss the shared dialog.
     */
    @SuppressLint("NewApi")
    public void playDialogs(String str,final int code) {
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.show_dialog);
        TextView contentTextView = (TextView) window
                .findViewById(R.id.dialogsMessage_show);
        contentTextView.setText(str);
        Button ok = (Button) window.findViewById(R.id.dialogsbtn_ok_show);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (code==1) {
                    // The saved position only takes effect if startVideo goes through playVideo,
                    // which happens on the first start or after isEnd.
                    playPositon = movieRecord[1];
                    startVideo();
                } else {
                    movieServiceUtil.DownLEapp(null);
                }
            }
        });

        Button cancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds a new dialog on each call and shows the controller behind it.
     */
    public void sureDialogUndo(String content) {
        videoController.setVisibility(View.VISIBLE);
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.sure_dialog);
        TextView contentTextView = (TextView) window
                .findViewById(R.id.dialogMessage_sure);
        contentTextView.setText(content);
        Button ok = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Resets the player and restores the paused look, used when a source is rejected as a live
     * stream.
     */
    public void resetPlayerStat() {
        mediaPlayer.reset();
        isPlaying.setVisibility(View.VISIBLE);
        playButtonImg.setImageResource(R.drawable.movie_play);  //play image
        playing = false;
    }

    //Report the play action and start the current ad or movie
    private void playVideo() {
        // Reports a play action of type "501", then prepares either the current ad clip or the
        // movie and wires the buffering and completion listeners.
        isEnd = false;
        if (!isSendAction) {
            isSendAction = true;
        }

        UserActionGame userActionGame = new UserActionGame();
        userActionGame.setType("501");
        userActionGame.setPid( id + "" );
        userActionGame.setPageurl("/movie/detail");
        if (TrainOnMainNewFragment.instance != null) {
            userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
            userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
        }
        UserActionUtil.sendUserActionGame(this, userActionGame, 5);

        isplay = true;
        // Starting point for the 10-second stall test in the seek-bar tick.
        startBufferTimer = System.currentTimeMillis();
        try {
            // An ad is played when ads are pending and its mvurl is not "#"; a "#" mvurl, an empty
            // list or no pending ads fall through to the movie.
            if (isNeedPlayAds && cinemaADList != null && cinemaADList.size() != 0 && !"#".equals(cinemaADList.get(nextAdv).get("mvurl"))) {
                videoController.setVisibility(View.GONE);
                filename = cinemaADList.get(nextAdv).get("mvurl");
                countDown.setVisibility(View.VISIBLE);
            } else {
                videoController.setVisibility(View.VISIBLE);
                // The movie URL is a fixed host prefix followed by the path from the detail or
                // episode reply; onTouchEvent builds the same string to tell the movie apart from
                // an ad.
                filename = "http://video.host.example/" + movieInfo.getPath();
            }
            // prepare() is synchronous and blocks the UI thread until the stream is ready; the
            // seek to playPositon happens before start so a resumed clip begins at the saved
            // point.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filename);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(playPositon);
            mediaPlayer.start();
            //live streams report a huge duration
            if (mediaPlayer.getDuration() > 36000000) {
                // A source longer than ten hours is treated as a live stream, stopped and shown as
                // paused.
                mediaPlayer.stop();
                resetPlayerStat();
                return;
            }
            
            pageStartTime = System.currentTimeMillis();
            // The listeners are attached after start(), so the empty prepared listener never runs;
            // only the buffering and completion listeners matter.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Buffered percent becomes secondary progress in milliseconds: 25% of 600000
                    // ms is 150000.
                    float per = percent / 100f;
                    seekBar.setSecondaryProgress((int) (mp.getDuration() * per));
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // isEnd guards against handling the same completion twice and is set at once.
                    if (!isEnd) {
                        isEnd = true;
                        playPositon = 0;
                        seekBar.setProgress(0);
                        seekBar.setSecondaryProgress(0);
                        lesLayout.setVisibility(View.GONE);
                        isPlaying.setVisibility(View.VISIBLE);
                        playButtonImg.setImageResource(R.drawable.movie_play);  //play image
                        playing = false;
                        playTimeTV.setText("");
                        moviedb.deleteRecord(movieId);
                        // Subtracts the finished clip's length in seconds from the ad total: 25 -
                        // 15 leaves 10 for the remaining clips.
                        cinemaADTotal = cinemaADTotal - mp.getDuration() / 1000;
                        // A completion at position 0 means nothing played, so episode handling is
                        // skipped; otherwise the episode moves on by one unless the user just
                        // tapped one.
                        if (mp.getCurrentPosition() != 0) {
                            if (!isClick) {
                                lastNumber = movieNumber;
                                movieNumber++;
                            }
                           // With no ads pending and either no episodes or the last one passed,
                           // the end dialog is shown.
                           if (!isNeedPlayAds && (movieInfo.getSectionnum() == null || movieNumber > Integer.parseInt(movieInfo.getSectionnum()))) {
                                sureDialogUndo("播放结束");
                            } else if (movieInfo.getSectionnum() != null && movieNumber <= Integer.parseInt(movieInfo.getSectionnum())) {
                                // The next episode is requested only on auto-advance; a tap has
                                // already requested it.
                                if (!isClick) {
                                    movieServiceUtil.loadMovieParts(movieId, movieNumber);
                                }
                                // Highlights the label whose id is movieNumber + 100 and dims the
                                // one before it.
                                final TextView numberTV = (TextView) findViewById(movieNumber + 100);
                                numberTV.setTextColor(Color.rgb(84, 167, 233));
                                numberTV.setBackgroundResource(R.drawable.movie_play_number_bj);
                                if (movieNumber > 1) {
                                    TextView lastnumberTV = (TextView) findViewById(movieNumber - 1 + 100);
                                    lastnumberTV.setTextColor(Color.rgb(102, 102, 102));
                                    lastnumberTV.setBackgroundResource(R.drawable.movie_number_bj);
                                }

                                final HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.play_filmcar_horscrolView);
                                // Posted so the scroll runs after the current message, once the
                                // labels have been re-styled.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Scroll arithmetic: for episode 4 after 3, with 80 px
                                        // labels, s is 0 and the x offset is 320; from episode 18
                                        // on, s exceeds 2 and the offset becomes width *
                                        // (lastNumber + s - 1).
                                        if (movieNumber > 1 && lastNumber % 6 > 0) {
                                            int sss = numberTV.getWidth() * movieNumber;
                                            int s = movieNumber / 6;
                                            if (s > 2) {
                                                sss = numberTV.getWidth() * (lastNumber + (s - 1));
                                            }
                                            hsv.scrollTo(sss + s, 800);
                                        }
                                    }
                                });
                            }
                        }
                        // The finished source is cleared before the next ad or the movie is
                        // prepared.
                        mediaPlayer.reset();
                        if (isNeedPlayAds) {
                            nextAdv++;
                            // More clips left play the next ad; otherwise the ad phase ends, the
                            // countdown is hidden and the movie starts, preparing afresh because
                            // isEnd is true.
                            if (cinemaADList.size() > nextAdv) {
                                //play next ads
                                startVideo();
                            } else {
                                isNeedPlayAds = false;
                                countDown.setVisibility(View.GONE);
                                //tip: stop cinema ads and play movies
                                startVideo();
                            }
                        }

                    }

                }
            });

        } catch (Exception e) {
            // Any failure from setting the source, preparing or starting is logged, the spinner
            // hidden and an error toast shown.
            FileUtil.writeExceptionLog("视频播放器异常：\n", e);
            showLoading(false);
            ShowMessage.showToast(this, "播放出错，请重试！");
            e.printStackTrace();
        }
        // Cleared after each attempt, success or failure, so a tap suppresses auto-advance only
        // until the next prepare.
        isClick = false;
    }


    /**
     * Playback needs the Wi-Fi check to pass or the whitelist flag in preferences to be 1;
     * otherwise only the notice dialog appears.
     */
    public void startVideo() {
        continuePlay = true;
        boolean netFlag = false;
        if (GetUserInfo.checkSSIDWork(this) || 1 == shaUtils.getValue(
                "userinfo", "iSWhiteListUser", 0)) {
            netFlag = true;
        }
        if (!netFlag) {
            updateDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
        } else {
            // Until the detail has been parsed there is nothing to play, so the user is told to
            // wait.
            if (movieInfo == null) {
                ShowMessage.showToast(this, "影片信息获取中，请稍后...");
                return;
            }
            pageStartTime = System.currentTimeMillis();
            MusicPlayService.stopMusic();
            isPlaying.setVisibility(View.GONE);
            playButtonImg.setImageResource(R.drawable.movie_pause);  //pause image
            playing = true;
            // The single | evaluates both flags; either one forces a fresh prepare, and otherwise
            // the paused player is resumed in place and the play is reported again.
            if (isFirstEnter | isEnd) {
                isFirstEnter = false;
                isEnd = false;
                showLoading(true);
                playVideo();
            } else {
                mediaPlayer.start();
                UserActionGame userActionGame = new UserActionGame();
                userActionGame.setType("501");
                userActionGame.setPid( id + "" );
                userActionGame.setPageurl("/movie/detail");
                if (TrainOnMainNewFragment.instance != null) {
                    userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
                    userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
                }
                UserActionUtil.sendUserActionGame(this, userActionGame, 5);
            }

            // Schedules the controls to hide 3 seconds after playback starts or resumes.
            showControllerTimer();
        }
    }

    //landscape and portrait changed
    public void changeScreenOrientation() {
        // Asks for the other orientation and toggles full screen to match; onConfigurationChanged
        // then resizes the views.
        if (isPortraint) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            hideTitle(true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            hideTitle(false);
        }
        isPortraint = !isPortraint;
    }

	 /**
	  * Landscape adds full-screen and no-limits flags so the video covers the whole display;
	  * portrait removes both.
	  */
	 private void hideTitle(boolean enable) {
            if (enable) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(lp);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attr = getWindow().getAttributes();
                attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attr);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
    }

    //Refresh UI when Screen rotation changed
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when orientation changes are delivered to the activity instead of recreating it;
        // the layout is resized by hand for each orientation.
        super.onConfigurationChanged(newConfig);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.play_filmcar_layout_TitleLayout);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bottomAdIV.setVisibility(View.VISIBLE);
            // Portrait restores the video area to the full width and vHeight and shows the
            // details, title and controller again.
            videoLayout.getLayoutParams().width = sWidth;
            videoLayout.getLayoutParams().height = vHeight;
            videoHolder.setFixedSize(sWidth, vHeight);
            videoHolder.setSizeFromLayout();
            contentBottom.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            videoController.setVisibility(View.VISIBLE);
            View view = findViewById(R.id.play_filmlayout_landLayout);
            view.setVisibility(View.GONE);
            fullScreenImage.setImageResource(R.drawable.full_screen);

            // A playing clip schedules the controls to hide; when paused, the overlay height
            // depends on whether playback has ever started.
            if (mediaPlayer.isPlaying()) {
                showControllerTimer();
            } else {
                if (isplay) {
                    videoController.setVisibility(View.VISIBLE);
                    back_image.setVisibility(View.VISIBLE);
                    film_title_tv.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sHeight / 100 * 40);
                    isPlaying.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sHeight / 100 * 30);
                    isPlaying.setLayoutParams(lp);
                    videoController.setVisibility(View.VISIBLE);
                    back_image.setVisibility(View.VISIBLE);
                    film_title_tv.setVisibility(View.VISIBLE);
                }

            }


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomAdIV.setVisibility(View.GONE);
            // Landscape overlay height is 80% of sWidth with a 12% top margin; sWidth was measured
            // at start, so for a 1080-wide portrait start that is 864 px high and a 120 px margin.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sWidth / 100 * 80);
            lp.topMargin = sWidth / 100 * 12;
            isPlaying.setLayoutParams(lp);
            
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(lp2);

            // The fixed size swaps the width and height measured at start to match the rotated
            // screen.
            videoHolder.setFixedSize(sHeight, sWidth);
            videoHolder.setSizeFromLayout();

            View view = findViewById(R.id.play_filmlayout_landLayout);
            view.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            contentBottom.setVisibility(View.GONE);
            fullScreenImage.setImageResource(R.drawable.full_screen_back);

            showLoading(false);
            if (mediaPlayer.isPlaying()) {
                showControllerTimer();
            } else {
                videoController.setVisibility(View.VISIBLE);
                back_image.setVisibility(View.VISIBLE);
                film_title_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    //Handle the "Back" Key
    @Override
    public void onBackPressed() {
        // In landscape, Back returns to portrait instead of leaving; in portrait it finishes,
        // first opening TrainOnInNewActivity when launched with actionpage "ads".
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeScreenOrientation();
        } else {
            if (getIntent().getStringExtra("actionpage") != null
                    && "ads".equals(getIntent().getStringExtra("actionpage"))) {
                Intent intents = new Intent();
                intents.setClass(TrainOnlinePlayMoviesActivity.this,
                        TrainOnInNewActivity.class);
                startActivity(intents);
            }
            finish();
        }
    }


    /**
     * The player is created once; the display is re-attached on every surface creation, since a
     * new surface appears each time the view comes back.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
        }
        mediaPlayer.setDisplay(videoHolder);

        // Any earlier timer is cancelled before a new one starts, so only one seek-bar tick runs,
        // firing at once and then every 1000 ms.
        if (refreshSeekBarTimer != null) {
            refreshSeekBarTimer.cancel();
        }
        refreshSeekBarTimer = new Timer();
        refreshSeekBarTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(UPDATE_SEEKBAR);
            }
        };
        refreshSeekBarTimer.schedule(refreshSeekBarTimerTask, 0, 1000);


        // The corner ad first shows after 30 minutes (1800000 ms) and every 30 minutes after that.
        if (showCornerAdTimer != null) {
            showCornerAdTimer.cancel();
        }
        showCornerAdTimer = new Timer();
        showCornerAdTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(SHOW_CORNER_AD);
            }
        };
        showCornerAdTimer.schedule(showCornerAdTimerTask, 1800000, 1800000);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * The surface the player draws on is gone, so playback is paused.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.pause();
    }

    /**
     * Handles only ACTION_DOWN: during an ad it may open the ad's action, then it shows the
     * controls for the current orientation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (isNeedPlayAds && !repeatClick) {
                // A loaded filename that differs from the movie URL means an ad clip is on screen;
                // repeatClick blocks a second tap until the check answers.
                if (!TextUtils.isEmpty(filename) && !filename.equals(("http://video.host.example/" + movieInfo
                        .getPath()))) {
                    repeatClick = true;
                    final HashMap<String, String> cinemaAd = cinemaADList.get(nextAdv);
                    String actionType = cinemaAd.get("action_type");
                    // Action type "2" or an actionurl ending in ".apk" downloads the file; any
                    // other http URL is opened in TrainOnlineListActivity after a background
                    // network check.
                    if (!TextUtils.isEmpty(cinemaAd.get("actionurl")) && ("2".equals(actionType) || cinemaAd.get("actionurl").endsWith(".apk"))) {
                        downloadGame(cinemaAd.get("actionurl"));
                    } else if (!TextUtils.isEmpty(cinemaAd.get("actionurl")) && cinemaAd.get("actionurl").startsWith("http")) {
                        // The network check runs off the UI thread and posts NET_ERROR or NET_OK,
                        // and mHandler starts the intent or shows the error.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!NetWorkUtils.checkNetWorkIsOk(TrainOnlinePlayMoviesActivity.this)) {
                                    mHandler.sendEmptyMessage(NET_ERROR);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(TrainOnlinePlayMoviesActivity.this, TrainOnlineListActivity.class);
                                    intent.putExtra("title", "广告");
                                    intent.putExtra("URL", cinemaAd.get("actionurl") + "?action_id=" + cinemaAd.get("action_id"));
                                    Message msg = Message.obtain();
                                    msg.what = NET_OK;
                                    msg.obj = intent;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }).start();
                    }
                }
            }

            // Blocks the next pending message 4 from hiding the controls that this touch is about
            // to show.
            needHideController = false;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoController.setVisibility(View.VISIBLE);
                back_image.setVisibility(View.VISIBLE);
                film_title_tv.setVisibility(View.VISIBLE);
                if (mediaPlayer.isPlaying()) {
                    showControllerTimer();
                }
                // Passing 0 removes the bottom alignment, so lesLayout sits just above the
                // controller instead.
                RelativeLayout.LayoutParams lesLayoutLp = (RelativeLayout.LayoutParams) lesLayout.getLayoutParams();
                lesLayoutLp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                lesLayoutLp.addRule(RelativeLayout.ABOVE, R.id.videoController);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                videoController.setVisibility(View.VISIBLE);
                //start timer control hide controller
                needHideController = true;
                showControllerTimer();

                // A touch in the bottom-left zone leaves the screen; backPressCount stops at 1.
                if (backRect.contains(event.getX(), event.getY())) {
                    if (backPressCount < 1) {
                        backPressCount++;
                    }
                    if (getIntent().getStringExtra("actionpage") != null
                            && "ads".equals(getIntent().getStringExtra("actionpage"))) {
                        Intent intents = new Intent();
                        intents.setClass(TrainOnlinePlayMoviesActivity.this,
                                TrainOnInNewActivity.class);
                        startActivity(intents);
                    }
                    finish();
                }


                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * True when preferences hold a non-empty movieCode under "userinfo".
     */
    private boolean movieCodes() {
        String movieCode = shaUtils.getValue("userinfo", "movieCode", "");
        if (movieCode == null || "".equals(movieCode)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the cover image only saves the current position.
            case R.id.movie_adv_img:
                Save();

                break;
            case R.id.movie_view_play:
                showControllerTimer();
                
                // On episode 1 the first label is highlighted here, since no tap or auto-advance
                // has done so yet.
                if (movieNumber==1){
                    TextView lastnumberTV = (TextView) findViewById(movieNumber + 100);
                    if (lastnumberTV != null) {
                        lastnumberTV.setTextColor(Color.rgb(84, 167, 233));
                        lastnumberTV.setBackgroundResource(R.drawable.movie_play_number_bj);
                    }
                }
                
                startVideo();
                break;
            case R.id.playButtonMovie:  //play or stop
                back_image.setVisibility(View.VISIBLE);
                film_title_tv.setVisibility(View.VISIBLE);
                // Pausing adds the current stretch to the watched total and enlarges the overlay
                // to the full sWidth in landscape or 40% of the height in portrait.
                if (mediaPlayer.isPlaying()) {
                    pageBeforePauseTime = (System.currentTimeMillis() - pageStartTime) + pageBeforePauseTime;
                    mediaPlayer.pause();
                    RelativeLayout.LayoutParams lp;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sWidth);
                        isPlaying.setLayoutParams(lp);
                    } else {
                        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, sHeight / 100 * 40);
                        isPlaying.setLayoutParams(lp);
                    }
                    isPlaying.setVisibility(View.VISIBLE);
                    playButtonImg.setImageResource(R.drawable.movie_play);  //play image
                    playing = false;

                    default_ad_layout.setVisibility(View.GONE);
                    // A pause ad is shown only when a pos "4" ad exists and its imgurl contains
                    // "http"; otherwise the big play button returns.
                    if (adsMap != null && adsMap.get("弹窗广告") != null && ((String) ((HashMap) adsMap.get("弹窗广告")).get("imgurl")).contains("http")) {
                        movie_view_play.setVisibility(View.GONE);
                        pauseAdLayout.setVisibility(View.VISIBLE);
                        lesLayout.setVisibility(View.GONE);
                    } else {
                        movie_view_play.setVisibility(View.VISIBLE);
                        pauseAdLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Resuming hides the pause ad and restarts through startVideo, which either
                    // resumes or prepares afresh.
                    pauseAdLayout.setVisibility(View.GONE);
                    startVideo();
                    
                 	if (movieNumber==1){
			                    TextView lastnumberTV = (TextView) findViewById(movieNumber + 100);
			                    if (lastnumberTV != null) {
			                    	    lastnumberTV.setTextColor(Color.rgb(84, 167, 233));
			                            lastnumberTV.setBackgroundResource(R.drawable.movie_play_number_bj);
			                    }
              }
                    
                }
                break;
            case R.id.fullScreenButton:
                changeScreenOrientation();
                break;
            // The title-bar back button follows the same rule as Back in portrait.
            case R.id.play_filmcar_backBtn:
                if (getIntent().getStringExtra("actionpage") != null
                        && "ads".equals(getIntent().getStringExtra("actionpage"))) {
                    Intent intents = new Intent();
                    intents.setClass(TrainOnlinePlayMoviesActivity.this,
                            TrainOnInNewActivity.class);
                    startActivity(intents);
                }
                finish();
                break;
            // Same rule as the video tap: an app download for type "2" or ".apk", otherwise the ad
            // page with action_id appended, opened after a background network check; here no
            // "http" prefix is needed.
            case R.id.pause_ad_image:
                if (!repeatClick) {
                    repeatClick = true;
                    final HashMap<String, String> pauseAd = (HashMap<String, String>) adsMap.get("弹窗广告");
                    String puaseActionType = pauseAd.get("action_type");
                    if (!TextUtils.isEmpty(pauseAd.get("actionurl")) && ("2".equals(puaseActionType) || pauseAd.get("actionurl").endsWith(".apk"))) {
                        downloadGame(pauseAd.get("actionurl"));
                    } else {
                        final Intent intent = new Intent();
                        intent.setClass(TrainOnlinePlayMoviesActivity.this, TrainOnlineListActivity.class);
                        intent.putExtra("title", "广告");
                        intent.putExtra("URL", pauseAd.get("actionurl") + "?action_id=" + pauseAd.get("action_id"));
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!NetWorkUtils.checkNetWorkIsOk(TrainOnlinePlayMoviesActivity.this)) {
                                    mHandler.sendEmptyMessage(NET_ERROR);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = NET_OK;
                                    msg.obj = intent;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }).start();


                    }
                }
                break;
            // Corner ad click, handled with the same download-or-page rule and the same double-tap
            // guard.
            case R.id.corner_ad_image:
                if (!repeatClick) {
                    repeatClick = true;
                    final HashMap<String, String> cornerAd = (HashMap<String, String>) adsMap.get("角标广告");
                    String actionType = cornerAd.get("action_type");
                    if (!TextUtils.isEmpty(cornerAd.get("actionurl")) && ("2".equals(actionType) || cornerAd.get("actionurl").endsWith(".apk"))) {
                        downloadGame(cornerAd.get("actionurl"));
                    } else {
                        final Intent intent = new Intent();
                        intent.setClass(TrainOnlinePlayMoviesActivity.this, TrainOnlineListActivity.class);
                        intent.putExtra("title", "广告");
                        intent.putExtra("URL", cornerAd.get("actionurl") + "?action_id=" + cornerAd.get("action_id"));
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!NetWorkUtils.checkNetWorkIsOk(TrainOnlinePlayMoviesActivity.this)) {
                                    mHandler.sendEmptyMessage(NET_ERROR);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = NET_OK;
                                    msg.obj = intent;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }).start();


                    }
                }
                break;
            // Bottom ad click, handled with the same download-or-page rule and the same double-tap
            // guard.
            case R.id.bottom_ad_image:
                if (!repeatClick) {
                    repeatClick = true;
                    final HashMap<String, String> bottomAd = (HashMap<String, String>) adsMap.get("悬浮广告");
                    String bottomActionType = bottomAd.get("action_type");
                    if (!TextUtils.isEmpty(bottomAd.get("actionurl")) && ("2".equals(bottomActionType) || bottomAd.get("actionurl").endsWith(".apk"))) {
                        downloadGame(bottomAd.get("actionurl"));
                    } else {
                        final Intent intent = new Intent();
                        intent.setClass(TrainOnlinePlayMoviesActivity.this, TrainOnlineListActivity.class);
                        intent.putExtra("title", "广告");
                        intent.putExtra("URL", bottomAd.get("actionurl") + "?action_id=" + bottomAd.get("action_id"));
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                if (!NetWorkUtils.checkNetWorkIsOk(TrainOnlinePlayMoviesActivity.this)) {
                                    mHandler.sendEmptyMessage(NET_ERROR);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = NET_OK;
                                    msg.obj = intent;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }).start();


                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call starts its own thread that sends message 4 after 3 seconds; several quick calls
     * send several messages, each checked against the flags when it arrives.
     */
    private void showControllerTimer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread();
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(4);
            }
        }).start();
    }

    public void backOnClick(View view) {
        onBackPressed();
    }

    @SuppressLint("NewApi")
    private void downloadGame(String url) {
        // Queues the file in the public Downloads folder under a fixed name and keeps its id so
        // the receiver can recognise it.
        ShowMessage.showToast(this, "游戏已加入下载列表，请等待！");
        final DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        Request request = new Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "updata.apk");
        request.setDescription("软件新版本下载");
        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        final long refernece = dManager.enqueue(request);
        downloadIds.add(refernece);

        //监听下载完成
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 定义BroadcastReceiver，监听下载状态
        if (receiver != null) {
            // Only one receiver is kept; the previous one is unregistered before the new one
            // replaces it.
            unregisterReceiver(receiver);
        }
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                long myDwonloadID = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Only downloads queued here launch the package installer; NEW_TASK is needed
                // because the intent is started from a receiver callback.
                if (downloadIds.contains(myDwonloadID)) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
                    install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    //show the network exception page
    private void setException() {
        // Replaces the whole content view; fields still hold the old, now detached views.
        setContentView(R.layout.netexception_dialog_layout);

        RelativeLayout funnyLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
        funnyLayout.setVisibility(View.VISIBLE);
        TextView titleTV = (TextView) funnyLayout.findViewById(R.id.title_name);
        titleTV.setText("电影");
    }

    //返回
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Dragging the seek bar moves the player in milliseconds and keeps the controls up until 2
     * seconds after release, then hiding resumes 3 seconds after that.
     */
    class ProcessBarListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags seek, so the tick's own setProgress calls never move the player.
            if (fromUser) {
                needHideController = false;
                mediaPlayer.seekTo(progress);
                playTimeTV.setText(ShowTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Text times at the start and end of a drag are kept in positionStartTime and
            // positionStopTime.
            positionStartTime = playTimeTV.getText().toString();
            needHideController = false;

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            positionStopTime = playTimeTV.getText().toString();

            // Waits 2 seconds, then allows hiding again and starts the usual 3-second hide delay,
            // about 5 seconds after release in all.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread();
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    needHideController = true;
                    showControllerTimer();
                }
            }).start();

        }
    }


}
