/*
 * Shows a settings screen with four message-notification switches: a master accept switch, plus
 * detail, sound and vibration switches that depend on it. initViews loads the four stored ints
 * from the "messagenotify" group, keeps them both as a snapshot and as working copies, and paints
 * each switch's icon from the working copies. Each click in onClick flips a working copy, repaints
 * its icon, writes the new value back to the store at once and broadcasts an intent tagged
 * "setmsg". On back press, saveSettings compares the working copies with the snapshot taken when
 * the screen opened.
 */
package com.quatelor.train.app.activity.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;

public class TrainGameSetMessageActivity extends Activity implements View.OnClickListener{
	private LinearLayout backButton;// 退出
	private LinearLayout acceptNewsButton;// 信息推送
	private LinearLayout showDetailButton;// 详细显示
	private LinearLayout soundButton;// 声音
	private LinearLayout vibratorButton;// 震动
	private ImageView acceptImageView;//信息推送
	private ImageView showDetailImageView;//详细显示
	private ImageView soundImageView;//声音
	private ImageView vibratorImageView;//震动
	private SharedPreferenceUtils settingsStore;
	/**
	 * Values as read when the screen opened; clicks never update them, so saveSettings can tell
	 * whether anything changed during this visit.
	 */
	private int savedAccepts;
	private int savedShowDetail;
	private int savedSound;
	private int savedVibrate;
	/**
	 * Working copies, 1 for on and 0 for off, changed by onClick and written to the store on each
	 * click.
	 */
	private int accepts ; 
	private int showDetail ;
	private int sound;
	private int vibrate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_notification);
		// initViews must run after setContentView, because it looks up its views in that layout.
		initViews();
	}
	
	private void initViews() {
		settingsStore = new SharedPreferenceUtils(this);
		backButton = (LinearLayout) findViewById(R.id.message_notification_backBtn);
		acceptNewsButton = (LinearLayout) findViewById(R.id.message_notification_accept_newsBtn);
		showDetailButton = (LinearLayout) findViewById(R.id.message_notification_show_detailBtn);
		soundButton = (LinearLayout) findViewById(R.id.message_notification_soundBtn);
		vibratorButton = (LinearLayout) findViewById(R.id.message_notification_vibratorBtn);
		acceptImageView =(ImageView) findViewById(R.id.message_notification_accept_imageView);
		showDetailImageView = (ImageView)findViewById(R.id.message_notification_show_detailImageView);
		soundImageView =(ImageView)findViewById(R.id.message_notification_soundImageView);
		vibratorImageView = (ImageView)findViewById(R.id.message_notification_vibratorImageView);
		
		backButton.setOnClickListener(this);
		acceptNewsButton.setOnClickListener(this);
		showDetailButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		vibratorButton.setOnClickListener(this);
		
		// These are read before any icon is painted, because the icons mirror these values.
		savedAccepts = settingsStore.getValue("messagenotify", "accepts", 1);
		savedShowDetail =settingsStore.getValue("messagenotify", "showdetail", 1);
		savedSound = settingsStore.getValue("messagenotify", "sounds", 1);
		savedVibrate = settingsStore.getValue("messagenotify", "vibrators", 1);
		
		accepts = savedAccepts; 
		showDetail =savedShowDetail;
		sound= savedSound; 
		vibrate=savedVibrate;
		// When the master switch is off, all three dependent icons show closed whatever their
		// stored values are; for example, accepts 0 with sound 1 still draws sound as closed.
		if (accepts == 1) {
			acceptImageView.setImageResource(R.drawable.msg_open);
			if (showDetail == 1) {
				showDetailImageView.setImageResource(R.drawable.msg_open);
			} else {
				showDetailImageView.setImageResource(R.drawable.msg_close);
			}
			if (sound == 1) {
				soundImageView.setImageResource(R.drawable.msg_open);
			} else {
				soundImageView.setImageResource(R.drawable.msg_close);
			}
			if (vibrate == 1) {
				vibratorImageView.setImageResource(R.drawable.msg_open);
			} else {
				vibratorImageView.setImageResource(R.drawable.msg_close);
			}
		} else {
			acceptImageView.setImageResource(R.drawable.msg_close);
			showDetailImageView.setImageResource(R.drawable.msg_close);
			soundImageView.setImageResource(R.drawable.msg_close);
			vibratorImageView.setImageResource(R.drawable.msg_close);
		}
	}

	@Override
	public void onClick(View v) {
		// One intent is built per click, but only the four switch cases broadcast it; the back
		// case just finishes.
		Intent intent = new Intent("com.quatelor.traingame.RECEIVER");
		switch (v.getId()) {
		case R.id.message_notification_backBtn:
			finish();
			break;
		case R.id.message_notification_accept_newsBtn:
			// Flipping the master switch in either direction resets detail, sound and vibration to
			// 0, so turning it back on starts with all three off.
			if (accepts == 1) {
				accepts = 0;
				showDetail = 0;
				sound= 0;
				vibrate = 0;
				acceptImageView.setImageResource(R.drawable.msg_close);
				showDetailImageView.setImageResource(R.drawable.msg_close);
				soundImageView.setImageResource(R.drawable.msg_close);
				vibratorImageView.setImageResource(R.drawable.msg_close);
			} else {
				accepts = 1;
				showDetail = 0;
				sound= 0;
				vibrate = 0;
				acceptImageView.setImageResource(R.drawable.msg_open);
				showDetailImageView.setImageResource(R.drawable.msg_close);
				soundImageView.setImageResource(R.drawable.msg_close);
				vibratorImageView.setImageResource(R.drawable.msg_close);
			}
			// All four keys are written here, since the master toggle also changed the three
			// dependent values.
			settingsStore.saveIntValue("messagenotify",
					"accepts", accepts);
			settingsStore.saveIntValue("messagenotify",
					"showdetail", showDetail);
			settingsStore.saveIntValue("messagenotify",
					"sounds", sound);
			settingsStore.saveIntValue("messagenotify",
					"vibrators", vibrate);
			intent.putExtra("type", "setmsg");
			sendBroadcast(intent);
			break;
		case R.id.message_notification_show_detailBtn:
			// A dependent switch turns on only when it is off and the master is on; any other
			// click forces it to 0. For example, with accepts 0 a click on detail leaves it 0 and
			// saves 0 again.
			if (showDetail == 0 && accepts == 1) {
				showDetail = 1;
				showDetailImageView.setImageResource(R.drawable.msg_open);
			} else {
				showDetail =0;
				showDetailImageView.setImageResource(R.drawable.msg_close);
			}
			settingsStore.saveIntValue("messagenotify",
					"showdetail", showDetail);
			intent.putExtra("type", "setmsg");
			sendBroadcast(intent);
			break;
		case R.id.message_notification_soundBtn:
			// Same rule as the detail switch: sound can only be turned on while the master switch
			// is on.
			if (sound == 0 && accepts == 1) {
				sound = 1;
				soundImageView.setImageResource(R.drawable.msg_open);
			} else {
				sound= 0;
				soundImageView.setImageResource(R.drawable.msg_close);
			}
			settingsStore.saveIntValue("messagenotify",
					"sounds", sound);
			intent.putExtra("type", "setmsg");
			sendBroadcast(intent);
			break;
		case R.id.message_notification_vibratorBtn:
			// Same rule again for vibration, which is gated by the master switch.
			if (vibrate == 0 && accepts == 1) {
				vibrate = 1;
				vibratorImageView.setImageResource(R.drawable.msg_open);
			} else {
				vibrate = 0;
				vibratorImageView.setImageResource(R.drawable.msg_close);
			}
			settingsStore.saveIntValue("messagenotify",
					"vibrators", vibrate);
			intent.putExtra("type", "setmsg");
			sendBroadcast(intent);
			break;
		default:
			
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveSettings();

	}
	private void saveSettings() {
		// The comparison is against the startup snapshot rather than the store, so toggling a
		// switch twice counts as unchanged and the screen simply finishes.
		if (savedAccepts == accepts && savedShowDetail == showDetail
				&& savedSound == sound
				&& savedVibrate == vibrate) {
			finish();
		} else {
			String param = "{'noticeswt':'" +accepts+ "',"
					+ "'noticedetail':'" +showDetail+ "',"
					+ "'soundswt':'" +sound+ "',"
					+ "'vibrateswt':'" +vibrate+ "'}";
		}
	}
}
