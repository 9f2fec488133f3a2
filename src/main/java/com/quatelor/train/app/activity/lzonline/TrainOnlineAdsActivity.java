/*
 * Shows a start-up ad screen and then moves on to TrainOnInNewActivity. init posts the "adsStr"
 * extra to mHandler as message 105. The handler parses that JSON, loads the ad image or a bundled
 * one, and starts a timer thread that posts message 5 about once a second. When adsTime reaches 0,
 * or the skip button is tapped, toMain opens the main screen and finishes. Tapping the image goes
 * through toADSView, which picks a target screen from action_type. The flags toMainView,
 * isGotoAdPage and needClose are shared by the tap handlers, the countdown and onResume, and they
 * decide whether this screen still leaves for the main screen by itself.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.util.TrainGameMainUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开机广告页
 */
public class TrainOnlineAdsActivity extends Activity {

	/**
	 * Seconds left on the countdown. Only the handler's message 5 changes it, on the UI thread,
	 * and the timer thread reads it as its loop condition; from 3, the third tick brings it to 0.
	 */
	private int adsTime = 3;
	private TextView ads_timeTV;
	ImageView adsLayout;
	/**
	 * Set when the ad image is tapped; while it is true, the countdown reaching 0 does not open
	 * the main screen.
	 */
	private boolean isGotoAdPage;
	private boolean toMainView; //是否进入首页中
	/**
	 * needClose gates toMain: the ad paths clear it just before starting a target screen so toMain
	 * does nothing afterwards, and onResume sets it back to true.
	 */
	boolean needClose,isRepeatClick;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainonline_ads);

		init();
	}

	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * Flags are reset here and the ad JSON is queued as message 105 rather than parsed inline, so
	 * parsing and image loading run on a later pass of the main looper.
	 */
	private void init(){
		sharedPreferenceUtils=new SharedPreferenceUtils(this);
		//第一个是显示跳过广告的提示，第二个是广告显示的页面
		ads_timeTV = (TextView) findViewById(R.id.ads_timeTV);
		adsLayout = (ImageView) findViewById(R.id.ads_layout);
		isGotoAdPage = false;
		isRepeatClick = false;
		toMainView = false;
		needClose = true;
		//显示广告页
		Message message = new Message();
		message.obj = getIntent().getStringExtra("adsStr");
		message.what = 105;
		mHandler.sendMessage(message);
		
		LinearLayout passBtn = (LinearLayout) findViewById(R.id.ads_trainonline_passBtn);
		passBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The skip tap opens the main screen first, then logs type "4" with the current
				// adId ("0" if no ad id has been read).
				toMain();
				sendAction("4");
			}
		});
		ads_timeTV.setText("跳过广告");
		
		UserActionGame ug = new UserActionGame();
		ug.setPageurl("/start/ad");
		// Page view for the ad screen, logged once per creation with no type or pid.
		UserActionUtil.sendUserActionGame(this, ug, 5);
	}

	/**
	 * The loop sleeps one second and then posts a tick while adsTime is above 0; only the handler
	 * lowers the counter, so the thread stops after the tick that brings it to 0 has been handled.
	 */
	public void adsCodeTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (adsTime > 0) {
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * Reports a connection when NetWorkUtils.isWifiConnected returns a non-empty string, and no
	 * connection for an empty one.
	 */
	private boolean checkNet(Context context) {
		NetWorkUtils netWorkUtils = new NetWorkUtils();
		String netWorkStr = netWorkUtils.isWifiConnected(context);
		if("".equals(netWorkStr) || netWorkStr==null){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Does nothing once needClose is false, which happens after an ad target has been started.
	 * Otherwise it marks toMainView so later ticks skip it, opens TrainOnInNewActivity for either
	 * value of the isFirstOpenApp preference (default true), and finishes.
	 */
	private void toMain(){
		if (needClose) {
			toMainView = true;
			Intent intents = new Intent();
			if(sharedPreferenceUtils.getValue("userinfo","isFirstOpenApp",true)){
				intents.setClass(TrainOnlineAdsActivity.this, TrainOnInNewActivity.class);
			}else {
				intents.setClass(TrainOnlineAdsActivity.this, TrainOnInNewActivity.class);
			}
			startActivity(intents);
			finish();
		}
	}

	/**
	 * Sent as pid by sendAction; it stays "0" until message 105 reads data.id, so events for the
	 * bundled image carry "0".
	 */
	private String adId = "0"; //广告ID
	/**
	 * Maps an ad action type to a screen. When a branch lacks the url or id it needs, it clears
	 * isGotoAdPage and toMainView and stays put, so the countdown can still lead to the main
	 * screen. Types with no case, such as 11, take the default path.
	 */
	private void toADSView(int type,String url,String id){
		toMainView = true;
		Intent intents = new Intent();
		switch (type){
			case 0:
				if(!TextUtils.isEmpty(url)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL",url);
					intents.putExtra("actionpage", "ads");
					intents.putExtra("title", "详情");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			case 1:
				if(!TextUtils.isEmpty(id) && ! "0".equals(id)){
					intents.setClass(TrainOnlineAdsActivity.this, AppInfoDetailActivity.class);

					intents.putExtra("type", 1);
					intents.putExtra("id",id);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineGameIndexActivity.class);
					intents.putExtra("type", 1);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}

				break;
			case 2:
				if(!TextUtils.isEmpty(id) && !"0".equals(id)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlinePlayMoviesActivity.class);
					// A non-numeric id makes Integer.parseInt throw here; the click listener's
					// catch resets the flags, and the "3" event is skipped.
					intents.putExtra("movieid", Integer.parseInt(id));
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					//本地链接
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL","movie/index");
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}

				break;
			case 3:
				if(!TextUtils.isEmpty(id) && !"0".equals(id)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlinePlayMusicActivity.class);
					intents.putExtra("id", Integer.parseInt(id));
					intents.putExtra("newMusic", true);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			case 4:
				if(!TextUtils.isEmpty(id) && !"0".equals(id) ){
					//本地链接
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					// Example: id "57" opens the list screen with URL
					// "/reader/detail?from=list&novelid=57".
					intents.putExtra("URL","/reader/detail?from=list&novelid=" + id);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			case 5:
				intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineRegisterActivity.class);
				intents.putExtra("actionpage", "ads");
				startActivity(intents);
				finish();
				break;
			case 6:
				if(!TextUtils.isEmpty(url)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL",url);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			//跳转到积分商城
			case 7:
				// Users who are not logged in get the login screen instead of the points page;
				// both paths clear needClose and finish.
				if(!TrainOnlineLoginUtils.isUserLogin(TrainOnlineAdsActivity.this)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineAccountLoginActivity.class);
				}else {
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL", "/my/points");
				    intents.putExtra("title", "积分商城");
					intents.putExtra("actionpage", "ads");
				}
				needClose = false;
				startActivity(intents);
				finish();
				break;
			case 8:
				if(!TextUtils.isEmpty(url)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL",url);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			case 9:
				// Unlike types 1 to 4, types 9 and 10 accept an id of "0"; only an empty id keeps
				// the ad page.
				if(!TextUtils.isEmpty(id)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnInNewActivity.class);
					intents.putExtra("findid",id);
					intents.putExtra("actionpage", "ads");
					startActivity(intents);
					needClose = false;
					finish();
				}else{
					isGotoAdPage = false;
					toMainView = false;
				}
				break;

			case 10:
				if(!TextUtils.isEmpty(id)){
					//促销活动专场跳转
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL","/activity/detail?aid=" + id);
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else {
					isGotoAdPage = false;
					toMainView = false;
				}
				break;

			case 12:
				if(!TextUtils.isEmpty(url)){
					intents.setClass(TrainOnlineAdsActivity.this, TrainOnlineListActivity.class);
					intents.putExtra("URL",url);
					intents.putExtra("title","热门影视");
					intents.putExtra("actionpage", "ads");
					needClose = false;
					startActivity(intents);
					finish();
				}else {
					isGotoAdPage = false;
					toMainView = false;
				}
				break;
			//跳转到商品页面
			case 13:
				if(!TextUtils.isEmpty(id) && !"0".equals(id)){
					intents.putExtra("title", "商品详情");
					// Example: id "8" gives Constants.GOODS_DETAIL_URL + "?id=8", opened in
					// WXEntryActivity in a new task.
					intents.putExtra("url", Constants.GOODS_DETAIL_URL + "?id=" + id);
					intents.putExtra("id", id);
					intents.putExtra("viewtype", "3");
					intents.putExtra("actionpage", "ads");
					intents.setClass(this, WXEntryActivity.class);
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intents);
					finish();
				}else{
					intents.setClass(TrainOnlineAdsActivity.this, TravelSuggestActivity.class);
					needClose = false;
					intents.putExtra("actionpage", "ads");
					startActivity(intents);
					finish();
				}
				break;
			default:
				isGotoAdPage = false;
				toMainView = false;
				break;
		}
	}

	/**
	 * Created on the main thread, so every message runs on the UI thread. 0 and 106 start a
	 * countdown, 5 is one tick, and 105 carries the ad JSON.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				adsCodeTime();
				break;
			case 5:
				// The guard keeps adsTime at 0 if any tick arrives after it has reached 0.
				if (adsTime > 0) {
					adsTime = adsTime - 1;
				}
				if (adsTime == 0) {
					// The move to the main screen happens on the tick that brings adsTime to 0. It
					// is blocked once a tap has set isGotoAdPage or navigation has set toMainView.
					if(!toMainView && !isGotoAdPage){
						// Forced to true so that toMain proceeds even if an earlier path had
						// cleared it.
						needClose = true;
						toMain();
					}
				}
				break;
				//加载广告页
			case 105:
				String adsStr = (String) msg.obj;
				try{
					// A status of 1 is expected to come with a data field that holds a JSON object
					// as a string, which is read with getString and parsed again. A missing key
					// throws JSONException, which shows the bundled image and starts the
					// countdown. Any other status skips the countdown and goes straight to the
					// main screen.
					final JSONObject jsonObj = new JSONObject(adsStr);
					int status = jsonObj.getInt("status");
					if (1 == status) {
						final JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
						String imgurl = dataObj.getString("imgurl");
						if (imgurl != null && !"".equals(imgurl)) {
							ImageLoader imageLoader = ImageLoader.getInstance(TrainOnlineAdsActivity.this);
							// Values that begin with "http" are loaded as they are; anything else
							// is treated as a path under Constants.TRAIN_ONLINE_DOWN.
							if(imgurl.startsWith("http")){
								imageLoader.load(adsLayout, imgurl, -1);
							}else{
								imageLoader.load(adsLayout, Constants.TRAIN_ONLINE_DOWN + imgurl, -1);
							}
							// This display event is sent before adId is read from data.id, so its
							// pid is the value adId held before.
							sendAction("0");
							adId = dataObj.getString("id");
							adsLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Set before navigating so that a tick arriving in the
									// meantime does not also open the main screen.
									isGotoAdPage = true;
									try {
										String action_type = dataObj.getString("action_type");
										if(action_type !=null && !"".equals(action_type)){
											toADSView(Integer.parseInt(action_type),
													dataObj.getString("actionurl"),
													dataObj.getString("action_id"));
											sendAction("3");
										}
									} catch (Exception e) {
										isGotoAdPage = false;
										toMainView = false;
										e.printStackTrace();
									}
								}
							});
						} else {
							setDefaultAd();
						}
						adsCodeTime();
					} else {
						toMain();
					}
				} catch (JSONException e) {
					setDefaultAd();
					adsCodeTime();
					e.printStackTrace();
				}
				break;
			case 106:
				adsCodeTime();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Shows the bundled image. A background thread asks TrainGameMainUtil.checkGameExist about
	 * "326", and only when that returns true is a click listener attached, on the UI thread
	 * through runOnUiThread. That tap opens AppInfoDetailActivity with the trainno extra passed
	 * through, without finishing this screen.
	 */
	private void setDefaultAd(){
		adsLayout.setImageResource(R.drawable.ads_img);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = TrainGameMainUtil.checkGameExist(TrainOnlineAdsActivity.this, "326");
				if(isSuccess){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adsLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									isGotoAdPage = true;
									Intent intent = new Intent(TrainOnlineAdsActivity.this, AppInfoDetailActivity.class);
									intent.putExtra("id", "326");
									intent.putExtra("type", 1);
									intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
									startActivity(intent);
								}
							});
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a target screen was started with needClose cleared and this screen resumes, it moves
		// on to the main screen at once; needClose is then reset so later ticks or the skip button
		// still work.
		if(!needClose){
			toMain();
		}
		needClose = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	//禁止back键
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Logs an event for page "/start/ad" with adId as pid; the types used here are "0" for the ad
	 * shown, "3" for an ad tap and "4" for skip.
	 */
	private void sendAction(String type){
		UserActionGame ug = new UserActionGame();
		ug.setType(type);
		ug.setPid(adId);
		ug.setPageurl("/start/ad");
		UserActionUtil.sendUserActionGame(this, ug, 5);
	}
}
