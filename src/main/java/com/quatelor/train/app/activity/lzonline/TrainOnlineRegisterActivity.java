/*
 * Runs a sign-up page where the user enters a phone number, requests an SMS code and registers
 * with number and code. Clicks go to TrainOnlineLoginUtils, which is built with mHandler; its
 * replies are handled there as message codes: 87/88 for a code request, 89/90 for registration. A
 * successful code request starts a background countdown that posts message 5 ticks back to
 * mHandler. A successful registration opens TrainOnlineSetPassActivity. The SMS receiver
 * registered in initView is unregistered in onDestroy, and the static intance is set in onCreate
 * before initView uses it.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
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
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.socket.BootBroadcastReceiver;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机快速登录注册页面
 */

public class TrainOnlineRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	// 获取widgets
	public static TrainOnlineRegisterActivity intance;
	private EditText phoneET, codeET;
	private TextView msgTV;
	private Button resigtBtn;
	private LinearLayout trainonline_regist_readTV;
	/**
	 * Limit for the phone field, counted as the text length plus enums. Each matched Chinese
	 * character is already one char in the length, so it counts twice: "138" plus one Chinese
	 * character is 4 + 1 = 5 units.
	 */
	private float total = 11;
	private float enums = 0; // 判断EditText所输入的中文长度
	/**
	 * Failed code requests since the last success. The first failure shows a toast and later ones
	 * show the network dialog; it is reset in initView and on a successful request.
	 */
	private int getCodeFailCount;
	/**
	 * Written by beforeTextChanged so afterTextChanged can read the characters the edit replaced.
	 */
	private String beforeStr = "";
	/**
	 * Countdown start in seconds. startTimer copies it into its thread, so changing it (message 31
	 * or a success) only affects the next countdown.
	 */
	private int codeTime = 30;// 定时
	/**
	 * System SMS-received broadcast action used for the receiver's filter.
	 */
	private final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private TextView codeTV;
	private BootBroadcastReceiver mSMSBroadcastReceiver;
	private RelativeLayout getCodeBtn;
	/**
	 * Built once in initView with mHandler, so all network results arrive on that handler.
	 */
	private TrainOnlineLoginUtils loginUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Stays 0 on Android 5.0 and above; below that it becomes 55dp and is applied to the title
		// layout after the layout is inflated.
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent status bar，5.0及以上的全屏显
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Lets the content draw under a transparent status bar on 5.0 and above.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_regist);
		// Runs only on pre-5.0 devices, since only they set titleHight.
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();  
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		// Set before initView because DeviceUtil.closeKey and sureDialog read this static
		// reference.
		intance = this;
		initView();
	}

	// 页面初始化
	public void initView() {
		getCodeFailCount = 0;
		// Keeps one TrainOnlineLoginUtils if initView is called again.
		if (loginUtils == null)
			loginUtils = new TrainOnlineLoginUtils(this, mHandler);
		// 点击后退关闭本页
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.trainonlineregistBackBtn);
		backBtn.setOnClickListener(this);
		getCodeBtn = (RelativeLayout) findViewById(R.id.trainonline_RegistgetCodeBtn);
		getCodeBtn.setOnClickListener(this);
		phoneET = (EditText) findViewById(R.id.trainonline_RegistphoneET);

		codeET = (EditText) findViewById(R.id.trainonline_RegistcodeET);
		resigtBtn = (Button) findViewById(R.id.trainonline_RegistBtn);
		resigtBtn.setOnClickListener(this);
		codeTV = (TextView) findViewById(R.id.trainonline_registCodeTV);
		msgTV = (TextView) findViewById(R.id.trainonline_registmsgTV);
		trainonline_regist_readTV = (LinearLayout) findViewById(R.id.trainonline_regist_readTV);
		trainonline_regist_readTV.setOnClickListener(this);
		// 监听器，监听登录手机号是否输入完整
		phoneET.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;
			private CharSequence temp;
			private int changeStart;
			private int changeBefore;
			private int changeCount;

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeStr输入前EditText中的值
				beforeStr = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				changeStart = start;
				changeBefore = before;
				changeCount = count;
			}

			public void afterTextChanged(Editable s) {
				// 输入后的字符串
				String afterStr = s.toString();
				// beforeStr comes from beforeTextChanged, so this compares the text before and
				// after one edit. The characters inserted and the characters replaced by the edit
				// (from onTextChanged) are scanned, which adds or removes their Chinese characters
				// from enums.
				if (changeCount > 0) {
					// Example: typing "1" at the end of "138" gives changeStart 3 and changeCount
					// 1, so inputStr is "1".
					String inputStr = afterStr.substring(changeStart,
							changeStart + changeCount);
					if (inputStr.length() > 0) {
						for (int i = 0; i < inputStr.length(); i++) {
							String sp = inputStr.substring(i, i + 1);
							// 获取中文字符的正则表达式
							String regEx = "[\u4e00-\u9fa5]";
							// 编译正则表达式
							Pattern pat = Pattern.compile(regEx);
							if (pat.matcher(sp).find()) {
								enums++;
							}
						}
					}
				}
				if (changeBefore > 0) {
					// Reads the replaced characters from beforeStr, since they are no longer in
					// afterStr.
					String inputStr = beforeStr.substring(changeStart,
							changeStart + changeBefore);
					if (inputStr.length() > 0) {
						for (int i = 0; i < inputStr.length(); i++) {
							String sp = inputStr.substring(i, i + 1);
							// 获取中文字符的正则表达式
							String regEx = "[\u4e00-\u9fa5]";
							// 编译正则表达式
							Pattern pat = Pattern.compile(regEx);
							if (pat.matcher(sp).find()) {
								enums--;
							}
						}
					}
				}
				float inputlen = s.length();
				float sl = inputlen + enums;
				float leftLen = total - sl;
				// The cursor position locates the character just entered, used for trimming below.
				editStart = phoneET.getSelectionStart();
				editEnd = phoneET.getSelectionEnd();
				// Over the limit, the character before the cursor is removed and the cursor
				// restored. Example: a 12th digit typed at the end gives cursor 12, so chars 11 to
				// 12 are deleted.
				if (((temp.length() + enums) > total)) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					phoneET.setText(s);
					phoneET.setSelection(tempSelection);

				}
				// Enables registration only at exactly 11 units with a non-empty code. This
				// watcher never disables the button; the code watcher does that.
				if (((temp.length() + enums) == total)
						&& codeET.getText().toString() != null
						&& !"".equals(codeET.getText().toString())) {
					resigtBtn.setEnabled(true);
					resigtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
				}
			}
		});
		codeET.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
	
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Toggles the register button on every code edit from code emptiness alone,
				// whatever the phone field holds.
				if(codeET.getText().toString()==null || "".equals(codeET.getText().toString())){
					resigtBtn.setEnabled(false);
					resigtBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}else{
					resigtBtn.setEnabled(true);
					resigtBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});
		mSMSBroadcastReceiver = new BootBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		// Highest priority so this receiver is among the first ordered receivers for SMS
		// broadcasts.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(mSMSBroadcastReceiver, intentFilter);
		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new BootBroadcastReceiver.MessageListener() {
					@Override
					public void onReceived(String message) {
						// Fills the code field with GetUserInfo.isNumeric applied to the received
						// message text.
						codeET.setText(GetUserInfo.isNumeric(message));
					}
				});
	}

	// 监听事件（按钮点击）
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trainonlineregistBackBtn:// 取消按钮
			DeviceUtil.closeKey(intance);
			// When opened with actionpage "ads", leaving returns to TrainOnInNewActivity first.
			if(getIntent().getStringExtra("actionpage")!=null && "ads".equals(getIntent().getStringExtra("actionpage"))){
				Intent intents = new Intent();
				intents.setClass(this, TrainOnInNewActivity.class);
				startActivity(intents);
			}
			closeKey();
			finish();
			break;
		// 获取验证码
		case R.id.trainonline_RegistgetCodeBtn:
			// Spaces are stripped and exactly 11 characters are required. Digits are not checked
			// here.
			String phoneStr = phoneET.getText().toString().replace(" ", "");
			if (phoneStr == null || "".equals(phoneStr)
					|| phoneStr.length() != 11) {
				new DialogUtils(this).getSingleButtonDialog(this, "手机号格式不正确，请重新输入");
			} else {
				// Type 2 is passed with the number. The button stays disabled until message 87 or
				// 88 or the countdown re-enables it.
				loginUtils.getCode(new PhoneCode(phoneStr, 2));
				showWaitingDialog(this, false);
				getCodeBtn.setEnabled(false);
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("904");
				userActionGame.setPid("0");
				userActionGame.setPageurl("/member/sms");
				// Appkey and location are added only when the main fragment instance exists;
				// otherwise the action is sent without them.
				if(TrainOnMainNewFragment.instance!=null){
					userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
					userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
				}
				UserActionUtil.sendUserActionGame(this, userActionGame, 5);
			}
			break;
		// 提交注册
		case R.id.trainonline_RegistBtn:
			String phoneS = phoneET.getText().toString().replace(" ", "");
			String codeS = codeET.getText().toString().replace(" ", "");
			// Both fields are trimmed of spaces before checking, matching what is sent.
			if (phoneS == null || "".equals(phoneS) || phoneS.length() != 11
					|| codeS == null || "".equals(codeS)) {
				new DialogUtils(this).getSingleButtonDialog(this,
						"请输入正确的手机号和验证码");
			} else {
				loginUtils.RegisterViaCode(phoneS, codeS);
				showWaitingDialog(this, false);
				// Stays disabled until message 89 or 90 arrives.
				resigtBtn.setEnabled(false);
				closeKey();
			}
			break;
		case R.id.trainonline_regist_readTV:
			closeKey();
			Intent intent = new Intent();
			intent.setClass(this, TrainOnlineListActivity.class);
			// Opens the list page with the "my/agree" path.
			intent.putExtra("URL", "my/agree");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 收起键盘
	 */
	private void closeKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard from the focused view's window only when the input method reports
		// active.
		if (imm.isActive()) {
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //// Handler
	// ///////////////////////////////////////////////////////////////////////////
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dispatches on message codes from TrainOnlineLoginUtils, the countdown thread and
			// sureDialog.
			switch (msg.what) {
			case 1:
				// Sent by the OK button of sureDialog.
				finish();
				break;
			case 88:// 获取验证码失败，网络问题
				cancelWaitingDialog();
				getCodeBtn.setEnabled(true);
				getCodeFailCount++;
				// The first failure gives a toast; from the second on, the network dialog is shown
				// with mHandler as its target.
				if (getCodeFailCount > 1) {
					new DialogUtils(TrainOnlineRegisterActivity.this)
							.showDialog(getResources().getString(
									R.string.network_anomaly), "稍候重试", "继续连网",
									mHandler);
				} else {
					ShowMessage
							.showToast(TrainOnlineRegisterActivity.this,
									"获取验证码失败！");
				}
				break;
			case 87:// 获取验证码结果
				cancelWaitingDialog();
				// The reply is a JSON string with an int "status" and a string "info"; an empty
				// info falls back to a default message.
				String result = (String) msg.obj;
				try {
					JSONObject loginObj = new JSONObject(result);
					int status = loginObj.getInt("status");
					String infoStr = loginObj.getString("info");
					if (infoStr == null || "".equals(infoStr)) {
						infoStr = "验证码发送失败！";
					}
					// Status 1 keeps the button disabled for a 30-second countdown, resets the
					// failure count and logs action 905.
					if (1 == status) {
						getCodeBtn.setEnabled(false);
						codeTime = 30;
						startTimer();
						getCodeFailCount = 0;
						ShowMessage
								.showToast(TrainOnlineRegisterActivity.this,
										infoStr);
						
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setType("905");
						userActionGame.setPid("0");
						userActionGame.setPageurl("/member/sms");
						if(TrainOnMainNewFragment.instance!=null){
							userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
							userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
						}
						UserActionUtil.sendUserActionGame(TrainOnlineRegisterActivity.this, userActionGame, 5);
					} else {
						getCodeFailCount++;
						// Statuses -22, -113, -12 and -48 never escalate to the network dialog.
						// Example: -5 on the first failure gives a toast and on the second the
						// dialog; -12 always shows the already-registered dialog, whose button
						// finishes this page.
						if (status != -22 && status != -113 && status != -12
								&& status != -48 && getCodeFailCount > 1) {
							new DialogUtils(TrainOnlineRegisterActivity.this)
									.showDialog(
											getResources().getString(
													R.string.network_anomaly),
											"稍候重试", "继续连网", mHandler);
						} else if (status == -12) {
							sureDialog("去登录", "该账号已注册，请直接登录", mHandler);
						} else {
							ShowMessage
									.showToast(TrainOnlineRegisterActivity.this,
											infoStr);
						}
						getCodeBtn.setEnabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getCodeBtn.setEnabled(true);
					getCodeFailCount++;
					if (getCodeFailCount > 1) {
						new DialogUtils(TrainOnlineRegisterActivity.this)
								.showDialog(getResources().getString(
										R.string.network_anomaly), "稍候重试",
										"继续连网", mHandler);
					} else {
						ShowMessage.showToast(
								TrainOnlineRegisterActivity.this, "获取验证码失败！");
					}
				}
				break;
			case 30:
				finish();
				break;
			case 89: // 注册完毕进入设置密码页
				cancelWaitingDialog();
				// Re-enabled before parsing so every outcome below leaves registration possible
				// again.
				resigtBtn.setEnabled(true);
				String result2 = (String) msg.obj;
				try {
					JSONObject loginObj = new JSONObject(result2);
					int status = loginObj.getInt("status");
					String infoStr = loginObj.getString("info");
					if (infoStr == null || "".equals(infoStr)) {
						infoStr = "注册失败！";
					}
					// Status 1 sets TrainOnMeNewFragment.isRefuse, logs action 902 and opens the
					// set-password page in mode "1". This page is not finished here.
					if (1 == status) {
						TrainOnMeNewFragment.isRefuse = 1;
						getCodeBtn.setEnabled(false);
						UserActionGame userActionGame = new UserActionGame();
						userActionGame.setType("902");
						userActionGame.setPid("0");
						userActionGame.setPageurl("/member/register");
						if(TrainOnMainNewFragment.instance!=null){
							userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
							userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
						}
						UserActionUtil.sendUserActionGame(TrainOnlineRegisterActivity.this, userActionGame, 5);
						Intent i = new Intent();
						i.putExtra("modes", "1");
						// Passes the same space-stripped number that was sent when registering.
						i.putExtra("phones", phoneET.getText().toString().replace(" ", ""));
						// Forwards actionpage only when it is "findlist"; otherwise it forwards a
						// non-empty url extra.
						if (getIntent().getStringExtra("actionpage") != null
								&& !""
										.equals(getIntent().getStringExtra(
												"actionpage"))
								&& "findlist".equals(getIntent().getStringExtra(
										"actionpage"))) {
							i.putExtra("actionpage", getIntent()
									.getStringExtra("actionpage"));
						}else if( getIntent().getStringExtra("url")!=null && !"".equals(getIntent().getStringExtra("url"))){
							i.putExtra("url", getIntent().getStringExtra("url"));
						}
						i.setClass(TrainOnlineRegisterActivity.this, TrainOnlineSetPassActivity.class);
						startActivity(i);
					} else {
						// Failure shows the server's info text inline in msgTV instead of as a
						// toast.
						getCodeBtn.setEnabled(true);
						resigtBtn.setEnabled(true);
						msgTV.setText(infoStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msgTV.setText("注册失败，请重试！");
				}

				break;
			case 90: // 注册失败
				// Re-enables registration so the user can retry.
				resigtBtn.setEnabled(true);
				cancelWaitingDialog();
				msgTV.setText("注册失败，请重试！");
				break;
			case 5: // 验证码倒计时
				// Shows the remaining seconds the tick carries in arg1. At zero the button text
				// resets and requesting a code is allowed again.
				if (msg.arg1 > 0) {
					codeTV.setText(msg.arg1 + "S");
				} else {
					codeTV.setText("获取验证码");
					getCodeBtn.setEnabled(true);
				}
				break;
			case 31: // 重置倒计时
				codeTime = 30;
				break;
			default:
				break;

			}
		}
	};

	// ///////////////////////////////////////////////////////////////////////////
	// //// 定时重新获取验证码
	// ///////////////////////////////////////////////////////////////////////////
	// 开始定时
	private void startTimer() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs for its own copy of codeTime from 30 down to 0, about 31 one-second ticks,
				// each carrying the value in arg1. An interrupted sleep does not stop the loop;
				// the tick is still sent.
				int time = codeTime;
				while (time > -1) {
					try {
						Thread.currentThread();
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The first tick arrives after one second showing 30S; the tick carrying 0
					// re-enables the button, about 31 seconds after the request.
					mHandler.sendMessage(mHandler.obtainMessage(5, time, 0));
					time--;
				}

			}
		}).start();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// //// 退出时销毁接收广播
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initView.
		unregisterReceiver(mSMSBroadcastReceiver);
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Same exit path as the on-screen back button, including the "ads" return.
		DeviceUtil.closeKey(intance);
		if(getIntent().getStringExtra("actionpage")!=null && "ads".equals(getIntent().getStringExtra("actionpage"))){
			Intent intents = new Intent();
			intents.setClass(this, TrainOnInNewActivity.class);
			startActivity(intents);
		}
		finish();
		super.onBackPressed();
	}
	/**
	 * Shows a non-cancelable one-button dialog with a custom layout. OK closes it and sends
	 * message 1 to the given handler, which for mHandler finishes this page.
	 */
	@SuppressLint("NewApi") public void sureDialog(String okBt,String message,final Handler handler) {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		final Window window = dialog.getWindow();
		// The content view is replaced after show(), on the dialog's own window.
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView titleTextView = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		dialog.setCancelable(false);
		titleTextView.setText(message);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(okBt);
		// Colour lookup goes through the static intance rather than this.
		ok.setTextColor(intance.getResources().getColor(R.color.about_title));
		// 点击确认后关闭对话框并通知关闭本页
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				handler.sendEmptyMessage(1);

			}
		});
	
	}
}
