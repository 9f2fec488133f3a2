/*
 * Lets the user choose travellers from the shared TrainOnlineOrderEditActivity.list, shown through
 * a static PersonsInfoAdapter. On creation every Person is cloned into backupList. Pressing back
 * restores the list from that copy and discards the changes. The sure button finishes without
 * restoring, so the changes stay. Adding a person opens AddPersonActivity, and onResume refreshes
 * the adapter when needRefresh is set and the list is not empty.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.game.adapter.PersonsInfoAdapter;
import com.quatelor.train.app.pojo.Person;
import com.quatelor.train.app.util.GetUserInfo;

import java.util.ArrayList;

public class SelectPersonActivity extends Activity {
	
	private ListView listView;
	public static PersonsInfoAdapter adapter;
	public static SelectPersonActivity instance = null;
	public static boolean needRefresh;
	public static ArrayList<Person> backupList;//备份list
	public TextView select_person_sure_tv;
	public LinearLayout sureLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_select_user);
		//然后调整titleLayout的高度
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams param = titleLayout.getLayoutParams();
			param.height = titleHight;
			titleLayout.setLayoutParams(param);
		}
		init();
		// adapter is created inside init, so init has to come first.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void init() {
		needRefresh = true;
		instance = this;
		select_person_sure_tv = (TextView) findViewById(R.id.select_person_sure_tv);
		sureLayout = (LinearLayout) findViewById(R.id.sureLayout);
		// The confirm control starts grey and not clickable.
		select_person_sure_tv.setTextColor(Color.GRAY);
		sureLayout.setClickable(false);
		listView = (ListView) findViewById(R.id.persons_info_listview);
		// The adapter wraps the same list object as the order screen, so edits made anywhere
		// appear after notifyDataSetChanged.
		adapter = new PersonsInfoAdapter(this, TrainOnlineOrderEditActivity.list);
		findViewById(R.id.add_person_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SelectPersonActivity.this, AddPersonActivity.class);
				startActivity(intent);
			}
		});
		
		//备份TrainOnlineOrderEditActivity.list
		backupList = new ArrayList<Person>();
		for (Person person : TrainOnlineOrderEditActivity.list) {
			backupList.add(person.clone());
		}
		
	}
	
	public void addPerson(View v){
		Intent intent = new Intent();
		intent.setClass(this, AddPersonActivity.class);
		startActivity(intent);
	}
	public void sureClick(View v){
		this.finish();
	}
	public void goBack(View v){
		this.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty list skips the refresh, and any earlier rows stay as drawn.
		if (needRefresh && TrainOnlineOrderEditActivity.list.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Clearing and refilling keeps the same list object that the adapter and the order screen
		// already hold, rather than assigning a new one.
		TrainOnlineOrderEditActivity.list.clear();
		TrainOnlineOrderEditActivity.list.addAll(backupList);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the registered instance clears the static references, so an older instance's
		// destroy cannot null a newer adapter.
		if (instance == this) {
			instance = null;
			adapter = null;
		}
	}
}
