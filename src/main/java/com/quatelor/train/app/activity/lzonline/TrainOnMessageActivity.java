/*
 * Loads the system and comment message lists from per-phone storage through UserDataManager, then
 * counts the unread entries (any entry whose "isRead" is not "yes") and shows those counts as tab
 * badges. Tapping a row marks it read, writes the whole list back to storage, lowers the matching
 * count and opens a detail screen. The static instance and the public mHandler let other code
 * reach this open screen. Handler message 1001 only redraws the badges from the current counts.
 * Message 1002 reloads both lists from storage without recounting them.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.UserDataManager;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.CommentMsgListAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Message centre: the system messages and the comment messages that TrainOnlineMessageService
 * stores per user (prefs "sysMsgData" / "commentMsgData", key "msgContent" + phone). While this
 * screen is open the service counts new unread messages in sysNotReadCount/commentNotReadCount
 * and posts 1001 (unread counts changed) and 1002 (stored lists changed) to mHandler.
 */
public class TrainOnMessageActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
	 * destroying an older screen cannot clear a newer one.
	 */
	public static TrainOnMessageActivity instance = null;

	private static final int UPDATE_NOTREAD = 1001;
	private static final int UPDATE_LIST = 1002;

	/**
	 * Rebuilt from the lists only in onCreate; within this file they otherwise change only through
	 * the click handlers' decrements, which stop at zero.
	 */
	public int sysNotReadCount = 0;
	public int commentNotReadCount = 0;
	public BaseAdapter sysAdapter;
	private CommentMsgListAdapter commentAdapter;

	/**
	 * loadData refills these same objects instead of replacing them; they are the references that
	 * were passed to the adapters.
	 */
	private LinkedList<HashMap<String, String>> sysList = new LinkedList<HashMap<String, String>>();
	private LinkedList<HashMap<String, String>> commentList = new LinkedList<HashMap<String, String>>();

	private ListView sysListView, commentListView;
	private LinearLayout sysTabBtn, commentTabBtn;
	private TextView sysTabTv, commentTabTv, sysCountTv, commentCountTv, emptyTv;
	private String phoneStr = "";
	/** 1 system messages, 2 comment messages. */
	private int currentTab = 1;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_NOTREAD:
				showNotReadCount();
				break;
			// A reload does not call countNotRead, so the badge counts stay as they are until an
			// UPDATE_NOTREAD message arrives.
			case UPDATE_LIST:
				loadData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.trainon_message);

		sysListView = (ListView) findViewById(R.id.message_sys_listview);
		commentListView = (ListView) findViewById(R.id.message_comment_listview);
		sysTabBtn = (LinearLayout) findViewById(R.id.message_sys_tabBtn);
		commentTabBtn = (LinearLayout) findViewById(R.id.message_comment_tabBtn);
		sysTabTv = (TextView) findViewById(R.id.message_sys_tabTv);
		commentTabTv = (TextView) findViewById(R.id.message_comment_tabTv);
		sysCountTv = (TextView) findViewById(R.id.message_sys_countTv);
		commentCountTv = (TextView) findViewById(R.id.message_comment_countTv);
		emptyTv = (TextView) findViewById(R.id.message_emptyTv);
		sysTabBtn.setOnClickListener(this);
		commentTabBtn.setOnClickListener(this);

		// Read once per creation; every storage key below is "msgContent" followed by this phone.
		phoneStr = new SharedPreferenceUtils(this).getValue("userinfo", "phoneStr", "");
		sysAdapter = new SysMsgListAdapter(this, sysList);
		commentAdapter = new CommentMsgListAdapter(this, commentList);
		sysListView.setAdapter(sysAdapter);
		commentListView.setAdapter(commentAdapter);

		sysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> item = sysList.get(position);
				// Only an unread entry is marked, saved and counted down; tapping an entry already
				// read just opens its detail.
				if (!"yes".equals(item.get("isRead"))) {
					item.put("isRead", "yes");
					// The whole list is written back so the read mark survives the next loadData,
					// which reads from storage.
					UserDataManager.saveDatas(TrainOnMessageActivity.this, "sysMsgData", "msgContent" + phoneStr, sysList);
					// Math.max keeps the badge from going negative; for example, a count already
					// at 0 stays 0 even when an unread entry is tapped.
					sysNotReadCount = Math.max(0, sysNotReadCount - 1);
					showNotReadCount();
					sysAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(TrainOnMessageActivity.this, SysMsgDetailActivity.class);
				intent.putExtra("msgDetailContent", item.get("content"));
				intent.putExtra("msgDetailTime", item.get("time"));
				intent.putExtra("msgDetailTitle", item.get("title"));
				startActivity(intent);
			}
		});
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same read handling as the system list, but saves under "commentMsgData"
				// and opens the post's comment page with its id and both name fields.
				HashMap<String, String> item = commentList.get(position);
				if (!"yes".equals(item.get("isRead"))) {
					item.put("isRead", "yes");
					UserDataManager.saveDatas(TrainOnMessageActivity.this, "commentMsgData", "msgContent" + phoneStr, commentList);
					commentNotReadCount = Math.max(0, commentNotReadCount - 1);
					showNotReadCount();
					commentAdapter.notifyDataSetChanged();
				}
				Intent intent = new Intent(TrainOnMessageActivity.this, TrainOnlineCommentActivity.class);
				intent.putExtra("id", item.get("id"));
				intent.putExtra("nickName", item.get("userName"));
				intent.putExtra("username", item.get("username"));
				startActivity(intent);
			}
		});

		// instance is published only after the adapters and views exist, because handler messages
		// call loadData and showNotReadCount, which use them.
		instance = this;
		loadData();
		// countNotRead must run after loadData because it scans the lists that loadData has just
		// filled.
		countNotRead();
		// Selecting the tab here also sets the empty text, which depends on both the current tab
		// and the loaded lists.
		selectTab(1);

		// Sends one page-view report for "/message/index" with code 5 each time the screen is
		// created.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/message/index");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	/**
	 * Reloads both lists from what the message service stored for the logged-in phone.
	 */
	private void loadData() {
		sysList.clear();
		sysList.addAll(UserDataManager.getDatas(this, "sysMsgData", "msgContent" + phoneStr));
		commentList.clear();
		commentList.addAll(UserDataManager.getDatas(this, "commentMsgData", "msgContent" + phoneStr));
		sysAdapter.notifyDataSetChanged();
		commentAdapter.notifyDataSetChanged();
		showEmpty();
	}

	private void countNotRead() {
		sysNotReadCount = 0;
		for (HashMap<String, String> item : sysList) {
			if (!"yes".equals(item.get("isRead"))) {
				sysNotReadCount++;
			}
		}
		commentNotReadCount = 0;
		for (HashMap<String, String> item : commentList) {
			if (!"yes".equals(item.get("isRead"))) {
				commentNotReadCount++;
			}
		}
		showNotReadCount();
	}

	private void showNotReadCount() {
		// A count of 3 shows "3" on a visible badge, while 0 hides the badge.
		sysCountTv.setText(String.valueOf(sysNotReadCount));
		sysCountTv.setVisibility(sysNotReadCount > 0 ? View.VISIBLE : View.GONE);
		commentCountTv.setText(String.valueOf(commentNotReadCount));
		commentCountTv.setVisibility(commentNotReadCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void showEmpty() {
		// The empty text follows only the tab being shown; for example, with no system messages
		// but some comments, it appears only on tab 1.
		boolean empty = currentTab == 1 ? sysList.isEmpty() : commentList.isEmpty();
		emptyTv.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	private void selectTab(int tab) {
		// Switching tabs changes only visibility and colours; it neither reloads nor recounts the
		// lists.
		currentTab = tab;
		sysListView.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
		commentListView.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
		sysTabTv.setTextColor(tab == 1 ? Color.parseColor("#FF6A00") : Color.parseColor("#666666"));
		commentTabTv.setTextColor(tab == 2 ? Color.parseColor("#FF6A00") : Color.parseColor("#666666"));
		showEmpty();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_sys_tabBtn:
			selectTab(1);
			break;
		case R.id.message_comment_tabBtn:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
