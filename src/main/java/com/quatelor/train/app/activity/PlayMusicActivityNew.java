/*
 * Shows the player screen for one track and drives playback through the static MusicPlayService
 * and a MusicServiceUtil loader. onCreate reads the track id, starts the service, builds the views
 * and asks the loader for track data, either from the car box page or by id. The loader and the
 * service post numbered messages back to the shared handler. The handler parses the track JSON
 * into a stream URL and starts playback, restarts a 400 ms progress timer, shows progress, swaps
 * to the reload layout on failure, clears the screen when audio closes and sends usage reports.
 * Button clicks, returns from the list screen and onResume keep the loop mode in step with
 * MusicPlayService.loopType.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.ServiceFragment;
import com.quatelor.train.app.activity.util.MusicServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐播放页面
 */
public class PlayMusicActivityNew extends Activity implements View.OnClickListener {
    /**
     * Track being shown; -1 means the intent carried no id, and then the four playback buttons get
     * no click listener.
     */
    int musicId;

    ImageView singerImg, lastButton, playButton, nextButton, loopButton;

    TextView musicName, singerName, currentTime, totalTime;

    LinearLayout reloadLayout, bodyLayout;

    SeekBar seekBar;

    com.quatelor.train.app.util.ImageLoader imageLoader;

    /**
     * Total length in milliseconds from the last progress message; also used as the seek bar
     * maximum.
     */
    int duration;

    com.quatelor.train.app.activity.util.MusicServiceUtil musicLoader;

    // 1表示随机播放,2表示单曲循环
    private final int LOOP_LIST = 1, LOOP_SINGLE = 2;

    /**
     * 相当于定时器,每400毫秒跟新一次
     */
    Timer timer;

    /**
     * Always cancelled together with timer, and replaced by handler case 4.
     */
    TimerTask timerTask;

    /**
     * Filled in onCreate before initViews, which reads widthPixels from it.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * 0 is list loop, 1 (LOOP_LIST) is random and 2 (LOOP_SINGLE) is single loop; onResume and
     * onActivityResult copy it from MusicPlayService.loopType.
     */
    private int loopMode = 0;

    // 1表示车载wifi环境
    int carMode = 0;

    /**
     * 当前页面是否可见
     */
    boolean isActive = true;

    /**
     * 启动加载线程
     */
    private void startLoadThread() {
        // Runs LoadMusicTask on a new background thread; onResume calls this each time the station
        // wifi check passes, so every such resume starts another thread.
        new Thread(new LoadMusicTask(PlayMusicActivityNew.this)).start();
    }

    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * every case below runs on the UI thread and may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // 解析音乐数据并播放
                case 0:
                    // Case 0 expects msg.obj to be the full response text; this line runs before
                    // the try, so only JSON errors reach case 3.
                    String res = msg.obj.toString();

                    try {
                        JSONObject responseData = new JSONObject(res);
                        // The "music" field is read as text and parsed again, so it must hold a
                        // JSON object; any missing key below throws JSONException and ends in case
                        // 3.
                        JSONObject music = new JSONObject(responseData.getString("music"));

                        musicName.setText(music.getString("mname"));
                        singerName.setText(music.getString("singer"));
                        currentTime.setVisibility(View.VISIBLE);
                        totalTime.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.drawable.pause);

                        String musicUrl;
                        String singerImage = music.getString("singerimg");

