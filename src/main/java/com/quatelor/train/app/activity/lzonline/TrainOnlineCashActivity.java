/*
 * Shows the withdrawable and pending balances passed in through the intent, the bound Alipay
 * account, and a submit button that requests a withdrawal through CashUtil.cashAccount, whose
 * reply the handler reads as CASH_SUCCESS or CASH_FAILT. Each onResume starts CashUtil.getAlipay,
 * and the handler treats code 150 as account data that fills realName and alipayStr and switches
 * between the add-account row and the account row. The add-account row leads to
 * TrainOnlineBindPersonalActivity when no usable real name is known, otherwise straight to
 * TrainOnlineBindAlipayActivity, and coming back here refreshes the account through onResume.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class TrainOnlineCashActivity extends BaseActivity implements OnClickListener{

	/**
	 * Message.what values for the withdrawal reply; the handler also reads 150 and 151 for account
	 * data.
	 */
	public static final int CASH_FAILT = 0;
	public static final int CASH_SUCCESS = 1;
	private Button cashSubmitBtn;
	private LinearLayout addAlipayBtn;
	private LinearLayout alipayBtn;
	/**
	 * Both start empty and change only on a code-150 reply; null, empty, "null" and "NULL" are all
	 * treated as missing.
	 */
	private String realName = "";
	private String alipayStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21 and later the layout extends under a transparent status bar; older versions
		// get a fixed 55dp title bar height instead.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
		            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    // 设置状态栏颜色  
		    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_cash);
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.trainonlinecashTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		init();
	}
	
	private void init(){
		TextView cash_balanceTV = (TextView) this.findViewById(R.id.cash_balanceTV);
		// Amounts arrive as strings that may end in 元; for example "12.5元" is stripped to "12.5"
		// and shown as "12.50元" through the pattern ######0.00, while a null or empty extra shows
		// "0.00元". The stripped text must parse as a double.
		String balance = this.getIntent().getStringExtra("balance");
		String unavailable = this.getIntent().getStringExtra("unavailable");
		DecimalFormat df = new DecimalFormat("######0.00"); 
		if(balance != null && !"".equals(balance)){
			balance = balance.replace("元", "");
			cash_balanceTV.setText(df.format(Double.parseDouble(balance)) + "元");
		}else{
			cash_balanceTV.setText("0.00元");
		}
		
		TextView cash_pendingbalanceTV = (TextView) this.findViewById(R.id.cash_pendingbalanceTV);
		if(unavailable != null && !"".equals(unavailable)){
			unavailable = unavailable.replace("元", "");
			cash_pendingbalanceTV.setText(df.format(Double.parseDouble(unavailable)) + "元");
		}else{
			cash_pendingbalanceTV.setText("0.00元");
		}
		
		addAlipayBtn = (LinearLayout) this.findViewById(R.id.cash_addalipayBtn);
		addAlipayBtn.setOnClickListener(this);
		alipayBtn = (LinearLayout) this.findViewById(R.id.cash_alipayLayout);
		alipayBtn.setOnClickListener(this);
		cashSubmitBtn = (Button) this.findViewById(R.id.trainonline_cashSubmitBtn);
		// Submit is enabled only for a positive balance; with a null or empty balance neither
		// branch runs and the button keeps its state from the layout.
		if(balance != null && !"".equals(balance)){
			if(Double.parseDouble(balance.replace("元", "")) > 0){
				cashSubmitBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
				cashSubmitBtn.setEnabled(true);
			}else{
				cashSubmitBtn.setEnabled(false);
			}
		}
		cashSubmitBtn.setOnClickListener(this);
		
		LinearLayout cashBackBtn = (LinearLayout) this.findViewById(R.id.trainonline_cashBackBtn);
		cashBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Created on every click but sent only for the submit and add-account cases.
		UserActionGame userActionGame = new UserActionGame();
		switch (v.getId()) {
		case R.id.cash_alipayLayout:
			Intent intents = new Intent(TrainOnlineCashActivity.this, 
					TrainOnlineCashValidPhoneActivity.class);
			// realName holds whatever the last account reply gave, possibly still empty.
			intents.putExtra("accountName", this.realName);
			startActivity(intents);
			break;
		case R.id.trainonline_cashSubmitBtn:
			// Without a usable account only a toast is shown, yet the click event is reported in
			// both branches.
			if(alipayStr == null || "".equals(alipayStr)
					|| "NULL".equals(alipayStr)
					|| "null".equals(alipayStr)){
				ShowMessage.showToast(TrainOnlineCashActivity.this,
						"请绑定支付宝账号");
			}else{
				CashUtil cashUtil = new CashUtil(TrainOnlineCashActivity.this,handler);
				// Passes the raw balance extra, including any 元 suffix, not the formatted text.
				cashUtil.cashAccount(this.getIntent().getStringExtra("balance"));
				showWaitingDialog(TrainOnlineCashActivity.this, false);
			}
			userActionGame.setType("411");
			userActionGame.setPid("0");
			userActionGame.setPageurl("/mine/withdrawals");
			if (TrainOnMainNewFragment.instance != null) {
				userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
				userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
			}
			UserActionUtil.sendUserActionGame(this, userActionGame, 5);
			break;
		case R.id.cash_addalipayBtn:
			userActionGame.setType("410");
			userActionGame.setPid("0");
			userActionGame.setPageurl("/mine/withdrawals");
			if (TrainOnMainNewFragment.instance != null) {
				userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
				userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
			}
			UserActionUtil.sendUserActionGame(this, userActionGame, 5);
			// Without a usable real name the user goes to the identity form, which on success
			// opens TrainOnlineBindAlipayActivity with the name it receives; otherwise that screen
			// opens directly with realName.
			if(realName == null || "".equals(realName)
					|| "NULL".equals(realName)
					|| "null".equals(realName)){
				Intent intent = new Intent(this, TrainOnlineBindPersonalActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,TrainOnlineBindAlipayActivity.class);
				intent.putExtra("accountName", this.realName);
				startActivity(intent);
			}
			break;
		case R.id.trainonline_cashBackBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every message dismisses the waiting dialog first.
			cancelWaitingDialog();
			switch (msg.what) {
			case CASH_SUCCESS:
				String data = (String) msg.obj;
				try {
					JSONObject dataObj = new JSONObject(data);
					int status = dataObj.getInt("status");
					
					// On success the nested data supplies msg for the dialog; the shown balance is
					// reset to "0.00元" locally and submit is disabled, without fetching the
					// balance again.
					if(1 == status){
						JSONObject obj = new JSONObject(dataObj.getString("data"));
						showCash(obj.getString("msg"));
						TextView balanceTV = (TextView) findViewById(R.id.cash_balanceTV);
						balanceTV.setText("0.00元");
						cashSubmitBtn.setEnabled(false);
						cashSubmitBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
					}else{
						ShowMessage.showToast(TrainOnlineCashActivity.this,
								dataObj.getString("info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowMessage.showToast(TrainOnlineCashActivity.this,
							"网络异常，请重新尝试");
				}
				break;
			case CASH_FAILT:
				ShowMessage.showToast(TrainOnlineCashActivity.this,
						"网络异常，请重新尝试");
				break;
			// Account reply: status 1 with a usable alipay value shows the account row with that
			// value and, when usable, the name; status 1 without one, or any other status, shows
			// the add-account row. realName is stored even when alipay is missing, and it decides
			// where the add-account button leads.
			case 150:
				String rebateData = (String) msg.obj;
				try {
					JSONObject dataObj = new JSONObject(rebateData);
					int status = dataObj.getInt("status");
					
					if(1 == status){
						JSONObject obj = new JSONObject(dataObj.getString("data"));
						realName = obj.getString("name");
						alipayStr = obj.getString("alipay");
						if(alipayStr == null || "".equals(alipayStr)
								|| "NULL".equals(alipayStr)
								|| "null".equals(alipayStr)){
							addAlipayBtn.setVisibility(View.VISIBLE);
							alipayBtn.setVisibility(View.GONE);
						}else{
							TextView alipayAccountTV = (TextView) TrainOnlineCashActivity.this.findViewById(R.id.cash_alipayAccountTV);
							alipayAccountTV.setText(alipayStr);
							if(realName == null || "".equals(realName)
									|| "NULL".equals(realName)
									|| "null".equals(realName)){
								
							}else{
								TextView accountNameTV = (TextView) TrainOnlineCashActivity.this.findViewById(R.id.cash_accountNameTV);
								accountNameTV.setText(realName);
							}
							addAlipayBtn.setVisibility(View.GONE);
							alipayBtn.setVisibility(View.VISIBLE);
						}
					}else{
						addAlipayBtn.setVisibility(View.VISIBLE);
						alipayBtn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowMessage.showToast(TrainOnlineCashActivity.this,
							"网络异常，请重新尝试");
				}
				break;
			// A failed account request only shows a toast and leaves both rows as they were.
			case 151:
				ShowMessage.showToast(TrainOnlineCashActivity.this,
						"网络异常，请重新尝试");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// Runs on every resume, not only the first, so the account shown is refreshed after
		// returning from the bind screens.
		CashUtil cashUtil = new CashUtil(TrainOnlineCashActivity.this,handler);
		cashUtil.getAlipay();
		showWaitingDialog(TrainOnlineCashActivity.this,false);
		
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/withdrawals");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		super.onResume();
	}
	
	/**
	 * setContentView is called after show(), once the dialog window exists, so the custom layout
	 * replaces the default AlertDialog content; with setCancelable(false) only the OK button
	 * closes it.
	 */
	private void showCash(String message) {
		
		final AlertDialog alertDialog = new AlertDialog.Builder(TrainOnlineCashActivity.this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(message);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
