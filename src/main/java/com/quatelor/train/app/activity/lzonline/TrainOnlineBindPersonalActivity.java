/*
 * Collects a real name and an 18-character ID number, sends them through CashUtil.setIdentity, and
 * on a successful reply opens TrainOnlineBindAlipayActivity with the account name from the
 * response, then closes itself. onCreate sets up the window and views, starts a CashUtil.getAlipay
 * request and shows a waiting dialog; replies arrive on the handler field, which closes that
 * dialog first. The two text watchers keep both fields free of spaces and enable the confirm
 * button only while both values pass the same check that the click listener repeats before
 * submitting.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

public class TrainOnlineBindPersonalActivity extends BaseActivity{

	/**
	 * Message.what values handled by the handler field: IDENTITY_SUCCESS expects a JSON string in
	 * msg.obj, while IDENTITY_FAILT only shows a network error toast.
	 */
	public static final int IDENTITY_SUCCESS = 1;
	public static final int IDENTITY_FAILT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21 and later the layout extends under a transparent status bar; on older versions
		// titleHight gets 55dp converted to pixels, which is applied to the title bar after
		// inflation.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
		            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    // 设置状态栏颜色  
		    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_bindpersonal);
		// Only positive on pre-21 devices, so otherwise the title bar keeps the height from the
		// layout.
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.trainonlinecashTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		init();
		// The handler dismisses this waiting dialog as soon as any message arrives.
		CashUtil cashUtil = new CashUtil(TrainOnlineBindPersonalActivity.this,handler);
		cashUtil.getAlipay();
		showWaitingDialog(TrainOnlineBindPersonalActivity.this,false);
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/data");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}
	private void init(){
		Button sureBtn = (Button) this.findViewById(R.id.trainonline_bindpersonalBtn);
		final EditText realNameET = (EditText) this.findViewById(R.id.trainonline_realNameET);
		final EditText idNumberET = (EditText) this.findViewById(R.id.trainonline_idnumberET);
		// Stays disabled until a watcher sees a non-empty name and an 18-character ID.
		sureBtn.setEnabled(false);
		realNameET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Both values are read with spaces removed and before this watcher's own stripping
				// below, so the check uses spaceless text either way.
				String realName = realNameET.getText().toString().replaceAll(" ", "");
				String idNumber = idNumberET.getText().toString().replaceAll(" ", "");
				
				// Removes typed spaces: for "ab c" the split gives ["ab","c"] and the field
				// becomes "abc". setText fires this watcher again with spaceless text, which skips
				// this branch, and the caret is placed at arg1, the start index of the change.
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i = 0;i < str.length;i++){
						str1 += str[i];
					}
					realNameET.setText(str1);
					realNameET.setSelection(arg1);
				}
				
				// Enable rule: name non-empty and ID exactly 18 characters, both counted after
				// removing spaces; for example a 17-character ID keeps the button disabled with
				// the inactive background.
				if(realName != null && !"".equals(realName)
						&& idNumber != null && !"".equals(idNumber)
						&& idNumber.length() == 18){
					sureBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					sureBtn.setEnabled(true);
				}else{
					sureBtn.setEnabled(false);
					sureBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		idNumberET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
				// Same stripping as the name field, but done before the values are read, so the
				// check sees the rewritten text.
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i = 0;i < str.length;i++){
						str1 += str[i];
					}
					idNumberET.setText(str1);
					idNumberET.setSelection(arg1);
				}
				
				String realName = realNameET.getText().toString().replaceAll(" ", "");
				String idNumber = idNumberET.getText().toString().replaceAll(" ", "");
				if(realName != null && !"".equals(realName)
						&& idNumber != null && !"".equals(idNumber)
						&& idNumber.length() == 18){
					sureBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					sureBtn.setEnabled(true);
				}else{
					sureBtn.setEnabled(false);
					sureBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		sureBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-applies the watchers' rule; when it fails the click does nothing.
				String realName = realNameET.getText().toString().replaceAll(" ", "");
				String idNumber = idNumberET.getText().toString().replaceAll(" ", "");
				
				if(realName != null && !"".equals(realName)
						&& idNumber != null && !"".equals(idNumber)
						&& idNumber.length() == 18){
					closeKey();
					CashUtil cashUtil = new CashUtil(TrainOnlineBindPersonalActivity.this,handler);
					// Sends the spaceless name and ID; the reply is delivered to the handler
					// field.
					cashUtil.setIdentity(realName, idNumber);
					
					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setType("412");
					userActionGame.setPid("1");
					userActionGame.setPageurl("/mine/withdrawals_account");
					// appkey and location are added only when TrainOnMainNewFragment.instance
					// exists; otherwise the event is sent without them.
					if (TrainOnMainNewFragment.instance != null) {
						userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
						userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
					}
					UserActionUtil.sendUserActionGame(TrainOnlineBindPersonalActivity.this, userActionGame, 5);
				}
			}
		});
		
		LinearLayout backBtn = (LinearLayout) this.findViewById(R.id.trainonline_bindpersonalBackBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrainOnlineBindPersonalActivity.this.finish();
			}
		});
	}
	
	/**
	 * Hides the soft keyboard from the focused view's window, and only when the input method
	 * manager reports it is active.
	 */
	private void closeKey(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		if(imm.isActive()){
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		// Every message dismisses the waiting dialog first, including codes that the switch
		// otherwise ignores.
		public void handleMessage(Message msg) {
			cancelWaitingDialog();
			switch (msg.what) {
			case IDENTITY_SUCCESS:
				String rebateData = (String) msg.obj;
				try {
					JSONObject dataObj = new JSONObject(rebateData);
					// Reply shape: status 1 means success with a nested JSON string under data
					// whose rename value is passed on as accountName; any other status shows the
					// server's info text. A parse error or missing key lands in the catch and
					// shows the network error toast.
					int status = dataObj.getInt("status");
					
					if(1 == status){
						JSONObject obj = new JSONObject(dataObj.getString("data"));
						Intent intent = new Intent(TrainOnlineBindPersonalActivity.this,
								TrainOnlineBindAlipayActivity.class);
						EditText text = (EditText)findViewById(R.id.trainonline_realNameET);
						intent.putExtra("accountName", obj.getString("rename"));
						startActivity(intent);
						
						// Finishing after starting the next screen removes this form from the back
						// stack.
						TrainOnlineBindPersonalActivity.this.finish();
					}else{
						ShowMessage.showToast(TrainOnlineBindPersonalActivity.this,
								dataObj.getString("info"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowMessage.showToast(TrainOnlineBindPersonalActivity.this,
							"网络异常，请重新尝试");
				}
				break;
			case IDENTITY_FAILT:
				ShowMessage.showToast(TrainOnlineBindPersonalActivity.this,
						"网络异常，请重新尝试");
				break;
			default:
				break;
			}
		};
	};
}
