package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 新版首页、服务页和城市选择的数据请求
 * <p>
 * The caller chooses the message codes: the reply text (JSON with status and data, parsed by the
 * screen) comes back under the success code as obj; no reply, or a request that fails, sends the
 * failure code.
 */
public class MainNewUtil {

	static final String MAIN_NEW_DATA_URL = "http://app.train-service.example:81/api/mainindex?ajax=1";
	static final String CHECK_FLOW_URL = "http://app.train-service.example:81/api/checkflow?ajax=1";
	static final String CITY_LIST_URL = "http://app.train-service.example:81/api/citylist?ajax=1";
	static final String SERVICE_DATA_URL = "http://app.train-service.example:81/api/serviceindex?ajax=1";

	private Context context;
	private Handler mHandler;

	public MainNewUtil(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * 首页数据
	 * 
	 * @param pos
	 *            "1" banner, "2" shortcuts, "3" content sections, "4" the daily dialog ad
	 */
	public void getMainNewData(String pos, int success, int fail) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sys", "1");
		param.put("pos", pos);
		param.put("nocache", "1");
		SharedPreferenceUtils sUtils = new SharedPreferenceUtils(context);
		param.put("pass", sUtils.getValue("userinfo", "iSWhiteListUser", 0) + "");
		request(MAIN_NEW_DATA_URL, param, success, fail);
	}

	/**
	 * 剩余流量 (data.flowNum)
	 */
	public void getCheckFlowData(int success, int fail) {
		Map<String, Object> param = new HashMap<String, Object>();
		SharedPreferenceUtils sUtils = new SharedPreferenceUtils(context);
		param.put("username", sUtils.getValue("userinfo", "phoneStr", ""));
		param.put("mac", DeviceUtil.getMacAddr());
		request(CHECK_FLOW_URL, param, success, fail);
	}

	/**
	 * 城市列表
	 */
	public void getCityList(int success, int fail) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sys", "1");
		request(CITY_LIST_URL, param, success, fail);
	}

	/**
	 * 服务页数据
	 * 
	 * @param city
	 *            the chosen city, "" for the default one
	 */
	public void getServiceData(String city, int success, int fail) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sys", "1");
		param.put("city", city);
		request(SERVICE_DATA_URL, param, success, fail);
	}

	private void request(final String url, final Object param, final int success,
			final int fail) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context, url));
					result = connect.doPost(param);
				} catch (Exception e) {
					FileUtil.writeExceptionLog("数据请求异常：\n" + url + "\n", e);
				}
				if (result != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = success;
					msg.obj = result.toString();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(fail);
				}
			}
		}).start();
	}
}
