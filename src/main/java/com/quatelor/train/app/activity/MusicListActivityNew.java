/*
 * Shows the playlist that MusicPlayService exposes through static methods, and lets the user clear
 * it. onCreate starts the service, reads the service's map and id list, builds the views, and
 * hands both collections to PlaylistAdapter. It then scrolls to the playing track and registers
 * messageHandler with the service. onResume starts a PlaylistLoadTask thread only on the
 * configured Wi-Fi. Message 0 reads both collections from the service again and refreshes the
 * adapter, and onDestroy clears the service's reference to the handler.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.game.adapter.PlaylistAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.List;
import java.util.Map;

/**
 * 音乐列表页
 */
public class MusicListActivityNew extends Activity implements View.OnClickListener{
	private ListView musicListView;
	private TextView titleView;
	
	private View backLayout,deleteLayout;
	/**
	 * Stays -1 when the playing id is not in musicIds, because indexOf returns -1 for a missing
	 * value.
	 */
	private int selectedIndex = 0; //当前选中的音乐
	
	PlaylistAdapter playlistAdapter;
	
	boolean needReload = true;
	
	/** 与播放服务共享的播放列表 */
	Map<Integer, Map<String,String>> playlistMap;
	/** 与播放服务共享的播放序列 */
	List<Integer> musicIds;
	
	/**
	 * Handler类实际逻辑处理
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://有新的播放列表
				// The adapter keeps the collections it was built with; these fields are read again
				// mainly for the size check below.
				playlistMap = MusicPlayService.getMusicList();
				musicIds = MusicPlayService.getMusicIdList();
				
				playlistAdapter.notifyDataSetChanged();
				// Only a non-empty list is shown again; an empty one leaves the current visibility
				// unchanged.
				if( 0 < musicIds.size() ){
					musicListView.setVisibility(View.VISIBLE);
					findViewById(R.id.isNothing).setVisibility(View.GONE);
				}
				break;
			case 6://统计
				UserActionGame stat1 = new UserActionGame();
				stat1.setType("103");
				stat1.setPid("0");
				stat1.setPageurl("/music/playlist");
				stat1.setLocation(getIntent().getStringExtra("trainno"));
				stat1.setFlag("1");
				UserActionUtil.sendUserActionGame(MusicListActivityNew.this, stat1, 4);// 统计
			break;
			
			}
		};
	};
	/**
	 * 加载播放列表
	 */
	private void loadPlaylist() {
		// A new thread is started on every qualifying resume.
		new Thread(
			new PlaylistLoadTask(MusicListActivityNew.this)
		).start() 
		;
	}
	
	/**
	 * 初始化及实例化视图
	 */
	public void initViews() {
		backLayout = findViewById(R.id.aboutBackLayout);
		backLayout.setOnClickListener(new ListBackClickListener(this));
		deleteLayout = findViewById(R.id.aboutDeleteLayout);
		deleteLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_name);
		musicListView = (ListView) findViewById(R.id.music_listview);
		musicListView.setOnItemClickListener(
			new ListItemClickListener( MusicListActivityNew.this )
		);		
		// Reads musicIds, so onCreate must fill that field before calling initViews.
		if( 0 == musicIds.size() ){
			musicListView.setVisibility(View.GONE);
			findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutDeleteLayout://清空播放列表
			// The list is shown again when a new non-empty playlist arrives.
			MusicPlayService.clearMusicList();
			// Only the view is hidden; the adapter is not notified here.
			musicListView.setVisibility(View.GONE);
			findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
		break;
		default:
		break;
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		startService(new Intent(this, MusicPlayService.class));
		setContentView(R.layout.music_list_layout);
		
		playlistMap = MusicPlayService.getMusicList();
		musicIds = MusicPlayService.getMusicIdList();
		
		initViews();

		playlistAdapter = new PlaylistAdapter(this, playlistMap, musicIds);
		musicListView.setAdapter(playlistAdapter);
		
		// A playingId of -1 means no track is playing; with ids [7, 3, 9] and playingId 3, indexOf
		// gives 1 and the list scrolls to the second row.
		if( -1 < MusicPlayService.playingId ){//有正在播放的歌曲时定位到该歌曲
			selectedIndex = musicIds.indexOf( MusicPlayService.playingId );
			musicListView.setSelection( selectedIndex );
		}
		//注册服务回调
		MusicPlayService.setListHandler(messageHandler);
	}
	@Override
	protected void onPause(){
		super.onPause();
		needReload = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断连接的是否是指定热点
		String cur_wifi = new NetWorkUtils().getWifiSSID( MusicListActivityNew.this );
		// The SSID must be non-null, non-empty and contain the configured name before the playlist
		// is reloaded.
		if (!"".equals( cur_wifi ) && ( cur_wifi != null ) && cur_wifi.contains( getResources().getString( R.string.cdwifi_name ))) {
			needReload = true;
			loadPlaylist();//获取播放列表
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the service no longer posts to this activity.
		MusicPlayService.setListHandler(null);
		super.onDestroy();
	}
}
