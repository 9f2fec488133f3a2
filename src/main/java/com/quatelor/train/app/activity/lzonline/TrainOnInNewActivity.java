package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.socket.TrainOnlineMessageService;

import org.json.JSONObject;

/**
 * Train-online home. Hosts TrainOnMainNewFragment, TrainOnServiceNewFragment and
 * TrainOnMeNewFragment as its three tabs (1 main, 2 service, 3 me), logs in again with the stored
 * phone and password, starts the push-message service and passes its announcements to the me tab
 * (TrainOnInNewReceiver).
 * <p>
 * Extras: findid (with actionpage) opens that "find" post; whereFrom "SysMsgDetailActivity" or
 * "TrainOnlineCommentActivity" (back from a notification-opened message) shows the me tab, where
 * the message centre is. PayFailActivity's FROM_PAYFAILACTIVITY and GO_CITY are read when it opens:
 * "browse other" shows the service tab (the city view) when GO_CITY is set, else the main tab.
 */
public class TrainOnInNewActivity extends Activity implements View.OnClickListener {

	public static TrainOnInNewActivity instance = null;
	/** Screen width in pixels, stored on creation (dialogs of other screens use it). */
	public static int screenWidth = 0;
	/**
	 * Set to 1 by TrainOnlineLoginUtils.gotoMine after a login; the next resume clears it and has
	 * the me tab fetch the user's information again.
	 */
	public int refuseInformation = 0;

	private static final int LOGIN_SUCCESS = 7;
	private static final int LOGIN_FAILT = 8;

	private FragmentManager fragmentManager;
	private TrainOnMainNewFragment mainFragment;
	private TrainOnServiceNewFragment serviceFragment;
	private TrainOnMeNewFragment meFragment;

