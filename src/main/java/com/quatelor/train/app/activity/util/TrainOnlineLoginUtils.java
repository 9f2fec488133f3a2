/*
 * Runs the online account flows (SMS code request, login, registration, lost password, profile
 * edit, password set and logout), each on a new thread that posts a request object through
 * NetConnect and reports back to mHandler with a Message. A non-null response goes in obj under a
 * per-method success code, and a null response sends an empty failure code. The handler must come
 * from the two-argument constructor or setHandler before any request method runs. gotoMine and
 * gotoModify close open account screens through their static instance fields, and isUserLogin
 * checks the stored phone number.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnMeNewFragment;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineForgetPassActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineRegisterActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineSetPassActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineSmsLoginActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.PhoneCode;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.PreferenceUtils;

public class TrainOnlineLoginUtils {
	/**
	 * Used by modifyNameOrSex, setPwd and logout to build their URLs through GetUserInfo.FmtUrl,
	 * by setPwd for the Wi-Fi IP, and by gotoMine for the "islogin" preference.
	 */
	private Context mContext;
	/**
	 * Each request method dereferences this on its worker thread, so if it is null there the
	 * thread ends in a NullPointerException, which is caught and printed only in logout.
	 */
	private Handler mHandler;
	
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public TrainOnlineLoginUtils(Context context, Handler handler){
		this.mContext = context;
		this.mHandler = handler;
	}

    /**
     * Leaves mHandler null, so call setHandler before any request method; gotoMine, gotoModify and
     * isUserLogin do not need it.
     */
    public TrainOnlineLoginUtils(Context context){
		this.mContext = context;
	}

	/**
	 * Success sends what 87 with the response in obj, and a null response sends the empty message
	 * 88.
	 */
	public void getCode(final PhoneCode phoneCode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(Constants.TRAINONLINE_GETCODE);
				Object object = netConnect.doHttpClientPost(phoneCode);
				if(object != null){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=87;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(88);
				}
			}
		}).start();
	}
	
	/**
	 * Mode "1" sends pwd as the password, and any other mode, including null, sends it as the SMS
	 * code. For example, mode "2" with pwd "123456" sets smscode "123456" and no password. It
	 * replies 7 with the response, or 8 on a null response.
	 */
	public void loginViaCode(final String phoneStr,final String pwd,final String mode)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(Constants.TRAINONLINE_LOGIN);
				RegisterInfo registerInfo = new RegisterInfo();
				registerInfo.setUsername(phoneStr);
				if(mode != null && "1".equals(mode))
				{
					registerInfo.setPwd(pwd);
				}else
				{
					registerInfo.setSmscode(pwd);
				}
				registerInfo.setMode(mode);
				Object object = netConnect.doHttpClientPost(registerInfo);
				if(object != null){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=7;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
	
	/**
	 * Posts the username and SMS code to the register URL, then replies 89 with the response or 90
	 * on null.
	 */
	public void RegisterViaCode(final String phoneStr,final String codes)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(Constants.TRAINONLINE_REGISTER);
				RegisterInfo regiesterInfo = new RegisterInfo();
				regiesterInfo.setUsername(phoneStr);
				regiesterInfo.setSmscode(codes);
				Object object = netConnect.doHttpClientPost(regiesterInfo);
				if(object != null){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=89;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(90);
				}
			}
		}).start();
	}
	
	/**
	 * Sends the same username and SMS code as RegisterViaCode, but to the lost-password URL. It
	 * replies with 7 and 8, the same codes loginViaCode uses, so a handler serving both cannot
	 * tell from what alone which request answered.
	 */
	public void forgetPass(final String phoneStr,final String codes)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(Constants.TRAINONLINE_LOSEPWD);
				RegisterInfo regiesterInfo = new RegisterInfo();
				regiesterInfo.setUsername(phoneStr);
				regiesterInfo.setSmscode(codes);
				Object object = netConnect.doHttpClientPost(regiesterInfo);
				if(object != null){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=7;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(8);
				}
			}
		}).start();
	}
	
	/**
	 * The caller builds the RegisterInfo, and the URL goes through GetUserInfo.FmtUrl. It replies
	 * 85 with the response or 86 on null.
	 */
	public void modifyNameOrSex(final RegisterInfo regiesterInfo)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_EDITINFO));
				Object object = netConnect.doHttpClientPost(regiesterInfo);
				if(object != null){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=85;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(86);
				}
			}
		}).start();
	}
	/**
	 * Besides mode, username and password, it attaches the MAC address and Wi-Fi IP from
	 * DeviceUtil, both read on the worker thread. It replies 91 or 92.
	 */
	public void setPwd(final String phones,final String pwd,final String model)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_USERPWD));
				RegisterInfo registerInfo = new RegisterInfo();
				registerInfo.setMode(model);
				registerInfo.setUsername(phones);
				registerInfo.setPwd(pwd);
				registerInfo.setMac(DeviceUtil.getMacAddr());
				registerInfo.setIp(DeviceUtil.getWifiIP(mContext));
				Object object = netConnect.doHttpClientPost(registerInfo);
				if(object != null ){
					Message msg=mHandler.obtainMessage();
					msg.obj = object;
					msg.what=91;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(92);
				}
			}
		}).start();
	}
	
	public void logout(final String phoneStr)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// It replies 93 with the response or 94 on null. Unlike the other request methods
				// here, any exception, including one from the network call, is caught and only
				// printed, and the handler then gets no message.
				try 
				{
					NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_LOGOUT));
					RegisterInfo registerInfo = new RegisterInfo();
					registerInfo.setUsername(phoneStr);
					Object object = netConnect.doHttpClientPost(registerInfo);
					if(object != null){
						Message msg=mHandler.obtainMessage();
						msg.obj = object;
						msg.what=93;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(94);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Sets the "islogin" preference to 1 and finishes each login, registration and password screen
	 * whose static instance field is set. It then calls refuseInformation() on the open
	 * TrainOnMeNewFragment and sets refuseInformation to 1 on the open TrainOnInNewActivity.
	 */
	public void gotoMine()
	{
		PreferenceUtils.setPrefInt(mContext, "islogin", 1);
		if(TrainOnlineSetPassActivity.intance != null)
		{
			TrainOnlineSetPassActivity.intance.finish();
		}
		if(TrainOnlineForgetPassActivity.intance != null)
		{
			TrainOnlineForgetPassActivity.intance.finish();
		}
		if(TrainOnlineRegisterActivity.intance != null)
		{
			TrainOnlineRegisterActivity.intance.finish();
		}
		if(TrainOnlineAccountLoginActivity.intance != null)
		{
			TrainOnlineAccountLoginActivity.intance.finish();
		}
		if(TrainOnlineSmsLoginActivity.intance != null)
		{
			TrainOnlineSmsLoginActivity.intance.finish();
		}
		if(TrainOnMeNewFragment.instance != null)
		{
			TrainOnMeNewFragment.instance.refuseInformation();
		}
		if(TrainOnInNewActivity.instance != null)
        {
            TrainOnInNewActivity.instance.refuseInformation = 1;
        }
		
	}
	
	/**
	 * Finishes only the forget-password and set-password screens, leaving the login screens and
	 * the "islogin" preference untouched.
	 */
	public void gotoModify()
	{
		if(TrainOnlineForgetPassActivity.intance != null)
		{
			TrainOnlineForgetPassActivity.intance.finish();
		}
		if(TrainOnlineSetPassActivity.intance != null)
		{
			TrainOnlineSetPassActivity.intance.finish();
		}
	}
	
	/**
	 * Login is judged from a non-empty "phoneStr" in the "userinfo" store, not from the "islogin"
	 * preference that gotoMine writes. A missing value falls back to "" and returns false.
	 */
	public static boolean isUserLogin(Context context)
	{
		SharedPreferenceUtils spUtils = new SharedPreferenceUtils(context);
        String phoneStr = spUtils.getValue("userinfo", "phoneStr", "");
        if(phoneStr != null && !"".equals(phoneStr))
        {
        	return true;
        }
		return false;
	}
}
