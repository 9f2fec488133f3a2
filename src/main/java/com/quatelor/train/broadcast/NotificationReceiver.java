/*
 * Handles a notification tap by passing its appid extra on, as id, into the app. If the app
 * process is alive, it opens the detail screen on top of the online screen in one back stack.
 * Otherwise it starts the package's launch intent so the app boots first.
 */
package com.quatelor.train.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;

@SuppressLint("NewApi")
public class NotificationReceiver extends BroadcastReceiver{
	public static final String EXTRA_BUNDLE="launchBundle";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(SystemUtils.isAppAlive(context, "com.quatelor.train.app"))
		{
            Log.i("NotificationReceiver", "the app process is alive");
			Intent actIntent=new Intent(context, TrainOnInNewActivity.class);
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			actIntent.putExtra("id", intent.getStringExtra("appid"));
			
			Intent infoIntent=new Intent(context, AppInfoDetailActivity.class);
			infoIntent.putExtra("id",intent.getStringExtra("appid"));
			
			Intent[] intentChoose=new Intent[2];
			intentChoose[0]=actIntent;
			intentChoose[1]=infoIntent;
			
			// startActivities stacks the array in order, so the detail screen shows first and Back
			// returns to the online screen.
			context.startActivities(intentChoose);
		}else
		{
			
			Intent actIntent=context.getPackageManager().getLaunchIntentForPackage("com.quatelor.train.app");
			actIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			actIntent.putExtra("id", intent.getStringExtra("appid"));
			context.startActivity(actIntent);
		}
	}

}
