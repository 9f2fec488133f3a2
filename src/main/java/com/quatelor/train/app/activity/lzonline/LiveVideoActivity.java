/*
 * Plays one live stream full screen with the ijkplayer view and layers a chat barrage, like hearts
 * and paid gifts over it. onCreate fixes orientation and immersive mode, starts the stream from
 * the intent's url (or from a VIEW or SEND intent), and queues the intent's description JSON to
 * mHandler, which fills the title, end image and room sid and then starts barrage polling. Network
 * helpers and background threads are handed mHandler and report back through numbered messages, so
 * their results are applied on the main thread in handleMessage. Chatting and gifting need a
 * stored phone number; without one the login screen opens instead. onDestroy raises destroyed so
 * the sleeping worker threads stop requesting more data.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.ijkplayer.IjkVideoView;
import com.quatelor.train.app.ijkplayer.RecentMediaStorage;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.LiveVideoPopWindowUtils;
import com.quatelor.train.app.util.LvideoSendGiftDialog;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.view.FlutteringLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * NewApi is suppressed for the whole class because calls such as getRealMetrics are made without a
 * version check.
 */
@SuppressLint("NewApi")
public class LiveVideoActivity extends AppCompatActivity {
    /**
     * Static pointer to the live instance, set in onCreate and cleared in onDestroy; the close
     * listener, the recharge intent and the chat popup reach the activity's id, accountGold and
     * the activity itself through it.
     */
    public static LiveVideoActivity intances = null;
    private String mVideoPath;
    /**
     * The player view looked up in playVideo; onStop uses it unconditionally, so playVideo must
     * have run first.
     */
    private IjkVideoView mVideoView;

    /**
     * The chat input popup; each press of the send button dismisses any previous one before
     * building a new one, and the gift button dismisses it too.
     */
    private PopupWindow window;
    private PopupWindow giftWindow;//底部礼物控制

    private LinearLayout barrageLayout;
    // IjkVideoView objects
    private Uri mVideoUri;

    /**
     * Real display width and height in pixels, including system bars, measured in onCreate after
     * the orientation request.
     */
    public int wi = 0;
    public int hi = 0;

    private String endImg = "";//直播结束终止图片

    private FrameLayout giftLayout;
    private ImageView giftIV;
    private TextView giftTV;

    /**
     * Id given to the next barrage TextView; it starts at 1 and grows by one per line, so older
     * lines can be found again by id and removed.
     */
    private int lastShowID = 1;

    public String id = "";//当前直播间id

    /**
     * Estimated number of 12-character rows the latest barrage line needs, recomputed for every
     * line in message 1.
     */
    private int lineCount = 0;

    private String[] showIDAry = new String[7];

    /**
     * One map per gift with the keys id, name, img and price, filled by setGiftList; message 163
     * reads the entry at itemGift from it.
     */
    public ArrayList<HashMap<String, String>> giftList = new ArrayList<HashMap<String, String>>();
    /**
     * Raw JSON of the gift list, kept only when it holds at least one gift, and passed on to the
     * end screen when playback completes.
     */
    private String giftStr = "";

    /**
     * Whole gold coins the user holds; it is refreshed from the balance in the login reply and in
     * every successful gift payment.
     */
    public int accountGold = 0;

    /**
     * The latest batch of server barrage lines, each a map with nickname and msg, replaced on
     * every barrage reply.
     */
    private List<HashMap<String, String>> barrageList;//服务器端弹幕集合

    public String sid = "";//直播间id
    private TextView sendBtn;//发言按钮

    /**
     * Price and id of the chosen gift, sent unchanged to liveVideoPay; itemGift indexes giftList
     * and stays -1 until something else sets it.
     */
    public int giftPrice = 0;
    public String giftid = "0";
    public int itemGift = -1;

    private FlutteringLayout flutteringLayout;

    /**
     * Logged-in phone number; an empty or null value means the user must log in before chatting or
     * gifting.
     */
    private String phoneStr;

