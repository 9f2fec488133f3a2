/*
 * Fetches the navigation carousel data on a background thread and sends the Handler message 1 with
 * the response's data string. An empty response or unreadable JSON is logged and sends an empty
 * message 2.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.FileUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动界面，业务逻辑
 *
 */
public class SwitchUtil {
	private Handler mHandler;
	private Context context;

	public SwitchUtil(Handler handler, Context mContext) {
		this.mHandler = handler;
		this.context = mContext;
	}

	//游戏下载成功回调
	public static void gameDownSuccessssss(final Map<String, String> params, final Context context, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}
	
	
	
	/**检查导航滚动图片
	 */
	public void checkSwitchImg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect("http://app.service.example:81/ads/index?ajax=1");
				Object serviceObj = conn.doPost(null);
				if (serviceObj != null) {
					String netData = serviceObj.toString();
					try {
						JSONObject jsonObj = new JSONObject(netData);
						// The status value is read but not compared, so a status of 0 still yields
						// message 1; only a missing or non-numeric status throws and sends 2.
						jsonObj.getInt("status");
						Message msg = SwitchUtil.this.mHandler.obtainMessage();
						msg.what = 1;
						// A missing data key throws here too and sends 2 instead of 1.
						msg.obj = jsonObj.getString("data");
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						FileUtil.writeExceptionLog("连接服务器异常："+"\n"+"http://app.service.example:81/ads/index?ajax=1"+"\n", e);
						mHandler.sendEmptyMessage(2);
					}

				} else {
					FileUtil.writeExceptionLog("连接服务器异常："+"\n"+"http://app.service.example:81/ads/index?ajax=1"+"\n"+" 服务器返回空", null);
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	
}
