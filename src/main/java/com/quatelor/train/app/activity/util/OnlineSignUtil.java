/*
 * Sends five near-identical account requests, each on its own background thread. Each request
 * posts the stored "phoneStr" from the "userinfo" preferences as "username". Every reply is parsed
 * as JSON. A "status" of "1" sends the "data" string to the Handler under the method's success
 * code; any other status sends the "info" string under its failure code. Any exception, including
 * unparsable JSON, sends an empty message with that same failure code. The code pairs run from
 * 138/139 up to 146/147, with success always one below failure.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlineSignUtil {

	private Context context;
	private Handler handler;

	public OnlineSignUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** 每日签到 */
	public void daySign() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect neCon;
				try {
					neCon = new NetConnect(Constants.DAYSIGN_URL, context);
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
							context);
					String phoneStr = sUtils.getValue("userinfo", "phoneStr", "");
					map.put("username", phoneStr);
					// The cast expects doPost to return a String. Any other type raises
					// ClassCastException, and the catch turns that into an empty 139.
					String json = (String) neCon.doPost(map);
					// Message.obtain takes a message from the shared pool instead of allocating a
					// new one.
					Message msg = Message.obtain();
					// The text is parsed again for each field that is read. For example,
					// {"status":"1","data":"5"} sends "5" under 138.
					if (!TextUtils.isEmpty(json)
							&& "1".equals(new JSONObject(json)
									.getString("status"))) {
						msg.obj = new JSONObject(json).getString("data");
						msg.what = 138;
						handler.sendMessage(msg);
					} else {
						// If json is null or empty, or has no "info" key, this call throws, and
						// the catch sends an empty 139 instead. So a 139 may or may not carry
						// text.
						msg.obj = new JSONObject(json).getString("info");
						msg.what = 139;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(139);
				}
			}
		}).start();

	}

	/** 获取线上签到类型 */
	public void signData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect neCon;
				try {
					// Follows the same flow as daySign: success sends "data" under 140, and
					// failure sends "info" or nothing under 141.
					neCon = new NetConnect(Constants.SIGNDATA_URL, context);
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
							context);
					String phoneStr = sUtils.getValue("userinfo", "phoneStr", "");
					map.put("username", phoneStr);
					String json = (String) neCon.doPost(map);
					Message msg = Message.obtain();
					if (!TextUtils.isEmpty(json)
							&& "1".equals(new JSONObject(json)
									.getString("status"))) {
						msg.obj = new JSONObject(json).getString("data");
						msg.what = 140;
						handler.sendMessage(msg);
					} else {
						msg.obj = new JSONObject(json).getString("info");
						msg.what = 141;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(141);
				}
			}
		}).start();

	}

	/** 在线时长 */
	public void onlineData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect neCon;
				try {
					// Follows the same flow, with 142 for success and 143 for failure.
					neCon = new NetConnect(Constants.ONLINEDATA_URL, context);
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
							context);
					String phoneStr = sUtils.getValue("userinfo", "phoneStr", "");
					map.put("username", phoneStr);
					String json = (String) neCon.doPost(map);
					Message msg = Message.obtain();
					if (!TextUtils.isEmpty(json)
							&& "1".equals(new JSONObject(json)
									.getString("status"))) {
						msg.obj = new JSONObject(json).getString("data");
						msg.what = 142;
						handler.sendMessage(msg);
					} else {
						msg.obj = new JSONObject(json).getString("info");
						msg.what = 143;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(143);
				}
			}
		}).start();

	}

	/** 获取礼品列表 */
	public void getOnlineGift() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect neCon;
				try {
					// Follows the same flow, with 144 for success and 145 for failure.
					neCon = new NetConnect(Constants.GET_ONLINE_GIFT_URL, context);
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
							context);
					String phoneStr = sUtils.getValue("userinfo", "phoneStr", "");
					map.put("username", phoneStr);
					String json = (String) neCon.doPost(map);
					Message msg = Message.obtain();
				
					if (!TextUtils.isEmpty(json)
							&& "1".equals(new JSONObject(json)
									.getString("status"))) {
						msg.obj = new JSONObject(json).getString("data");
						msg.what = 144;
						handler.sendMessage(msg);
					} else {
						msg.obj = new JSONObject(json).getString("info");
						msg.what = 145;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(145);
				}
			}
		}).start();

	}

	/** 领取坐车优惠券 */
	public void getCoupon(final String pid, final String totalprice) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect neCon;
				try {
					neCon = new NetConnect(Constants.GET_COUPOBN_URL, context);
					Map<String, String> map = new HashMap<String, String>();
					SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
							context);
					String phoneStr = sUtils.getValue("userinfo", "phoneStr", "");
					map.put("username", phoneStr);
					// pid and totalprice are added beside username exactly as passed. HashMap
					// accepts null values, so a null argument goes into the map unchanged.
					map.put("pid", pid);
					map.put("totalprice", totalprice);

					// Success sends "data" under 146, and every failure path uses 147.
					String json = (String) neCon.doPost(map);
					Message msg = Message.obtain();
			
					if (!TextUtils.isEmpty(json)
							&& "1".equals(new JSONObject(json)
									.getString("status"))) {
						msg.obj = new JSONObject(json).getString("data");
						msg.what = 146;
						handler.sendMessage(msg);
					} else {
						msg.obj = new JSONObject(json).getString("info");
						msg.what = 147;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(147);
				}
			}
		}).start();
	}

}
