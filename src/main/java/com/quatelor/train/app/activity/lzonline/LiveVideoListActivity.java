/*
 * Shows live videos under six category tabs, loading the categories one after another. onCreate
 * sets up the window, builds the pager adapter over tabContents and requests category "0". Each
 * answer reaches mHandler as message 152 (or 153 on failure), which requests the next category and
 * hands the JSON to the adapter, so the loads run as a chain from "0" to "5". The tab strip is
 * built once category 1 has answered. onResume logs the visit and may ask for user info, whose
 * reply (message 95) is written to shared preferences by saveData, which also sets goldCount.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.SimpleFragmentPagerAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "NewApi"})
public class LiveVideoListActivity extends AppCompatActivity {

	// Index of the last selected page; onPageSelected compares against it to tell a forward move
	// from a backward one.
	private int lastpage=0;
	private SimpleFragmentPagerAdapter pagerAdapter;
	private LiveVideoUtil liveVideoUtil;
	public static LiveVideoListActivity instance=null;
	// Page numbers passed with each category request; nothing in this class changes them, so every
	// category loads page 1.
	private int allPage=1;
	private int hotPage=1;
	private int bePage=1;
	private int funnyPage=1;
	private int moPage=1;
	private int punPage=1;
	private ArrayList<ArrayList<HashMap<String,String>>> tabContent=new ArrayList<ArrayList<HashMap<String,String>>>();
	// One slot per category, six in all, shared with the adapter when it is built in onCreate.
	public String[] tabContents=new String[6];
	// Whole-coin balance, set in saveData from the "balance" field with any fraction dropped.
	public int goldCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight=0;
		// On API 21 and up, the layout draws under a transparent status bar. Below that, the title
		// bar is instead forced to 55dp.
		if(android.os.Build.VERSION.SDK_INT >= 21){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(0);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		
		setContentView(R.layout.livevideo_list);
		
		// Only non-zero before API 21, so the layout's own title height is kept on newer systems.
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.livevideo_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		// The adapter must exist before the first request, because every 152 reply calls
		// pagerAdapter.addContent.
		instance=this;
		pagerAdapter=new SimpleFragmentPagerAdapter(getSupportFragmentManager(),this,tabContents);
		liveVideoUtil=new LiveVideoUtil(this,mHandler);
		// Starts the chain with category "0"; the handler requests "1" to "5" in turn.
		liveVideoUtil.loadLiveVidelist(allPage,"0");
	}

	private void initView() {
		LinearLayout backBtn=(LinearLayout) findViewById(R.id.livevideo_listbackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager viewPager=(ViewPager) findViewById(R.id.livevideo_viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		TabLayout tabLayout=(TabLayout) findViewById(R.id.livevideolist_tabs);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setupWithViewPager(viewPager);
		// Replaces each tab's default label with the adapter's custom view for that index.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			tab.setCustomView(pagerAdapter.getTabView(i));
		}
		final HorizontalScrollView horView = (HorizontalScrollView) findViewById(R.id.livevideolist_HscrollView);
		
		// Scrolls the tab strip by 50dp per tab. Moving forward from page 2 to 3 scrolls to 3*50 =
		// 150dp. Moving back to 2 scrolls to (2-1)*50 = 50dp, which leaves the previous tab
		// visible.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// keep the selected tab visible in the tab strip
				if(arg0>lastpage){
					lastpage=arg0;
					horView.scrollTo(GetUserInfo.dp2Px(LiveVideoListActivity.this, arg0*50), 0);
				}else{
					lastpage=arg0;
					horView.scrollTo(GetUserInfo.dp2Px(LiveVideoListActivity.this, (arg0-1)*50), 0);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void onResume() {
		
		// Logs a visit to "/live/index" with type "0" and pid "0" under action code 5.
		UserActionGame userActionGame=new UserActionGame();
		userActionGame.setType(""+0);
		userActionGame.setPid("0");
		userActionGame.setPageurl("/live/index");
		UserActionUtil.sendUserActionGame(LiveVideoListActivity.this, userActionGame, 5);
		
		updataGold();
		super.onResume();
	}
	
	/**
	 * 去服务器更新用户金币值
	 * */
	public void updataGold(){
		// The user-info request is only made when a phone number is already stored, i.e. someone
		// has logged in.
		SharedPreferenceUtils sputil = new SharedPreferenceUtils(LiveVideoListActivity.this);
		String loginName = sputil.getValue("userinfo","phoneStr",  "");
		if(loginName != null && !"".equals(loginName)){
			// Hands the request mHandler, the same handler that drives the category chain.
			TrainOnlineUserUtils mTrainOnlineUserUtils = new TrainOnlineUserUtils(LiveVideoListActivity.this, mHandler);
			mTrainOnlineUserUtils.getUserInformation();
		}
	}
	
	private Handler mHandler=new Handler(){
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			// In messages 152 and 153, arg1 is treated as the index of the category the reply
			// belongs to, and obj is its JSON text.
			switch (msg.what) {
			case 152:
				JSONObject int_object;
				try {
					int_object = new JSONObject((String)msg.obj);
					// On status 1, the next category (arg1 + 1) is requested before this one's
					// content is added to tab arg1; arg1 5 ends the chain. For example, a reply
					// for arg1 0 requests "1" with hotPage, then fills tab 0.
					if (1 == int_object.getInt("status")) {
						switch(msg.arg1){
						case 0:
							liveVideoUtil.loadLiveVidelist(hotPage,""+1);
							pagerAdapter.addContent((String)msg.obj,0);
							break;
						case 1:
							liveVideoUtil.loadLiveVidelist(bePage,""+2);
							pagerAdapter.addContent((String)msg.obj,1);
							// Runs after tabs 0 and 1 have content, so the pager and tab strip are
							// set up while categories 2 to 5 are still loading.
							initView();
							break;
						case 2:
							liveVideoUtil.loadLiveVidelist(funnyPage,""+3);
							pagerAdapter.addContent((String)msg.obj,2);
							break;
						case 3:
							liveVideoUtil.loadLiveVidelist(moPage,""+4);
							pagerAdapter.addContent((String)msg.obj,3);
							break;
						case 4:
							liveVideoUtil.loadLiveVidelist(punPage,""+5);
							pagerAdapter.addContent((String)msg.obj,4);
							break;
						case 5:
							pagerAdapter.addContent((String)msg.obj,5);
							break;
						}
					}else{
						// A category the server reports as failed is skipped and the chain goes on;
						// message 153 does the same for a failed request.
						switch(msg.arg1){
						case 0:
							liveVideoUtil.loadLiveVidelist(hotPage,""+1);
							break;
						case 1:
							liveVideoUtil.loadLiveVidelist(bePage,""+2);
							initView();
							break;
						case 2:
							liveVideoUtil.loadLiveVidelist(funnyPage,""+3);
							break;
						case 3:
							liveVideoUtil.loadLiveVidelist(moPage,""+4);
							break;
						case 4:
							liveVideoUtil.loadLiveVidelist(punPage,""+5);
							break;
						case 5:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The request for the category named in arg1 failed: it is skipped and the chain in 152
			// goes on with the next category.
			case 153:
				switch(msg.arg1){
				case 0:
					liveVideoUtil.loadLiveVidelist(hotPage,""+1);
					break;
				case 1:
					liveVideoUtil.loadLiveVidelist(bePage,""+2);
					initView();
					break;
				case 2:
					liveVideoUtil.loadLiveVidelist(funnyPage,""+3);
					break;
				case 3:
					liveVideoUtil.loadLiveVidelist(moPage,""+4);
					break;
				case 4:
					liveVideoUtil.loadLiveVidelist(punPage,""+5);
					break;
				case 5:
					break;
				}
				break;
			case 30:
				Intent intent;
				// API levels above 10 open the general settings screen; older ones open wireless
				// settings.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				LiveVideoListActivity.this.startActivity(intent);
				break;
			// Status 1 means the "data" field holds the user record as a JSON string, which
			// saveData stores.
			case 95:
				String userData=(String)msg.obj;
				try {
					JSONObject loginObj=new JSONObject(userData);
					int status=loginObj.getInt("status");
					if(1==status){
						saveData(loginObj.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Logs the same page visit as onResume, but with only the page URL set.
			case 5:
				UserActionGame userActionGame=new UserActionGame();
				userActionGame.setPageurl("/live/index");
				UserActionUtil.sendUserActionGame(LiveVideoListActivity.this, userActionGame, 5);
				break;
			
			}
		};
	};
	
	/**
	 * 数据保存到本地
	 * @param str 
	 */
	private void saveData(String str){
		SharedPreferenceUtils shaUtils=new SharedPreferenceUtils(LiveVideoListActivity.this);
		try {
			JSONObject jsonObject=new JSONObject(str);
			// Each field is saved only when its key appears somewhere in the raw text and its
			// value is neither empty nor the text "null". getString turns a JSON null into "null",
			// so a null value leaves the stored value unchanged. If the key text appears but the
			// top-level key is missing, getString throws, and the fields after it are skipped.
			if(str.contains("guid")){
				if (jsonObject.getString("guid")!=null&&!"".equals(jsonObject.getString("guid"))&&!"null".equals(jsonObject.getString("guid"))) {
					shaUtils.saveStringValue("userinfo", "guid",jsonObject.getString("guid"));
				}
			}
			if(str.contains("phoneno")){
				if(jsonObject.getString("phoneno")!=null&&!"".equals(jsonObject.getString("phoneno"))&&!"null".equals(jsonObject.getString("phoneno"))){
					// The phone number is stored under "phoneStr", the key updataGold reads to
					// decide whether to fetch user info.
					shaUtils.saveStringValue("userinfo", "phoneStr", jsonObject.getString("phoneno"));
				}
			}
			if(str.contains("points")){
				if(jsonObject.getString("points")!=null&&!"".equals(jsonObject.getString("points"))&&!"null".equals(jsonObject.getString("points"))){
					shaUtils.saveStringValue("userinfo", "points", jsonObject.getString("points"));
				}
			}
			
			if(str.contains("face")){
				if(jsonObject.getString("face")!=null&&!"".equals(jsonObject.getString("face"))&&!"null".equals(jsonObject.getString("face"))){
					// The "face" field is stored under the key "faceurl", and "sex" under
					// "sexStr".
					shaUtils.saveStringValue("userinfo", "faceurl", jsonObject.getString("face"));
				}
			}
			if(str.contains("sex")){
				if(jsonObject.getString("sex")!=null&&!"".equals(jsonObject.getString("sex"))&&!"null".equals(jsonObject.getString("sex"))){
					shaUtils.saveStringValue("userinfo", "sexStr", jsonObject.getString("sex"));
				}
			}
			if(str.contains("lzid")){
				if(jsonObject.getString("lzid")!=null&&!"".equals(jsonObject.getString("lzid"))&&!"null".equals(jsonObject.getString("lzid"))){
					shaUtils.saveStringValue("userinfo", "lzid", jsonObject.getString("lzid"));
				}
			}
			if(str.contains("nickname")){
				if(str.contains("nickname")){
					if(jsonObject.getString("nickname")!=null&&!"".equals(jsonObject.getString("nickname"))&&!"null".equals(jsonObject.getString("nickname"))){
						shaUtils.saveStringValue("userinfo", "nickname", jsonObject.getString("nickname"));
					}
				}
			}
			if(str.contains("balance")){
				if(str.contains("balance")){
					if(jsonObject.getString("balance")!=null&&!"".equals(jsonObject.getString("balance"))&&!"null".equals(jsonObject.getString("balance"))){
						
						shaUtils.saveStringValue("userinfo", "balance", jsonObject.getString("balance"));
						// A decimal balance such as "12.7" is parsed as a double and cast, giving
						// 12. "30" is parsed directly to 30. The string itself is stored
						// unchanged.
						if(jsonObject.getString("balance").contains(".")){
							goldCount=(int)Double.parseDouble(jsonObject.getString("balance"));
						}else{
							goldCount=Integer.parseInt(jsonObject.getString("balance"));
						}
					}
				}
			}
			// 以下加入判断是否是商家
			if(str.contains("merchant")){
				if(str.contains("merchant")){
					if(jsonObject.getString("merchant")!=null&&!"".equals(jsonObject.getString("merchant"))&&!"null".equals(jsonObject.getString("merchant"))){
						// The "merchant" value is parsed again as its own JSON object, so it must
						// be an object or object text.
						JSONObject merObj = new JSONObject(jsonObject.getString("merchant"));
						if ("1".equals(merObj.getString("ismerchant"))) {
							shaUtils.saveStringValue("userinfo", "merchant", "1");
							shaUtils.saveStringValue("userinfo", "merchantheader", merObj.getString("header"));
							shaUtils.saveStringValue("userinfo", "merchantname", merObj.getString("name"));
							shaUtils.saveStringValue("userinfo", "merchantaddr", merObj.getString("address"));
							shaUtils.saveStringValue("userinfo", "merchantstar", merObj.getString("star"));
							shaUtils.saveStringValue("userinfo", "merchantid", merObj.getString("id"));
						} else {
							shaUtils.saveStringValue("userinfo", "merchant", "0");
						}
					}else {
						shaUtils.saveStringValue("userinfo", "merchant", "0");
					}
				}else {
					shaUtils.saveStringValue("userinfo", "merchant", "0");
				}
			}else {
				shaUtils.saveStringValue("userinfo", "merchant", "0");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference so code reading instance cannot reach this destroyed
		// activity.
		LiveVideoListActivity.instance=null;
		super.onDestroy();
	}
}
