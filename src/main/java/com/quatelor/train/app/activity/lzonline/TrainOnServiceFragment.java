/*
 * Drives a train-service home screen: it fetches ads, train details and a location fix, then fills
 * fixed layout slots and two auto-scrolling banners. Work is split between background threads
 * started here (the fetcher runnables and ServiceFragmentUtil requests) and the main-thread
 * handler, which receives each JSON reply as a String keyed by message code and routes it to the
 * matching load method. The raw JSON of each ad block is cached in fields so onResume can replay
 * it through the same loaders when needReload is set. Flags such as trainNumSet, stationFlag,
 * ctStarted and launching are shared between the handler, click handling and the lifecycle
 * callbacks. The ad-slot views and listeners only exist after onCreateView has inflated rootView
 * and run initViews.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.util.ServiceFragmentUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every button it wires up and for map location updates from the AMap client
 * it creates in onCreate.
 */
@SuppressLint("NewApi")
public class TrainOnServiceFragment extends Fragment implements View.OnClickListener, AMapLocationListener {
    /**
     * Set to the newest fragment in both onCreate and onCreateView, so outside code reaches the
     * live screen through this static field.
     */
    public static TrainOnServiceFragment instance = null;
    /**
     * Location values are kept as decimal strings built from the doubles in onLocationChanged;
     * appKey is filled only from a code 101 reply and is empty until one arrives.
     */
    public  String trainNo = "", latitude = "", longitude = "", carNo = "", appKey = "";
    /**
     * imageLoadEnabled decides whether remote images are fetched; needReload makes onResume replay
     * the cached ad JSON; launching guards initViews so it starts the train-info refresh only once
     * per launch.
     */
    public  boolean imageLoadEnabled = false, needReload = false, ctStarted = false, launching = false;
    Activity activity;
    DialogUtils dialogHelper;
    private View rootView;
    private AdBannerAdapter topAdapter;
    private List<View> topViews;
    private SharedPreferenceUtils localDb;
    /**
     * Each dot array has one entry per banner page and is rebuilt on every load, so its length is
     * the page count the scroll messages wrap against.
     */
    ImageView[] topDots, eventDots;
    ViewPager topPager, eventPager;
    AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * locateRetries counts failed fixes across the fragment's life; trainInfoLoaded is 1 once a
     * train-info reply with status 1 has been shown.
     */
    private int locateRetries = 0, trainInfoLoaded = 0;
    /**
     * Starts at 2 and is overwritten from the "isstation" value of a code 101 reply; the value 0
     * changes how updateTrainStatus, the map buttons and a failed fix behave.
     */
    int stationFlag = 2;
    private TextView wifiReminderText;
    private AdBannerAdapter eventAdapter;
    private List<View> eventViews;
    ImageView trainCtButton;
    TranslateAnimation ctAnimation = null;
    /**
     * ctAnimating tells onClick whether the next tap on the trainCtButton animates it or opens its
     * web page.
     */
    boolean ctAnimating = false, pendingLaunch = false;
    /**
     * adsLoaded becomes true when the movie or read block parses with status 1, after which
     * onResume stops requesting the full ad set.
     */
    private boolean adsLoaded = false, trainNumSet = false;
    /**
     * Last accepted raw JSON for each ad block, replayed by onResume when needReload is true; each
     * stays empty until its first reply arrives.
     */
    String topAdsJson = "", readAdsJson = "", movieAdsJson = "", musicAdsJson = "";
    String locationAdsJson1 = "", locationAdsJson2 = "", gameAdsJson = "";
    private Timer topTimer, eventTimer;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; the background fetchers post their results here, which keeps view updates on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Dispatches on msg.what; every case that reads msg.obj treats it as a String holding a
        // JSON reply, or null.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int flag = msg.what;
            String returnValue = (String) msg.obj;
            if (!TextUtils.isEmpty(returnValue)) {
                DebugLog.log("首页数据", returnValue);
            }
            switch (flag) {
                // Builds a page-view statistic for the index page, tagged with the current train
                // number and appKey, and hands it to UserActionUtil with 6 as the reply code.
                case 5://统计上报
                    UserActionGame statParams = new UserActionGame();
                    statParams.setType("101");
                    statParams.setFlag("0");
                    statParams.setPageurl("/index/index");
                    statParams.setLocation(trainNo);
                    statParams.setAppkey(appKey);
                    UserActionUtil.sendUserActionGame(activity, statParams, 6);
                    break;
                // Opens the device settings so the user can turn networking on; ctStarted is set
                // here too, so a later code 101 reply will not start fetchCtStatus.
                case 30:
                    //设置网络
                    launching = false;
                    ctStarted=true;
                    Intent intent = null;
                    // API levels above 10 open the general settings screen, while older ones open
                    // the wireless settings screen.
                    if (Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    startActivity(intent);
                    break;
                case 116:
                    pendingLaunch = false;
                    break;
                case 4://启动地位服务
                    // Restarts the location client created in onCreate; it depends on
                    // startLocation having already run.
                    locationClient.startLocation();
                    break;
                case 54://顶部广告
                    String topAdsStr = (String) msg.obj;
                    // Top-banner data is only used while image loading is enabled, and only
                    // accepted replies are cached for a later replay.
                    if (topAdsStr != null && !"".equals(topAdsStr) && imageLoadEnabled) {
                        loadTopAds(topAdsStr);
                        topAdsJson = topAdsStr;
                    }
                    break;
                case 60://游戏广告数据
                    String gameData = (String) msg.obj;
                    if (gameData != null && !"".equals(gameData )) {
                        loadGameAds(gameData);
                        gameAdsJson = gameData;
                    }
                    break;
                case 76://音乐广告数据
                    String musicData = (String) msg.obj;
                    if (musicData != null && !"".equals(musicData )) {
                        loadMusicAds(musicData);
                        musicAdsJson = musicData;
                    }
                    break;
                case 62://电影广告数据
                    String movieData = (String) msg.obj;
                    if (movieData != null && !"".equals(movieData )) {
                        loadMovieAds(movieData);
                        movieAdsJson = movieData;
                    }
                    break;
                case 80://阅读广告数据
                    String readData = (String) msg.obj;
                    if (readData != null && !"".equals(readData )) {
                        loadReadAds(readData );
                        readAdsJson = readData;
                    }
                    break;
                case 64://首页地位广告1
                    String location1st = (String) msg.obj;
                    if (location1st != null && !"".equals(location1st )) {
                        loadLocationAds1(location1st);
                        locationAdsJson1 = location1st;
                    }
                    break;
                case 58://首页地位广告2
                    String location2nd = (String) msg.obj;
                    if (location2nd != null && !"".equals(location2nd )) {
                        loadLocationAds2(location2nd);
                        locationAdsJson2 = location2nd;
                    }
                    break;
                case 11: //广告滚动
                    // Moves the top banner one page forward and wraps to the first page; with 3
                    // dots, page 1 goes to 2 and page 2 goes back to 0.
                    int currentItem = topPager.getCurrentItem();
                    if (currentItem < (topDots.length - 1)) {
                        topPager.setCurrentItem((currentItem + 1));
                    } else {
                        topPager.setCurrentItem(0);
                    }
                    break;
                case 13: //广告滚动
                    // Same wrap-around step for the event banner, bounded by eventDots rather than
                    // topDots.
                    int eventItem = eventPager.getCurrentItem();
                    if (eventItem < (eventDots.length - 1)) {
                        eventPager.setCurrentItem((eventItem + 1));
                    } else {
                        eventPager.setCurrentItem(0);
                    }
                    break;
                case 56: //车次信息
                    String trainInfo = (String) msg.obj;
                    if (trainInfo != null && !"".equals(trainInfo )) {
                        updateTrainInfo(trainInfo);
                    }
                    break;
                case 12: //列车按钮动画
                    // Slides the button right by half its width minus 15 px and holds it there; a
                    // 100 px wide button ends 35 px to the right after 1500 ms, then becomes
                    // clickable again with ctAnimating cleared.
                    ctAnimation = new TranslateAnimation(0, trainCtButton.getWidth() / 2 - 15, 0, 0);
                    ctAnimation.setDuration(1500);
                    ctAnimation.setFillAfter(true);
                    trainCtButton.startAnimation(ctAnimation);
                    ctAnimating = false;
                    trainCtButton.setClickable(true);
                    break;
                case 101:
                    try {
                        // A status 1 reply carries a "data" object whose "iscd" of 1 reveals the
                        // trainCtButton and, the first time only, starts fetchCtStatus.
                        JSONObject jsonObj = new JSONObject((String) msg.obj);
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            JSONObject dataJsonObj = new JSONObject(jsonObj.getString("data"));
                            int iscd =dataJsonObj.getInt("iscd");
                            if(iscd==1){
                                trainCtButton.setVisibility(View.VISIBLE);
                                if(!ctStarted){
                                    ctStarted=true;
                                    fetchCtStatus();
                                }
                            }
                            // Overwrites stationFlag on every status 1 reply; a missing
                            // "isstation" key throws, which skips the appKey read below.
                            stationFlag = dataJsonObj.getInt("isstation");
                            // The substring test runs on the whole raw reply, so "appkey"
                            // appearing anywhere in the text leads to reading it from the data
                            // object.
                            if(((String) msg.obj).contains("appkey"))
                                appKey = dataJsonObj.getString("appkey");
                        }
                    } catch (JSONException e1) {
                        // A malformed reply clears pendingLaunch and leaves the other state as it
                        // was.
                        pendingLaunch=false;
                        e1.printStackTrace();
                    }
                    break;
                case 105: //加载活动区域
                    String activityData = (String) msg.obj;
                    if (activityData != null && !"".equals(activityData )) {
                        loadEventBanner(activityData);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 更新广告滚动条
     */
    void highlightTopDot(int position) {
        // Marks the selected page's dot with service_page1 and every other dot with service_page2;
        // the caller passes the pager's new position.
        for (int i = 0; i < topDots.length; i++) {
            if (i == position) {
                topDots[i].setBackgroundResource(R.drawable.service_page1);
            } else {
                topDots[i].setBackgroundResource(R.drawable.service_page2);
            }
        }
    }

    /**
     * Parses an event-banner reply: on status 1 with a non-empty "data" array it rebuilds the
     * pager, its page views and its dots from scratch, one image and one dot per entry.
     */
    private void loadEventBanner(String returnValue ) {
        try {
            JSONObject jsonObj = new JSONObject(returnValue );
            DebugLog.log("首页活动区返回数据", returnValue );
            int status = jsonObj.getInt("status");
            if (status == 1) {
                JSONArray obj = new JSONArray(jsonObj.getString("data"));
                if (obj != null && obj.length() > 0) {
                    // Fresh lists and arrays are created each time, so an earlier load's views are
                    // dropped and not merged with the new ones.
                    eventViews = new ArrayList<View>();
                    eventDots = new ImageView[obj.length()];
                    //设置广告数据
                    eventPager = (ViewPager) rootView.findViewById(R.id.sv_eventToppager);
                    // Keeping as many offscreen pages as there are entries means no page is ever
                    // destroyed and reloaded while scrolling.
                    eventPager.setOffscreenPageLimit(obj.length());
                    this.eventAdapter = new AdBannerAdapter(this, eventViews);
                    eventPager.setAdapter(eventAdapter);
                    eventPager.setOnPageChangeListener(new EventPageChangeListener(this));

                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    ViewGroup group = (ViewGroup) rootView.findViewById(R.id.sv_eventAdsGroupView);
                    // The old dots are removed before the loop adds one 30x30 dot per entry with
                    // 15 px side margins; unlike the top banner, a dot is shown even when there is
                    // only one entry.
                    group.removeAllViews();
                    for (int j = 0; j < obj.length(); j++) {
                        JSONObject currtentAdsObj = (JSONObject) obj.get(j);
                        ImageView imageView = new ImageView(this.activity);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageLoader.displayImage(imageView, currtentAdsObj.getString("imgurl"), R.drawable.service_top_d);
                        eventViews.add(imageView);

                        ImageView dotImageView = new ImageView(this.activity);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(30, 30);
                        dotImageView.setLayoutParams(layoutParams);
                        eventDots[j] = dotImageView;
                        // The first dot starts selected to match the pager's initial page 0.
                        if (j == 0) {
                            eventDots[j].setBackgroundResource(R.drawable.circle_o1);
                        } else {
                            eventDots[j].setBackgroundResource(R.drawable.circel_o2);
                        }
                        LinearLayout.LayoutParams layoutParamsImag = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutParamsImag.leftMargin = 15;
                        layoutParamsImag.rightMargin = 15;
                        group.addView(dotImageView, layoutParamsImag);
                        imageView.setOnClickListener(new EventAdClickListener(this, currtentAdsObj));
                    }
                }
                // An adapter from an earlier load remains when the new array is empty, so its
                // timer is still restarted on a status 1 reply.
                if (eventAdapter != null) {
                    eventAdapter.notifyDataSetChanged();
                    //幻灯片自动滚动
                    if (eventTimer != null) {
                        eventTimer.cancel();
                    }
                    eventTimer = new Timer();
                    // Auto-scroll starts 3000 ms after loading and repeats every 3000 ms. Every
                    // successful load replaces the previous Timer.
                    eventTimer.schedule(new EventAutoScrollTask(this), 3000, 3000);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Relies only on the Wi-Fi description string from NetWorkUtils being non-empty.
     */
    private boolean isNetworkConnected(Context context) {
        String info = NetWorkUtils.isWifiConnected(context);
        // An empty or null description from NetWorkUtils counts as no connection. Every navigation
        // path checks this before starting an activity.
        if ("".equals(info) || null == info) {
            return false;
        }
        return true;
    }

    /**
     * Runs CtStatusFetcher on a new thread each call; it is started from the first code 101 reply
     * and from startCtAnimation.
     */
    final void fetchCtStatus() {
        new Thread(new CtStatusFetcher(this)).start();
    }

    /**
     * 更新活动区域广告滚动条
     */
    void highlightEventDot(int position) {
        // Event-banner counterpart of highlightTopDot, using the circle_o1 and circel_o2
        // drawables.
        for (int i = 0; i < eventDots.length; i++) {
            if (i == position) {
                eventDots[i].setBackgroundResource(R.drawable.circle_o1);
            } else {
                eventDots[i].setBackgroundResource(R.drawable.circel_o2);
            }
        }
    }

    /**
     * Parses a top-banner reply the same way as loadEventBanner, but into topPager, topViews and
     * topDots.
     */
    private void loadTopAds(String topAdsStr) {
        //解析首页广告数据
        try {
            JSONObject jsonObj = new JSONObject(topAdsStr);
            int status = jsonObj.getInt("status");
            if (status == 1) {
                JSONArray obj = new JSONArray(jsonObj.getString("data"));
                if (obj != null && obj.length() > 0) {
                    topViews = new ArrayList<View>();
                    topDots = new ImageView[obj.length()];
                    //设置广告数据
                    topPager = (ViewPager) rootView.findViewById(R.id.sv_Toppager);
                    topPager.setOffscreenPageLimit(obj.length());
                    this.topAdapter = new AdBannerAdapter(this, topViews);
                    topPager.setAdapter(topAdapter);
                    topPager.setOnPageChangeListener(new TopPageChangeListener(this));

                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    ViewGroup group = (ViewGroup) rootView.findViewById(R.id.sv_TopAdsGroupView);
                    group.removeAllViews();
                    for (int j = 0; j < obj.length(); j++) {
                        JSONObject currtentAdsObj = (JSONObject) obj.get(j);
                        ImageView imageView = new ImageView(this.activity);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageLoader.displayImage(imageView, currtentAdsObj.getString("imgurl"), R.drawable.service_top_d);
                        topViews.add(imageView);

                        ImageView dotImageView = new ImageView(this.activity);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(30, 30);
                        dotImageView.setLayoutParams(layoutParams);
                        topDots[j] = dotImageView;
                        // The first dot is marked selected because the pager opens on page 0.
                        if (j == 0) {
                            topDots[j].setBackgroundResource(R.drawable.service_page1);
                        } else {
                            topDots[j].setBackgroundResource(R.drawable.service_page2);
                        }
                        // Dots are only added to the layout when there are at least two ads, yet
                        // topDots is still filled for every entry so the highlight and wrap-around
                        // logic keep working with one ad.
                        if(obj.length() > 1){
                            LinearLayout.LayoutParams layoutParamsImag = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            layoutParamsImag.leftMargin = 15;
                            layoutParamsImag.rightMargin = 15;
                            group.addView(dotImageView, layoutParamsImag);
                        }
                    }
                }
                // Replaces the earlier Timer before scheduling a new one, so at most one
                // top-banner scroll timer runs; the first scroll comes after 3000 ms and then
                // every 3000 ms.
                if (topAdapter != null) {
                    topAdapter.notifyDataSetChanged();
                    //幻灯片自动滚动
                    if (topTimer != null) {
                        topTimer.cancel();
                    }
                    topTimer = new Timer();
                    topTimer.schedule(new TopAutoScrollTask(this), 3000, 3000);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Moves the button from the offset used by code 12 back to its start, then asks for the ct
     * status again; it is called on the first tap while ctAnimating is false.
     */
    private void startCtAnimation() {
        ctAnimation = new TranslateAnimation(trainCtButton.getWidth() / 2 - 15, 0, 0, 0);
        ctAnimation.setDuration(1500);
        ctAnimation.setFillAfter(true);
        trainCtButton.startAnimation(ctAnimation);
        fetchCtStatus();
    }

    /**
     * 加载电影广告
     */
    final void loadMovieAds(String movieData) {
        try {
            JSONObject jsonObj = new JSONObject(movieData);
            int status = jsonObj.getInt("status");
            if (status == 1) {
                // A movie reply with status 1 marks the ads as loaded even if its array is empty,
                // which stops onResume from requesting the full ad set again.
                adsLoaded = true;
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_movieAdsIV1);
                    // When image loading is off, the name and click listener are still set, and
                    // the image view keeps its current drawable.
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.service_movie_d);
                    }
                    TextView textView1 = (TextView) rootView.findViewById(R.id.sv_movieAdsCTV1);
                    textView1.setText(obj.getString("adname"));
                    imageView1.setOnClickListener(new MovieAd1ClickListener(this, obj));

                    TextView textView2 = (TextView) rootView.findViewById(R.id.sv_movieAdsCTV2);
                    ImageView imageView2 = (ImageView) rootView.findViewById(R.id.sv_movieAdsIV2);
                    if (json != null && json.length() > 1) {
                        JSONObject obj2 = (JSONObject) json.get(1);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView2, obj2.getString("imgurl"), R.drawable.service_movie_d);
                        }
                        textView2.setText(obj2.getString("adname"));
                        imageView2.setOnClickListener(new MovieAd2ClickListener(this, obj2));
                    }

                    TextView textView3 = (TextView) rootView.findViewById(R.id.sv_movieAdsCTV3);
                    ImageView imageView3 = (ImageView) rootView.findViewById(R.id.sv_movieAdsIV3);
                    if (json != null && json.length() == 3) {
                        JSONObject obj3 = (JSONObject) json.get(2);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView3, obj3.getString("imgurl"), R.drawable.service_movie_d);
                        }
                        textView3.setText(obj3.getString("adname"));
                        imageView3.setOnClickListener(new MovieAd3ClickListener(this, obj3));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Wires every button on the screen to onClick, hides the trainCtButton until a code 101 reply
     * reveals it, and starts the train-info refresh once per launch.
     */
    private void initViews() {
        // Reuses an existing dialog helper so that rebuilding the view does not replace it.
        if (dialogHelper == null) {
            dialogHelper = new DialogUtils(activity);
        }
        //地图，选择车次按钮事件
        LinearLayout mapBtn = (LinearLayout) rootView.findViewById(R.id.sv_mapBtn);
        mapBtn.setOnClickListener(this);
        LinearLayout restartBtn = (LinearLayout) rootView.findViewById(R.id.sv_choosetrainBtn);
        restartBtn.setOnClickListener(this);
        rootView.findViewById(R.id.sv_choosetrainBtn).setOnClickListener(this);
        //列车时刻表
        rootView.findViewById(R.id.sv_trainTimeBtn).setOnClickListener(this);
        //电影更多按钮事件
        LinearLayout movieLB = (LinearLayout) rootView.findViewById(R.id.sv_movieMoreBtn);
        movieLB.setOnClickListener(this);
        //游戏更多按钮事件
        LinearLayout gameLB = (LinearLayout) rootView.findViewById(R.id.sv_gameMoreBtn);
        gameLB.setOnClickListener(this);
        //音乐更多按钮事件
        LinearLayout musicLB = (LinearLayout) rootView.findViewById(R.id.sv_musicMoreBtn);
        musicLB.setOnClickListener(this);
        //阅读更多按钮事件
        LinearLayout readLB = (LinearLayout) rootView.findViewById(R.id.sv_readMoreBtn);
        readLB.setOnClickListener(this);
        //活动更多按钮事件
        LinearLayout evtMB = (LinearLayout) rootView.findViewById(R.id.sv_eventMoreBtn);
        evtMB.setOnClickListener(this);

        trainCtButton = (ImageView) rootView.findViewById(R.id.sv_train_ctBtn);
        trainCtButton.setOnClickListener(this);

        wifiReminderText = (TextView) rootView.findViewById(R.id.wifi_reminder_tv );
        trainCtButton.setVisibility(View.GONE);
        // launching stays true until onPause, a click or a navigation method clears it, so a view
        // rebuilt in between will not start a second refresh.
        if(!launching) {
            launching=true;
            //异步处理更新车次信息
            startDataRefresh();
        }
        // Needs getActivity to be non-null, which holds once the fragment is attached.
        localDb = new SharedPreferenceUtils(getActivity());

        wifiReminderText.setOnClickListener(new WifiReminderClickListener(this));
    }

    /**
     * 打开电影详情
     */
    final void openMovie(String id) {
        // With no network, the dialog gets the handler so its reply can reach handleMessage, and
        // nothing is launched.
        if (!isNetworkConnected(activity)) {
            dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                    "取消", handler);
            return;
        }
        launching = false;
        Intent intent = new Intent();
        intent.setClass(activity, TrainOnlinePlayMoviesActivity.class);
        intent.putExtra("movieid", Integer.parseInt(id));
        intent.putExtra("trainno", trainNo);
        intent.putExtra("actionpage", "service");
        activity.startActivity(intent);
    }

    /**
     * 加载音乐广告
     */
    final void loadMusicAds(String musicData) {
        try {
            JSONObject jsonObj = new JSONObject(musicData);
            int status = jsonObj.getInt("status");
            if (status == 1) {
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    Log.e("info", "Str = " + json.get(0));
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_musicAdsIV1);
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.service_music_d);
                    }
                    TextView textView1 = (TextView) rootView.findViewById(R.id.sv_musicAdNTV1);
                    textView1.setText(obj.getString("adname"));
                    TextView desTextView1 = (TextView) rootView.findViewById(R.id.sv_musicAdsTV1);
                    desTextView1.setText(obj.getString("introduction"));
                    imageView1.setOnClickListener(new MusicAd1ClickListener(this, obj));

                    if (json != null && json.length() > 1) {
                        JSONObject obj2 = (JSONObject) json.get(1);
                        ImageView imageView2 = (ImageView) rootView.findViewById(R.id.sv_musicAdsIV2);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView2, obj2.getString("imgurl"), R.drawable.service_music_d);
                        }
                        TextView textView2 = (TextView) rootView.findViewById(R.id.sv_musicAdsNTV2);
                        textView2.setText(obj2.getString("adname"));
                        TextView desTextView2 = (TextView) rootView.findViewById(R.id.sv_musicAdsTV2);
                        desTextView2.setText(obj2.getString("introduction"));
                        imageView2.setOnClickListener(new MusicAd2ClickListener(this, obj2));
                    }

                    if (json != null && json.length() > 2) {
                        JSONObject obj3 = (JSONObject) json.get(2);
                        ImageView imageView3 = (ImageView) rootView.findViewById(R.id.sv_musicAdsIV3);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView3, obj3.getString("imgurl"), R.drawable.service_music_d);
                        }
                        TextView textView3 = (TextView) rootView.findViewById(R.id.sv_musicAdsNTV3);
                        textView3.setText(obj3.getString("adname"));
                        TextView desTextView3 = (TextView) rootView.findViewById(R.id.sv_musicAdsTV3);
                        desTextView3.setText(obj3.getString("introduction"));
                        imageView3.setOnClickListener(new MusicAd3ClickListener(this, obj3));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * True when the current SSID contains any of the four configured network names; a null or
     * empty SSID returns false before any contains call.
     */
    private boolean isWifiTrainNet() {
        String currentNet = NetWorkUtils.getWifiSSID(activity);
        return !"".equals(currentNet) && currentNet != null && (currentNet.contains(this.getResources().getString(R.string.lzwifi_name)) || currentNet.contains(this.getResources().getString(R.string.wifi_name1)) || currentNet.contains(this.getResources().getString(R.string.wifi_name)) || currentNet.contains(this.getResources().getString(R.string.car_wifi_name)));
    }

    /**
     * Puts placeholder dashes in the train number and station fields and hides the delay label; it
     * is used when no train can be found from location or Wi-Fi.
     */
    private void resetTrainInfo() {
        ((TextView)rootView.findViewById(R.id.sv_trainNumTV)).setText("列车次  - -");
        ((TextView)rootView.findViewById(R.id.sv_start_stationTV)).setText("- -");
        ((TextView)rootView.findViewById(R.id.sv_locationEndTV)).setText("- -");
        ((TextView)rootView.findViewById(R.id.sv_nowstartionTV)).setText("- -");
        ((TextView)rootView.findViewById(R.id.sv_next_stationTV)).setText("- -");
        ((TextView)rootView.findViewById(R.id.sv_lateTimeTV)).setVisibility(View.GONE);
    }

    /**
     * 加载音乐播放页面
     */
    final void openMusic(String mid) {
        if (!isNetworkConnected(activity)) {
            dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                    "取消", handler);
            return;
        }
        launching = false;
        Intent intent = new Intent();
        intent.setClass(activity, TrainOnlinePlayMusicActivity.class);
        intent.putExtra("id", Integer.parseInt(mid));
        intent.putExtra("newMusic", true);
        intent.putExtra("trainno", trainNo);
        intent.putExtra("actionpage", "service");
        activity.startActivity(intent);
    }

    /**
     * 初始化定位
     */
    private void startLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(activity);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //设置是否单次定位
        locationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 加载游戏广告
     */
    final void loadGameAds(String gameData) {
        try {
            JSONObject jsonObj = new JSONObject(gameData);
            int status = jsonObj.getInt("status");
            if (status == 1) {
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_gameAdsIV1);
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.service_game_d);
                    }
                    TextView textView1 = (TextView) rootView.findViewById(R.id.sv_gameAdsCTV1);
                    textView1.setText(obj.getString("adname"));
                    imageView1.setOnClickListener(new GameAd1ClickListener(this, obj));
                    if (json != null && json.length() == 2) {
                        JSONObject obj1 = (JSONObject) json.get(1);
                        ImageView imageView2 = (ImageView) rootView.findViewById(R.id.sv_gameAdsIV2);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView2, obj1.getString("imgurl"), R.drawable.service_game_d);
                        }
                        TextView textView2 = (TextView) rootView.findViewById(R.id.sv_gameAdsCTV2);
                        textView2.setText(obj1.getString("adname"));
                        imageView2.setOnClickListener(new GameAd2ClickListener(this, obj1));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Starts HomeDataFetcher on a new thread; it is called from onCreateView once the views are
     * wired.
     */
    private void fetchHomeData() {
        new Thread(new HomeDataFetcher(this)).start();
    }

    /**
     * Opens the detail screen for a book id with the train and carriage numbers; pendingLaunch is
     * cleared whether or not the network check passed.
     */
    final void openBookDetail(String bookId) {
        if (!isNetworkConnected(activity)) {
            dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                    "取消", handler);
        } else {
            launching = false;
            Intent intent = new Intent(activity, AppInfoDetailActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("id", bookId);
            intent.putExtra("actionpage", "service");
            intent.putExtra("trainno", trainNo);
            intent.putExtra("carriage_no", carNo);
            startActivity(intent);
        }
        pendingLaunch=false;
    }

    /**
     * 加载阅读广告
     */
    final void loadReadAds(String readData) {
        try {
            JSONObject jsonObj = new JSONObject(readData  );
            int status = jsonObj.getInt("status");
            if (status == 1) {
                adsLoaded = true;
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_readAdsIV1);
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.service_movie_d);
                    }
                    TextView textView1 = (TextView) rootView.findViewById(R.id.sv_readAdsCTV1);
                    textView1.setText(obj.getString("adname"));
                    imageView1.setOnClickListener(new ReadAd1ClickListener(this, obj));
                    TextView textView2 = (TextView) rootView.findViewById(R.id.sv_readAdsCTV2);
                    ImageView imageView2 = (ImageView) rootView.findViewById(R.id.sv_readAdsIV2);
                    if (json != null && json.length() > 1) {
                        JSONObject obj2 = (JSONObject) json.get(1);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView2, obj2.getString("imgurl"), R.drawable.service_movie_d);
                        }
                        textView2.setText(obj2.getString("adname"));
                        imageView2.setOnClickListener(new ReadAd2ClickListener(this, obj2));
                    }
                    TextView textView3 = (TextView) rootView.findViewById(R.id.sv_readAdsCTV3);
                    ImageView imageView3 = (ImageView) rootView.findViewById(R.id.sv_readAdsIV3);
                    if (json != null && json.length() == 3) {
                        JSONObject obj3 = (JSONObject) json.get(2);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView3, obj3.getString("imgurl"), R.drawable.service_movie_d);
                        }
                        textView3.setText(obj3.getString("adname"));
                        imageView3.setOnClickListener(new ReadAd3ClickListener(this, obj3));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 打开小说详情
     */
    final void openNovel(String id) {
        if (!isNetworkConnected(activity)) {
            dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                    "取消", handler);
            return;
        }
        launching = false;
        Intent intent = new Intent();
        intent.setClass(activity, TrainOnlineListActivity.class);
        intent.putExtra("actionpage", "service");
        intent.putExtra("URL", "reader/details?novelid=" + id);
        intent.putExtra("trainno", trainNo);
        activity.startActivity(intent);
    }

    /**
     * 首页地位图第二张图
     */
    final void loadLocationAds2(String location2nd ) {
        try {
            JSONObject jsonObj = new JSONObject(location2nd );
            int status = jsonObj.getInt("status");
            if (status == 1) {
                DebugLog.log("广告数据", jsonObj.getString("data") );
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_locationAdsIV2);
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.service_game_d);
                    }
                    // The listener is fixed per slot and does not receive the ad object, unlike
                    // the movie and music listeners.
                    imageView1.setOnClickListener(new LocationAd2ClickListener(this));
                    TextView textView1 = (TextView) rootView.findViewById(R.id.sv_locationAdsTitleTV2);
                    TextView textView2 = (TextView) rootView.findViewById(R.id.sv_locationAdsCTV2);
                    textView1.setText(obj.getString("adname"));
                    textView2.setText(obj.getString("introduction"));
                    if (json != null && json.length() == 2) {
                        JSONObject obj2 = (JSONObject) json.get(1);
                        ImageView imageView2 = (ImageView) rootView.findViewById(R.id.sv_locationAdsIV3);
                        if (imageLoadEnabled) {
                            imageLoader.displayImage(imageView2, obj2.getString("imgurl"), R.drawable.service_game_d);
                        }
                        imageView2.setOnClickListener(new LocationAd3ClickListener(this));

                        TextView textView3 = (TextView) rootView.findViewById(R.id.sv_locationAdsTitleTV3);
                        TextView textView4 = (TextView) rootView.findViewById(R.id.sv_locationAdsCTV3);
                        textView3.setText(obj2.getString("adname"));
                        textView4.setText(obj2.getString("introduction"));
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 首页地位图第一张图
     */
    final void loadLocationAds1(String location1st) {
        try {
            JSONObject jsonObj = new JSONObject(location1st);
            int status = jsonObj.getInt("status");
            if (status == 1) {
                JSONArray json = new JSONArray(jsonObj.getString("data"));
                if (json != null && json.length() > 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance(activity);
                    JSONObject obj = (JSONObject) json.get(0);
                    ImageView imageView1 = (ImageView) rootView.findViewById(R.id.sv_locationAdsIV1);
                    if (imageLoadEnabled) {
                        imageLoader.displayImage(imageView1, obj.getString("imgurl"), R.drawable.trainonline_index_03);
                    }
                    imageView1.setOnClickListener(new LocationAd1ClickListener(this));
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 加载车次信息
     */
    final void updateTrainInfo(String trainInfo) {
        //解析车次信息
        try {
            JSONObject jsonObj = new JSONObject(trainInfo );
            int status = jsonObj.getInt("status");
            if (status == 1) {
                // Setting this to 1 before parsing the fields means a reply that fails part-way
                // still counts as loaded in onResume.
                trainInfoLoaded = 1;
                JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
                JSONObject innerObj = new JSONObject(dataObj.getString("traininfo"));
                if (dataObj != null) {
                    TextView trainnumTV = (TextView) rootView.findViewById(R.id.sv_trainNumTV);
                    // Each key is read only when its name occurs somewhere in the raw reply; when
                    // it occurs elsewhere but not in this object, getString throws and the catch
                    // below ends the update there.
                    if(trainInfo.contains("trainno"))
                        trainNo = innerObj.getString("trainno");
                    if(trainInfo.contains("carno"))
                        carNo = innerObj.getString("carno");
                    // org.json returns the text "null" for a JSON null, so that text is mapped to
                    // an empty carriage number.
                    if(carNo==null || "null".equals(carNo))
                        carNo="";
                    // Null, empty, "null" and "NULL" all show the dash placeholder; for example a
                    // trainno of "K123" shows the label followed by K123.
                    if (null == trainNo || "".equals(trainNo) || "null".equals(trainNo) || "NULL".equals(trainNo)) {
                        trainnumTV.setText("列车次 - -");
                    } else {
                        trainnumTV.setText("列车次 " + trainNo);
                    }
                    TextView startTV = (TextView) rootView.findViewById(R.id.sv_start_stationTV);
                    String bstatation = " - -";
                    if(trainInfo.contains("bstation")) {
                        bstatation = innerObj.getString("bstation");
                        if (null == bstatation || "".equals(bstatation) || "null".equals(bstatation) || "NULL".equals(bstatation)) {
                            bstatation = " - -";
                        }
                    }
                    startTV.setText(bstatation);

                    TextView estation = (TextView) rootView.findViewById(R.id.sv_locationEndTV);
                    String estationstr = " - -";
                    if(trainInfo.contains("estation")) {
                        estationstr = innerObj.getString("estation");
                        if (null == estationstr || "".equals(estationstr) || "null".equals(estationstr) || "NULL".equals(estationstr)) {
                            estationstr = " - -";
                        }
                    }
                    estation.setText(estationstr);

                    TextView isstation = (TextView) rootView.findViewById(R.id.sv_nowstartionTV);
                    // Read without a key check, so a reply lacking "isstation" throws here and
                    // leaves the later station and delay fields unchanged.
                    dataObj.getString("isstation");
                    String isstationTxt = " - -";
                    if (trainInfo.contains("isstation")) {
                        isstationTxt = dataObj.getString("isstation");
                        if (null == isstationTxt || "".equals(isstationTxt) || "null".equals(isstationTxt) || "NULL".equals(isstationTxt)) {
                            isstationTxt = " - -";
                        }
                    }
                    isstation.setText(isstationTxt);

                    TextView nextstation = (TextView) rootView.findViewById(R.id.sv_next_stationTV);
                    String nextstationStr = " - -";
                    if(trainInfo.contains("nextstation")) {
                        nextstationStr = dataObj.getString("nextstation");
                        if (null == nextstationStr || "".equals(nextstationStr) || "null".equals(nextstationStr) || "NULL".equals(nextstationStr)) {
                            nextstationStr = " - -";
                        }
                    }
                    nextstation.setText(nextstationStr);

                    TextView lateTimeTV = (TextView) rootView.findViewById(R.id.sv_lateTimeTV);
                    // The delay label is shown only for a real value, for example "5" appears
                    // after the late prefix; any missing or null-like value hides it.
                    if(trainInfo.contains("timedelay")) {
                        String lateTime = dataObj.getString("timedelay");
                        if (null == lateTime || "".equals(lateTime) || "null".equals(lateTime) || "NULL".equals(lateTime)) {
                            lateTimeTV.setVisibility(View.GONE);
                        } else {
                            lateTimeTV.setVisibility(View.VISIBLE);
                            lateTimeTV.setText("晚点 " + lateTime);
                        }
                    }else {
                        lateTimeTV.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs TrainInfoFetcher on a new thread; it is called once per launch from initViews.
     */
    public void startDataRefresh() {
        new Thread(new TrainInfoFetcher( this )).start();
    }

    /**
     * Writes a chosen train and its stations straight into the header views and marks the train as
     * set.
     */
    public void updateTrainStatus(String trainNo, String bstation, String estation, String isstation, String nextstation) {
        // While stationFlag is 0 and no train has been set, updates are ignored; after the first
        // accepted call trainNumSet is true, so every later call passes.
        if(stationFlag == 0 && !trainNumSet)
            return;
        ((TextView)rootView.findViewById(R.id.sv_trainNumTV)).setText("列车次 " + trainNo);
        ((TextView)rootView.findViewById(R.id.sv_start_stationTV)).setText(bstation);
        ((TextView)rootView.findViewById(R.id.sv_locationEndTV)).setText(estation);
        ((TextView)rootView.findViewById(R.id.sv_nowstartionTV)).setText(isstation);
        ((TextView)rootView.findViewById(R.id.sv_next_stationTV)).setText(nextstation);
        this.trainNo = trainNo;
        trainNumSet=true;
    }

    /**
     * 一些必要数据的初始化操作
     */
    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before super runs, so later code can use this field instead of
        // getActivity.
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Cleared on every click, so a view rebuilt after leaving this screen can start a new
        // train-info refresh.
        launching = false;
        Intent intent = new Intent();
        UserActionGame statParams = new UserActionGame();
        statParams.setFlag("0");
        statParams.setLocation(trainNo);
        switch (view.getId()) {
            case R.id.sv_mapBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                // With no train set and stationFlag not 0, the map button sends the user to train
                // selection with the current coordinates rather than to the map.
                if(stationFlag!=0 && !trainNumSet) {
                    intent.setClass(activity, TrainOnlineListActivity.class);
                    intent.putExtra("URL", "train/trainselect");
                    intent.putExtra("lat", latitude);
                    intent.putExtra("lng", longitude);
                    intent.putExtra("actionpage", "service");
                    activity.startActivity(intent);
                    break;
                }
                intent.setClass(activity, WXEntryActivity.class);
                intent.putExtra("viewtype", "2");
                intent.putExtra("trainno", trainNo);
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_trainTimeBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                // The timetable opens the station list for the current train with coordinates in
                // the query, for example "train/stationlist?trainno=K123&lat=30.5&lng=104.0";
                // without a set train it falls back to train selection.
                if(stationFlag!=0 && !trainNumSet) {
                    intent.setClass(activity, TrainOnlineListActivity.class);
                    intent.putExtra("URL", "train/trainselect");
                    intent.putExtra("lat", latitude);
                    intent.putExtra("lng", longitude);
                    intent.putExtra("actionpage", "service");
                    activity.startActivity(intent);
                    break;
                }
                intent.setClass(activity, TrainOnlineListActivity.class);
                intent.putExtra("URL", "train/stationlist?trainno=" + trainNo + "&lat=" + latitude + "&lng=" + longitude);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_choosetrainBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineListActivity.class);
                intent.putExtra("URL", "train/trainselect");
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_movieMoreBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineListActivity.class);
                intent.putExtra("URL", "movie/index");
                intent.putExtra("trainno", trainNo);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_gameMoreBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineGameIndexActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("trainno", trainNo);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_musicMoreBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineWebviewActivity.class);
                intent.putExtra("url", R.id.sv_musicMoreBtn);
                intent.putExtra("actionpage", "service");
                intent.putExtra("trainno", trainNo);
                startActivity(intent);
                break;
            case R.id.sv_readMoreBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineListActivity.class);
                intent.putExtra("URL", "reader/index");
                intent.putExtra("trainno", trainNo);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_eventMoreBtn:
                if (!isNetworkConnected(activity)) {
                    dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                            "取消", handler);
                    break;
                }
                intent.setClass(activity, TrainOnlineListActivity.class);
                intent.putExtra("URL", "activity/list");
                intent.putExtra("trainno", trainNo);
                intent.putExtra("actionpage", "service");
                activity.startActivity(intent);
                break;
            case R.id.sv_train_ctBtn:
                // The first tap runs the reverse animation and the status fetch; a tap while
                // ctAnimating is true opens the web page and disables the button until a code 12
                // message re-enables it.
                if (!ctAnimating) {
                    ctAnimating = true;
                    startCtAnimation();
                }else {
                    intent.setClass( activity, TrainOnlineWebviewActivity.class);
                    intent.putExtra("URL", "cdonline/index");
                    intent.putExtra("actionpage", "service");
                    activity.startActivity( intent);
                    trainCtButton.setClickable(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建视图之前的操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // instance is set and location is started before super.onCreate and before any view
        // exists, so a fix can arrive before onCreateView has run.
        instance = this;
        startLocation();
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建视图时所执行的操作
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initViews, because initViews and every loader look up
        // their widgets through rootView.
        rootView = inflater.inflate(R.layout.trainonline_service_view, container, false);
        instance = this;
        initViews();
        //加载首页数据
        fetchHomeData();
        return rootView;
    }
    /**
     * 销毁定位客户端
     */
    @Override
    public void onDestroy() {
        // Stops and releases the location client and cancels both banner timers so none of them
        // keeps running after the fragment is gone.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (topTimer != null) {
            topTimer.cancel();
        }
        if (eventTimer != null) {
            eventTimer.cancel();
        }

        super.onDestroy();

    }
    /**
     * 定位结果的回调方法
     *
     * @param aMapLocation 定位结果
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A new requester is built on every callback and posts its replies to the fragment's
        // handler.
        ServiceFragmentUtil requester = new ServiceFragmentUtil( activity, handler);
        if (null != aMapLocation) {
            // An error code of 0 marks a good fix; any other code falls into the retry counting
            // below.
            if (aMapLocation.getErrorCode() == 0) {
                //停止定位
                locationClient.stopLocation();
                //定位结果
                latitude = aMapLocation.getLatitude() + "";
                longitude = aMapLocation.getLongitude() + "";
                DebugLog.log("获取经纬度lat+lng", latitude + "    " + longitude);
                //处理定位信息
                new Thread(new LocationUploader(this)).start();
                // On a train network the train info is requested with these coordinates; otherwise
                // the header is reset to placeholders unless the user has already set a train.
                if(isWifiTrainNet()) {
                    requester.getMovieAds(100, latitude, longitude);
                }else if(!trainNumSet){
                    resetTrainInfo();
                }
                // Passes the train number and coordinates to the map screen if it is open.
                if (WXEntryActivity.instance != null) {
                    WXEntryActivity.instance.updateLoction(trainNo, latitude, longitude);
                }
            } else {
                // The counter runs from 0 to 6 on the first six failures, and the seventh failure
                // stops the client; it is never reset, so failures add up across the whole
                // session.
                if (locateRetries <= 5) {
                    locateRetries++;
                } else {
                    //定位失败次数过多，停止定位
                    locationClient.stopLocation();
                    // After giving up, a train network with stationFlag 0 still asks for train
                    // info without coordinates.
                    if (isWifiTrainNet() && stationFlag == 0) {
                        requester.getMovieAds(100, "", "");
                    }else if(!trainNumSet){
                        resetTrainInfo();
                    }
                }
            }
        }else{
            // A null result is counted against the same retry limit as an error code.
            if (locateRetries <= 5) {
                locateRetries++;
            } else {
                //定位失败次数过多，停止定位
                locationClient.stopLocation();
                if (isWifiTrainNet() && stationFlag == 0) {
                    requester.getMovieAds(100, "", "");
                }else if(!trainNumSet){
                    resetTrainInfo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen clears launching so the next initViews can start a fresh refresh.
        launching = false;
        super.onPause();
    }

    /**
     * 返回到当前页面时所进行的操作
     */
    @Override
    public void onResume() {
        String wifiName = NetWorkUtils.getWifiSSID(this.getActivity());
        // The operator name in the banner defaults to the first value and changes only when the
        // SSID contains one of the other markers, matched without regard to case for the Latin
        // one.
        String servicerName = "铁路";
        if (wifiName != null) {
            if (wifiName.contains("铁路")) {
                servicerName = "铁路";
            }else if (wifiName.toLowerCase().contains("haxi")) {
                servicerName = "Haxi";
            }else if (wifiName.contains("交运")) {
                servicerName = "交运";
            }
        }
        // NetWorkUtils.getWiFiStatus is called separately for each check, so the two calls can see
        // different states. State 2 (another Wi-Fi) shows a tap-to-connect prompt; state 1 (the
        // train Wi-Fi) shows a connected message that depends on login.
        if(2 == NetWorkUtils.getWiFiStatus(this.getActivity())) {
            wifiReminderText.setVisibility(View.VISIBLE);
            wifiReminderText.setText("附近有“" + servicerName + "免费-Free-Wi-Fi”可用，点击连接WiFi");
        }else if(1 == NetWorkUtils.getWiFiStatus(this.getActivity())) {
            wifiReminderText.setVisibility(View.VISIBLE);
            if (TrainOnlineLoginUtils.isUserLogin(this.getActivity())) {
                wifiReminderText.setText("已连接“" + servicerName + "免费-Free-Wi-Fi”，欢迎使用。");
            }else{
                wifiReminderText.setText("已连接“" + servicerName + "免费-Free-Wi-Fi”，注册登录后免费上网。");
            }
        }else{
            wifiReminderText.setVisibility(View.GONE);
        }

        // Without a network only the dialog is shown and no request is made.
        if (!isNetworkConnected(activity)) {
            dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置",
                    "取消", handler);
        }else{
            //加载广告
            ServiceFragmentUtil requester = new ServiceFragmentUtil( activity, handler );
            if(!adsLoaded) {
                // Each ad position is requested on its own thread and answers by its own code;
                // checkCTWifi then asks whether this is a CT train (101).
                requester.getMovieAds(1, latitude, longitude);
                requester.getMovieAds(4, latitude, longitude);
                requester.getMovieAds(7, latitude, longitude);
                requester.getMovieAds(2, latitude, longitude);
                requester.getMovieAds(3, latitude, longitude);
                requester.getMovieAds(5, latitude, longitude);
                requester.getMovieAds(6, latitude, longitude);
                requester.getMovieAds(33, latitude, longitude);
                requester.checkCTWifi();

            }
            // Leaving the train network resets the loaded flag, so the next resume on a train
            // network asks for train info again with code 100.
            if(trainInfoLoaded==1 && !isWifiTrainNet()) {
                trainInfoLoaded=0;
            }else if(trainInfoLoaded==0 && isWifiTrainNet()) {
            //加载车次信息
                requester.getMovieAds(100, latitude, longitude);
            }
        }

        SharedPreferenceUtils session = new SharedPreferenceUtils( activity );
        // A saved showimg of 1 limits image loading to Wi-Fi; any other value allows images on
        // every connection.
        if (session.getValue("userinfo", "showimg", 0) == 1) {
            if(NetWorkUtils.isOpenWiFi(activity)) {
                imageLoadEnabled = true;
            }else {
                imageLoadEnabled = false;
            }
        }else {
            imageLoadEnabled = true;
        }
        // The flag is read after imageLoadEnabled is updated, so the replay uses the current image
        // setting; the handler processes the replies to the requests above only after onResume
        // returns, since it shares this thread's looper.
        if(needReload) {
            needReload = false;
            //重新加载广告数据
            loadTopAds( topAdsJson);
            loadGameAds( gameAdsJson);
            loadMusicAds( musicAdsJson);
            loadMovieAds( movieAdsJson);
            loadReadAds( readAdsJson);
            loadLocationAds1( locationAdsJson1);
            loadLocationAds2( locationAdsJson2);
        }
        super.onResume();
    }
}
