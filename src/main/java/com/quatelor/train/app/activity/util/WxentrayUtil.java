/*
 * Sends the app's network requests on background threads and reports each result to an Android
 * Handler as a Message code. Each method starts a new Thread. The thread builds a request body (a
 * HomeData, an AppQuery or a plain map), posts it synchronously through NetConnect, and sends the
 * handler one what-code for success and another for failure. Instance methods use the Context and
 * Handler passed to the constructor. The two static methods take these as arguments, along with
 * success and failure codes chosen by the caller.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.pojo.HomeData;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxentrayUtil {
	/**
	 * Used by the instance methods to format URLs. The static methods cannot reach this field and
	 * take their own Context instead.
	 */
	private Context context = null;
	/**
	 * Receives every result message from the instance methods, so it must be non-null before any
	 * of them runs.
	 */
	private Handler handler = null;

	public WxentrayUtil(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Fetches list data. The type argument picks both the request shape and the reply codes: type
	 * 1 gives 66 on success and 67 on failure, type 2 gives 70/71, and type 3 gives 72/73.
	 */
	public void getCommentData(final String id, final int type, final String p) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				NetConnect netConnect = new NetConnect(
						GetUserInfo
								.FmtUrl(
										context,
										"http://app.service.example:81/api/discovers?ajax=1"));
				HomeData mesdata = new HomeData();
				mesdata.setSys("1");
				mesdata.setMass("1");
				mesdata.setNocache("1");
				mesdata.setAid("51");

                // Type 2 asks for 20 items at position 2 with no page number. Type 3 asks for 10
                // items of page p at position 3. Any other type sends only position 1.
                if(type==2){
                    mesdata.setPsize("20");
                    mesdata.setPos("2");
                }else if(type==3){
                    mesdata.setPsize("10");
                    mesdata.setP(p);
                    mesdata.setPos("3");
                }else{
                    mesdata.setPos("1");
                }
				mesdata.setMid("1");
				mesdata.setWs("1");
				// The post blocks this worker thread, and a null return is treated as failure.
				Object object = netConnect.doPost(mesdata);
				if (object != null) {
					Message message = new Message();
					message.obj = object;
                    // On success the reply object goes in obj, e.g. type 3 sends what = 72 with
                    // that object.
                    switch (type){
                        case 1:
                            message.what = 66;
                            break;
                        case 2:
                            message.what = 70;
                            break;
                        case 3:
                            message.what = 72;
                            break;
                    }
					handler.sendMessage(message);
				} else {
                    switch (type){
                        case 1:
                            handler.sendEmptyMessage(67);
                            break;
                        case 2:
                            handler.sendEmptyMessage(71);
                            break;
                        case 3:
                            handler.sendEmptyMessage(73);
                            break;
                    }
				}
			}
		}).start();
	}

    /**
     * Posts a train number with latitude and longitude. It replies 78 with the result object, or
     * 79 when the post returns null.
     */
    public void getTrainData(final String trainno, final String lat,final String lng) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String meta = GetUserInfo.getAppIdFromMetaData(context);
                // Empty metadata counts as 0. A value that is not an integer makes parseInt throw
                // NumberFormatException here, outside any try block.
                int  type=TextUtils.isEmpty(meta)?0:Integer.parseInt(meta);

                // Only app id 10 uses the station-list map endpoint. Every other id, including 0,
                // uses Constants.TO_STATION_TRAINNO_URL.
                NetConnect netConnect = new NetConnect(
                        GetUserInfo
                                .FmtUrl(
                                        context,
                                        type==10?"http://app.service.example:81/train/stationlistmap?ajax=1":
                                        Constants.TO_STATION_TRAINNO_URL));
                HomeData mesdata = new HomeData();
                mesdata.setSys("1");
                mesdata.setMass("1");
                mesdata.setPos("1");
                mesdata.setNocache("1");
                mesdata.setAid("51");
                mesdata.setMid("1");
                mesdata.setTrainno(trainno);
                mesdata.setLat(lat);
                mesdata.setLng(lng);

                Object object = netConnect.doPost(mesdata);
                if (object != null) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = 78;
                    handler.sendMessage(message);
                } else {
                 handler.sendEmptyMessage(79);
                }
            }
        }).start();
    }

    /**
     * Sends the given id as aid to the liked endpoint. It replies 74 with the result, or 75 when
     * the post returns null.
     */
    public void addDiscover(final String id) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                NetConnect netConnect = new NetConnect(
                        GetUserInfo
                                .FmtUrl(
                                        context,
                                       "http://app.service.example:81/api/addliked?ajax=1"));
                HomeData mesdata = new HomeData();
                mesdata.setNocache("1");
                mesdata.setAid(id);

                Object object = netConnect.doPost(mesdata);
                if (object != null) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = 74;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(75);
                }
            }
        }).start();
    }

    /**
     * 发送评论
     */
    public void sendDiscover(final String id,final String sendStr){

        new Thread(new Runnable() {

            @Override
            public void run() {

                NetConnect netConnect = new NetConnect(
                        GetUserInfo
                                .FmtUrl(
                                        context,
                                        "http://app.service.example:81/api/addcomment?ajax=1"));
                // This body is a plain map rather than a HomeData and carries only nocache, aid
                // and the comment text. Replies are 76 with the result or 77 on null.
                Map<String, String> mesdata = new HashMap<String, String>();
                mesdata.put("nocache", "1");
                mesdata.put("aid", id);
                mesdata.put("content", sendStr);

                Object object = netConnect.doPost(mesdata);
                if (object != null) {
                    Message message = new Message();
                    message.obj = object;
                    message.what = 76;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(77);
                }
            }
        }).start();
    }

	/**
	 * Succeeds only when the reply is a JSON string whose status is "1"; the string in its data
	 * field is then sent with successTag. For any other status, the string in the info field is
	 * sent with failTag.
	 */
	public static  void getData(final String url, final Object param, final Handler mHandler, final Context context
			, final int successTag, final int  failTag){

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetConnect connect = new NetConnect(url, context);
					// The cast expects doPost to return a String. Any other type throws
					// ClassCastException, which the catch below handles.
					String result = (String)connect.doPost(param);
					Message msg = Message.obtain();
					// The reply is parsed again for each field read. An empty or null result goes
					// to the else branch, where parsing fails and the catch sends failTag with no
					// obj.
					if(!TextUtils.isEmpty(result)&&"1".equals(new JSONObject(result).getString("status"))){
						msg.obj = new JSONObject(result).getString("data");
						msg.what = successTag;
						mHandler.sendMessage(msg);
					}else{
						msg.obj = new JSONObject(result).getString("info");
						msg.what = failTag;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(failTag);

				}
			}
		}).start();

	}


    /**
     * 添加或者取消收藏
     */
    public static  void setCollect(final int position,final Object param, final Handler mHandler, final Context context
            , final int successTag, final int  failTag){

        // Follows the same flow as getData against the collection toggle URL. Messages built from
        // a reply also carry position in arg1, so the caller knows which item they belong to. The
        // empty message sent from the catch has arg1 = 0.
        new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetConnect connect = new NetConnect(Constants.ADD_OR_CANCEL_COLLETION_URL, context);
					String result = (String)connect.doPost(param);
					Message msg = Message.obtain();
					if(!TextUtils.isEmpty(result)&&"1".equals(new JSONObject(result).getString("status"))){
						msg.obj = new JSONObject(result).getString("data");
						msg.what = successTag;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}else{
						msg.obj = new JSONObject(result).getString("info");
						msg.what = failTag;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(failTag);

				}
			}
		}).start();

    }

    /**
     * 获取分享需要的数据
     */
    public void getSinaShare(final String id){
        // Fetches share data for the given id. It replies 134 with the data field's string. It
        // replies 135 with no obj when the status is not "1", the reply is empty, or any exception
        // occurs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect connect = new NetConnect(
                            GetUserInfo.FmtUrl(context, Constants.GET_SINA_SHARE_URL),
                            context);
                    AppQuery appQuery = new AppQuery();
                    // The id must be a decimal integer, otherwise parseInt throws and the catch
                    // sends 135.
                    appQuery.setId(Integer.parseInt(id));
                    String result = (String)connect.doPost(appQuery);
                    Message msg = Message.obtain();
                    if(!TextUtils.isEmpty(result)&&"1".equals(new JSONObject(result).getString("status"))){
                        msg.obj = new JSONObject(result).getString("data");
                        msg.what = 134;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(135);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(135);
                }
            }
        }).start();
    }
}
