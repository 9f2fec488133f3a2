/*
 * Lets the user choose a refund type from a dialog at the bottom of the screen, add an
 * explanation, and submit a refund request for the order number passed in the intent.
 * refundTypeClick shows the dialog and onClick records the choice in type and in the label.
 * sumitRefundClick sends ordernum, detail, refundType and the stored user guid through
 * WxentrayUtil.getData, and the reply arrives in handler. The type must be chosen first, because
 * sumitRefundClick refuses to submit while type is 0. A touch-down that no view consumes hides the
 * soft keyboard.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DisplayUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退票
 */
public class ApplyForRefundActivity extends BaseActivity implements View.OnClickListener {
	TextView refund_type_tv;
	EditText refund_explain_et;
	/**
	 * Taken from the orderNum extra and sent as ordernum unchanged; it is null if the extra is
	 * missing.
	 */
	private String orderNum;
	private String userId, refundDetail;
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * This stays 0 until an option is picked in the dialog, and submitting is refused while it is 0.
	 */
	private int type;
	/**
	 * Result codes passed to WxentrayUtil.getData, which must match the cases in handler.
	 */
	private static final int SCUCCES = 1, FAIL = 0;
	/**
	 * A new dialog is created on each refundTypeClick, and onClick dismisses the latest one, so
	 * onClick relies on refundTypeClick having run first.
	 */
	Dialog dialog;
	/**
	 * Set in init; onTouchEvent uses it without a null check.
	 */
	InputMethodManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21 and later the layout draws under a transparent status bar; on older versions
		// the title bar is instead set to 55 dp tall.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_apply_for_refund);
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		init();
	}

	private void init() {
		refund_type_tv = (TextView) findViewById(R.id.refund_type_tv);
		refund_explain_et = (EditText) findViewById(R.id.refund_explain_et);
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
		orderNum = getIntent().getStringExtra("orderNum");
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 选择退款类型
	public void refundTypeClick(View v) {
		// A dialog with a full-screen theme is pinned to the bottom and sized to
		// TrainOnInNewActivity.screenWidth by 121 dp, so it appears as a bottom panel.
		dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.choose_refund_type_dialog, null);
		// Touching outside the dialog closes it without changing type.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(root);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.width = TrainOnInNewActivity.screenWidth;
		lp.height = DisplayUtils.dip2px(this, 121);
		dialogWindow.setAttributes(lp);
		// All three options are handled by this activity's onClick.
		root.findViewById(R.id.cancel_refund_money_tv).setOnClickListener(this);
		root.findViewById(R.id.refund_earnest_money_tv).setOnClickListener(this);
		root.findViewById(R.id.refund_all_money_tv).setOnClickListener(this);
		dialog.show();
	}

	public void goBack(View v) {
		onBackPressed();
	}

	// 提交申请退款消息
	public void sumitRefundClick(View v) {
		// Guard: type is 0 until one of the two refund options is picked in the dialog.
		if (type == 0) {
			ShowMessage.showToast(this, "请选择退款类型");
			return;
		}
		TimeOutRequestUtils.showTimeOutDialog(this, handler);
		refundDetail = refund_explain_et.getText().toString();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ordernum", orderNum);
		map.put("detail", refundDetail);
		map.put("refundType", type + "");// 退款请求类型 1全部 2定金
		// The username parameter carries the guid from the userinfo preferences, or an empty
		// string when none is stored.
		map.put("username", sharedPreferenceUtils.getValue("userinfo", "guid", ""));
		showWaitingDialog(this, false);
		WxentrayUtil.getData(Constants.REFUND_MONEY_URL, map, handler, this, SCUCCES, FAIL);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The waiting dialog is closed for every message.
			cancelWaitingDialog();
			switch (msg.what) {
			case SCUCCES:
				isLoadFinish = true;
				ShowMessage.showToast(ApplyForRefundActivity.this, "提交成功！");
				// On success the screen closes; on failure it stays open, so the user can resubmit
				// the same choice and text.
				onBackPressed();
				break;
			case FAIL:
				isLoadFinish = true;
				ShowMessage.showToast(ApplyForRefundActivity.this, "提交失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_refund_money_tv:
			// Cancel leaves type and the label as they were.
			dialog.dismiss();
			break;
		case R.id.refund_earnest_money_tv:
			refund_type_tv.setText("退订金");
			type = 2;
			dialog.dismiss();
			break;
		case R.id.refund_all_money_tv:
			refund_type_tv.setText("退全款");
			type = 1;
			dialog.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity, meaning no child view consumed them, get here; the
		// focused view is checked because getCurrentFocus can return null.
		if (event.getAction() == MotionEvent.ACTION_DOWN)// 按下事件
		{
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