                        // In car mode both the audio path and the singer image path are relative
                        // and are joined to Constants.CAR_URL, which StartActivity sets from the
                        // wifi address.
                        if (carMode == 1) {
                            musicUrl = Constants.CAR_URL + "/" + music.getString("mpath");
                            // An empty singerimg leaves whatever image the view already shows.
                            if (!singerImage.equals("")) {
                                imageLoader.displayImage(singerImg, Constants.CAR_URL
                                        + "/" + music.getString("singerimg"),
                                        R.drawable.music_no_singer);
                            }
                        }
                        else {
                            // Outside car mode the host for the audio file depends on whether the
                            // current SSID contains the cdwifi_name string, and the singer image
                            // value is used as a full address.
                            String ap = new NetWorkUtils().getWifiSSID(PlayMusicActivityNew.this);
                            if (!"".equals(ap)
                                    && ap != null
                                    && ap.contains(getResources().getString(
                                    R.string.cdwifi_name))) {
                                musicUrl = "http://down.music-host.example/files/musics/"
                                        + music.getString("mpath");
                            }
                            else {
                                musicUrl = "http://res.music-host.example/files/musics/"
                                        + music.getString("mpath");
                            }
                            if (!singerImage.equals("")) {
                                imageLoader.displayImage(singerImg,
                                        music.getString("singerimg"),
                                        R.drawable.music_no_singer);
                            }
                        }

                        // The type "401" play report is sent only when the app id from manifest
                        // metadata contains "10"; the train number is added only while
                        // ServiceFragment.instance exists.
                        String ips = GetUserInfo.getAppIdFromMetaData(PlayMusicActivityNew.this);
                        if (!"".equals(ips) && ips != null
                                && ips.contains("10")) {
                            UserActionGame params = new UserActionGame();
                            params.setType("401");
                            params.setPid(musicId + "");
                            params.setPageurl("/music/detail");
                            if (ServiceFragment.instance != null)
                                params.setLocation(ServiceFragment.instance.trainNo);
                            UserActionUtil.sendUserActionGame(PlayMusicActivityNew.this, params, 5);
                        }

                        // The track is put in the service's list cache before playback starts,
                        // with the id stored as text (42 becomes "42").
                        Map<String, String> musicInfo = new HashMap<String, String>();
                        musicInfo.put("id",
                                new StringBuilder().append(musicId).toString());
                        musicInfo.put("music_name", music.getString("mname"));
                        musicInfo.put("singer_name", music.getString("singer"));
                        MusicPlayService.addToMusicList(musicId, musicInfo);// 播放列表缓存

                        // Passing handler lets the service post back to this screen.
                        MusicPlayService.playMusic(handler, musicUrl, musicId,
                                music.getString("mname"),
                                music.getString("singer"));

                        // The icon follows the service's state right after the play call,
                        // overriding the pause icon set above.
                        if (MusicPlayService.getMusicState()) {
                            playButton.setImageResource(R.drawable.pause);
                        }
                        else {
                            playButton.setImageResource(R.drawable.play);
                        }