    /**
     * False for three seconds after the user's own barrage line is confirmed (message 3), during
     * which the send button only shows a toast.
     */
    private boolean sendBtnTmp = true;//是否允许发送弹幕

    /**
     * Volatile because the background polling and replay threads read it after sleeping to decide
     * whether to keep posting or requesting.
     */
    private volatile boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance through the static field before any other setup, so helpers
        // created below can already find it.
        this.intances = this;
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏虚拟按键
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Hides the navigation bar with immersive mode so it stays hidden until the user swipes
        // from the edge.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        _window.setAttributes(params);

        String style = getIntent().getStringExtra("style");
        // Only the exact style extra "1" selects landscape; a missing or any other value gives
        // portrait.
        if(style != null && "1".equals(style)){
            //设置横屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            //设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full screen size including bars, unlike getMetrics.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        wi = dm.widthPixels;
        hi = dm.heightPixels;

        // The content view must be set before initView and playVideo, because both look their
        // views up with findViewById.
        setContentView(R.layout.live_video_land);

        initView();
        id = getIntent().getStringExtra("id");
        // totime is a start offset in seconds; it may be null, in which case playback starts from
        // the beginning.
        playVideo(getIntent().getStringExtra("totime"));

        // sendMessage only queues this message, so the description JSON is parsed after onCreate
        // returns, on the main thread, in case 154.
        Message message = mHandler.obtainMessage();
        message.what = 154;
        message.obj = getIntent().getStringExtra("dataStr");
        mHandler.sendMessage(message);
        //关闭直播加分
        if(TaskListActivity.intance != null){
            // Marks the intent's task as finished for this room each time the page opens, if the
            // task list screen is alive.
            TaskListActivity.intance.finishTask(getIntent().getStringExtra("taskid"),id,1);
        }
    }

