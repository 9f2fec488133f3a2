package com.quatelor.train.app.activity.lzonline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives what TrainOnlineMessageService announces to the train-online home
 * (TrainOnlineMessageService.SENDSOCKET): state "show" or "updatemsg" (new or unread messages)
 * shows the me tab's new-message marker, "remove" (messages read) hides it; issigncount "0" (not
 * signed in today) shows the daily sign-in button in its unsigned style, any other count its
 * signed style.
 */
class TrainOnInNewReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TrainOnMeNewFragment me = TrainOnMeNewFragment.instance;
		if (me == null) {
			return;
		}
		String state = intent.getStringExtra("state");
		if ("show".equals(state) || "updatemsg".equals(state)) {
			me.showMsgSign();
		} else if ("remove".equals(state)) {
			me.hideMsgSign();
		}
		String signCount = intent.getStringExtra("issigncount");
		if (signCount != null) {
			if ("0".equals(signCount)) {
				me.showDaySign();
			} else {
				me.hideDaySign();
			}
		}
	}
}
