/*
 * Shows two task lists and the user's task points, each filled by an asynchronous request whose
 * reply arrives on mHandler. onCreate builds both lists, shows a waiting dialog and calls
 * reloadData. Each reply is JSON text in msg.obj: it refills the matching list in place or updates
 * the points label. A tap on a row goes through toTask, which picks the screen to open from the
 * task's fields.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TaskListUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.adapter.AchievementTaskListAdapter;
import com.quatelor.train.app.game.adapter.TodayTaskListAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task list: today's tasks (TaskListUtil.getTodayTaskData, 10003/10004) and achievement tasks
 * (getTaskListData, 10005/10006), with the user's task points (TrainOnlineUserUtils.getTaskPoints,
 * 10008/10009). Screens opened from a task carry actionpage "taskList" and the taskid, and report
 * back through intance: finishTask (TaskListUtil.finishTask, 100010) and reloadData (after a login
 * or logout).
 */
public class TaskListActivity extends BaseActivity {

	/**
	 * Cleared in onDestroy only while it still points at this screen, so an older instance being
	 * destroyed never wipes a newer one.
	 */
	public static TaskListActivity intance = null;

	private static final int TODAY_TASK_SUCCESS = 10003;
	private static final int TODAY_TASK_FAILT = 10004;
	private static final int TASK_LIST_SUCCESS = 10005;
	private static final int TASK_LIST_FAILT = 10006;
	private static final int TASK_POINTS_SUCCESS = 10008;
	private static final int TASK_POINTS_FAILT = 10009;
	private static final int FINISH_TASK_SUCCESS = 100010;

	private List<HashMap<String, String>> todayList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> achievementList = new ArrayList<HashMap<String, String>>();
	private TodayTaskListAdapter todayAdapter;
	private AchievementTaskListAdapter achievementAdapter;
	private ListView todayListView, achievementListView;
	private TextView pointsTv;
	private TaskListUtil taskListUtil;
	private TrainOnlineUserUtils userUtils;

	/**
	 * Created in a field initializer of the activity, so it uses the main looper and may touch
	 * views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, success or failure, so the waiting dialog goes away on the
			// first reply rather than after all of them.
			cancelWaitingDialog();
			switch (msg.what) {
			case TODAY_TASK_SUCCESS:
				// msg.obj must be the reply text as a String; the list is refilled before the
				// adapter is told about it.
				fillList(todayList, (String) msg.obj);
				todayAdapter.notifyDataSetChanged();
				break;
			case TASK_LIST_SUCCESS:
				fillList(achievementList, (String) msg.obj);
				achievementAdapter.notifyDataSetChanged();
				break;
			case TASK_POINTS_SUCCESS:
				showPoints((String) msg.obj);
				break;
			case FINISH_TASK_SUCCESS:
				// A task was done on another screen: its points and state are fetched again.
				reloadData();
				break;
			case TODAY_TASK_FAILT:
			case TASK_LIST_FAILT:
			case TASK_POINTS_FAILT:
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
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE lays the content out beneath the status bar,
			// and the transparent color set below lets it show through.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.task_list);
		intance = this;

		pointsTv = (TextView) findViewById(R.id.task_pointsTv);
		todayListView = (ListView) findViewById(R.id.task_today_listview);
		achievementListView = (ListView) findViewById(R.id.task_achievement_listview);
		todayAdapter = new TodayTaskListAdapter(this, todayList);
		achievementAdapter = new AchievementTaskListAdapter(this, achievementList);
		todayListView.setAdapter(todayAdapter);
		achievementListView.setAdapter(achievementAdapter);
		// Both lists hand the tapped row's map to toTask, looking the row up by position in the
		// list that was given to the adapter.
		todayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toTask(todayList.get(position));
			}
		});
		achievementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toTask(achievementList.get(position));
			}
		});

		taskListUtil = new TaskListUtil(this, mHandler);
		userUtils = new TrainOnlineUserUtils(this, mHandler);
		showWaitingDialog(this, true);
		reloadData();

		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/task/index");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	/**
	 * Fetches both task lists and the task points again.
	 */
	public void reloadData() {
		// Both list requests use the same URL and a null second argument; they differ only in the
		// method called, and their replies come back under different message codes.
		TaskListUtil.getTodayTaskData(Constants.TASK_LIST_URL, null, mHandler, this);
		TaskListUtil.getTaskListData(Constants.TASK_LIST_URL, null, mHandler, this);
		// Points are requested only when logged in; otherwise 0 is shown at once and just two
		// replies come back.
		if (TrainOnlineLoginUtils.isUserLogin(this)) {
			userUtils.getTaskPoints();
		} else {
			pointsTv.setText("0");
		}
	}

