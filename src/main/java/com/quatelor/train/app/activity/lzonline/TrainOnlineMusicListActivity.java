/*
 * Shows MusicPlayService's current play queue. It reads the service's id-to-info map and its
 * ordered id list, passes both to MusicListAdapter, and scrolls to the track that is playing.
 * Tapping the track the caller passed as "musicId" returns result 20. Tapping any other track
 * replaces the running player with a new one. Either way, this screen then finishes. mHandler is
 * registered with the service so message 0 reloads the queue, and the delete button clears the
 * queue after the user confirms.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.game.adapter.MusicListAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 播放列表
 */
public class TrainOnlineMusicListActivity extends Activity implements OnClickListener{

	private ListView music_listview;
	private List<Integer> musicIdList;
	
	private int playingIndex = 0;
	/**
	 * 0 means the caller passed no track. The row click compares against this value only when it
	 * is non-zero.
	 */
	private int musicId = 0;
	private MusicListAdapter adapter;
	private Map<Integer, Map<String, String>> music_infos;
	private View aboutBackLayout;
	private TextView title_name;
	private View aboutDeleteLayout;
	private AlertDialog dialog;
	private Map<Integer, Map<String, String>> tempMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除默认Title    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= 21) { //Lollipop 也就是是5.0
			Window window = getWindow();
			// clear the translucent status and navigation flags:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// finally change the color
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.music_list_layout);
		
		if(titleHight>0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		//启动服务
		startService(new Intent(this, MusicPlayService.class));

		// Read before init, because init checks musicIdList to decide whether to show the empty
		// view.
		music_infos = MusicPlayService.getMusicList();
		musicIdList = MusicPlayService.getMusicIdList();
		init();

		musicId = getIntent().getIntExtra("musicId", 0);

		adapter = new MusicListAdapter(this, music_infos, musicIdList);
		music_listview.setAdapter(adapter);

		if (MusicPlayService.playingId >= 0) {
			// Maps the playing id to its row. For example, ids [5, 9, 12] with playingId 9 give
			// index 1, so the list scrolls to the second row.
			playingIndex = musicIdList.indexOf(MusicPlayService.playingId);
			music_listview.setSelection(playingIndex);
		}

		MusicPlayService.setListHandler(mHandler);
		
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("0");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/music/list");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MusicPlayService.setListHandler(null);
		// Drops messages already queued, so case 0 never touches the adapter after this activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UserActionGame userActionGame = new UserActionGame();
		// Reports "/music/playlist", while onCreate reports "/music/list" with type and pid "0".
		userActionGame.setPageurl("/music/playlist");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	public void init() {

		aboutBackLayout = findViewById(R.id.aboutBackLayout);

		aboutBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TrainOnlineMusicListActivity.this.finish();
			}
		});
		aboutDeleteLayout = findViewById(R.id.aboutDeleteLayout);
		aboutDeleteLayout.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);

		music_listview = (ListView) findViewById(R.id.music_listview);

		music_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// If the caller passed musicId 9 and row 9 is tapped, result code 20 with id 9
				// goes back to the caller and no new player is started.
				if(musicId!=0&&musicId==musicIdList.get(position)){
					Intent data=new Intent();
					data.putExtra("id", (Serializable) musicIdList.get(position));
					setResult(20, data);
				}else{
					// Finishes the player screen that is already open, if there is one, before
					// starting a new one for the tapped track.
					if(TrainOnlinePlayMusicActivity.instance != null){
						TrainOnlinePlayMusicActivity.instance.finish();
					}
					
					Intent i = new Intent(TrainOnlineMusicListActivity.this, TrainOnlinePlayMusicActivity.class);
					i.putExtra("id", (Serializable) musicIdList.get(position));
					i.putExtra("trainno", getIntent().getStringExtra("trainno"));
					i.putExtra("newMusic", true);
					TrainOnlineMusicListActivity.this.startActivity(i);
				}
				TrainOnlineMusicListActivity.this.finish();
			}
		});
		
		// An empty queue hides the list and shows the empty view at once.
		if(musicIdList.size()==0){
			music_listview.setVisibility(View.GONE);
			findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Fetches both collections from the service again, then asks the adapter to
				// redraw.
				music_infos = MusicPlayService.getMusicList();
				musicIdList = MusicPlayService.getMusicIdList();
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutDeleteLayout:
			// The dialog is kept in a field so the confirm listener can dismiss it. Confirming
			// clears the service queue and switches the screen to the empty view.
			dialog = new DialogUtils().getConfigDialog(this, "是否清空播放列表", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicPlayService.clearMusicList();
					music_listview.setVisibility(View.GONE);
					findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			});
			break;
		}
	}
}
