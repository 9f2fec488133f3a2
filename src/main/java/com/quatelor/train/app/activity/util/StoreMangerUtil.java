/*
 * Sends store manager requests, each on its own thread, posting a StoreMangerInfo to a URL built
 * by GetUserInfo.FmtUrl from the context and a Constants endpoint. Each call answers the Handler
 * with one of a pair of codes: on success the even code (116, 118, 120, 122) with the raw response
 * in obj, which is not parsed here, and on a null response the odd code one higher as an empty
 * message. The receiver must parse obj itself.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.StoreMangerInfo;
import com.quatelor.train.app.util.GetUserInfo;

public class StoreMangerUtil {
	private Context context;
	private Handler handler;

	public StoreMangerUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}


	/**
	 * 获取登陆信息
	 * 
	 * @param phones
	 */
	public void getStoreDetail(final String phones) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_GET_STOREDETAIL));
				StoreMangerInfo userinfo = new StoreMangerInfo();
				// Only the phone is set; every other field keeps the defaults of a new
				// StoreMangerInfo.
				userinfo.setPhone(phones);
				Object logindata = conn.doPost(userinfo);
				if (logindata != null) {
					Message msg = new Message();
					msg.obj = logindata;
					msg.what = 116;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(117);
				}
			}
		}).start();
	}

	/**
	 * 获取查询信息
	 * 
	 * @param cid
	 * @param code
	 */
	public void getCodeDetail(final int cid,final String code) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_GET_CODEDETAIL));
				StoreMangerInfo storeMangerInfo = new StoreMangerInfo();
				// getCodeDetail and useCodeDetail post the same cid and code payload and differ
				// only in endpoint and reply codes, so a receiver tells the query from the use by
				// the what value.
				storeMangerInfo.setCid(cid);
				storeMangerInfo.setCode(code);
				Object codedata = conn.doPost(storeMangerInfo);
				if (codedata != null) {
					Message msg = new Message();
					msg.obj = codedata;
					msg.what = 118;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(119);
				}
			}
		}).start();
	}
	
	/**
	 * 使用券劵
	 * 
	 * @param cid
	 * @param code
	 */
	public void useCodeDetail(final int cid,final String code) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_USE_CODEDETAIL));
				StoreMangerInfo storeMangerInfo = new StoreMangerInfo();
				storeMangerInfo.setCid(cid);
				storeMangerInfo.setCode(code);
				Object codedata = conn.doPost(storeMangerInfo);
				if (codedata != null) {
					Message msg = new Message();
					msg.obj = codedata;
					msg.what = 120;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(121);
				}
			}
		}).start();
	}
	
	/**
	 * 获取使用券劵历史记录
	 * 
	 * @param cid
	 * @param p
	 */
	public void codeHistory(final int cid,final int p) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_CODEHISTORY));
				StoreMangerInfo storeMangerInfo = new StoreMangerInfo();
				storeMangerInfo.setCid(cid);
				// The caller's p is passed unchanged alongside cid.
				storeMangerInfo.setP(p);
				Object codedata = conn.doPost(storeMangerInfo);
				if (codedata != null) {
					Message msg = new Message();
					msg.obj = codedata;
					msg.what = 122;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(123);
				}
			}
		}).start();
	}
}
