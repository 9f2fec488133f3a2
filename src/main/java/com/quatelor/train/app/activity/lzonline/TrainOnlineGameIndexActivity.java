/*
 * Builds the game (or app) home page: a banner carousel, a grid of gift packs, a news list and the
 * user's login and points panel. onResume starts loading through initViewPager and loadData.
 * Results arrive as messages on mHandler: the banner case then requests the gift pack list and the
 * news. Each handler case fills the static dataList, pagerList or news rows and rebinds the views.
 * A Timer posts message 10 every five seconds to auto-advance the banner. Banner, news and grid
 * clicks check the network and then open detail, list or player activities, mainly through
 * pptClick.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.GameListServiceUtil;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.GameGiftPackListAdapter;
import com.quatelor.train.app.game.adapter.MoviewPagerAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.PrintAlertUtil;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.view.MyGridView;
import com.quatelor.train.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏首页界面
 * @Description 显示轮播图、礼包列表、游戏资讯及用户信息
 */
public class TrainOnlineGameIndexActivity extends BaseActivity implements OnClickListener{

	/**
	 * Static handle to the live page. It is set in onCreate and cleared in onDestroy only while it
	 * still points at that same activity.
	 */
	public static TrainOnlineGameIndexActivity instance = null;
	
	/**
	 * Static list of gift pack rows, each a map of string fields. It is rebuilt by message 111,
	 * and grid item clicks read it by position, so it must stay in step with the adapter that
	 * showGameList builds from it.
	 */
	public static List<HashMap<String, String>> dataList;
	public static int downCount = 0;
	private GameListServiceUtil gameListServiceUtil;
	//游戏列表显示控件
	private MyGridView gridView;

	private View pagerscroll;
	private ImageView pagerscrollblue;
	
	//页面开始显示的时间
	public static long pageStartTime = 0;
	//暂停前累计停留的时间
	public static long pageBeforePauseTime = 0; 

	private ViewPager moviewvpager;

	private List<ImageView> pagerList;
	
	
	private RelativeLayout bodyLayout;//内容布局
	
	private LinearLayout reLoayout;
	
	private String meta;
	DialogUtils dialogUtils;
	
	/**
	 * Guards the background game-existence check in pptClick. While true, further non-movie banner
	 * clicks are ignored; it is reset on the UI thread before opening the detail page, or by
	 * message 116.
	 */
	private boolean isRepeatClick;
	
	private RelativeLayout isLogged;
	private LinearLayout notLogin;
	
	private LinearLayout gameDownloadHistoryLayout;
	
	private RoundImageView userIconIV;
	private TextView userNameTV;
	private TextView userPonitsTV;
	private TextView userInfoTV;
	private TextView moreTV;
	
	private GameGiftPackListAdapter adapter;
	
	private ImageLoader imageLoader;
	SharedPreferenceUtils shaUtils;
	
