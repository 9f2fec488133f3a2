/*
 * Wraps the video, barrage, gift, payment, price and flow-exchange server calls, each in its own
 * new background thread. Each method builds its address with GetUserInfo.FmtUrl, POSTs a parameter
 * map through NetConnect, and posts the reply text to the shared Handler as msg.obj under a
 * success code. All methods but the gift list post the next code up as a failure message when the
 * reply is null or sending fails, for example 152 and 153. The Handler is the only way results
 * reach the caller. Several methods send the phone number stored under userinfo/phoneStr.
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

/**
 * 视频播放列表和播放相关的工具类
 */
public class LiveVideoUtil {

	/**
	 * Used from worker threads to build request addresses and to read the stored phone number.
	 */
	private Context context;
	/**
	 * Receives every result. Its looper decides which thread the replies are handled on.
	 */
	private Handler mHandler;

	public LiveVideoUtil(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * 获得视频列表
	 * 
	 * @param page
	 * @param type
	 **/
	public void loadLiveVidelist(final int page, final String type) {
		// Each call starts its own thread, so repeated calls run at the same time and their
		// replies can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEOLIST_URL);
				NetConnect nc = new NetConnect(url);
				Map<String, String> map = new HashMap<String, String>();
				// The page number is sent as decimal text, for example 2 becomes "2".
				map.put("p", page + "");
				map.put("category", type);
				Object obj = nc.doPost(map);
				android.os.Message msg = mHandler.obtainMessage();
				// arg1 is set before the null check, so the failure message 153 also carries the
				// category. For example, type "5" gives arg1 5 either way, which tells the handler
				// which list the reply is for. This means type must be a decimal integer string.
				msg.arg1 = Integer.parseInt(type);
				if (obj != null) {
					try {
						msg.what = 152;
						msg.obj = obj.toString();
						msg.arg1 = Integer.parseInt(type);
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						msg.what = 153;
						mHandler.sendMessage(msg);
					}
				} else {
					msg.what = 153;
					mHandler.sendMessage(msg);

				}
			}
		}).start();
	}

	/**
	 * 获取播放地址
	 * 
	 * @param id
	 * @param sid
	 */
	public void loadLiveVideo(final String id, final String sid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEODESC_URL);
				NetConnect nc = new NetConnect(url);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("sid", sid);
				// The id and sid are sent exactly as given. Success 154 carries the reply text;
				// failure 155 is an empty message with no payload.
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 154;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						mHandler.sendEmptyMessage(155);
					}
				} else {
					mHandler.sendEmptyMessage(155);

				}
			}
		}).start();
	}

	/**
	 * 获取弹幕数据
	 */
	public void loadLiveVideoBarrage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEOBARR_URL);
				NetConnect nc = new NetConnect(url);

				// No parameter map is sent; the server address alone selects the barrage data. The
				// reply is posted as 156, and 157 is posted on failure.
				Object obj = nc.doPost(null);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 156;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						mHandler.sendEmptyMessage(157);
					}
				} else {
					mHandler.sendEmptyMessage(157);

				}
			}
		}).start();
	}

	/*
	 * note:获取注销消息
	 */
	public void loadLiveVideoLogout() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEOLOGOUT_URL);
				NetConnect nc = new NetConnect(url);
				// Same pattern with no parameters: 158 on a reply, 159 on failure.
				Object obj = nc.doPost(null);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 158;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						mHandler.sendEmptyMessage(159);
					}
				} else {
					mHandler.sendEmptyMessage(159);

				}
			}
		}).start();
	}

	/*
	 * note:获取礼物列表
	 */
	public void loadLiveVideoGift() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEO_GETGIFTLIST_URL);
				NetConnect nc = new NetConnect(url);
				// Only a non-null reply produces a message (160). A null reply or an exception
				// posts nothing, so the caller receives no message in those cases.
				Object obj = nc.doPost(null);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 160;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/*
	 * note:检查是否需要付费
	 */
	public void liveVideoCheckPay(final int positon, final String sid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_LIVEVIDEO_CHECKPAY_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sid", sid);
				// The phone number is read from userinfo/phoneStr and is an empty string when none
				// is stored. It is sent to the server as mobile.
				String phoneStr = new SharedPreferenceUtils(context).getValue(
						"userinfo", "phoneStr", "");
				map.put("mobile", phoneStr);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 161;
						msg.obj = obj.toString();
						// arg1 echoes the caller's list position so the handler can match the 161
						// reply to an item. The failure message 162 carries no position.
						msg.arg1 = positon;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(162);
					}
				} else {
					mHandler.sendEmptyMessage(162);
				}
			}
		}).start();
	}

	/*
	 * note:点播进行扣费
	 */
	public void liveVideoPay(final int positon, final String sid,
			final String gid, final String price, final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_PAYVIDEO_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				// The server receives sid, mobile, gid and price. position and type are not sent;
				// they only come back in arg1 and arg2 of message 163.
				map.put("sid", sid);
				String phoneStr = new SharedPreferenceUtils(context).getValue(
						"userinfo", "phoneStr", "");
				map.put("mobile", phoneStr);
				map.put("gid", gid);
				map.put("price", price);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 163;
						msg.obj = obj.toString();
						msg.arg1 = positon;
						msg.arg2 = type;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(164);
					}
				} else {
					mHandler.sendEmptyMessage(164);
				}
			}
		}).start();
	}

	/*
	 * note:获得商品价格列表
	 */
	public void getPriceList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_PRICELIST_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				String phoneStr = new SharedPreferenceUtils(context).getValue(
						"userinfo", "phoneStr", "");
				// sys is always "1" here and in getGoldCount. The phone number is sent as mobile,
				// and the reply is posted as 165, or 166 on failure.
				map.put("sys", "1");
				map.put("mobile", phoneStr);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						Message msg = mHandler.obtainMessage();
						msg.what = 165;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(166);
					}
				} else {
					mHandler.sendEmptyMessage(166);
				}
			}
		}).start();
	}

	/*
	 * note:获取金币金额
	 */
	public void getGoldCount(final String price) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_GOLDCOUNT_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("sys", "1");
				// The price argument is sent under the key money. The reply is posted as 167, or
				// 168 on failure.
				map.put("money", price);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = 167;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(168);
					}
				} else {
					mHandler.sendEmptyMessage(168);
				}
			}
		}).start();
	}

	/*
	 * 获得流量订购的订单号信息
	 */
	public void getOrderNumber(final String price, final String balance) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.GET_ORDERNUM_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				String phoneStr = new SharedPreferenceUtils(context).getValue(
						"userinfo", "phoneStr", "");
				map.put("mobile", phoneStr);
				// The price is sent as totalPrice and balance is passed through unchanged, along
				// with the stored phone number. The reply is posted as 169, or 170 on failure.
				map.put("totalPrice", price);
				map.put("balance", balance);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = 169;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(170);
					}
				} else {
					mHandler.sendEmptyMessage(170);
				}
			}
		}).start();
	}

	/*
	 * 流量=＝＝＝＝＝》现金接口
	 */
	public void flowtouser(final String flow) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = GetUserInfo.FmtUrl(context,
						Constants.FLOWTOUSER_URL);
				NetConnect nc = new NetConnect(url);
				HashMap<String, String> map = new HashMap<String, String>();
				String phoneStr = new SharedPreferenceUtils(context).getValue(
						"userinfo", "phoneStr", "");
				map.put("mobile", phoneStr);
				// The flow amount is sent as given, with the stored phone number. The reply is
				// posted as 171, or 172 on failure.
				map.put("flow", flow);
				Object obj = nc.doPost(map);
				if (obj != null) {
					try {
						android.os.Message msg = mHandler.obtainMessage();
						msg.what = 171;
						msg.obj = obj.toString();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(172);
					}
				} else {
					mHandler.sendEmptyMessage(172);
				}
			}
		}).start();
	}
}
