/*
 * Shows a start screen with three images; the top and middle ones lead to other activities, and
 * all three can be replaced by remote pictures. initView sets default drawables and starts a
 * SwitchUtil check that replies through handler. Message 1 carries JSON whose "ppt" entries pick a
 * slot by "orderby"; message 2 restores the defaults. An entry for slot 4 stores imageUrl and
 * actionUrl and posts adRunnable. showAdDialog builds the ad dialog on the static current
 * instance, which onCreate sets and onDestroy clears.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.SwitchUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchActivity extends Activity implements OnClickListener{

	/**
	 * Live instance, set in onCreate and cleared in onDestroy. showAdDialog uses it as the
	 * dialog's owner, so it must be non-null whenever the ad is shown.
	 */
	public static SwitchActivity current = null;
	private Context context;
	LoadingDialog loadingDialog = null;
	String imageUrl; //图片地址
	String actionUrl; //图片行为地址
	Dialog adDialog = null;
	ImageView topImage;
	ImageView middleImage;
	ImageView bottomImage;
	/**
	 * Binds the three images and wires clicks on the top and middle ones only. It then starts the
	 * remote image check with handler as the reply channel.
	 */
	private void initView(){

		topImage=(ImageView)this.findViewById(R.id.switch_topIV);
		middleImage=(ImageView)this.findViewById(R.id.switch_middleIV);
		bottomImage=(ImageView)this.findViewById(R.id.switch_bottomIV);
		topImage.setOnClickListener(this);
		middleImage.setOnClickListener(this);
		// The loading dialog is created once and is only dismissed by handler; nothing here shows
		// it.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
		}
		SwitchUtil taskHelper = new SwitchUtil(handler,this);
		taskHelper.checkSwitchImg();
		// Defaults are set after the check starts. A later message 1 replaces them slot by slot,
		// and message 2 sets them again.
		topImage.setImageResource(R.drawable.switch_03);
		middleImage.setImageResource(R.drawable.switch_06);
		bottomImage.setImageResource(R.drawable.switch_08);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1: msg.obj is the JSON text. A null or empty reply leaves the default
				// images in place.
				String strData = (String)msg.obj;
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				if(strData ==null || "".equals(strData)){
					break;
				}
				try{
					// Example:
					// {"ppt":[{"orderby":"1","imgurl":"a.png"},{"orderby":"4","imgurl":"b.png","actionurl":"/x"}]}
					// loads a.png into the top image and queues the ad for b.png with action /x. A
					// missing "ppt", "orderby", "imgurl" or slot-4 "actionurl" key throws
					// JSONException, which skips the remaining entries. Images already requested
					// stay.
					JSONObject serializ = new JSONObject(strData);
					String ppt = serializ.getString("ppt");
					JSONArray pptArray = new JSONArray(ppt);
					ImageLoader mImageFetcher = ImageLoader.getInstance(SwitchActivity.this);
					for (int i = 0; i < pptArray.length();i++) {
						JSONObject  pptObj = (JSONObject) pptArray.get(i);
						String content = pptObj.getString("orderby");
						 
						// Entries with an empty orderby, or a value other than 1 to 4, are
						// ignored.
						if(content == null || "".equals(content)){

						}else{
							if("1".equals(content)){
								//加载topImage
								mImageFetcher.loadImage(topImage, pptObj.getString("imgurl"),R.drawable.switch_03);
							}else if("2".equals(content)){
								//加载
								mImageFetcher.loadImage(middleImage,pptObj.getString("imgurl"), R.drawable.switch_06);
							}else if("3".equals(content)){
								//加载
								mImageFetcher.loadImage(bottomImage, pptObj.getString("imgurl"),R.drawable.switch_08);
							}else if("4".equals(content)){
								// Slot 4 is the ad. An empty image URL shows nothing. Otherwise
								// both URLs are kept in fields and the dialog work is posted to
								// run after this message finishes.
								if(pptObj.getString("imgurl") == null || "".equals(pptObj.getString("imgurl"))){
									
								}else{
									imageUrl = pptObj.getString("imgurl");
									actionUrl = pptObj.getString("actionurl");
									handler.post(adRunnable);
								}
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			// Message 2: the check gave no data, so the default drawables are put back.
			case 2:
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				topImage.setImageResource(R.drawable.switch_03);
				middleImage.setImageResource(R.drawable.switch_06);
				bottomImage.setImageResource(R.drawable.switch_08);
				break;
			default:
				break;
			} 
		}
	};
	
	/**
	 * Posted for slot 4 and removed in onDestroy, so it cannot run after the activity is gone.
	 */
	Runnable adRunnable = new ShowAdRunnable(this);
	/**
	 * Closes the game screen if one is open and reports the visit with type code 505 from page
	 * /start. It then opens WXEntryActivity with the fixed game portal base followed by url, and
	 * finishes this screen.
	 */
	final void openUrl(String url){
		if(TrainGameMainActivity.instance != null)
			TrainGameMainActivity.instance.finish();
		
		String reportPage = "505";
		UserActionGame statParams = new UserActionGame();
	    statParams.setType(reportPage);
		statParams.setPid("0");
		statParams.setPageurl("/start");// 设置上一次访问页面
		UserActionUtil.sendUserActionGame(this,statParams,0);
		Intent intent = new Intent();
		String gtra = "http://game.portal.example";
		intent.putExtra("URL", gtra+url);
		intent.setClass(this, WXEntryActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Content is set only after show(), because an AlertDialog installs its own layout when first
	 * shown. The button and the image both get listeners holding actionUrl, and the close area
	 * gets its own. A failure while building is logged, and the steps after it are skipped.
	 */
	final void showAdDialog(String imgUrl, String actionUrl){
		try{
			adDialog = new AlertDialog.Builder(current).create();
			adDialog.show();
			adDialog.setCanceledOnTouchOutside(false);
			Window window = adDialog.getWindow();
			window.setContentView(R.layout.switch_ad);
	
			ImageView image = (ImageView)window.findViewById(R.id.switch_ad_iv);
			ImageLoader.getInstance(this).loadImage( image ,imgUrl,R.drawable.ly);
			
			LinearLayout okBtn = (LinearLayout)window.findViewById(R.id.switch_ad_btn);
			okBtn.setOnClickListener(new AdButtonClickListener(this, actionUrl) );
			image.setOnClickListener(new AdImageClickListener(this, actionUrl) );
			
			RelativeLayout closeBtn = (RelativeLayout)window.findViewById(R.id.notice_closeBtn);
			closeBtn.setOnClickListener(new AdCloseClickListener(this) );
		}catch(Exception e1){
			Log.e("info", e1.getMessage());
		}
	}
	
	@Override
	public void onBackPressed() {
		DialogUtils exitDialog = new DialogUtils(this);
		exitDialog.showAlertDialog(this, true,"温馨提示", "", "您即将退出应用", null);
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Top image: opens MainFragmentNew and finishes, so back does not return here.
		case R.id.switch_topIV:
			
			Intent i=new Intent(context,MainFragmentNew.class);
			startActivity(i);
			SwitchActivity.this.finish();
			
			break;
			
		// Middle image: reports type 1 with pid 1 from /start before opening the game screen. The
		// case then runs into default, which only breaks.
		case R.id.switch_middleIV:
		
		    String reportPage = "1";
			UserActionGame statParams2 = new UserActionGame();
			statParams2.setType(reportPage);
			statParams2.setPid("1");
			statParams2.setPageurl("/start");// 设置上一次访问页面
		    UserActionUtil.sendUserActionGame(this,statParams2,0);
		    
			Intent intent=new Intent(context,TrainGameMainActivity.class);
			startActivity(intent);
			SwitchActivity.this.finish();
			
		default:
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_home);
		context = this;
		// current is set before initView starts the image check, so the dialog owner exists
		// whenever the ad is posted.
		current = this;
		this.initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a queued ad so no dialog is built for a destroyed activity.
		handler.removeCallbacks(adRunnable);
		// Cleared only if no newer instance has taken the slot.
		if (current == this) {
			current = null;
		}
	};
}
