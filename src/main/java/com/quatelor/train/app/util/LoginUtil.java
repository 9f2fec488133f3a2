/*
 * Signs in in the background with credentials saved in shared preferences, or opens the account
 * login screen when no user name is saved. The login post runs on a new thread. Its outcome
 * returns to the caller's Handler as LOGIN_RESULT carrying the server reply, or as LOGIN_FAILT
 * when the post returns null.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.User;

import java.util.TreeMap;

public class LoginUtil {


	/**
	 * 有保存的用户名时在后台登录并通过mHandler返回结果，否则跳转到登录页
	 * @param acitivity
	 * @param mHandler
	 */
	private void doLogins(final Activity acitivity, final Handler mHandler) {
		dialogUtils = new DialogUtils(acitivity);
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(acitivity);
		final String userName = shaUtils.getValue("sessionID", "userName", "");
		final String pwd = shaUtils.getValue("sessionID", "pwd", "");
		// Only the user name decides the branch; an empty saved password is still sent to the
		// server.
		if (userName != null && !"".equals(userName)) {
			final User userInfo = new User(userName, pwd);

			// TreeMap iterates keys in sorted order, so the signing call sees the parameters in a
			// fixed order, independent of insertion.
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("userID", userName);
			paramsMap.put("passwordPlain", pwd);

			paramsMap.put("postUrl", "");
			paramsMap.put("postData", "");
			String sign = ParamsSign.value(paramsMap,
                    "SIGN_KEY_PLACEHOLDER");
			userInfo.setSign(sign);

			// The post runs off the calling thread, and results come back only through mHandler,
			// which handles them on its own looper.
			new Thread(new Runnable() {

				@Override
				public void run() {
					NetConnect connect = new NetConnect(LOGIN_URL);
					Object object = connect.doPost(userInfo);

					if (object != null) {
						String result = object.toString();
						Bundle bundle = new Bundle();
						// The raw reply goes to the handler as a string under "Login_feedback",
						// for it to parse.
						bundle.putString("Login_feedback", result);
						Message msg = mHandler.obtainMessage();
						msg.setData(bundle);
						msg.what = LOGIN_RESULT;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(LOGIN_FAILT);
					}

				}
			}).start();

		} else {
			Intent intents = new Intent();
			intents.setClass(acitivity, TrainOnlineAccountLoginActivity.class);
			acitivity.startActivity(intents);
			// Finishing the current activity leaves the login screen in its place.
			acitivity.finish();
		}

	}

	private DialogUtils dialogUtils;
	private static final String LOGIN_URL= "http://app.example:81/appmember/login";
	/**
	 * These message codes are the values the caller's Handler must match on.
	 */
	private static final int LOGIN_RESULT = 7;
	private static final int LOGIN_FAILT = 8;
}
