/*
 * Shows two tabs, games with an available update and games being or already downloaded, and keeps
 * them in step with the download service and install broadcasts. initViews registers the
 * receivers, starts AppDownServer and gives it the progress handler. It then sorts the shared
 * downInfoData.downGamelist into downloadingList and completedList by their state and complete
 * codes. Update candidates come from comparing installed apps with
 * ServiceFragment.instance.gameList on every resume. Tab clicks build adapters lazily, and handler
 * messages write download progress into downloadingList.
 */
package com.quatelor.train.app.activity.cdstation;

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
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.game.adapter.GameInfoAdapter;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.AppInfo;
import com.quatelor.train.app.game.util.Game_AppInfo;
import com.quatelor.train.app.game.util.downInfoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StationDownManagerActivity extends Activity implements View.OnClickListener {

	/**
	 * Display width in pixels, written in every onCreate; 0 until the first one runs.
	 */
	public static int screenWidth = 0;

	private ImageView clearIcon;
	private LinearLayout clearButton;
	private LinearLayout backLayout;

	private RelativeLayout updateTab;
	private RelativeLayout downloadTab;
	private TextView updateTabText;
	private TextView downloadTabText;
	private View updateLayout;
	private View downloadLayout;
	private ListView updateListView;
	ListView downloadListView;
	ListView completeListView;

	public List<GameInfoData> installedGames;
	public List<GameInfoData> updateList = new ArrayList<GameInfoData>();
	public List<GameInfoData> downloadingList;// 正在下载的数据源
	public List<GameInfoData> completedList;// 完成的数据源

	/**
	 * Starts as the adapter of updateListView, but the download tab reassigns it to the adapter of
	 * downloadListView; the progress handler and MsgReceiver refresh whatever adapter it holds at
	 * that moment.
	 */
	GameInfoAdapter updateAdapter;
	GameInfoAdapter completeAdapter;
	Dialog clearDialog = null;
	private boolean hasFinishedDownload = false;
	boolean downloadTabSelected = false;
	private List<AppInfo> installedApps;
	private static int requestCode = 1234;
	private MsgReceiver msgReceiver;

	private void initViews() {
		msgReceiver = new MsgReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.quatelor.trainonline.RECEIVER");
		registerReceiver(msgReceiver, intentFilter);
		clearIcon = (ImageView) findViewById(R.id.clear);
		clearIcon.setVisibility(View.GONE);
		updateTab = (RelativeLayout) findViewById(R.id.down_mamager_gameUpdate);
		updateTab.setOnClickListener(this);
		downloadTab = (RelativeLayout) findViewById(R.id.down_mamager_gameDown);
		downloadTab.setOnClickListener(this);

		updateTabText = (TextView) findViewById(R.id.down_mamager_TextgameUpdate);
		downloadTabText = (TextView) findViewById(R.id.down_mamager_TextgameDown);

		updateLayout = findViewById(R.id.down_mamager_layout_update);
		downloadLayout = findViewById(R.id.down_mamager_layout_down);

		backLayout = (LinearLayout) findViewById(R.id.down_manager_back);
		backLayout.setOnClickListener(this);

		clearButton = (LinearLayout) findViewById(R.id.down_manager_delBtn);
		clearButton.setOnClickListener(this);

		// 启动下载服务
		startService(new Intent(StationDownManagerActivity.this, AppDownServer.class));
		// Progress messages reach this activity only through the handler given here; onDestroy
		// sets it back to null.
		AppDownServer.setHandler(handler);

		updateListView = (ListView) findViewById(R.id.down_mamager_updatelist);
		downloadListView = (ListView) findViewById(R.id.down_mamager_list);
		completeListView = (ListView) findViewById(R.id.down_mamager_completelist);

		downloadListView.setVisibility(View.GONE);
		updateListView.setVisibility(View.VISIBLE);
		completeListView.setVisibility(View.GONE);

		downloadingList = new ArrayList<GameInfoData>();
		completedList = new ArrayList<GameInfoData>();

		// 获取正在下载和完成下载的数据源
		if (downInfoData.downGamelist.size() > 0) {
			for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
				GameInfoData appinfo = downInfoData.downGamelist.get(i);

				// State 0 with complete 2 goes to downloading, complete 1 to completed, and state
				// 1 with complete 2 to downloading only if isstop is set, so state 1, complete 2,
				// isstop false lands in neither list; indexOf stops repeats in the first two
				// branches.
				if (downInfoData.downGamelist.get(i).state == 0 && 2 == downInfoData.downGamelist.get(i).complete) {
					if (downloadingList.indexOf(downInfoData.downGamelist.get(i)) == -1) {
						downloadingList.add(downInfoData.downGamelist.get(i));
					}
				} else if (1 == downInfoData.downGamelist.get(i).complete) {
					if (completedList.indexOf(downInfoData.downGamelist.get(i)) == -1) {
						completedList.add(downInfoData.downGamelist.get(i));
					}

				} else if (downInfoData.downGamelist.get(i).state == 1
						&& 2 == downInfoData.downGamelist.get(i).complete) {
					if (downInfoData.downGamelist.get(i).isstop) {
						downloadingList.add(downInfoData.downGamelist.get(i));
					}
				}
			}
		} else {
			// 没有下载记录时清空临时下载目录
			String downloadDir = Environment.getExternalStorageDirectory() + "/" + "rockTemp/";
			File root = new File(downloadDir);
			if (root.isDirectory()) {
				File[] files = root.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						files[i].delete();
					}
				}
			}
		}

		// The adapter wraps the updateList object itself, which is why loadInstalledApps clears
		// that list instead of creating a new one.
		updateAdapter = new GameInfoAdapter(StationDownManagerActivity.this, updateList);
		updateListView.setAdapter(updateAdapter);
		updateAdapter.notifyDataSetChanged();
		IntentFilter filter = new IntentFilter("com.example.updateUI");
		registerReceiver(updateReceiver, filter);
		// Also runs in onResume, so on first start installed apps are scanned twice.
		loadInstalledApps();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.station_down_mamager);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();

		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
		unregisterReceiver(msgReceiver);
		AppDownServer.setHandler(null);
	}

	@Override
	protected void onResume() {
		// Rescans installed apps each time the screen returns, so installs and removals made
		// elsewhere change the update tab.
		loadInstalledApps();

		super.onResume();
	}

	/**
	 * The dialog object is kept in clearDialog and reused on later calls.
	 */
	private void showClearDialog(Context context) {
		hasFinishedDownload = false;
		if (clearDialog == null) {
			clearDialog = new AlertDialog.Builder(context).create();
		}
		clearDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
		clearDialog.show();
		clearDialog.setCanceledOnTouchOutside(false);

		Window window = clearDialog.getWindow();
		// The content view is set after show() because an AlertDialog installs its own layout when
		// first shown, which would otherwise replace this one.
		window.setContentView(R.layout.show_dialog_btn);
		TextView tv = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		// hasFinishedDownload becomes true when any entry still has complete code 2, the code
		// initViews files under downloading, and then the dialog asks whether to clear in-progress
		// games too.
		for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
			if (2 == downInfoData.downGamelist.get(i).complete) {
				hasFinishedDownload = true;
			}
		}
		if (!hasFinishedDownload) {
			tv.setText("确定清空所有下载记录？");
		} else {
			tv.setText("是否连同正在下载的游戏一起清空？");
		}
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		Button no = (Button) window.findViewById(R.id.dialogs_btn_cancel_show);
		no.setOnClickListener(new CancelClickListener(this));
		ok.setOnClickListener(new ClearConfirmListener(this));

	}

	BroadcastReceiver updateReceiver = new UpdateUiReceiver(this);

	/**
	 * Rebuilds installedGames and updateList in place before matching installed apps against the
	 * server game list.
	 */
	private void loadInstalledApps() {
		installedApps = new Game_AppInfo().getAppInfo(StationDownManagerActivity.this);
		if (installedGames == null) {
			installedGames = new ArrayList<GameInfoData>();
		} else {
			installedGames.clear();
		}
		if (updateList == null) {
			updateList = new ArrayList<GameInfoData>();
		} else {
			updateList.clear();
		}

		updateGameLists();
	}

	/**
	 * Does nothing while ServiceFragment.instance.gameList is null or empty, leaving updateList as
	 * the caller left it.
	 */
	private void updateGameLists() {
		if (ServiceFragment.instance.gameList != null && ServiceFragment.instance.gameList.size() > 0) {
			updateList.clear();
			for (int i = 0; i < installedApps.size(); i++) {
				for (int j = 0; j < ServiceFragment.instance.gameList.size(); j++) {
					// A catalog game matches by equal package name or equal app name; since every
					// pair is checked, one catalog game can be added more than once.
					if (ServiceFragment.instance.gameList.get(j).packagename.equals(installedApps.get(i).packageName)
							|| ServiceFragment.instance.gameList.get(j).appname.equals(installedApps.get(i).appName)) {
						GameInfoData gameinfo = ServiceFragment.instance.gameList.get(j);
						installedGames.add(gameinfo);
						// With a non-empty catalog signature differing from the installed one, an
						// equal version also counts: installed 5 against catalog 5 is added, but
						// not when signatures match. Otherwise only a strictly lower installed
						// versionCode counts.
						if (ServiceFragment.instance.gameList.get(j).signature != null
								&& !"".equals(ServiceFragment.instance.gameList.get(j).signature)) {
							if (!installedApps.get(i).signature.equals(ServiceFragment.instance.gameList.get(j).signature)) {
								if (installedApps.get(i).versionCode < ServiceFragment.instance.gameList.get(j).appversioncode) {
									updateList.add(gameinfo);

								} else if (installedApps.get(i).versionCode == ServiceFragment.instance.gameList.get(j).appversioncode) {
									// versionCode相同但签名不同时，也加入待更新列表
									updateList.add(gameinfo);
								}
							} else {
								if (installedApps.get(i).versionCode < ServiceFragment.instance.gameList.get(j).appversioncode) {
									updateList.add(gameinfo);
								}
							}
						} else {
							if (installedApps.get(i).versionCode < ServiceFragment.instance.gameList.get(j).appversioncode) {
								updateList.add(gameinfo);
							}
						}
					}
				}
			}

			((GameInfoAdapter) updateListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_mamager_gameUpdate:
			downloadTabSelected = false;
			clearIcon.setVisibility(View.GONE);
			updateTabText.setTextColor(getResources().getColor(R.color.about_title));
			updateLayout.setBackgroundColor(getResources().getColor(R.color.about_title));
			downloadTabText.setTextColor(getResources().getColor(R.color.down_mamager_text));

			downloadLayout.setBackgroundColor(getResources().getColor(R.color.white));
			downloadListView.setVisibility(View.GONE);
			updateListView.setVisibility(View.VISIBLE);

			// Normally the adapter from initViews is still set, so this only refreshes it.
			if (updateListView.getAdapter() == null) {
				updateAdapter = new GameInfoAdapter(this, updateList);
				updateListView.setAdapter(updateAdapter);
			}
			((GameInfoAdapter) updateListView.getAdapter()).notifyDataSetChanged();
			break;

		case R.id.down_mamager_gameDown:
			hasFinishedDownload = false;
			downloadTabSelected = true;
			clearIcon.setVisibility(View.VISIBLE);
			clearButton.setEnabled(true);
			updateTabText.setTextColor(getResources().getColor(R.color.down_mamager_text));
			updateLayout.setBackgroundColor(getResources().getColor(R.color.white));
			downloadTabText.setTextColor(getResources().getColor(R.color.about_title));
			downloadLayout.setBackgroundColor(getResources().getColor(R.color.about_title));
			downloadListView.setVisibility(View.VISIBLE);
			completeListView.setVisibility(View.VISIBLE);
			updateListView.setVisibility(View.GONE);
			// First opening of the tab adds not-stopped entries with complete code 2, skipping
			// ones already present by equals.
			if (downloadListView.getAdapter() == null) {
				for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
					if (!downInfoData.downGamelist.get(i).isstop) {
						if (2 == downInfoData.downGamelist.get(i).complete) {
							if (!downloadingList.contains(downInfoData.downGamelist.get(i))) {
								downloadingList.add(downInfoData.downGamelist.get(i));
							}
						}
					}
				}

				// Removes later duplicates in place, keeping the first of each equal pair;
				// filterList only records what has been seen.
				List<GameInfoData> filterList = new ArrayList<GameInfoData>();
				Iterator<GameInfoData> resultListI = downloadingList.iterator();

				while (resultListI.hasNext()) {
					GameInfoData status = resultListI.next();
					if (filterList.contains(status)) {
						resultListI.remove();
					} else {
						filterList.add(status);
					}
				}

				updateAdapter = new GameInfoAdapter(this, handler, downloadingList, updateList);
				downloadListView.setAdapter(updateAdapter);
			} else {
				// Later openings refill and rebuild only when downloadingList is empty, e.g. after
				// MsgReceiver removed its last entry; otherwise the existing adapter stays.
				if (downloadingList == null || downloadingList.size() == 0) {
					for (int i = 0; i < downInfoData.downGamelist.size(); i++) {
						if (!downInfoData.downGamelist.get(i).isstop) {
							if (2 == downInfoData.downGamelist.get(i).complete) {
								if (!downloadingList.contains(downInfoData.downGamelist.get(i))) {
									downloadingList.add(downInfoData.downGamelist.get(i));
								}
							}
						}
					}

					updateAdapter = new GameInfoAdapter(this, handler, downloadingList, updateList);
					downloadListView.setAdapter(updateAdapter);
				}

			}

			// completedList gets an adapter only once and is not refilled here, so it holds what
			// initViews sorted into it.
			if (completeListView.getAdapter() == null) {

				completeAdapter = new GameInfoAdapter(this, handler, completedList, updateList);
				completeListView.setAdapter(completeAdapter);
			}
			completeAdapter.notifyDataSetChanged();
			updateAdapter.notifyDataSetChanged();
			break;

		case R.id.down_manager_back:
			finish();
			break;
		case R.id.down_manager_delBtn:
			showClearDialog(StationDownManagerActivity.this);
			break;
		}
	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that created
	 * the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				Bundle bundle = msg.getData();
				// A what 5 message carries the game id as a string under "id" and the progress in
				// arg1; id must be a decimal integer or Integer.valueOf throws
				// NumberFormatException.
				String id = bundle.getString("id");
				int progress = msg.arg1;

				for (int i = 0; i < downloadingList.size(); i++) {
					if (downloadingList.get(i).id == Integer.valueOf(id)) {
						downloadingList.get(i).down_progress = progress;
					}
				}
				// An id with no match in downloadingList changes nothing, but the adapter is still
				// refreshed.
				updateAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

}
