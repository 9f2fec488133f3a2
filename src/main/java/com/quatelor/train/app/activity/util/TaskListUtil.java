/*
 * Requests task data on background threads, posting as username the phone number stored under
 * userinfo/phoneStr in shared preferences, or an empty string if none is stored. The two static
 * fetchers differ only in pos (1 for today's tasks, 2 for the full list) and in their reply codes
 * (10003/10004 and 10005/10006). Each puts the data string in obj on success and the info string,
 * or nothing, on failure. finishTask uses the instance's context and Handler and replies only on
 * success.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TaskListUtil {
	private Context context;
	private Handler handler;

	public TaskListUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 获取今日任务列表信息
	 * 
	 * @param url
	 * @param Param
	 * @param mHandler
	 * @param context
	 */
	public static void getTodayTaskData(final String url, final Object Param, final Handler mHandler,
			final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetConnect conn = new NetConnect(url, context);
					Map<String, String> maps = new HashMap<String, String>();
					String phone = new SharedPreferenceUtils(context).getValue("userinfo",
							"phoneStr", "");
					maps.put("sys", "1");
					maps.put("username", phone);
					maps.put("pos", "1");
					Object taskListObj = conn.doPost(maps);
					// The cast assumes doPost returns a String; any other type throws
					// ClassCastException, which the catch turns into the failure code.
					String result = (String) taskListObj;
					Message msg = Message.obtain();
					// Status is compared as text, and getString turns a numeric 1 into "1", so
					// either form matches.
					if (!TextUtils.isEmpty(result) && "1".equals(new JSONObject(result).getString("status"))) {
						msg.obj = new JSONObject(result).getString("data");
						msg.what = 10003;
						mHandler.sendMessage(msg);
					} else {
						// An empty or null result reaches here and new JSONObject throws, so the
						// catch sends the failure code with obj null instead of an info string.
						msg.obj = new JSONObject(result).getString("info");
						msg.what = 10004;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An empty message, so the receiver must allow obj to be null with code 10004.
					mHandler.sendEmptyMessage(10004);
				}

			}
		}).start();
	}

	/**
	 * 获取任务列表信息
	 * 
	 * @param url
	 * @param Param
	 * @param mHandler
	 * @param context
	 */
	public static void getTaskListData(final String url, final Object Param, final Handler mHandler,
			final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetConnect conn = new NetConnect(url, context);
					Map<String, String> maps = new HashMap<String, String>();
					String phone = new SharedPreferenceUtils(context).getValue("userinfo",
							"phoneStr", "");
					maps.put("sys", "1");
					maps.put("username", phone);
					// pos 2 is the only request difference from getTodayTaskData.
					maps.put("pos", "2");
					Object taskListObj = conn.doPost(maps);
					String result = (String) taskListObj;
					Message msg = Message.obtain();
					if (!TextUtils.isEmpty(result) && "1".equals(new JSONObject(result).getString("status"))) {
						msg.obj = new JSONObject(result).getString("data");
						msg.what = 10005;
						mHandler.sendMessage(msg);
					} else {
						msg.obj = new JSONObject(result).getString("info");
						msg.what = 10006;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(10006);
				}

			}
		}).start();
	}

	/**
	 * 完成任务回调接口
	 * 
	 * @param taskid
	 * @param id
	 * @param type
	 */
	public void finishTask(final String taskid, final String id, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetConnect conn = new NetConnect(Constants.FINISHTASK_URL, context);
					Map<String, String> maps = new HashMap<String, String>();
					String phone = new SharedPreferenceUtils(context).getValue("userinfo",
							"phoneStr", "");
					maps.put("taskid", taskid);
					maps.put("username", phone);
					maps.put("typeid", id);
					// The app version is sent with the task, read from GetUserInfo.getAppVersion.
					maps.put("version", GetUserInfo.getAppVersion(context));
					Object taskListObj = conn.doPost(maps);
					String result = (String) taskListObj;
					Message msg = Message.obtain();
					if (!TextUtils.isEmpty(result) && "1".equals(new JSONObject(result).getString("status"))) {
						// arg1 carries the caller's type back unchanged so the receiver can tell
						// which task completed.
						msg.arg1 = type;
						msg.what = 100010;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Failures are only printed; no failure message is sent, so the Handler hears
					// nothing unless the status is "1".
					e.printStackTrace();
				}

			}
		}).start();
	}

}
