/*
 * Holds a Context and a Handler passed in at construction; it defines no other behavior.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.os.Handler;

public class AppInfoDetailServiceUtil {
	private Context context;
	private Handler mHandler;
	
	public AppInfoDetailServiceUtil(Context mContext,Handler mHandler){
		this.context=mContext;
		this.mHandler=mHandler;
	}
}
