/*
 * Lets a user confirm a phone number with an SMS code so the password can be reset. The code
 * button sends a code request through a new TrainOnlineLoginUtils built on mHandler, and the
 * submit button sends the phone and code through loginServiceUtil's forgetPass. Both replies come
 * back to mHandler as message codes, which update msgTV, start the countdown thread or open
 * TrainOnlineSetPassActivity. An SMS receiver registered in initView fills the code box from
 * incoming messages and is unregistered in onDestroy. onCreate must run initView before onResume
 * touches submitBtn.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.pojo.PhoneCode;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.socket.BootBroadcastReceiver;

import org.json.JSONObject;

public class TrainOnlineForgetPassActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set to this activity in onCreate, before initView passes it as the context to
	 * TrainOnlineLoginUtils and DeviceUtil.closeKey.
	 */
	public static Activity intance;
	private RelativeLayout getCodeBtn;
	private EditText phoneET;
	private EditText codeET;
	private Button submitBtn;
	private TextView codeTV;
	/**
	 * Countdown in seconds before another code can be requested. It is reset to 60 each time a
	 * code is sent successfully, and each timer thread copies it when it starts.
	 */
	private volatile int codeTime = 60;
	private TrainOnlineLoginUtils loginServiceUtil;
	private String phoneS;
	private TextView msgTV;
	private BootBroadcastReceiver mSMSBroadcastReceiver;
	/**
	 * The system SMS-received broadcast action that the receiver in initView listens for.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// titleHight stays 0 on Lollipop and later, where the status bar is made transparent and
		// the layout is drawn behind it; on older versions the title bar is given a fixed 55dp
		// height after the layout is inflated.
		int titleHight = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS 
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0);
		}else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_forgetpwd);
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		intance = this;
		
		initView();
	}

	public void initView(){
		//头部标题
		TextView titleTV = (TextView)findViewById(R.id.trainonline_forgetTitleTV);
		// The title and the phone hint both come from the caller's "titleStr" and "hintStr"
		// extras.
		titleTV.setText(getIntent().getStringExtra("titleStr"));
		//返回按钮
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.trainonline_forgetBackBtn);
		backBtn.setOnClickListener(this);
		//手机号码ET
		phoneET = (EditText)findViewById(R.id.trainonline_forgetphoneET);
		phoneET.setHint(getIntent().getStringExtra("hintStr"));
		//验证码ET
		codeET = (EditText)findViewById(R.id.trainonline_forgetcodeET);
		//提交按钮
		submitBtn = (Button)findViewById(R.id.trainonline_forgetBtn);
		//发送验证码
		getCodeBtn = (RelativeLayout)findViewById(R.id.trainonline_forgetCodeBtn);
		codeTV = (TextView)findViewById(R.id.trainonline_forgetCodeTV);
		msgTV = (TextView)findViewById(R.id.trainonline_forgetmsgTV);
		getCodeBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		// A missing "modify" extra defaults to 1, so that caller also takes this path, which reads
		// phoneStr from the static TrainOnlineUserInfoModifyActivity.intance and locks the phone
		// box.
		if(getIntent().getIntExtra("modify", 1) == 1){
			phoneET.setText(TrainOnlineUserInfoModifyActivity.intance.phoneStr);
			phoneET.setEnabled(false);
		}
		
		phoneET.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit becomes clickable only when the phone has exactly 11 characters and the
				// code box is not empty. For example, typing the 11th digit while the code box
				// holds "1234" enables it, and deleting one digit disables it again.
				if(s.length() == 11){
					if(codeET.getText().toString() != null 
							&& !"".equals(codeET.getText().toString())){
						submitBtn.setClickable(true);
						submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					}
				}else{
					submitBtn.setClickable(false);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		codeET.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Applies the same rule from the code box side, so an edit in either box rechecks
				// both. With an 11-character phone and an emptied code box, the button keeps its
				// previous state.
				if(phoneET.getText().toString().length() == 11){
					if(codeET.getText().toString() != null 
							&& !"".equals(codeET.getText().toString())){
						submitBtn.setClickable(true);
						submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					}
				}else{
					submitBtn.setClickable(false);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		//注册广播
		mSMSBroadcastReceiver = new BootBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
        // The receiver is registered at the highest priority here and unregistered in onDestroy,
        // so each instance of the screen owns exactly one registration.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);

        mSMSBroadcastReceiver.setOnReceivedMessageListener(new BootBroadcastReceiver.MessageListener() {  
            @Override  
            public void onReceived(String message) {
                // Whatever GetUserInfo.isNumeric returns for the SMS body is written into the code
                // box, which also runs the code box watcher above.
                codeET.setText(GetUserInfo.isNumeric(message));
            } 
        }); 
		
		// This instance is built once and used only by submit. The code button builds a new
		// instance on each tap, but both report to the same mHandler.
		if(loginServiceUtil == null){
			loginServiceUtil = new TrainOnlineLoginUtils(intance,mHandler); 
		}
	}

	/**
	 * Every message except a countdown tick first dismisses the waiting dialog. 7 and 8 are
	 * handled as the result of the reset request, 87 and 88 as the result of a code request, and 5
	 * as one countdown tick.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 5) cancelWaitingDialog();
			switch (msg.what) {
				case 7:
					try {
						// A status of 1 opens the set-password screen with "modes" set to "2" and
						// the phone saved in phoneS when submit was tapped. Any other status shows
						// the server's "info", or a default message when it is empty. A parse
						// failure or a missing key lands in the catch and shows the network
						// message.
						String loginStr = (String) msg.obj;
						JSONObject loginObj = new JSONObject(loginStr);
						int status = loginObj.getInt("status");

						if (1 == status) {
							Intent intent = new Intent();
							intent.setClass(TrainOnlineForgetPassActivity.this,TrainOnlineSetPassActivity.class);
							intent.putExtra("modes", "2");
							// Of all possible values, "actionpage" is passed on to the next screen
							// only when it is exactly "findlist".
							if(getIntent().getStringExtra("actionpage") != null
									&& !"".equals(getIntent().getStringExtra("actionpage"))
									&& "findlist".equals(getIntent().getStringExtra("actionpage"))){
								intent.putExtra("actionpage", getIntent().getStringExtra("actionpage"));
							}
							intent.putExtra("phones", phoneS);
							startActivity(intent);
						}else{
							String infoStr = loginObj.getString("info");
							if (infoStr == null || "".equals(infoStr)) {
								infoStr = "账号或验证码输入不正确！";
							}
							msgTV.setText(infoStr);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msgTV.setText("当前网络不通畅,请稍后再试");
					}
					break;
				case 8:
					msgTV.setText("当前网络不通畅,请稍后再试");
					break;
				case 5:
					// Each tick shows the remaining seconds it carries in arg1, for example "59S".
					// On a thread's last tick (0) the label is restored and the button can be
					// tapped again.
					if (msg.arg1 > 0) {
						codeTV.setText(msg.arg1 + "S");
					}else{
						codeTV.setText("获取验证码");
						getCodeBtn.setEnabled(true);
					}
					break;
				case 87:
					String loginStr = (String) msg.obj;
					try{
						JSONObject loginObj = new JSONObject(loginStr);
						int status = loginObj.getInt("status");
						// A reply without "info" throws here, so it takes the catch path even if
						// its status was 1.
						String infoStr = loginObj.getString("info");
						if(infoStr == null || "".equals(infoStr)){
							infoStr = "验证码发送失败！";
						}
						getIntent().getIntExtra("modify", 1);
						if (1 == status) {
							getCodeBtn.setEnabled(false);
							// codeTime is reset before startTimer because the new thread copies
							// the value when it starts. The lock guards the write against a timer
							// thread reading it.
							synchronized (TrainOnlineForgetPassActivity.this) { codeTime = 60; }
							startTimer();
							UserActionGame userActionGame = new UserActionGame();
							userActionGame.setType("905");
							userActionGame.setPid("0");
							userActionGame.setPageurl("/member/sms");
							if(TrainOnMainNewFragment.instance != null){
								userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
								userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
							}
							// The code-sent event is reported with type "905", while the tap
							// itself reported "904".
							UserActionUtil.sendUserActionGame(TrainOnlineForgetPassActivity.this,
									userActionGame, 5);
						}else{
							getCodeBtn.setEnabled(true);
						}
						msgTV.setText(infoStr);
					}catch(Exception e){
						e.printStackTrace();
						getCodeBtn.setEnabled(true);
						msgTV.setText("获取验证码失败！");
					}
					break;
				case 88:
					getCodeBtn.setEnabled(true);
					msgTV.setText("获取验证码失败！");
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.trainonline_forgetBackBtn:
				DeviceUtil.closeKey(intance);
				finish();
			break;
			case R.id.trainonline_forgetCodeBtn:{
				String phoneStr = phoneET.getText().toString();
				// Spaces are removed before the length check, so "138 0000 0000" counts as 11
				// characters and is sent without its spaces.
				phoneStr = phoneStr.replace(" ", "");
				if(phoneStr != null && !"".equals(phoneStr) && phoneStr.length() == 11){
					TrainOnlineLoginUtils loginUtils = new TrainOnlineLoginUtils(intance,mHandler);
					loginUtils.getCode(new PhoneCode(phoneStr, 3));
					showWaitingDialog(this, false);
					// The button is disabled at once so repeated taps can't send more requests. It
					// is enabled again by reply 88, a failed 87, or the countdown's final tick.
					getCodeBtn.setEnabled(false);
					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setType("904");
					userActionGame.setPid("0");
					userActionGame.setPageurl("/member/sms");
					if(TrainOnMainNewFragment.instance != null){
						userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
						userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
					}
					UserActionUtil.sendUserActionGame(this, userActionGame, 5);
				}else{
					DialogUtils dialogUtils = new DialogUtils(this);
					dialogUtils.getSingleButtonDialog(this, "手机号格式不正确，请重新输入");
				}
			}
			break;
			case R.id.trainonline_forgetBtn:
				// phoneS is kept in a field because the reply to this request, message 7, passes
				// it on to the set-password screen.
				phoneS = phoneET.getText().toString();
				phoneS = phoneS.replace(" ", "");
				String codeS = codeET.getText().toString();
				codeS = codeS.replace(" ", "");
				if(phoneS != null && !"".equals(phoneS) && phoneS.length() == 11
						&& codeS != null && !"".equals(codeS)){
					loginServiceUtil.forgetPass(phoneS, 
							codeS);
					// Submit stays unclickable until a text watcher or onResume makes it clickable
					// again.
					submitBtn.setClickable(false);
					showWaitingDialog(this, false);
				}
			break;
		}
	}
	
	/**
	 * Background thread that counts its own copy of codeTime down once a second and posts message 5
	 * with the value in arg1 for each step. From 60 it posts about 61 ticks, with the last one sent
	 * at 0.
	 */
	private void startTimer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int time = codeTime;
				// The loop posts time values from the starting copy down to 0, one per iteration.
				// An interrupted sleep is only printed, so that tick arrives early.
				while(time > -1){
					try {
						Thread.currentThread();
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// obtainMessage puts the remaining seconds in arg1. The handler runs on the
					// main thread, so codeTV is updated there and not on this thread.
					mHandler.sendMessage(mHandler.obtainMessage(5, time, 0));
					time--;
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// The unregister call matches the registerReceiver call in initView. It runs before
		// super.onDestroy.
		unregisterReceiver(mSMSBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// The submit button is enabled on every resume, including the return from the
		// set-password screen. The code button is left to the countdown and the code replies.
		submitBtn.setClickable(true);
		super.onResume();
	}
	
}
