/*
 * Shows a system message's title, publish time and content, taken from intent extras. It also
 * keeps whereFrom from the intent. When that value is "notification", going back first launches
 * TrainOnInNewActivity with whereFrom set to "SysMsgDetailActivity" and then finishes. Each resume
 * records a page visit through UserActionUtil.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;

public class SysMsgDetailActivity extends Activity {

	private TextView msgDetailContentTv, msgDetailTimeTv, msgDetailTitleTv;
	private String whereFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_sys_msg_detail);
		//然后调整titleLayout的高度
		if(titleHight > 0){
			RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams param = contentLayout.getLayoutParams();
			param.height = titleHight;
			contentLayout.setLayoutParams(param);
		}
		
		initView();
	}

	private void initView() {
		// Any failure while reading the views or extras is printed, and the screen stays open with
		// whatever was set before the error.
		try {
			msgDetailContentTv = (TextView) findViewById(R.id.msg_detail_content_tv);//系统消息详情内容
			msgDetailTimeTv = (TextView) findViewById(R.id.msg_detail_time_tv);//系统消息详情发布时间
			msgDetailTitleTv = (TextView) findViewById(R.id.msg_detail_title_tv);//系统消息详情标题
			
			msgDetailContentTv.setText(getIntent().getStringExtra("msgDetailContent"));
			msgDetailTimeTv.setText(getIntent().getStringExtra("msgDetailTime"));
			msgDetailTitleTv.setText(getIntent().getStringExtra("msgDetailTitle"));
			// Used only by onBackPressed. It is null when the extra is absent.
			whereFrom = getIntent().getStringExtra("whereFrom");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The on-screen back control goes through the same path as the system back key.
	 */
	public void onBackClick(View v) {
		this.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// Calling equals on the literal handles a null whereFrom, which takes the plain back path.
		if ("notification".equals(whereFrom)) {
			Intent intent = new Intent();
			intent.putExtra("whereFrom", "SysMsgDetailActivity");
			intent.setClass(SysMsgDetailActivity.this, TrainOnInNewActivity.class);
			startActivity(intent);
		}
		// The home screen is started first, and then this activity finishes.
		super.onBackPressed();
	}
	
	
	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen records the page again.
		super.onResume();
		UserActionGame record = new UserActionGame();
		record.setPageurl("/mine/news_detail");
		UserActionUtil.sendUserActionGame(this, record, 5);
	}
}
