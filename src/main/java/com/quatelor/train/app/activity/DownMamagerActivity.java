/*
 * Download manager screen with an updatable-games tab and a downloads tab, which holds in-progress
 * and completed lists. init splits the shared downInfoData.downGamelist into downGamelist and
 * downGamecompleteList, or deletes the rockTemp files when that list is empty. It starts
 * AppDownServer and hands it downHandler, which writes progress into matching downGamelist
 * entries. A receiver for "com.example.updateUI" is registered in init and released in onDestroy,
 * together with the server's handler. Both tabs read
 * TrainGameMainActivity.instance.updatableGames, so that instance must already exist when this
 * activity is created.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.game.TrainGameMainActivity;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.adapter.GameInfoAdapter;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownMamagerActivity extends Activity implements OnClickListener {
	private RelativeLayout down_mamager_gameUpdate, down_mamager_gameDown;
	private LinearLayout down_manager_back, down_manager_delBtn;
	private TextView down_mamager_TextgameUpdate, down_mamager_TextgameDown;
	private View down_mamager_layout_update, down_mamager_layout_down;
	private ListView down_mamager_updatelist, down_mamager_list;
	ListView down_mamager_completelist;// 已完成列表
	GameInfoAdapter downAdapter, downcompleteAdapter;
	public List<GameInfoData> downGamelist, downGamecompleteList;// 下载列表
	private static GameInfoDataDaoImpl gameInfoDataDaoImpl;
	/**
	 * Screen width in pixels, taken in onCreate and public static so it can be read from outside.
	 */
	public static int width = 0;
	private static int notificationId = 1234;
	private ImageView clearIV;
	/**
	 * Message 5 carries the game id as a string under "id" in its data and the progress in arg1.
	 * The id must parse as an integer. For example, id "12" with arg1 40 sets down_progress to 40
	 * on every entry whose id is 12, and then the list is refreshed.
	 */
	Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				Bundle b = msg.getData();
				String id = b.getString("id");
				int progress = msg.arg1;
				for (int i = 0; i < downGamelist.size(); i++) {
					if (downGamelist.get(i).id == Integer.valueOf(id)) {
						downGamelist.get(i).down_progress = progress;
					}
				}
				downAdapter.notifyDataSetChanged();
				break;
			}

		}
	};

	/**
	 * Receives this activity and only gets broadcasts matching the filter built in init.
	 */
	private BroadcastReceiver recevier = new DownloadReceiver(this);

	Dialog alertDialog = null;

	/**
	 * The dialog is created once and reused on later calls. isDownNow is reset and then set if any
	 * shared entry has complete == 2, which picks the confirmation text. OK and Cancel are handled
	 * by separate listener classes given this activity.
	 */
	private void clearDownDialog(Context context) {
		isDownNow = false;
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(context).create();
		}
		// 以应用窗口类型显示对话框（系统级的 TYPE_TOAST 自 Android 8 起不再允许应用使用）
		alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn);
		TextView show_message = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);

		for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
			if (2 == downInfoData.downGamelist.get(i).complete) {
				isDownNow = true;
			}
		}
		if (!isDownNow) {
			show_message.setText("确定清空所有下载记录？");
		} else {
			show_message.setText("是否连同正在下载的游戏一起清空？");
		}

		Button btnOk = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		Button btnCancel = (Button) window.findViewById(R.id.dialogs_btn_cancel_show);
		btnCancel.setOnClickListener(new CancelClickListener(this));
		btnOk.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// The update tab is the default, so the clear icon starts hidden and the delete button
		// disabled; the downloads tab reverses both.
		clearIV = (ImageView) findViewById(R.id.clear);
		clearIV.setVisibility(View.GONE);

		down_mamager_gameUpdate = (RelativeLayout) this.findViewById(R.id.down_mamager_gameUpdate);
		down_mamager_gameUpdate.setOnClickListener(this);
		down_mamager_gameDown = (RelativeLayout) this.findViewById(R.id.down_mamager_gameDown);
		down_mamager_gameDown.setOnClickListener(this);
		down_mamager_TextgameUpdate = (TextView) this.findViewById(R.id.down_mamager_TextgameUpdate);
		down_mamager_TextgameDown = (TextView) this.findViewById(R.id.down_mamager_TextgameDown);
		down_mamager_layout_update = this.findViewById(R.id.down_mamager_layout_update);
		down_mamager_layout_down = this.findViewById(R.id.down_mamager_layout_down);
		down_manager_back = (LinearLayout) this.findViewById(R.id.down_manager_back);
		down_manager_back.setOnClickListener(this);
		down_manager_delBtn = (LinearLayout) findViewById(R.id.down_manager_delBtn);
		down_manager_delBtn.setOnClickListener(this);
		down_manager_delBtn.setEnabled(false);
		this.startService(new Intent(this, AppDownServer.class));
		// The handler is registered after the service start request so that AppDownServer can
		// report progress to this screen.
		AppDownServer.setHandler(downHandler);
		down_mamager_updatelist = (ListView) this.findViewById(R.id.down_mamager_updatelist);
		down_mamager_list = (ListView) this.findViewById(R.id.down_mamager_list);
		down_mamager_completelist = (ListView) findViewById(R.id.down_mamager_completelist);
		down_mamager_list.setVisibility(View.GONE);
		down_mamager_updatelist.setVisibility(View.VISIBLE);
		down_mamager_completelist.setVisibility(View.GONE);
		downGamelist = new ArrayList<GameInfoData>();
		downGamecompleteList = new ArrayList<GameInfoData>();
		if (downInfoData.downGamelist.size() > 0) {
			for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
				GameInfoData g = downInfoData.downGamelist.get(i);
				// 下载中的游戏
				if (downInfoData.downGamelist.get(i).state == 0 && 2 == downInfoData.downGamelist.get(i).complete) {
					if (downGamelist.indexOf(downInfoData.downGamelist.get(i)) == -1) {
						downGamelist.add(downInfoData.downGamelist.get(i));
					}
				} else if (downInfoData.downGamelist.get(i).state == 0
						&& 1 == downInfoData.downGamelist.get(i).complete) {// 已下载完成的游戏
					if (downGamecompleteList.indexOf(downInfoData.downGamelist.get(i)) == -1) {
						downGamecompleteList.add(downInfoData.downGamelist.get(i));
					}
				} else if (downInfoData.downGamelist.get(i).state == 1 && 2 == downInfoData.downGamelist.get(i).complete
						&& downInfoData.downGamelist.get(i).isstop == true) {// 已暂停的游戏
					downGamelist.add(downInfoData.downGamelist.get(i));
				}
			}
		}
		else {
			// Only runs when there are no download records. It deletes each entry directly inside
			// rockTemp; File.delete leaves any non-empty subdirectory in place.
			String filePath = Environment.getExternalStorageDirectory() + "/rockTemp/";
			File mInstallFile = new File(filePath);
			if (mInstallFile.isDirectory()) {
				File[] file = mInstallFile.listFiles(); // 获取临时文件夹下的所有文件
				if (file != null && file.length > 0) {
					for (int i = 0; i < file.length; i++) {
						file[i].delete();
					}
				}
			}
		}

		// This relies on TrainGameMainActivity.instance already being set.
		downAdapter = new GameInfoAdapter(this, TrainGameMainActivity.instance.updatableGames);
		// The update tab's adapter is built from updatableGames alone, with no handler.
		down_mamager_updatelist.setAdapter(downAdapter);
		downAdapter.notifyDataSetChanged();

		// Only broadcasts with this action reach recevier.
		IntentFilter intentFilter = new IntentFilter("com.example.updateUI");

		// 注册广播接受者

		registerReceiver(recevier, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_manager_back:
			finish();
			break;
		case R.id.down_mamager_gameUpdate:
			clearIV.setVisibility(View.GONE);
			down_manager_delBtn.setEnabled(false);
			down_mamager_TextgameUpdate.setTextColor(this.getResources().getColor(R.color.about_title));
			down_mamager_layout_update.setBackgroundColor(this.getResources().getColor(R.color.about_title));
			down_mamager_TextgameDown.setTextColor(this.getResources().getColor(R.color.down_mamager_text));
			down_mamager_layout_down.setBackgroundColor(this.getResources().getColor(R.color.white));
			down_mamager_list.setVisibility(View.GONE);
			down_mamager_updatelist.setVisibility(View.VISIBLE);
			// The adapter is created only if none is attached; either way the attached adapter is
			// refreshed.
			if (down_mamager_updatelist.getAdapter() == null) {
				downAdapter = new GameInfoAdapter(DownMamagerActivity.this, TrainGameMainActivity.instance.updatableGames);
				down_mamager_updatelist.setAdapter(downAdapter);
			}
			((GameInfoAdapter) down_mamager_updatelist.getAdapter()).notifyDataSetChanged();
			break;
		case R.id.down_manager_delBtn:

			clearDownDialog(this);
			break;
		// isDownNow is reset here and recomputed when the clear dialog opens.
		case R.id.down_mamager_gameDown:
			isDownNow = false;
			clearIV.setVisibility(View.VISIBLE);
			down_manager_delBtn.setEnabled(true);
			down_mamager_TextgameUpdate.setTextColor(this.getResources().getColor(R.color.down_mamager_text));
			down_mamager_layout_update.setBackgroundColor(this.getResources().getColor(R.color.white));
			down_mamager_TextgameDown.setTextColor(this.getResources().getColor(R.color.about_title));
			down_mamager_layout_down.setBackgroundColor(this.getResources().getColor(R.color.about_title));
			down_mamager_list.setVisibility(View.VISIBLE);
			down_mamager_completelist.setVisibility(View.VISIBLE);
			down_mamager_updatelist.setVisibility(View.GONE);
			// Both branches do the same thing. They append non-paused entries with complete == 2
			// that are not yet present, then attach a fresh adapter, which also replaces the
			// downAdapter reference. Paused entries are never added here, but those added by init
			// remain.
			if (down_mamager_list.getAdapter() == null) {
				for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
					if (!downInfoData.downGamelist.get(i).isstop && 2 == downInfoData.downGamelist.get(i).complete) {
						if (!downGamelist.contains(downInfoData.downGamelist.get(i))) {
							downGamelist.add(downInfoData.downGamelist.get(i));
						}
					}
				}
				downAdapter = new GameInfoAdapter(DownMamagerActivity.this, downHandler, downGamelist,
						TrainGameMainActivity.instance.updatableGames);
				down_mamager_list.setAdapter(downAdapter);
			} else {
				for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
					if (!downInfoData.downGamelist.get(i).isstop && 2 == downInfoData.downGamelist.get(i).complete) {
						if (!downGamelist.contains(downInfoData.downGamelist.get(i))) {
							downGamelist.add(downInfoData.downGamelist.get(i));
						}
					}
				}
				downAdapter = new GameInfoAdapter(DownMamagerActivity.this, downHandler, downGamelist,
						TrainGameMainActivity.instance.updatableGames);
				down_mamager_list.setAdapter(downAdapter);
			}

			// downcompleteAdapter is assigned only the first time. After that the existing adapter
			// is refreshed on each switch to this tab.
			if (down_mamager_completelist.getAdapter() == null) {
				downcompleteAdapter = new GameInfoAdapter(DownMamagerActivity.this, downHandler, downGamecompleteList,
						TrainGameMainActivity.instance.updatableGames);
				down_mamager_completelist.setAdapter(downcompleteAdapter);
			}
			downcompleteAdapter.notifyDataSetChanged();
			downAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.down_mamager);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// Static field, replaced by each new instance of this activity.
		gameInfoDataDaoImpl = new GameInfoDataDaoImpl(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销广播接受者
		unregisterReceiver(recevier);
		// Clears the handler given to AppDownServer in init, so it no longer refers to this
		// activity.
		AppDownServer.setHandler(null);

	}

	/**
	 * True while the clear dialog knows of an unfinished (complete == 2) download. It selects the
	 * dialog message.
	 */
	private boolean isDownNow = false;

	@Override
	protected void onResume() {
		// Every resume, including the first one after onCreate, attaches a new downloads adapter.
		// Once resumed, down_mamager_list therefore already has an adapter when the downloads tab
		// is opened.
		downAdapter = new GameInfoAdapter(DownMamagerActivity.this, downHandler, downGamelist,
				TrainGameMainActivity.instance.updatableGames);
		down_mamager_list.setAdapter(downAdapter);
		downAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
