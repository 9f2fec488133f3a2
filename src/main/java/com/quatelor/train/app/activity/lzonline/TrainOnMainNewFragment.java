/*
 * Builds a scrollable home screen from four server feeds requested through MainNewUtil: a rotating
 * banner, a row of shortcuts, a stack of content sections and a popup ad shown at most once per
 * calendar day. Each request is asynchronous, and its reply arrives as a message on mHandler,
 * whose what code picks the method that parses the JSON and inflates views into
 * mainnew_conentLayout. Clicks on banner, shortcut, section and popup items, apart from live
 * videos, go through toADSView, which turns a numeric action type into an Intent. Live-video items
 * go through a pay check against goldCount, which the profile reply sets. Each resume refreshes
 * the Wi-Fi title bar, fetches the feeds until the banner has shown data, logs a page visit and
 * asks for the user profile.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.activity.util.MainNewUtil;
import com.quatelor.train.app.activity.util.ServiceFragmentUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.DisplayUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.RotateDownPageTransformer;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment also listens for AMap location callbacks; the first city it resolves is attached to
 * every action record sent through sendAction.
 */
@SuppressLint("NewApi")
public class TrainOnMainNewFragment extends Fragment implements AMapLocationListener {
	/**
	 * Success and failure codes are handed to MainNewUtil and come back as Message.what on
	 * mHandler. They must stay distinct from each other and from the literal codes the handler
	 * also switches on (0, 11, 30, 95, 101, 154 and 161 to 164). The failure codes have no case of
	 * their own, so a failed feed leaves its area as init left it.
	 */
	private static final int ADS_SUSSCESS = 1;
	private static final int ADS_FAILT = 2;
	private static final int TYPE_SUSSCESS = 3;
	private static final int TYPE_FAILT = 4;
	private static final int MOVIE_SUSSCESS = 7;
	private static final int MOVIE_FAILT = 6;
	/**
	 * The traffic-check reply arrives with this code; its handler may schedule the next check
	 * under CHECKFLOW_TOKEN.
	 */
	private static final int CHECKFLOW_SUSSCESS = 8;
	/** Marks the traffic check waiting on mHandler. */
	private static final Object CHECKFLOW_TOKEN = new Object();
	private static final int CHECKFLOW_FAILT = 9;
	private static final int DADS_SUSSCESS = 10;
	private static final int DADS_FAILT = 12;
	
	/**
	 * Set once a banner reply with at least one item is drawn. onResume calls getData only while
	 * this is false, so the feeds are requested again on each resume until a banner has shown.
	 */
	private boolean isGetData = false;
	private boolean isMovieData = false;
	public boolean iSWhiteListUserUpdate=false;
	TranslateAnimation mAnimation=null;
	/**
	 * Controls only whether banner images are loaded; section and shortcut images load regardless.
	 * onResume recomputes it from the "showimg" preference before any pending feed reply is
	 * handled.
	 */
	public boolean isShowImg=false;
	/**
	 * Public flag that other code may set. The next onResume clears it and redraws the banner (and
	 * the sections when isMovieData is set) from the cached JSON, so a changed isShowImg takes
	 * effect without a new request.
	 */
	public boolean refuseImg=false;
	/**
	 * Set when handler case 30 opens the system settings screen.
	 */
	public boolean isSetting=false;
	/**
	 * Last non-empty replies of the banner, shortcut and section feeds, kept as raw JSON text for
	 * redrawing; each starts as "" until its feed answers.
	 */
	private String topData = "";
	private String typeData = "";
	private String movieData = "";
	/**
	 * Gates the connected branch of wifiMethod; when false, that branch leaves the title bar as it
	 * was.
	 */
	public boolean isShowWifi=true;
	/**
	 * Both strings are attached to action records at send time and stay "" until handler case 101
	 * sets appkey and onLocationChanged sets location.
	 */
	public String appkey="";
	public String location="";
	/**
	 * Counts failed or null location callbacks; updates stop on the seventh failure (the check is
	 * locCount > 5 before the increment).
	 */
	private int locCount=0;
	private AMapLocationClient locationClient = null; 
    private AMapLocationClientOption locationOption = null; 
	private DialogUtils dialogUtils;
    /**
     * When false, sendActionsData sends nothing.
     */
    public boolean isShow=true;
    /**
     * Set in both onCreate and onCreateView, so it refers to the most recently created instance of
     * this fragment.
     */
    public static TrainOnMainNewFragment instance=null;
	public List<GameInfoData> gameInfoDataList;
	private LinearLayout titlemiddleLayout;
	private View titleLine;
	private LinearLayout mainnew_conentLayout;
	private RelativeLayout topPageLayout;
	private RelativeLayout typeLayout;
	private ViewPager topViewPager;
	/**
	 * Banner pages in display order. The same list object is handed to vpAdapter, so the adapter
	 * reads it directly.
	 */
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	private LinearLayout mainnew_wifiBtn;
	private Activity activity;
	private View mainView;
	/**
	 * Banner dot views, one per banner item, indexed by page position. Handler case 11 uses its
	 * length to wrap the rotation.
	 */
	private ImageView[] tips;
	private TextView wifi_reminder_tv;
	private Dialog alertDialog;
	/**
	 * Drives banner rotation by posting message 11; showTopData replaces it and onDestroy cancels
	 * it.
	 */
	private Timer bannerTimer;
	
	/**
	 * Integer part of the balance from the last profile reply, 0 until one arrives. payMethod
	 * compares a video price with it, and it is passed to the recharge screen.
	 */
	public int goldCount=0;
	/**
	 * One map per live-video item across all type-5 sections, in the order they were built. An
	 * item's position here is stored in its view id with an offset of 10.
	 */
	private List<HashMap<String,String>> videoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		mainView = inflater.inflate(R.layout.train_mainnew, container, false);
		instance=this;
		// Before API 21 the title bar is forced to 55 dp high.
		if(Build.VERSION.SDK_INT < 21){
			RelativeLayout titleLayout = (RelativeLayout) mainView.findViewById(R.id.mainnew_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = dp2Px(55);
			titleLayout.setLayoutParams(params);
		}
		// init reads activity, which onAttach set, and mainView, which was inflated above, so it
		// must run after both.
		init();
		return mainView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// instance is assigned before super.onCreate, so it is already set if anything during
		// creation reads it.
		instance=this;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Binds the title views and adds the banner and shortcut containers as the first two children
	 * of the content layout, hidden until data arrives. It then wires the Wi-Fi and login buttons,
	 * starts a carrier Wi-Fi check that reports to mHandler, and starts location updates.
	 * showContent removes children from index 2 onward, so these two containers must stay first.
	 */
	private void init(){
		if(dialogUtils==null){
			dialogUtils=new DialogUtils(activity);
		}
		
		wifi_reminder_tv=(TextView) mainView.findViewById(R.id.mainnew_titleTV);
		titlemiddleLayout=(LinearLayout) mainView.findViewById(R.id.mainnew_middleLayout);
		titleLine=mainView.findViewById(R.id.titlemiddleLine);
		mainnew_conentLayout=(LinearLayout) mainView.findViewById(R.id.mainnew_conentLayout);
		topPageLayout=(RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.train_mainpager, null);
		typeLayout=(RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_type, null);
		// The banner container is 130 dp high and the shortcut row is 80 dp.
		RelativeLayout.LayoutParams topLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2Px(130));
		mainnew_conentLayout.addView(topPageLayout, topLP);
		topPageLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams typeLP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2Px(80));
		mainnew_conentLayout.addView(typeLayout, typeLP);
		typeLayout.setVisibility(View.GONE);
		
