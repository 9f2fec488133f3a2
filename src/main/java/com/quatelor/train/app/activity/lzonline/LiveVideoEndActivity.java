/*
 * Shows the screen reached when a live video ends: a head image, a grid of further videos, a gift
 * button and a close button. onCreate sets window flags and orientation from the intent, then
 * initView wires the listeners and asks LiveVideoUtil for the list, setGiftList reads gifts from
 * the intent, and updataGold requests user data. Every helper built here receives mHandler, whose
 * handleMessage branches on msg.what to fill the grid, open LiveVideoActivity, show the pay
 * dialog, update goldCount or save the profile. Those callbacks share goldCount, sid and the
 * static dataList, indexed by grid position.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.LiveVideoPageAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LvideoSendGiftDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.view.MyGridView;
import com.quatelor.train.app.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's NewApi check is suppressed for the whole class, so calls such as setStatusBarColor depend
 * on the runtime SDK check in onCreate.
 */
@SuppressLint("NewApi")
public class LiveVideoEndActivity extends Activity{
	
	/**
	 * Holds the most recently created instance from onCreate until onDestroy sets it back to null.
	 */
	public static LiveVideoEndActivity instance = null;
	
	private MyGridView gridView;
	/**
	 * One map per grid video, with keys id, aname, img, style, category_id, pnum, is_live, is_pay,
	 * price, sid and gid. initView replaces it with an empty list and initDatas appends to it.
	 * Item clicks and handler cases index it by grid position.
	 */
	public static List<HashMap<String, String>> dataList;
	private LiveVideoPageAdapter mAdapter;
	/**
	 * Kept across showPayDialog calls so one dialog object is reused rather than rebuilt on every
	 * paid item.
	 */
	private Dialog alertDialog;
	
	/**
	 * Filled by setGiftList from the "giftStr" extra, one map per gift holding id, name, img and
	 * price.
	 */
	public ArrayList<HashMap<String, String>> giftList = new ArrayList<HashMap<String, String>>();
	public String sid = "";
	public int giftPrice = 0;
	public String giftid = "0";
	/**
	 * Balance in whole coins. It starts from the "accountGold" extra, is overwritten by saveData
	 * and by a successful gift, and payMethod compares it with a video's price.
	 */
	public int goldCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stays 0 on Lollipop and later, where the status bar is drawn transparent over the
		// content; on older versions it becomes 10dp in pixels and is applied to the top view
		// after the layout is set.
		int titleHight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            Window window = getWindow();
            //取消状态栏和导航栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //添加Flag把状态栏设为可绘制模式
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            //隐藏导航栏
            WindowManager.LayoutParams params = window.getAttributes();

