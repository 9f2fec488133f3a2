/*
 * Shows the payment-failure screen, or a network-problem screen when
 * WXPayEntryActivity.NETWORK_IS_OK is false. While it is alive, the static instance lets
 * PaySuccesActivity.closePayActivitys finish it with the rest of the payment screens. The browse
 * and home buttons both open TrainOnInNewActivity and then close the payment chain. Before that,
 * browsing sets the static flags FROM_PAYFAILACTIVITY and, when the network was fine, GO_CITY.
 * Nothing in this class resets either flag.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

public class PayFailActivity extends Activity {

	private RelativeLayout payFailLayout, networBadLayout;
	private Button order_refund_bt;
	public static PayFailActivity instance = null;
	public static boolean FROM_PAYFAILACTIVITY = false;
	public static boolean GO_CITY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays 0 on API 21 and above, where the title keeps its layout height. Below 21 it
		// becomes 55dp converted to pixels and is applied after the layout is inflated.
		int titleHight = 0;
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Lets the content draw under the transparent status bar.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		// requestWindowFeature above must run before this call, or Android throws.
		setContentView(R.layout.activity_pay_fail);
		//然后调整titleLayout的高度
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams param = titleLayout.getLayoutParams();
			param.height = titleHight;
			titleLayout.setLayoutParams(param);
		}
		
		networBadLayout = (RelativeLayout) findViewById(R.id.network_bad_layout);
		payFailLayout = (RelativeLayout) findViewById(R.id.pay_fail_layout);
		order_refund_bt = (Button)findViewById(R.id.order_refund_bt);

		// When the network is down, the failure panel is swapped for the network panel, and the
		// same button gets different text.
		if (!WXPayEntryActivity.NETWORK_IS_OK) {
			networBadLayout.setVisibility(View.VISIBLE);
			payFailLayout.setVisibility(View.GONE);
			order_refund_bt.setText("边玩边等");
		}
		// Assigned only after the views are set up. It is cleared again in onDestroy.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only when it still points at this object, so destroying an
		// older instance cannot wipe out a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Retrying payment simply returns to the previous screen, like goBack.
	 */
	public void repeatPayClick(View v){
		this.onBackPressed();
	}
	
	@SuppressLint("NewApi") public void browseOtherClick(View v){
		try {
			FROM_PAYFAILACTIVITY = true;
			if (WXPayEntryActivity.NETWORK_IS_OK) {
				GO_CITY = true;
			}
			Intent intent = new Intent();  
			intent.setClass(this, TrainOnInNewActivity.class);
			startActivity(intent);
			// Finishes every registered payment screen, including this one through instance, after
			// the new activity has been started.
			PaySuccesActivity.closePayActivitys();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void goBack(View v){
		this.onBackPressed();
	}
	public void homeClick(View v){
		Intent intent = new Intent();  
		intent.setClass(this, TrainOnInNewActivity.class);
		startActivity(intent);
		PaySuccesActivity.closePayActivitys();
		
	}
}
