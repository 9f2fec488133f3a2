/*
 * Fetches one page of the travel list on a worker thread, posting the app version, stored username
 * and paging values through NetConnect, then reporting to the handler.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.FindListParam;
import com.quatelor.train.app.util.GetUserInfo;

public class TravelListUtil {

	private Context context;
	private Handler handler;
	public TravelListUtil(Context contexts, Handler handlers)
	{
		this.context = contexts;
		this.handler = handlers;
	}
	
	/**
	 * Paging values go out as strings, so page 2 and pageSize 10 become "2" and "10". It replies
	 * 128 with the response or 129 on null. With no try/catch here, an exception ends the thread
	 * without a message.
	 */
	public void getTravelList(final int page, final int  pageSize)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect netConnect = new NetConnect(Constants.TRAINONLINE_GET_TRAVELLIST);
				FindListParam findListParam = new FindListParam();
				findListParam.setVersion(GetUserInfo.getAppVersion(context));
				String phoneStr = new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr", "");
				findListParam.setUsername(phoneStr);
				findListParam.setPage(page + "");
				findListParam.setPagesize(pageSize + "");
				Object object = netConnect.doPost(findListParam);
				if(object != null){
					Message msg=new Message();
					msg.obj = object;
					msg.what=128;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(129);
				}
			}
		}).start();
	}
}
