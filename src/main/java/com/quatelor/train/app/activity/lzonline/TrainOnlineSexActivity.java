/*
 * Lets the user mark male or female and save the choice through
 * TrainOnlineLoginUtils.modifyNameOrSex, sending the intent's nickname along with the new sex. The
 * starting mark comes from the "usersex" extra; tapping a row moves the mark and records newSex.
 * Save first checks the network, then closes with no request if nothing changed, otherwise shows a
 * waiting dialog and disables itself until mHandler gets a reply. On success the handler gives
 * newSex to TrainOnlineUserInfoModifyActivity, if it is alive, and goes back.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;

import org.json.JSONObject;

public class TrainOnlineSexActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout saveBtn;
	/**
	 * Sex shown on entry; a missing or empty extra becomes 男, and any value other than 男 marks the
	 * female row.
	 */
	private String sexStr;
	private ImageView maleImg, femaleImg;// 男,女
	/**
	 * Stays empty until a row is tapped; empty or equal to sexStr means there is nothing to save.
	 */
	private String newSex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same title handling as the other screens: only below API 21 is the title bar forced to
		// 55dp.
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight=GetUserInfo.dp2Px(this, 55.0F);
		}
		setContentView(R.layout.trainonline_sex);
		if(titleHight>0){
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params=layout.getLayoutParams();
			params.height=titleHight;
			layout.setLayoutParams(params);
		}
		init();
	}

	private void init() {
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.trainonlineBackBtn);
		backBtn.setOnClickListener(this);
		saveBtn = (LinearLayout) findViewById(R.id.trainonlineSaveBtn);
		saveBtn.setOnClickListener(this);
		saveBtn.setEnabled(true);

		RelativeLayout maleBtn = (RelativeLayout) findViewById(R.id.trainonline_maleBtn);
		maleBtn.setOnClickListener(this);

		RelativeLayout femaleBtn = (RelativeLayout) findViewById(R.id.trainonline_femaleBtn);
		femaleBtn.setOnClickListener(this);

		maleImg = (ImageView) findViewById(R.id.trainonline_maleImg);
		femaleImg = (ImageView) findViewById(R.id.trainonline_femaleImg);

		sexStr = getIntent().getStringExtra("usersex");
		if (sexStr == null || "".equals(sexStr)) {
			sexStr = "男";
		}
		if ("男".equals(sexStr)) {
			maleImg.setImageResource(R.drawable.my_gou);
			femaleImg.setImageResource(R.drawable.my_ungou);
		} else {
			maleImg.setImageResource(R.drawable.my_ungou);
			femaleImg.setImageResource(R.drawable.my_gou);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.trainonlineBackBtn:
				finish();
				break;
			case R.id.trainonlineSaveBtn:
				// With no network this shows the settings dialog and nothing else happens, even if
				// the choice is unchanged.
				if (checkNetworkIsWork()) {
					// Example: entering with 女 and tapping 女 again makes newSex equal sexStr, so
					// the screen just closes.
					if ("".equals(newSex) || sexStr.equals(newSex)) {
						finish();
					} else {
						RegisterInfo regiesterInfo = new RegisterInfo();
						regiesterInfo.setSex(newSex);
						regiesterInfo.setNickname(getIntent().getStringExtra("nickname"));
						// A new helper for each save, bound to mHandler so its result comes back
						// to handleMessage.
						TrainOnlineLoginUtils loginServiceUtil = new TrainOnlineLoginUtils(TrainOnlineSexActivity.this,
								mHandler);
						loginServiceUtil.modifyNameOrSex(regiesterInfo);
						showWaitingDialog(TrainOnlineSexActivity.this, false);
						// Stays disabled until a reply arrives; codes 30, 85 and 86 all enable it
						// again.
						saveBtn.setEnabled(false);
					}
				}
				break;
			case R.id.trainonline_maleBtn:
				maleImg.setImageResource(R.drawable.my_gou);
				femaleImg.setImageResource(R.drawable.my_ungou);
				newSex = "男";
				break;
			case R.id.trainonline_femaleBtn:
				maleImg.setImageResource(R.drawable.my_ungou);
				femaleImg.setImageResource(R.drawable.my_gou);
				newSex = "女";
				break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message first closes the waiting dialog, including code 30, where none was
			// shown.
			cancelWaitingDialog();
			switch (msg.what) {
				case 30:
					saveBtn.setEnabled(true);
					Intent intent = null;
					// Above API 10 this opens the general settings screen; older versions open the
					// wireless settings.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(Settings.ACTION_SETTINGS);
					} else {
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					}
					startActivity(intent);
					break;
				case 86:
					saveBtn.setEnabled(true);
					ShowMessage.showToast(TrainOnlineSexActivity.this, "修改失败！");
					break;
				case 85:
					try {
						String str = (String) msg.obj;
						// Re-enabled before parsing, so a bad reply still leaves the button
						// usable.
						saveBtn.setEnabled(true);
						JSONObject object = new JSONObject(str);
						int status = object.getInt("status");
						String info = object.getString("info");
						if (info == null || "".equals(info)) {
							info = "修改失败！";
						}
						// Only status 1 counts as success; otherwise the server's info, or the
						// default text, is shown.
						if (1 == status) {
							// Pushes the saved value to the profile screen before returning to it.
							if (TrainOnlineUserInfoModifyActivity.intance != null) {
								TrainOnlineUserInfoModifyActivity.intance.saveSex(newSex);
							}
							onBackPressed();
						} else {
							ShowMessage.showToast(TrainOnlineSexActivity.this, info);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ShowMessage.showToast(TrainOnlineSexActivity.this, "修改失败！");
					}
					break;
		}
	}
	};

	/**
	 * 检查网络
	 */
	public boolean checkNetworkIsWork() {
		NetWorkUtils netWorkUtils = new NetWorkUtils();
		boolean network = true;
		String netssid = NetWorkUtils.getWifiSSID(this);
		boolean result = NetWorkUtils.checkNet(this);
		
		// mHandler is handed to the dialog, so any message the dialog sends lands in the same
		// handler as the save replies.
		if (!result) {
			DialogUtils dialogUtils = new DialogUtils(this);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
			network = false;
		} else {
			network = true;
		}
		return network;
	}

}
