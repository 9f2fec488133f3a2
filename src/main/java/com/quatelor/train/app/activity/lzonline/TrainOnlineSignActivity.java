/*
 * Drives the daily sign-in screen. onCreate opens a waiting dialog and asks OnlineSignUtil for the
 * sign data and the online data, and the two buttons request the day's sign-in and the online
 * gift. Every reply comes back through mHandler, which closes the dialog, passes the reply's data
 * string to showSignData and updates the sign button. mHandler is created on the main thread, so
 * all view updates happen there.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.OnlineSignUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

/**
 * Daily sign-in page, opened from the me tab for a logged-in user. Shows the sign-in state, the
 * signed days, the points and the online time, and sends the day's sign-in and the online-time
 * gift through OnlineSignUtil (replies 138/139 sign, 140/141 sign data, 142/143 online time,
 * 144/145 online gift).
 */
public class TrainOnlineSignActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes OnlineSignUtil sends back to mHandler; for the success codes the handler reads obj as
	 * the reply's data string.
	 */
	private static final int DAYSIGN_SUCCESS = 138;
	private static final int DAYSIGN_FAILT = 139;
	private static final int SIGNDATA_SUCCESS = 140;
	private static final int SIGNDATA_FAILT = 141;
	private static final int ONLINEDATA_SUCCESS = 142;
	private static final int ONLINEDATA_FAILT = 143;
	private static final int ONLINEGIFT_SUCCESS = 144;
	private static final int ONLINEGIFT_FAILT = 145;

	private OnlineSignUtil signUtil;
	private Button signBtn, giftBtn;
	private TextView signDaysTv, pointsTv, onlineTimeTv;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed on every reply, whatever its code.
			cancelWaitingDialog();
			switch (msg.what) {
			case DAYSIGN_SUCCESS:
				showSignData((String) msg.obj);
				// Runs after showSignData, so the button ends up disabled even when the reply's
				// issign is missing or not "1"; the me tab's sign hint is hidden only while that
				// fragment instance exists.
				setSigned(true);
				if (TrainOnMeNewFragment.instance != null) {
					TrainOnMeNewFragment.instance.hideDaySign();
				}
				break;
			case ONLINEGIFT_SUCCESS:
				showSignData((String) msg.obj);
				// Set after showSignData, so the field reads 0 even when the reply carried an
				// onlinetime value.
				onlineTimeTv.setText("0");
				break;
			case SIGNDATA_SUCCESS:
			case ONLINEDATA_SUCCESS:
				showSignData((String) msg.obj);
				break;
			case DAYSIGN_FAILT:
			case ONLINEGIFT_FAILT:
				// obj is the server's info, or null when nothing usable came back.
				String info = (String) msg.obj;
				ShowMessage.showToast(TrainOnlineSignActivity.this, TextUtils.isEmpty(info) ? "网络异常" : info);
				break;
			case SIGNDATA_FAILT:
			// Failed loads show nothing, and the fields keep whatever text they already had.
			case ONLINEDATA_FAILT:
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.trainonline_sign);
		signBtn = (Button) findViewById(R.id.sign_daySignBtn);
		giftBtn = (Button) findViewById(R.id.sign_onlineGiftBtn);
		signDaysTv = (TextView) findViewById(R.id.sign_signDaysTv);
		pointsTv = (TextView) findViewById(R.id.sign_pointsTv);
		onlineTimeTv = (TextView) findViewById(R.id.sign_onlineTimeTv);
		signBtn.setOnClickListener(this);
		giftBtn.setOnClickListener(this);

		signUtil = new OnlineSignUtil(this, mHandler);
		showWaitingDialog(this, true);
		signUtil.signData();
		signUtil.onlineData();

		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/sign/index");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	/**
	 * Shows whichever of signdays, issign, points and onlinetime the reply's data holds.
	 */
	private void showSignData(String data) {
		// Null or empty data changes nothing on screen.
		if (TextUtils.isEmpty(data)) {
			return;
		}
		// For {"signdays":3,"issign":"1"}, getString yields "3" for the days field and the button
		// becomes 已签到 and disabled, while points and online time keep their text.
		try {
			JSONObject dataObj = new JSONObject(data);
			if (dataObj.has("signdays")) {
				signDaysTv.setText(dataObj.getString("signdays"));
			}
			if (dataObj.has("points")) {
				pointsTv.setText(dataObj.getString("points"));
			}
			if (dataObj.has("onlinetime")) {
				onlineTimeTv.setText(dataObj.getString("onlinetime"));
			}
			if (dataObj.has("issign")) {
				// Only the text "1" counts as signed; any other value turns the button back to
				// 每日签到 and enables it.
				setSigned("1".equals(dataObj.getString("issign")));
			}
		} catch (Exception e) {
			// On malformed data, fields set before the failing key keep their new values.
			e.printStackTrace();
		}
	}

	private void setSigned(boolean signed) {
		signBtn.setText(signed ? "已签到" : "每日签到");
		signBtn.setEnabled(!signed);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_daySignBtn:
			showWaitingDialog(this, true);
			signUtil.daySign();
			break;
		case R.id.sign_onlineGiftBtn:
			showWaitingDialog(this, true);
			signUtil.getOnlineGift();
			break;
		default:
			break;
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}
}