    /**
     * Wires the heart, close, gift and chat controls, then asks for the gift list; all replies
     * come back through mHandler.
     */
    private void initView() {
        ImageView szanIV = (ImageView) findViewById(R.id.lvideo_szanIV);
        flutteringLayout = (FlutteringLayout) findViewById(R.id.lvideo_flutteringLayout);
        szanIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the like icon adds one floating heart to the fluttering layout; no
                // request is sent.
                flutteringLayout.addHeart();
            }
        });

        giftLayout = (FrameLayout) findViewById(R.id.lvideo_giftLayout);
        giftTV = (TextView) findViewById(R.id.lvideo_giftTV);
        giftIV = (ImageView) findViewById(R.id.lvideo_giftIV);

        barrageLayout = (LinearLayout) findViewById(R.id.lvideo_dmLayout);
        barrageList = new ArrayList<HashMap<String, String>>();

        LinearLayout closeBtn = (LinearLayout) findViewById(R.id.lvideo_closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a type "1004" action on the live detail page with the current room id
                // before closing.
                UserActionGame userActionGame = new UserActionGame();
                userActionGame.setType("1004");
                userActionGame.setPid(intances.id);
                userActionGame.setPageurl("/live/detail");
                UserActionUtil.sendUserActionGame(LiveVideoActivity.this, userActionGame, 5);

                finish();
            }
        });
        LinearLayout giftBtn = (LinearLayout) findViewById(R.id.lvideo_giftBtn);
        giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored phone number counts as logged in; otherwise the else branch
                // opens the account login screen.
                if(phoneStr != null && !"".equals(phoneStr)){
                    /**
                     * -------底部 点击 发送礼物按钮-------------
                     */
                    if (window != null) {
                        window.dismiss();
                    }

                    final LvideoSendGiftDialog selectDialog = new LvideoSendGiftDialog(LiveVideoActivity.this, R.style.selectdialog);
                    Window win = selectDialog.getWindow();
                    WindowManager.LayoutParams params = win.getAttributes();
                    // Sizes the gift dialog to 360 by 156 dp, converted for this screen; at
                    // density 3.0 that is 1080 by 468 pixels.
                    params.width = dp2Px(360);
                    params.height = dp2Px(156);

                    win.setGravity(Gravity.BOTTOM|Gravity.RIGHT);

                    // The immersive flags are written into params here and only applied by the
                    // setAttributes call further down.
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                    win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

                    win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    win.setAttributes(params);
                    selectDialog.setCanceledOnTouchOutside(true);
                    // The dialog is shown before its listener is set; the listener receives the id
                    // of the button pressed inside the dialog.
                    selectDialog.show();

                    selectDialog.setCustomDialogListener(new LvideoSendGiftDialog.OnCustomDialogListener(){
                        @Override
                        public void back(int btn) {
                            switch (btn) {
                                case R.id.lvideo_sendgiftAddBtn:
                                    //充值
                                    Intent intent = new Intent();
                                    // Opens recharge with the current gold balance as a string and
                                    // the page tag "live".
                                    intent.setClass(LiveVideoActivity.this, GoldRechargeActivity.class);
                                    intent.putExtra("accountGold", LiveVideoActivity.intances.accountGold+"");
                                    intent.putExtra("pageto","live");
                                    startActivity(intent);
                                    break;
                                case R.id.lvideoend_sendGiftBtn:
                                    //请求打赏
                                    LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoActivity.this,mHandler);
                                    // Sends the pay request for the current sid, giftid and
                                    // giftPrice; the reply arrives as message 163, or 164 on
                                    // failure.
                                    liveVideoUtil.liveVideoPay(0, sid, giftid, giftPrice+"", 0);
                                    break;
                            }
                        }
                    });
                }else{
                    Intent intent = new Intent();
                    intent.setClass(LiveVideoActivity.this,TrainOnlineAccountLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        sendBtn = (TextView) findViewById(R.id.lvideo_sendTV);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(phoneStr != null && !"".equals(phoneStr)){
                    //判断弹幕发送是否繁忙
                    if(!sendBtnTmp){
                        ShowMessage.showToast(LiveVideoActivity.this,"休息一下再说话吧~");
                    }else{
                        /**
                         * -------底部 点击弹幕按钮-------------
                         */
                        if (window != null) {
                            window.dismiss();
                        }
                        // The popup is built with mHandler, so its send result can come back to
                        // this activity's handler.
                        window = new LiveVideoPopWindowUtils().getUPImagePopupWindow(LiveVideoActivity.intances,mHandler);

                        InputMethodManager  inputMgr= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.toggleSoftInput(1000,InputMethodManager.HIDE_NOT_ALWAYS );
                        //否则无法响应返回键
                        window.setFocusable(true);
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        // Reapplies full screen and hidden navigation on the activity window,
                        // since the soft keyboard can bring the bars back.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        Window _window = getWindow();
                        WindowManager.LayoutParams params = _window.getAttributes();
                        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
                        _window.setAttributes(params);
                        // Shows the input popup docked to the bottom of the activity's decor view.
                        window.showAtLocation(LiveVideoActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }

                }else{
                    Intent intent = new Intent();
                    intent.setClass(LiveVideoActivity.this,TrainOnlineAccountLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        initData();
    }

    /**
     * Requests the gift catalogue; the reply is handled as message 160, which fills giftList and
     * giftStr.
     */
    private void initData(){
        LiveVideoUtil livVideoUtil = new LiveVideoUtil(LiveVideoActivity.this,mHandler);
        livVideoUtil.loadLiveVideoGift();
    }

    /**
     * Picks the stream source from the intent, prepares the native player, seeks to totime seconds
     * and sets up autostart and the hand-off to the end screen.
     */
    private void playVideo(String totime){

        mVideoPath = this.getIntent().getStringExtra("url");

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction)) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {
                // A VIEW intent's data string replaces the url extra as the source.
                mVideoPath = intent.getDataString();
            } else if (intentAction.equals(Intent.ACTION_SEND)) {
                mVideoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // On API 14 and above the SEND stream Uri is kept as is; below it only
                // android.resource Uris become a path and every other scheme closes the page.
                if (Build.VERSION.SDK_INT < 14) {
                    String scheme = mVideoUri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        finish();
                        return;
                    } else if (scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)) {
                        mVideoPath = mVideoUri.getPath();
                    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                        finish();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(mVideoPath)) {
            // Every non-empty path is recorded in the recent media list in the background.
            new RecentMediaStorage(this).saveUrlAsync(mVideoPath);
        }

        // Loads the ijkplayer native libraries once per process before any player is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);


        // prefer mVideoPath
        if (mVideoPath != null)
            mVideoView.setVideoPath(mVideoPath);
        else if (mVideoUri != null)
            mVideoView.setVideoURI(mVideoUri);
        else {
            finish();
            return;
        }

        mVideoView.release(true);
        if(totime != null && !"".equals(totime)){
            // Converts seconds to milliseconds, so totime "90" seeks to 90000 ms; a value that is
            // not an integer makes parseInt throw.
            mVideoView.seekTo(Integer.parseInt(totime)*1000);
        }

        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                //加载完成
                mVideoView.start();
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When the stream ends, the end screen gets the end image, gold balance, room sid
                // and raw gift JSON, and this page closes.
                Intent intents = new Intent();
                intents.setClass(LiveVideoActivity.this, LiveVideoEndActivity.class);
                intents.putExtra("endImg",endImg);
                intents.putExtra("accountGold",accountGold);
                intents.putExtra("sid",sid);
                intents.putExtra("giftStr",giftStr);
                startActivity(intents);
                finish();
            }
        });
    }

    /**
     * Parses the gift array and appends one map per gift to giftList; an empty array leaves
     * giftStr and giftList untouched.
     */
    private void setGiftList(String str){
        try {
            JSONArray obj = new JSONArray(str);
            if(obj.length() > 0){
                giftStr = str;
                for(int i=0; i<obj.length(); i++){
                    // A gift missing any of the four keys throws JSONException, which stops the
                    // loop and keeps only the gifts added before it.
                    JSONObject giftObj = obj.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id",giftObj.getString("id"));
                    map.put("name",giftObj.getString("name"));
                    map.put("img",giftObj.getString("img"));
                    map.put("price",giftObj.getString("price"));
                    // Gifts are appended, never cleared, so a second gift reply adds its entries
                    // after the existing ones.
                    giftList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the room title and stores endImg and sid from the description data, then starts
     * barrage polling after a five second delay.
     */
    private void showDescData(String str){
        if(str != null && !"".equals(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                TextView zoomTV = (TextView) findViewById(R.id.lvideo_zbroomTV);
                zoomTV.setText(obj.getString("title"));
                endImg = obj.getString("img");
                sid = obj.getString("sid");

                // Worker thread so the five second wait does not block the main thread; it checks
                // destroyed after sleeping before requesting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(destroyed){
                            return;
                        }
                        LiveVideoUtil liveUtil = new LiveVideoUtil(LiveVideoActivity.this,mHandler);
                        // The barrage reply comes back as message 156, which feeds showBarrageData
                        // and so starts the replay loop.
                        liveUtil.loadLiveVideoBarrage();
                    }
                }).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces barrageList with the new batch of nickname and msg pairs and starts replaying it; a
     * malformed batch is dropped by the catch.
     */
    private void showBarrageData(String str){
        if(str != null && !"".equals(str)){
            try {
                JSONArray obj = new JSONArray(str);
                barrageList.clear();
                for(int i= 0; i<obj.length(); i++){
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject dataObj = (JSONObject) obj.get(i);

                    map.put("nickname",dataObj.getString("nickname"));
                    map.put("msg",dataObj.getString("msg"));

                    barrageList.add(map);
                }
                showBarrage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays the stored lines one at a time on a worker thread, each after a random pause, by
     * posting them to the handler as message 1.
     */
    private void showBarrage(){
        if(barrageList != null && barrageList.size()>0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int j = 0;
                    for(int i=0; i<barrageList.size(); i++){
                        // Math.random()*5 lies in [0,5), so after adding 1 and truncating the
                        // pause is a whole 1 to 5 seconds.
                        int times = (int) (1+(Math.random()*5));
                        try {
                            // sleep is static, so this pauses the replay thread itself.
                            Thread.currentThread().sleep(times*1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(destroyed){
                            return;
                        }
                        // The line is copied into a Bundle so the handler builds the TextView on
                        // the main thread.
                        Bundle bundles = new Bundle();
                        bundles.putString("nickname",barrageList.get(i).get("nickname"));
                        bundles.putString("msg",barrageList.get(i).get("msg"));
                        Message message = mHandler.obtainMessage();
                        message.setData(bundles);
                        message.what = 1;
                        message.arg1 = 0;
                        mHandler.sendMessage(message);
                        j++;
                    }

                    // After every stored line has been replayed, the next batch is requested, so
                    // polling continues for as long as replies keep arriving and the page is open.
                    if(destroyed){
                        return;
                    }
                    LiveVideoUtil liveUtil = new LiveVideoUtil(LiveVideoActivity.this,mHandler);
                    liveUtil.loadLiveVideoBarrage();
                }
            }).start();
        }
    }

    /**
     * Playback stops and the player is released on every stop unless background play is enabled,
     * in which case it moves to the background.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (!mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        } else {
            mVideoView.enterBackground();
        }
        // Closes the native profiling session started in playVideo.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * Created during construction on the main thread, so it runs there; worker threads and network
     * helpers post to it.
     */
    Handler mHandler = new Handler(){
        @SuppressLint("ResourceAsColor") public void handleMessage(Message msg) {

            // A fresh preference helper per message, used by the gift and own-line cases to read
            // the stored nickname.
            SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(LiveVideoActivity.this);

            Bundle bundle;
            switch (msg.what) {
                case 1://弹幕
                    // Case 1 appends one barrage line, nickname then five spaces then the message,
                    // with the nickname in blue.
                    TextView textView = new TextView(LiveVideoActivity.this);
                    bundle = msg.getData();
                    String nickName = bundle.getString("nickname");
                    String bamsg = bundle.getString("msg");

                    textView.setTextColor(Color.rgb(255,255,255));
                    // The join uses five spaces, so a 4-character nickname and a 3-character
                    // message give a 12-character string.
                    String msgStr = nickName+"     "+bamsg;
                    lineCount = 0;
                    // lineCount is the length divided by 12 rounded up, but at least 1: 0 gives 1,
                    // 24 gives 2, 30 gives 3.
                    if(msgStr.length()/12 == 0 && msgStr.length()%12 == 0){
                        lineCount = 1;
                    }else if(msgStr.length()/12 > 0 && msgStr.length()%12 == 0){
                        lineCount = msgStr.length()/12;
                    }else{
                        lineCount = msgStr.length()/12+1;
                    }
                    SpannableStringBuilder style = new SpannableStringBuilder(msgStr);

                    // Colours only the nickname span; the message text keeps the white set above.
                    style.setSpan(new ForegroundColorSpan(Color.rgb(66,143,230)),0,nickName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    textView.setText(style);
                    textView.setTextSize(15);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    //设置间距  左上右下
                    params.setMargins(0, 0, 0, dp2Px(2));

                    textView.setLayoutParams(params);
                    // The view id equals lastShowID, so lines added earlier can be found by
                    // subtracting from the current count.
                    textView.setId(lastShowID);
                    //开始行间距
                    textView.setLineSpacing(1.5f, 1.0f);
                    barrageLayout.addView(textView);
                    // 只保留最近几条弹幕
                    if(lastShowID > 6){
                        TextView textViewlast = (TextView) findViewById(lastShowID-6);
                        barrageLayout.removeView(textViewlast);
                        if(bamsg.length() > 9){
                            if(lastShowID > 6){
                                TextView textViews = (TextView) findViewById(lastShowID-7);
                                barrageLayout.removeView(textViews);
                            }
                        }
                    }else{
                        // Before seven lines exist, a multi-row line removes the view five ids
                        // back, so a wrapping line with id 6 drops id 1.
                        if(lineCount > 1){
                            TextView textViewlast = (TextView) findViewById(lastShowID-5);
                            barrageLayout.removeView(textViewlast);
                        }
                    }

                    lastShowID++;
                    break;
                // Case 154 carries the page description JSON from onCreate; only status 1 leads to
                // showDescData with its data string.
                case 154://页面描述
                    String str = (String) msg.obj;
                    if(str != null && !"".equals(str)) {
                        try {
                            JSONObject obj = new JSONObject(str);
                            int status = obj.getInt("status");
                            if(1 == status){
                                //请求成功
                                showDescData(obj.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Case 156 carries a barrage batch; status 1 passes the data array to
                // showBarrageData, which also requests the next batch when replay ends.
                case 156://页面弹幕
                    String strdm = (String) msg.obj;
                    if(strdm != null && !"".equals(strdm)) {
                        try {
                            JSONObject obj = new JSONObject(strdm);
                            int status = obj.getInt("status");
                            if(1 == status){
                                //请求成功
                                showBarrageData(obj.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Case 95 is the user information reply; status 1 stores the profile through
                // saveData.
                case 95://登录
                    String result = (String) msg.obj;
                    try {
                        JSONObject loginObj = new JSONObject(result);
                        int status = loginObj.getInt("status");
                        if (1 == status) {
                            //请求成功
                            saveData(loginObj.getString("data"));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Case 160 is the gift catalogue; the data key is checked in the raw text before
                // reading it.
                case 160://直播间  查询礼物
                    String giftStr = (String) msg.obj;
                    try {
                        JSONObject giftObj = new JSONObject(giftStr);
                        int status = giftObj.getInt("status");
                        if(1 == status){
                            //请求成功
                            if(giftStr.contains("data")){
                                setGiftList(giftObj.getString("data"));
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Case 163 is the pay reply: success refreshes the balance, shows the gift banner
                // and hides it four seconds later through message 4.
                case 163://赠送礼物
                    String res = (String) msg.obj;
                    try {
                        JSONObject payObj = new JSONObject(res);
                        int status = payObj.getInt("status");
                        if(1==status){
                            //请求成功
                            JSONObject dataObj = new JSONObject(payObj.getString("data"));

                            // A decimal balance is truncated toward zero, so "12.7" gives 12,
                            // while "30" parses directly to 30.
                            if(dataObj.getString("balance").contains(".")){
                                accountGold = (int)Double.parseDouble(dataObj.getString("balance"));
                            }else{
                                accountGold = Integer.parseInt(dataObj.getString("balance"));
                            }

                            giftLayout.setVisibility(View.VISIBLE);

                            String name = shaUtils.getValue("userinfo","nickname","");

                            // The banner text joins the stored nickname with the name of the gift
                            // at itemGift, and the gift image is loaded beside it.
                            giftTV.setText(name+"..."+"送出了一个"+"   "+giftList.get(itemGift).get("name"));

                            ImageLoader imageLoader = ImageLoader.getInstance(LiveVideoActivity.this);
                            imageLoader.load(giftIV,giftList.get(itemGift).get("img"),R.drawable.bg_flwor_nor);

                            ShowMessage.showToast(LiveVideoActivity.this, "打赏成功！");

                            // The banner slides in from 200 dp left of its place to its resting
                            // position over 200 ms.
                            TranslateAnimation animation = new TranslateAnimation(-dp2Px(200),0,0,0);
                            animation.setDuration(200);
                            animation.setRepeatMode(2);
                            giftLayout.setAnimation(animation);
                            animation.startNow();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // sleep is static, so this pauses the current worker
                                        // thread for four seconds before posting message 4.
                                        new Thread().sleep(4000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    mHandler.sendEmptyMessage(4);
                                }
                            }).start();

                        }else if( status==-1 || status==-2 || status==-9){
                            ShowMessage.showToast(LiveVideoActivity.this,payObj.getString("msg"));
                        }else{
                            ShowMessage.showToast(LiveVideoActivity.this,"打赏失败，请重试");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Case 4 hides the gift banner after the four second delay.
                case 4://隐藏礼物提示
                    giftLayout.setVisibility(View.GONE);
                    break;
                // Case 164 reports a failed pay request with the retry toast.
                case 164://打赏失败
                    ShowMessage.showToast(LiveVideoActivity.this,"打赏失败，请重试");
                    break;
                // Case 3 confirms the user's own line: it marks the task done, echoes the line
                // with the stored nickname through case 1 and blocks sending for three seconds.
                case 3://发送弹幕成功
                    //关闭直播加分
                    if(TaskListActivity.intance != null){
                        TaskListActivity.intance.finishTask(getIntent().getStringExtra("taskid"),id,1);
                    }
                    String nickname = shaUtils.getValue("userinfo","nickname","");
                    Bundle bundles = new Bundle();
                    bundles.putString("nickname",nickname);
                    bundles.putString("msg",(String) msg.obj);
                    Message message = mHandler.obtainMessage();
                    message.setData(bundles);
                    message.what = 1;
                    message.arg1 = 0;
                    mHandler.sendMessage(message);

                    sendBtnTmp = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Re-enables the send button from this worker thread after three
                            // seconds.
                            sendBtnTmp = true;
                        }
                    }).start();

                    break;
            }
        }
    };

    /**
     * Drops the system bars: on API 12 to 18 it passes View.GONE's value as the visibility flags,
     * on 19 and above SYSTEM_UI_FLAG_FULLSCREEN.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        // Reloads the phone number from preferences on every resume while it is empty, so a login
        // finished on another screen is seen here.
        if(phoneStr == null || "".equals(phoneStr)){
            phoneStr = new SharedPreferenceUtils(LiveVideoActivity.this).getValue("userinfo","phoneStr","");
        }

        if(phoneStr != null && !"".equals(phoneStr)){
            //执行登录 请求：
            TrainOnlineUserUtils onlineUserUtils = new TrainOnlineUserUtils(LiveVideoActivity.this,mHandler);
            // Asks for the user profile; the reply is message 95, which refreshes preferences and
            // accountGold.
            onlineUserUtils.getUserInformation();
        }

        // Logs a type "0" page-view action for the live detail page on each resume.
        UserActionGame userActionGame = new UserActionGame();
        userActionGame.setType("0");
        userActionGame.setPid("0");
        userActionGame.setPageurl("/live/detail");
        UserActionUtil.sendUserActionGame(LiveVideoActivity.this, userActionGame, 5);

        super.onResume();
    }

    /**
     * Copies profile fields from the login data into the userinfo preferences, saving each only
     * when present, non-empty and not the text "null".
     */
    private void saveData(String str){
        SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(this);
        try {
            JSONObject jsonObject = new JSONObject(str);
            // contains checks the raw text, so a key that appears only inside another value makes
            // getString throw and the catch skips every later field.
            if(str.contains("guid") && jsonObject.getString("guid") != null && !"".equals(jsonObject.getString("guid")) && !"null".equals((jsonObject.getString("guid")))){
                shaUtils.saveStringValue("userinfo","guid", jsonObject.getString("guid"));
            }
            if(str.contains("phoneno") && jsonObject.getString("phoneno") != null && !"".equals(jsonObject.getString("phoneno")) && !"null".equals((jsonObject.getString("phoneno")))){
                // phoneno is stored under phoneStr and also updates the field, which the chat and
                // gift buttons check.
                shaUtils.saveStringValue("userinfo","phoneStr", jsonObject.getString("phoneno"));
                phoneStr = jsonObject.getString("phoneno");
            }
            if(str.contains("points") && jsonObject.getString("points") != null && !"".equals(jsonObject.getString("points")) && !"null".equals((jsonObject.getString("points")))){
                shaUtils.saveStringValue("userinfo","points", jsonObject.getString("points"));
            }
            if(str.contains("face") && jsonObject.getString("face") != null && !"".equals(jsonObject.getString("face")) && !"null".equals((jsonObject.getString("face")))){
                // face is stored under faceurl and sex under sexStr; the other fields keep their
                // own key names.
                shaUtils.saveStringValue("userinfo","faceurl", jsonObject.getString("face"));
                jsonObject.getString("face");
            }
            if(str.contains("sex") && jsonObject.getString("sex") != null && !"".equals(jsonObject.getString("sex")) && !"null".equals((jsonObject.getString("sex")))){
                shaUtils.saveStringValue("userinfo","sexStr", jsonObject.getString("sex"));
            }
            if(str.contains("lzid") && jsonObject.getString("lzid") != null && !"".equals(jsonObject.getString("lzid")) && !"null".equals((jsonObject.getString("lzid")))){
                shaUtils.saveStringValue("userinfo","lzid", jsonObject.getString("lzid"));
            }
            if(str.contains("nickname") && str.contains("nickname") && jsonObject.getString("nickname") != null && !"".equals(jsonObject.getString("nickname")) && !"null".equals((jsonObject.getString("nickname")))){
                shaUtils.saveStringValue("userinfo","nickname", jsonObject.getString("nickname"));
            }
            if(str.contains("balance") && str.contains("balance") && jsonObject.getString("balance") != null && !"".equals(jsonObject.getString("balance")) && !"null".equals((jsonObject.getString("balance")))){
                shaUtils.saveStringValue("userinfo","balance", jsonObject.getString("balance"));
                //余额  更新
                if(jsonObject.getString("balance").contains(".")){
                    accountGold = (int)Double.parseDouble(jsonObject.getString("balance"));
                }else{
                    accountGold = Integer.parseInt(jsonObject.getString("balance"));
                }
            }
            if(str.contains("merchant")  && str.contains("merchant")) {
                if (jsonObject.getString("merchant") != null && !"".equals(jsonObject.getString("merchant")) && !"null".equals((jsonObject.getString("merchant")))) {
                    // merchant is itself a JSON object; only ismerchant "1" stores merchant 1 plus
                    // header, name, address, star and id, every other case stores merchant 0.
                    JSONObject merObj = new JSONObject(jsonObject.getString("merchant"));
                    if ("1".equals(merObj.getString("ismerchant"))) {
                        //是展商
                        shaUtils.saveStringValue("userinfo", "merchant", "1");
                        //对应的  header  name  address
                        shaUtils.saveStringValue("userinfo", "merchantheader", merObj.getString("header"));
                        shaUtils.saveStringValue("userinfo", "merchantname", merObj.getString("name"));
                        shaUtils.saveStringValue("userinfo", "merchantaddr", merObj.getString("address"));
                        shaUtils.saveStringValue("userinfo", "merchantstar", merObj.getString("star"));

                        shaUtils.saveStringValue("userinfo", "merchantid", merObj.getString("id"));
                    }else{
                        //展商标识
                        shaUtils.saveStringValue("userinfo", "merchant", "0");
                    }
                }else{
                    //不是展商
                    //展商标识
                    shaUtils.saveStringValue("userinfo", "merchant", "0");
                }
            }else{
                //不是展商
                //展商标识
                shaUtils.saveStringValue("userinfo", "merchant", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int dp2Px(float dp) {
        //当前屏幕的自适应比例（根据dpi）
        float scale = getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 2 dp at density 2.75 gives 5.5
        // plus 0.5, so 6 pixels.
        return (int)(dp*scale +0.5f);
    }

    @Override
    protected void onDestroy() {
        // Clears the static pointer and raises destroyed before removing queued messages, so the
        // sleeping threads skip their next request.
        intances = null;
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
