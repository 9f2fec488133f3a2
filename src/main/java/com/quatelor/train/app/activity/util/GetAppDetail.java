/*
 * Requests one app's detail on a background thread and passes the raw response object to the
 * handler as message 42, or sends 97 when there is no response. A non-numeric id makes
 * Integer.parseInt throw inside the thread, so no message is sent in that case.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.util.GetUserInfo;

public class GetAppDetail {
	private Context context;
	private Handler mHandler;
	
	public GetAppDetail(Context context,Handler mHandler) {
		this.context=context;
		this.mHandler=mHandler;
	}

	public void getDownDetail(final String id) {
		
		new Thread(new Runnable() {
			public void run() {
				NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,
						"http://app.railnet.example:81/app/detail?ajax=1"));
				AppQuery appQuery = new AppQuery();
				appQuery.setId(Integer.parseInt(id));
				Object object = connect.doPost(appQuery);

				if (object != null) {
					Message message = new Message();
					// The response is not parsed here; the handler gets whatever object doPost
					// returned.
					message.obj=object;
					message.what = 42;
					mHandler.sendMessage(message);
				} else {
					mHandler.sendEmptyMessage(97);
				}

			}
		}).start();
	}
}
