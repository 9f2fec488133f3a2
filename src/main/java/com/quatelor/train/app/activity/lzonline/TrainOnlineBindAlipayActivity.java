/*
 * Binds an Alipay account for withdrawals. The payee name comes from the "accountName" extra, and
 * the input strips spaces and enables the confirm button only while some text remains. Confirming
 * hides the keyboard, hands the account to CashUtil together with this activity's handler, shows a
 * waiting dialog and logs the tap. The handler closes the dialog and turns the reply into a
 * success finish, a -10 dialog or a toast.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import org.json.JSONObject;

/**
 * @description 绑定支付宝页面
 */
public class TrainOnlineBindAlipayActivity extends BaseActivity {

	/**
	 * Message codes the handler understands; SAVE_SUCCESS is expected to carry the reply JSON
	 * string in obj.
	 */
	public static final int SAVE_FAILT = 0;
	public static final int SAVE_SUCCESS = 1;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Cancelled before the switch, so a message of any code closes the waiting dialog
			// shown by the confirm tap.
			cancelWaitingDialog();
			switch (msg.what) {
				case SAVE_FAILT:
					ShowMessage.showToast(TrainOnlineBindAlipayActivity.this,
							"网络异常，请重新尝试");
					break;
				case SAVE_SUCCESS:
					String rebateData = (String) msg.obj;
					try {
						JSONObject dataObj = new JSONObject(rebateData);
						int status = dataObj.getInt("status");
						// Status 1 closes the page, -10 shows info in a dialog that must be
						// dismissed, and any other status toasts info.
						if (1 == status) {
							ShowMessage.showToast(TrainOnlineBindAlipayActivity.this,"绑定成功");
							finish();
						} else if(status == -10){
							//弹出对话框
							showDialog(dataObj.getString("info"));
						}else{
							ShowMessage.showToast(TrainOnlineBindAlipayActivity.this,dataObj.getString("info"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						ShowMessage.showToast(TrainOnlineBindAlipayActivity.this,
								"网络异常，请重新尝试");
					}
					break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int titleHight = 0;

		// On API 21 and above the layout extends under a transparent status bar. Below 21 the
		// title area is set to 55 dp instead; titleHight stays 0 on newer systems, so the resize
		// below is skipped.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}

		setContentView(R.layout.trainonline_bind_alipay);
		if(titleHight>0){
			//顶部设置是一个透明的区域
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.trainonlinecashTitleLayout);
			ViewGroup.LayoutParams params= titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		init();
		
		UserActionGame ug = new UserActionGame();
		ug.setPageurl("/mine/account");
		UserActionUtil.sendUserActionGame(this, ug, 5);
	}

	private void init(){
		TextView accountTV = (TextView)findViewById(R.id.bind_alipay_accountTV);
		accountTV.setText("收款人：" + getIntent().getStringExtra("accountName"));

		final Button sureBtn = (Button)findViewById(R.id.bindAlipay_sureBtn);
		sureBtn.setEnabled(false);

		final EditText alipayAccountET = (EditText)findViewById(R.id.bindalipay_accountET);
		alipayAccountET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Spaces are removed by splitting on them and calling setText, which fires this
				// listener again with the cleaned text. The cursor goes to the change start; for
				// example, typing a space after "ab" gives start 2, text "ab" and cursor 2.
				if(s.toString().contains(" ")){
					String[] str = s.toString().split(" ");
					String str1 = "";
					for(int i=0;i<str.length;i++){
						str1 += str[i];
					}
					alipayAccountET.setText(str1);
					alipayAccountET.setSelection(start);
				}

				// The enabled state and background drawable follow whether any non-space text
				// remains; clearing the field disables the button again.
				String alipayAccount = alipayAccountET.getText().toString().replaceAll(" ", "");
				if(alipayAccount != null && !"".equals(alipayAccount)){
					sureBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
					sureBtn.setEnabled(true);
				}else{
					sureBtn.setEnabled(false);
					sureBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped again, so the account sent is exactly what enabled the
				// button.
				String alipayAccount = alipayAccountET.getText().toString().replaceAll(" ", "");
				if(alipayAccount != null && !"".equals(alipayAccount)){
					closeKey();
					CashUtil cashUtil = new CashUtil(TrainOnlineBindAlipayActivity.this,handler);
					cashUtil.bindAlipayAccount(alipayAccount);
					// The waiting dialog is closed by the handler when CashUtil posts its reply.
					showWaitingDialog(TrainOnlineBindAlipayActivity.this, false);

					UserActionGame ug = new UserActionGame();
					ug.setType("412");
					ug.setPid("2");
					ug.setPageurl("/mine/withdrawals_account");
					// appkey and location are added to the event only while
					// TrainOnMainNewFragment.instance exists.
					if(TrainOnMainNewFragment.instance != null){
						ug.setAppkey(TrainOnMainNewFragment.instance.appkey);
						ug.setLocation(TrainOnMainNewFragment.instance.location);
					}
					UserActionUtil.sendUserActionGame(TrainOnlineBindAlipayActivity.this, ug, 5);

				}else{
					ShowMessage.showToast(TrainOnlineBindAlipayActivity.this,"请输入正确的支付宝账号信息");
				}
			}
		});

		LinearLayout backBtn = (LinearLayout)findViewById(R.id.bindAlipayBackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//弹出对话框
	private void showDialog(String message){
		// The custom layout is placed on the dialog's window after show(). Because setCancelable
		// is false, only the confirm button dismisses it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCancelable(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView contentTextView = (TextView)window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(message);

		Button ok = (Button)window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText("确定");
		//添加确定按钮的业务逻辑
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 关闭软键盘
	 */
	private void closeKey(){
		// Hides the soft keyboard through the focused view's window when an input method is
		// active; flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}
}
