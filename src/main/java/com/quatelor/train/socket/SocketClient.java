/*
 * A WebSocket client that turns connection events and server messages into integer codes posted to
 * an Android Handler: 17 when the connection opens, 18 on error or close, 19 for type
 * "readovermessage", and 20 carrying a parsed SocketMessage for type "1". A "ping" from the server
 * is answered with a "pong" frame. The Handler must be set with setHandler before connecting,
 * because the callbacks use it without a null check. A static Context set through setmActivity
 * supplies the system services used by the process and task queries at the end.
 */
package com.quatelor.train.socket;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.pojo.SocketMessage;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;

public class SocketClient extends WebSocketClient {
    /**
     * Set to true by replyLogin once the connection opens.
     */
    private boolean isSend = false;
    private Handler handler;
    /**
     * Held only through its getter and setter; the callbacks below post to handler instead.
     */
    private Handler loginHandler;



    public SocketClient(URI serverURI) {
        super(serverURI);
    }

    public SocketClient(URI serverUri, Draft draft) {
        super(serverUri, draft);
    }

    public Handler getLoginHandler() {
        return loginHandler;
    }

    public void setLoginHandler(Handler loginHandler) {
        this.loginHandler = loginHandler;
    }

    /**
     * Shared by every instance; the process queries call getSystemService on it, so it must be set
     * before any of them runs.
     */
    private static Context mActivity;

    public static Context getmActivity() {
        return mActivity;
    }

    public static void setmActivity(Context mActivity) {
        SocketClient.mActivity = mActivity;
    }
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //发送消息。
    @Override
    public void send(String text) throws NotYetConnectedException {
        super.send(text);
    }
    //这个事件表示已经连接成功。连接服务器成功后回调。
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // 17: 连接成功
        handler.sendEmptyMessage(17);
        replyLogin();
    }


    @Override
    public void connect() {
        super.connect();
    }

    //连接错误时回调。
    @Override
    public void onError(Exception ex) {
        // 18: 连接断开
        handler.sendEmptyMessage(18);
    }

    @Override
    public void onMessage(String message) {

        if (message != null) {
            // The message must be a JSON object; the "type" field then selects how it is routed.
            JSONObject resultMessage = JSONObject.parseObject(message);
            String type = resultMessage.getString("type");
            // The pong is sent before routing, and a ping posts nothing to the handler afterwards.
            if ("ping".equals(type))
                send("{\"type\": \"pong\"}");

            if (type != null && !"".equals(type)) {
                // A fresh Message starts with what at 0, which serves as the "nothing to post"
                // marker below.
                Message msg = handler.obtainMessage();
                if ("ping".equals(type) || "loginReply".equals(type)) {

                } else {
                    // 20: 收到消息
                    if ("readovermessage".equals(type)) {
                        msg.what = 19;
                    } else if ("1".equals(type)) {

                        // The "data" field is read as a string and parsed a second time, so for
                        // {"type":"1","data":"{...}"} the inner JSON becomes the SocketMessage
                        // sent with code 20.
                        SocketMessage socketMessage = JSONObject.parseObject(resultMessage.getString("data"), SocketMessage.class);
                        msg.obj = socketMessage;
                        msg.what = 20;
                    }
                }
                // Types other than "readovermessage" and "1", such as "loginReply", leave what at
                // 0 and are dropped.
                if (msg.what != 0) {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void close() {
        super.close();
        handler.sendEmptyMessage(18);
    }

    /**
     * 当websocket被关闭的时候调用。[code:关闭连接的状态码]
     * [reason:用一个人能理解的方式告诉你的webscoket被关闭的原因]
     * [remote:判断关闭是否由服务器或客户端发起。为true是表示由服务器发起]
     * @param code
     * @param reason
     * @param remote
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        handler.sendEmptyMessage(18);
    }

    private void replyLogin() {

        isSend = true;
    }

    /**
     * 将字符串解析为JSON后重新序列化，解析失败返回null
     * @param str
     * @return
     */
    private String sendCommand(String str) {
        org.json.JSONObject obj = null;
        String string=null;
        try {
            // Parsing and re-serializing turns any valid JSON text into org.json's compact form.
            obj = new org.json.JSONObject(str);
            string = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Returns true when the first process whose name starts with the prefix is neither foreground
     * nor visible, or when the keyguard is restricting input; returns false if the ActivityManager
     * is missing or no process matches.
     */
    private boolean isBackgroundRunning() {
        String processName = "com.quatelor.train.app.activity";
        ActivityManager am = (ActivityManager) getmActivity().getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) getmActivity().getSystemService(Context.KEYGUARD_SERVICE);
        if (am == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            if (process.processName.startsWith(processName)) {
                boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = km.inKeyguardRestrictedInputMode();
                if (isBackground || isLockedState){
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Looks at up to 100 running tasks and reports true only when a task has both its top and base
     * activity in the app package.
     */
    public boolean isRunningApp() {
        String processName = "com.quatelor.train.app";
        ActivityManager activityManager = (ActivityManager) getmActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(processName) && info.baseActivity.getPackageName().equals(processName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
    /**
     * Returns "1" when no process has exactly the app's name, "2" when it is foreground, and "3"
     * for any other importance, including visible.
     */
    public String isBackground() {
        ActivityManager am = (ActivityManager) getmActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals("com.quatelor.train.app")) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return "3";
                } else {
                    return "2";
                }
            }
        }
        return "1";
    }
}
