/*
 * Logs in silently with credentials stored in the "sessionID" preferences and reports whether the
 * login succeeded. appLogin builds a signed User, posts it on a worker thread, and blocks on join
 * until that thread ends. saveSid then parses the reply and, on status 1, stores the session id in
 * "userinfo" and sets isLogin. The returned value is the isLogin field read after the join, so it
 * depends on state written by the worker thread.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.User;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginUtil {
    private final static String LOGIN_URL = "http://app.example:81/appmember/login";

    private Context mContext;

    /**
     * Every normal path sets this to false before a successful reply sets it back to true.
     */
    private boolean isLogin = true;

    public boolean appLogin(Context con) {
        mContext = con;

        SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(mContext);
        String userName = shaUtils.getValue("sessionID", "userName", "");
        String pwd = shaUtils.getValue("sessionID", "pwd", "");
        if (userName != null && !"".equals(userName)) {
            final User us = new User(userName, pwd);
            // A TreeMap iterates its keys in sorted order, so the signed parameters come out in
            // the same order whatever the put order.
            TreeMap<String, String> paramsMap_1 = new TreeMap<String, String>();
            paramsMap_1.put("userID", userName);
            paramsMap_1.put("passwordPlain", pwd);
            paramsMap_1.put("postUrl", "");
            paramsMap_1.put("postData", "");
            String sign = ParamsSign.value(paramsMap_1, "SIGN_SALT_PLACEHOLDER");
            us.setSign(sign);
            Thread loginThread = new Thread(new Runnable() {  // 在子线程中完成数据提交
                @Override
                public void run() {
                    NetConnect netConnect = new NetConnect(LOGIN_URL);
                    Object object = netConnect.doPost(us);
                    if (object != null) {
                        String returnStr = object.toString();
                        // Reset first, so only a status-1 reply handled in saveSid leaves true.
                        isLogin = false;
                        saveSid(returnStr);
                    } else {
                        isLogin = false;
                    }
                }
            });
            loginThread.start();
            try {
                // Blocks the calling thread until the request finishes; when called on the main
                // thread, the UI waits too.
                loginThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports failure, since the request outcome is
                // unknown.
                Thread.currentThread().interrupt();
                isLogin = false;
            }
        } else {
            isLogin = false;
        }

        return isLogin;
    }

    /* 保存会话ID信息. */
    private void saveSid(String returnStr) {
        try {
            JSONObject jsonOBJ = new JSONObject(returnStr);
            int status = jsonOBJ.getInt("status");
            // A missing "data" or "sId" key throws JSONException, which is caught below, leaving
            // isLogin false and nothing stored.
            String datastr = jsonOBJ.getString("data");
            if (1 == status) {
                JSONObject dataOBJ = new JSONObject(datastr);
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                        "userinfo", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sId", dataOBJ.getString("sId"));
                // 获得编辑后的数据如果提交失败返回为false
                editor.commit();
                isLogin = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
