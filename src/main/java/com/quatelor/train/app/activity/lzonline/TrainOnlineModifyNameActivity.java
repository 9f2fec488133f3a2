/*
 * Lets a user change the nickname. Save first checks the network, then reads the edit box and
 * removes its spaces. If the result is not empty and differs from the "nickname" extra, it sends
 * it with the "usersex" extra through TrainOnlineLoginUtils.modifyNameOrSex; otherwise the screen
 * just closes. The reply comes to mHandler as 85 or 86. On status 1, the new name is passed to
 * TrainOnlineUserInfoModifyActivity.intance and the screen closes; otherwise a toast shows the
 * error.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;

import org.json.JSONObject;

@SuppressLint("NewApi") public class TrainOnlineModifyNameActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout saveBtn;
	private TrainOnlineLoginUtils loginServiceUtil;
	private String newNick = "";
	private String nameNew;
	private String nickName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// This uses the same title bar handling as the forgot-password screen: a transparent
		// status bar from Lollipop on, and a fixed 55dp title height before that.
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
		setContentView(R.layout.trainonline_nickname);
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		initView();
	}

	public void initView(){
		//返回按钮
		findViewById(R.id.trainonline_nickBackBtn).setOnClickListener(this);
		
		saveBtn = (LinearLayout)findViewById(R.id.trainonline_nickSaveBtn);
		saveBtn.setOnClickListener(this);
		saveBtn.setEnabled(true);
		
		// The old nickname is only used to skip a save that would change nothing. If the extra is
		// missing, any non-empty input is sent.
		nickName = getIntent().getStringExtra("nickname");
	}
	
	@Override
	public void onBackPressed() {
		// Success in mHandler also closes the screen through this method, so the keyboard is
		// hidden on every way out.
		DeviceUtil.hideSoftKeyBoard(this);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.trainonline_nickBackBtn:
				DeviceUtil.hideSoftKeyBoard(this);
				finish();
			break;
			case R.id.trainonline_nickSaveBtn:
				// When the network check fails, it has already shown a dialog, and nothing is
				// sent.
				if(checkNetworkIsWork()){
					EditText nickNameET = (EditText)findViewById(R.id.trainonline_nickNameET);
					newNick = nickNameET.getText().toString();
					newNick = newNick.replace(" ", "");
					// For example, input " Tom " becomes "Tom"; if that equals the old nickname,
					// or the input is all spaces, the screen closes without a request.
					if(newNick != null && !"".equals(newNick) && !newNick.equals(nickName)){
						RegisterInfo regiesterInfo = new RegisterInfo();
						regiesterInfo.setSex(getIntent().getStringExtra("usersex"));
						regiesterInfo.setNickname(newNick);
						TrainOnlineLoginUtils loginServiceUtil = new TrainOnlineLoginUtils(this,mHandler);
						loginServiceUtil.modifyNameOrSex(regiesterInfo);
						showWaitingDialog(TrainOnlineModifyNameActivity.this, false);
						// Save stays disabled until message 85 or 86 enables it again.
						saveBtn.setEnabled(false);
					}else{
						finish();
					}
				}
			break;
		}
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// mHandler is also handed to the network dialog. Any code other than 85 or 86 only
			// dismisses the waiting dialog and falls to default.
			cancelWaitingDialog();
			switch (msg.what) {
				case 85:
					try{
						String loginStr = (String) msg.obj;
						// Save is enabled again before parsing, so it is usable again whether the
						// reply succeeds or fails.
						saveBtn.setEnabled(true);
						JSONObject loginObj = new JSONObject(loginStr);
						int status = loginObj.getInt("status");
						String infoStr = loginObj.getString("info");
						if(infoStr == null || "".equals(infoStr)){
							infoStr = "修改失败！";
						}
						if(1 == status){
							// The profile screen gets the new name only when its static instance
							// exists. The request has already succeeded either way.
							if(TrainOnlineUserInfoModifyActivity.intance != null){
								TrainOnlineUserInfoModifyActivity.intance.saveNickName(newNick);
							}
							onBackPressed();
						}else{
							ShowMessage.showToast(TrainOnlineModifyNameActivity.this, infoStr);
						}
					}catch(Exception e){
						saveBtn.setEnabled(true);
						e.printStackTrace();
						ShowMessage.showToast(TrainOnlineModifyNameActivity.this, "当前网络不通畅,请稍后再试");
					}
				break;
				case 86:
					saveBtn.setEnabled(true);
					ShowMessage.showToast(TrainOnlineModifyNameActivity.this, "当前网络不通畅,请稍后再试");
					break;
				default:
					break;
			}
		};
	};
	
	public boolean checkNetworkIsWork(){
		boolean isNetworkConnect = true;
		new NetWorkUtils();
		NetWorkUtils.getWifiSSID(this);
		// The network is checked only through NetWorkUtils.checkNet. When it reports no
		// connection, a two-button dialog is shown and false is returned.
		boolean isNetWorkWrite = NetWorkUtils.checkNet(this);
	
		if(!isNetWorkWrite){
			DialogUtils dialogUtils = new DialogUtils(this);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
			isNetworkConnect = false;
		}
		
		return isNetworkConnect;  
	}
	
}
