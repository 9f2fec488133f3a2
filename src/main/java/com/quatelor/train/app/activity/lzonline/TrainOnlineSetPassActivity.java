/*
 * Lets the user choose a password of 6 to 14 characters and submit it, either as a password reset
 * (the "modes" extra is "2") or as the last step of registration. The text watcher keeps the
 * submit button disabled until the length is in range and cuts longer input back to 14 characters.
 * A click shows a waiting dialog and passes phone, password and mode to TrainOnlineLoginUtils,
 * whose replies arrive in mHandler. On success, reset mode closes the forgot-password screen and
 * opens account login; registration mode stores the session id, phone and password, sends a socket
 * login and calls gotoMine. The static intance field lets other screens reach the live activity
 * and is cleared in onDestroy.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.socket.TrainOnlineMessageService;

import org.json.JSONObject;

public class TrainOnlineSetPassActivity extends BaseActivity implements View.OnClickListener,ServiceConnection{

	/**
	 * Set in onCreate; onDestroy clears it only if it still points at this instance, so a newer
	 * instance's reference is not lost.
	 */
	public static TrainOnlineSetPassActivity intance;
	private EditText pwdET;
	private Button submitBtn;
	private String username;
	/**
	 * Filled by onServiceConnected; while it is null, the socket login goes out as a broadcast
	 * instead.
	 */
	private TrainOnlineMessageService.MessageBoundService boundService;
	
	private TrainOnlineLoginUtils loginServiceUtil;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays 0 on API 21 and above, where the layout is drawn under a transparent status bar;
		// on older versions it becomes 55dp in pixels and overrides the title bar height.
		int titleHight=0;
		if(Build.VERSION.SDK_INT >=21){
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight=GetUserInfo.dp2Px(this, 55.0F);
		}
		setContentView(R.layout.trainonline_setpwd);
		if(titleHight>0){
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params=layout.getLayoutParams();
			params.height=titleHight;
			layout.setLayoutParams(params);
		}
		intance = this;
		initView();
	}
	
	public void initView(){
		if(loginServiceUtil==null){
			// Created only once and given mHandler, so results of setPwd are handled in
			// mHandler.handleMessage below.
			loginServiceUtil=new TrainOnlineLoginUtils(this, mHandler);
		}
		findViewById(R.id.trainonline_setpwdBackBtn).setOnClickListener(this);//返回按钮
		
		submitBtn=(Button)findViewById(R.id.trainonline_setpwd_submitBtn);
		submitBtn.setOnClickListener(this);//提交按钮
		// Stays disabled until the watcher sees at least 6 characters.
		submitBtn.setClickable(false);
		pwdET=(EditText)findViewById(R.id.trainonline_setpwd_passwdET);//密码
		
		pwdET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Under 6 characters disables the button. Over 14 cuts the text: pasting 16
				// characters leaves the first 14, and that setText runs this watcher again with
				// length 14, which takes the enabling branch.
				if (s.length() < 6) {
					submitBtn.setClickable(false);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				} else if(s.length()>14){
					pwdET.clearFocus();
					pwdET.setText(pwdET.getText().subSequence(0, 14));
					ShowMessage.showToast(TrainOnlineSetPassActivity.this, "密码为6-14位");
				}else{
					if(pwdET.getText().toString() != null && !"".equals(pwdET.getText().toString())){
						submitBtn.setClickable(true);
						submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					}else{
						ShowMessage.showToast(TrainOnlineSetPassActivity.this, "两次密码不一致");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.trainonline_setpwdBackBtn:
			DeviceUtil.closeKey(intance);
			finish();
			break;
		case R.id.trainonline_setpwd_submitBtn:
			// Both branches make the same call; the mode extra is passed on unchanged, so the
			// reply's meaning depends on it.
			if("2".equals(getIntent().getStringExtra("modes"))){//重置密码
					showWaitingDialog(this ,false);
					loginServiceUtil.setPwd(getIntent().getStringExtra("phones"),pwdET.getText().toString(),getIntent().getStringExtra("modes"));
			}else{//注册时设置密码
					showWaitingDialog(this ,false);
					
					loginServiceUtil.setPwd(getIntent().getStringExtra("phones"),pwdET.getText().toString(),getIntent().getStringExtra("modes"));
			}
			// Disabled after submitting so the request is not sent twice; the failure paths in
			// mHandler enable it again.
			submitBtn.setClickable(false);
			submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
			break;
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the waiting dialog opened on submit.
			cancelWaitingDialog();
			switch (msg.what) {
				case 91:
					try {
						// msg.obj must be a JSON string with status and info; a parse error or a
						// missing key falls into the catch, which re-enables the button.
						String str = (String)msg.obj;
						JSONObject object = new JSONObject(str);
						int status = object.getInt("status");
						String info = object.getString("info");
						if(info==null||"".equals(info)){
							info = "设置密码失败！";
						}
						// Only status 1 counts as success; any other value re-enables the button
						// and shows info.
						if(1==status){
							if("2".equals(getIntent().getStringExtra("modes"))){
								Intent intent = new Intent();
								intent.setClass(TrainOnlineSetPassActivity.this, TrainOnlineAccountLoginActivity.class);
								// Finishes the forgot-password screen if it is still alive, so
								// only the login screen remains from the reset flow.
								if(TrainOnlineForgetPassActivity.intance!=null){
									TrainOnlineForgetPassActivity.intance.finish();
								}
								startActivity(intent);
								finish();
							}else{
								// data is a JSON string nested inside the reply; its sId is stored
								// with the phone and password under the "userinfo" preferences.
								JSONObject dataObject = new JSONObject(object.getString("data"));
								SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(TrainOnlineSetPassActivity.this);
				
								sharedPreferenceUtils.saveStringValue("userinfo", "sId", dataObject.getString("sId"));	
	
								sharedPreferenceUtils.saveStringValue("userinfo", "phoneStr", getIntent().getStringExtra("phones"));		
								sharedPreferenceUtils.saveStringValue("userinfo", "passwd", pwdET.getText().toString());		
								
								NetWorkUtils.openNetWork(TrainOnlineSetPassActivity.this);
								//提交socket登陆信息
								if(boundService!=null){
									boundService.sendMessage(TrainOnlineMessageService.getSocketLoginReq());
								}else{
									
									Intent intent = new Intent();
									intent.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
									intent.putExtra("socket_state", "login");
									intent.putExtra("login", GetUserInfo.getSocketLoginReq(TrainOnlineSetPassActivity.this));
									sendBroadcast(intent);
								}
								if(getIntent().getStringExtra("actionpage")!=null&&!"".equals(getIntent().getStringExtra("actionpage"))){
									"findlist".equals(getIntent().getStringExtra("actionpage"));
								}
								DeviceUtil.hideSoftKeyBoard(TrainOnlineSetPassActivity.this);
								String urlType=getIntent().getStringExtra("url");
								// A non-empty url extra makes the list screen reload, if one
								// exists.
								if(urlType!=null&&!"".equals(urlType)){
									if(TrainOnlineListActivity.instance!=null){
										TrainOnlineListActivity.instance.reloadView();
									}
								}
								
								loginServiceUtil.gotoMine();
							}
						}else{
							submitBtn.setClickable(true);
							submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
							ShowMessage.showToast(TrainOnlineSetPassActivity.this, info);
						}
					} catch (Exception e) {
						e.printStackTrace();
						submitBtn.setClickable(true);
						submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
						ShowMessage.showToast(TrainOnlineSetPassActivity.this, "设置密码失败！");
					}
					break;
				// Treated as failure with no reply body: the button is re-enabled and a generic
				// message is shown.
				case 92:
					submitBtn.setClickable(true);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					ShowMessage.showToast(TrainOnlineSetPassActivity.this, "设置密码失败！");
					
					break;
		}
	}

	};

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the binder is the service's MessageBoundService; any other binder type throws
		// ClassCastException.
		boundService = (TrainOnlineMessageService.MessageBoundService) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		boundService = null;
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        if(intance==this){
            intance=null;
        }
    }  

}
