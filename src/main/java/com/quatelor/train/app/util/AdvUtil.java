/*
 * Covers the given activity with a full-screen image that hides itself on a tap or after five
 * seconds, whichever comes first.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelor.train.app.R;

public class AdvUtil {
	/**
	 * A Handler made without a looper binds to the thread that first loads this class, so AdvUtil
	 * must first be used on the main thread.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				((View) msg.obj).setVisibility(View.GONE);
				break;
			}
		}
	};

	public static void showFullAdv(Activity activity) {
		// 设置图片资源
		final ImageView ig = new ImageView(activity);
		ig.setBackgroundResource(R.drawable.pageload_fail);
		// 添加点击
		ig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHandler.obtainMessage(0, ig).sendToTarget();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		activity.addContentView(ig, lp);
		// 开始倒计时
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The sleeping thread posts to the handler instead of hiding the view itself,
				// because views may only change on the main thread; a second hide after a tap
				// changes nothing.
				mHandler.obtainMessage(0, ig).sendToTarget();
			}
		}).start();
	}

}