	/**
	 * Reports a task done on another screen (taskid, the item's id, type); a success reloads the
	 * list.
	 */
	public void finishTask(String taskid, String id, int type) {
		// taskListUtil was built with mHandler, so its reply lands in the switch above, where
		// FINISH_TASK_SUCCESS calls reloadData.
		taskListUtil.finishTask(taskid, id, type);
	}

	/**
	 * data is a JSON array of tasks, or an object holding it under "list"; every field of a task
	 * is kept as a string.
	 */
	private void fillList(List<HashMap<String, String>> list, String data) {
		// Cleared first, so empty data leaves an empty list, while a parse error part way keeps
		// the rows added before it.
		list.clear();
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			JSONArray array;
			// A leading [ after trimming selects the bare-array form; otherwise the data must be
			// an object, for example {"list":[{"id":"3"}]}, which gives one row with id "3".
			if (data.trim().startsWith("[")) {
				array = new JSONArray(data);
			} else {
				array = new JSONObject(data).getJSONArray("list");
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString turns numbers into text, so {"complete":1} is stored as "1", the
					// form toTask compares against.
					map.put(key, item.getString(key));
				}
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPoints(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// Points are shown only when status is 1; data is read as a string and parsed a second
			// time.
			if (1 == json.getInt("status")) {
				JSONObject data = new JSONObject(json.getString("data"));
				// points is used first, then point, then "0"; for example, data {"point":12} shows
				// 12.
				pointsTv.setText(data.has("points") ? data.getString("points") : data.optString("point", "0"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the screen where a task not yet done is done. Without a login, the login screen is
	 * opened; it reloads this list afterwards. actiontype 1 is a game, 21 the live videos; other
	 * tasks with an actionurl open that page.
	 */
	private void toTask(HashMap<String, String> task) {
		// A task whose complete field is "1" is ignored, so tapping it opens nothing.
		if ("1".equals(task.get("complete"))) {
			return;
		}
		Intent intent = new Intent();
		// These extras are set before any branch, so every target, the login screen included,
		// receives actionpage, taskid and actionid.
		intent.putExtra("actionpage", "taskList");
		intent.putExtra("taskid", task.get("id"));
		intent.putExtra("actionid", task.get("actionid"));
		if (!TrainOnlineLoginUtils.isUserLogin(this)) {
			intent.setClass(this, TrainOnlineAccountLoginActivity.class);
			startActivity(intent);
			return;
		}
		String actiontype = task.get("actiontype");
		if ("1".equals(actiontype)) {
			intent.setClass(this, TrainOnlineGameIndexActivity.class);
			intent.putExtra("type", 1);
		} else if ("21".equals(actiontype)) {
			intent.setClass(this, LiveVideoListActivity.class);
		} else if (!TextUtils.isEmpty(task.get("actionurl"))) {
			// Reached by any other actiontype with a non-empty actionurl; for example, actiontype
			// 5 with a URL opens that page under the task's title.
			intent.setClass(this, TrainOnlineListActivity.class);
			intent.putExtra("URL", task.get("actionurl"));
			intent.putExtra("title", task.get("title"));
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * Takes a View so it can serve as an android:onClick handler; it behaves like the back key.
	 */
	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}
}
