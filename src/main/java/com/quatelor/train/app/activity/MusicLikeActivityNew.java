/*
 * Shows the user's favourite songs in a list, with every result handled by one main-thread
 * Handler. onCreate starts MusicPlayService and builds the helpers around messageHandler. It then
 * requests favourites through loginManager with loginCallback and registers the handler with
 * MusicPlayService. onResume starts a FavoriteLoadTask thread only when the Wi-Fi SSID contains
 * the configured cdwifi_name string. Replies arrive as messages: code 0 rebuilds likeMusicList
 * from JSON, code 7 stores a renewed sId and repeats the favourites request, and codes 35 to 37
 * open dialogs. onDestroy clears the service's handler reference so nothing is posted to a
 * destroyed activity.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LoginServiceUtil;
import com.quatelor.train.app.activity.util.MusicServiceUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.AppDownloadService;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐—收藏列表
 */
public class MusicLikeActivityNew extends Activity {
	
	private ListView musicListView;
	
	/**
	 * Passed to every getFavoritMusic call, both in onCreate and after a renewed session in
	 * message 7, so both requests report back through the same handler.
	 */
	LoginServiceUtil loginCallback;
	MusicLikeAdapter musicLikeAdapter;
	MusicServiceUtil loginManager;
	SharedPreferenceUtils dbHelper;// 会话数据存储
	DialogUtils tipDialogHelper;
	/** 多米客户端的下载地址（消息36/37带来） */
	String duomiUrl;
	
	boolean needReload = true;
	
	/** <收藏音乐列表> */
	List<Map<String,String>> likeMusicList;
	
