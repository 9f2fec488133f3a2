/*
 * Shows the signed-in user's favourite music and lets them play it or clear it. onCreate starts
 * MusicPlayService and asks musicServiceUtil for the favourites; replies come back on mHandler,
 * which parses the JSON into musicList, and MusicLikeAdapter draws those rows. Tapping a row hands
 * the whole list to MusicPlayService and opens the player activity. The isSetting flag sets what
 * the two dialog replies, messages 30 and 31, mean: false means confirm or cancel clearing the
 * list, true means open settings or an app detail page. mHandler is registered with
 * MusicPlayService for the life of the activity and removed in onDestroy.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.util.LoginServiceUtil;
import com.quatelor.train.app.activity.util.MusicServiceUtil;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.CheckInstallUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-我的喜欢列表
 */
public class TrainOnlineMusicLikeActivity extends Activity {

	private LinearLayout deleteBtn;
	private ListView music_listview;
	/**
	 * Each row is a map with keys "id", "music_name", "singer_name" and "mpath". It is filled by
	 * mHandler and read directly by the adapter.
	 */
	private List<Map<String, String>> musicList;
	
	private MusicLikeAdapter adapter;
	private LoginServiceUtil loginServiceUtil;
	private MusicServiceUtil musicServiceUtil;
	private SharedPreferenceUtils sharedPreferenceUtils;
	private DialogUtils dialogUtils;

	/**
	 * Reused by updateDialog, which only builds a new one when this is null.
	 */
	private Dialog alertDialog;
	/**
	 * Matches the first case in mHandler, so a reply with what == 0 is treated as the favourites
	 * JSON.
	 */
	public static final int GET_LIST_SUCCESS = 0;
	/**
	 * True means the dialog buttons mean settings or app detail. The clear button sets it false,
	 * and each handled reply sets it back to true.
	 */
	private boolean isSetting = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除默认Title    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays 0 on API 21 and above, where the layout draws behind a transparent status bar.
		// Only older versions get the explicit title height applied below.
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
		// Must come before any findViewById call in this class, including the title resize just
		// below and the lookups in initView.
		setContentView(R.layout.music_like_layout);
		
		if(titleHight>0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}

		//启动服务
		startService(new Intent(this, MusicPlayService.class));
		musicList = new ArrayList<Map<String,String>>();
		
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
		musicServiceUtil = new MusicServiceUtil(this, mHandler);
		
		initView();
		
		// Reports a visit to "/music/like" with type and pid "0". onResume always follows onCreate
		// and sends a second report with only the page URL, so a fresh open records two reports.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("0");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/music/like");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);

		loginServiceUtil = new LoginServiceUtil(this, mHandler);
		// The list arrives later through mHandler. loginServiceUtil is passed in so the same
		// handler can get the login reply (case 7), which repeats this request.
		musicServiceUtil.getFavoritMusic(loginServiceUtil);
		adapter = new MusicLikeAdapter();
		music_listview.setAdapter(adapter);

		alertDialog = new AlertDialog.Builder(TrainOnlineMusicLikeActivity.this).create();
		// Lets the service post to this handler, for example message 11 to redraw the highlighted
		// row. onDestroy clears this registration again.
		MusicPlayService.setFavoriteListHandler(mHandler);
		