	private LinearLayout mainTabLayout, serviceTabLayout, meTabLayout;
	private ImageView mainTabIcon, serviceTabIcon, meTabIcon;
	private TextView mainTabText, serviceTabText, meTabText;
	private DialogUtils dialogUtils;
	private int currentTab = 0;
	private final TrainOnInNewReceiver messageReceiver = new TrainOnInNewReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.trainonnew_main);
		instance = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		dialogUtils = new DialogUtils(this);
		fragmentManager = getFragmentManager();
		if (savedInstanceState != null) {
			mainFragment = (TrainOnMainNewFragment) fragmentManager.findFragmentByTag("tab1");
			serviceFragment = (TrainOnServiceNewFragment) fragmentManager.findFragmentByTag("tab2");
			meFragment = (TrainOnMeNewFragment) fragmentManager.findFragmentByTag("tab3");
		}
		initViews();
		selectTab(1);

		autoLogin();
		// The push service's announcements (new messages, sign-in count) reach the me tab.
		IntentFilter filter = new IntentFilter(TrainOnlineMessageService.SENDSOCKET);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}
		startService(new Intent(this, TrainOnlineMessageService.class));
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void initViews() {
		mainTabLayout = (LinearLayout) findViewById(R.id.trainonnew_main_mainBtn);
		serviceTabLayout = (LinearLayout) findViewById(R.id.trainonnew_main_serviceBtn);
		meTabLayout = (LinearLayout) findViewById(R.id.trainonnew_main_meBtn);
		mainTabIcon = (ImageView) findViewById(R.id.trainonnew_main_mainIV);
		serviceTabIcon = (ImageView) findViewById(R.id.trainonnew_main_serviceIV);
		meTabIcon = (ImageView) findViewById(R.id.trainonnew_main_meIV);
		mainTabText = (TextView) findViewById(R.id.trainonnew_main_mainTV);
		serviceTabText = (TextView) findViewById(R.id.trainonnew_main_serviceTV);
		meTabText = (TextView) findViewById(R.id.trainonnew_main_meTV);
		mainTabLayout.setOnClickListener(this);
		serviceTabLayout.setOnClickListener(this);
		meTabLayout.setOnClickListener(this);
	}

	/**
	 * Reads what the starter passed: PayFailActivity's flags, a "find" post id, or the tag of the
	 * message screen that led back here.
	 */
	private void handleIntent(Intent intent) {
		if (PayFailActivity.FROM_PAYFAILACTIVITY) {
			PayFailActivity.FROM_PAYFAILACTIVITY = false;
			if (PayFailActivity.GO_CITY) {
				PayFailActivity.GO_CITY = false;
				selectTab(2);
			} else {
				selectTab(1);
			}
		}
		if (intent == null) {
			return;
		}
		String whereFrom = intent.getStringExtra("whereFrom");
		if ("SysMsgDetailActivity".equals(whereFrom) || "TrainOnlineCommentActivity".equals(whereFrom)) {
			selectTab(3);
		}
		String findid = intent.getStringExtra("findid");
		if (!TextUtils.isEmpty(findid)) {
			// Consumed once, so a later resume or recreation does not open the post again.
			intent.removeExtra("findid");
			Intent findIntent = new Intent(this, TrainOnlineCommentActivity.class);
			findIntent.putExtra("id", findid);
			findIntent.putExtra("actionpage", intent.getStringExtra("actionpage"));
			startActivity(findIntent);
		}
	}

	/**
	 * Tab 1 is the main page, 2 the service page and 3 the me page. Each fragment is added once,
	 * then shown or hidden; only the shown one sends page statistics.
	 */
	public void selectTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideAllFragments(transaction);
		switch (tab) {
		case 1:
			if (mainFragment == null) {
				mainFragment = new TrainOnMainNewFragment();
				transaction.add(R.id.trainonnew_main_fragment, mainFragment, "tab1");
			} else {
				transaction.show(mainFragment);
				mainFragment.isShow = true;
				mainFragment.sendActionsData();
			}
			break;
		case 2:
			if (serviceFragment == null) {
				serviceFragment = new TrainOnServiceNewFragment();
				transaction.add(R.id.trainonnew_main_fragment, serviceFragment, "tab2");
			} else {
				transaction.show(serviceFragment);
				serviceFragment.isShow = true;
				serviceFragment.sendActionsData();
			}
			break;
		case 3:
			if (meFragment == null) {
				meFragment = new TrainOnMeNewFragment();
				transaction.add(R.id.trainonnew_main_fragment, meFragment, "tab3");
			} else {
				transaction.show(meFragment);
				meFragment.isShow = true;
				meFragment.sendActionsData();
			}
			break;
		default:
			return;
		}
		currentTab = tab;
		transaction.commitAllowingStateLoss();
		setTabState(tab);
	}

	private void hideAllFragments(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
			mainFragment.isShow = false;
		}
		if (serviceFragment != null) {
			transaction.hide(serviceFragment);
			serviceFragment.isShow = false;
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
			meFragment.isShow = false;
		}
	}

	private void setTabState(int tab) {
		mainTabIcon.setImageResource(tab == 1 ? R.drawable.trainonnew_tab_main_sel : R.drawable.trainonnew_tab_main_nor);
		serviceTabIcon.setImageResource(tab == 2 ? R.drawable.trainonnew_tab_service_sel : R.drawable.trainonnew_tab_service_nor);
		meTabIcon.setImageResource(tab == 3 ? R.drawable.trainonnew_tab_me_sel : R.drawable.trainonnew_tab_me_nor);
		int selColor = getResources().getColor(R.color.trainonnew_tab_text_sel);
		int norColor = getResources().getColor(R.color.trainonnew_tab_text_nor);
		mainTabText.setTextColor(tab == 1 ? selColor : norColor);
		serviceTabText.setTextColor(tab == 2 ? selColor : norColor);
		meTabText.setTextColor(tab == 3 ? selColor : norColor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trainonnew_main_mainBtn:
			selectTab(1);
			break;
		case R.id.trainonnew_main_serviceBtn:
			selectTab(2);
			break;
		case R.id.trainonnew_main_meBtn:
			selectTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 自动登录: logs in again with the stored phone and password (mode "1"), so the session id the
	 * pages send stays valid. Nothing is sent when either is missing.
	 */
	public void autoLogin() {
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(this);
		String phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		String passwd = shaUtils.getValue("userinfo", "passwd", "");
		if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(passwd)) {
			new TrainOnlineLoginUtils(this, mHandler).loginViaCode(phoneStr, passwd, "1");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				try {
					JSONObject loginObj = new JSONObject((String) msg.obj);
					if (1 == loginObj.getInt("status")) {
						JSONObject dataObj = new JSONObject(loginObj.getString("data"));
						SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(TrainOnInNewActivity.this);
						shaUtils.saveStringValue("userinfo", "sId", dataObj.getString("sId"));
						if (dataObj.has("guid")) {
							shaUtils.saveStringValue("userinfo", "guid", dataObj.getString("guid"));
						}
						if (dataObj.has("pass")) {
							shaUtils.saveIntValue("userinfo", "iSWhiteListUser", dataObj.getInt("pass"));
						}
						if (TrainOnlineMessageService.instance != null) {
							TrainOnlineMessageService.instance.socketMessage(TrainOnlineMessageService.getSocketLoginReq());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_FAILT:
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (refuseInformation == 1) {
			refuseInformation = 0;
			TrainOnMeNewFragment.isRefuse = 1;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks before leaving; the dialog's exit path ends the app.
		dialogUtils.showAlertDialog(this, true, "温馨提示", "", "您即将退出应用", null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