	/**
	 * 在onCreate方法中初始化界面和数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays 0 on API 21 and above, where the status bar is drawn transparent. Below that it
		// holds 55dp in pixels, which is later applied to the title bar.
		int titleHight = 0;
		// 透明状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and these window flags must run before setContentView, or the
        // framework rejects or ignores them.
        if(Build.VERSION.SDK_INT >= 21){ 
            // 5.0以上
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // 5.0以下
        	titleHight=GetUserInfo.dp2Px(TrainOnlineGameIndexActivity.this, 55);
        }
		
		// The title layout can only be looked up after the content view is inflated, which is why
		// the height fix follows this call.
		setContentView(R.layout.activity_game_index);
		
		// 5.0以下调整标题栏高度
		if (titleHight > 0) {
			// Runs only below API 21, where titleHight was set. It overrides the title bar height
			// from the layout file.
			RelativeLayout titleLayout = (RelativeLayout) this
					.findViewById(R.id.aboutTitleLayout);
			android.view.ViewGroup.LayoutParams params = titleLayout
					.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		shaUtils = new SharedPreferenceUtils(this);
		isRepeatClick=false;
		// Publishes this activity through the static field before any loading starts, so code
		// reading instance sees the current page.
		instance = this;
		// Resets the dwell-time counters that onResume and onPause accumulate for this page
		// instance.
		pageStartTime = 0;
		pageBeforePauseTime = 0;
		// The launching intent must carry extras. A missing "type" reads as 0, which titles the
		// page 应用 rather than 游戏. The value is also passed on to detail pages and to the banner
		// request.
		appType = getIntent().getExtras().getInt("type");
		meta = GetUserInfo.getAppIdFromMetaData(TrainOnlineGameIndexActivity.this);
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		// These lookups must precede addListener, because it attaches listeners to several of
		// these views.
		gameDownloadHistoryLayout = (LinearLayout) findViewById(R.id.aboutDownloadLayout);
		notLogin = (LinearLayout) findViewById(R.id.not_login_layout);
		isLogged = (RelativeLayout) findViewById(R.id.is_logged_layout);
		
		userIconIV = (RoundImageView) findViewById(R.id.account_picture_iv); 
		userNameTV = (TextView) findViewById(R.id.username_tv);
		userPonitsTV = (TextView) findViewById(R.id.user_integral_tv);
        userInfoTV = (TextView) findViewById(R.id.personal_information_tv);
        userInfoTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moreTV = (TextView) findViewById(R.id.game_giftpack_more_tv);
        moreTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ScrollView scrollView = (ScrollView) findViewById(R.id.game_index_scrollView);
        // Scrolls the page back to its top after inflation.
        scrollView.smoothScrollTo(0, 0);
        TextView title_name = (TextView)findViewById(R.id.title_name);
        addListener();
        if(appType == 1){
    		title_name.setText("游戏");

		} else {
			title_name.setText("应用");
		}
		/*
		 * 初始化ImageLoader类对象
		 */
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Shared loader used for banner images. The user avatar in message 95 uses a separately
		// constructed loader.
		imageLoader = ImageLoader.getInstance(this);
		TimeOutRequestUtils.showTimeOutDialog(TrainOnlineGameIndexActivity.this, mHandler);
		View aboutBackLayout = findViewById(R.id.aboutBackLayout);
		aboutBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();	
			}
		});
		// Replaces the points listener that addListener set a few lines earlier. This one builds a
		// fresh Intent on each click.
		userPonitsTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络",
							"设置", "取消", mHandler);
				} else {
					Intent intent = new Intent();
					intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/points");
					startActivity(intent);
				}
			}
		});
		// Opens the waiting dialog. Handler cases 111, 34 and 11 close it only when no user is
		// logged in; cases 96 and 95 close it unconditionally.
		showWaitingDialog(TrainOnlineGameIndexActivity.this, false);
	}
	
	@Override
	public void onBackPressed() {
		// When the page was opened with actionpage "ads", backing out starts TrainOnInNewActivity
		// before this page finishes. Both branches of the preference check pick that same target.
		if (getIntent().getStringExtra("actionpage")!=null)
		{
			if ("ads".equals(getIntent().getStringExtra("actionpage")))
			{
				Intent intents = new Intent();
				if (shaUtils.getValue("userinfo", "isFirstOpenApp", true)) {
					intents.setClass(TrainOnlineGameIndexActivity.this,  TrainOnInNewActivity.class);
				} else {
					intents.setClass(TrainOnlineGameIndexActivity.this, TrainOnInNewActivity.class);
				}
				startActivity(intents);
			}
		}
		// finish() runs before the framework back handling, so the activity is closing either way.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// Reports a page view for /game/index with action code 5. A second report carrying extra
		// fields follows at the end of onResume.
		UserActionGame userActionGame=new UserActionGame();
		userActionGame.setPageurl("/game/index");
		UserActionUtil.sendUserActionGame(TrainOnlineGameIndexActivity.this, userActionGame, 5);
		
		// Re-evaluated on every resume, so returning from the login page switches the panel. For a
		// logged-in user it also starts a fresh user-info request through mHandler.
		if (TrainOnlineLoginUtils.isUserLogin(this)) {
			isLogged.setVisibility(View.VISIBLE);
			notLogin.setVisibility(View.GONE);
			TrainOnlineUserUtils getUserInfoUtils = new TrainOnlineUserUtils(TrainOnlineGameIndexActivity.this, mHandler);
			getUserInfoUtils.getUserInformation();
		} else {
			isLogged.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
		}
		
		// Marks the start of this visible period. onPause adds the elapsed time to
		// pageBeforePauseTime.
		pageStartTime = System.currentTimeMillis();
		// Redraws the existing grid, for example after returning from a detail page, without
		// refetching.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		if (!checkNet(this)) {
			DialogUtils dialogUtils = new DialogUtils(TrainOnlineGameIndexActivity.this);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		} else {
			// isGetData becomes true once message 111 or 34 has run. Until then every resume with
			// network retries the full load; after that, resumes only refresh.
			if (!isGetData) {
				initViewPager();
				initListView();
			}
		}
		
		// Adds appkey and location from TrainOnMainNewFragment when its static instance exists;
		// otherwise those fields are left unset.
		UserActionGame userActionGame1 = new UserActionGame();
		userActionGame1.setType("0");
		userActionGame1.setPid("0");
		userActionGame1.setPageurl("/game/index");
		if (TrainOnMainNewFragment.instance != null) {
			userActionGame1.setAppkey(TrainOnMainNewFragment.instance.appkey);
			userActionGame1.setLocation(TrainOnMainNewFragment.instance.location);
		}
		UserActionUtil.sendUserActionGame(
				TrainOnlineGameIndexActivity.this, userActionGame1, 5);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Accumulates visible time across pauses. For example, resumed at 1000 ms and paused at
		// 4000 ms with 2000 ms already stored gives 3000 + 2000 = 5000 ms.
		pageBeforePauseTime = System.currentTimeMillis() - pageStartTime
				+ pageBeforePauseTime;
	}
	
	private int offset;//平移的距离
	private int currIndex;//当前移动标记
	private int bmpW;//指示条宽度
	private Timer timer;
	private List<View> newsViews = new ArrayList<View>();
	/**
	 * Set by handler cases 111 and 34. It stops onResume from starting the load again.
	 */
	private boolean isGetData = false;
	/**
	 * Binds the banner, grid and reload views, sizes the banner and starts the banner request.
	 * Each call creates a new pagerList and dataList, so it must run before any handler case that
	 * fills them.
	 */
	public void initViewPager() {
		if (gameListServiceUtil == null) {
			gameListServiceUtil = new GameListServiceUtil(TrainOnlineGameIndexActivity.this, mHandler);
		}

		// Filled with one ImageView per banner entry by message 34 and handed to the pager adapter
		// in initImage.
		pagerList=new ArrayList<ImageView>();

		reLoayout = (LinearLayout) findViewById(R.id.reloadBackLayout_gamelist);
		bodyLayout = (RelativeLayout)findViewById(R.id.game_list_bodyLayout);
		
		TextView reloadBtn = (TextView) findViewById(R.id.reloadBtn);
		// The reload button is handled in onClick, which calls loadData again.
		reloadBtn.setOnClickListener(this);
		moviewvpager = (ViewPager) findViewById(R.id.moviewvpager);
		pagerscroll = findViewById(R.id.pagerscroll);
		pagerscrollblue = (ImageView) findViewById(R.id.pagerscrollblue);

		gridView=(MyGridView)findViewById(R.id.giftpack_gridview);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * 点击进入详情
			 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}  else {
					Intent intent = new Intent(TrainOnlineGameIndexActivity.this, AppInfoDetailActivity.class);
					intent.putExtra("type", appType);
					intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
					// Position indexes dataList directly, which works because the adapter is built
					// from this same list.
					intent.putExtra("appId", dataList.get(position).get("appid").toString());
					intent.putExtra("WhereFrom", "TrainOnlineGameIndexActivity");
					intent.putExtra("id", dataList.get(position).get("gameId"));
					startActivity(intent);
				}
			}
		});
		
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();   
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		int h = outMetrics.heightPixels;
		ViewPager layout = (ViewPager)findViewById(R.id.moviewvpager);

		// 设置轮播图高度
		ViewGroup.LayoutParams linearParams = layout.getLayoutParams();
		// Keeps the banner at a 640:260 aspect ratio of the screen width. For example, a
		// 1080-pixel-wide screen gives 1080*260/640 = 438 pixels of height.
		linearParams.height=w*260/640;
		linearParams.width=w;
		layout.setLayoutParams(linearParams);
		
		// A new empty list replaces the static one before loading. Message 111 clears and refills
		// it in place.
		dataList = new ArrayList<HashMap<String, String>>();
		
		// Only the banner is requested here. The gift pack list and news requests go out from
		// handler case 34.
		loadData();		
	}



	/**
	 * 初始化画面显示内容
	 */
	private void initListView() {
		// UPDATE_DATA only refreshes the adapter once showGameList has built it; before that it does
		// nothing.
		mHandler.sendEmptyMessage(UPDATE_DATA);
	}

	private int appCount = 0;

	private int appType = 1;
	DisplayMetrics dm = new DisplayMetrics(); 
	/**
	 * 加载轮播图数据
	 */
	 @SuppressLint("InflateParams")
		public void loadData() {
		 	// Requests banner data with the formatted banner URL and the page type. In this class
		 	// the reload button and message 12 also call this.
		 	gameListServiceUtil.getGamePPT(GetUserInfo.FmtUrl(this, Constants.LZAPP_PPT_URL), appType);
	 }



	/**
	 * Opens the login page and closes this page.
	 */
	public void toLoginView(){
		Intent intents = new Intent();
		intents.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineAccountLoginActivity.class);
		startActivity(intents);
		finish();
	}
	
	public void showGameList() {
		// Builds a new adapter over dataList on each call and rebinds the grid, resetting the
		// selection to the first item.
		adapter = new GameGiftPackListAdapter(dataList, TrainOnlineGameIndexActivity.this);
		
		gridView.setAdapter(adapter);
		gridView.setSelection(0);
	}
	
	public void initImage() {
		
		DisplayMetrics dm = new DisplayMetrics();   
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenW = dm.widthPixels;// 获取分辨率宽度
	  	// An empty "ppt" array is counted as one slot, so the width stays defined.
	  	bmpW=screenW/Math.max(pagerList.size(), 1);// 获取指示条宽度
	  	// The indicator bar is bmpW pixels wide, 10 pixels tall and pinned to the bottom of its
	  	// parent.
	  	RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(bmpW, 10);
	  	mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	  	pagerscrollblue.setLayoutParams(mLayoutParams);
		// Equals (bmpW - bmpW) / 2, so the offset is 0 and the indicator steps by exactly bmpW per
		// page.
		offset=((screenW/Math.max(pagerList.size(), 1)) - bmpW)/2;
		

		// The adapter is rebuilt from pagerList each time banner data arrives, and the pager
		// restarts at page 0.
		moviewvpager.setAdapter(new MoviewPagerAdapter(pagerList));
		moviewvpager.setCurrentItem(0);
		int height=moviewvpager.getHeight();
	
		moviewvpager.setOnPageChangeListener(new OnPageChangeListener() {
			// 定义图片滑动距离
		    	private int one = offset*2 +bmpW;

		    	@Override
		        public void onPageScrolled(int arg0, float arg1, int arg2) {
		    	}
		    	@Override
		      	public void onPageScrollStateChanged(int arg0) {
		      	}
		    	@Override
		      	public void onPageSelected(int arg0) {
		    		// Slides the indicator from the old page's slot to the new one. For example,
		    		// with a 1080-pixel screen and 4 pages, one = 270, so moving from page 1 to
		    		// page 2 animates from 270 to 540. setFillAfter keeps the bar at its end
		    		// position.
		    		Animation animation = new TranslateAnimation(currIndex*one, one*arg0,0, 0);// 平移动画   
		    		currIndex = arg0;  
		    		animation.setFillAfter(true);// 图片停在动画结束位置   
		    		animation.setDuration(200);//设置动画时间   
		    		pagerscrollblue.startAnimation(animation);//是用ImageView来显示动画的
		      	}
		     });
		
		pagerscroll.setVisibility(View.VISIBLE);
		pagerscrollblue.setVisibility(View.VISIBLE);
		// Cancels any earlier timer, so repeated banner loads do not stack several auto-advance
		// timers.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(10);
			}
		};
		// First tick after 5 s, then every 5 s. The timer thread only posts message 10, so the
		// pager is changed on the UI thread.
		timer.schedule(tt,5000,5000);
	}
	
	/**
	 * 检查手机网络，如果有网络连接返回true，没有返回false
	 * 
	 * @return
	 */
	private boolean checkNet(Context context) {
		// Returns false when the utility yields null or an empty string, and true for any other
		// value. The empty-string test runs first and cannot throw on null.
		NetWorkUtils netWorkUtils = new NetWorkUtils();
		String netWorkStr = netWorkUtils.isWifiConnected(context);
		if ("".equals(netWorkStr) || netWorkStr == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Handler code for refreshing the grid adapter without rebuilding it.
	 */
	private static final int UPDATE_DATA = 7;
	
	/**
	 * Created on the UI thread while the activity is constructed, so every case below runs on the
	 * main thread and can touch views. Messages come from the timer, from background threads in
	 * pptClick and from the helper utilities that receive this handler.
	 */
	@SuppressLint("HandlerLeak")	
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Parses msg.obj as a JSON array of gift packs into dataList. Any missing field throws
			// JSONException, which is logged, and the grid is not rebuilt.
			case 111:
				if (!TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {
					cancelWaitingDialog();
				}
				isLoadFinish = true;
				// 游戏列表获取成功,解析数据，显示列表
				String gameList =  (String) msg.obj;
				isGetData = true;
				try{
					// dataList is cleared only after the array parses. Malformed input therefore
					// leaves the previous rows in place.
					JSONArray gameListArray = new JSONArray(gameList);
					dataList.clear();							
					for(int i=0;i<gameListArray.length();i++){
						JSONObject gameObj = (JSONObject) gameListArray.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", gameObj.getString("id"));
						map.put("appid", gameObj.getString("appid"));
						map.put("appname", gameObj.getString("appname"));
						map.put("name", gameObj.getString("name"));
						map.put("gameId", gameObj.getString("gameId"));
						boolean canAddPort = true;
						String netUrlStr = gameObj.getString("imgurl").trim();
						// Image paths not starting with "http:" get a prefix: the fixed image host
						// when UserActionUtil.isCarWifi is false, otherwise an address derived
						// from the device Wi-Fi IP. canAddPort stops the second step once the
						// first has applied.
						if (!netUrlStr.startsWith("http:") && !UserActionUtil.isCarWifi(TrainOnlineGameIndexActivity.this)) {
							netUrlStr = "http://images.example:81" + netUrlStr;
							canAddPort = false;
						}
						
						if (!netUrlStr.startsWith("http:") && canAddPort) {
							String ip = UserActionUtil.getNewIpAddress(DeviceUtil.getWifiIP(TrainOnlineGameIndexActivity.this));
							netUrlStr = ip + netUrlStr;
						}
						map.put("imgurl", netUrlStr);
						dataList.add(map);
					}
					if (dataList.size() != appCount) {
			    		 appCount = dataList.size();
			    	}
					
					// Rebuilds the adapter so the grid shows the new rows.
					showGameList();
					adapter.notifyDataSetChanged();
				}catch(JSONException ex){
					FileUtil.writeExceptionLog(
							"获取更多游戏列表异常：\n", ex);
					ex.printStackTrace();
				}
				break;

			// Closes the waiting dialog and, for a logged-in user, calls autoLogin on
			// TrainOnInNewActivity's static instance.
			case 96:
				cancelWaitingDialog();
				if (TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {//已登录
					TrainOnInNewActivity.instance.autoLogin();
				}
				break;
			case 130:
				// Null or empty news text is ignored, and rows are added only when status is 1.
				// Each handled response replaces the rows added by the previous one.
				String news =  (String) msg.obj;
				if (news == null || "".equals(news));
				else {
					try {
						JSONObject gameObj = new JSONObject(news);
						int status = gameObj.getInt("status");
						if (1 == status) {
							JSONArray data = new JSONArray(gameObj.getString("data"));
							LinearLayout newsLayout = (LinearLayout)findViewById(R.id.gameindex_newsLayout);
							// newsViews records only the rows this case added, so a new response
							// removes just those and leaves any other children of newsLayout in
							// place.
							for (View oldView : newsViews) {
								newsLayout.removeView(oldView);
							}
							newsViews.clear();
							newsLayout.setVisibility(View.VISIBLE);
							for (int i = 0; i < data.length(); i++) {
								final JSONObject newsObj = (JSONObject) data.get(i);
								View view = LayoutInflater.from(TrainOnlineGameIndexActivity.this).inflate(R.layout.gameindex_newslayout, null);
								TextView newTv = (TextView)view.findViewById(R.id.gameindex_titleTV);
								newTv.setText(newsObj.getString("name"));
								newTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
								newsLayout.addView(view);
								newsViews.add(view);
								// Each row's listener captures its own newsObj and opens
								// GameInformationActivity with that entry's "id".
								view.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (!checkNet(TrainOnlineGameIndexActivity.this)) {
											dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
										}  else {
											Intent intent = new Intent();
											intent.setClass(TrainOnlineGameIndexActivity.this, GameInformationActivity.class);
											try {
												intent.putExtra("id", newsObj.getString("id"));
												startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Sent by initListView. It has no effect until showGameList has built the adapter.
			case UPDATE_DATA:
				// 刷新列表
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			// 轮播图数据获取成功
			case 34:
				
				if (!TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {
					cancelWaitingDialog();
				}
				
				// Both requests go out before the banner JSON is parsed, so they are sent even if
				// parsing below fails.
				gameListServiceUtil.getGameGiftPackList(Constants.TRAINONLINE_GIFTPACK_INDEX_URL);
				gameListServiceUtil.getGameNews();
				isLoadFinish = true;

				// Expects an object whose "ppt" field holds a JSON array of entries with "imgurl"
				// and "actionurl".
				String pptJsons = (String) msg.obj;
				try {
					isGetData = true;
					reLoayout.setVisibility(View.GONE);
					bodyLayout.setVisibility(View.VISIBLE);
					
					JSONObject orderObject = new JSONObject(pptJsons);
					pptJsons = orderObject.getString("ppt");
					JSONArray jsonArray = new JSONArray(pptJsons);
					// Cleared before refilling, so the banner shows only the entries from this
					// response.
					pagerList.clear();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject orderObj = (JSONObject) jsonArray.get(i);
						String pptUrl = orderObj.getString("imgurl");
						boolean canAddPort = true;
						if (!pptUrl.startsWith("http:") && !UserActionUtil.isCarWifi(TrainOnlineGameIndexActivity.this)) {
							pptUrl = "http://images.example:81" + pptUrl;
							canAddPort = false;
						}
						
						if (!pptUrl.startsWith("http:") && canAddPort) {
							String ip = UserActionUtil.getNewIpAddress(DeviceUtil.getWifiIP(TrainOnlineGameIndexActivity.this));
							pptUrl = ip + pptUrl;
						}
						
						ImageView img = new ImageView(TrainOnlineGameIndexActivity.this);
						img.setScaleType(ScaleType.FIT_XY);
						final String pptAction = orderObj.getString("actionurl");
						// When the "showimg" preference is 1 and Wi-Fi is not open, only the
						// placeholder drawable is shown and no image is downloaded.
						int accept = shaUtils.getValue("userinfo", "showimg", 0);
						if ((accept == 1) && !NetWorkUtils.isOpenWiFi(TrainOnlineGameIndexActivity.this)) {
							img.setImageResource(R.drawable.service_movie_d);
						} else {
							imageLoader.load(img, pptUrl, R.drawable.service_movie_d);
						}
						// 给图片添加点击事件
						img.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (!checkNet(TrainOnlineGameIndexActivity.this)) {
										dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
									}  else {
										pptClick(pptAction);
									}
								}
							});
						pagerList.add(img);
					}
					
					// Sizes the indicator, binds the pager and restarts the auto-advance timer for
					// the new page count.
					initImage();
				} catch(Exception e){
					// Any failure in this case shows the reload layout, hides the body and shows a
					// toast.
					FileUtil.writeExceptionLog(
							"游戏广告获取异常：\n", e);
					reLoayout.setVisibility(View.VISIBLE);
					bodyLayout.setVisibility(View.GONE);
					PrintAlertUtil.showToast(TrainOnlineGameIndexActivity.this, "获取数据失败.");
					e.printStackTrace();
				}
				break;
			// Opens the system settings screen: general settings above API 10, wireless settings
			// on older versions.
			case 30:
				Intent intent;
			    if(Build.VERSION.SDK_INT>10){
					//3.0以上打开设置界面
					intent = new Intent(Settings.ACTION_SETTINGS);
				}else{
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			// Auto-advance for the banner. It cycles through the banner pages and then back to 0.
			case 10:
				// Steps forward one page and wraps at the end. With 3 pages, 0→1, 1→2 and 2→0.
				// With an empty pagerList, size-1 is -1, so neither branch matches and nothing
				// moves.
				int i = moviewvpager.getCurrentItem();
				if(i<pagerList.size()-1){
					moviewvpager.setCurrentItem(++i);
				}else{
					if(i==pagerList.size()-1){
						moviewvpager.setCurrentItem(0);
					}
				}
				break;
			// Shows the reload layout. The body is hidden only when dataList is null, which holds
			// only before initViewPager has created it.
			case 11:
				if (!TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {
					cancelWaitingDialog();
				}
				
				reLoayout.setVisibility(View.VISIBLE);
				if (dataList == null) {
					bodyLayout.setVisibility(View.GONE);
				}
				break;
			// Restarts the banner load, and through case 34 the gift pack and news loads.
			case 12:
				loadData();
				break;
			case 13:
				ShowMessage.showToast(getApplicationContext(),"没有更多的数据");
				break;
				
			// Expects an object with "status". Only status 1 fills the name, points and avatar
			// from the "data" object.
			case 95:
				cancelWaitingDialog();
				isLoadFinish = true;
				//返回的结果
				String result2 = (String) msg.obj;
				try{
					JSONObject userInfoResult = new JSONObject(result2);
					int status = userInfoResult.getInt("status");
					if (1 == status) {
						JSONObject data = new JSONObject(userInfoResult.getString("data"));
						String nickname = data.getString("nickname");
						String points = data.getString("points");
						// An empty nickname shows 设置昵称 and makes the name open the profile editor.
						// A non-empty nickname adds no listener here.
						if (TextUtils.isEmpty(nickname)) {
							nickname = "设置昵称";
							userNameTV.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineUserInfoModifyActivity.class);
									startActivity(intent);
								}
							});
							
						}
						String imgUrl = data.getString("face");
						
						userNameTV.setText(nickname);
						userPonitsTV.setText("积分"+points);
						ImageLoader il = new ImageLoader(TrainOnlineGameIndexActivity.this);
						il.load(userIconIV, imgUrl, R.drawable.icon_default_avatar_nor);
						
					}else{
						// For a non-1 status, a still-logged-in user triggers autoLogin on
						// TrainOnInNewActivity's instance; otherwise the page switches to the
						// logged-out panel.
						if (TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {
							TrainOnInNewActivity.instance.autoLogin();
						}else{
							isLogged.setVisibility(View.GONE);
							notLogin.setVisibility(View.VISIBLE);
						}
					}
					
				}catch(Exception ex){
					ex.printStackTrace();
				}			
				
				break;
			
			// Sent by the pptClick background thread when the game check fails or throws, so the
			// next banner click is accepted again.
			case 116:
				isRepeatClick = false;
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The reload button is registered in initViewPager.
		case R.id.reloadBtn:
			loadData();
			break;

		default:
			break;
		}
	}

	private void addListener(){
		// One Intent instance is shared by the listeners below that use it. Extras put by one
		// click, such as the download-history extras, remain on it when another of these listeners
		// reuses it.
		final Intent intent = new Intent();

		moreTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					if (TrainOnlineLoginUtils.isUserLogin(TrainOnlineGameIndexActivity.this)) {
						// 已经登录
						intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineListActivity.class);
						intent.putExtra("URL", "game/gamegiftpacklist");
						startActivity(intent);
					} else {
						intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineAccountLoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});// 更多礼包
		
		
		userPonitsTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/points");
					startActivity(intent);
				}
			}
		});
		

		userInfoTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineUserInfoModifyActivity.class);
				// Opens the profile editor with request code 15.
				startActivityForResult(intent, 15);
			}
		});
		notLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					intent.setClass(TrainOnlineGameIndexActivity.this, TrainOnlineAccountLoginActivity.class);
					startActivity(intent);
				}
			}
		});		
		// Forwards the launching intent's type, taskid, actionid and taskType to the download
		// history page, with actionpage set to "taskList". Missing ints default to 1 for type and
		// 0 for taskType.
		gameDownloadHistoryLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!checkNet(TrainOnlineGameIndexActivity.this)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					intent.putExtra("type", getIntent().getIntExtra("type", 1));
					intent.putExtra("actionpage", "taskList");
					intent.putExtra("taskid", getIntent().getStringExtra("taskid"));
					intent.putExtra("actionid", getIntent().getStringExtra("actionid"));
					intent.putExtra("taskType", getIntent().getIntExtra("taskType", 0));
					intent.setClass(TrainOnlineGameIndexActivity.this, GameDownloadHistoryActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Routes a banner action URL. Strings starting with "toapp" open the movie player or an app
	 * detail page; any other string is formatted with GetUserInfo.FmtUrl and opened in
	 * TrainOnlineListActivity with the title 详情.
	 */
	public void pptClick(String url) {

		// 判断手机是否联网
		if (!checkNet(this)) {
			DialogUtils dialogUtils=new DialogUtils(TrainOnlineGameIndexActivity.this);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		} else {
			// Both branches run the same routing steps and differ only in logging. The condition
			// depends on meta being non-empty and containing "10".
			if (!"".equals(meta) && meta != null && meta.contains("10")) {
				if (!url.startsWith("toapp"))
				{
					url = GetUserInfo.FmtUrl(TrainOnlineGameIndexActivity.this, url);
				}
				// 解析字符串判断跳转界面
				if (url.startsWith("toapp")) {
					// Drops the first 6 characters, the "toapp" prefix plus one separator
					// character, and splits the rest on commas. For example, "toapp/3,42" gives
					// ["3", "42"]: type 3 opens the player with movie id 42. An index past the
					// array, or a non-numeric id, throws here on the UI thread.
					final String[] appInfoStr = url.substring(6,url.length()).split(",");
					
					if("3".equals(appInfoStr[0])){
						Intent i =new Intent(TrainOnlineGameIndexActivity.this,TrainOnlinePlayMoviesActivity.class);
						i.putExtra("movieid", Integer.parseInt(appInfoStr[1]));
						startActivity(i);
					}else{
						// For non-movie types, only one existence check runs at a time. The flag
						// is cleared either on the UI thread just before the detail page opens, or
						// through message 116.
						if(!isRepeatClick){
							isRepeatClick=true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									// checkGameExist runs on this background thread, and the
									// detail page is started through runOnUiThread.
									try {
											//判断该游戏是否存在
											if (TrainGameMainUtil.checkGameExist(TrainOnlineGameIndexActivity.this, appInfoStr[1]+"")) {
												//存在则进入详情
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(TrainOnlineGameIndexActivity.this,AppInfoDetailActivity.class);
														i.putExtra("type", Integer.parseInt(appInfoStr[0]));
														i.putExtra("trainno", getIntent().getStringExtra("trainno"));
														i.putExtra("id", appInfoStr[1] + "");
														isRepeatClick=false;
														startActivity(i);
													}
												});
											} else {
												mHandler.sendEmptyMessage(116);
											}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(116);
										e.printStackTrace();
									}
								}
							}).start();
						}
					}  
				} else {
					// Non-"toapp" URLs have already been passed through FmtUrl above.
					Intent i =new Intent(TrainOnlineGameIndexActivity.this,TrainOnlineListActivity.class);
					i.putExtra("URL", url);
					i.putExtra("title", "详情");
					startActivity(i);
				}
			} else {
				if (!url.startsWith("toapp"))
				{
					url = GetUserInfo.FmtUrl(TrainOnlineGameIndexActivity.this, url);
				}

				// 解析字符串判断跳转界面
				if (url.startsWith("toapp")) {
					final String[] appInfoStr = url.substring(6,url.length()).split(",");
					//判断是否为视频,不是才获取安装包的信息
					if("3".equals(appInfoStr[0])){
						Intent i =new Intent(TrainOnlineGameIndexActivity.this,TrainOnlinePlayMoviesActivity.class);
						i.putExtra("movieid", Integer.parseInt(appInfoStr[1]));
						startActivity(i);
						
					}else{
						if(!isRepeatClick){
							isRepeatClick=true;
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
											//判断该游戏是否存在
											if (TrainGameMainUtil.checkGameExist(TrainOnlineGameIndexActivity.this, appInfoStr[1]+"")) {
												//存在则进入详情
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Intent i = new Intent(TrainOnlineGameIndexActivity.this,AppInfoDetailActivity.class);
														i.putExtra("type", Integer.parseInt(appInfoStr[0]));
														i.putExtra("trainno", getIntent().getStringExtra("trainno"));
														i.putExtra("id", appInfoStr[1] + "");
														isRepeatClick=false;
														startActivity(i);
													}
												});
											} else {
												mHandler.sendEmptyMessage(116);
											}
									} catch (Exception e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(116);
									}
								}
							}).start();
						}
					}  
				} else {
					Intent i =new Intent(TrainOnlineGameIndexActivity.this,TrainOnlineListActivity.class);
					i.putExtra("URL", url);
					i.putExtra("title", "详情");
					startActivity(i);
				}
			}
		}
	}
	
	/**
	 * Same login panel refresh that onResume performs, exposed for other code to call directly.
	 */
	public void reloadUserInfo() {
		if (TrainOnlineLoginUtils.isUserLogin(this)) {
			isLogged.setVisibility(View.VISIBLE);
			notLogin.setVisibility(View.GONE);
			TrainOnlineUserUtils getUserInfoUtils = new TrainOnlineUserUtils(TrainOnlineGameIndexActivity.this, mHandler);
			getUserInfoUtils.getUserInformation();
		} else {
			isLogged.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the auto-advance timer so it no longer posts to this activity's handler.
		if (timer != null) {
			timer.cancel();
		}
		// Removes auto-advance messages already queued, so no banner step runs on a destroyed
		// page.
		mHandler.removeMessages(10);
		// Clears the static handle only if no newer instance of this page has replaced it.
		if (instance == this) {
			instance = null;
		}
		System.gc();
	}
}
