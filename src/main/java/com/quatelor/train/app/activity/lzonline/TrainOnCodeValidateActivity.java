/*
 * Takes a 14-character letters-and-digits code and sends it, with the launching intent's storeID,
 * through a StoreMangerUtil that is given mHandler. It then shows the code's details and lets the
 * code be marked as used. The TextWatcher keeps the field to at most 14 letters or digits and
 * makes search clickable only at exactly 14. mHandler parses the replies: 118 fills in the details
 * and enables the use button, 119 or a failed check shows the no-code message, and 120 and 121
 * open the result dialog. Any edit disables the use button, so it only ever sends the text of the
 * last successful lookup.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.StoreMangerUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TrainOnCodeValidateActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Last accepted field text with spaces stripped; afterTextChanged restores it when an edit is
	 * refused and compares lengths against it to tell growth from deletion.
	 */
	private String codeEditStr = "";
	/**
	 * Set only by a successful lookup, so the result dialog names that code and a later failed
	 * lookup leaves it unchanged.
	 */
	private String codeNameStr = "";
	private Dialog alertDialog;
	private LinearLayout validateBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// From API 21 the layout draws behind a transparent status bar and titleHight stays 0;
		// older versions get a 55dp title height, applied below.
		if (Build.VERSION.SDK_INT >= 21){
		      Window window = getWindow();
		      //取消状态栏透明
		      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
		    		  | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		    		  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		      //添加Flag把状态栏设为可绘制模式
		      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		      //设置状态栏颜色
		      window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(TrainOnCodeValidateActivity.this, 55f);
		}
		setContentView(R.layout.trainonline_codevalidate);
		
		// Only true on pre-21 devices, and it must follow setContentView so the title layout
		// exists.
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.codevalidata_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		initView();
	}
	
	private void initView(){
		final Button searchBtn = (Button) findViewById(R.id.code_validateSearchBtn);
		searchBtn.setOnClickListener(this);
		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.code_validateBackBtn);
		backBtn.setOnClickListener(this);
		
		validateBtn = (LinearLayout) findViewById(R.id.codevalidate_valiBtn);
		validateBtn.setOnClickListener(this);
		validateBtn.setEnabled(false);
		
		final EditText codeEdit = (EditText) findViewById(R.id.code_validateEdit);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Spaces are removed before counting, e.g. "ABCDEFG 1234567" counts as 14
				// characters.
				String codeStr = codeEdit.getText().toString().trim().replaceAll(" ", "");
				// Any edit needs a new lookup before the code can be used.
				validateBtn.setEnabled(false);
				if (codeStr == null || "".equals(codeStr) || codeStr.length() != 14) {
					searchBtn.setClickable(false);
					searchBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}else{
					searchBtn.setClickable(true);
					searchBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Also re-entered by the setText calls below, but then the text equals codeEditStr
				// and takes the plain assignment branch, so the recursion stops after one step.
				String aDateStr = s.toString().replaceAll(" ", "");
				if(aDateStr.length() > 14){
					codeEdit.setText(codeEditStr);
					codeEdit.setSelection(codeEditStr.length());
				}else{
					// Only growing text is checked; a deletion such as "AB12" to "AB1" is taken as
					// is.
					if(codeEditStr.length() < aDateStr.length()){
						// Every character of the new text is checked. Example: "AB12"
						// becomes "AB12 3", it is accepted and the field shows
						// "AB123".
						if(!isNumber(aDateStr)){
							codeEdit.setText(codeEditStr);
							codeEdit.setSelection(codeEditStr.length());
						}else{
							codeEditStr = aDateStr;
							codeEdit.setText(codeEditStr);
							codeEdit.setSelection(codeEditStr.length());
						}
					}else{
						// A typed space leaves the stripped length unchanged, so it lands here and
						// stays in the field.
						codeEditStr = aDateStr;
					}
				}
			}
		});
		
	}
	
	// 每个字符都须是数字或字母
	private boolean isNumber(String s) {
		// True for an empty string, since the loop never runs; false when any character is neither
		// a digit nor an ASCII letter, e.g. "AB-1" fails on "-".
		boolean tmp = true;
		for(int i = 0; i<s.length(); i++){
		     Pattern pattern = Pattern.compile("[0-9]*");
		     Pattern pattern2 = Pattern.compile("[a-zA-Z]");
		     Matcher isNumFlag = pattern.matcher(s.substring(i,i+1));
		     Matcher isAphaFlag = pattern2.matcher(s.substring(i,i+1));
		     if (!isNumFlag.matches() && !isAphaFlag.matches()) {
		    	 tmp = false;
		     }
		}
		return tmp;
	}
	
	/**
	 * The no-argument constructor binds it to the thread creating the activity, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including 120 and 121, for which onClick shows no waiting
			// dialog.
			cancelWaitingDialog();
			switch (msg.what) {
			// 验证结果
			case 118:
				// Expects an outer status and a data value (object or text; getString turns either
				// into text) holding status, code_status, product_img, name, remark, stime and
				// etime.
				String result = (String) msg.obj;
				try {
					JSONObject resultObj = new JSONObject(result);
					int status = resultObj.getInt("status");
					JSONObject dateObj = new JSONObject(resultObj.getString("data"));
					// All three values must match; e.g. code_status "1" falls to hideCodeBody, as
					// does a missing key, which throws.
					if(1 == status && "1".equals(dateObj.getString("status")) && "0".equals(dateObj.getString("code_status"))){
						RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.codevalidate_bodyLayout);
						bodyLayout.setVisibility(View.VISIBLE);
						RelativeLayout code_validate_nocodeLayout = (RelativeLayout) findViewById(R.id.codevalidate_codeLayout);
						code_validate_nocodeLayout.setVisibility(View.VISIBLE);
						
						LinearLayout code_validate_nocodeTV = (LinearLayout) findViewById(R.id.code_validate_nocodeTV);
						code_validate_nocodeTV.setVisibility(View.GONE);
						
						ImageView storeIconIV = (ImageView) findViewById(R.id.codevalidate_codeIV);
						ImageLoader il = ImageLoader.getInstance(TrainOnCodeValidateActivity.this);
						il.load(storeIconIV, dateObj.getString("product_img"), R.drawable.icon_default_avatar_nor);
						
						TextView nameTV = (TextView) findViewById(R.id.codevalidate_nameTV);
						codeNameStr = dateObj.getString("name");
						// getString yields the text "null" for a JSON null, hence the extra check;
						// the view then keeps its previous text.
						if(codeNameStr != null && !"".equals(codeNameStr) && !"null".equals(codeNameStr)){
							nameTV.setText(codeNameStr);
						}
						
						TextView detailTV = (TextView) findViewById(R.id.codevalidate_detailTV);
						String text= dateObj.getString("remark");
						if(text != null && !"".equals(text) && !"null".equals(text)){
							detailTV.setText(text);
						}
						
						TextView dateTimeTV = (TextView) findViewById(R.id.codevalidate_dateTimeTV);
						text= dateObj.getString("stime") + "—" +dateObj.getString("etime");
						if(text != null && !"".equals(text) && !"null".equals(text)){
							dateTimeTV.setText(text);
						}
						validateBtn.setEnabled(true);
					}else{
						hideCodeBody();
					}
				} catch(Exception e) {
					e.printStackTrace();
					hideCodeBody();
				}
				
				break;
			// msg.obj is not read; only the no-code message is shown.
			case 119:
				hideCodeBody();
				break;
			case 120:
				//使用结果
				String userStr = (String) msg.obj;
				try {
					JSONObject userObj = new JSONObject(userStr);
					int status = userObj.getInt("status");
					// Only the outer status is read, and 1 means success.
					if(1 == status){
						showDialog("使用成功", codeNameStr, 1);
					}else{
						showDialog("使用失败", codeNameStr, 0);
					}
				} catch(Exception e) {
					e.printStackTrace();
					hideCodeBody();
				}
				break;
			case 121:
				showDialog("使用失败", codeNameStr, 0);
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		EditText codeET = (EditText) findViewById(R.id.code_validateEdit);
		String codeStr = codeET.getText().toString().trim().replaceAll(" ", "");
		// A new helper is made for every click, each given mHandler for its reply.
		StoreMangerUtil sMangerUtil = new StoreMangerUtil(TrainOnCodeValidateActivity.this, mHandler);
		switch (v.getId()) {
		case R.id.code_validateBackBtn:
			finish();
			break;
		case R.id.code_validateSearchBtn:
			
			// Spaces are removed from codeStr above, as the watcher can leave them in the field.
			if(codeStr != null && !"".equals(codeStr)){
				//隐藏输入法
				 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				 boolean isOpen = imm.isActive();
				 if(isOpen){
					 InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				 }
				// 验证code
				 showWaitingDialog(TrainOnCodeValidateActivity.this, false);
				 // Needs the storeID extra as a decimal integer string; the waiting dialog stays
				 // until mHandler receives a message.
				 sMangerUtil.getCodeDetail(Integer.parseInt(getIntent().getStringExtra("storeID")), codeStr);
			}
			break;
		case R.id.codevalidate_valiBtn:
			// Disabled before sending, so the same code can't be sent twice; only another
			// successful lookup enables it again.
			validateBtn.setEnabled(false);
			sMangerUtil.useCodeDetail(Integer.parseInt(getIntent().getStringExtra("storeID")), codeStr);
		default:
			break;
		}
	}
	
	/**
	 * Shows the body with the no-code message and hides the code details; used for failed lookups
	 * and unreadable replies.
	 */
	private void hideCodeBody(){
		RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.codevalidate_bodyLayout);
		bodyLayout.setVisibility(View.VISIBLE);
		LinearLayout code_validate_nocodeTV = (LinearLayout) findViewById(R.id.code_validate_nocodeTV);
		code_validate_nocodeTV.setVisibility(View.VISIBLE);
		
		RelativeLayout code_validate_nocodeLayout = (RelativeLayout) findViewById(R.id.codevalidate_codeLayout);
		code_validate_nocodeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Status 1 picks the success image and any other value the second image. Both buttons hide the
	 * body layout, and the second also opens the history screen with the same storeID.
	 */
	public void showDialog(String valiStr, String content, int status){
		if(alertDialog == null){
			alertDialog = new AlertDialog.Builder(TrainOnCodeValidateActivity.this).create();
		}
		// show() comes before setContentView, so the custom layout replaces the content the
		// AlertDialog installs when shown; views and listeners are set again on each call.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);//点击其他区域不能关闭
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.codevali_dialog); // 为窗体设置layout

		TextView valiTV = (TextView) window.findViewById(R.id.codevali_dialog_valiTV);
		valiTV.setText(valiStr);
		
		ImageView imageView = (ImageView) window.findViewById(R.id.codevali_dialog_Img);
		
		if(status == 1){
			imageView.setImageResource(R.drawable.codevali_success);
		}else{
			imageView.setImageResource(R.drawable.wangluoyichang_peitu_nor);
		}

		TextView codeNameTV = (TextView) window.findViewById(R.id.codevali_dialog_codenameTV);
		codeNameTV.setText(content);

		Button ok = (Button) window.findViewById(R.id.codevali_dialog_sureBtn);
		ok.setText("继续验证");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.codevalidate_bodyLayout);
				bodyLayout.setVisibility(View.GONE);
				alertDialog.dismiss();
			}
		});
		Button cancel = (Button) window.findViewById(R.id.codevali_dialog_historyCodeBtn);
		cancel.setText("历史验证");
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转历史活动码
				RelativeLayout bodyLayout = (RelativeLayout) findViewById(R.id.codevalidate_bodyLayout);
				bodyLayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(TrainOnCodeValidateActivity.this, TrainOnCodeHistoryActivity.class);
				intent.putExtra("storeID",
						getIntent().getStringExtra("storeID"));
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * A touch that no child consumes hides the keyboard while a view has focus, and returns that
	 * result instead of passing the event on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果不是做判断当前软键盘是否显示的可以直接隐藏的就不用判断直接隐藏即可
		if (getCurrentFocus() != null) {
			// 获取系统InputMethodManager服务
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			return mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}

		return super.onTouchEvent(event);
	}

	
}
