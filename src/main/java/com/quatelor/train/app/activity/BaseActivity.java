package com.quatelor.train.app.activity;

import android.app.Activity;
import android.app.Dialog;

import com.quatelor.train.app.util.DialogUtils;

/**
 * Base of the train-online screens: the waiting dialog shown while a request runs, and the
 * load state that TimeOutRequestUtils reads to decide whether to show its time-out dialog.
 */
public class BaseActivity extends Activity {

	/** Set when the screen's request has answered; TimeOutRequestUtils clears it when it starts. */
	public boolean isLoadFinish = false;

	/** The screen's own prompt dialog (created by the subclass on first use). */
	protected Dialog alertDialog;

	private Dialog waitingDialog;

	/**
	 * Shows the waiting dialog, replacing one still shown.
	 */
	public void showWaitingDialog(Activity activity, boolean cancelable) {
		cancelWaitingDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		waitingDialog = DialogUtils.getWaitingDialog(activity, cancelable);
	}

	/**
	 * Dismisses the waiting dialog if one is shown.
	 */
	public void cancelWaitingDialog() {
		if (waitingDialog != null) {
			if (waitingDialog.isShowing()) {
				try {
					waitingDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			waitingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelWaitingDialog();
		super.onDestroy();
	}
}