            // Navigation-bar hiding is set through the window attributes' systemUiVisibility,
            // separately from the decor view flags set above.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(params);

        }else{
        	titleHight = GetUserInfo.dp2Px(this, 10);
        }
        
        String style = getIntent().getStringExtra("style");
		// Only the extra value "1" gives landscape; any other value, including a missing extra,
		// gives portrait.
		if(style!=null && "1".equals(style)){
			//设置横屏
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			//竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Must come before every findViewById below, including the title resize and everything in
		// initView.
		setContentView(R.layout.livevideo_end);
		
		if(titleHight>0){
			View titleLayout = findViewById(R.id.lvideoend_topview);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}

		
		// instance is published before initView, so it is already set when the list request and
		// the user-data request go out.
		instance = this;
		initView();
		setGiftList();
		updataGold();
	}
	
	
	private void initView(){
		goldCount = getIntent().getIntExtra("accountGold", 0);
		sid = getIntent().getStringExtra("sid");
		dataList = new ArrayList<HashMap<String,String>>();
		LinearLayout closeBtn = (LinearLayout) findViewById(R.id.lvideoend_closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/******赠送礼物*********/
		LinearLayout giftBtn = (LinearLayout) findViewById(R.id.lvideoend_giftBtn);
		giftBtn.setAlpha(200 / 255f);
		//判断是否登录
		final String phoneStr = new SharedPreferenceUtils(this).getValue("userinfo", "phoneStr", "");
		giftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login state is read again on each click rather than taken from the value
				// captured above, so a phone number stored after this screen opened is seen.
				String phoneStr = new SharedPreferenceUtils(LiveVideoEndActivity.this).getValue("userinfo", "phoneStr", "");
				if(phoneStr!=null && !"".equals(phoneStr)){
					LvideoSendGiftDialog selectDialog = new LvideoSendGiftDialog(LiveVideoEndActivity.this, R.style.selectdialog);
					Window win = selectDialog.getWindow();
					android.view.WindowManager.LayoutParams params = win.getAttributes();
					// The gift dialog is 360 by 156 dp, anchored to the bottom right corner.
					params.width = dp2Px(360);
					params.height = dp2Px(156);
					win.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
					params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
					win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
					win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					win.setAttributes(params);
					selectDialog.setCanceledOnTouchOutside(true);
					selectDialog.show();
					selectDialog.setCustomDialogListener(new LvideoSendGiftDialog.OnCustomDialogListener() {
						@Override
						public void back(int btn) {
							switch (btn) {
							case R.id.lvideoend_sendGiftBtn:		//赠送礼物
								LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoEndActivity.this, mHandler);
								// The last argument 0 marks a gift; payMethod passes 1 for a
								// purchase, and case 163 of mHandler branches on msg.arg2 with the
								// same meaning.
								liveVideoUtil.liveVideoPay(0,sid,giftid,giftPrice+"",0);
								break;
							case R.id.lvideo_sendgiftAddBtn:		//添加金币
								Intent intent = new Intent();
								intent.setClass(LiveVideoEndActivity.this, GoldRechargeActivity.class);
								// The balance is passed to the recharge screen as a string, and
								// "liveend" as the page to return to.
								intent.putExtra("accountGold", goldCount+"");
								intent.putExtra("pageto", "liveend");
								startActivity(intent);
								break;
							default:
								break;
							}
							
						}
						
					});
				}else{
					Intent intent = new Intent();
					intent.setClass(LiveVideoEndActivity.this,TrainOnlineAccountLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RoundImageView headIV = (RoundImageView) findViewById(R.id.lvideoend_headIV);
		ImageLoader il = ImageLoader.getInstance(this);
		// Loads the anchor image from the "endImg" extra, falling back to the default avatar.
		il.load(headIV, getIntent().getStringExtra("endImg"), R.drawable.icon_default_avatar_nor, "1", true);
		
		gridView = (MyGridView) findViewById(R.id.lvideoend_gridview);
		gridView.setFocusable(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				String isPay = dataList.get(position).get("is_pay");
				
				// With no network, a DialogUtils dialog offering settings or cancel is shown, and
				// its handler is mHandler.
				if (!checkNet(LiveVideoEndActivity.this)) {
					DialogUtils dialogUtils = new DialogUtils(LiveVideoEndActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				} else {
					// Paid videos ("is_pay" equal to "1") go through isPay and a payment check;
					// all others are loaded directly by id and sid.
					if(isPay!=null && !"".equals(isPay) && "1".equals(isPay)){
						isPay(position);
					}else{
						LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoEndActivity.this, mHandler);
						liveVideoUtil.loadLiveVideo(dataList.get(position).get("id"),dataList.get(position).get("sid"));
					}
				}
			}
		});
		
		// Requests the video list; the grid has no adapter until initDatas runs from mHandler's
		// case 158.
		LiveVideoUtil liveVideoUtil = new LiveVideoUtil(this, mHandler);
		liveVideoUtil.loadLiveVideoLogout();
	}
	
	/**
	 * 解析数据
	 * @param jsonStr
	 */
	private void initDatas(String jsonStr){
		// Only a reply with status 1 and a non-empty data array fills the grid. If any item lacks
		// one of the eleven keys, getString throws, the catch stops the loop, and the rows already
		// added stay in dataList while no adapter is set.
		if(jsonStr != null && !"".equals(jsonStr)){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int status = jsonObject.getInt("status");
				if(status == 1){
					String dataStrs = jsonObject.getString("data");
					if(dataStrs != null && !"".equals(dataStrs)){
						JSONArray jsonArray = new JSONArray(dataStrs);
						if(jsonArray.length() > 0){
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jsonObj = (JSONObject) jsonArray.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("id", jsonObj.getString("id"));
								map.put("aname", jsonObj.getString("aname"));
								map.put("img", jsonObj.getString("img"));
								map.put("style", jsonObj.getString("style"));
								map.put("category_id", jsonObj.getString("category_id"));
								map.put("pnum", jsonObj.getString("pnum"));
								map.put("is_live", jsonObj.getString("is_live"));
								map.put("is_pay", jsonObj.getString("is_pay"));
								map.put("price", jsonObj.getString("price"));
								map.put("sid", jsonObj.getString("sid"));
								map.put("gid", jsonObj.getString("gid"));
								dataList.add(map);
							}

							// A new adapter over the shared dataList is set on each successful
							// parse; rows from earlier calls remain because dataList is appended
							// to, not cleared.
							mAdapter = new LiveVideoPageAdapter(
									dataList,
									this,
									1);
							gridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 判断网络
	 * @param context
	 */
	private boolean checkNet(Context context) {
		NetWorkUtils NetWorkUtils = new NetWorkUtils();
		// Either an empty string or null from isWifiConnected counts as no network.
		String netWorkStr = NetWorkUtils.isWifiConnected(context);
		//如果 网络连接错误
		if ("".equals(netWorkStr) || netWorkStr == null) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * activity, so handleMessage runs there and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 158:
				initDatas((String)msg.obj);
				
				break;
			// On status 1 it opens LiveVideoActivity with the whole reply plus url, style, id and
			// totime from "data", then finishes this screen; any other status does nothing.
			case 154:
				String resultStr = (String) msg.obj;
				if(resultStr!=null && !"".equals(resultStr)){
					try {
						JSONObject resultObj = new JSONObject(resultStr);
						int status = resultObj.getInt("status");
						//请求成功 
						if (1 == status) {
							//进入视频页面
							Intent intents = new Intent();
							intents.setClass(LiveVideoEndActivity.this,LiveVideoActivity.class);
							intents.putExtra("dataStr", resultStr);
							JSONObject urlobj = new JSONObject(resultObj.getString("data"));
							intents.putExtra("url", urlobj.getString("url"));
							intents.putExtra("style", urlobj.getString("style"));
							intents.putExtra("id", urlobj.getString("id"));
							intents.putExtra("totime", urlobj.getString("totime"));
							startActivity(intents);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
				
			// msg.arg1 is read as the grid position that isPay passed to liveVideoCheckPay. If the
			// reply says is_pay is "1", the video loads at once; otherwise the pay dialog is shown
			// for that position.
			case 161:					//检查付费
				String checkStr = (String) msg.obj;
				if(checkStr!=null && !"".equals(checkStr)){
					try {
						JSONObject checkObj = new JSONObject(checkStr);
						int status = checkObj.getInt("status");
						//请求成功 
						if (1 == status) {
							JSONObject dataObj = new JSONObject(checkObj.getString("data"));
								if(dataObj!=null && "1".equals(dataObj.getString("is_pay"))){
									LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoEndActivity.this, mHandler);
									liveVideoUtil.loadLiveVideo(dataList.get(msg.arg1).get("id"),dataList.get(msg.arg1).get("sid"));
								}else{
									showPayDialog(msg.arg1);
								}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed check reply is reported as a payment failure.
						ShowMessage.showToast(LiveVideoEndActivity.this,"付费失败，请重试");
					}
				}
				
				break;
			case 162:
				ShowMessage.showToast(LiveVideoEndActivity.this,"付费失败，请重试");
				break;
			// msg.arg2 selects the branch, 0 for a gift and anything else for a purchase, and
			// msg.arg1 is the grid position used after a purchase.
			case 163:							//购买以及打赏
				String res = (String) msg.obj;
				int type = msg.arg2;				//0为打赏   1为付费
				if(type == 0){
					try {
						JSONObject payObj = new JSONObject(res);
						int status = payObj.getInt("status");
						if(1==status){
							JSONObject dataObj = new JSONObject(payObj.getString("data"));
							// The balance may carry decimals and is truncated: "12.8" is parsed as
							// a double and cast to 12, while "30" goes through parseInt as 30.
							if(dataObj.getString("balance").contains(".")){
								goldCount = (int)Double.parseDouble(dataObj.getString("balance"));
							}else{
								goldCount = Integer.parseInt(dataObj.getString("balance"));
							}
							ShowMessage.showToast(LiveVideoEndActivity.this,"打赏成功！");
						}else if (-1 != status && -2 != status && -9 != status) {
							ShowMessage.showToast(LiveVideoEndActivity.this,"打赏失败，请重试");
						}else {
							ShowMessage.showToast(LiveVideoEndActivity.this,payObj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						// the video is unlocked only when the payment went through
						if(1 == new JSONObject(res).getInt("status")){
							LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoEndActivity.this, mHandler);
							liveVideoUtil.loadLiveVideo(dataList.get(msg.arg1).get("id"),dataList.get(msg.arg1).get("sid"));
						}else{
							ShowMessage.showToast(LiveVideoEndActivity.this,"付费失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				break;
				
			case 164:				//打赏失败
				ShowMessage.showToast(LiveVideoEndActivity.this,"打赏失败，请重试");
				break;
			case 5:
				// Sends a user-action record with only the page URL set, unlike onResume, which
				// also sets type and pid.
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setPageurl("/live/end");
				UserActionUtil.sendUserActionGame(LiveVideoEndActivity.this,userActionGame, 5);
				break;
				
				
			case 95:
				String userData = (String) msg.obj;
				// Catches Exception rather than only JSONException, so a NumberFormatException
				// thrown from saveData's balance parsing also ends here.
				try {
					JSONObject loginObj = new JSONObject(userData);
					int status = loginObj.getInt("status");
					if(1==status){
						saveData(loginObj.getString("data"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Each time the screen returns to the foreground, a page-view record for "/live/end" is
		// sent with type "0" and pid "0".
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("0");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/live/end");
		UserActionUtil.sendUserActionGame(this,userActionGame, 5);
		super.onResume();
	}
	
	/**
	 * 解析礼物数据
	 */
	private void setGiftList(){
		try {
			// A malformed gift string is caught, leaving in giftList whatever gifts were parsed
			// before the failure.
			String giftStr = getIntent().getStringExtra("giftStr");
			JSONArray giftArray = new JSONArray(giftStr);
			if(giftArray.length()>0){
				for (int i = 0; i < giftArray.length(); i++) {
					JSONObject giftObj = giftArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", giftObj.getString("id"));
					map.put("name", giftObj.getString("name"));
					map.put("img", giftObj.getString("img"));
					map.put("price", giftObj.getString("price"));
					giftList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 转px
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2Px(float dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 360dp at density 2.0 gives
		// 720.5, which becomes 720.
		return (int) (dp * scale + 0.5f);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared here so the static field stops pointing at this instance after destruction.
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * 是否付费
	 * @param position
	 */
	private void isPay(int position){
		String phoneStr = new SharedPreferenceUtils(this).getValue("userinfo", "phoneStr", "");
		// Logged-in users get a payment check for the row's sid, carrying the position; users
		// without a stored phone number are sent to login.
		if(phoneStr!=null && !"".equals(phoneStr)){
			LiveVideoUtil liveVideoUtil = new LiveVideoUtil(this, mHandler);
			liveVideoUtil.liveVideoCheckPay(position, dataList.get(position).get("sid"));
		}else{
			Intent intent = new Intent();
			intent.setClass(LiveVideoEndActivity.this,TrainOnlineAccountLoginActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 是否付费dialog
	 * @param position
	 */
	private void showPayDialog(final int position){
		// Any showing dialog is dismissed first, the dialog is created only once, and each call
		// ends with it showing again.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		// show() runs before setContentView, because the AlertDialog builds its own content when
		// first shown; setting the layout afterwards replaces that with livevideo_paydialog.
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		// A fully transparent background lets the layout's own shape show without the default
		// dialog frame.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		window.setBackgroundDrawable(dw);
		window.setContentView(R.layout.livevideo_paydialog);
		// 为 支付按钮设置点击监听事件
		LinearLayout payBtn = (LinearLayout) window.findViewById(R.id.livevideo_paydialog_Btn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pays for the same position the dialog was opened with, then closes the dialog.
				payMethod(position);
				alertDialog.dismiss();
			}
		});
		LinearLayout closeBtn = (LinearLayout) window.findViewById(R.id.livevideo_payCloseBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 付款方式
	 * @param position
	 */
	private void payMethod(int position){
		int price;
		// Prices are truncated like balances: "9.9" becomes 9. With goldCount 10, 10 >= 9 starts a
		// purchase with the row's sid and gid; with goldCount 5 the recharge screen opens instead.
		if(dataList.get(position).get("price").contains(".")){
			price= (int) Double.parseDouble(dataList.get(position).get("price"));
		}else{
			price= Integer.parseInt(dataList.get(position).get("price"));
		}
		if(goldCount>=price){
			LiveVideoUtil liveVideoUtil = new LiveVideoUtil(LiveVideoEndActivity.this, mHandler);
			liveVideoUtil.liveVideoPay(position, dataList.get(position).get("sid"), dataList.get(position).get("gid"),price+"", 1);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, GoldRechargeActivity.class);
			intent.putExtra("accountGold", goldCount+"");
			intent.putExtra("pageto", "liveend");
			startActivity(intent);
		}
	}
	
	/**
	 * 更新金币
	 */
	public void updataGold(){
		// User information is requested only when a phone number is stored; goldCount changes only
		// when saveData later parses a balance.
		String phoneStr = new SharedPreferenceUtils(this).getValue("userinfo", "phoneStr", "");
		if(phoneStr!=null && !"".equals(phoneStr)){
			TrainOnlineUserUtils onlineUserUtils = new TrainOnlineUserUtils(this, mHandler);
			onlineUserUtils.getUserInformation();
		}
	}
	
	/**
	 * 保存数据
	 * @param userStr
	 */
	private void saveData(String userStr){
		// Each field is saved only when its key appears in the raw text and its value is neither
		// empty nor the literal "null". Because contains checks the whole raw string, a key name
		// found inside another value passes; getString then throws on the absent key, and the
		// catch skips every later field.
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(this);
		try {
			JSONObject jsonObject = new JSONObject(userStr);
			// 保存guid
			if (userStr.contains("guid") && jsonObject.getString("guid")!=null && !"".equals(jsonObject.getString("guid")) && !"null".equals(jsonObject.getString("guid"))) {
				shaUtils.saveStringValue("userinfo", "guid",jsonObject.getString("guid"));
			}
			
			// 保存phoneStr
			if (userStr.contains("phoneno") && jsonObject.getString("phoneno")!=null && !"".equals(jsonObject.getString("phoneno")) && !"null".equals(jsonObject.getString("phoneno"))) {
				shaUtils.saveStringValue("userinfo", "phoneStr",jsonObject.getString("phoneno"));
			}
			
			// 保存积分
			if (userStr.contains("points") && jsonObject.getString("points")!=null && !"".equals(jsonObject.getString("points")) && !"null".equals(jsonObject.getString("points"))) {
				shaUtils.saveStringValue("userinfo", "points", jsonObject.getString("points"));
			}
			
			// 保存头像url
			if (userStr.contains("face") && jsonObject.getString("face")!=null && !"".equals(jsonObject.getString("face")) && !"null".equals(jsonObject.getString("face"))) {
				shaUtils.saveStringValue("userinfo", "faceurl",jsonObject.getString("face"));
			}
			
			// 保存性别
			if (userStr.contains("sex") && jsonObject.getString("sex")!=null && !"".equals(jsonObject.getString("sex")) && !"null".equals(jsonObject.getString("sex"))) {
				shaUtils.saveStringValue("userinfo", "sexStr",jsonObject.getString("sex"));
			}
			
			// 保存乐众id
			if (userStr.contains("lzid") && jsonObject.getString("lzid")!=null && !"".equals(jsonObject.getString("lzid")) && !"null".equals(jsonObject.getString("lzid"))) {
				shaUtils.saveStringValue("userinfo", "lzid",jsonObject.getString("lzid"));
			}
			
			// 保存nickname
			if ((userStr.contains("nickname") && userStr.contains("nickname")) && jsonObject.getString("nickname")!=null && !"".equals(jsonObject.getString("nickname")) && !"null".equals(jsonObject.getString("nickname"))) {
				shaUtils.saveStringValue("userinfo", "nickname",jsonObject.getString("nickname"));
			}

			// 保存金币
			if ((userStr.contains("balance") && userStr.contains("balance")) && jsonObject.getString("balance")!=null && !"".equals(jsonObject.getString("balance")) && !"null".equals(jsonObject.getString("balance"))) {
				shaUtils.saveStringValue("userinfo", "balance",jsonObject.getString("balance"));
				if(jsonObject.getString("balance").contains(".")){
					goldCount = (int)Double.parseDouble(jsonObject.getString("balance"));
				}else{
					goldCount = Integer.parseInt(jsonObject.getString("balance"));
				}
			}
			
			// 保存商家
			if ((userStr.contains("merchant") && userStr.contains("merchant")) && jsonObject.getString("merchant")!=null && !"".equals(jsonObject.getString("merchant")) && !"null".equals(jsonObject.getString("merchant"))) {
				JSONObject merObj = new JSONObject(jsonObject.getString("merchant"));
				//0 为普通用户，1为商家
				if("1".equals(merObj.getString("ismerchant"))){
					shaUtils.saveStringValue("userinfo","merchant","1");
					shaUtils.saveStringValue("userinfo","merchantheader",merObj.getString("header"));
					shaUtils.saveStringValue("userinfo","merchantname",merObj.getString("name"));
					shaUtils.saveStringValue("userinfo","merchantaddr",merObj.getString("address"));
					shaUtils.saveStringValue("userinfo","merchantstar",merObj.getString("star"));
					shaUtils.saveStringValue("userinfo","merchantid",merObj.getString("id"));
				}else{
					shaUtils.saveStringValue("userinfo","merchant","0");
				}
			}else{
				shaUtils.saveStringValue("userinfo","merchant","0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
