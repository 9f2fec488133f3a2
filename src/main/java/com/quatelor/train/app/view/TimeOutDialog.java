/*
 * A titleless dialog with a back button and a wait button, each of which forwards its tap to a
 * ClickListenerInterface set by the caller. Tapping outside does not close it. The dialog
 * dismisses itself only when no listener is set; with one set, closing is left to the listener's
 * code.
 */
package com.quatelor.train.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quatelor.train.app.R;

/**
 * 请求超时提示框：“返回”交给 doGoBack，“等待”交给 doWait。
 */
public class TimeOutDialog extends Dialog implements View.OnClickListener {

	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doGoBack();

		void doWait();
	}

	public TimeOutDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because a window feature cannot
		// be requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timeout_dialog);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.timeout_dialog_backBtn).setOnClickListener(this);
		findViewById(R.id.timeout_dialog_waitBtn).setOnClickListener(this);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, either button just closes the dialog.
		if (clickListenerInterface == null) {
			dismiss();
			return;
		}
		int id = v.getId();
		if (id == R.id.timeout_dialog_backBtn) {
			// The dialog stays open here unless doGoBack or doWait closes it.
			clickListenerInterface.doGoBack();
		} else if (id == R.id.timeout_dialog_waitBtn) {
			clickListenerInterface.doWait();
		}
	}
}
