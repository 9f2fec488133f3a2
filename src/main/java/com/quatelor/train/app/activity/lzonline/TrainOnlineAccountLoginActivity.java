/*
 * Logs a user in with phone number and password, then fans the new session out to the rest of the
 * app. Text watchers make the submit button clickable only for an 11-character phone and a
 * non-empty password. Submit also checks network and Wi-Fi before calling
 * loginServiceUtil.loginViaCode. The reply reaches mHandler as message 7, carrying JSON, or 8.
 * Success stores session values under "userinfo" and refreshes other screens through their static
 * instance fields. It also sends a socket login, either directly or by broadcast, and then opens
 * the mine page, sometimes after a one-time first-login dialog.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.socket.TrainOnlineMessageService;

import org.json.JSONObject;

/**
 * 使用账号和密码登录
 */

public class TrainOnlineAccountLoginActivity extends BaseActivity implements View.OnClickListener,ServiceConnection 
{
	/**
	 * Exposes the live login screen to other classes. It is set in onCreate and cleared in
	 * onDestroy only when it still points to this instance, so an older instance's destruction
	 * cannot clear a newer one.
	 */
	public  static Activity intance;

	private TextView msgTV;

	private LinearLayout forgetTV;

	private Button subimtBtn;

	private EditText phoneET, pwdET;

	/**
	 * Captured at submit time with spaces removed, and it is this value, not the current field
	 * text, that the handler saves and uses as the first-login key.
	 */
	private String phoneStr;

	private TrainOnlineLoginUtils loginServiceUtil;

	private TrainOnlineUserUtils userUtils;

	/**
	 * Records the outcome of the last reply: true after a successful status, false after any
	 * failure or exception.
	 */
	private boolean isLogin = false;
	/**
	 * Set and cleared by the ServiceConnection callbacks below with the binder cast to the message
	 * service's binder type.
	 */
	private TrainOnlineMessageService.MessageBoundService boundService;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		if(android.os.Build.VERSION.SDK_INT>=21)
		{
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		else{
			titleHight = (int) GetUserInfo.dp2Px(TrainOnlineAccountLoginActivity.this, 55);
		}
		setContentView(R.layout.trainonline_account);
		if(titleHight>0)
		{
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		intance = this;
		initView();
	}

	// 控件实例化
	public void initView()
	{

		LinearLayout backBtn = (LinearLayout) this.findViewById(R.id.trainonline_alBackBtn);
		backBtn.setOnClickListener(this);
		
		LinearLayout resigtBtn = (LinearLayout) this.findViewById(R.id.trainonline_alRegistBtn);
		resigtBtn.setOnClickListener(this);

		subimtBtn = (Button) this.findViewById(R.id.trainonline_alBtn);
		subimtBtn.setOnClickListener(this);

		phoneET = (EditText) this.findViewById(R.id.trainonline_alphoneET);

		pwdET = (EditText) this.findViewById(R.id.trainonline_alpwdET);

		msgTV = (TextView) this.findViewById(R.id.trainonline_logintmsgTV);

		// Any phone length other than 11 greys out and disables the button. At exactly 11, for
		// example "13800000000", the button is enabled only if the password field is non-empty;
		// otherwise its state is left as it was.
		phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 11) {
                    subimtBtn.setClickable(false);
                    subimtBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
                } else {
                    if ((pwdET.getText().toString() != null) && !"".equals(pwdET.getText().toString())) {
                        subimtBtn.setClickable(true);
                        subimtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		pwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here s is the password text, so the phone length is read from its own field; the
                // rule matches the phone watcher so either field's edits give the same result.
                if (phoneET.getText().toString().length() != 11) {
                    subimtBtn.setClickable(false);
                    subimtBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
                } else {
                    if ((pwdET.getText().toString() != null) && !"".equals(pwdET.getText().toString())) {
                        subimtBtn.setClickable(true);
                        subimtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		
		forgetTV = (LinearLayout) this.findViewById(R.id.trainonline_al_forgetBtn);
		// The forgot-password screen gets a fixed title, hint and modify value 0. The caller's
		// actionpage is forwarded only when it equals "findlist".
		forgetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainOnlineAccountLoginActivity.this, TrainOnlineForgetPassActivity.class);
                intent.putExtra("titleStr", "账号密码");
                intent.putExtra("hintStr", "请输入你要找回的手机号");
                intent.putExtra("modify", 0);
                if (null != getIntent().getStringExtra("actionpage") && !"".equals(getIntent().getStringExtra("actionpage"))) {
                    if ("findlist".equals(getIntent().getStringExtra("actionpage"))) {
                        intent.putExtra("actionpage", getIntent().getStringExtra("actionpage"));
                    }
                }
                startActivity(intent);
            }
        });

		// The login helper is created once and posts its results to mHandler, which is why the
		// handler checks message codes 7 and 8.
		if (loginServiceUtil == null)
		{
			loginServiceUtil = new TrainOnlineLoginUtils(TrainOnlineAccountLoginActivity.this, mHandler);
		}
	}

