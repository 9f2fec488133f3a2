/*
 * Shows a short toast centred on the screen rather than at the default position.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ShowMessage {

	public static void showToast(Context context, String info) {
		Toast t = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
}
