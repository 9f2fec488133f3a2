/*
 * Sends account, payout and verification requests for the stored user to the server, each on its
 * own new thread, and reports the outcome to the Handler given at construction. Every method reads
 * the phone number saved under "userinfo"/"phoneStr" as the username, with an empty string if it
 * is absent. It posts that with its own fields to a URL built by GetUserInfo.FmtUrl and sends the
 * raw response string as msg.obj. A null response and a thrown exception both map to the same
 * empty failure message, so the handler cannot tell them apart. Calls are independent and their
 * results may arrive in any order.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

public class CashUtil {

	private Context context;
	private Handler handler;

	/**
	 * Both arguments are kept as given and used later from worker threads. The handler must be
	 * non-null, because every method posts to it, including on failure.
	 */
	public CashUtil(Context mContext, Handler mHandler) {
		this.context = mContext;
		this.handler = mHandler;
	}

	/** 获取返点内容 */
	public void getRebate() {
		// Success posts what=148 with the response string; a null response or any exception posts
		// an empty 149.
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,
									Constants.GET_REBATE_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);

					// The cast expects doPost to return a String; anything else throws
					// ClassCastException and is reported through the catch as 149.
					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 148;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(149);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(149);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 获取支付宝帐号信息 */
	public void getAlipay() {
		// Same flow as getRebate, but with 150 on success and 151 on failure.
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,Constants.GET_MYALIPAY_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 150;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(151);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(151);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 绑定身份证信息 */
	public void setIdentity(final String name, final String identity) {
		// Posts name and identity along with the username; success is 1 with the response string,
		// failure is 0. These generic codes are shared with bindAlipayAccount, valiPhoneCode,
		// cashAccount and cashOrder, so a handler serving several of them must track which request
		// is pending.
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,Constants.BIND_IDENTITY_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);
					map.put("name", name);
					map.put("identity", identity);

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 绑定支付宝帐号 */
	public void bindAlipayAccount(final String account) {
		// Sends the account under the key "alipay" and reports 1 or 0 like setIdentity.
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,
									Constants.BIND_ALIPAY_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);
					map.put("alipay", account);

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 验证手机验证码 */
	public void valiPhoneCode(final String code) {
		// Submits the SMS code as "smscode" and reports success or failure as 1 or 0.
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,
									Constants.VALI_PHONECODE_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);
					map.put("smscode", code);

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 账号提现 */
	public void cashAccount(final String cashStr) {
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,
									Constants.CASH_ACCOUNT_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);
					// Removes every "元" character, so a display value such as "50元" is sent as
					// "50"; a null cashStr throws here and is reported as 0.
					map.put("money", cashStr.replace("元", ""));

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** 获取提现订单信息 */
	public void cashOrder(final int orderStatus, final int page,
			final int pageSize) {
		// The int arguments are sent as decimal strings, e.g. orderStatus 2, page 1 and pageSize
		// 10 become "2", "1" and "10".
		new Thread(new Runnable() {
			public void run() {
				try {
					final NetConnect httpClient = new NetConnect(
							GetUserInfo.FmtUrl(context,
									Constants.CASH_ORDER_URL));

					Map<String, String> map = new HashMap<String, String>();
					String phoneStr = new SharedPreferenceUtils(context)
							.getValue("userinfo", "phoneStr", "");

					map.put("username", phoneStr);
					map.put("orderStatus", orderStatus + "");
					map.put("page", page + "");
					map.put("pageSize", pageSize + "");

					String result = (String) httpClient.doPost(map);

					if (result != null) {
						Message msg = handler.obtainMessage();
						msg.obj = result;
						// Each order status gets its own success code (0→1, 1→5, 2→3, 3→7), so one
						// handler can receive several lists. Any other status leaves what at the
						// obtained message's default of 0.
						if (orderStatus == 0) {
							msg.what = 1;
						} else if (orderStatus == 1) {
							msg.what = 5;
						} else if (orderStatus == 2) {
							msg.what = 3;
						} else if (orderStatus == 3) {
							msg.what = 7;
						}
						handler.sendMessage(msg);
					} else {
						// Failure codes pair with the success codes as 0→2, 1→6, 2→4 and 3→8; an
						// unlisted status sends nothing.
						if (orderStatus == 0) {
							handler.sendEmptyMessage(2);
						} else if (orderStatus == 1) {
							handler.sendEmptyMessage(6);
						} else if (orderStatus == 2) {
							handler.sendEmptyMessage(4);
						} else if (orderStatus == 3) {
							handler.sendEmptyMessage(8);
						}

					}
				} catch (Exception e) {
					// An exception reports the same per-status failure code as a null response.
					if (orderStatus == 0) {
						handler.sendEmptyMessage(2);
					} else if (orderStatus == 1) {
						handler.sendEmptyMessage(6);
					} else if (orderStatus == 2) {
						handler.sendEmptyMessage(4);
					} else if (orderStatus == 3) {
						handler.sendEmptyMessage(8);
					}
					e.printStackTrace();
				}
			}
		}).start();
	}

}
