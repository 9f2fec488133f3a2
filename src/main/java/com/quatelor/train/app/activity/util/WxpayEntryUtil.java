/*
 * Makes payment-related server calls on worker threads and reports to a Handler with fixed
 * what-codes. Order payment and status queries sign their fields with OrderUtils.getSign over a
 * TreeMap, so keys are sorted. They send that sign and the user guid in a nested auth map. The
 * card-payment page request instead signs its order id and a time value with ParamsSign. A static
 * helper checks whether one package name is installed.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.UnpayBean;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.OrderUtils;
import com.quatelor.train.app.util.ParamsSign;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class WxpayEntryUtil {
	private Context context;
	private Handler mHandler;
	public WxpayEntryUtil(Context mContext,Handler handler){
		this.context = mContext;
		this.mHandler = handler;
	}
	/**
	 * 订单支付
	 * @param payType 支付方式：
	 * @param orderNum 订单号
	 * @param userGuid 用户唯一标识
	 */
	public void getOrder(final String payType,final String orderNum,final String userGuid,final  int  type){
	
		// A type of 1 selects the first orderPay endpoint and any other value selects the second.
		// Success replies 48 with the raw reply string, and every failure replies 49 with no obj.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					NetConnect connect;
					String url;
					if(type == 1){
						url = "https://sdk.service.example/liveradioRec/orderPay";
					}else{
						url = "https://sdk.service.example/lzPayment/orderPay";
					}
					connect = new NetConnect(url);
					//加密签名
					TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();  
					paramsMap1.put("payType", payType); 
					paramsMap1.put("orderNum", orderNum);  
					String sign  = OrderUtils.getSign(paramsMap1);
					
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("payType", payType); 
					map.put("orderNum", orderNum);  
					Map<String,String> authMap = new HashMap<String, String>();
					authMap.put("userGuid", userGuid); 
					authMap.put("sign", sign); 
					map.put("auth", authMap);
					
					Object str = connect.doPost(map);
					//解析返回数据
					if(str != null && "1".equals(new JSONObject(str.toString()).getString("status"))){
						String resultStr = str.toString();
						if (resultStr != null && !"".equals(resultStr)) {
							// For PAY_UNIONPAY the reply is passed on only if it contains "html";
							// otherwise 49 is sent even though status was "1". Other pay types
							// pass the whole reply through as 48.
							if ("PAY_UNIONPAY".equals(payType) && resultStr.indexOf("html")!=-1) {
								Message message = mHandler.obtainMessage();
								message.what = 48;
								message.obj = resultStr;
								mHandler.sendMessage(message);
							}else if("PAY_UNIONPAY".equals(payType)){
								mHandler.sendEmptyMessage(49);
							} else {
								Message message = mHandler.obtainMessage();
								message.what = 48;
								message.obj = resultStr;
								mHandler.sendMessage(message);
							}
						}else {
							mHandler.sendEmptyMessage(49);
						}
					}else{
						mHandler.sendEmptyMessage(49);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(49);
				}
			}
		}).start();
	}
	
	/**
	 * 银联支付
	 * @param orderid 订单id
	 * @param postUrl 返回post地址
	 */
	public void unpay(final String orderid, final String postUrl) {


		// Requests the card-payment page for orderid. It replies 50 with the result as a string,
		// or 51 when the post returns null.
		new Thread(new Runnable() {

			@Override
			public void run() {

				NetConnect netConnect = new NetConnect("http://appui.service.example/unionpaywap/index");
		 		UnpayBean unpay = new UnpayBean();
				unpay.setOrderId(orderid);
				// The same time string goes on the bean and into the signed map, so the sent value
				// matches the signed one.
				String times = GetUserInfo.getTimeTen();
				unpay.setTime(times);
				//签名
				TreeMap<String, String> paramsMap1 = new TreeMap<String, String>();
				paramsMap1.put("orderId", orderid);
				paramsMap1.put("time", times); 
				String postSign = ParamsSign.valueWithoutEncoder(paramsMap1, "YOUR_PAY_SIGN_SECRET");
				unpay.setSign(postSign);

				Object object = netConnect.doPost(unpay);
				if (object != null) {
					Message message = mHandler.obtainMessage();
					message.what = 50;
					message.obj = object.toString();
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(51);
				}

			}
		}).start();
	}
	
	/**
	 * 查询订单状态
	 * @param orderNum 订单编号
	 */
	public void checkOrder(final String orderNum){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Blocks this worker thread for 1500 ms before the status query is sent.
					Thread.sleep(1500);
					NetConnect connect = new NetConnect("https://sdk.service.example/lzPayment/getOrderStatus");
					//加密签名
					TreeMap<String, String> treeMap = new TreeMap<String, String>();  
					treeMap.put("orderNum", orderNum);  
					String sign  = OrderUtils.getSign(treeMap);
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("orderNum", orderNum); 
					Map<String,String> authMap = new HashMap<String, String>();
					authMap.put("sign", sign); 
					//获取user guid
					authMap.put("userGuid",new SharedPreferenceUtils(context).getValue("userinfo", "guid", ""));
					map.put("auth", authMap);
					Object tireData = connect.doPost(map);
					//解析返回数据
					if (tireData != null && "1".equals(new JSONObject(tireData.toString()).getString("status"))) {
						Message message = mHandler.obtainMessage();
						message.what = 52;
						// Success sends what = 52 with the data field's string; the cast expects
						// doPost to have returned a String.
						message.obj = new JSONObject((String) tireData).getString("data");
						mHandler.sendMessage(message);
					}else{
						mHandler.sendEmptyMessage(53);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(53);
				}

			}
		}).start();
	}
	/**
	 * 判断是否安装微信
	 * @param context
	 * @return
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Scans every installed package for an exact name match, returning false when the list is
		// null or has no match.
		PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals("com.tencent.mm"))
					return true;
			}
		}
		return false;
	}
}
