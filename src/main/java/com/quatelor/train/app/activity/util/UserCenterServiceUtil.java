package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.UsersRecordDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.UsersRecord;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.PhoneInfo;
import com.quatelor.train.app.pojo.SmsLoginInfo;
import com.quatelor.train.app.pojo.User;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ParamsSign;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterServiceUtil {

	private Context context = null;

	@SuppressWarnings("unused")
	private SharedPreferenceUtils sharedPreferenceUtils = null;
	@SuppressWarnings("unused")
	private Handler mHandler = null;

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "UserCenterFragment";

	public UserCenterServiceUtil(Context mContext, Handler handler) {
		this.context = mContext;
		this.mHandler = handler;
		if (sharedPreferenceUtils == null) {
			sharedPreferenceUtils = new SharedPreferenceUtils(context);
		}
	}

	public void login(String userName, String password) {
		final User userInfo = new User(userName, password);
		TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();
		paramsMap1.put("userID", userName);
		paramsMap1.put("passwordPlain", password);
		paramsMap1.put("postUrl", "");
		paramsMap1.put("postData", "");
		String tempsign = ParamsSign.value(paramsMap1, "SIGN_KEY_PLACEHOLDER");
		userInfo.setSign(tempsign);
		DebugLog.log(LOG_TAG, userInfo.toString());

		new Thread(new Runnable() {
			@Override
			public void run() {
				String smsMeta = GetUserInfo.getAppIdFromMetaData(context);
				String loginUrl = "";
				if (!"".equals(smsMeta) && smsMeta != null && smsMeta.contains("10")) {
					loginUrl = "http://app.train-service.example:81/appmember/login";
				} else {
					loginUrl = "http://app.train-service.example:81/appmember/login";
				}
				NetConnect loginNetConnect = new NetConnect(loginUrl);
				Object ret = loginNetConnect.doPost(userInfo);
				if (ret != null) {
					DebugLog.log(LOG_TAG, "login result: " + ret.toString());
					String loginResult = ret.toString();
					Bundle mBundle = new Bundle();
					mBundle.putString("Login_feedback", loginResult);
					mBundle.putString("loginfroml", "0");
					Message msg = mHandler.obtainMessage();
					msg.setData(mBundle);
					msg.what = 7;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	/**
	 * 重新获取验证码
	 */
	public void againGetPhone(String signPhone, final int linkErrorCount) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String smsMeta = GetUserInfo.getAppIdFromMetaData(context);
				String loginUrl = "";
				if (!"".equals(smsMeta) && smsMeta != null && smsMeta.contains("10")) {
					loginUrl = GetUserInfo.FmtUrl(context,
							"http://app.train-service.example:81/appmember/againgetphonecode?ajax=1");
				} else {
					loginUrl = GetUserInfo.FmtUrl(context,
							"http://app.train-service.example:81/appmember/againgetphonecode?ajax=1");
				}

				NetConnect loginNetConnect = new NetConnect(loginUrl);
				PhoneInfo numberInfo = new PhoneInfo(signPhone);
				Object ret = loginNetConnect.doPost(numberInfo);
				if (ret != null) {
					DebugLog.log(LOG_TAG, "code result: " + ret.toString());
					if (ret.toString().equals("")) {
						if (linkErrorCount >= 2) {
							mHandler.sendEmptyMessage(18);
						} else {
							mHandler.sendEmptyMessage(19);
						}
					} else {
						try {
							JSONObject jsonOBJ = new JSONObject(ret.toString());
							int linkS = jsonOBJ.getInt("status");
							if (1 == linkS) {
								mHandler.sendEmptyMessage(5);
							} else if (linkS == -1000) {
								mHandler.sendEmptyMessage(4);
							} else {
								mHandler.sendEmptyMessage(3);
							}

						} catch (JSONException e1) {
							mHandler.sendEmptyMessage(3);
							FileUtil.writeExceptionLog(
									"获取验证码异常：\nhttp://app.train-service.example:81/appmember/againgetphonecode?ajax=1\n",
									e1);
						}
					}
				} else {
					mHandler.sendEmptyMessage(1);
					FileUtil.writeExceptionLog(
							"获取验证码为空：\nhttp://app.train-service.example:81/appmember/againgetphonecode?ajax=1\n",
							null);
				}
			}
		}).start();
	}

	public void smsLogin(String userName, String password, String code, String deviceId) {
		final SmsLoginInfo userInfo = new SmsLoginInfo();
		userInfo.setuName(userName);
		userInfo.setPwd(password);
		userInfo.setCode(code);
		userInfo.setDeviceId(deviceId);
		String ip = DeviceUtil.getWifiIP(context);
		String mac = DeviceUtil.getMacAddr();
		userInfo.setIp(ip);
		userInfo.setMac(mac);
		TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();
		paramsMap1.put("userID", userName);
		paramsMap1.put("passwordPlain", password);
		paramsMap1.put("postUrl", "");
		paramsMap1.put("postData", "");
		String tempsign = ParamsSign.value(paramsMap1, "SIGN_KEY_PLACEHOLDER");
		userInfo.setSign(tempsign);
		DebugLog.log(LOG_TAG, userInfo.toString());

		new Thread(new Runnable() {
			@Override
			public void run() {
				String smsMeta = GetUserInfo.getAppIdFromMetaData(context);
				String loginUrl = "";
				if (!"".equals(smsMeta) && smsMeta != null && smsMeta.contains("10")) {
					loginUrl = GetUserInfo.FmtUrl(context,
							"http://app.train-service.example:81/appmember/smslogin?ajax=1");
				} else {
					loginUrl = GetUserInfo.FmtUrl(context,
							"http://app.train-service.example:81/appmember/smslogin?ajax=1");
				}
				NetConnect loginNetConnect = new NetConnect(loginUrl);
				Object ret = loginNetConnect.doPost(userInfo);
				if (ret != null) {
					DebugLog.log(LOG_TAG, "login result: " + ret.toString());
					String loginResult = ret.toString();
					Bundle mBundle = new Bundle();
					mBundle.putString("Login_feedback", loginResult);
					mBundle.putString("loginfroml", "1");
					Message msg = mHandler.obtainMessage();
					msg.setData(mBundle);
					msg.what = 7;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	public void saveLogin(String datastr, String userName, String password) {
		try {
			JSONObject jsonOBJ = new JSONObject(datastr);
			String userId = "";
			String linkId = "";
			String userGuid = "";
			linkId = jsonOBJ.getString("linkId");
			userId = jsonOBJ.getString("UserId");
			userGuid = jsonOBJ.getString("UserGuid");

			sharedPreferenceUtils.saveStringValue("userinfo", "sId",
					jsonOBJ.getString("sId"));
			long logintime = System.currentTimeMillis();
			TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();
			paramsMap1.put("linkid", linkId);
			String linkidsign = ParamsSign.valueWithoutEncoder(paramsMap1,
					"SIGN_KEY_PLACEHOLDER");

			// 更新到usersecord表里面，用于记录用户历史记录
			UsersRecordDaoImpl usersRecordDaoImpl = new UsersRecordDaoImpl(context);
			usersRecordDaoImpl.execSql("delete from usesrecord where username=?",
					new String[] { userName });
			UsersRecord usersRecord = new UsersRecord();
			usersRecord.setUsername(userName);
			usersRecord.setUserId(userId);
			usersRecord.setLinkId(linkId);
			usersRecord.setLinkIdSign(linkidsign);
			usersRecord.setUserGuid(userGuid);
			usersRecord.setLogin_status("1");
			usersRecord.setPwd(password);
			usersRecord.setLast_login_time(logintime + "");
			usersRecordDaoImpl.insert(usersRecord);

		} catch (JSONException e1) {
			e1.printStackTrace();
			FileUtil.writeExceptionLog("登录结果处理异常：\n", e1);
		}
	}
}