		mainnew_wifiBtn=(LinearLayout) mainView.findViewById(R.id.mainnew_wifiBtn);
		// Opens the system Wi-Fi settings and records a "6" action.
		mainnew_wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			    sendAction("6", "0");
			}
		});
		
		RelativeLayout loginBtn=(RelativeLayout) mainView.findViewById(R.id.mainnew_loginBtn);
		// The login button picks one of four routes. With no network it shows the network dialog.
		// With a stored phone and the label "流量" (set by the traffic check) it opens recharge.
		// With a stored phone or a label other than "登录" it opens Wi-Fi settings. Otherwise it
		// opens the account login screen.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr=new SharedPreferenceUtils(getActivity()).getValue("userinfo", "phoneStr", "");
				TextView loginTV=(TextView) mainView.findViewById(R.id.mainnew_loginTV);
				GetUserInfo getUserInfo=new GetUserInfo();
				if (!getUserInfo.checkNet(activity)) {
					DialogUtils dialogUtils = new DialogUtils(activity);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else if(phoneStr!=null&&(!"".equals(phoneStr)||!"登录".equals(loginTV.getText().toString()))){
					 if(phoneStr!=null&&!"".equals(phoneStr)&&"流量".equals(loginTV.getText().toString())){
						    sendAction("208","0");
						    Intent intent=new Intent(activity, GoldRechargeActivity.class);
							intent.putExtra("pageto", "main");
							intent.putExtra("accountGold", ""+goldCount);
							startActivity(intent);
					 }else{
						    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
							startActivity(intent);
							sendAction("7", "1");
					 }
				}else{
					    Intent intent=new Intent(activity, TrainOnlineAccountLoginActivity.class);
						startActivity(intent);
						sendAction("7","2");
				}
			}
		});
		
		// The utility receives mHandler, so its result is handled there rather than returned.
		ServiceFragmentUtil serFragmentUtil=new ServiceFragmentUtil(activity,mHandler);
		serFragmentUtil.checkCTWifi();
		initLoc();
	}
	
	/**
	 * Maps an action type to the screen to open. For url- or id-based types, null, "", "null",
	 * "NULL", "#" or "*" (and "0" for ids) count as absent: some types then open a list page
	 * instead, and others cancel the launch. The Intent starts only when checkNet passes;
	 * otherwise the network dialog appears. isStop is not read.
	 */
	private void toADSView(String titles,int type,String url,String id,String isStop){
		boolean startActivity=true;
		Intent intents=new Intent();
		switch (type) {
		case 0:
			// For type 0 an absent url still builds the Intent but clears the launch flag, so
			// nothing opens.
			if (url==null||"".equals(url)||"null".equals(url)||"NULL".equals(url)||"#".equals(url)||"*".equals(url)){
				startActivity=false;
			}
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			// A missing title falls back to "详情" in the opened list page.
			if (titles!=null&&!"".equals(titles)) {
				intents.putExtra("title", titles);
			}else{
				intents.putExtra("title", "详情");
			}
			break;
		case 1:
			startActivity=true;
			// With no usable id the game index opens; otherwise the detail screen receives the id
			// along with the url.
			if (id==null||"".equals(id)||"null".equals(id)||"NULL".equals(id)||"#".equals(id)||"*".equals(id)||"0".equals(id)){
				 intents.setClass(activity, TrainOnlineGameIndexActivity.class);
			}else{
				intents.setClass(activity, AppInfoDetailActivity.class);
			}
			intents.putExtra("URL", url);
			intents.putExtra("type", 1);
			intents.putExtra("id", id);
			break;
		case 2:
			startActivity=true;
			if (id==null||"".equals(id)||"null".equals(id)||"NULL".equals(id)||"#".equals(id)||"*".equals(id)||"0".equals(id)){
				intents.setClass(activity, TrainOnlineListActivity.class);
				intents.putExtra("URL", "/movie/index");
				intents.putExtra("actionpage", "service");
			}else{
				intents.setClass(activity, TrainOnlinePlayMoviesActivity.class);
				// Here id must be a decimal integer string, because Integer.parseInt throws
				// NumberFormatException for anything else; the same applies to the music case
				// below.
				intents.putExtra("movieid", Integer.parseInt(id));
			}
			break;
		case 3:
			startActivity=true;
			if (id==null||"".equals(id)||"null".equals(id)||"NULL".equals(id)||"#".equals(id)||"*".equals(id)||"0".equals(id)){
				intents.setClass(activity, TrainOnlineListActivity.class);
				intents.putExtra("URL", "/music/index");
				intents.putExtra("actionpage", "service");
			}else{
				intents.setClass(activity, TrainOnlinePlayMusicActivity.class);
				intents.putExtra("id", Integer.parseInt(id));
				intents.putExtra("newMusic", true);
			}
			break;
		case 4:
			startActivity=true;
			if (id==null||"".equals(id)||"null".equals(id)||"NULL".equals(id)||"#".equals(id)||"*".equals(id)||"0".equals(id)){
				intents.setClass(activity, TrainOnlineListActivity.class);
				intents.putExtra("URL","reader/index");
				intents.putExtra("actionpage", "service");
			}else{
				intents.setClass(activity, TrainOnlineListActivity.class);
				// The novel id is appended as a query parameter to the reader detail path.
				intents.putExtra("URL", "/reader/detail?from=list&novelid="+id);
			}
			break;
		case 5:
			// Type 5 opens registration for a user who is not logged in. A logged-in user gets a
			// toast and the method returns before the network check.
			if (!TrainOnlineLoginUtils.isUserLogin(getActivity())) {
				 intents.setClass(activity, TrainOnlineRegisterActivity.class);
				 intents.putExtra("actionpage", "service");
			}else{
				ShowMessage.showToast(getActivity().getApplicationContext(), "您已是口袋栗子用户");
				return;
			}
			break;
		case 6:
			startActivity=true;
			{
				if (url==null||"".equals(url)||"null".equals(url)||"NULL".equals(url)||"#".equals(url)||"*".equals(url)){
					startActivity=false;
				}
				intents.setClass(activity, TrainOnlineListActivity.class);
				intents.putExtra("URL", url);
			}
			break;
		case 7:
			startActivity=true;
			// Types 7 and 22 send a user who is not logged in to the login screen instead of the
			// points or recharge page.
			if (!TrainOnlineLoginUtils.isUserLogin(getActivity())) {
				intents.setClass(getActivity(), TrainOnlineAccountLoginActivity.class);

			}else{
				intents.setClass(getActivity(), TrainOnlineListActivity.class);
				intents.putExtra("URL","/my/points");
			}
			break;
		case 8:
			startActivity=true;
			if (url==null||"".equals(url)||"null".equals(url)||"NULL".equals(url)||"#".equals(url)||"*".equals(url)){
				startActivity=false;
			}
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			break;
		case 9:
			// Type 9 never opens anything.
			startActivity=false;
			break;
		case 10:
			// For type 10, an absent id blocks the launch, though the activity detail URL is still
			// built with it.
			if (id==null||"".equals(id)||"null".equals(id)||"NULL".equals(id)||"#".equals(id)||"*".equals(id)||"0".equals(id)){
				startActivity=false;
			}
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", "/activity/detail?aid="+id);
			break;
		case 12:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			intents.putExtra("title", "热门影视");
			break;
		case 13:
			startActivity=true;
			intents.setClass(activity, TravelSuggestActivity.class);
			break;
		case 14:
			startActivity=true;
			intents.setClass(activity, TaskListActivity.class);
			break;
		case 15:
			startActivity=true;
			intents.setClass(activity, TrainOnlineGameIndexActivity.class);
			intents.putExtra("type", 1);
			break;
		case 16:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", "/interesting/index");
			break;
		case 17:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", "/music/index");
			break;
		case 18:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			intents.putExtra("title", "趣闻详情");
			break;
		case 19:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			intents.putExtra("title", "电影");
			break;
		case 20:
			startActivity=true;
			intents.setClass(activity, TrainOnlineListActivity.class);
			// Type 20 passes the url through GetUserInfo.FmtUrl before handing it to the list
			// page.
			intents.putExtra("URL", GetUserInfo.FmtUrl(activity, url));
			intents.putExtra("title", "返利");
			break;
		case 21:
			startActivity=true;
			intents.setClass(activity, LiveVideoListActivity.class);
			intents.putExtra("actionpage", "service");
			break;
		case 22:
			startActivity=true;
			if (!TrainOnlineLoginUtils.isUserLogin(getActivity())) {
				 intents.setClass(getActivity(), TrainOnlineAccountLoginActivity.class);
					
			}else{
				 intents.setClass(getActivity(), GoldRechargeActivity.class);
				 intents.putExtra("pageto", "main");
				 intents.putExtra("accountGold", ""+goldCount);
			}
			break;
		default:
			// An unknown type has no screen to open.
			startActivity=false;
			break;
		}
		// The network check runs after the Intent is built, so every type except 5 for a logged-in
		// user reaches it.
		if (!checkNet(activity)) {
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		}else{
			if (startActivity) {
				 // putExtra replaces any "actionpage" value a case set earlier, so every launched
				 // screen receives "main", including those that set "service".
				 intents.putExtra("actionpage", "main");
				 activity.startActivity(intents);
			}
		}		
	}
	
	/**
	 * Expects {"status":1,"data":[...]}; any other status or an empty array leaves the banner as
	 * it is. For each item it builds a page ImageView and a dot, then installs a fresh adapter and
	 * page listener and restarts the rotation timer. A malformed item throws JSONException, which
	 * stops the loop; the items already added stay in views.
	 */
	private void showTopData(String json){
		try {
			JSONObject jsonObj=new JSONObject(json);
			int status=jsonObj.getInt("status");
			if (status==1) {
				JSONArray jsonArray=new JSONArray(jsonObj.getString("data"));
				if (jsonArray!=null&&jsonArray.length()>0) {
					isGetData=true;
					topPageLayout.setVisibility(View.VISIBLE);
					views=new ArrayList<View>();
					// Sized to the item count so that tips and pages share indexes;
					// setImageBackground and handler case 11 rely on this.
					tips= new ImageView[jsonArray.length()];
					topViewPager=(ViewPager) topPageLayout.findViewById(R.id.mainpager_viewpager);
					// a rebuild: the last build's listener would read the new dots before they exist
					topViewPager.setOnPageChangeListener(null);
					topViewPager.setPageTransformer(true, new RotateDownPageTransformer());
					topViewPager.setCurrentItem(1000);
					// A limit equal to the page count keeps every banner page attached, so the
					// adapter does not remove and re-add views as pages change.
					topViewPager.setOffscreenPageLimit(jsonArray.length());
					vpAdapter = new ViewPagerAdapter(views);
					topViewPager.setAdapter(vpAdapter);
					topViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}
						@Override
						public void onPageSelected(int position) {
							setImageBackground(position);
						}
						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});
					ImageLoader imageLoader=ImageLoader.getInstance(activity);
					ViewGroup group = (ViewGroup) topPageLayout.findViewById(R.id.mainpager_TopAdsGroupView);
			        // Existing dots are removed so a rebuild does not add a second set.
			        group.removeAllViews();
					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
						ImageView vi1=new ImageView(activity);
						vi1.setScaleType(ImageView.ScaleType.FIT_XY);
						// With isShowImg false the page view is added without loading anything
						// into it.
						if (isShowImg) {
							imageLoader.load(vi1,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
						}
						views.add(vi1);
						ImageView	imageView = new ImageView(activity);
					    tips[i] = imageView;  
					    if (i == 0) {  
					        tips[i].setBackgroundResource(R.drawable.icon_gundong);  
					    }else{  
					        tips[i].setBackgroundResource(R.drawable.service_page2);		       
					    }
					    // A click opens the item's target through toADSView and then records a
					    // "101" action with the item id and the banner page URL. Both a bad
					    // action_type and a missing key are caught here.
					    vi1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
							        UserActionGame userActionGame=new UserActionGame();
							        userActionGame.setType("101");
									userActionGame.setPid(jsonObject.getString("id"));
									userActionGame.setAppkey(appkey);
									userActionGame.setLocation(location);
									userActionGame.setPageurl("/index/index_top");
									UserActionUtil.sendUserActionGame(activity, userActionGame, 5);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
				                
							}
						});
				       // Dots are attached only when there is more than one item. The first one
				       // starts selected at 18×9 dp, the others at 10×10 dp, each with 4 dp side
				       // margins.
				       if (jsonArray.length() >1) {
				    	   LinearLayout.LayoutParams layoutParams;
				    	   if (i == 0) {  
						        layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(activity, 18),  
						                 DisplayUtils.dip2px(activity, 9)));  
						   }else{  
						       layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(activity, 10),  
						                DisplayUtils.dip2px(activity, 10)));  
						   }    
				        layoutParams.leftMargin = DisplayUtils.dip2px(activity, 4);    
				        layoutParams.rightMargin = DisplayUtils.dip2px(activity,4);    
				        group.addView(imageView,layoutParams);
				       }
				   
					}
				}
			   // An empty first reply builds no adapter: nothing to refresh or rotate then.
			   if (vpAdapter!=null) {
			   // Rebuilds the pager's pages from the new views list.
			   vpAdapter.notifyDataSetChanged();		 
			    // One banner timer at a time: a rebuild replaces the previous one.
			    if (bannerTimer!=null) {
			    	bannerTimer.cancel();
			    }
			    // The TimerTask runs on the timer's own thread, so it only posts message 11, and
			    // the page change happens on the main thread in mHandler. The first tick is after
			    // 5 s, then every 5 s.
			    bannerTimer=new Timer();
				TimerTask tt=new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(11);
					}
				};
				
				bannerTimer.schedule(tt, 5000, 5000);		    			    
			   }
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
		/**
		 * Same reply envelope as the banner. Each shortcut item shows an image and a name, and a
		 * click records a "201" action before navigating. Items are rebuilt from scratch on each
		 * reply.
		 */
		private void showType(String json){
		try {
			JSONObject jsonObj=new JSONObject(json);
			int status=jsonObj.getInt("status");
			if (status==1) {
				JSONArray jsonArray=new JSONArray(jsonObj.getString("data"));
				if (jsonArray!=null&&jsonArray.length()>0) {
				   typeLayout.setVisibility(View.VISIBLE);
				   LinearLayout contentLayout=(LinearLayout) typeLayout.findViewById(R.id.trmain_type_contentLayout);
				   contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                   DisplayMetrics dm = new DisplayMetrics();
		           getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		           int sWidth = dm.widthPixels;
				   int width;
				   // Item width is the screen width divided by the item count, capped at five per
				   // screen. On a 1080 px screen, 3 items get 360 px each, while 8 items get 216
				   // px each, or 1728 px in total.
				   if (jsonArray.length()<=5) {
					   width=sWidth/jsonArray.length();
				   }else{
					   width=sWidth/5;
				   }
				   ImageLoader imageLoader=ImageLoader.getInstance(activity);
				   // One LayoutParams instance is shared by every shortcut item, so all items get
				   // the same width and height. A later answer replaces the shortcuts shown.
				   LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(width, dp2Px(80));				  
				   contentLayout.removeAllViews();
				   for (int i = 0; i < jsonArray.length(); i++) {
					  final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					   LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_type_item, null);
					   itemLP.gravity=Gravity.CENTER_VERTICAL;
					   contentLayout.addView(itemLayout, itemLP);
					   ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmtype_itemIV);
					   TextView tv=(TextView) itemLayout.findViewById(R.id.trmtype_itemTV);
					   // Shortcut images load regardless of isShowImg.
					   imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
					   tv.setText(jsonObject.getString("adname"));
					   itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								sendAction("201", jsonObject.getString("id"));
								// action_type must parse as an int; this handler catches only
								// JSONException.
								toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						 }
					   });
				   }
				}
		     }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Reads a list of sections, each with a numeric "type" from 1 to 5 that selects its builder,
	 * and appends them below the banner and shortcuts in reply order. Sections with other types
	 * are skipped. Each builder receives 1 for the final section so that it also gets a bottom
	 * margin.
	 */
	private void showContent(String json){
		try {
			JSONObject jsonObj=new JSONObject(json);
			int status=jsonObj.getInt("status");
			if (status==1) {
				JSONArray jsonArray=new JSONArray(jsonObj.getString("data"));
				if (jsonArray!=null&&jsonArray.length()>0) {
				   typeLayout.setVisibility(View.VISIBLE);
				   LinearLayout contentLayout=(LinearLayout) typeLayout.findViewById(R.id.trmain_type_contentLayout);
				   contentLayout.setGravity(Gravity.CENTER_VERTICAL);              
				   // A later answer (or the cached one) replaces the sections shown below the banner
				   // and the shortcuts, and the live list that their items index.
				   mainnew_conentLayout.removeViews(2, mainnew_conentLayout.getChildCount()-2);
				   // videoList restarts empty, so the live items rebuilt below get view ids
				   // starting again at 10.
				   videoList=new ArrayList<HashMap<String, String>>();
				   for (int i = 0; i < jsonArray.length(); i++) {
					  JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					  // An empty or absent type is skipped. A non-numeric type throws
					  // NumberFormatException, which the JSONException catch does not cover.
					  if (jsonObject.getString("type")!=null&&!"".equals(jsonObject.getString("type"))) {
						int type=Integer.parseInt(jsonObject.getString("type"));
						if (type==1) {
							if (i==jsonArray.length()-1) {
								showFunny(jsonObject,1);
							}else{
								showFunny(jsonObject,0);
							}
						}else if(type==2){
							if (i==jsonArray.length()-1) {
								showTrave(jsonObject,1);
							}else{
								showTrave(jsonObject,0);
							}
						}else if(type==3){
							if (i==jsonArray.length()-1) {
								showMovie(jsonObject,1);
							}else{
								showMovie(jsonObject,0);
							}
						}else if(type==4){
							if (i==jsonArray.length()-1) {
								showGame(jsonObject,1);
							}else{
								showGame(jsonObject,0);
							}
						}else if(type==5){
							if (i==jsonArray.length()-1) {
								showLiveVideo(jsonObject,1);
							}else{
								showLiveVideo(jsonObject,0);
							}
						}
					   }
				   }
		        }
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a section with a title, a "more" button and items 150 dp tall showing name,
	 * introduction and image. Item clicks record "205" and always open toADSView as type 18,
	 * whatever action_type the item carries.
	 */
	private void showFunny(JSONObject obj,int isLast){		
		LinearLayout funnyLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_funny, null);
		LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every section gets 6 dp above it; only the final one also gets 6 dp below.
		if (isLast>0) {
			itemLP.setMargins(0, dp2Px(6),0,dp2Px(6));
		}else{
			itemLP.setMargins(0, dp2Px(6), 0, 0);
		}
		LinearLayout mortBtn=(LinearLayout) funnyLayout.findViewById(R.id.trmian_funnyMoreBtn);
		// This button bypasses toADSView, so it runs its own network check before opening the list
		// page.
		mortBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkNet(activity)) {
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else{
					Intent intents=new Intent();
					intents.setClass(activity, TrainOnlineListActivity.class);
					intents.putExtra("URL", "/interesting/see");
					intents.putExtra("actionpage", "service");
					startActivity(intents);
					sendAction("205", "0");
				}
			}
		});
		funnyLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainnew_conentLayout.addView(funnyLayout, itemLP);
		TextView titleTV=(TextView) funnyLayout.findViewById(R.id.trmain_funny_titleTV);
		try {
			titleTV.setText(obj.getString("sortname"));
			// A bad "data" value throws JSONException and leaves the section with its title but no
			// items.
			JSONArray jsonArray=new JSONArray(obj.getString("data"));
			if (jsonArray!=null&&jsonArray.length()>0) {
				LinearLayout contentLayout=(LinearLayout) funnyLayout.findViewById(R.id.trmain_funny_Layout);
				ImageLoader imageLoader=ImageLoader.getInstance(activity);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_funny_item, null);
					LinearLayout.LayoutParams itemL=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(150));
					itemL.gravity=Gravity.CENTER_VERTICAL;
					contentLayout.addView(itemLayout, itemL);
					TextView nameTV=(TextView) itemLayout.findViewById(R.id.trmain_fiunnyitem_titleTV);
					nameTV.setText(jsonObject.getString("adname"));
					TextView descTV=(TextView) itemLayout.findViewById(R.id.trmain_fiunnyitem_descTV);
					descTV.setText(jsonObject.getString("introduction"));
					ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmain_fiunnyitem_itemIV);
					imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);	
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								sendAction("205", jsonObject.getString("id"));
								toADSView(jsonObject.getString("adname"), 18, jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	}
	
	/**
	 * Builds a titled section of items 150 dp tall with a name and an image; the last item gets a
	 * 10 dp end margin. A click navigates through toADSView first and only then records "202".
	 */
	private void showTrave(JSONObject obj,int isLast){	
		LinearLayout funnyLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_trave, null);
		LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isLast>0) {
			itemLP.setMargins(0, dp2Px(6),0,dp2Px(6));
		}else{
			itemLP.setMargins(0, dp2Px(6), 0, 0);
		}
		funnyLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainnew_conentLayout.addView(funnyLayout, itemLP);
		TextView titleTV=(TextView) funnyLayout.findViewById(R.id.trmain_trave_titleTV);
		try {
			titleTV.setText(obj.getString("sortname"));
			JSONArray jsonArray=new JSONArray(obj.getString("data"));
			if (jsonArray!=null&&jsonArray.length()>0) {
				LinearLayout contentLayout=(LinearLayout) funnyLayout.findViewById(R.id.trmain_trave_Layout);
				ImageLoader imageLoader=ImageLoader.getInstance(activity);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_trave_item, null);
					LinearLayout.LayoutParams itemL=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(150));
					if (i==jsonArray.length()-1) {
						itemL.setMargins(0, 0, dp2Px(10), 0);
					}else{
						itemL.setMargins(0, 0, 0, 0);
					}
					itemL.gravity=Gravity.CENTER_VERTICAL;
					contentLayout.addView(itemLayout, itemL);
					TextView nameTV=(TextView) itemLayout.findViewById(R.id.trmtrave_itemTV);
					nameTV.setText(jsonObject.getString("adname"));
					ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmtrave_itemIV);
					imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
								sendAction("202", jsonObject.getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	}
	
	/**
	 * Reuses the section layout of showTrave with movie items 215 dp tall. The item's
	 * "introduction" text goes into the score view, and a click records "203" before navigating.
	 */
	private void showMovie(JSONObject obj,int isLast){	
		LinearLayout funnyLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_trave, null);
		LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isLast>0) {
			itemLP.setMargins(0, dp2Px(6),0,dp2Px(6));
		}else{
			itemLP.setMargins(0, dp2Px(6), 0, 0);
		}
		funnyLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainnew_conentLayout.addView(funnyLayout, itemLP);
		TextView titleTV=(TextView) funnyLayout.findViewById(R.id.trmain_trave_titleTV);
		try {
			titleTV.setText(obj.getString("sortname"));
			JSONArray jsonArray=new JSONArray(obj.getString("data"));
			if (jsonArray!=null&&jsonArray.length()>0) {
				LinearLayout contentLayout=(LinearLayout) funnyLayout.findViewById(R.id.trmain_trave_Layout);
				ImageLoader imageLoader=ImageLoader.getInstance(activity);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_movie_item, null);
					LinearLayout.LayoutParams itemL=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(215));
					itemL.gravity=Gravity.CENTER_VERTICAL;
					if (i==jsonArray.length()-1) {
						itemL.setMargins(0, 0, dp2Px(10), 0);
					}else{
						itemL.setMargins(0, 0, 0, 0);
					}
					contentLayout.addView(itemLayout, itemL);
					TextView nameTV=(TextView) itemLayout.findViewById(R.id.trmmovie_itemNameTV);
					nameTV.setText(jsonObject.getString("adname"));
					TextView soreTV=(TextView) itemLayout.findViewById(R.id.trmmovie_itemscoreTV);
					soreTV.setText(jsonObject.getString("introduction"));
					ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmmovie_itemIV);
					imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								sendAction("203", jsonObject.getString("id"));
								toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}	
	}
	
	/**
	 * Same section layout, with image-only items 110 dp tall; a click records "204" before
	 * navigating.
	 */
	private void showGame(JSONObject obj,int isLast){	
		LinearLayout funnyLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_trave, null);
		LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isLast>0) {
			itemLP.setMargins(0, dp2Px(6),0,dp2Px(6));
		}else{
			itemLP.setMargins(0, dp2Px(6), 0, 0);
		}
		funnyLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainnew_conentLayout.addView(funnyLayout, itemLP);
		TextView titleTV=(TextView) funnyLayout.findViewById(R.id.trmain_trave_titleTV);
		try {
			titleTV.setText(obj.getString("sortname"));
			JSONArray jsonArray=new JSONArray(obj.getString("data"));
			if (jsonArray!=null&&jsonArray.length()>0) {
				LinearLayout contentLayout=(LinearLayout) funnyLayout.findViewById(R.id.trmain_trave_Layout);
				ImageLoader imageLoader=ImageLoader.getInstance(activity);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_game_item, null);
					LinearLayout.LayoutParams itemL=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(110));
					itemL.gravity=Gravity.CENTER_VERTICAL;
					if (i==jsonArray.length()-1) {
						itemL.setMargins(0, 0, dp2Px(10), 0);
					}else{
						itemL.setMargins(0, 0, 0, 0);
					}
					contentLayout.addView(itemLayout, itemL);
					ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmain_game_itemIV);
					imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);	
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								sendAction("204", jsonObject.getString("id"));
								toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}		
	}
	
	/**
	 * Builds a section of live-video items 180 dp tall, showing name, viewer count ("pnum") and
	 * image, and records each item's playback fields in videoList. A click records "206", then
	 * takes the pay path when is_pay is "1" or loads the stream directly otherwise.
	 */
	private void showLiveVideo(JSONObject obj,int isLast){	
		LinearLayout funnyLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_trave, null);
		LinearLayout.LayoutParams itemLP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (isLast>0) {
			itemLP.setMargins(0, dp2Px(6),0,dp2Px(6));
		}else{
			itemLP.setMargins(0, dp2Px(6), 0, 0);
		}
		funnyLayout.setGravity(Gravity.CENTER_VERTICAL);
		mainnew_conentLayout.addView(funnyLayout, itemLP);
		TextView titleTV=(TextView) funnyLayout.findViewById(R.id.trmain_trave_titleTV);
		try {
			titleTV.setText(obj.getString("sortname"));
			JSONArray jsonArray=new JSONArray(obj.getString("data"));
			if (jsonArray!=null&&jsonArray.length()>0) {
				LinearLayout contentLayout=(LinearLayout) funnyLayout.findViewById(R.id.trmain_trave_Layout);
				ImageLoader imageLoader=ImageLoader.getInstance(activity);
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject jsonObject=(JSONObject) jsonArray.get(i);
					final LinearLayout itemLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_main_livevideo_item, null);
					LinearLayout.LayoutParams itemL=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(180));
					itemL.gravity=Gravity.CENTER_VERTICAL;
					// The last item gets a 10 dp end margin and the first a 5 dp start margin.
					// With a single item, the last-item branch wins, so it gets only the end
					// margin.
					if (i==jsonArray.length()-1) {
						itemL.setMargins(0, 0, dp2Px(10), 0);
					}else if (i==0) {
						itemL.setMargins(dp2Px(5), 0, 0, 0);
					}else{
						itemL.setMargins(0, 0, 0, 0);
					}
					contentLayout.addView(itemLayout, itemL);
					TextView nameTV=(TextView) itemLayout.findViewById(R.id.trmlivevideo_itemNameTV);
					nameTV.setText(jsonObject.getString("adname"));
					TextView soreTV=(TextView) itemLayout.findViewById(R.id.trmlivevideo_itemscoreTV);
					soreTV.setText(jsonObject.getString("pnum"));
					ImageView iv=(ImageView) itemLayout.findViewById(R.id.trmlivevideo_itemIV);
					imageLoader.load(iv,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
					// the view id carries the item's position in videoList (every live section's
					// items in turn), offset by 10
					itemLayout.setId(videoList.size()+10);
					// Each getString throws JSONException when its key is absent. That skips this
					// item and every later one in the section, while earlier items stay in
					// videoList.
					HashMap<String,String> map=new HashMap<String, String>();
					map.put("id", jsonObject.getString("id"));
					map.put("aname", jsonObject.getString("aname"));
					map.put("img", jsonObject.getString("img"));
					map.put("style", jsonObject.getString("style"));
					map.put("category_id", jsonObject.getString("category_id"));
					map.put("pnum", jsonObject.getString("pnum"));
					map.put("is_live", jsonObject.getString("is_live"));
					map.put("is_pay", jsonObject.getString("is_pay"));
					map.put("price", jsonObject.getString("price"));
					map.put("sid", jsonObject.getString("sid"));
				    map.put("gid", jsonObject.getString("gid"));
					videoList.add(map);
					
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								sendAction("206", jsonObject.getString("id"));
								String isPay=jsonObject.getString("is_pay");
								if (isPay!=null&&!"".equals(isPay)&&"1".equals(isPay)) {
									// Turns the view id back into the videoList index; an id of
									// 12, for example, gives index 2.
									isPay(itemLayout.getId()-10);
								}else{
									// The utility receives mHandler, so the stream data arrives
									// there as a message.
									LiveVideoUtil liveVideoUtil=new LiveVideoUtil(activity, mHandler);
									liveVideoUtil.loadLiveVideo(jsonObject.getString("id"),jsonObject.getString("sid"));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Shows one popup ad described by a single item's JSON. show() runs before setContentView
	 * because AlertDialog installs its own layout when first shown, and replacing the window
	 * content afterwards keeps the custom layout. Tapping the image dismisses the popup, records
	 * "207" and navigates; the close button only dismisses.
	 */
	private void showDialogAds(String json){
		try {
			final JSONObject jsonObject=new JSONObject(json);
			final Dialog alertDialog = new AlertDialog.Builder(activity).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);

			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.main_ads_dialog);
			// A fully transparent window background leaves only the custom layout visible.
			ColorDrawable dw = new ColorDrawable(0x00000000);  
			window.setBackgroundDrawable(dw); 
			WindowManager.LayoutParams lp=window.getAttributes();
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);
			ImageView adsIV=(ImageView) window.findViewById(R.id.main_ads_dialogIV);
			ImageLoader imageLoader=ImageLoader.getInstance(activity);
			imageLoader.load(adsIV,jsonObject.getString("imgurl"), R.drawable.service_movie_d);
			LinearLayout closeBtn=(LinearLayout) window.findViewById(R.id.mainads_closeBtn);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			adsIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					try {
						sendAction("207", jsonObject.getString("id"));
						toADSView(jsonObject.getString("adname"), Integer.parseInt(jsonObject.getString("action_type")), jsonObject.getString("actionurl"), jsonObject.getString("action_id"), "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resizes every dot: the one at selectItems becomes 18×9 dp with the selected drawable, and
	 * all others become 10×10 dp. selectItems must be below tips.length for a dot to be
	 * highlighted.
	 */
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].getLayoutParams().width =	DisplayUtils.dip2px(activity,18) ;
				tips[i].getLayoutParams().height=	 DisplayUtils.dip2px(activity,9);
				tips[selectItems].setBackgroundResource(R.drawable.icon_gundong);
			} else {
				tips[i].getLayoutParams().width =	DisplayUtils.dip2px(activity,10) ;
				tips[i].getLayoutParams().height=	 DisplayUtils.dip2px(activity,10);
				tips[i].setBackgroundResource(R.drawable.service_page2);
			}
		}
	}
	
	@Override
	public void onAttach(Activity attachedActivity) {
		// The activity is kept in a field and used throughout instead of getActivity.
		activity=attachedActivity;
		super.onAttach(attachedActivity);
	}
	
	/**
	 * Treats a null or empty string from NetWorkUtils.isWifiConnected as "no connection" and
	 * anything else as connected.
	 */
	private boolean checkNet(Context context){
		boolean isCheck=true;
		new NetWorkUtils();
		String netWorkStr=NetWorkUtils.isWifiConnected(context);
		if ("".equals(netWorkStr)||netWorkStr==null) {
			isCheck=false;
		}
		return isCheck;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Resume order: refresh the title bar, request the feeds if needed, recompute isShowImg,
		// redraw from cache if requested, log the visit, then refresh gold. Feed replies are
		// handled later as messages, so they see the isShowImg computed below.
		wifiMethod();
		if (!checkNet(activity)) {
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		}else{
			if (!isGetData) {
				getData();
			}
		}
		
		// With "showimg" set to 1 and Wi-Fi not open, banner images are turned off. Any other
		// stored value, or Wi-Fi open, turns them on.
		int accept=new SharedPreferenceUtils(activity).getValue("userinfo", "showimg", 0);
		if (accept==1&&!NetWorkUtils.isOpenWiFi(activity)) {
			isShowImg=false;
		}else{
			isShowImg=true;
		}
		if (refuseImg) {
			refuseImg=false;
			// If topData is still "", the parse inside showTopData throws JSONException, which is
			// caught, and the banner is left as it is.
			showTopData(topData);
			if (isMovieData) {
				showContent(movieData);
			}
		}
		sendActionsData();
		updataGold();
		super.onResume();
	}
	
	/**
	 * Records a "0" action and a page-view record, but only while isShow is true.
	 */
	public void sendActionsData(){
		if (isShow) {
			sendAction("0", "0");
			sendUserActionTime();
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void wifiMethod(){
		String ssid=NetWorkUtils.getWifiSSID(getActivity());
		String wifiName="铁路";
		if (ssid!=null) {
			if (ssid.contains("铁路")) {
     			wifiName="铁路";
    		}else if(ssid.toLowerCase().contains("haxi")){
    			wifiName="Haxi";
    		}else if(ssid.contains("交运")){
    			wifiName="交运";
    		}else if(ssid.contains("成铁")){
    			wifiName="成铁";
    		}        			
		}

		
		if (4==NetWorkUtils.getWiFiStatus(getActivity())
				||1==NetWorkUtils.getWiFiStatus(getActivity())) {
			if (isShowWifi) {
				wifi_reminder_tv.setVisibility(View.VISIBLE);
				titlemiddleLayout.setVisibility(View.VISIBLE);
				titleLine.setVisibility(View.GONE);
				String phoneStr=new SharedPreferenceUtils(getActivity()).getValue("userinfo","phoneStr", "");
				TextView wifi_btn=(TextView) mainView.findViewById(R.id.mainnew_loginTV);
				if ("".equals(phoneStr)||phoneStr==null) {
					mainView.findViewById(R.id.mainnew_loginBtn).setVisibility(View.VISIBLE);
					wifi_btn.setVisibility(View.VISIBLE);
					wifi_btn.setText("登录");
					wifi_reminder_tv.setText("已连接"+wifiName+"免费WiFi，登录后免费上网");
				}else{
					wifi_reminder_tv.setText("已成功连接"+wifiName+"免费WiFi");
					wifi_btn.setVisibility(View.GONE);
					mainView.findViewById(R.id.mainnew_loginBtn).setVisibility(View.GONE);
					MainNewUtil mainNewUtil=new MainNewUtil(activity, mHandler);
					// Each resume in this state starts a traffic check; its reply is handled under
					// CHECKFLOW_SUSSCESS.
					mainNewUtil.getCheckFlowData(CHECKFLOW_SUSSCESS,CHECKFLOW_FAILT);
				}
			}
		}else{
			if (-1!=NetWorkUtils.isWifiAvailable(getActivity())) {
				wifi_reminder_tv.setVisibility(View.VISIBLE);
				titlemiddleLayout.setVisibility(View.VISIBLE);
				titleLine.setVisibility(View.GONE);
				
				TextView wifi_btn=(TextView) mainView.findViewById(R.id.mainnew_loginTV);
				wifi_btn.setVisibility(View.VISIBLE);
				mainView.findViewById(R.id.mainnew_loginBtn).setVisibility(View.VISIBLE);
				wifi_btn.setText("连接");
				// Return codes 0, 1 and 2 pick which network is named in the prompt; any other
				// value reuses the text for 0.
				switch (NetWorkUtils.isWifiAvailable(getActivity())) {
				case 0:
					wifi_reminder_tv.setText("检测到铁路免费WiFi，连接可享高速网络");
					break;
				case 1:
					wifi_reminder_tv.setText("检测到交运免费WiFi，连接可享高速网络");
					break;
				case 2:
					wifi_reminder_tv.setText("检测到Haxi免费WiFi，连接可享高速网络");
					break;

				default:
					wifi_reminder_tv.setText("检测到铁路免费WiFi，连接可享高速网络");
					break;
				}
			}else{
				wifi_reminder_tv.setText("口袋栗子");
				titlemiddleLayout.setVisibility(View.VISIBLE);
				titleLine.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Requests the banner ("1"), shortcut ("2") and section ("3") feeds, each with its own reply
	 * codes. The popup feed ("4") is requested only when the stored "mainads" day differs from
	 * today's yyyy-MM-dd string. That day is saved only after a popup with an image is shown, so
	 * until then each call asks again.
	 */
	public void getData(){
		MainNewUtil mainNewUtil=new MainNewUtil(activity, mHandler);
		mainNewUtil.getMainNewData("1",ADS_SUSSCESS,ADS_FAILT);
		mainNewUtil.getMainNewData("2",TYPE_SUSSCESS,TYPE_FAILT);
		mainNewUtil.getMainNewData("3",MOVIE_SUSSCESS,MOVIE_FAILT);
		SharedPreferenceUtils sh=new SharedPreferenceUtils(activity);
		String lastDate=sh.getValue("userinfo", "mainads", "");
		Date date1=new Date();
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
	    String time1=sdf1.format(date1);
		if (lastDate.equals("")||!time1.equals(lastDate)) {
			mainNewUtil.getMainNewData("4",DADS_SUSSCESS,DADS_FAILT);
		}	
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				// Advances the banner one page and posts itself again after 5 s, so once started
				// it keeps repeating.
				int ss=topViewPager.getCurrentItem()+1;
				topViewPager.setCurrentItem(ss);
				mHandler.sendEmptyMessageDelayed(0, 5000);
				break;
			case ADS_SUSSCESS:
				String topStr=(String) msg.obj;
				// Empty replies are ignored. A non-empty one is drawn first and then cached for
				// later redraws.
				if(topStr!=null&&!"".equals(topStr)){
					showTopData(topStr);
					topData=topStr;
				}
				break;
			case DADS_SUSSCESS:
				String adsStr=(String) msg.obj;
				try {
					JSONObject flowObj=new JSONObject(adsStr);
					int status=flowObj.getInt("status");
					if (1==status&&adsStr.contains("data")) {
						JSONArray jsonArray=new JSONArray(flowObj.getString("data"));
						// An empty data array throws JSONException here, which is caught, so no
						// popup appears.
						JSONObject jsonObject=(JSONObject) jsonArray.get(0);
						if (adsStr.contains("imgurl")
								&&jsonObject.getString("imgurl")!=null
								&&!"".equals(jsonObject.getString("imgurl"))) {
							showDialogAds(jsonObject.toString());
							SharedPreferenceUtils shUtils=new SharedPreferenceUtils(activity);
							Date date1=new Date();
							SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
						    String time1=sdf1.format(date1);
							shUtils.saveStringValue("userinfo", "mainads",time1 );
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case TYPE_SUSSCESS:
				String typeStr=(String) msg.obj;
				if(typeStr!=null&&!"".equals(typeStr)){
					showType(typeStr);
					typeData=typeStr;
				}
				break;
			case MOVIE_SUSSCESS:
				String movieStr=(String) msg.obj;
				if(movieStr!=null&&!"".equals(movieStr)){
					showContent(movieStr);
					movieData=movieStr;
				}
				break;
			case CHECKFLOW_SUSSCESS:
				String flowStr=(String) msg.obj;
				try {
					JSONObject flowObj=new JSONObject(flowStr);
 					int status=flowObj.getInt("status");
 					if (1==status&&flowStr.contains("data")&&flowStr.contains("flowNum")) {
 						JSONObject dataObj=new JSONObject(flowObj.getString("data"));
 						// A flowNum below 5 (for example "4.5") shows the warning and sets the
 						// button label to "流量", which the login button handles by opening
 						// recharge. A value such as "12" goes to the recheck below. A non-numeric
 						// flowNum throws NumberFormatException, which this catch does not cover.
 						if (Float.parseFloat(dataObj.getString("flowNum"))<5) {
 							TextView wifi_btn=(TextView) mainView.findViewById(R.id.mainnew_loginTV);
 							mainView.findViewById(R.id.mainnew_loginBtn).setVisibility(View.VISIBLE);
 							wifi_btn.setVisibility(View.VISIBLE);
 							wifi_btn.setText("流量");
 							wifi_reminder_tv.setText("您的流量即将用完，点击获取更多");
 							titlemiddleLayout.setVisibility(View.VISIBLE);
 							titleLine.setVisibility(View.VISIBLE);
 						}else{
 							// With 5 or more left, the check runs again after 60 s and keeps
 							// repeating until the value drops below 5; a check already waiting
 							// (from an earlier resume) gives way to this one.
 							mHandler.removeCallbacksAndMessages(CHECKFLOW_TOKEN);
 							mHandler.postAtTime(new Runnable() {
								
								@Override
								public void run() {
									MainNewUtil mainNewUtil=new MainNewUtil(activity, mHandler);
									mainNewUtil.getCheckFlowData(CHECKFLOW_SUSSCESS,CHECKFLOW_FAILT);
								}
							}, CHECKFLOW_TOKEN, SystemClock.uptimeMillis()+60000);
 						}
 					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 11:
				// Wraps the banner back to the first page after the last one; with 3 items the
				// pages go 0, 1, 2, 0.
				int currentPosition = topViewPager.getCurrentItem();
		        if (currentPosition < (tips.length - 1)) {
		            topViewPager.setCurrentItem(currentPosition + 1);
		        } else {
		            topViewPager.setCurrentItem(0);
		        }
				break;
			case 30:
				isSetting=true;
				Intent intent;
				// Above API 10 this opens the general settings screen; older versions open the
				// wireless settings.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				}else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				sendAction("7", "1");
				break;
			case 101:
				try {
					// Takes appkey from the data object when status is 1 and the raw reply
					// contains "appkey"; later action records carry it.
					JSONObject jSONObject=new JSONObject((String)msg.obj);
					int status=jSONObject.getInt("status");
					if (status==1) {
						JSONObject dataObj=new JSONObject(jSONObject.getString("data"));
						if (((String)msg.obj).contains("appkey")) {
							appkey=dataObj.getString("appkey");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 95:
				String userData=(String) msg.obj;
				try {
					// On status 1 the data object is saved by saveData, which also updates
					// goldCount. The broad catch also absorbs a non-numeric balance.
					JSONObject loginObj=new JSONObject(userData);
					int status=loginObj.getInt("status");
					if (1==status) {
						saveData(loginObj.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 154:
				String strs = (String) msg.obj;
				if(strs!=null&&!"".equals(strs)){
					try {
						// On status 1, opens the live player with the whole reply plus url, style,
						// totime and id read from the data object.
						JSONObject obj=new JSONObject(strs);
						int status=obj.getInt("status");
						if (1==status) {
							Intent intents=new Intent();
							intents.setClass(activity, LiveVideoActivity.class);
							intents.putExtra("dataStr", strs);
							JSONObject urlobj=new JSONObject(obj.getString("data"));
							intents.putExtra("url", urlobj.getString("url"));
							intents.putExtra("style", urlobj.getString("style"));
							intents.putExtra("totime", urlobj.getString("totime"));
							intents.putExtra("id", urlobj.getString("id"));
							startActivity(intents);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
			case 161:
				String checkStr=(String) msg.obj;
				if(checkStr!=null&&!"".equals(checkStr)){
					try {
						JSONObject checkObj=new JSONObject(checkStr);
						int status=checkObj.getInt("status");
						if (1==status) {
							JSONObject dataObj=new JSONObject(checkObj.getString("data"));
							// msg.arg1 indexes videoList. When data.is_pay is "1" the stream loads
							// at once; otherwise the pay dialog opens for that item.
							if (dataObj!=null&&"1".equals(dataObj.getString("is_pay"))) {
								LiveVideoUtil  liveVideoUtil=new LiveVideoUtil(activity, mHandler);
								liveVideoUtil.loadLiveVideo(videoList.get(msg.arg1).get("id"), videoList.get(msg.arg1).get("sid"));
	  						}else{
	  							showPayDialog(msg.arg1);
	  						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowMessage.showToast(activity, "付费失败，请重试");
					}
				}
				break;
			case 162:
				// Codes 162 and 164 only show the payment-failed toast.
				ShowMessage.showToast(activity, "付费失败，请重试");
				break;
			case 163:
				// The stream loads only when the pay reply has status 1.
				try {
					if (1!=new JSONObject((String) msg.obj).getInt("status")) {
						ShowMessage.showToast(activity, "付费失败，请重试");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowMessage.showToast(activity, "付费失败，请重试");
					break;
				}
				// At this point the pay reply had status 1, so the stream for the videoList entry
				// at msg.arg1 loads.
				LiveVideoUtil  liveVideoUtil=new LiveVideoUtil(activity, mHandler);
				liveVideoUtil.loadLiveVideo(videoList.get(msg.arg1).get("id"), videoList.get(msg.arg1).get("sid"));
				break;
			case 164:
				ShowMessage.showToast(activity, "付费失败，请重试");
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		// Cancelling the Timer stops its thread from posting banner ticks after the fragment is
		// gone, and the pending traffic recheck is removed as well.
		if (bannerTimer!=null) {
			bannerTimer.cancel();
		}
		mHandler.removeCallbacksAndMessages(CHECKFLOW_TOKEN);
		// The location client may still be running if no fix succeeded, so it is stopped and then
		// released.
		if(locationClient!=null){
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Sends a record that carries only the page URL, with no type or item id.
	 */
	public void sendUserActionTime(){
  	  UserActionGame  userActionGame=new UserActionGame();
	  userActionGame.setPageurl("/index/index");
	  UserActionUtil.sendUserActionGame(activity, userActionGame,5);	
	}
	
	/**
	 * Serves the banner pages straight from the list it was given, one page per view.
	 * instantiateItem adds the stored view itself, so a view can be in the container only once.
	 * The offscreen limit set in showTopData keeps every page attached. isViewFromObject compares
	 * by identity because each page's key is its view.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Has the same shape as ViewPagerAdapter, over its own view list.
	 */
	public class AdsPagerAdapter extends PagerAdapter {
		private List<View> adsListViews;

		public AdsPagerAdapter(List<View> mListViews) {
			this.adsListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(adsListViews.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(adsListViews.get(position), 0);
			return adsListViews.get(position);
		}

		@Override
		public int getCount() {
			return adsListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Converts dp to pixels with the display density and rounds half up. At density 1.5, 55 dp
	 * gives 82.5 + 0.5 = 83 px. It calls getActivity, so the fragment must be attached.
	 */
	private int dp2Px(float dp) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Builds an action record for the home page URL with the given type and item id. appkey and
	 * location are read at send time, so records sent before they arrive carry "".
	 */
	private void sendAction(String type,String pid){
		UserActionGame  userActionGame=new UserActionGame();
		userActionGame.setType(type);
		userActionGame.setPid(pid);
		userActionGame.setPageurl("/index/index");
		userActionGame.setAppkey(appkey);
		userActionGame.setLocation(location);
		UserActionUtil.sendUserActionGame(activity, userActionGame, 5);
	}
	
	/**
	 * Requests high-accuracy fixes with an address (onLocationChanged needs the city) every 2000
	 * ms, with mock locations disabled and active Wi-Fi scans on. Updates continue until
	 * onLocationChanged or onDestroy stops them.
	 */
	public void initLoc() {
		locationClient = new AMapLocationClient(activity);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(false);
		locationOption.setWifiActiveScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(2000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		if(loc!=null){
			if(loc.getErrorCode()==0){
				locationClient.stopLocation();
				location=loc.getCity();
   		 		if(location.endsWith("市")){  
   		 			location=location.substring(0, (location.length()-1));
				}
				   mHandler.sendEmptyMessage(3);
			}else{
				// locCount goes from 0 to 6 over the first six failures, and the seventh failure
				// stops updates.
				if (locCount>5) {
					locationClient.stopLocation();
				}else{
					locCount++;
				}	
			}
		}else{
			if (locCount>5) {
				locationClient.stopLocation();
			}else{
				locCount++;
			}
			
		}	
	}
	
	/**
	 * Without a stored phone the login screen opens. With one, the pay-status check is requested
	 * for the item's sid, along with its videoList position.
	 */
	private void isPay(int position){
		String phoneStr=new SharedPreferenceUtils(activity).getValue("userinfo", "phoneStr", "");
		if (phoneStr!=null&&!"".equals(phoneStr)) {
			LiveVideoUtil liveVideoUtil=new LiveVideoUtil(activity, mHandler);
			liveVideoUtil.liveVideoCheckPay(position,videoList.get(position).get("sid"));  
		}else{
			Intent intents=new Intent();
			intents.setClass(activity, TrainOnlineAccountLoginActivity.class);
			startActivity(intents);
		}
	}
	
	/**
	 * Reuses one dialog field: an existing dialog is dismissed, then shown again with its content
	 * rebuilt for this position. The pay button calls payMethod before dismissing.
	 */
	private void showPayDialog(final int position){
		if (alertDialog!=null) {
			alertDialog.dismiss();
		}

	   if (alertDialog==null) {
		  alertDialog = new AlertDialog.Builder(activity).create();
	   }
	   if (!alertDialog.isShowing()) {
		   alertDialog.show();	   
		}

	    alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		ColorDrawable dw = new ColorDrawable(0x00000000);  
		window.setBackgroundDrawable(dw); 
		window.setContentView(R.layout.livevideo_paydialog);
		LinearLayout payBtn=(LinearLayout) window.findViewById(R.id.livevideo_paydialog_Btn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payMethod(position);
				alertDialog.dismiss();
			}
		});
		LinearLayout closeBtn=(LinearLayout) window.findViewById(R.id.livevideo_payCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		
	}
	
	private void payMethod(int position) {
		int price=0;
		// The fractional part of a decimal price is dropped, so "12.9" becomes 12, while a whole
		// number such as "8" is parsed directly.
		if (videoList.get(position).get("price").contains(".")) {
			price=(int) Double.parseDouble(videoList.get(position).get("price"));
		}else{
			price=Integer.parseInt(videoList.get(position).get("price"));
		}
		
		// With goldCount 10 and a price of 12, the recharge screen opens with the current balance;
		// with goldCount 12 or more, the pay request is sent with sid, gid and the price.
		if (goldCount>=price) {
			LiveVideoUtil liveVideoUtil=new LiveVideoUtil(activity, mHandler);
			liveVideoUtil.liveVideoPay(position, videoList.get(position).get("sid"), videoList.get(position).get("gid"), ""+price,1);
		}else{
			Intent intents=new Intent();
			intents.setClass(activity, GoldRechargeActivity.class);
			intents.putExtra("accountGold", ""+goldCount);
			intents.putExtra("pageto", "main");
			startActivity(intents);
		}
	}
	
	 /**
	  * Requests the profile only when a phone number is stored; the reply arrives on mHandler.
	  */
	 public void updataGold(){
			String phoneStr=new SharedPreferenceUtils(activity).getValue("userinfo", "phoneStr", "");
		    if (phoneStr!=null&&!"".equals(phoneStr)) {
		    	TrainOnlineUserUtils onlineUserUtils=new TrainOnlineUserUtils(activity, mHandler);
		    	onlineUserUtils.getUserInformation();
			}
		} 
	
	
	/**
	 * Copies each field that is present, non-empty and not "null" into the "userinfo" preferences.
	 * Several keys are renamed: phoneno becomes phoneStr, face becomes faceurl and sex becomes
	 * sexStr. Any JSONException stops the remaining fields from being saved.
	 */
	private void saveData(String userJson){
		SharedPreferenceUtils shaUtils=new SharedPreferenceUtils(activity);
		try {
			JSONObject jsonObject=new JSONObject(userJson);	
			if(userJson.contains("guid")&&jsonObject.getString("guid")!=null&&!"".equals(jsonObject.getString("guid"))&&!"null".equals(jsonObject.getString("guid"))){
				shaUtils.saveStringValue("userinfo", "guid", jsonObject.getString("guid"));
			}
			if(userJson.contains("phoneno")&&jsonObject.getString("phoneno")!=null&&!"".equals(jsonObject.getString("phoneno"))&&!"null".equals(jsonObject.getString("phoneno"))){
				shaUtils.saveStringValue("userinfo", "phoneStr", jsonObject.getString("phoneno"));
			}
			if(userJson.contains("points")&&jsonObject.getString("points")!=null&&!"".equals(jsonObject.getString("points"))&&!"null".equals(jsonObject.getString("points"))){
				shaUtils.saveStringValue("userinfo", "points", jsonObject.getString("points"));
			}
			if(userJson.contains("face")&&jsonObject.getString("face")!=null&&!"".equals(jsonObject.getString("face"))&&!"null".equals(jsonObject.getString("face"))){
				shaUtils.saveStringValue("userinfo", "faceurl", jsonObject.getString("face"));
			}
			if(userJson.contains("sex")&&jsonObject.getString("sex")!=null&&!"".equals(jsonObject.getString("sex"))&&!"null".equals(jsonObject.getString("sex"))){
				shaUtils.saveStringValue("userinfo", "sexStr", jsonObject.getString("sex"));
			}
			if(userJson.contains("lzid")&&jsonObject.getString("lzid")!=null&&!"".equals(jsonObject.getString("lzid"))&&!"null".equals(jsonObject.getString("lzid"))){
				shaUtils.saveStringValue("userinfo", "lzid", jsonObject.getString("lzid"));
			}
			if (userJson.contains("nickname") && userJson.contains("nickname") && jsonObject.getString("nickname") != null && !"".equals(jsonObject.getString("nickname")) && !"null".equals(jsonObject.getString("nickname"))) {
				shaUtils.saveStringValue("userinfo", "nickname", jsonObject.getString("nickname"));
			}
			// Besides saving the balance text, this sets goldCount to its integer part; "25.8",
			// for example, gives 25.
			if (userJson.contains("balance") && userJson.contains("balance") && jsonObject.getString("balance") != null && !"".equals(jsonObject.getString("balance")) && !"null".equals(jsonObject.getString("balance"))) {
				shaUtils.saveStringValue("userinfo", "balance", jsonObject.getString("balance"));
				if (jsonObject.getString("balance").contains(".")) {
					goldCount = (int) Double.parseDouble(jsonObject.getString("balance"));
				} else {
					goldCount = Integer.parseInt(jsonObject.getString("balance"));
				}

			}

			// merchant is stored as "1" with its details only when the nested object has
			// ismerchant "1"; otherwise, including when the field is absent, merchant is stored as
			// "0".
			if (userJson.contains("merchant") && userJson.contains("merchant") && jsonObject.getString("merchant") != null && !"".equals(jsonObject.getString("merchant")) && !"null".equals(jsonObject.getString("merchant"))) {
				JSONObject merObj = new JSONObject(jsonObject.getString("merchant"));
				if ("1".equals(merObj.getString("ismerchant"))) {
					shaUtils.saveStringValue("userinfo", "merchant", "1");
					shaUtils.saveStringValue("userinfo", "merchantheader", merObj.getString("header"));
					shaUtils.saveStringValue("userinfo", "merchantname", merObj.getString("name"));
					shaUtils.saveStringValue("userinfo", "merchantaddr", merObj.getString("address"));
					shaUtils.saveStringValue("userinfo", "merchantstar", merObj.getString("star"));
					shaUtils.saveStringValue("userinfo", "merchantid", merObj.getString("id"));
				}else{
					shaUtils.saveStringValue("userinfo", "merchant", "0");
				}
	        }else{
	        	shaUtils.saveStringValue("userinfo", "merchant", "0");
	        }
	     } catch (JSONException e) {
				e.printStackTrace();
	     }
	}
}
