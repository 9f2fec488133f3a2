/*
 * Loads a list of records from the server and shows it in a ListView. On creation it binds an
 * empty list to a DrawRecordListAdapter, then requests Constants.GETDRAWRECORDINFOS with no
 * parameters through WxentrayUtil.getData. When handler receives the success code, it parses the
 * reply as a JSON array and turns each object into a map from key to string. These maps go into
 * the same list the adapter holds, so notifyDataSetChanged is enough to show the new rows.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.adapter.DrawRecordListAdapter;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录界面
 */
public class DrawRecordActivity extends Activity {
	/**
	 * The adapter holds this same list object; rows are added to it in place and the list is never
	 * replaced, so the adapter sees each addition.
	 */
	private List<Map<String, String>> list;
	private ListView listView;
	private DrawRecordListAdapter adapter;
	/**
	 * Result codes passed to WxentrayUtil.getData, which must match the cases in handler.
	 */
	private static final int GETDATASUCCESS = 1001;
	private static final int GETDATAFAIL = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_draw_record);
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		// initView must run first, because initData sets the adapter on listView.
		initView();
		initData();
	}

	private void initData() {
		list = new LinkedList<>();
		adapter = new DrawRecordListAdapter(this, list);
		listView.setAdapter(adapter);
		// An empty map means the request carries no parameters.
		Map<String, String> param = new HashMap<String, String>();
		WxentrayUtil.getData(Constants.GETDRAWRECORDINFOS, param, handler, this, GETDATASUCCESS, GETDATAFAIL);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.draw_record_listview);
	}

	// 返回
	public void goBack(View v) {
		onBackPressed();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETDATASUCCESS:
				// obj is the reply's "data": an array of records (money, ctime, status, ...)
				try {
					// msg.obj must be the reply's JSON array text; anything else throws into the
					// catch, which only prints the error and leaves the list view unrefreshed.
					JSONArray array = new JSONArray((String) msg.obj);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						Iterator<String> keys = item.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// optString turns every value into text, so a numeric field such as
							// 12.5 is stored as "12.5".
							map.put(key, item.optString(key));
						}
						list.add(map);
					}
					// A single notify after the loop refreshes all the appended rows at once.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GETDATAFAIL:
				// A failed request changes nothing, and the list stays empty.
				break;
			}
		};
	};
}
