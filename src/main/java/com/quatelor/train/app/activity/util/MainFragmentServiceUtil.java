/*
 * Fetches home-page ad data and checks whether the server can be reached, each on a new background
 * thread, and reports to the Handler. Ads are posted as code 20 with JSON text, or 21 on any
 * failure. The station check is posted as 3 or 38 with an Integer status. getMainADS chooses its
 * source from the current Wi-Fi SSID and reduces both sources to the same JSON object holding a
 * ppt array before posting.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.R;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.net.HttpInvoker;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页广告获取和服务器连接检查
 */
public class MainFragmentServiceUtil {

	private Handler mHandler;
	private Context mContext;

	public MainFragmentServiceUtil(Handler mHandler, Context mContext) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	/**
	 * 获取首页广告
	 */
	public void getMainADS() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new NetWorkUtils();
				String SSID = NetWorkUtils.getWifiSSID(mContext);
				String advInfo = null;
				int ISCar = 0;
				// Comparing "" first cannot throw, because "".equals(null) returns false; the null
				// check that follows then stops contains from running on null. A network is
				// treated as the car Wi-Fi when its name contains the car_wifi_name string.
				if (!"".equals(SSID)
						&& SSID != null
						&& SSID.contains(mContext.getResources().getString(
								R.string.car_wifi_name))) {
					try {
						// The car source returns the full reply envelope. An IOException leaves
						// advInfo empty, which later fails to parse and ends in message 21.
						advInfo = HttpInvoker.httpGet(Constants.CAR_ADS_URL);
						ISCar = 1;
					} catch (IOException e) {
						e.printStackTrace();
						advInfo = "";
					}

				} else {
					// getAdvImg already returns only the data part of the reply, or an empty
					// string.
					advInfo = getAdvImg(GetUserInfo.FmtUrl(mContext,
							"http://app.portal.example:81/app/ads?ajax=1"));
				}
				try {
					JSONObject orderObject = new JSONObject(advInfo);
					JSONArray jsonArray;
					String temp;
					// For the car source, data is unwrapped and advInfo is replaced with it, so
					// the handler receives the same shape of JSON from both sources.
					if (ISCar == 1) {
						String dataJson = orderObject.getString("data");
						JSONObject orderObject2 = new JSONObject(dataJson);
						temp = orderObject2.getString("ppt");
						advInfo = dataJson;
					} else {
						temp = orderObject.getString("ppt");
					}
					jsonArray = new JSONArray(temp);
					// Message 20 is sent only when advInfo is non-empty and ppt has at least one
					// entry. For example, "ppt":"[]" leads to 21.
					if (!advInfo.equals("") && jsonArray.length() > 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = 20;
						msg.obj = advInfo;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(21);
					}
				} catch (JSONException e) {
					FileUtil.writeExceptionLog(
							"首页广告获取异常：\n"
									+ "http://app.portal.example:81/app/ads?ajax=1"
									+ "\n", e);
					mHandler.sendEmptyMessage(21);
				}

			}
		}).start();

	}

	// 获取首页广告
	private String getAdvImg(String url) {
		NetConnect client = new NetConnect(url);
		Object obj = client.doPost(null);
		// The result stays an empty string unless the reply parses and its status is 1.
		String advInfo = "";
		if (obj != null) {
			String reviceWeatherInfo = obj.toString();
			try {
				JSONObject weatherObject = new JSONObject(reviceWeatherInfo);
				int status = weatherObject.getInt("status");
				if (1 == status) {// 成功获取
					advInfo = weatherObject.getString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				FileUtil.writeExceptionLog("首页广告返回值异常：\n", e);

			}
		}
		return advInfo;
	}

	/**
	 * 检查服务器连接状态
	 * 
	 * @param flag
	 *            为 1 时发送消息 3，否则发送消息 38
	 */
	public void checkStation(final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://app.portal.example:81/net/checkstation?ajax=1";
				NetConnect nc = new NetConnect(url);
				Object obj = nc.doPost(null);

				if (obj != null) {
					String responseText = obj.toString();
					// The handler receives the parsed status as an Integer in msg.obj. A reply
					// without a status field falls through to the catch block below.
					int status = 0;
					try {
						JSONObject jsonOBJ = new JSONObject(responseText);
						status = jsonOBJ.getInt("status");
						Message msg = mHandler.obtainMessage();
						if (flag == 1) {
							msg.what = 3;
						} else {
							msg.what = 38;
						}
						msg.obj = status;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						FileUtil.writeExceptionLog(
								"连接服务器异常：\n"
										+ "http://app.portal.example:81/net/check\n",
								e);
						// An unparsable reply is reported like a null one: status 0, under the
						// code chosen by flag.
						sendStationStatus(flag, 0);
					}
				} else {
					FileUtil.writeExceptionLog(
							"连接服务器异常：\n"
									+ "http://app.portal.example:81/net/check\n "
									+ "服务器返回空", null);
					sendStationStatus(flag, 0);
				}

			}
		}).start();
	}

	/** Reports the station check as checkStation does, with status 0 when it failed. */
	private void sendStationStatus(int flag, int status) {
		Message msg = mHandler.obtainMessage();
		msg.what = flag == 1 ? 3 : 38;
		msg.obj = status;
		mHandler.sendMessage(msg);
	}
}
