/*
 * Shows a network error screen whose body can be swapped for a help image. The help, back and
 * check-network actions are handled by separate listener classes given this activity. Back first
 * leaves the help view, restoring the body and the title text. It finishes the activity only when
 * help is not showing.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;

public class WiFiEorrActivity extends Activity {
	/**
	 * 返回上一层
	 */
	private LinearLayout backLayout;
	/**
	 * 帮助
	 */
	private ImageView helpButton;
	/**
	 * 检查网络
	 */
	private LinearLayout checkWifiLayout;
	/**
	 * 标题
	 */
	TextView titleText;
	/***
	 * body层
	 */
	RelativeLayout bodyLayout;
	/**
	 * 帮助层
	 */
	ImageView helpLayout;
	
	public void initView() {
		backLayout = (LinearLayout) findViewById(R.id.wifi_error_BackLayout);
		backLayout.setOnClickListener(new BackClickListener(this));
		titleText = (TextView) findViewById(R.id.title_name);
		
		bodyLayout = (RelativeLayout) findViewById(R.id.wifi_error_bodyLayout);
		helpLayout = (ImageView) findViewById(R.id.wifi_error_helpLayout);
		
		helpButton = (ImageView) findViewById(R.id.wifi_error_helpBtn);
		helpButton.setOnClickListener(new HelpClickListener(this));
		checkWifiLayout = (LinearLayout) findViewById(R.id.wifi_error_checkwifi_layout);
		checkWifiLayout.setOnClickListener(new CheckWifiClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Back while help is visible only returns to the body; a second back finishes.
		if (helpLayout.getVisibility() == View.VISIBLE) {
			helpLayout.setVisibility(View.GONE);
			bodyLayout.setVisibility(View.VISIBLE);
			titleText.setText("连接上网");
		} else {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wifi_error);
		this.initView();
	}
}
