/*
 * Reports a finished game download to the servers on a background thread. Both methods post the
 * app id to a download endpoint only when a session id is stored, and they read the returned
 * status but do nothing with it. gameDownSuccess then always commits the id with the stored phone
 * number and asks open screens to refresh the user info. A non-numeric appid makes
 * Integer.parseInt throw, which ends the thread before any request is sent.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;

import com.quatelor.train.app.activity.lzonline.TrainOnMeNewFragment;
import com.quatelor.train.app.activity.lzonline.TrainOnlineGameIndexActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.util.GetUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMainUtil {
	
	public void gameDownSuccess(final String appid, final Context context) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				String url="http://stats.playhub.example:81/game_platform.php";
					NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,	url));
				
				// Requests that need a session run only when the stored session id is neither null
				// nor empty.
				if(GetUserInfo.getUerSid(context)!=null&&!"".equals(GetUserInfo.getUerSid(context))){
					AppQuery appQuery = new AppQuery();
					appQuery.setId(Integer.parseInt(appid));
					Object object = connect.doPost(appQuery);
					if (object != null) {
						String res = object.toString();
						try {
							JSONObject resObject = new JSONObject(res);
							resObject.getInt("status");
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				}
				// This commit runs whether or not a session exists; the id goes both in the URL
				// and in the request body.
				NetConnect cn = new NetConnect(GetUserInfo.FmtUrl(context,Constants.COMMIT_GAME_INFO)+"&id="+appid);
				AppQuery ap = new AppQuery();
				ap.setId(Integer.parseInt(appid));
				// Falls back to an empty username when no phone number has been saved under
				// "userinfo".
				ap.setUsername(new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr",""));
				cn.doPost(ap);
				if(TrainOnlineGameIndexActivity.instance!=null){
					TrainOnlineGameIndexActivity.instance.reloadUserInfo();
				}
				if(TrainOnMeNewFragment.instance!=null){
					// Setting this flag to 1 asks the fragment to refresh later, instead of
					// refreshing it from this thread.
					TrainOnMeNewFragment.isRefuse =1;
				}
									
			}
		}).start();
		
	}
	
	
	public void downSuccess(final String appid, final Context context) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				String url="http://game.railnet.example/game/downsuccess?ajax=1";
					NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,	url));
				
				if(GetUserInfo.getUerSid(context)!=null&&!"".equals(GetUserInfo.getUerSid(context))){
					AppQuery appQuery = new AppQuery();
					appQuery.setId(Integer.parseInt(appid));
					Object object = connect.doPost(appQuery);
					if (object != null) {
						String res = object.toString();
						try {
							JSONObject resObject = new JSONObject(res);
							resObject.getInt("status");
							
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
				}
									
			}
		}).start();
		
	}
}
