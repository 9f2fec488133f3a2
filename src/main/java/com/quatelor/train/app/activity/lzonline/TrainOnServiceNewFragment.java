/*
 * Shows a city's service page: tabs of promotional images plus a travel list, all built from JSON
 * fetched for the current city. onCreateView registers the fragment in the static instance field,
 * wires the city button and the DIOpenSDK, requests data through MainNewUtil and starts AMap
 * location. Results arrive as messages on mHandler: a success string is parsed by showData into
 * the tab strip (showService) and travel list (showTrave), and failures add an error view. A
 * location fix or a call to updataCity changes cityStr and the city label, and updataCity also
 * clears the built views and fetches again. Tab selection lives in clickID plus view ids offset
 * from each tab index.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.MainNewUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.UserActionUtil;
import com.sdu.didi.openapi.DIOpenSDK;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrainOnServiceNewFragment extends Fragment implements AMapLocationListener  {

	/**
	 * Assigned this fragment every time its view is created, both directly in onCreateView and
	 * through initSerial.
	 */
	public static TrainOnServiceNewFragment instance = null;
	private Context mContext;
	private Activity activity;
	private Dialog waitDialog;
	private View serviceView;

	/**
	 * Message codes read by mHandler; initData passes these same two values, 1 and 2, to
	 * getServiceData.
	 */
	private final static int DATA_SUSSCESS = 1;
	private final static int DATA_FAILT = 2;

	/**
	 * Index of the selected tab; its title, indicator and panel have ids clickID+10, clickID+100
	 * and clickID+1000. It starts at 0 because showService shows tab 0 first.
	 */
	private int clickID = 0;

	/**
	 * Both credentials are only passed to DIOpenSDK.registerApp in init.
	 */
	private String appid = "YOUR_DIDI_APP_ID";  //申请的appid
	private String apps = "YOUR_DIDI_APP_SECRET";  //申请的app secret
	
	// 定位实例
	private AMapLocationClient  locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * Counts location callbacks that were null or failed. Failures while it is 0 through 5
	 * increment it, so the seventh failure, seen with locCount at 6, stops location.
	 */
	private int locCount = 0;
	/**
	 * Shown in the city label and sent as the location of each sendAction record; empty until a
	 * fix or a city choice.
	 */
	private String cityStr = "";
	/**
	 * Empty until updataCity sets it, so the first initData requests data with an empty code.
	 */
	private String cityCode = "";
	
	/**
	 * sendActionsData reports only while this is true; nothing in this class changes it.
	 */
	public boolean isShow = true;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		serviceView = inflater.inflate(R.layout.train_servicenew, null);
		// Below API 21 the title bar height is forced to 55dp; dp2Px reads getActivity, so the
		// fragment must already be attached here.
		if(android.os.Build.VERSION.SDK_INT < 21){ //小于5.0
			RelativeLayout titleLayout = (RelativeLayout)serviceView.findViewById(R.id.servicenew_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = dp2Px(55);
			titleLayout.setLayoutParams(params);
		}
		// init runs before initData and initLoc because it sets mContext and the wait dialog,
		// which the handler and showService use once data arrives.
		instance = this;
		initSerial(); 
		init();
		initData();
		initLoc(); //初始化定位
		return serviceView;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every message, including the city-label and settings ones, first closes the wait
			// dialog.
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}

			switch (msg.what) {
			//加载数据
			case DATA_SUSSCESS: 			
				// The payload is the response body as a String; null or empty is treated like a
				// failure.
				String data = (String)msg.obj;
				if(data != null && !"".equals(data)){
					showData(data);
				}else{
					showExceptionView();
				}
				
				break;
			case DATA_FAILT: 	
				showExceptionView();
				break;
			// Posted after cityStr changes, so the label is updated through the handler rather
			// than from the location callback.
			case 3:
				TextView tv = (TextView) serviceView.findViewById(R.id.service_cityTV);
				tv.setText(cityStr);
				break;
			// Unlike sendAction, this record takes its location from TrainOnMainNewFragment rather
			// than cityStr, and is sent with mode 6.
			case 5: //页面跳转统计
				UserActionGame userActionGame2 = new UserActionGame();
				userActionGame2.setType("108");
				userActionGame2.setPid("0");
				userActionGame2.setPageurl("/service/index");
				if(TrainOnMainNewFragment.instance != null){
					userActionGame2.setAppkey(TrainOnMainNewFragment.instance.appkey);
					userActionGame2.setLocation(TrainOnMainNewFragment.instance.location);
				}
				UserActionUtil.sendUserActionGame(activity, userActionGame2, 6);
				break;
			// Opens the general settings screen on API 11 and above and the wireless settings
			// screen below that.
			case 30: //打开设置界面
				Intent intent;
				//判断手机系统的版本  即API大于10 就是3.0或以上版本 
				if(Build.VERSION.SDK_INT > 10){
				   intent = new Intent(Settings.ACTION_SETTINGS);
				}else{
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Expects {"status":1,"data":...} with "server" and "travel" inside data. Any other status,
	 * unparseable JSON, or a missing "server" or "travel" key ends in showExceptionView; since
	 * "travel" is read after the tabs are built, tabs and the error view can both appear.
	 */
	private void showData(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			if(jsonObj.getInt("status") == 1){
				JSONObject dataObj = new JSONObject(jsonObj.getString("data"));	
				if(dataObj != null){
					String serverStr = dataObj.getString("server");
					if(serverStr != null && !"".equals(serverStr)){
						JSONArray serviceArray = new JSONArray(serverStr);
						HorizontalScrollView hScrollView = (HorizontalScrollView)serviceView.findViewById(R.id.servicenew_tabScLayout);
						// An empty server array leaves the tab strip untouched, which also keeps
						// showService from dividing by a zero length.
						if(serviceArray.length() > 0){
							hScrollView.setVisibility(View.VISIBLE);
							showService(serviceArray);
						}
					}
					
					String travelStr = dataObj.getString("travel");
					if(travelStr != null && !"".equals(travelStr)){
						// getString returns the JSON text even when travel is a nested object, so
						// it is re-parsed here.
						JSONObject travelObj = new JSONObject( dataObj.getString("travel"));
						ScrollView scrollView = (ScrollView)serviceView.findViewById(R.id.servicenew_scrollView);
						scrollView.setVisibility(View.VISIBLE);
						showTrave(travelObj);
					}
					
				}else{
					showExceptionView();
				}
			}else{
				showExceptionView();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showExceptionView();
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void showService(JSONArray jsonArray) {
		try {
			LinearLayout tabLayout = (LinearLayout)serviceView.findViewById(R.id.servicenew_tabLayout);
			LinearLayout tabConLayout = (LinearLayout)serviceView.findViewById(R.id.servicenew_tabConLayout);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int sWidth = dm.widthPixels; 
			int width; 
			// More than four tabs get a quarter of the screen each, so the strip scrolls. On a
			// 1080px screen, 6 tabs are 270px wide each and 3 tabs are 360px.
			if(jsonArray.length() > 4){
				width = sWidth/4;
			}else{
				width = sWidth/jsonArray.length();
			}
			// One LayoutParams object is shared by every tab item.
			LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(width, dp2Px(60));
			ImageLoader imageLoader = ImageLoader.getInstance(activity);
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				LinearLayout  itemLayout= (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.train_service_title_item, null);
				itemLP.gravity = Gravity.CENTER;
				tabLayout.addView(itemLayout, itemLP);
				
				final TextView tv = (TextView)itemLayout.findViewById(R.id.trservice_tabTV);
				tv.setText(jsonObject.getString("title"));
				// The offset ids let the click handler find the previous tab's views from clickID
				// alone; for the tab at index 2 they are 12, 102 and 1002.
				tv.setId(i+10);
				final ImageView iv = (ImageView)itemLayout.findViewById(R.id.trservice_tabIV);
				iv.setId(i+100);
				final LinearLayout layout2 = new LinearLayout(mContext);
				layout2.setOrientation(LinearLayout.VERTICAL);
				layout2.setId(i+1000);
				
				// Tab 0 starts selected, styled as in the click handler, with the same sizes and
				// colors used there.
				if(i == 0){
					tv.setTextSize(16);
					layout2.setVisibility(View.VISIBLE);
					iv.setVisibility(View.VISIBLE);
					tv.setTextColor(Color.rgb(8, 8, 8));
				}else{
					tv.setTextSize(14);
					layout2.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
					tv.setTextColor(Color.rgb(153, 153, 153));
				}
				LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tabConLayout.addView(layout2, layoutLP);

				// Builds the panel only when the tab object has a "sub" key.
				if(jsonObject.has("sub")){
					// Item 0 is a full-width 115dp banner. Each odd j starts a 75dp row holding j
					// on the left and j+1 on the right, and even j above 0 is skipped because it
					// was drawn as a right half. With 4 items this gives the banner, row (1,2),
					// and row (3 and an empty right image).
					JSONArray subAry = new JSONArray(jsonObject.getString("sub"));
					for(int j = 0; j < subAry.length(); j++){
						ImageView imgIV = new ImageView(mContext);
						imgIV.setScaleType(ScaleType.FIT_XY);
						imgIV.setLayoutParams(new Gallery.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(115)));
						final JSONObject subObj = (JSONObject)subAry.get(j);
						if(j == 0){
							layout2.addView(imgIV);
							imageLoader.load(imgIV, subObj.getString("src"), R.drawable.service_movie_d);
							imgIV.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										// action_type must be numeric; NumberFormatException is
										// not caught by this JSONException handler. The click is
										// recorded as type 302 with the item's id.
										toADSView(Integer.parseInt(subObj.getString("action_type")), subObj.getString("url"));
										sendAction("302", subObj.getString("id"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}else{
							if(j%2 != 0){
								LinearLayout imgLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.train_service_item, null);
								LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(75));
								imgLP.setMargins(0, dp2Px(6), 0, 0);
								imgLayout.setOrientation(LinearLayout.HORIZONTAL);
								layout2.addView(imgLayout, imgLP);
								ImageView imgL = (ImageView)imgLayout.findViewById(R.id.trservice_itemLIV);
								imageLoader.load(imgL, subObj.getString("src"), R.drawable.service_movie_d);
								ImageView imgR = (ImageView)imgLayout.findViewById(R.id.trservice_itemRIV);
								// When the odd item is last, the right image gets no picture and
								// no click handler.
								if(j+1 < subAry.length()){
									final JSONObject subObjs = (JSONObject)subAry.get(j+1);
									imageLoader.load(imgR, subObjs.getString("src"), R.drawable.service_movie_d);
									imgR.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											try {
												toADSView(Integer.parseInt(subObjs.getString("action_type")), subObjs.getString("url"));
												sendAction("302", subObjs.getString("id"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								}
								
								imgL.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										try {
											toADSView(Integer.parseInt(subObj.getString("action_type")), subObj.getString("url"));
											sendAction("302", subObj.getString("id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
					}
				}

				// Clicking restyles the previously selected tab from clickID as unselected,
				// selects this one, and derives the new clickID from the title id minus 10.
				// Clicking the current tab applies the unselected style and then the selected
				// style to the same views, then records type 301.
				LinearLayout btnLayout = (LinearLayout)itemLayout.findViewById(R.id.trservice_tabBtn);
				btnLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TextView lasttv = (TextView)serviceView.findViewById(clickID+10);
						lasttv.setTextSize(14);
						lasttv.setTextColor(Color.rgb(153, 153, 153));
						ImageView lastIV = (ImageView)serviceView.findViewById(clickID+100);
						lastIV.setVisibility(View.GONE);
						LinearLayout lastIvLayout = (LinearLayout)serviceView.findViewById(clickID+1000);
						lastIvLayout.setVisibility(View.GONE);
		
						tv.setTextSize(16);
						tv.setTextColor(Color.rgb(8, 8, 8));
						iv.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.VISIBLE);
						clickID = tv.getId() - 10;
						
						try {
							sendAction("301", jsonObject.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}	
		} catch (Exception e) {
			// Any failure stops building the remaining tabs, and tabs already added stay on
			// screen.
			e.printStackTrace();
		}
	}
	
	/**
	 * Each sub item becomes a full-width 68dp image with a 10dp top margin, and its click is
	 * recorded as type 303.
	 */
	private void showTrave(JSONObject jsonObj){
		try {
			TextView travelTV = (TextView)serviceView.findViewById(R.id.servicnew_traveTV);
			// "sub" is read without a check, so its absence ends the method in the catch.
			if(jsonObj.has("title")){
				travelTV.setText(jsonObj.getString("title"));
			}
			LinearLayout travleLayout = (LinearLayout)serviceView.findViewById(R.id.servicnew_traveLayout);
			JSONArray subAry = new JSONArray(jsonObj.getString("sub"));
			ImageLoader imageLoader = ImageLoader.getInstance(activity);
			for (int i = 0; i < subAry.length(); i++) {
				final JSONObject subObj = (JSONObject)subAry.get(i);
				ImageView imgIV = new ImageView(mContext);
				imgIV.setScaleType(ScaleType.FIT_XY);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(68));
				lp.topMargin = dp2Px(10);
				imgIV.setLayoutParams(lp);
				travleLayout.addView(imgIV);
				imageLoader.load(imgIV, subObj.getString("src"), R.drawable.service_movie_d);
				imgIV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							toADSView(Integer.parseInt(subObj.getString("action_type")), subObj.getString("url"));
							sendAction("303", subObj.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Stored before anything else runs because initData, init, the image loader and toADSView
		// all use this reference.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		 
		super.onResume();
		// Each resume reports a page view, so returning from another screen counts again.
		sendActionsData();
	}
	
	/**
	 * 发送页面跳转数据
	 */
	public void sendActionsData(){
		// Sends a type "0" record followed by a time record.
		if(isShow){
			sendAction("0", "0");
			sendUserActionTime();
		}
	}
	
	/**
	 * 用户行为记录统计
	 */
	private void sendAction(String type, String pid){
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType(type);
		userActionGame.setPid(pid);
		userActionGame.setPageurl("/service/index");
		if(TrainOnMainNewFragment.instance != null){
			userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
		}
		userActionGame.setLocation(cityStr);
		// Records type and pid for /service/index, with the main fragment's appkey when it exists,
		// sent with mode 5.
		UserActionUtil.sendUserActionGame(activity, userActionGame, 5);
	}
	
	private void initSerial() { 
		instance = this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void initData() {
		// Results come back to mHandler as the DATA_SUSSCESS or DATA_FAILT codes passed here.
		MainNewUtil util = new MainNewUtil(activity, mHandler);
		util.getServiceData(cityCode, 1, 2);
	}

	private void init() {
		waitDialog = DialogUtils.getWaitingDialog(activity, true);
		mContext = this.getActivity();
		// Registers the SDK that toADSView's type 2 opens.
		DIOpenSDK.registerApp(mContext, appid, apps);
		LinearLayout service_cityBtn = (LinearLayout)serviceView.findViewById(R.id.service_cityBtn);
		service_cityBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GetUserInfo getUserInfo = new GetUserInfo();
				// Without network a dialog that receives mHandler appears; otherwise the city
				// chooser opens and a type 304 record is sent.
				if (!getUserInfo.checkNet(mContext)) {
					DialogUtils dialogUtils = new DialogUtils(mContext);
					dialogUtils.showDialog("您的网络没有开启，请开启网络",
							"设置", "取消", mHandler);
				} else {
					Intent intent = new Intent(mContext,TrainOnChooseCityActivity.class);
					mContext.startActivity(intent);
					
					sendAction("304", "0");
				}
			}
		});
		
		// Together with onResume this sends two time records the first time the page appears.
		sendUserActionTime();
	}
	
	private int dp2Px(float dp){
		float scale = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 75dp at density 1.5 is 112.5,
		// plus 0.5 gives 113.
		return (int) (dp * scale + 0.5f);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the wait dialog if it is still showing when the fragment stops.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLoc(){
		// Requests continuous high-accuracy fixes every 2000ms with address data, which getCity
		// needs; onLocationChanged stops them after the first success.
		locationClient = new AMapLocationClient(activity);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 需要地址信息，持续定位
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(false);
		//设置强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		//不允许模拟位置
		locationOption.setMockEnable(false);
		//设置定位间隔(ms)
		locationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		 // Error code 0 means success. The first good fix stops updates, so later moves don't
		 // change the city.
		 if (aLocation != null) {
			 if (aLocation.getErrorCode() == 0) {
				 locationClient.stopLocation();
	        		cityStr = aLocation.getCity();
	        		// 去掉末尾的"市"
	        		if(cityStr.endsWith("市")){
	        			cityStr = cityStr.substring(0, cityStr.length() - 1);
	        		}

	                mHandler.sendEmptyMessage(3); 
	        }else {
	        	// Null and failed callbacks are handled the same way, both counted against
	        	// locCount.
	        	if(locCount > 5){
	        		locationClient.stopLocation();
	        	}else{
	        		locCount++;
	        	}
	        }
	    }else {
	    	if(locCount > 5){
        		locationClient.stopLocation();
        	}else{
        		locCount++;
        	}
	    }
	}
	
	/**
	 * 更新当前城市
	 */
	public void updataCity(String city, String code){
		// cityCode is what initData sends, so the reload below fetches the chosen city's data.
		cityStr = city;
		cityCode = code;
		mHandler.sendEmptyMessage(3);
		// The chosen city's service data replaces what is shown.
		clickID = 0;
		((LinearLayout)serviceView.findViewById(R.id.servicenew_tabLayout)).removeAllViews();
		((LinearLayout)serviceView.findViewById(R.id.servicenew_tabConLayout)).removeAllViews();
		((LinearLayout)serviceView.findViewById(R.id.servicnew_traveLayout)).removeAllViews();
		initData();
	}
	
	/**
	 * Type 0 opens the list screen with the URL and type 1 the travel screen. Type 2 opens the
	 * DIOpenSDK page immediately, before the network check. Any other type leaves the intent
	 * without a target while startActivity stays true.
	 */
	private void toADSView(int type, String url){
		Intent intents = new Intent();
		boolean startActivity = true;
		switch (type) {
		case 0:
			intents.setClass(activity, TrainOnlineListActivity.class);
			intents.putExtra("URL", url);
			intents.putExtra("title", "");
			intents.putExtra("titlestr", "m");
			break;
		case 1:
			intents.setClass(activity, TravelSuggestActivity.class);		
			break;
		case 2:
			startActivity = false;
			HashMap<String, String> map = new HashMap<String, String>();
			DIOpenSDK.showDDPage(mContext, map);
			break;
		default:
			break;
		}
		
		GetUserInfo getUserInfo = new GetUserInfo();
		// Without network a dialog that receives mHandler replaces the navigation.
		if(!getUserInfo.checkNet(mContext)){
			DialogUtils dialogUtils = new DialogUtils(mContext);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", 
					"设置", "取消", mHandler);
		}else if(startActivity){
			activity.startActivity(intents);
		}
	}
	
	/**
	 * 网络异常
	 */
	private void showExceptionView(){
		// Each call adds another error layout to the body; updataCity clears only the tab and
		// travel containers, so this one stays.
		LinearLayout bodyLayout = (LinearLayout)serviceView.findViewById(R.id.servicenew_bodyLayout);
		RelativeLayout exLayout = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null);
		RelativeLayout.LayoutParams nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
		exLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView waIng = (ImageView)exLayout.findViewById(R.id.waiting);
		waIng.setImageResource(R.drawable.wangluoyichang_peitu_nor);
		bodyLayout.addView(exLayout, nodataParam);
	}
	
	/**
	 * 用户行为记录统计页面停留时间统计
	 */
	public void sendUserActionTime(){
		// Carries only the page url, sent with mode 5 like sendAction.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/service/index");
		UserActionUtil.sendUserActionGame(activity, userActionGame, 5);
	}
	
	@Override
	public void onDestroy() {
		// The client is null when the view was never created; it is stopped and destroyed before
		// super.onDestroy.
		if (null != locationClient) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		super.onDestroy();
	}
}
