/*
 * Reacts to connectivity, package and SMS broadcasts. For every broadcast it first reads the wifi
 * and mobile states. Mobile-only access with the SSID check passing and no socket set up sends a
 * reopen request. No connection at all sends a close request, plus a throttled toast when the app
 * is in front. Package add and remove events are forwarded as installapk or removeapk, and SMS
 * from one sender reach a static listener. Any exception is printed, dropping the rest of that
 * broadcast.
 */
package com.quatelor.train.socket;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsMessage;

import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeFormat;

import java.util.List;

public class BootBroadcastReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Per-instance state, refreshed each onReceive; a state stays null when that network type is
     * not reported.
     */
    NetworkInfo.State wifiState = null;
	NetworkInfo.State mobileState = null;
	/**
	 * Static, so a listener set through any instance is seen by every receiver instance; until it
	 * is set, a matching SMS throws inside the caught block.
	 */
	private static MessageListener mMessageListener;
	/**
	 * Milliseconds of the last network-error toast, as a string; empty until the first toast.
	 */
	private static String times="";
	@Override
	public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiState=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null?cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState():null;
            mobileState=cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null?cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState():null;

            //如果是用数据流量上网
            Intent brocastIntent = new Intent();
            // Both states must be non-null; on a device lacking either network type, neither
            // branch runs.
            if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
                if(NetWorkUtils.checkTrainOnlineSSIDWork(context)){
                   if(!TrainOnlienSocketClient.isInitSocket){
                       brocastIntent.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
                       brocastIntent.putExtra("socket_state", "socket_state_reopen");
                       context.sendBroadcast(brocastIntent);
                   }
                }
            } else if(wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState){
                //手机没有任何的网络
                brocastIntent.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
                brocastIntent.putExtra("socket_state", "socket_state_colse");
                context.sendBroadcast(brocastIntent);
                //如果当前程序在最前端  而且网络异常 提示网络异常 别重复提示
                if(isTopActivity(context)){
                    // A toast shows only when none has shown yet or TimeFormat.Time gives a
                    // positive result for now against the stored stamp, which then resets.
                    if("".equals(times)||TimeFormat.Time(String.valueOf(System.currentTimeMillis()), times)>0){
                        times=String.valueOf(System.currentTimeMillis());
                        ShowMessage.showToast(context,"网络异常，暂不可操作");
                    }
                }
            }

            // These action checks run after the network checks on every broadcast, whatever its
            // action.
            if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
            {
                String packageName = intent.getDataString();
                Intent intents=new Intent("com.quatelor.trainonline.RECEIVER");
                intents.putExtra("type", "installapk");
                intents.putExtra("data", packageName);
                context.sendBroadcast(intents);
            }

            if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
            {
                String packageName = intent.getDataString();
                Intent intents=new Intent("com.quatelor.trainonline.RECEIVER");
                intents.putExtra("type", "removeapk");
                intents.putExtra("data", packageName);
                context.sendBroadcast(intents);
            }
            // 获取短信内容
            if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
                // 获取分发的消息
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                //遍历所有短信
                for (Object pdu : pdus) {
                    // 获取单个短信消息
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    // 发件人地址
                    String sender = smsMessage.getDisplayOriginatingAddress();
                    // 获取短信内容
                    String content = smsMessage.getDisplayMessageBody();
                    //如果发件人是指定号码 就回调
                    if ("106900000000".equals(sender)) {
                        // Each PDU is checked on its own, so every matching part triggers its own
                        // callback.
                        mMessageListener.onReceived(content);
                        // Only takes effect on an ordered broadcast, where it keeps lower-priority
                        // receivers from getting this SMS; the loop still continues.
                        abortBroadcast();
                    }
                }
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

    /**
     * Writes the static field, so each call replaces the listener for all instances.
     */
    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        public void onReceived(String message);
    }
    /**
     * 判断当前程序是否在最前端
     */
    protected static boolean isTopActivity(Context context) {
        String packageName="com.quatelor.train.app";
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                return true;
            }
    }
        return false;
    }
}