                        // Any old progress timer is stopped here; a new one only starts when case
                        // 4 arrives.
                        if (timer != null) {
                            timer.cancel();
                            timerTask.cancel();
                        }
                    }
                    catch (JSONException e) {
                        FileUtil.writeExceptionLog("音乐返回值异常：\n", e);
                        // A parse failure switches to the reload layout through case 3.
                        handler.sendEmptyMessage(3);
                    }
                    break;

                // 启动线程刷新时的界面刷新
                case 1:
                    // Case 1 values are milliseconds in the message bundle; missing keys read as
                    // 0, which empties the seek bar.
                    duration = msg.getData().getInt("duration");
                    int currentPosition = msg.getData().getInt("currentPosition");
                    int bufferCount = msg.getData().getInt("bufferCount");
                    seekBar.setMax(duration);
                    seekBar.setProgress(currentPosition);
                    // The buffered position is drawn on the same millisecond scale as duration.
                    seekBar.setSecondaryProgress(bufferCount);
                    currentTime.setText(formatTime(currentPosition));
                    totalTime.setText(formatTime(duration));
                    break;

                // 根据消息中的id加载音乐数据
                case 2:
                    // Case 2 switches to another track id, loading the car page when carMode is 1
                    // and asking the loader by id otherwise.
                    musicId = msg.getData().getInt("id");
                    if (carMode == 1) {
                        musicLoader.loadMusicData(Constants.CAR_MUSIC_FILE_URL + musicId
                                + ".html");
                    }
                    else {
                        musicLoader.playMusic(musicId);
                    }
                    break;

                // 加载出错时关闭掉加载界面
                case 3:
                    // Case 3 hides the player body and shows the reload layout, whose button leads
                    // to the reload branch of onClick.
                    reloadLayout.setVisibility(View.VISIBLE);
                    bodyLayout.setVisibility(View.GONE);
                    break;

                // 音乐被load或播放回调
                case 4:
                    // Case 4 replaces any running timer so only one progress task runs; timerTask
                    // is set together with timer here, so it is non-null whenever timer is.
                    if (timer != null) {
                        timer.cancel();
                        timerTask.cancel();
                    }
                    timer = new Timer();
                    // Inside the anonymous Handler, this is the handler itself, not the activity,
                    // so the task receives the handler.
                    timerTask = new ProgressTimerTask(this);
                    // The task starts at once and repeats every 400 ms on the Timer's own thread.
                    timer.schedule(timerTask, 0, 400);
                    break;

                // 关闭音频相关
                case 5:
                    // Case 5 stops progress, blanks the track info and removes the button
                    // listeners, so the controls stay inert until onActivityResult attaches them
                    // again.
                    if (timer != null) {
                        timer.cancel();
                        timerTask.cancel();
                    }
                    musicName.setText("");
                    singerName.setText("");
                    currentTime.setVisibility(View.GONE);
                    totalTime.setVisibility(View.GONE);
                    singerImg.setImageResource(R.drawable.music_no_singer);
                    seekBar.setProgress(0);
                    seekBar.setSecondaryProgress(0);
                    playButton.setImageResource(R.drawable.play);
                    lastButton.setOnClickListener(null);
                    playButton.setOnClickListener(null);
                    nextButton.setOnClickListener(null);
                    loopButton.setOnClickListener(null);
                    break;

                // 上报统计
                case 6:
                    // Case 6 sends a type "103" report with flag "1" and the "trainno" intent
                    // extra as location.
                    UserActionGame param = new UserActionGame();
                    param.setType("103");
                    param.setPid(musicId + "");
                    param.setPageurl("/music/detail");
                    param.setLocation(getIntent().getStringExtra("trainno"));
                    param.setFlag("1");
                    UserActionUtil.sendUserActionGame(PlayMusicActivityNew.this, param,
                            4);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 格式化音频时间格式
     *
     * @param time
     * @return
     */
    public String formatTime(final int time) {
        // Example: 3,725,000 ms gives 3725 s, that is 62 minutes and 5 seconds; the modulo below
        // drops the whole hour, so the text is "02:05".
        int SecondTime = time / 1000;
        int Minute = SecondTime / 60;
        int Second = SecondTime % 60;
        Minute %= 60;
        return String.format("%02d:%02d", Minute, Second);
    }

    /**
     * 初始化界面内容
     */
    public void initViews() {
        // 音乐播放界面顶部
        findViewById(R.id.aboutBackLayout).setOnClickListener(
                new AboutBackClickListener(PlayMusicActivityNew.this));
        findViewById(R.id.aboutListLayout).setOnClickListener(
                new AboutListClickListener(PlayMusicActivityNew.this));

        singerImg = (ImageView) findViewById(R.id.singer_img);

        lastButton = (ImageView) findViewById(R.id.music_last);
        // Playback buttons are wired only when musicId is not -1, so onCreate must read the intent
        // id before calling initViews.
        lastButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
        playButton = (ImageView) findViewById(R.id.music_play);
        playButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
        nextButton = (ImageView) findViewById(R.id.music_next);
        nextButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
        loopButton = (ImageView) findViewById(R.id.music_loop);
        loopButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);

        // The title is capped at nine tenths of the screen width, e.g. 972 px on a 1080 px wide
        // screen, which needs displayMetrics filled first.
        musicName = (TextView) findViewById(R.id.music_name);
        // 设置音乐标题的最大宽度
        musicName.setMaxWidth(displayMetrics.widthPixels * 9 / 10);
        // 音乐相关信息
        singerName = (TextView) findViewById(R.id.singer_name);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        seekBar = (SeekBar) findViewById(R.id.music_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(
                PlayMusicActivityNew.this));// 初始化SeekBar

        reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
        // reloadBtn uses this activity's onClick, which shows the body layout again and reloads
        // the current track.
        bodyLayout = (LinearLayout) findViewById(R.id.music_player_bodyLayout);
        // 再次加载顶部tab
        ((LinearLayout) findViewById(R.id.reloadBackLayout_music_player))
                .setOnClickListener(new ReloadBackClickListener(PlayMusicActivityNew.this));
        ((TextView) findViewById(R.id.reloadBtn)).setOnClickListener(PlayMusicActivityNew.this);

    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void backOnClick(final View v) {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 20 carries the chosen track id; without an "id" extra the current musicId is
        // kept.
        if (resultCode == 20) {
            musicId = data.getIntExtra("id", musicId);
            // The loop icon and local loopMode are copied from MusicPlayService.loopType; values
            // other than 0, 1 or 2 leave both unchanged.
            switch (MusicPlayService.loopType) {
                case 0:
                    loopButton.setImageResource(R.drawable.loop);
                    loopMode = 0;
                    break;
                case 1:
                    loopButton.setImageResource(R.drawable.random);
                    loopMode = 1;
                    break;
                case 2:
                    loopButton.setImageResource(R.drawable.singleloop);
                    loopMode = 2;
                    break;
                default:
                    break;
            }
            // Attaching the listeners here is what undoes case 5 once a track id is chosen.
            lastButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
            playButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
            nextButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);
            loopButton.setOnClickListener(musicId == -1 ? null : PlayMusicActivityNew.this);

            // carMode is decided once in onCreate, so this reload keeps the mode chosen then.
            if (carMode == 1) {
                musicLoader.loadMusicData(Constants.CAR_MUSIC_FILE_URL + musicId
                        + ".html");
            }
            else {
                musicLoader.playMusic(musicId);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {// 底部播放按钮
            case R.id.music_play:
                // The boolean returned by playControl picks the icon: true shows pause, false
                // shows play.
                boolean isPlay = MusicPlayService.playControl();
                if (isPlay) {
                    playButton.setImageResource(R.drawable.pause);
                }
                else {
                    playButton.setImageResource(R.drawable.play);
                }
                break;

            case R.id.music_last:
                // Direction 0 serves the previous button and 1 the next button; a false result
                // shows the matching first-track or last-track toast.
                if (!MusicPlayService.playNext(0, handler)) {
                    Toast.makeText(PlayMusicActivityNew.this, "已经是第一首了！",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.music_next:
                if (!MusicPlayService.playNext(1, handler)) {
                    Toast
                            .makeText(PlayMusicActivityNew.this, "已经是最后一首了！",
                                    Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.music_loop:
                // Each click moves the mode one step, 0 to 1 (random icon), 1 to 2 (single loop)
                // and 2 back to 0 (list loop), and pushes the new value with setLoop.
                switch (loopMode) {
                    case LOOP_LIST:// 表示随机播放切换为单曲循环
                        loopMode = LOOP_SINGLE;
                        loopButton.setImageResource(R.drawable.singleloop);
                        Toast.makeText(PlayMusicActivityNew.this, "单曲循环",
                                Toast.LENGTH_SHORT).show();
                        MusicPlayService.setLoop(loopMode);
                        break;
                    case LOOP_SINGLE:// 单曲循环设置为列表循环
                        loopMode = 0;
                        loopButton.setImageResource(R.drawable.loop);
                        Toast.makeText(PlayMusicActivityNew.this, "列表循环",
                                Toast.LENGTH_SHORT).show();
                        MusicPlayService.setLoop(loopMode);
                        break;
                    case 0:// 列表循环设置为随机播放
                        loopMode = LOOP_LIST;
                        loopButton.setImageResource(R.drawable.random);
                        Toast.makeText(PlayMusicActivityNew.this, "随机播放",
                                Toast.LENGTH_SHORT).show();
                        MusicPlayService.setLoop(loopMode);
                        break;
                    default:
                        break;
                }
                break;

            // reloadBtn does nothing in the switch; its work is in the block after it.
            case R.id.reloadBtn:// 重新加载页面

                break;

            default:
                break;
        }
        // 重新加载按钮和循环模式按钮都会重新加载音乐
        if (v.getId() == R.id.reloadBtn || v.getId() == R.id.music_loop) {
            // Both the reload button and a loop change show the body again and reload musicId, so
            // changing the loop mode also restarts loading of the current track.
            reloadLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
            if (carMode == 1) {
                musicLoader.loadMusicData(Constants.CAR_MUSIC_FILE_URL + musicId
                        + ".html");
            }
            else {
                musicLoader.playMusic(musicId);
            }
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_player_layout);
        // -1 when the intent has no "id".
        musicId = getIntent().getIntExtra("id", -1);
        boolean isNew = getIntent().getBooleanExtra("newMusic", false);

        // The service is started before the loader is created or asked for data.
        startService(new Intent(PlayMusicActivityNew.this,
                MusicPlayService.class));
        imageLoader = ImageLoader.getInstance(PlayMusicActivityNew.this);
        musicLoader = new MusicServiceUtil(PlayMusicActivityNew.this, handler);

        // Metrics are read before initViews, which needs widthPixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        initViews();
        if (musicId != -1) {
            // Unless "newMusic" is true, the intent id only decides whether to load at all; the
            // track loaded is the service's playingId.
            if (!isNew) {
                musicId = MusicPlayService.playingId;
            }
            String ap = new NetWorkUtils().getWifiSSID(PlayMusicActivityNew.this);
            // Car mode is chosen only here, when the SSID contains car_wifi_name; otherwise the
            // loader is asked by id.
            if (!"".equals(ap)
                    && ap != null
                    && ap.contains(getResources().getString(
                    R.string.car_wifi_name))) {
                carMode = 1;
                musicLoader.loadMusicData(Constants.CAR_MUSIC_FILE_URL + musicId
                        + ".html");
            }
            else {
                musicLoader.playMusic(musicId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the progress task so it no longer posts to the handler once the screen is gone.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Adds the time since the last onResume to the foreground total kept on
        // SelectCityActivity, e.g. a resume at 10,000 ms and a pause at 25,000 ms add 15,000 ms.
        SelectCityActivity.totalForegroundTime = System.currentTimeMillis()
                - SelectCityActivity.lastResumeTime
                + SelectCityActivity.totalForegroundTime;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of this foreground stretch for the total updated in onPause.
        SelectCityActivity.lastResumeTime = System.currentTimeMillis();
        // The loop icon follows the service on every resume; values outside 0 to 2 leave the icon
        // as it was.
        switch (MusicPlayService.loopType) {
            case 0:
                loopButton.setImageResource(R.drawable.loop);
                loopMode = 0;
                break;
            case 1:
                loopButton.setImageResource(R.drawable.random);
                loopMode = 1;
                break;
            case 2:
                loopButton.setImageResource(R.drawable.singleloop);
                loopMode = 2;
                break;
            default:
                break;
        }
        String ap = new NetWorkUtils().getWifiSSID(PlayMusicActivityNew.this);
        // Only on the station wifi does resuming mark the screen active and start a load thread;
        // elsewhere isActive stays false after a pause.
        if (!"".equals(ap) && ap != null
                && ap.contains(getResources().getString(R.string.cdwifi_name))) {// 判断wifi是否是车站wifi
            isActive = true;
            startLoadThread();
        }
    }

}