	/**
	 * Created empty in onCreate; showSureDialog swaps in its own layout on each show, so it cannot
	 * be used before onCreate has run.
	 */
	Dialog sureDialog;
	/**
	 * Handler类实际逻辑处理
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The what codes are shared with the helpers and the service that post to this
			// handler; any code not listed here is ignored.
			switch (msg.what) {
			case 0://收藏列表查询成功
				findViewById(R.id.isNothing).setVisibility(View.GONE);
				// msg.obj must be JSON whose "favorite" value is an array:
				// {"favorite":[{"musicid":"5","mname":"A","singer":"B","mpath":"/a.mp3"}]} becomes
				// one row with id=5, music_name=A, singer_name=B, mpath=/a.mp3.
				String getListStr = msg.obj.toString();
				try {
					JSONObject mycollect = new JSONObject(getListStr);
					JSONArray favoriteArray = new JSONArray(mycollect.getString("favorite"));
					// The list is rebuilt on each load, so a reload does not repeat rows.
					likeMusicList.clear();
					for(int i = 0; i < favoriteArray.length(); i++){
						// Every entry needs all four keys; one missing key throws JSONException
						// and the catch below empties the whole list.
						JSONObject singleMusic = (JSONObject) favoriteArray.get(i);
						Map<String, String> singlemap = new HashMap<String, String>();
						singlemap.put("id", singleMusic.getString("musicid"));
						singlemap.put("music_name", singleMusic.getString("mname"));
						singlemap.put("singer_name", singleMusic.getString("singer"));
						singlemap.put("mpath",singleMusic.getString("mpath"));//路径
						likeMusicList.add(singlemap);
					}
					// An empty array shows the placeholder, and the adapter is notified in both
					// cases.
					if(likeMusicList.size() != 0){
						musicLikeAdapter.notifyDataSetChanged();
					}else{
						musicLikeAdapter.notifyDataSetChanged();
						findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// The list is emptied so that it matches the placeholder that is shown.
					likeMusicList.clear();
					musicLikeAdapter.notifyDataSetChanged();
					FileUtil.writeExceptionLog("JSON解析异常：\n", e);
					findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
					e.printStackTrace();
				}				
				break;
			// A failed query only shows the placeholder and leaves whatever rows were already
			// loaded.
			case 3://查询失败
				findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
				break;
			// Records a page-view action for /music/like, using the train number from the
			// launching intent's "trainno" extra.
			case 6://统计
				UserActionGame stat1 = new UserActionGame();
				stat1.setType("103");
				stat1.setPid("0");
				stat1.setPageurl("/music/like");
				stat1.setLocation(getIntent().getStringExtra("trainno"));
				stat1.setFlag("1");
				UserActionUtil.sendUserActionGame(MusicLikeActivityNew.this, stat1, 4);
			break;
			case 7://session失效，重新登陆
				// The login reply comes in the message Bundle under "Login_feedback", not in
				// msg.obj.
				String loginFeedback = msg.getData().getString("Login_feedback");
				try {
					// Only status 1 stores the new sId under "userinfo" and runs the login flow
					// again with the same callback. Other statuses do nothing.
					JSONObject result = new JSONObject(loginFeedback);
					int status = result.getInt("status");
					String data = result.getString("data");
					if(1 == status){
						JSONObject login_data = new JSONObject(data);
						dbHelper.saveStringValue("userinfo", 
								"sId", login_data.getString("sId"));
						loginManager.getFavoritMusic(loginCallback);
					}
				} catch (JSONException e){
					FileUtil.writeExceptionLog("JSON解析异常：\n", e);
					Toast.makeText(MusicLikeActivityNew.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
			break;
			case 8://登录失败
				Toast.makeText(MusicLikeActivityNew.this,"登录失败，请重新登录",Toast.LENGTH_SHORT).show();
			break;
			// Handled the same way as code 8.
			case 10:
				Toast.makeText(MusicLikeActivityNew.this,"登录失败，请重新登录",Toast.LENGTH_SHORT).show();
			break;
			case 11://刷新列表
				musicLikeAdapter.notifyDataSetChanged();
			break;
			case 30://wifi设置
				openWifiSettings();
			break;
			case 31://打开应用详情
				Intent intent = new Intent(MusicLikeActivityNew.this, AppInfoDetailActivity.class);
				intent.putExtra("id", "38");
				intent.putExtra("type", 2);
				startActivity(intent);
			break;
			case 35:
				// messageHandler is given to DialogUtils so that the dialog's buttons can report
				// back through this handler.
				tipDialogHelper.showDialog("您好，该音乐仅在连接@"
						+ getResources().getString(R.string.wifi_name_show)+"环境下播放", "去设置", "\t去下载多米", messageHandler);
			break;
			case 36:
				// Codes 36 and 37 behave the same way: both store the download address from
				// msg.obj and ask for confirmation without the showMM option.
				duomiUrl = (String) msg.obj;
				showSureDialog("确定下载多米客户端？", false);
			break;
			case 37:
				duomiUrl = (String) msg.obj;
				showSureDialog("确定下载多米客户端？", false);
			break;
			
			}
		};
	};
	/**
	 * 加载收藏列表
	 */
	private void loadFavorites() {
		// Each call starts a new thread, and nothing here stops a load that is already running.
		new Thread(new FavoriteLoadTask(MusicLikeActivityNew.this)).start();
	}
	/*
	 * wifi设置
	 */
	final void openWifiSettings() {
		Intent intent;
		// API level 11 and above open the general settings screen, and older levels go straight to
		// the wireless settings.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		startActivity(intent);
	}
	/**
	 * 初始化及实例化视图
	 */
	public void initViews() {
		// Created only once, so calling initViews again keeps the same dialog helper.
		if (tipDialogHelper == null) {
			tipDialogHelper = new DialogUtils(MusicLikeActivityNew.this);
		}
		View backLayout = findViewById(R.id.aboutBackLayout);
		backLayout.setOnClickListener(new BackClickListener(this));
		
		musicListView = (ListView) findViewById(R.id.music_listview);
		musicListView.setOnItemClickListener(new MusicItemClickListener(this));
	}
	/**
	 * 启动其它包名的apk
	 * @param adress 包名
	 */
	public void launchPackage(String adress){   
		PackageManager pm = this.getPackageManager();
		Intent intent = new Intent();
		// Any exception is swallowed; the activity starts the other app and finishes only when a
		// launch intent is found, and otherwise returns without leaving.
		try {
			intent = pm.getLaunchIntentForPackage(adress);
		} catch (Exception e) {
		}
		if (intent == null) {
			return;
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 启动下载服务，并开始下载
	 */
	public void startDownload(String mContext, String downloadFailType, String dialogType,String statFrom, String infoFrom, String musicId, String logPage){
		// The download service is started before the worker thread runs.
		startService(new Intent(this, AppDownloadService.class));
		// The arguments reach DownloadTask in a different order from this method's parameters, so
		// a caller must follow this method's signature.
		new Thread(new DownloadTask(MusicLikeActivityNew.this, 
				mContext, musicId, logPage, 
				dialogType, downloadFailType, infoFrom, statFrom )).start();
	}
	/**
	 * 显示确认对话框
	 */
	public void showSureDialog(String dialogMessage, boolean showMM){
		// show() comes first because the custom layout is then set on the dialog window, replacing
		// the empty AlertDialog content; the message view and OK button exist only after
		// setContentView.
		sureDialog.show();
		sureDialog.setCanceledOnTouchOutside(false);
		Window window = sureDialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		
		TextView dialogMessageText_Sure = (TextView)window.findViewById(R.id.dialogMessage_sure);
		dialogMessageText_Sure.setText(dialogMessage);
		Button nowDown = (Button) window.findViewById(R.id.dialogbtn_ok_sure);
		// The showMM flag is passed on to the OK button's listener.
		nowDown.setOnClickListener(new NowClickListener(this, showMM));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.music_like_layout);
		startService(new Intent(this, MusicPlayService.class));
		
		likeMusicList = new ArrayList<Map<String,String>>();//收藏音乐列表
		
		dbHelper = new SharedPreferenceUtils(this);
		
		// The helper gets messageHandler and posts its results to it.
		loginManager = new MusicServiceUtil(this, messageHandler);
		
		// Must run before setAdapter, because it looks up musicListView.
		initViews();
		
		loginCallback = new LoginServiceUtil(this, messageHandler );
		
		// messageHandler runs on the main thread, so no reply can be handled before onCreate
		// returns and the adapter below exists.
		loginManager.getFavoritMusic( loginCallback );
		
		musicLikeAdapter = new MusicLikeAdapter(this);
		
		musicListView.setAdapter(musicLikeAdapter);

		sureDialog = new AlertDialog.Builder(this)
	    .create();
		//注册服务回调
		MusicPlayService.setFavoriteListHandler(messageHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String cur_wifi = new NetWorkUtils().getWifiSSID(MusicLikeActivityNew.this);
		// The SSID must be non-null, non-empty and contain the configured name; on any other
		// network the list is not reloaded on resume.
		if (!"".equals( cur_wifi ) && ( cur_wifi != null ) && cur_wifi.contains( getResources().getString( R.string.cdwifi_name ))) {
			needReload = true;//就绪状态可以加载
			loadFavorites();//获取收藏列表
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the service stops holding or posting to this
		// activity's handler.
		MusicPlayService.setFavoriteListHandler(null);
		super.onDestroy();
	}
}
