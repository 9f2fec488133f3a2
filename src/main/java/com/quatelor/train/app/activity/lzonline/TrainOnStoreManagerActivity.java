/*
 * Shows the merchant home screen and keeps its store fields current. On creation it lets the
 * layout draw under a transparent status bar on API 21 and above, or fixes the title bar to 55dp
 * on older versions. It then fills the icon, name, star score and address from values cached under
 * "userinfo" in shared preferences. It also asks StoreMangerUtil to fetch the store details for
 * the stored phone number. A reply delivered to mHandler as message 116 overwrites those views and
 * replaces storeID. The two code buttons pass whatever storeID holds at tap time to the validation
 * and history screens.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.StoreMangerUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.RoundedImageView;

import org.json.JSONObject;

/**
 * 商家版主页面
 */

public class TrainOnStoreManagerActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Both buttons are shared by initView, which binds them, the handler, which enables them after
	 * a successful reply, and onClick.
	 */
	private RelativeLayout codeBtn,codehistoryBtn;
	/**
	 * Starts as the cached merchant id from preferences and is replaced by the server id when a
	 * successful reply arrives, so early taps send the cached id.
	 */
	private String storeID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21+ titleHight stays 0 and the layout keeps its own title height; only older
		// versions get the 55dp value.
		if(android.os.Build.VERSION.SDK_INT>=21)
		{
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		else{
			titleHight = (int) GetUserInfo.dp2Px(TrainOnStoreManagerActivity.this, 55);
		}
		setContentView(R.layout.trainonline_storemanager);
		// The resize runs after setContentView because findViewById needs the inflated layout; a
		// positive height occurs only on the pre-21 branch.
		if(titleHight>0)
		{
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.storemanager_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		initView();
	}
	
	// 控件实例化
	private void initView()
	{
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(TrainOnStoreManagerActivity.this);
		codeBtn = (RelativeLayout)this.findViewById(R.id.store_manager_codeBtn);
		codeBtn.setOnClickListener(TrainOnStoreManagerActivity.this);
		codehistoryBtn = (RelativeLayout)this.findViewById(R.id.store_manager_codehistoryBtn);
		codehistoryBtn.setOnClickListener(TrainOnStoreManagerActivity.this);
		
		String header = shaUtils.getValue("userinfo", "merchantheader", "");
		String name = shaUtils.getValue("userinfo", "merchantname", "");
		String address = shaUtils.getValue("userinfo", "merchantaddr", "");
		String star = shaUtils.getValue("userinfo", "merchantstar", "");
		storeID = shaUtils.getValue("userinfo", "merchantid", "");
		// The request starts before the cached values are shown. mHandler is created on the main
		// thread, so a reply posted through it is handled only after this method returns, and the
		// server values win.
		new StoreMangerUtil(this, mHandler).getStoreDetail(shaUtils.getValue("userinfo", "phoneStr", ""));
		RoundedImageView storeIconIV = (RoundedImageView)this.findViewById(R.id.store_manager_iconIV);
		// Empty cached values are skipped so the layout's default image and texts remain.
		if(header!=null&&!"".equals(header))
		{
			ImageLoader imageLoader = ImageLoader.getInstance(TrainOnStoreManagerActivity.this);
			imageLoader.load(storeIconIV, header, R.drawable.icon_default_avatar_nor);
		}
		TextView nameTV = (TextView)this.findViewById(R.id.store_manager_nameTV);
		if(name!=null&&!"".equals(name))
		{
			nameTV.setText(name);
		}
		if(star!=null&&!"".equals(star))
		{
			TextView scoreTV = (TextView)this.findViewById(R.id.store_manager_scoreTV);
			scoreTV.setText(star);
		}
		if(address!=null&&!"".equals(address))
		{
			TextView addressTV = (TextView)this.findViewById(R.id.store_manager_addressTV);
			addressTV.setText(address);
		}
		LinearLayout backBtn = (LinearLayout)this.findViewById(R.id.store_mangerBackBtn);
		backBtn.setOnClickListener(TrainOnStoreManagerActivity.this);
	}
	
	// 页面逻辑
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String result = "";
			switch (msg.what)
			{
			// Only message 116 is handled; it carries the server reply as a JSON string in
			// msg.obj.
			case 116:
				result = (String) msg.obj;
				try
				{
					JSONObject resultObj = new JSONObject(result);
					int status = resultObj.getInt("status");
					// Any status other than 1 leaves the cached views, storeID and button states
					// unchanged.
					if (1 == status)
					{
						codeBtn.setEnabled(true);
						codehistoryBtn.setEnabled(true);
						// The data field is read as text and parsed again, so it works whether the
						// server sends a nested object or a JSON string.
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						RoundedImageView storeIconIV = (RoundedImageView)TrainOnStoreManagerActivity.this.findViewById(R.id.store_manager_iconIV);
						ImageLoader imageLoader = ImageLoader.getInstance(TrainOnStoreManagerActivity.this);
						// The header is loaded without an emptiness check, with the default avatar
						// as the fallback drawable.
						imageLoader.load(storeIconIV, dataObj.getString("header"), R.drawable.icon_default_avatar_nor);
						
						TextView nameTV = (TextView)TrainOnStoreManagerActivity.this.findViewById(R.id.store_manager_nameTV);
						String nameStr = dataObj.getString("name");
						// The "null" check is needed because getString turns a JSON null into the
						// text "null", which would otherwise be displayed.
						if(nameStr!=null && !"".equals(nameStr) && !"null".equals(nameStr))
						{
							nameTV.setText(nameStr);
						}
						
						TextView scoreTV = (TextView)TrainOnStoreManagerActivity.this.findViewById(R.id.store_manager_scoreTV);
						nameStr = dataObj.getString("star");
						if(nameStr!=null && !"".equals(nameStr) && !"null".equals(nameStr))
						{
							scoreTV.setText(nameStr);
						}
						
						TextView addressTV = (TextView)TrainOnStoreManagerActivity.this.findViewById(R.id.store_manager_addressTV);
						nameStr = dataObj.getString("address");
						if(nameStr!=null && !"".equals(nameStr) && !"null".equals(nameStr))
						{
							addressTV.setText(nameStr);
						}
						// A missing "id" key throws here, after the views above are already
						// updated, so the screen can show new data while storeID keeps the cached
						// value.
						storeID = dataObj.getString("id");
						codeBtn.setEnabled(true);
						codehistoryBtn.setEnabled(true);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				default:break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// One Intent is reused for both code screens, and each receives the current storeID under
		// the "storeID" extra.
		Intent intent = new Intent();
		switch(v.getId())
		{
		case R.id.store_manager_codeBtn:
			intent.setClass(TrainOnStoreManagerActivity.this, TrainOnCodeValidateActivity.class);
			intent.putExtra("storeID", storeID);
			startActivity(intent);
			break;
		case R.id.store_manager_codehistoryBtn:
			intent.setClass(TrainOnStoreManagerActivity.this, TrainOnCodeHistoryActivity.class);
			intent.putExtra("storeID", storeID);
			startActivity(intent);
			break;
			case R.id.store_mangerBackBtn:
				finish();
			break;
			default:
				break;
		}
	}
}
