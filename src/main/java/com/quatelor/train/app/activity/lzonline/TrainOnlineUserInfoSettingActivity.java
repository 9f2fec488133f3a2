/*
 * Runs the settings screen of the online training app. It shows a version label, three on/off
 * switches stored under the "userinfo" preferences, a cache-clear row, an about row and a
 * version-check row. onCreate prepares the window and then calls initView, which loads each stored
 * switch value into a field and sets the matching icon. onClick flips those fields and writes them
 * back, so each field and its stored value must stay in step. Cache clearing runs through mHandler
 * message 1, and the version check compares a stored server version with the installed
 * versionCode.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.RhUpdateService;
import com.quatelor.train.app.util.ClearCacheUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.text.DecimalFormat;
import java.util.Timer;

public class TrainOnlineUserInfoSettingActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private FrameLayout clearcache;//清除缓存
	private FrameLayout aboutlizi;//关于力智
	private FrameLayout versionlizi;//版本检测
	private Timer timer;
	private SharedPreferenceUtils shaUtils;
	
	public  static final String USER_SETTING_FLOW="acceptflow";
	public  static final String USER_SETTING_MSG="acceptnewmessage";
	public  static final String USER_SETTING_NFDETAIL="acceptnotificationdetail";
	
	private ImageView acceptFlow;//接受流量展示
	private ImageView acceptNewMessage;//接受新消息
	private ImageView acceptNotificationDetail;//通知详情

	/**
	 * Mirrors the stored "showimg" value: 0 shows the closed icon and any other value the open
	 * one. newmsg and msgDetail follow the same rule for their own keys.
	 */
	private int accept;
	private int newmsg;
	private int msgDetail;
   
	/**
	 * Created while the activity is constructed, so messages are handled on that thread. Only
	 * message 1 is acted on; other codes fall through to default.
	 */
	private Handler mHandler = new Handler()
	{
	    @Override
	    public void handleMessage(Message msg) 
	    {
			switch (msg.what)
			{
			case 1:
				try {
					// The size is read before anything is deleted, so the toast reports the space
					// freed; reading it afterwards would report the leftover size.
					String size = ClearCacheUtil.getCacheSize(TrainOnlineUserInfoSettingActivity.this);
					ClearCacheUtil.deleteCache(TrainOnlineUserInfoSettingActivity.this);
					String imgPath;
					// The image cache folder sits under external storage when it is mounted,
					// otherwise under the system root directory.
					String sdStatus = Environment.getExternalStorageState();
					if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
						imgPath = Environment.getExternalStorageDirectory().getPath();
					}else{
						imgPath = Environment.getRootDirectory().getPath();
					}
					ClearCacheUtil.deleteFolderFile(imgPath+"/"+"quatelor/imgCache/",true);
					Toast.makeText(TrainOnlineUserInfoSettingActivity.this, "成功清除" + size + "空间", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					// The message comes from sendEmptyMessage, so msg.obj is null and the log line
					// shows "null".
					FileUtil.writeExceptionLog("图片缓存异常：\n"+String.valueOf(msg.obj)+"\n", e);
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stays 0 from Lollipop on, where the status bar is transparent and the layout extends
		// under it; older versions get a 55dp title bar converted to pixels.
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)|(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
		} else {
			//标题栏高度
			titleHight = GetUserInfo.dp2Px(TrainOnlineUserInfoSettingActivity.this, 55);
		}

		setContentView(R.layout.trainonline_setting_userinformation);
		// Runs after setContentView because findViewById needs the inflated layout; a height of 0
		// keeps the layout's own title height.
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		mContext = this;
		initView();
	}
	
	
	/**
	 * 初始化设置界面
	 */
	public void initView(){
		// Created lazily here; onClick uses shaUtils, so initView must run before any click.
		if (shaUtils == null) shaUtils = new SharedPreferenceUtils(mContext);
		String veViString=getString(R.string.user_info_setting_versionlizi_value);
		PackageManager pm = getPackageManager();
		try {
			// If the package is not found, the label keeps only the base string with no version
			// name.
			PackageInfo app = pm.getPackageInfo("com.quatelor.train.app", 0);
			veViString=veViString+app.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			FileUtil.writeExceptionLog("Name未找到异常：\n", e);
			e.printStackTrace();
		}
		
		TextView versionTV = (TextView) findViewById(R.id.trainonline_set_versionTV);
		// Pads the build number to two digits, so build 7 gives "07" and the label ends
		// "（041407）"; a missing meta-data key gives "00".
		DecimalFormat df = new DecimalFormat( "00");
		versionTV.setText(veViString+"（0414" + df.format(getBulidFromMetaData()) + "）");

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.trainonline_setBackBtn);
		backBtn.setOnClickListener(this);
		acceptFlow = (ImageView) findViewById(R.id.acceptFlow);
		
		// Default 0, so the image switch starts closed until the user turns it on. The two
		// notification switches below default to 1.
		accept = shaUtils.getValue("userinfo", "showimg", 0);
		if (accept == 0)
		{
			acceptFlow.setImageResource(R.drawable.msg_close);
		}
		else
		{
			acceptFlow.setImageResource(R.drawable.msg_open);
		}
		acceptFlow.setOnClickListener(this);

		acceptNewMessage = (ImageView) findViewById(R.id.acceptNewMessage);

		newmsg = shaUtils.getValue("userinfo", "shownewmsg", 1);
		if (newmsg == 0)
		{
			acceptNewMessage.setImageResource(R.drawable.msg_close);
		}
		else
		{
			acceptNewMessage.setImageResource(R.drawable.msg_open);
		}
		acceptNewMessage.setOnClickListener(this);
		
		acceptNotificationDetail = (ImageView) findViewById(R.id.acceptNotificationDetail);
		msgDetail = shaUtils.getValue("userinfo", "showmsgdetail", 1);
		if (msgDetail == 0)
		{
			acceptNotificationDetail.setImageResource(R.drawable.msg_close);
		}
		else
		{
			acceptNotificationDetail.setImageResource(R.drawable.msg_open);
		}
		acceptNotificationDetail.setOnClickListener(this);
	
		clearcache = (FrameLayout) findViewById(R.id.user_info_setting_clearcache);
		clearcache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts message 1 rather than clearing directly; the work still runs on the
				// handler's thread.
				mHandler.sendEmptyMessage(1);
			}
		});

		aboutlizi=(FrameLayout) findViewById(R.id.user_info_setting_aboutlizi);
		aboutlizi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, TrainOnlineListActivity.class);
				// Passes the relative path "my/about" to TrainOnlineListActivity as its URL extra.
				intent.putExtra("URL", "my/about");
				mContext.startActivity(intent);
			}
		});
		
		versionlizi=(FrameLayout) findViewById(R.id.user_info_setting_versionlizi);
		versionlizi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateVersion();
			}
		});
	}
	
	/**
	 * Example: a stored serverversion of 12 with an installed versionCode of 10 starts
	 * RhUpdateService and shows the update dialog; equal values, or no stored value (default 0),
	 * show the "already latest" toast instead. An empty or non-numeric "appupgrade" makes parseInt
	 * throw after the service has started, and the outer catch only prints the trace.
	 */
	private void updateVersion(){
		try {
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(this);
			PackageManager pm = getPackageManager();   
			int serverversion=shaUtils.getValue("appversion", "serverversion", 0);
			
			PackageInfo app = pm.getPackageInfo("com.quatelor.train.app", 0);
			int appversion=app.versionCode;
			
			String appupgrade=shaUtils.getValue("appversion", "appupgrade", "");
			if (serverversion>appversion)
			{
				
    		Intent downIntent = new Intent(this, RhUpdateService.class);
    		startService(downIntent);
    		DialogUtils dialogUtils = new DialogUtils(this);
    		dialogUtils.updateAppDialog("立即更新", shaUtils.getValue("appversion", "downurl", ""), Integer.parseInt(appupgrade),mHandler);
			} else {
				ShowMessage.showToast(mContext, "该版本已是最新版本");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.trainonline_setBackBtn:
			finish();
			break;
		case  R.id.acceptFlow:
			// Turning the image switch on also sets refuseImg on TrainOnMainNewFragment's static
			// instance when one exists. Turning it off leaves that flag alone.
			if (accept == 0)
			{
				accept = 1;
				acceptFlow.setImageResource(R.drawable.msg_open);
				if (TrainOnMainNewFragment.instance != null) {
					TrainOnMainNewFragment.instance.refuseImg = true;
				}
			}
			else
			{
				accept = 0;
				acceptFlow.setImageResource(R.drawable.msg_close);
			}
			shaUtils.saveIntValue("userinfo", "showimg", accept);
			break;
			
		case  R.id.acceptNewMessage:
			if (newmsg == 0)
			{
				newmsg = 1;
				acceptNewMessage.setImageResource(R.drawable.msg_open);
				ShowMessage.showToast(mContext, "接收通知");
			}
			else
			{
				// Turning notifications off also forces the detail switch off and saves it, so the
				// detail setting is never left on while notifications are off.
				newmsg = 0;
				msgDetail = 0;
				acceptNewMessage.setImageResource(R.drawable.msg_close);
				ShowMessage.showToast(mContext, "关闭通知");
				shaUtils.saveIntValue("userinfo", "showmsgdetail", msgDetail);
				acceptNotificationDetail.setImageResource(R.drawable.msg_close);
			}
			shaUtils.saveIntValue("userinfo", "shownewmsg", newmsg);
			break;
		case  R.id.acceptNotificationDetail:
			// The detail switch does nothing while newmsg is 0, which keeps it tied to the
			// notification switch.
			if (newmsg == 1) {
				
				if (msgDetail == 0)
				{
					msgDetail = 1;
					acceptNotificationDetail.setImageResource(R.drawable.msg_open);
					ShowMessage.showToast(mContext, "显示通知详情");
				}
				else
				{
					msgDetail = 0;
					acceptNotificationDetail.setImageResource(R.drawable.msg_close);
					ShowMessage.showToast(mContext, "不显示通知详情");
				}
				shaUtils.saveIntValue("userinfo", "showmsgdetail", msgDetail);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the integer meta-data key "bulidversion" from the manifest. It returns 0 when the
	 * package lookup fails or when the key is absent, because getInt defaults to 0.
	 */
	public int getBulidFromMetaData() {
		ApplicationInfo appInfo;
		int pid = 0;
		try {
			appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			pid = appInfo.metaData.getInt("bulidversion");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pid;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//用户行为统计用
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/set");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		
	}
}
