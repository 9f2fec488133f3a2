/*
 * Static helpers that create and show progress dialogs tied to an Activity, close them, and show
 * short toasts. Callers keep the returned dialog and later pass it to dismissDialog.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class PrintAlertUtil {

	//弹出普通Progress对话框
    public static ProgressDialog showDialog(Activity context,String strContent){
        // Stays null when context is null, so callers must allow for a null return; dismissDialog
        // already accepts null.
        ProgressDialog infoDialog = null;
        if (null != context) {
            infoDialog = new ProgressDialog(context);
            infoDialog.setMessage(strContent);
            infoDialog.setCanceledOnTouchOutside(false);
            infoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            infoDialog.show();
        }

        return infoDialog;
    }
	
	/**
	 * This variant shows a horizontal bar instead of a spinner. iShowDelay becomes the bar's
	 * maximum and progress starts at 0, so with iShowDelay 10 a later setProgress(10) fills the
	 * bar.
	 */
	public static ProgressDialog showDialog(Activity context, String strContent, int iShowDelay) {
		ProgressDialog infoDialog = null;
		if (null != context) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.setMessage(strContent);
			infoDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			infoDialog.setMax(iShowDelay);
			infoDialog.setProgress(0);
			infoDialog.show();
		}
		return infoDialog;
	}
	
	public static void dismissDialog(ProgressDialog infoDialog) {
		if (null != infoDialog) {
			infoDialog.dismiss();
		}
	}
	
	public static void showToast(Activity context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
}
