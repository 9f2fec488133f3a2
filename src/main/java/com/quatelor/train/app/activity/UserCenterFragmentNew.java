/*
 * Runs a login screen with two panels: a phone-and-password login, and a "forgot password" panel
 * that requests an SMS code and then logs in with phone, code and a new password. Clicks check the
 * input locally, then pass the request to UserCenterServiceUtil, which answers through
 * LoginHandler as numbered messages on the UI thread. The handler re-enables buttons, drives the
 * code countdown, stores the session on success and picks the next screen from the "btn", "type",
 * "view" and "url" intent extras. While the Wi-Fi SSID contains the cdwifi_name string, most steps
 * also report a UserActionGame event through UserActionUtil.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.ServiceFragment;
import com.quatelor.train.app.activity.game.TrainGameInfoActivity;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.activity.util.UserCenterServiceUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心主界面
 */
public class UserCenterFragmentNew extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Set in onCreate so other screens can reach the last created page; this class never resets
	 * it.
	 */
	public static UserCenterFragmentNew instance = null;
	EditText userNameEditText;
	private EditText pwdEditText, passEditText, phoneEditText, verCodeEditText;
	private TextView newUserRegisterView, toNewPassView;
	TextView showMsgView, verCodeButton;
	Button loginButton,loginSignButton;
	/**
	 * Preference wrapper where a successful login stores sId, userName, pwd and userId.
	 */
	SharedPreferenceUtils sessionStore;

	private RelativeLayout backgroundLayout;
	private LinearLayout loginLayout, forgetLayout, userCenterBackLayout;
	/**登录**/
	String userName = "";
	/**
	 * userName and password keep the last submitted values; on a successful reply the handler
	 * saves these fields, not the current text of the inputs.
	 */
	String password = "";
	
	private String phoneNumber = "";
	
	/**
	 * Seconds shown on the code button during the countdown; every path that stops the countdown
	 * puts it back to 120.
	 */
	int countdownSeconds = 120;
	/**
	 * Passed to smsLogin; stays "" when the id cannot be read.
	 */
	private String deviceId = "";
	
	/**
	 * Counts busy replies. With empty login replies the count goes 0, 1, 2, 3 while "busy" is
	 * shown; the fourth empty reply finds 3 and shows the connection error instead. onResume
	 * resets it, and it is also passed along with each code request.
	 */
	int failCount = 0;
	
	// 定义定时器
	Timer countDownTimer = new Timer();
	/**
	 * Created once in initViews, shown before each request and dismissed by the handler.
	 */
	LoadingDialog loadingDialog = null;
	
	// 定时器线程
	TimerTask countDownTask;
	
	/**
	 * Built with the handler, so every request result comes back as a LoginHandler message.
	 */
	UserCenterServiceUtil loginHelper;
	
	/**
	 * Created during construction on the main thread, so its messages are handled on the UI
	 * thread; the static class holds an explicit reference to this page instead of an implicit
	 * outer one.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new LoginHandler(this);

	/** 初始化页面 **/
	private void initViews() {
		// The null checks let initViews run again without replacing the dialog, the store or the
		// helper.
		if(loadingDialog == null){
			loadingDialog = LoadingDialog.createDialog(UserCenterFragmentNew.this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}
		if(sessionStore == null){
			sessionStore = new SharedPreferenceUtils(UserCenterFragmentNew.this);
		}
		if(loginHelper == null){
			// handler is already set here because field initializers run before onCreate.
			loginHelper = new UserCenterServiceUtil(UserCenterFragmentNew.this, handler);
		}
		backgroundLayout = (RelativeLayout) findViewById(R.id.usercenter_backgroud);
		// Tapping the background hides the keyboard (see onClick).
		backgroundLayout.setOnClickListener(this);

		/** 登录界面 **/
		userNameEditText = (EditText) findViewById(R.id.userName_edittext);
		userNameEditText.setOnFocusChangeListener(this);
		pwdEditText = (EditText) findViewById(R.id.pwd_edittext);
		pwdEditText.setOnFocusChangeListener(this);
		loginButton = (Button) findViewById(R.id.login_button);
		newUserRegisterView = (TextView) findViewById(R.id.newUserRegister_button);
		toNewPassView = (TextView) findViewById(R.id.to_newPass);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);

		/** 错误提示 **/
		showMsgView = (TextView) findViewById(R.id.login_showMsg);

		/** 忘记密码 **/
		forgetLayout = (LinearLayout) findViewById(R.id.forget_layout);
		phoneEditText = (EditText) findViewById(R.id.userPhone_edittext);
		phoneEditText.setOnFocusChangeListener(this);
		verCodeEditText = (EditText) findViewById(R.id.vercode_edittext);
		verCodeEditText.setOnFocusChangeListener(this);
		passEditText = (EditText) findViewById(R.id.userPass_edittext);
		passEditText.setOnFocusChangeListener(this);
		verCodeButton = (TextView) findViewById(R.id.getvercode);
		loginSignButton = (Button) findViewById(R.id.login_sign_button);
		
		userCenterBackLayout = (LinearLayout) findViewById(R.id.user_center_back);
		
		
		// Requires the layout from setContentView; the device id feeds only the SMS login.
		TelephonyManager tm = (TelephonyManager) UserCenterFragmentNew.this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Phone state is never asked for at run time (and Android 10 refuses it): the id stays "".
		}
		// 注册 监听器
		newUserRegisterView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		toNewPassView.setOnClickListener(this);
		verCodeButton.setOnClickListener(this);
		loginSignButton.setOnClickListener(this);
		userCenterBackLayout.setOnClickListener(this);

		
		new NetWorkUtils();
		String network=NetWorkUtils.getWifiSSID(this);
		// The page-open event is sent only when the SSID is non-empty and contains cdwifi_name;
		// the train number is added only while ServiceFragment has an instance.
		if(!"".equals(network)&&network!=null&&network.contains(getResources().getString(R.string.cdwifi_name))){
			UserActionGame params=new UserActionGame();
			params.setType("0");
			params.setPid("0");
			params.setPageurl("/member/index");
			if(ServiceFragment.instance!=null){
				params.setLocation(ServiceFragment.instance.trainNo);
			}
			UserActionUtil.sendUserActionGame(UserCenterFragmentNew.this, params,3);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercenter_backgroud:
			// Keyboard is hidden only when the window's view is already built.
			View view = this.getWindow().peekDecorView();// 若为null，则view未绘制好或上下文context已销毁
			if (view != null)
				hideKeyboard(view.getWindowToken());
			break;
		case R.id.user_center_back:
			onBackPressed();
			break;
			
		case R.id.login_button:
			// 登录按钮事件,userName,password,为用户名密码
			showMsgView.setText("");
			// 登录并且更新用户信息。
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Hides the keyboard before the request so the loading dialog is not covered.
			hideKeyboard(pwdEditText.getWindowToken());
			// 登录
			userName = userNameEditText.getText().toString();
			password = pwdEditText.getText().toString();
			// Accepts a user name of exactly 11 characters and a password of 4 to 12. Example:
			// "13800000000" with "abc" fails on length 3 and shows the 4-12 message; a
			// 10-character name shows the user name message whatever the password is.
			if (userName.length() == 11 && password.length() >= 4 && password.length() <= 12) {
				// 正确：登录
				loadingDialog.show();
				loginHelper.login(userName, password);
				
				// The button stays disabled until the handler gets reply 7 or failure 1, which
				// both re-enable it.
				loginButton.setText("登录中");
				loginButton.setEnabled(false);
			} else {
				// 登录字段验证失败
				if (userName.length() != 11) {
					showMsgView.setText("请输入正确的用户名!");
				} else if(password.length() >= 4 && password.length() <= 12){
				} else if (password.length() == 0) {
					showMsgView.setText("请输入密码!");
				} else {
					showMsgView.setText("密码位数不正确，请输入4-12位字母或数字!");
				}
			}
			break;
		case R.id.newUserRegister_button:
			// 注册新用户状态时，转到新用户注册界面
			hideKeyboard(pwdEditText.getWindowToken());
			userNameEditText.setText("");
			pwdEditText.setText("");
			// An already open SelectCityActivity is flagged before a new one is started.
			if(SelectCityActivity.instance!=null){
				SelectCityActivity.instance.registerRequested = true;
			}
			Intent intent = new Intent(v.getContext(), SelectCityActivity.class);
			// The clicked view's id goes out as the "url" extra, while this page's own "url"
			// string is passed on as "URL".
			intent.putExtra("url", v.getId());
			intent.putExtra("btn", getIntent().getStringExtra("btn"));
			intent.putExtra("URL", getIntent().getStringExtra("url"));
			intent.putExtra("oldurl", getIntent().getStringExtra("oldurl"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			intent.putExtra("sore", getIntent().getStringExtra("sore"));
			UserCenterFragmentNew.this.startActivity(intent);
			break;
		case R.id.to_newPass:
			//显示验证界面，隐藏登录界面
			showMsgView.setText("");
			// Switches to the forgot-password panel and shows the back bar; onBackPressed reverses
			// this.
			loginLayout.setVisibility(View.GONE);
			forgetLayout.setVisibility(View.VISIBLE);
			userCenterBackLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.getvercode://获取验证码
			showMsgView.setText("");
			//发送短信请求
			phoneNumber = phoneEditText.getText().toString();//获取填写的电话号码
			if("".equals(phoneNumber)||phoneNumber==null){
				showMsgView.setText("请输入手机号码!");
			} else {
				// Only an 11-character number starts a request; the countdown starts before the
				// request is sent.
				if (phoneNumber.length() == 11) {
					// A cancelled Timer cannot schedule new tasks, so each request replaces it;
					// the old one is cancelled first so two countdowns never tick together.
					countDownTimer.cancel();
					countDownTimer = new Timer();
					countDownTask = new VerifyCodeCountDownTask(this);
					// Delay 0 and period 1000 ms: the first tick comes at once, then one per
					// second.
					countDownTimer.schedule(countDownTask, 0, 1000);
					// 发送短信，获取验证码
					
					loginHelper.againGetPhone(phoneNumber, failCount);
					new NetWorkUtils();
					String network=NetWorkUtils.getWifiSSID(UserCenterFragmentNew.this);
					if(!"".equals(network)&&network!=null&&network.contains(getResources().getString(R.string.cdwifi_name))){
						UserActionGame params=new UserActionGame();
						params.setType("703");
						params.setPid("0");
						params.setPageurl("/member/forget");
						if(ServiceFragment.instance!=null){
							params.setLocation(ServiceFragment.instance.trainNo);
						}
						UserActionUtil.sendUserActionGame(UserCenterFragmentNew.this, params,3);
					}
				} else {
					showMsgView.setText("请输入正确的手机号码!");
				}
			}
			break;
		case R.id.login_sign_button:	
			// 忘记密码登录按钮事件
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			hideKeyboard(pwdEditText.getWindowToken());
			// 登录
			userName = phoneEditText.getText().toString();
			// Spaces are stripped from the code, so "12 34" is sent as "1234".
			String vertCode = verCodeEditText.getText().toString().replace(" ", "");
			password = passEditText.getText().toString();// 获取填写的密码
			// Needs an 11-character phone, a non-empty code and a 4 to 12 character password;
			// otherwise the checks below report the first failing field in that order: phone,
			// code, password.
			if(userName.length() == 11 && vertCode != null && !"".equals(vertCode) 
					&& password.length() >= 4 && password.length() <= 12){//验证手机号码和密码位数
				loadingDialog.show();
				
				// deviceId is "" when the phone state could not be read.
				loginHelper.smsLogin(userName, password, vertCode, deviceId);
				
				loginSignButton.setText("登录中");
				loginSignButton.setEnabled(false);
			} else {
				if (userName.length() != 11) {//验证手机号码
					if(userName.length()==0){
						showMsgView.setText("请输入手机号码!");
					}else{
						showMsgView.setText("请输入正确的手机号码!");
					}
				} else if ((vertCode == null || "".equals(vertCode))) {
					showMsgView.setText("请输入验证码!");
				} else if (password.length() >= 4 && password.length() <= 12) {
				} else if (password.length() == 0) {
					showMsgView.setText("请输入密码!");
				} else {
					showMsgView.setText("密码位数不正确，请输入4-12位字母或数字!");
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_center);
		// instance is set before initViews so it is available while the page sets up.
		instance = UserCenterFragmentNew.this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no ticks arrive after the page is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When a field loses focus and holds at least one character, the error line is cleared.
		// The cast holds because this listener is registered only on EditTexts.
		if(!hasFocus){
			if(((EditText) v).getText().toString().length() >= 1){
				showMsgView.setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		showMsgView.setText("");
		// Back from the forgot panel returns to login and empties its three fields; back from the
		// login panel closes the page after any follow-up below.
		if(forgetLayout.getVisibility() == View.VISIBLE){
			forgetLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			phoneEditText.setText("");
			verCodeEditText.setText("");
			passEditText.setText("");
		}else if(loginLayout.getVisibility() == View.VISIBLE){
			// A non-empty "exitlogin" extra makes an open game info page load this page's "url".
			String type = getIntent().getStringExtra("exitlogin");
			if (type != null && !"".equals(type)) {
				if (TrainGameInfoActivity.instance != null) {
					TrainGameInfoActivity.instance.setUrlAndLoad(getIntent().getStringExtra("url"));
				}
			}
			
			String bt = getIntent().getStringExtra("btn");
			String view = getIntent().getStringExtra("type");
			// The local named view holds the "type" extra, and type1 holds the "view" extra.
			String type1 = getIntent().getStringExtra("view");
			if ("4".equals(bt) && (type1 != null && !"".equals(type1))) {
				// With btn "4" and a non-empty view extra, the open WXEntryActivity is finished
				// and a fresh one is started with the url and sore extras.
				WXEntryActivity.instance.finish();
				Intent intent1 = new Intent();
				intent1.setClass(UserCenterFragmentNew.this, WXEntryActivity.class);
				intent1.putExtra("URL", getIntent().getStringExtra("url"));
				intent1.putExtra("sore", getIntent().getStringExtra("sore"));
				UserCenterFragmentNew.this.startActivity(intent1);
			}
			finish();
		}
		
	}

	public void showDialog(String text) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// show() comes first so the window exists; setContentView on it then replaces the default
		// dialog layout with sure_dialog.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView message = (TextView) window.findViewById(R.id.dialogMessage_sure);
		message.setText(text);
		Button btnOk = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		btnOk.setOnClickListener(new ConfirmDialogClickListener(this, alertDialog));
	}

	/**
	 * Hides the soft keyboard tied to the given window token; flags 0 means no special handling.
	 */
	public void hideKeyboard(IBinder token) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(token, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the keyboard hidden when the page goes to the background.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hideKeyboard(pwdEditText.getWindowToken());
	}

	@Override
	protected void onResume() {
		// Each return to the page restarts the three-strike count used for empty login replies.
		failCount = 0;
		
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** 登录、验证码请求的结果和倒计时，在主线程上更新本页 */
	static class LoginHandler extends Handler {
		/**
		 * Page the messages update; every case reads and writes its views and fields directly.
		 */
		final UserCenterFragmentNew activity;

		LoginHandler(UserCenterFragmentNew activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			new NetWorkUtils();
			// The SSID is read once per message and used by every event report below.
			String network=NetWorkUtils.getWifiSSID(activity);
			switch (msg.what) {
			// Reply to either login kind, so both buttons are restored.
			case 7:// 网络取得的返回值
				activity.loginButton.setEnabled(true);
				activity.loginButton.setText("登录");
			
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				String backString = msg.getData().getString("Login_feedback");
				// An empty reply counts as a network problem; see failCount for the three-strike
				// example.
				if (backString.equals("")) {
					if (activity.failCount >= 3) {
						activity.showMsgView.setText("网络连接异常，请重新连接网络!");
					} else {
						activity.showMsgView.setText("网络繁忙,请稍候重试!");
						activity.failCount++;
					}
					activity.loadingDialog.dismiss();
					return;
				}
				JSONObject feedback;
				try {
					// The dialog is dismissed before parsing, so a JSONException below also leaves
					// it closed.
					activity.loadingDialog.dismiss();
					feedback = new JSONObject(backString);
					// The reply is JSON with "status" and "data": status 1 means success and data
					// holds a nested JSON string; any other status shows data as the error text.
					int status = feedback.getInt("status");
					String data = feedback.getString("data");
					if (1 == status) {
						JSONObject jsonLogin = new JSONObject(data);
						// sId goes under "userinfo"; userName, pwd and userId go under
						// "sessionID".
						activity.sessionStore.saveStringValue("userinfo", "sId", jsonLogin.getString("sId"));
						activity.sessionStore.saveStringValue("sessionID", "userName", activity.userName);
						activity.sessionStore.saveStringValue("sessionID", "pwd", activity.password);
						activity.sessionStore.saveStringValue("sessionID", "userId", jsonLogin.getString("UserId"));
						if (TrainGameMainActivity.instance != null) {
							// When the game main page is open, a GameLoginRunnable runs on a new
							// thread, and a "sendmsg" broadcast carries this user's points
							// message.
							new Thread(new GameLoginRunnable(this)).start();	
				    		Intent intent = new Intent("com.quatelor.traingame.RECEIVER");
				    		intent.putExtra("type", "sendmsg");
				    		intent.putExtra("data",GetUserInfo.sendContent(activity,"pointsMessage",activity.userName).toString());
				    		activity.sendBroadcast(intent);
				    	}
						if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
							UserActionGame params=new UserActionGame();
							params.setType("701");
							params.setPid("0");
							params.setPageurl("/member/index");
							if(ServiceFragment.instance!=null){
								params.setLocation(ServiceFragment.instance.trainNo);
							}
							UserActionUtil.sendUserActionGame(activity, params,3);
						}
						// Saves the login through the helper, using the raw data string and the
						// submitted credentials.
						activity.loginHelper.saveLogin(data, activity.userName, activity.password);

						// btn picks the route. "1" restarts SelectCityActivity on the profile menu
						// id. "2" opens the game main page when type is "1" and the info page
						// otherwise. "3" loads url in the game main page. "4" handles
						// WXEntryActivity.
						String btn = activity.getIntent().getStringExtra("btn");
						String type = activity.getIntent().getStringExtra("type");;
						if ("1".equals(btn)) {
							if (SelectCityActivity.instance != null) {
								SelectCityActivity.instance.finish();
							}
							Intent intent1 = new Intent();
							intent1.setClass(activity, SelectCityActivity.class);
							intent1.putExtra("url", R.id.menu_profile_layout);
							activity.startActivity(intent1);
						} else if ("2".equals(btn)) {
							Intent intent1 = new Intent();
							if (type != null && !"".equals(type) && "1".equals(type)) {
								intent1.setClass(activity, TrainGameMainActivity.class);
							} else {
								intent1.setClass(activity, TrainGameInfoActivity.class);
							}
							// If url is "undefined", the URL is taken from the open info page,
							// read before that page is finished.
							if (!"undefined".equals(activity.getIntent().getStringExtra("url"))) {
								TrainGameInfoActivity.instance.finish();
								intent1.putExtra("URL", activity.getIntent().getStringExtra("url"));
								activity.startActivity(intent1);
							} else {
								intent1.putExtra("URL", TrainGameInfoActivity.instance.url);
								TrainGameInfoActivity.instance.finish();
								activity.startActivity(intent1);
							}

						} else if ("3".equals(btn)) {
							TrainGameMainActivity.instance.loadUrl(activity.getIntent().getStringExtra("url"));
						} else if ("4".equals(btn)) {
							String view = activity.getIntent().getStringExtra("view");
							// A non-empty view extra or type "1" gets a fresh WXEntryActivity;
							// otherwise the open one reloads with url in place.
							if ((view != null && !"".equals(view)) || (type != null && !"".equals(type) && "1".equals(type))) {
								WXEntryActivity.instance.finish();
								Intent intent1 = new Intent();
								intent1.setClass(activity, WXEntryActivity.class);
								intent1.putExtra("URL", activity.getIntent().getStringExtra("url"));
								intent1.putExtra("sore", activity.getIntent().getStringExtra("sore"));
								activity.startActivity(intent1);
							} else {
								WXEntryActivity.instance.reloadView(activity.getIntent().getStringExtra("url"));
							}

						}
					
						// Flags the game main page to reload its URL after login.
						if(TrainGameMainActivity.instance!=null)
							TrainGameMainActivity.instance.needsUrlReload=true;
						activity.finish();
						activity.loadingDialog.dismiss();
					} else {
						activity.loadingDialog.dismiss();
						activity.showMsgView.setText(data);
					}
				} catch (JSONException e) {
					// A malformed reply shows a dialog and writes the exception to the log file.
					activity.showDialog("登录失败！请稍后重试！");
					FileUtil.writeExceptionLog("登录返回值异常：\n", e);
				}
				break;
		
			// Request failure: both buttons come back, the countdown stops and resets to 120, the
			// code button is usable again and a dialog reports the network error.
			case 1:
			
				activity.loginButton.setEnabled(true);
				activity.loginButton.setText("登录");
			
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				activity.loadingDialog.dismiss();
				// A password login asks for no code: no countdown was started then.
				if (activity.countDownTask != null) {
					activity.countDownTask.cancel();
				}
				activity.countDownTimer.cancel();  
				activity.countdownSeconds = 120;  
			
				activity.verCodeButton.setText("获取验证码");
				activity.verCodeButton.setClickable(true);
				activity.showDialog("网络连接失败！请检查网络！");
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params = new UserActionGame();
					params.setMobile(activity.userNameEditText.getText().toString());
					params.setType("705");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			case 2:
			
				// Countdown tick: the button stays unclickable and shows the seconds while the
				// value is 0 or more. Once it drops below zero, the timer stops, the value returns
				// to 120 and the button is usable again.
				activity.verCodeButton.setClickable(false);
				if (activity.countdownSeconds >= 0) {
					activity.verCodeButton.setText("获取验证码(" + activity.countdownSeconds + ")");
				} else {
					activity.countDownTask.cancel();
					activity.countDownTimer.cancel();  
					activity.countdownSeconds = 120;
					activity.verCodeButton.setText("获取验证码");
					activity.verCodeButton.setClickable(true);
				}
				break;
			case 3:
				// The code request failed: the countdown is stopped and reset, so a new request
				// can be made at once.
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				activity.showMsgView.setText("获取验证码失败，请稍后重试！");
				activity.countDownTask.cancel();
				activity.countDownTimer.cancel();  
				activity.countdownSeconds = 120;  
				activity.verCodeButton.setText("获取验证码");
				activity.verCodeButton.setClickable(true);
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params=new UserActionGame();
					params.setType("703");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			case 4:
				// Too many code requests: only the message changes here, and the countdown keeps
				// running.
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				activity.showMsgView.setText("获取验证码过于频繁，请30分钟后再试！");
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params = new UserActionGame();
					params.setMobile(activity.userNameEditText.getText().toString());
					params.setType("705");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			case 5:
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				// Duration 1 is Toast.LENGTH_LONG; the toast is centred on screen.
				Toast toast = Toast.makeText(activity, "验证码已发送", 1);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params = new UserActionGame();
					params.setMobile(activity.userNameEditText.getText().toString());
					params.setType("704");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			case 18://登录返回异常
				// Error reply on login: the SMS login button comes back with a connection message.
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
				activity.showMsgView.setText("网络连接异常，请重新连接网络!");
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params = new UserActionGame();
					params.setMobile(activity.userNameEditText.getText().toString());
					params.setType("705");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			case 19://登录异常
				activity.loginSignButton.setText("验证并登录");
				activity.loginSignButton.setEnabled(true);
			
				// Busy reply: failCount goes up, so repeated busy replies count toward the
				// three-strike limit.
				activity.showMsgView.setText("网络繁忙,请稍后重试!");
				activity.failCount++;
				if(!"".equals(network)&&network!=null&&network.contains(activity.getResources().getString(R.string.cdwifi_name))){
					UserActionGame params = new UserActionGame();
					params.setMobile(activity.userNameEditText.getText().toString());
					params.setType("705");
					params.setPid("0");
					params.setPageurl("/member/forget");
					if (ServiceFragment.instance != null) {
						params.setLocation(ServiceFragment.instance.trainNo);
					}
					UserActionUtil.sendUserActionGame(activity, params, 3);
				}
				break;
			}
		}
	}
}
