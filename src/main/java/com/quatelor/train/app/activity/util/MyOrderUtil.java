/*
 * Runs order-list and order-cancel requests on new background threads and reports each outcome to
 * the caller's Handler as a message code. On success the server reply travels in obj. Both methods
 * read the user guid from the "userinfo" preferences before posting, so that value must be stored
 * first. Neither method returns anything; the caller sees the result only in handleMessage.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.MyOrder;
import com.quatelor.train.app.pojo.OrderAuth;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.OrderUtils;

import java.util.TreeMap;

public class MyOrderUtil {
	private Context context;
	private Handler handler;

	public MyOrderUtil(Context contexts, Handler handlers) {
		this.context = contexts;
		this.handler = handlers;
	}

	/**
	 * 从服务器获取数据
	 */
	public void getOrderList(final int type, final int page,
			final int pageSize) {

		// Each call starts a fresh thread, so the network call leaves the calling thread free.
		// Replies to several concurrent calls can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netClient = new NetConnect(
						Constants.TRAINONLINE_GET_ORDERLIST);
				MyOrder myOrder = new MyOrder();
				SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
						context);
				myOrder.setUserGuid(sUtils.getValue("userinfo", "guid", ""));
				// Any type other than 1 counts as history. For example, type 0 and type 2 both
				// request "history" and later report 128 or 129.
				if (type == 1) {
					myOrder.setOrderClassify("unfinish");
				} else {
					myOrder.setOrderClassify("history");
				}
				PackageManager packageManager = context.getPackageManager();
				// If the package is not found, the error is only logged and the request still goes
				// out without a version.
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(
							"com.quatelor.train.app", 0);
					myOrder.setVersion(packInfo.versionName);

				} catch (NameNotFoundException e1) {
					FileUtil.writeExceptionLog("Name未找到异常：\n", e1);
					e1.printStackTrace();
				}
				myOrder.setPage(String.valueOf(page));
				myOrder.setPageSize(String.valueOf(pageSize));
				// A null reply means failure and carries no payload: type 1 gets 127 and other
				// types get 129.
				Object netObject = netClient.doPost(myOrder);
				if (netObject != null) {
					Message message = new Message();
					message.obj = netObject;
					if (type == 1) {
						message.what = 126;
					} else {
						message.what = 128;
					}
					handler.sendMessage(message);
				} else {
					if (type == 1) {
						handler.sendEmptyMessage(127);
					} else {
						handler.sendEmptyMessage(129);
					}
				}
			}
		}).start();

	}

	// 取消订单

	public void cancelOrder(final String orderNum) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netClient = new NetConnect(
						"https://sdk.railnet.example/lzPayment/orderCancel?ajax=1");
				MyOrder myOrder = new MyOrder();
				OrderAuth orderAuth = new OrderAuth();
				SharedPreferenceUtils sUtils = new SharedPreferenceUtils(
						context);
				orderAuth.setUserGuid(sUtils.getValue("userinfo", "guid", ""));
				// The sign covers only orderNum. A TreeMap keeps its keys sorted, so any added
				// parameters would be signed in a fixed order.
				TreeMap<String, String> paramsMap = new TreeMap<String, String>();
				paramsMap.put("orderNum", orderNum);
				String signa = OrderUtils.getSign(paramsMap);
				orderAuth.setSign(signa);
				myOrder.setAuth(orderAuth);
				myOrder.setOrderNum(orderNum);
				// A non-null reply posts 130 with the reply; a null reply posts an empty 131.
				Object netObject = netClient.doPost(myOrder);
				if (netObject != null) {
					Message message = new Message();
					message.obj = netObject;
					message.what = 130;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(131);
				}
			}
		}).start();

	}
}
