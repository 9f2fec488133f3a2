/*
 * Shows a city picker and hands the tapped city back to TrainOnServiceNewFragment. onCreate sets
 * up the window and layout, wires the close button and asks MainNewUtil to fetch the city list;
 * the reply comes back to mHandler under CITYLIST_SUSSCESS or CITYLIST_FAILT. mHandler passes a
 * non-empty reply to showData. showData parses the JSON and builds a "selec" quick-pick grid in
 * rows of four and an "allcity" list grouped by title. Tapping a city calls updataCity on
 * TrainOnServiceNewFragment.instance and closes the screen, but only while that instance is
 * non-null. An empty reply, a non-1 status, any parse exception or the failure code replaces the
 * content with the network-exception layout.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.MainNewUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainOnChooseCityActivity extends BaseActivity {

	/**
	 * These message codes go to getCityList and are matched again in mHandler, so the two values
	 * must stay distinct.
	 */
	private final static int CITYLIST_SUSSCESS = 0x0001;
	private final static int  CITYLIST_FAILT = 0x0002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // A window feature has to be requested before setContentView, otherwise Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// titleHight stays 0 on Lollipop and later, so the title resize below is skipped there.
		// Below Lollipop it is 55dp converted to pixels.
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =this.getWindow();
		     // Clears the translucent flags, lets content lay out under the status bar and draws a
		     // transparent status bar over it.
		     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		     window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		     window.setStatusBarColor(Color.TRANSPARENT); 
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		 
		setContentView(R.layout.train_city);
		// The resize must come after setContentView, because findViewById needs the inflated
		// layout.
		if(titleHight >0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.train_cityTitleLayout);
			LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		initView();
		initData();
		UserActionGame userActionGame = new UserActionGame();
			userActionGame.setPageurl("/service/city_list");
		// Reports a page view for "/service/city_list"; the 5 is passed through unchanged.
		UserActionUtil.sendUserActionGame(this,userActionGame,5);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		RelativeLayout clostBtn = (RelativeLayout)findViewById(R.id.trcity_closeBtn);
		clostBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The fetched string is expected to arrive at mHandler as msg.obj under one of the two
		// codes.
		new MainNewUtil(this, mHandler).getCityList(CITYLIST_SUSSCESS, CITYLIST_FAILT);
	}
	
	/**
	 * 信息异常时引导界面
	 */
	private void setException(int type) {
		// The whole content view is replaced, so the train_city views no longer exist afterwards.
		// The type argument is not read.
		setContentView(R.layout.netexception_dialog_layout);
		RelativeLayout funnyLayout = (RelativeLayout)findViewById(R.id.netexTitleLayout);
		funnyLayout.setVisibility(View.VISIBLE);
		TextView title = (TextView) funnyLayout.findViewById(R.id.title_name);
		title.setText("城市选择");
	}
	
	public void goBack(View view){
		onBackPressed();
	}
	
	
	@SuppressLint("HandlerLeak") 
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// msg.obj is cast to String, so getCityList must post a String or null.
			String str = (String) msg.obj;
			switch (what) {
				case CITYLIST_SUSSCESS:
					// A null or empty reply is treated the same as a failure.
					if(str!= null && !"".equals(str)){
						showData(str);
					}else{
						setException(0);
					}
					break;
				case CITYLIST_FAILT:
					setException(0);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * 进行数据展示
	 * 
	 * @param str
	 */
	private void showData(String str) {
		try {
			JSONObject staObj = new JSONObject(str);
			// A missing "status" key throws here and is caught below, which leads to
			// setException(1).
			int status = staObj.getInt("status");
			if(status == 1){
				JSONObject dataObj = new JSONObject(staObj.getString("data"));
				// Presence is tested by searching the raw reply text, not dataObj's keys, and
				// getString then requires the key to exist.
				if(str.contains("selec")){
					JSONObject selecObj = new JSONObject(dataObj.getString("selec"));
					JSONArray selecAry = new JSONArray(selecObj.getString("sub"));
					if(selecAry != null && selecAry.length() > 0){
						LinearLayout trcity_quickLayout = (LinearLayout) findViewById(R.id.trcity_quickLayout);
						trcity_quickLayout.setVisibility(View.VISIBLE);
						//动态设置快速选择
						LinearLayout fastLayout = (LinearLayout) findViewById(R.id.trcity_fastLayout);
						LinearLayout layout = null;
						// One params object is shared by every row, and each row is 70dp high.
						LinearLayout.LayoutParams itemL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2Px(70));
						for(int i = 0 ; i < selecAry.length(); i++){
							// A new horizontal row starts at index 0, 4, 8 and so on. For example,
							// 10 cities give rows of 4, 4 and 2. layout is always assigned at i ==
							// 0 before it is used.
							if(i % 4 ==0){//4个循环
								layout = new LinearLayout(this);
								itemL.gravity = Gravity.CENTER_VERTICAL;
								layout.setOrientation(LinearLayout.HORIZONTAL);
								fastLayout.addView(layout, itemL);
							}
							final JSONObject subObj = (JSONObject) selecAry.get(i);
							LinearLayout itemLayout =(LinearLayout) getLayoutInflater().inflate(R.layout.train_fastchoosecity_item,null);
							// Each quick-pick cell is 50x50dp with a 28dp left margin.
							LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(dp2Px(50), dp2Px(50));
							itemLP.gravity = Gravity.CENTER_VERTICAL; 
							itemLP.setMargins(dp2Px(28), 0, 0, 0);
							layout.addView(itemLayout,itemLP);
							TextView tv = (TextView)itemLayout.findViewById(R.id.trcity_fastchoosecityTV);
							tv.setText(subObj.getString("region_name"));
							itemLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// With no fragment instance, a tap does nothing and the screen
									// stays open.
									if(TrainOnServiceNewFragment.instance != null){
										try {
											TrainOnServiceNewFragment.instance.updataCity(subObj.getString("region_name"),
													subObj.getString("region_id"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
										finish();
									}
								}
							});
						}
					}
				}
				if(str.contains("allcity")){
					// Each allcity entry holds a "title" and a "sub" array of cities.
					JSONArray allAry = new JSONArray(dataObj.getString("allcity"));
					if(allAry != null && allAry.length() > 0){
						//动态设置所有城市
						LinearLayout allLayout = (LinearLayout) findViewById(R.id.trcity_allCityLayout);
						LinearLayout.LayoutParams itemL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						for(int i = 0 ; i < allAry.length(); i++){
							final JSONObject subObj = (JSONObject) allAry.get(i);
							//创建layout
							LinearLayout layout = new LinearLayout(this);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							allLayout.addView(layout, itemL);
							LinearLayout itemLayout =(LinearLayout) getLayoutInflater().inflate(R.layout.traincity_allcitypy_item,null);
							LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(dp2Px(30), dp2Px(55));
							itemLP.setMargins(dp2Px(20), dp2Px(1), 0, 0);
							layout.addView(itemLayout,itemLP);
							TextView ziTV = (TextView)itemLayout.findViewById(R.id.trcity_allcitypyTV);
							ziTV.setText(subObj.getString("title"));
							JSONArray subAry = new JSONArray(subObj.getString("sub"));
							if(subAry != null && subAry.length() > 0){
								//创建小layout
								LinearLayout cslayout = new LinearLayout(this);
								LinearLayout.LayoutParams csLayoutLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								cslayout.setOrientation(LinearLayout.VERTICAL);
								layout.addView(cslayout,csLayoutLP);
								LinearLayout allcsLayout = null;
								StringBuffer strBuf = new StringBuffer();
								for(int j = 0 ; j < subAry.length(); j++){
									// A new city row starts at every fourth city, or once the
									// names already in the row total more than 8 characters. For
									// example, with names of 5 and 4 characters the buffer holds 9
									// after j=1, so j=2 opens a new row.
									if(j % 4 == 0 || (strBuf != null && !"".equals(strBuf) && strBuf.length() > 8)){
										allcsLayout = new LinearLayout(this);
										cslayout.setOrientation(LinearLayout.VERTICAL);
										//创建layout
										csLayoutLP.setMargins(0, 0, 0, dp2Px(6));
										cslayout.addView(allcsLayout,csLayoutLP);
										// A fresh buffer makes the length check count only the
										// names in the new row.
										strBuf = new StringBuffer();
									}
									final JSONObject csObj = (JSONObject) subAry.get(j);
									LinearLayout acsLayout =(LinearLayout) getLayoutInflater().inflate(R.layout.traincity_allcitycs_item,null);
									LinearLayout.LayoutParams acsLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									acsLP.setMargins(dp2Px(20), dp2Px(15), 0, 0);
									allcsLayout.addView(acsLayout,acsLP);
									TextView tv = (TextView)acsLayout.findViewById(R.id.trcity_allcitycsTV);
									tv.setText(csObj.getString("region_name"));
									strBuf.append(csObj.getString("region_name"));
									acsLayout.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											if(TrainOnServiceNewFragment.instance != null){
												try {
													TrainOnServiceNewFragment.instance.updataCity(csObj.getString("region_name"),
															csObj.getString("region_id"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												finish();
											}
										}
									});
								}
							}
							// A divider goes between groups, never after the last one. It is 2dp
							// high with a 20dp left and 10dp right margin.
							if(i < allAry.length() -1){
								View line = new View(this);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2Px(2));
								line.setBackgroundResource(R.drawable.choose_city_line);
								params.setMargins(dp2Px(20), 0, dp2Px(10), 0);
								allLayout.addView(line, params);
							}
						}
					}
				}
				// The body is shown only after status 1 has been parsed. On an exception the
				// content is replaced instead.
				ScrollView sView = (ScrollView)findViewById(R.id.trcity_bodyLayout);
				sView.setVisibility(View.VISIBLE);
			}else{
				setException(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setException(1);
		}
	}
	
	private int dp2Px(float dp){
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 55dp at density 1.5 gives 82.5 +
		// 0.5 = 83.
		return (int)(dp * scale + 0.5f);
	}
	

}