		deleteBtn = (LinearLayout) findViewById(R.id.musicLike_DelBtn);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the meaning of the dialog replies: case 30 will delete the favourites
				// and case 31 will just cancel.
				isSetting = false;
				dialogUtils.showDialogBtn("是否清空喜欢列表", "确定", "取消", mHandler);
			}
		});
	}

	/**
	 * Replaces the dialog that updateDialog shows and reuses.
	 */
	public void setAlertDialog(Dialog alertDialog1) {
		this.alertDialog = alertDialog1;
	}

	@Override
	protected void onResume() {
		super.onResume();

		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/music/like");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	public void initView() {
		// Created only once, so calling initView again keeps the same DialogUtils instance.
		if (dialogUtils == null) {
			dialogUtils = new DialogUtils(this);
		}
		
		View aboutBackLayout = findViewById(R.id.aboutBackLayout);
		aboutBackLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				TrainOnlineMusicLikeActivity.this.finish();
			}
			
		});
		
		
		music_listview = (ListView) findViewById(R.id.music_listview);
		
		music_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole favourites list goes to the service first, then the tapped track is
				// added by its id. A non-numeric "id" makes Integer.parseInt throw
				// NumberFormatException.
				MusicPlayService.addMoreMusic(musicList);
				MusicPlayService.addToMusicList(Integer.parseInt(musicList.get(position).get("id")), musicList.get(position));
				
				Intent i = new Intent(TrainOnlineMusicLikeActivity.this, TrainOnlinePlayMusicActivity.class);
				i.putExtra("id", Integer.parseInt(musicList.get(position)
						.get("id")));
				// The URL is built from the base constant and the row's "mpath". For example, an
				// mpath of "a.mp3" gives TRAIN_ONLINE_DOWN + "/files/musics/a.mp3".
				i.putExtra("url", Constants.TRAIN_ONLINE_DOWN + "/files/musics/" + musicList
						.get(position).get("mpath"));
				// Passes on the caller's "trainno" extra. This is null if this activity was
				// started without one.
				i.putExtra("trainno", getIntent().getStringExtra("trainno"));
				i.putExtra("newMusic", true);
				TrainOnlineMusicLikeActivity.this.startActivity(i);
			}
		});
	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LIST_SUCCESS:
				// Hides the empty view first. It is shown again below if parsing finds no rows or
				// fails.
				findViewById(R.id.isNothing).setVisibility(View.GONE);
				String data = msg.obj.toString();
				try {
					JSONObject temp = new JSONObject(data);
					// The "favorite" value is read as text and parsed again as an array. With
					// org.json this works whether the server sends a JSON array or a string that
					// holds one.
					JSONArray albumlsit = new JSONArray(temp.getString("favorite"));
					for (int i = 0; i < albumlsit.length(); i++) {
						JSONObject orderObj = (JSONObject) albumlsit.get(i);
						Map<String, String> music_info = new HashMap<String, String>();
						music_info.put("id", orderObj.getString("musicid"));
						music_info.put("music_name", orderObj.getString("mname"));
						music_info.put("singer_name", orderObj.getString("singer"));
						music_info.put("mpath", orderObj.getString("mpath"));
						// Rows are added after any that are already there. musicList is never
						// cleared in this class, so each success message adds to what is shown.
						musicList.add(music_info);
					}
					// An empty array, as in {"favorite":"[]"}, leaves the list empty, so the empty
					// view comes back instead of a redraw.
					if(musicList.size()!=0){
						adapter.notifyDataSetChanged();
					}else{
						findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
					}
				} catch (JSONException e1) {
					FileUtil.writeExceptionLog("JSON解析异常：\n", e1);
					findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
					e1.printStackTrace();
				}
				break;
			case 3:
				findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
				break;

			// Login reply: only status 1 saves the new sId under "userinfo" and repeats the
			// favourites request. Any other status does nothing.
			case 7:
				String feedBackData = msg.getData().getString(
						"Login_feedback");
				try {
					JSONObject jsonOBJ = new JSONObject(feedBackData);
					int status = jsonOBJ.getInt("status");
					String datastr = jsonOBJ.getString("data");
					if (1 == status) {
						JSONObject dataOBJ = new JSONObject(datastr);
						sharedPreferenceUtils.saveStringValue("userinfo",
								"sId", dataOBJ.getString("sId"));
						musicServiceUtil.getFavoritMusic(loginServiceUtil);
					}
				} catch (JSONException e1) {
					FileUtil.writeExceptionLog("JSON解析异常：\n", e1);
					Toast.makeText(TrainOnlineMusicLikeActivity.this, "登录失败，请重新登录",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case 10:
				Toast.makeText(TrainOnlineMusicLikeActivity.this, "登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
				break;

			case 11:
				// Redraws the rows so the highlight follows MusicPlayService.playingId after the
				// service changes tracks.
				adapter.notifyDataSetChanged();
				break;

			case 30:
				// 第一个按钮：去设置或确认清空
				if (isSetting) {
					wifiSetting();
				} else {
					isSetting = true;
					// Sets the flag back to true first, so the next dialog reply is read in
					// settings mode unless the clear button is pressed again.
					musicServiceUtil.delFavoritMusic();
				}
				break;

			case 31:
				// 取消
				if (!isSetting) {
					// In clear mode, cancelling only restores the flag and nothing is deleted. In
					// settings mode, it opens AppInfoDetailActivity with id "38" and type 2.
					isSetting = true;
				} else {
					Intent i = new Intent(TrainOnlineMusicLikeActivity.this,
							AppInfoDetailActivity.class);
					i.putExtra("id", "38");
					i.putExtra("type", 2);
					startActivity(i);
				}
				break;
			case 35:
				// With the flag true, the replies shown by this dialog are read by case 30 as open
				// settings and by case 31 as open the app detail page.
				isSetting = true;
				dialogUtils.showDialog("您好，该音乐仅在连接@"
						+ getResources()
								.getString(R.string.wifi_name_show)
						+ "环境下播放", "去设置", "\t去下载多米", mHandler);
				break;
			case 99:
				// Hides the whole list, not just its rows, and shows the empty view.
				music_listview.setVisibility(View.GONE);
				findViewById(R.id.isNothing).setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * Reads musicList directly, so it has no copy of its own and changes appear only after
	 * notifyDataSetChanged.
	 */
	private class MusicLikeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MusicLikeAdapter() {
			inflater = LayoutInflater.from(TrainOnlineMusicLikeActivity.this);
		}

		@Override
		public int getCount() {
			return musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given. The holder stored in the view's
			// tag saves three findViewById lookups when the view is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.music_list_item_new, null);
				holder = new ViewHolder();
				holder.music_name = (TextView) convertView
						.findViewById(R.id.music_name);
				holder.singer_name = (TextView) convertView
						.findViewById(R.id.singer_name);
				holder.list_current = (ImageView) convertView.findViewById(R.id.list_current);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Highlights the row whose numeric id equals MusicPlayService.playingId. All other
			// rows get a transparent marker, which clears any highlight left on a recycled view.
			if (MusicPlayService.playingId == Integer.parseInt(musicList
					.get(position).get("id"))) {
				holder.list_current
						.setBackgroundColor(getResources().getColor(R.color.music_list_crrent));
			} else {
				holder.list_current
						.setBackgroundColor(Color.TRANSPARENT);
			}

			holder.music_name.setText(musicList.get(position).get("music_name"));
			holder.singer_name.setText(musicList.get(position).get(
					"singer_name"));

			return convertView;
		}

		private class ViewHolder {
			TextView music_name;
			TextView singer_name;
			ImageView list_current;
		}
	}
	
	private void updateDialog(String contentStr, String btnStr){
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		// The content view is set after show() because an AlertDialog builds its window content
		// when it is shown, and that would replace a layout set earlier.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView contentTextView = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(contentStr);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(btnStr);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	private void wifiSetting() {// 跳转到设置
		Intent intent;
		// Above API 10 this opens the main settings screen. On API 10 and below it opens the
		// wireless settings.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(
					android.provider.Settings.ACTION_SETTINGS);
		} else {
			intent = new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		}
		startActivity(intent);
	}

	public void downDUOMI(String id, String url) {
		// Builds a new helper that uses this activity's handler on every call, then passes the id
		// and url to it.
		WebViewServiceUtil webViewServiceUtil = new WebViewServiceUtil(this, mHandler);
		webViewServiceUtil.downDUOMI(id, url);
	}

	public String isInstallApp(String packageName) {
		// 判断该应用是否安装
		if (CheckInstallUtil.checkTrainSdkInstalled(this, packageName)) {
			// Returns the strings "1" or "0" rather than a boolean.
			return "1";
		}
		return "0";
	}

	/**
	 * Any exception from the lookup is printed, and nothing is started when no launch intent is
	 * found. This activity finishes after starting the app.
	 */
	public void openApp(String packageName) {
		PackageManager packageManager = this.getPackageManager();
		Intent intent = new Intent();
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (intent == null) {
			return;
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the service stops posting to this handler once the
		// activity is gone.
		MusicPlayService.setFavoriteListHandler(null);
		super.onDestroy();
	}
}
