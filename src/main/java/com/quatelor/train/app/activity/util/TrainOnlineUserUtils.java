/*
 * Fetches and updates data for the logged-in account (profile, task points, points, account
 * status, collected items, coupons and the avatar upload), each on a new worker thread that posts
 * through NetConnect and reports to mHandler with a Message. Most methods put the raw response in
 * obj under a fixed success code, and send an empty failure code on a null response or any
 * exception. checkUserStatus and upLoadUserFace instead parse the JSON reply with fastjson and
 * turn its status into the message code. The handler must come from the two-argument constructor
 * or setmHandler before any request runs.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.activity.lzonline.TrainOnlineUserInfoModifyActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.GetUserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TrainOnlineUserUtils {

    /**
     * Passed to GetUserInfo.FmtUrl to build every request URL except the avatar upload, and to
     * SharedPreferenceUtils in getMycoupon.
     */
    private Context mContext;
    /**
     * Every request method reads this on its worker thread, and with the one-argument constructor
     * it stays null until setmHandler is called.
     */
    private Handler mHandler;

    public TrainOnlineUserUtils(Context context, Handler handler){
        this.mContext = context;
        this.mHandler = handler;
    }

    public TrainOnlineUserUtils(Context context){
        this.mContext = context;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Posts with no body. It replies 95 with the raw response, or 96 on either a null response or
     * an exception, so 96 alone does not say which happened.
     */
    public void getUserInformation()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_USERINFO));
                    Object object = netConnect.doHttpClientPost(null);
                    if(object != null){
                        Message msg=mHandler.obtainMessage();
                        msg.obj = object;
                        msg.what=95;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(96);
                    }
                }
                catch(Exception e)
                {
                    mHandler.sendEmptyMessage(96);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern as getUserInformation against the task-points URL, replying 10008 or 10009.
     */
    public void getTaskPoints()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.GET_TASKPOINTS_URL));
                    Object object = netConnect.doHttpClientPost(null);
                    if(object != null){
                        Message msg=mHandler.obtainMessage();
                        msg.obj = object;
                        msg.what=10008;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(10009);
                    }
                }
                catch(Exception e)
                {
                    mHandler.sendEmptyMessage(10009);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses doPost rather than doHttpClientPost and casts the result to String, so a non-String
     * result throws ClassCastException and ends as 96. It shares 95 and 96 with
     * getUserInformation, so a handler serving both cannot tell the replies apart by what.
     */
    public void getPoints()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.GET_POINTS_URL));
                    String object = (String) netConnect.doPost(null);
                    if(object != null){
                        Message msg=mHandler.obtainMessage();
                        msg.obj = object;
                        msg.what=95;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(96);
                    }
                }
                catch(Exception e)
                {
                    mHandler.sendEmptyMessage(96);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void checkUserStatus()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_CHECKUSER));

                Object object = netConnect.doHttpClientPost(null);
                // A null or empty reply ends the thread without any message, so the handler hears
                // nothing.
                if(object == null || "".equals(object))
                {
                    return;
                }
                // Reads "status" from the JSON body. A reply that is not a JSON object, or a
                // status that is not a number, throws, and the exception is only printed, so again
                // nothing is sent.
                String statusStr = JSONObject.parseObject(object.toString()).getString("status");
                Message message = mHandler.obtainMessage();
                if(statusStr != null && !"".equals(statusStr))
                {
                    int status = Integer.parseInt(statusStr);
                    // Only -1 and 1 set what, and any other number still sends the message with
                    // what left at 0 from obtainMessage. For example, {"status":"1"} sends what 1,
                    // and {"status":"3"} sends what 0.
                    switch(status)
                    {
                        case -1:
                            message.what = -1;
                            break;
                        case 1:
                            message.what = 1;
                            break;
                    }
                }else
                {
                    // An absent or empty status also sends nothing.
                    return;
                }
                mHandler.sendMessage(message);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void upLoadUserFace(final File file,final String oldUserHeader)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                NetConnect netConnect = new NetConnect();
                // The no-argument NetConnect gets its URL through doPostFile, and that URL is the
                // bare constant, not passed through FmtUrl.
                Object object = netConnect.doPostFile(file,Constants.TRAINONLINE_UPLOADFACE);
                // Logs whether the file exists, not the response.
                Log.e("info","object = " + file.exists());
                // A null response sends no message.
                if(object != null)
                {
                    JSONObject jsonObject = JSONObject.parseObject(object.toString());
                    // Two reply shapes are handled: one with "msgcode", mapped case by case below,
                    // and one without it, judged by "status".
                    String statusStr = jsonObject.getString("msgcode");
                    Message message = mHandler.obtainMessage();
                    if(statusStr != null && !"".equals(statusStr))
                    {
                        int status = Integer.parseInt(statusStr);
                        // -1 and 2005 both map to -1. 0, -120, -121, -122, 1 and -14 map in turn
                        // to USER_UPLOADFACE_DISMISS, USER_UPLOADFACE_WRONGTYPE,
                        // USER_UPLOADFACE_TOOLARGE, USER_UPLOADFACE_WRONGMOVE,
                        // USER_UPLOADFACE_SUCCESS and USER_UPLOADFACE_FAILT. Any other msgcode
                        // still sends the message, with what 0 and no obj. For example,
                        // {"msgcode":"-121"} sends USER_UPLOADFACE_TOOLARGE.
                        switch(status)
                        {
                            case -1:
                            case 2005:
                                message.what = -1;
                                break;
                            case 0:
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_DISMISS;
                                break;
                            case -120:
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_WRONGTYPE;
                                break;
                            case -121:
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_TOOLARGE;
                                break;
                            case -122:
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_WRONGMOVE;
                                break;
                            case 1:
                                // Success by msgcode carries no obj, unlike the status branch
                                // below, which puts the returned data in obj.
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_SUCCESS;
                                break;
                            case -14:
                                message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_FAILT;
                                break;
                        }
                        mHandler.sendMessage(message);
                    }else
                    {
                        String statusStr1 = jsonObject.getString("status");
                        // For example, {"status":"1","data":"a.jpg"} sends USER_UPLOADFACE_SUCCESS
                        // with obj "a.jpg". Any other or missing status sends
                        // USER_UPLOADFACE_FAILT.
                        if(statusStr1 != null && !"".equals(statusStr1) && "1".equals(statusStr1))
                        {
                            String data = jsonObject.getString("data");
                            message.what = TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_SUCCESS;
                            message.obj = data;
                            mHandler.sendMessage(message);
                        }else
                        {
                            mHandler.sendEmptyMessage(TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_FAILT);
                        }
                    }
                }
                }
                catch(Exception e)
                {
                    // Network exceptions, a non-JSON reply and a non-numeric msgcode all end here
                    // as USER_UPLOADFACE_FAILT.
                    mHandler.sendEmptyMessage(TrainOnlineUserInfoModifyActivity.USER_UPLOADFACE_FAILT);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Posts with no body to the collect URL, replying 132 with the response or 133 on a null
     * response or an exception.
     */
    public void getUserData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.TRAINONLINE_GET_MINE_COLLECT));
                    Object object = netConnect.doHttpClientPost(null);
                    if(object != null){
                        Message msg=mHandler.obtainMessage();
                        msg.obj = object;
                        msg.what=132;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(133);
                    }
                }
                catch(Exception e)
                {
                    mHandler.sendEmptyMessage(133);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both reply codes come from the caller. The only parameter sent is "username", taken from the
     * stored "userinfo" phone number, which is "" when none is saved.
     */
    public void getMycoupon(final int sucess, final int failt){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetConnect netConnect = new NetConnect(GetUserInfo.FmtUrl(mContext,Constants.GET_MYCOUPON_URL));
                    Map<String, String> paramsmap = new HashMap<String, String>();
                    String phoneStr = new SharedPreferenceUtils(mContext).getValue("userinfo", "phoneStr", "");
                    paramsmap.put("username", phoneStr);
                    Object object = netConnect.doHttpClientPost(paramsmap);
                    if(object != null){
                        Message msg=mHandler.obtainMessage();
                        msg.obj = object;
                        msg.what=sucess;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(failt);
                    }
                }
                catch(Exception e)
                {
                    mHandler.sendEmptyMessage(failt);
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