	/**
	 * 服务连接事件
	 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		boundService = (TrainOnlineMessageService.MessageBoundService) service;
	}

	/**
	 * 服务连接事件
	 */
	public void onServiceDisconnected(ComponentName name) {
		boundService = null;
	}

	// 逻辑控制
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The waiting dialog is dismissed for every message, including the settings and close
			// codes that never showed it.
			cancelWaitingDialog();
			String result = "";
			switch (msg.what)
			{
			// Message 7 carries the server's JSON reply; status 1 means the login succeeded.
			case 7:
				try
				{
					result = (String) msg.obj;
					JSONObject loginObj = new JSONObject(result);
					int status = loginObj.getInt("status");
					if (1 == status)
					{
						JSONObject dataObj = new JSONObject(loginObj.getString("data"));
						SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(TrainOnlineAccountLoginActivity.this);
						sharedPreferenceUtils.saveStringValue("userinfo", "sId", dataObj.getString("sId"));
						// The password is saved as the field text at reply time, without the space
						// stripping applied to the value sent to the server.
						sharedPreferenceUtils.saveStringValue("userinfo", "passwd", pwdET.getText().toString());
						sharedPreferenceUtils.saveStringValue("userinfo", "phoneStr", phoneStr);

						sharedPreferenceUtils.saveStringValue("userinfo", "guid", dataObj.getString("guid"));
						
						NetWorkUtils.openNetWork(TrainOnlineAccountLoginActivity.this);
						// The "pass" value must be an integer, or getInt throws and the whole
						// login is reported as a network problem.
						sharedPreferenceUtils.saveIntValue("userinfo", "iSWhiteListUser", dataObj.getInt("pass"));
						// Other screens are refreshed only if their static instance fields show
						// that they are alive; each is skipped when null.
						if (TravelSuggestActivity.instance != null) {
							TravelSuggestActivity.instance.updateData();
						}
						isLogin = true;
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setType("901");
						userActionGame.setPid(0 + "");
						userActionGame.setPageurl("/member/login");
						if (TrainOnMainNewFragment.instance!=null) {
							userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
							userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
						}
						UserActionUtil.sendUserActionGame(TrainOnlineAccountLoginActivity.this, userActionGame, 5);

						// With the message service running, its socket gets the login request
						// directly; otherwise a broadcast carries it with socket_state "login" for
						// a receiver to send.
						if (TrainOnlineMessageService.instance != null) {
							//直接发送Socket
							TrainOnlineMessageService.instance.socketMessage(TrainOnlineMessageService.getSocketLoginReq());
						} else {
							//通过广播发送
							Intent brocastIntent = new Intent();
							brocastIntent.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
							brocastIntent.putExtra("socket_state","login");
							brocastIntent.putExtra("login",GetUserInfo.getSocketLoginReq(TrainOnlineAccountLoginActivity.this));
							sendBroadcast(brocastIntent);
						}
						
						// A task list screen is reloaded only when this login was opened with
						// actionpage "taskList" and that screen is still alive.
						if(getIntent().getStringExtra("actionpage")!=null)
						{
							String actionpage = getIntent().getStringExtra("actionpage");
							if("taskList".equals(actionpage) && TaskListActivity.intance != null)
							{
								TaskListActivity.intance.reloadData();
							}
						}

						// A non-empty url extra means a list page opened this login, so that page
						// refreshes its session id and reloads.
						String url = getIntent().getStringExtra("url");
						if (url != null && !"".equals(url)) {
							if (TrainOnlineListActivity.instance != null) {
								TrainOnlineListActivity.instance.setUrlSid();
								TrainOnlineListActivity.instance.reloadView();
							}
						}
						//用户第一次登录时弹出提醒
						if(NetWorkUtils.getWiFiStatus(TrainOnlineAccountLoginActivity.this)==1 ||
								NetWorkUtils.getWiFiStatus(TrainOnlineAccountLoginActivity.this)==4){
							boolean isFirstLogin = sharedPreferenceUtils.getValue("firstLogin",phoneStr,true);
							if (isFirstLogin){
								sharedPreferenceUtils.saveBooleanValue("firstLogin",phoneStr,false);
								final Dialog alertDialog = new AlertDialog.Builder(TrainOnlineAccountLoginActivity.this).create();
								alertDialog.show();
								alertDialog.setCancelable(false);// 用户不能点击其他地方屏蔽掉
								Window window = alertDialog.getWindow();
								window.setContentView(R.layout.show_dialog_btn_sure);
								TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
								contentTextView.setText(getString(R.string.first_login_remind));
								Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
								ok.setText("确定");
								ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
										loginServiceUtil.gotoMine();
									}
								});
							}else{
								loginServiceUtil.gotoMine();
							}
						}else{
							loginServiceUtil.gotoMine();
						}
					} else
					{
						isLogin = false;
						String infoStr = loginObj.getString("info");
						if (infoStr == null || "".equals(infoStr))
						{
							infoStr = "账号或密码输入不正确！";
						}
						subimtBtn.setClickable(true);
						subimtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
						msgTV.setText(infoStr);
					}
					// The keyboard is hidden after both success and rejection, but not when an
					// exception skips to the catch block.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				} catch (Exception e)
				{
					e.printStackTrace();
					isLogin = false;
					subimtBtn.setClickable(true);
					subimtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					sureDialog("确定", "当前网络不通畅，请稍候重试", mHandler);
				}
				break;
			// Message 8 resets the button and shows the network dialog; tapping its OK sends
			// message 1, which closes this screen.
			case 8:
				isLogin = false;
				subimtBtn.setClickable(true);
				subimtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
				sureDialog("确定", "当前网络不通畅，请稍候重试", mHandler);
				break;
			// Opens system settings: general settings when SDK_INT is above 10, wireless settings
			// otherwise. mHandler is passed to the network dialogs in onClick.
			case 30:
				if (android.os.Build.VERSION.SDK_INT > 10) {
					Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent1);
				} else {
					Intent intent1 = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent1);
				}
				break;
			// Message 1 comes from the OK button of sureDialog and finishes the activity.
			case 1:
				finish();
				break;
			}

		}
	};

	@Override
	public void onClick(View v)
	{

		Intent intent;
		switch (v.getId())
		{
		case R.id.trainonline_alBackBtn:
			DeviceUtil.closeKey(TrainOnlineAccountLoginActivity.this);//关闭键盘
			finish();
			break;
		case R.id.trainonline_alRegistBtn:
			intent = new Intent(TrainOnlineAccountLoginActivity.this, TrainOnlineRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.trainonline_alBtn:
			// Without a network, the dialog offers settings and returns before any input is read.
			if(!NetWorkUtils.checkNet(TrainOnlineAccountLoginActivity.this))
			{
				DialogUtils dialogUtils = new DialogUtils(TrainOnlineAccountLoginActivity.this);
				dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				return;
			}else
			{
				// Login proceeds only when isWifiConnected returns a non-empty string, and it is
				// called twice for the check; otherwise the user is asked to connect to the
				// required Wi-Fi.
				if (NetWorkUtils.isWifiConnected(TrainOnlineAccountLoginActivity.this) != null && !"".equals(NetWorkUtils.isWifiConnected(TrainOnlineAccountLoginActivity.this)))
				{
					phoneStr = phoneET.getText().toString();
					// Spaces are stripped so a phone typed with separators, for example "138 0000
					// 0000", is sent as 11 digits.
					phoneStr = phoneStr.replace(" ", "");
					String pwdStr = pwdET.getText().toString().replace(" ", "");

					if (phoneStr != null && !"".equals(phoneStr) && pwdStr != null && !"".equals(pwdStr))
					{
						// The waiting dialog is not cancellable, and the button stays unclickable
						// until a failure path in mHandler turns it back on.
						showWaitingDialog(this, false);
						loginServiceUtil.loginViaCode(phoneStr, pwdStr, "1");
						subimtBtn.setClickable(false);
					} else
					{
						ShowMessage.showToast(this, "请输入账号或密码");
					}
				} else
				{
					DialogUtils dialogUtils = new DialogUtils(TrainOnlineAccountLoginActivity.this);
					dialogUtils.showDialog("请连接指定WIFI", "设置", "取消", mHandler);
				}
			}
			break;
		}
	}
	
	/**
	 * Shows a non-cancellable one-button dialog with the given message and button text. OK cancels
	 * it and sends message 1 to the handler; every call here passes mHandler, so OK closes the
	 * login screen.
	 */
	public void sureDialog(String okBt, String message, final Handler handler)
	{
		final Dialog dialog = new AlertDialog.Builder(TrainOnlineAccountLoginActivity.this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView titleTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		dialog.setCancelable(false);//用户不能点击其他地方屏蔽掉
		titleTextView.setText(message);

		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(okBt);
		ok.setTextColor(TrainOnlineAccountLoginActivity.this.getResources().getColor(R.color.about_title));
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
				handler.sendEmptyMessage(1);
			}
		});
		
	}

	@Override
	protected void onDestroy()
	{
		// The identity check keeps a newer login instance registered when an older one is
		// destroyed later.
		if (intance == this)
		{
			intance = null;
		}
		super.onDestroy();
	}
}
