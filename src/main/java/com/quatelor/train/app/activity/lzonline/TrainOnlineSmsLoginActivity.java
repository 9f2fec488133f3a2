/*
 * Runs an SMS-code login screen: the user enters an 11-digit phone number, requests a code, then
 * submits the phone number and code. Requests go through TrainOnlineLoginUtils, which is built
 * with mHandler, and mHandler's branches handle the replies: 87/88 for the code request, 7/8 for
 * login, 5 for countdown ticks, 31 to reset the countdown and 30 for dialog buttons. A background
 * thread drives the 60-second resend countdown by posting message 5 once a second. An SMS
 * broadcast receiver registered in initView fills the code box from incoming messages. After a
 * successful login the session fields are saved to SharedPreferences, the socket login is sent
 * through the bound service or by broadcast, and the user moves on through gotoMine.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.PhoneCode;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.ColorPicker;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.SystemBarTintManager;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.socket.BootBroadcastReceiver;
import com.quatelor.train.socket.TrainOnlineMessageService;

import org.json.JSONObject;

public class TrainOnlineSmsLoginActivity  extends BaseActivity implements ServiceConnection,
		View.OnClickListener {
	/**
	 * Static handle to the live screen, set in onCreate before initView needs it as the context
	 * for the login utility, dialogs and action logging; onDestroy clears it only while it still
	 * points at this instance.
	 */
	public static Activity intance;

	private RelativeLayout getCodeBtn;

	private ColorPicker mColorPicker;
	private SystemBarTintManager mTintManager;

	private Button submitBtn;
	private EditText phoneET, codeET;
	private TextView codeTV, msgTV;
	private String dialogContent;
	private boolean isLogin = false;
	private TrainOnlineLoginUtils loginServiceUtil;
	/**
	 * Seconds left before another code can be requested; the timer thread decrements it while the
	 * main-thread handler reads it, and a successful code request resets it to 60.
	 */
	private int codeTime = 60;

	/**
	 * phoneS is captured with spaces removed when the user submits; message 7 later saves it and
	 * uses it as the per-number key for the first-login reminder.
	 */
	private String phoneS, codeStr="";

	private TrainOnlineMessageService.MessageBoundService boundService;
	// 系统短信广播中发送sms的action
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private BootBroadcastReceiver mSMSBroadcastReceiver;

	/**
	 * Counts consecutive failed code requests, and success resets it to 0; the first failure shows
	 * a toast and any later one shows the network-anomaly dialog (count 1 gives a toast, count 2
	 * gives the dialog).
	 */
	private int getCodeFailCount = 0;

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity (the
	 * main thread), and every branch may touch views. Each message first dismisses the waiting
	 * dialog opened by a button click.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelWaitingDialog();
			switch (msg.what) {
				case 30: {// 对话框按钮回调
					// The network-anomaly dialog shown after repeated code failures reports its
					// button through this case, so its message text sends the user to
					// TrainOnInNewActivity and closes this screen; any other dialog text, such as
					// the no-network prompt, opens system settings instead.
					if (msg.obj != null
							&& (getResources().getString(R.string.network_anomaly))
							.equals(msg.obj.toString())) {
						Intent intent = new Intent();
						intent.setClass(TrainOnlineSmsLoginActivity.this,
								TrainOnInNewActivity.class);
						startActivity(intent);
						TrainOnlineSmsLoginActivity.this.finish();
						break;
					}
					Intent intent;
					// On API levels above 10 the general settings screen opens; older levels open
					// wireless settings.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(
								"android.settings.SETTINGS");
					} else {
						intent = new Intent(
								"android.settings.WIRELESS_SETTINGS");
					}
					TrainOnlineSmsLoginActivity.this.startActivity(intent);
					break;
				}
				case 7:
					try {
						// The reply must be JSON with an integer status: 1 is success with a
						// nested data string holding sId, guid and pass, -13 leads to password
						// setup, and anything else shows the server's info text. A missing key
						// throws and lands in the catch below, which re-enables the submit button.
						String loginStr = (String) msg.obj;
						JSONObject loginObj = new JSONObject(loginStr);
						int status = loginObj.getInt("status");
						if (1 == status) {
							JSONObject dataObj = new JSONObject(loginObj.getString("data"));
							SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(TrainOnlineSmsLoginActivity.this);
							sharedPreferenceUtils.saveStringValue("userinfo", "sId", dataObj.getString("sId"));
							sharedPreferenceUtils.saveStringValue("userinfo", "guid", dataObj.getString("guid"));
							// The stored password is blanked because this login used an SMS code,
							// not a password.
							sharedPreferenceUtils.saveStringValue("userinfo", "passwd", "");
							sharedPreferenceUtils.saveStringValue("userinfo", "phoneStr", phoneS);
							NetWorkUtils.openNetWork(TrainOnlineSmsLoginActivity.this);
							sharedPreferenceUtils.saveIntValue("userinfo", "iSWhiteListUser", dataObj.getInt("pass"));
							if(TravelSuggestActivity.instance != null) {
								TravelSuggestActivity.instance.updateData();
							}
							isLogin = true;
							UserActionGame userActionGame = new UserActionGame();
							userActionGame.setType("701");
							userActionGame.setPid("0");
							userActionGame.setPageurl("/member/index");
							UserActionUtil.sendUserActionGame(TrainOnlineSmsLoginActivity.this, userActionGame, 5);
							// The socket login goes straight through the bound service once
							// onServiceConnected has supplied it; otherwise it is sent as an
							// ACTION_SENDSOCKET broadcast carrying the login request.
							if (boundService != null) {
								boundService.sendMessage(TrainOnlineMessageService.getSocketLoginReq());
							} else {
								Intent brocastIntent = new Intent();
								brocastIntent
										.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
								brocastIntent
										.putExtra("socket_state", "login");
								brocastIntent.putExtra("login",
										GetUserInfo.getSocketLoginReq(TrainOnlineSmsLoginActivity.this));
								sendBroadcast(brocastIntent);
							}
							if (getIntent().getStringExtra("actionpage") != null
									&& !"".equals(getIntent().getStringExtra("actionpage"))) {
								if ("findlist".equals(getIntent().getStringExtra("actionpage"))) {
								}
							}

							String url = getIntent().getStringExtra(
									"url");
							if (url != null && !"".equals(url)) {
								if (null != TrainOnlineListActivity.instance) {
									TrainOnlineListActivity.instance.reloadView();
								}
							}

							// When getWiFiStatus returns 1 or 4, a reminder dialog appears the
							// first time each phone number logs in; the firstLogin flag defaults
							// to true and is set to false before the dialog shows, so later logins
							// with that number go straight to gotoMine.
							if (1 == NetWorkUtils.getWiFiStatus(TrainOnlineSmsLoginActivity.this) ||
									4 == NetWorkUtils.getWiFiStatus(TrainOnlineSmsLoginActivity.this)) {
								if (sharedPreferenceUtils.getValue("firstLogin", phoneS, true)) {
									sharedPreferenceUtils.saveBooleanValue("firstLogin", phoneS, false);
									final Dialog alertDialog = new AlertDialog.Builder(TrainOnlineSmsLoginActivity.this).create();
									alertDialog.show();
									alertDialog.setCancelable(false);
									Window window = alertDialog.getWindow();
									window.setContentView(R.layout.show_dialog_btn_sure);
									TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
									contentTextView.setText(getString(R.string.first_login_remind));
									Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
									ok.setText("确定");
									ok.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											alertDialog.dismiss();
											loginServiceUtil.gotoMine();
										}
									});
								} else {
									loginServiceUtil.gotoMine();
								}
							} else {
								loginServiceUtil.gotoMine();
							}
	
						} else if (status == -13) {
							// Status -13 opens TrainOnlineSetPassActivity with modes "4" and the
							// phone number, forwarding actionpage only when it is "findlist"; this
							// screen stays open underneath.
							Intent intent = new Intent();
							intent.setClass(TrainOnlineSmsLoginActivity.this,
									TrainOnlineSetPassActivity.class);
							intent.putExtra("modes", "4");
							intent.putExtra("phones", phoneS);
							if (getIntent().getStringExtra("actionpage") != null
									&& !"".equals(getIntent().getStringExtra("actionpage"))) {
								if ("findlist".equals(getIntent().getStringExtra("actionpage"))) {
									intent.putExtra("actionpage", getIntent().getStringExtra("actionpage"));
								}
							}
							startActivity(intent);
						} else {
							isLogin = false;
							String infoStr = loginObj.getString("info");
							if (infoStr == null || "".equals(infoStr)) {
								infoStr = "账号或密码输入不正确！";
							}
							submitBtn.setClickable(true);
							submitBtn
									.setBackgroundResource(R.drawable.trainonline_btnv_shape);
							msgTV.setText(infoStr);
						}
						// The keyboard is hidden after every parsed reply (flag 2 is
						// HIDE_NOT_ALWAYS); the exception path skips this.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 2);
					} catch (Exception e) {
						e.printStackTrace();
						isLogin = false;
						submitBtn.setClickable(true);
						submitBtn
								.setBackgroundResource(R.drawable.trainonline_btnv_shape);
						ShowMessage
								.showToast(TrainOnlineSmsLoginActivity.this, "当前网络不通畅,请稍后再试");
					}
					break;
				case 8:
					// Message 8 gets the same recovery as a JSON failure: the submit button
					// becomes clickable and orange again, and a network toast is shown.
					isLogin = false;
					submitBtn.setClickable(true);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					ShowMessage.showToast(
							TrainOnlineSmsLoginActivity.this, "当前网络不通畅,请稍后再试");
					break;
				case 31:// 重置倒计时
					// Only the counter is reset here; the button and its label are left unchanged.
					codeTime = 60;
					break;
				case 5:// code发送倒计时
					// Each tick shows the remaining seconds, for example "59S". The thread
					// decrements right after posting, so the last ticks can read 0 or -1, and both
					// cases restore the label and re-enable the button.
					if (codeTime > 0) {
						codeTV.setText(codeTime+"S");
					} else {
						codeTV.setText("获取验证码");
						getCodeBtn.setEnabled(true);
					}
					break;
				case 87:// 获取验证码后的处理
					// Handles the code-request reply. Status 1 locks the button and starts the
					// countdown; other statuses unlock it, count a failure and log action 705.
					// Statuses -22, -113, -12 and -48 always show the server's info as a toast,
					// whatever the failure count.
					String str = (String) msg.obj;
					try {
						JSONObject loginObj = new JSONObject(str);
						int status = loginObj.getInt("status");
						String infoStr = loginObj.getString("info");
						if (infoStr == null || "".equals(infoStr)) {
							infoStr = "验证码发送失败！";
						}
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setMobile(phoneET.getText().toString());
						userActionGame.setPid("0");
						userActionGame.setPageurl("/member/index");
						if (1 == status) {
							getCodeBtn.setEnabled(false);
							codeTime = 60;
                            // startTimer replaces timerThread, so a countdown still running from
                            // an earlier request stops after its next sleep, and only one thread
                            // posts ticks.
                            startTimer();
							userActionGame.setMobile(phoneET.getText().toString());
							userActionGame.setType("704");
							getCodeFailCount = 0;
						} else {
							getCodeBtn.setEnabled(true);
							userActionGame.setType("705");
							getCodeFailCount++;
							if (status == -22 || status == -113 || status == -12 || status == -48) {
								ShowMessage.showToast(TrainOnlineSmsLoginActivity.this, infoStr);
							} else if (getCodeFailCount > 1) {
								new DialogUtils(TrainOnlineSmsLoginActivity.this)
										.showDialog(
												getResources()
														.getString(
																R.string.network_anomaly),
												"先看看", "继续连网", mHandler);
							} else {
								ShowMessage.showToast(TrainOnlineSmsLoginActivity.this, infoStr);
							}
						}
						UserActionUtil.sendUserActionGame(TrainOnlineSmsLoginActivity.this, userActionGame, 5);
					} catch (Exception e) {
						e.printStackTrace();
						getCodeBtn.setEnabled(true);
						getCodeFailCount++;
						if (getCodeFailCount > 1) {
							new DialogUtils(TrainOnlineSmsLoginActivity.this)
									.showDialog(
											getResources()
													.getString(
															R.string.network_anomaly),
											"先看看", "继续连网", mHandler);
						} else {
							ShowMessage.showToast(TrainOnlineSmsLoginActivity.this, "获取验证码失败！");
						}
						// Returning here skips the action-log call, so a reply that fails to parse
						// logs nothing.
						return;
					}
					break;
				case 88:
					// Message 8 covers the login request and message 88 the code request, so the
					// two failure paths keep separate recovery.
					getCodeFailCount++;
					if (getCodeFailCount > 1) {
						new DialogUtils(TrainOnlineSmsLoginActivity.this)
								.showDialog(
										getResources()
												.getString(
														R.string.network_anomaly),
										"先看看", "继续连网", mHandler);
					}else {
						ShowMessage.showToast(TrainOnlineSmsLoginActivity.this, "获取验证码失败！");
					}
					getCodeBtn.setEnabled(true);
					break;
			}
		}
	};

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21 and above the layout draws under a transparent status bar; older devices
		// instead get a fixed 55dp title bar. titleHight stays 0 on newer devices, so the title
		// layout keeps its XML height there.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_smslogin);
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		intance = this;
		initView();
	}
	
	public void initView() {
		// Each call starts the failure count from zero, so a new screen always shows a toast on
		// its first failed request.
		getCodeFailCount = 0;
		findViewById(R.id.trainonline_smslBackBtn).setOnClickListener(this);
		findViewById(R.id.trainonline_smslRegistBtn).setOnClickListener(this);
		getCodeBtn = (RelativeLayout) findViewById(R.id.trainonline_smslCodeBtn);
		getCodeBtn.setOnClickListener(this);
		phoneET = (EditText) findViewById(R.id.trainonline_smslphoneET);
		codeET = (EditText) findViewById(R.id.trainonline_smslpwdET);
		submitBtn = (Button) findViewById(R.id.trainonline_smslBtn);
		submitBtn.setOnClickListener(this);
		LinearLayout loginBtn = (LinearLayout) findViewById(R.id.trainonline_smsloginBtn);
		loginBtn.setOnClickListener(this);
		codeTV = (TextView) findViewById(R.id.trainonline_smsCodeTV);
		msgTV = (TextView) findViewById(R.id.trainonline_smsloginmsgTV);

		// The login utility is created once and gets this screen's handler, which ties its
		// callbacks to the message cases above.
		if (loginServiceUtil == null)
			loginServiceUtil = new TrainOnlineLoginUtils(intance, mHandler);

		phoneET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Submit is enabled only when the phone field has exactly 11 characters and the
				// code field is non-empty. An 11-character phone with an empty code leaves the
				// button as it was. Example: typing the 11th digit while the code holds "1234"
				// turns the button orange.
				if (s.length() != 11) {
					submitBtn.setClickable(false);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				} else if (codeET.getText().toString() != null && !"".equals(codeET.getText().toString())) {
					submitBtn.setClickable(true);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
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
		codeET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Mirrors the phone watcher from the code side: a non-empty code enables submit
				// only when the phone has 11 characters, and an empty code always disables it.
				if (codeET.getText().toString() != null && !"".equals(codeET.getText().toString())) {
					if (phoneET.getText().toString() != null && !"".equals(phoneET.getText().toString()) && phoneET.getText().toString().length() == 11) {
						submitBtn.setClickable(true);
						submitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					}
				}else {
					submitBtn.setClickable(false);
					submitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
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

		// 注册系统短信广播监听
		mSMSBroadcastReceiver = new com.quatelor.train.socket.BootBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Maximum priority asks for this receiver to run ahead of other ordered SMS_RECEIVED
		// receivers.
		intentFilter.setPriority(Integer.MAX_VALUE);// 设置最高优先级
		registerReceiver(mSMSBroadcastReceiver, intentFilter);
		// The listener is attached after registration; setting the code text fires the code
		// watcher, which can enable submit without any typing.
		mSMSBroadcastReceiver.setOnReceivedMessageListener(new BootBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				// 将短信中的验证码填入输入框
				codeET.setText(GetUserInfo.isNumeric(message));
			}
		});
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a MessageBoundService, or this cast throws.
		boundService = ((TrainOnlineMessageService.MessageBoundService) service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		boundService = null;

	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
			case R.id.trainonline_smslBackBtn:// 返回
				try {
					if (intance!=null) {
						DeviceUtil.closeKey(intance);
						intance.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.trainonline_smslCodeBtn:// 获得验证码按钮
				// Spaces are stripped before the 11-character check, so "138 0013 8000" passes as
				// 13800138000.
				String phoneStr = phoneET.getText().toString().replace(" ", "");
				if (phoneStr == null || "".equals(phoneStr) || phoneStr.length() != 11) {
					new DialogUtils(this).getSingleButtonDialog(this, "请输入正确的手机号和验证码");
				} else {
						// The request is sent first, then the waiting dialog opens and the button
						// locks; the next handler message closes the dialog, and 87 or 88 decides
						// whether the button unlocks.
						loginServiceUtil.getCode(new PhoneCode(phoneStr, 1));
						showWaitingDialog(this, false);
						getCodeBtn.setEnabled(false);
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setType("703");
						userActionGame.setPid("0");
						userActionGame.setMobile(phoneStr);
						userActionGame.setPageurl("/member/index");
						UserActionUtil.sendUserActionGame(intance, userActionGame, 5);
				}
				break;
			case R.id.trainonline_smsloginBtn:// 密码登录按钮
				// The password-login screen receives actionpage only when it equals "findlist",
				// otherwise a non-empty url; registration uses the same forwarding rule.
				if (getIntent().getStringExtra("actionpage") != null
						&& !"".equals(getIntent().getStringExtra("actionpage"))
						&& "findlist".equals(getIntent().getStringExtra("actionpage"))) {
					i.putExtra("actionpage", getIntent().getStringExtra("actionpage"));
				} else if (getIntent().getStringExtra("url") != null
						&& !"".equals(getIntent().getStringExtra("url"))) {
					i.putExtra("url", getIntent().getStringExtra("url"));
				}
				i.setClass(this, TrainOnlineAccountLoginActivity.class);
				startActivity(i);
				break;
			case R.id.trainonline_smslBtn:// 登录并注册按钮
				// With no network, the dialog's "设置" button reaches message 30, which opens system
				// settings.
				if (!NetWorkUtils.checkNet(intance)){
					DialogUtils dialogUtils = new DialogUtils(intance);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
					return;
				}
				// Login goes ahead only when isWifiConnected returns a non-empty string; otherwise
				// the same no-network dialog is shown.
				if (null != NetWorkUtils.isWifiConnected(intance) && !"".equals(NetWorkUtils.isWifiConnected(intance))){
						phoneS = phoneET.getText().toString();
						phoneS = phoneS.replace(" ", "");
						codeStr = codeET.getText().toString();
						codeStr = codeStr.replace(" ", "");
						if (phoneS == null || "".equals(phoneS)
								|| codeStr == null || "".equals(codeStr)) {
							ShowMessage.showToast(intance, "请输入账号或密码");
						} else {
							// Submit stays unclickable until the failure branches of message 7 or
							// message 8 restore it; success and status -13 leave it locked.
							loginServiceUtil.loginViaCode(phoneS, codeStr, "2");
							showWaitingDialog(this, false);
							submitBtn.setClickable(false);
						}
				} else {
					DialogUtils dialogUtils = new DialogUtils(intance);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}
				break;
			case R.id.trainonline_smslRegistBtn:// 注册
				if (getIntent().getStringExtra("actionpage") != null
						&& !"".equals(getIntent().getStringExtra("actionpage"))
						&& "findlist".equals(getIntent().getStringExtra("actionpage"))) {
					i.putExtra("actionpage", getIntent().getStringExtra("actionpage"));
				} else if (getIntent().getStringExtra("url") != null
						&& !"".equals(getIntent().getStringExtra("url"))) {
					i.putExtra("url", getIntent().getStringExtra("url"));
				}
				i.setClass(this, TrainOnlineRegisterActivity.class);
				startActivity(i);
				break;
		}
	}



    /**
     * Volatile, so a running timer thread sees the main thread swap in a new thread and stops.
     */
    private volatile Thread timerThread;

    private void startTimer() {
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 60, the loop runs 61 times (codeTime 60 down to 0), one second
                // apart, before codeTime reaches -1 and ends it.
                while (codeTime > -1) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The identity check makes an outdated thread exit quietly, so it neither
                    // posts ticks nor decrements the counter the new thread owns.
                    if (timerThread != Thread.currentThread()) {
                        break;
                    }
                    mHandler.sendEmptyMessage(5);
                    codeTime--;
                }
            }
        });
        timerThread.start();
    }

	@Override
	protected void onDestroy() {
		// Unregisters the SMS receiver registered in initView; the static handle is cleared only
		// if it still refers to this instance, so a newer screen's handle survives.
		unregisterReceiver(mSMSBroadcastReceiver);
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}
}
