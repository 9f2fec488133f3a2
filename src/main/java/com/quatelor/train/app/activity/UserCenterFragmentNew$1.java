package com.quatelor.train.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.ServiceFragment;
import com.quatelor.train.app.activity.game.TrainGameInfoActivity;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

class UserCenterFragmentNew$1 extends Handler {
	final UserCenterFragmentNew activity;

	UserCenterFragmentNew$1(UserCenterFragmentNew activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		new NetWorkUtils();
		String network=NetWorkUtils.getWifiSSID(activity);
		switch (msg.what) {
		case 7:// 网络取得的返回值
			activity.loginButton.setEnabled(true);
			activity.loginButton.setText("登录");
			
			activity.loginSignButton.setText("验证并登录");
			activity.loginSignButton.setEnabled(true);
			
			String backString = msg.getData().getString("Login_feedback");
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
				activity.loadingDialog.dismiss();
				feedback = new JSONObject(backString);
				int status = feedback.getInt("status");
				String data = feedback.getString("data");
				if (1 == status) {
					JSONObject jsonLogin = new JSONObject(data);
					activity.sessionStore.saveStringValue("userinfo", "sId", jsonLogin.getString("sId"));
					activity.sessionStore.saveStringValue("sessionID", "userName", activity.userName);
					activity.sessionStore.saveStringValue("sessionID", "pwd", activity.password);
					activity.sessionStore.saveStringValue("sessionID", "userId", jsonLogin.getString("UserId"));
					if (TrainGameMainActivity.instance != null) {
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
					activity.loginHelper.saveLogin(data, activity.userName, activity.password);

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
					
					if(TrainGameMainActivity.instance!=null)
						TrainGameMainActivity.instance.needsUrlReload=true;
					activity.finish();
					activity.loadingDialog.dismiss();
				} else {
					activity.loadingDialog.dismiss();
					activity.showMsgView.setText(data);
				}
			} catch (JSONException e) {
				activity.showDialog("登录失败！请稍后重试！");
				FileUtil.writeExceptionLog("登录返回值异常：\n", e);
			}
			break;
		
		case 1:
			
			activity.loginButton.setEnabled(true);
			activity.loginButton.setText("登录");
			
			activity.loginSignButton.setText("验证并登录");
			activity.loginSignButton.setEnabled(true);
			
			activity.loadingDialog.dismiss();
			activity.countDownTask.cancel();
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
