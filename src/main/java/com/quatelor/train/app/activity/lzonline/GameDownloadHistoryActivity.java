/*
 * Shows a game download screen with two switchable lists. The history list is rebuilt from a JSON
 * array saved in shared preferences and checked against downloads in progress and APK files on
 * storage. The recommended list is fetched page by page through GameListServiceUtil. Requests run
 * off the UI thread and report back through mHandler, whose LOAD_GAMELIST_SUCCESS case parses the
 * JSON into maps, appends them to the static downloadRecommendList and rebuilds the adapter. A
 * Timer posts UPDATE_DATA every two seconds while downCount is positive, so both adapters redraw.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.GameListServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.GameListAdapter;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.view.SegmentView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏下载中心
 */
public class GameDownloadHistoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static and reassigned with a fresh list in every onResume; the segment click refills the
	 * same list object in place instead.
	 */
	public static List<HashMap<String, String>> downloadHistoryList;
	/**
	 * Null until the first initViewPager call, which makes it empty; the LOAD_GAMELIST_SUCCESS
	 * handler then grows it one page at a time.
	 */
	public static List<HashMap<String, String>> downloadRecommendList;
	/**
	 * Only read here, by the Timer task in initListView: any positive value makes it post
	 * UPDATE_DATA every two seconds.
	 */
	public static int downCount=0;
	/**游戏列表数据获取成功标志*/
	public static final int LOAD_GAMELIST_SUCCESS = 0x06;
	/**数据更新*/
	private static final int UPDATE_DATA = 0x07;
	/**推荐游戏总数*/
	public static int allNum=0;

	/**
	 * Set to the newest activity in onCreate and cleared in onDestroy only while it still points
	 * at this one.
	 */
	public static GameDownloadHistoryActivity instance = null;

	/**
	 * pullListViewHistory shows the saved history; pullListView shows the recommended pages and
	 * carries the load-more footer.
	 */
	private RTPullListView pullListViewHistory, pullListView;
	/** 更多游戏加载中的进度条 */
	private ProgressBar moreProgressBar;
	/** 更多游戏加载footview */
	private RelativeLayout footerView;
	/**加载更多中提示字符串*/
	private TextView moreTV;
	/**请求数据类型，0：首次请求；1：下拉刷新；2：更多*/
	private int loadType = 0;
	/**数据页数*/
	private int pageCount = 1;
	/**已加载App个数*/
	private int appCount = 0;
	/**App类型*/
	private int appType = 1;

	/**本地已下载的apk文件名集合*/
	public List<String> listLocal;
	private ImageView return_top;
	private SegmentView segmentView;
	private RelativeLayout bodyLayout;
	/**是否到底部了*/
	private boolean isNoMore;
	/**
	 * True while the history tab is selected; set in onCreate and by the segment click.
	 */
	private boolean isHistoryPageShow;
	/**线上数据适配器*/
	private GameListAdapter adapter;
	private GameListAdapter historyAdapter;
	/**
	 * Holds the inflated no-content layout, shown in place of whichever list has no rows.
	 */
	private LinearLayout noContentlayout;
	/**
	 * App id from manifest metadata: containing "10" changes the first-page endpoint in loadData,
	 * and containing "10" or "11" starts the browsing-time thread in onResume.
	 */
	private String meta;
	private GameListServiceUtil gameListServiceUtil;
	private ImageLoader imageLoader;
	/**
	 * Filled with the default display's metrics in onCreate.
	 */
	DisplayMetrics dm = new DisplayMetrics();


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// From API 21 the status bar turns transparent and the layout extends under it; below 21
		// titleHight gets 55dp converted to pixels.
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_game_download_history);
		// Only non-zero below API 21, so on newer devices the title bar keeps the height from the
		// layout file.
		if (titleHight>0) {
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		isHistoryPageShow = true;
		isNoMore = false;
		instance = this;
		allNum = 0;

		pullListViewHistory = (RTPullListView) findViewById(R.id.pullListViewhistory);
		pullListView = (RTPullListView) findViewById(R.id.pullListView);
		LinearLayout semgentLayout = (LinearLayout) findViewById(R.id.segmentLayout);
		// An "taskList" actionpage opens with the recommended list visible and passes 2 to the
		// segment view; any other value, or none, shows the history list and passes 1.
		if (getIntent().getStringExtra("actionpage")!=null&&"taskList".equals(getIntent().getStringExtra("actionpage"))) {
			segmentView = new SegmentView(this, "历史下载", "推荐下载",2);
			isHistoryPageShow=true;
			pullListView.setVisibility(View.VISIBLE);
			pullListViewHistory.setVisibility(View.GONE);
		}else {
			segmentView = new SegmentView(this, "历史下载", "推荐下载",1);
			isHistoryPageShow=false;
			pullListViewHistory.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
		}

		noContentlayout = (LinearLayout)findViewById(R.id.game_downnodataLayout);
		RelativeLayout funnyLayout =(RelativeLayout)getLayoutInflater().inflate(R.layout.nocontent_dialog_layout, null);
		RelativeLayout.LayoutParams  itemLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		noContentlayout.addView(funnyLayout,itemLP);
		// Hidden until a selected tab turns out to have no rows.
		noContentlayout.setVisibility(View.GONE);

		semgentLayout.addView(segmentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return_top=(ImageView)this.findViewById(R.id.return_top);
		pullListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// checkNet needs a WiFi connection; without one a dialog is shown instead of the
				// detail page.
				if(!checkNet(GameDownloadHistoryActivity.this)){
					DialogUtils	dialogUtils = new DialogUtils(GameDownloadHistoryActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else {
					Intent intent = new Intent(GameDownloadHistoryActivity.this,AppInfoDetailActivity.class);
					// Positions are offset by one here: position 1 reads index 0 of
					// downloadHistoryList.
					intent.putExtra("id", downloadHistoryList.get(position-1).get("id").toString());
					intent.putExtra("appId", downloadHistoryList.get(position-1).get("appId").toString());
					intent.putExtra("type", appType);
					intent.putExtra("trainno",getIntent().getStringExtra("trainno"));
					startActivity(intent);
				}
			}
		});
		instance = this;
		meta = GetUserInfo.getAppIdFromMetaData(this);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageLoader = ImageLoader.getInstance(this);

		TimeOutRequestUtils.showTimeOutDialog(this, mHandler);
		showWaitingDialog(this, false);

		segmentView
		.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, int position) {
				switch (position) {

				case 0:
					isHistoryPageShow = true;
					pullListView.setVisibility(View.GONE);
					// The list is cleared and refilled rather than reassigned, so historyAdapter,
					// which onResume built over this list object, sees the new rows after
					// notifyDataSetChanged.
					synchronized (this) {
						downloadHistoryList.clear();
						downloadHistoryList.addAll(getDownloadHistoryInfos(GameDownloadHistoryActivity.this,"downloadhistory"));

					}
					if (downloadHistoryList.size() > 0) {
						noContentlayout.setVisibility(View.GONE);
						pullListViewHistory.setVisibility(View.VISIBLE);
					}else {
						noContentlayout.setVisibility(View.VISIBLE);
						pullListViewHistory.setVisibility(View.GONE);
					}
					historyAdapter.notifyDataSetChanged();
					break;
				case 1:
					// 推荐下载
					isHistoryPageShow = false;
					pullListViewHistory.setVisibility(View.GONE);
					// downloadRecommendList is still null if no load has started yet, hence the
					// null check.
					if (downloadRecommendList != null && downloadRecommendList.size() > 0) {
						noContentlayout.setVisibility(View.GONE);
						pullListView.setVisibility(View.VISIBLE);
					}else {
						noContentlayout.setVisibility(View.VISIBLE);
						pullListView.setVisibility(View.GONE);
					}
					// adapter exists only after the first showGameList call.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		});
		Intent i = new Intent();
		i.setClass(this, AppDownServer.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);

		// Registers mHandler with the download service just started, next to the handler used by
		// the list requests.
		AppDownServer.setGameListHandler(mHandler);
		View aboutBackLayout = this.findViewById(R.id.aboutBackLayout);
		aboutBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GameDownloadHistoryActivity.this.finish();
			}
		});
		return_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Smooth scrolling needs API 8; older versions jump straight to the top. Only the
				// recommended list is scrolled.
				if (Build.VERSION.SDK_INT >= 8) {

					pullListView.smoothScrollToPosition(0);
				} else {

					pullListView.setSelection(0);

				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports a page view for the download list each time the screen resumes.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/game/down_list");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);

		// History is re-read from preferences and disk on every resume and gets a new adapter, so
		// downloads finished elsewhere show up.
		downloadHistoryList = getDownloadHistoryInfos(
				GameDownloadHistoryActivity.this, "downloadhistory");
		historyAdapter = new GameListAdapter(this, downloadHistoryList,
				pullListViewHistory, mHandler);
		pullListViewHistory.setAdapter(historyAdapter);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// With meta containing "10" or "11", a thread reports browsing time every 30 seconds until
		// onPause; isAttach must be true before it starts or its loop ends at once.
		if (!"".equals(meta) && meta != null && (meta.contains("10")||meta.contains("11"))) {
			isAttach = true;
			sendUserActionTime();
		}
		// Without WiFi only the dialog appears; with it the recommended list is set up, but only
		// until isGetData turns true on the first successful response.
		if(!checkNet(this)){
			DialogUtils	dialogUtils = new DialogUtils(this);
			dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
		}else {if (!isGetData) {
			initViewPager();
			initListView();
			showWaitingDialog(this, false);
		}
		}
	}

	/**
	 * Cleared in onPause; the reporting thread checks it before and after each sleep.
	 */
	private volatile boolean isAttach = true;
	/**
	 * Each new reporting thread replaces this field, and an older thread then sees it is no longer
	 * current and exits, so only one keeps sending.
	 */
	private volatile Thread actionTimeThread;

	private void sendUserActionTime() {

		actionTimeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The loop ends once isAttach is false or a newer thread exists; the second check
				// after the 30-second sleep stops a stale thread from posting message 5 one last
				// time.
				while (isAttach && actionTimeThread == Thread.currentThread()) {
					try {
						Thread.currentThread();
						Thread.sleep(30000);
						if (isAttach && actionTimeThread == Thread.currentThread()) {
							mHandler.sendEmptyMessage(5);
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		actionTimeThread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the reporting thread, which notices within one 30-second sleep.
		isAttach = false;
	}

	/**
	 * Set on the first successful list response; keeps onResume from setting up and loading the
	 * recommended list again.
	 */
	private boolean isGetData = false;
	private Timer timer;
	/**
	 * 加载数据
	 */
	public void initViewPager() {
		// Reused if already built, so repeated calls share one helper bound to mHandler.
		if (gameListServiceUtil == null) {
			gameListServiceUtil = new GameListServiceUtil(this, mHandler);
		}
		bodyLayout = (RelativeLayout) findViewById(R.id.game_list_bodyLayout);

		pullListView.setSelected(true);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!checkNet(GameDownloadHistoryActivity.this)){
					DialogUtils	dialogUtils = new DialogUtils(GameDownloadHistoryActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else {
					try {
						Intent intent = new Intent(GameDownloadHistoryActivity.this,
								AppInfoDetailActivity.class);
						// Same one-position offset as the history list: position 1 reads index 0.
						intent.putExtra("id", downloadRecommendList.get(position - 1).get("id")
								.toString());
						intent.putExtra("type", appType);
						intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
						intent.putExtra("appId", downloadRecommendList.get(position - 1).get("appId")
								.toString());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Starts the recommended list empty on each call before loadData requests page pageCount.
		downloadRecommendList = new ArrayList<HashMap<String, String>>();
		loadData();

	}

	/**
	 * 初始化ListView，添加footView
	 */
	private void initListView() {
		// Removes a footer left by an earlier call so only one footer stays attached.
		if (footerView != null) {
			pullListView.removeFooterView(footerView);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		footerView = (RelativeLayout) view.findViewById(R.id.list_footview);
		moreTV = (TextView) view.findViewById(R.id.text_view);
		footerView.setOnClickListener(null);
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		pullListView.addFooterView(footerView);
		// A tap disables the footer, shows the spinner and, on a background thread after a
		// 2-second pause, asks for the next page with loadType 2; the success response makes the
		// footer clickable again.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerView.setClickable(false);
				moreProgressBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							pageCount++;
							loadType = 2;
							new NetWorkUtils();
							String ssid = NetWorkUtils.getWifiSSID(GameDownloadHistoryActivity.this);
							// On a WiFi whose SSID contains the car WiFi name no further page is
							// requested and message 13 is sent instead; an empty or null SSID
							// still requests.
							if ("".equals(ssid)||ssid==null||(!ssid.contains(getResources().getString(R.string.car_wifi_name)))) {
								if ("".equals(meta) || meta == null || (!meta.contains("10"))) {
									gameListServiceUtil.getGameList(pageCount + "", appType, "http://app.games.example:81/game/tjgame?ajax=1");
								}else {
									gameListServiceUtil.getGameList(pageCount + "", appType, "http://app.games.example:81/game/tjgame?ajax=1");
								}
							}else {
								// 车载wifi下没有更多数据
								mHandler.sendEmptyMessage(13);
							}
						} catch (InterruptedException e) {
							FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
							e.printStackTrace();
							footerView.setClickable(true);
						}
					}
				}).start();
			}
		});
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops; the back-to-top button shows once the last
				// visible position passes 10.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (pullListView.getLastVisiblePosition() > 10) {
						return_top.setVisibility(View.VISIBLE);
					} else {
						return_top.setVisibility(View.GONE);
					}
					// Load-more starts by itself when the last row is visible, no spinner shows
					// and isNoMore is false; the spinner shown at once keeps a second request from
					// starting while one is pending.
					if (!moreProgressBar.isShown()&&!isNoMore) {
						if (view.getLastVisiblePosition() == (view.getCount() - 1)
								) {
							footerView.setClickable(false);
							moreProgressBar.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										pageCount++;
										loadType = 2;
										new NetWorkUtils();
										String ssid = NetWorkUtils.getWifiSSID(GameDownloadHistoryActivity.this);
										if ("".equals(ssid)||ssid==null||(!ssid.contains(getResources().getString(R.string.car_wifi_name)))) {
											if ("".equals(meta) || meta == null || (!meta.contains("10"))) {
												gameListServiceUtil.getGameList(pageCount + "", appType, "http://app.games.example:81/game/tjgame?ajax=1");
											}else {
												gameListServiceUtil.getGameList(pageCount + "", appType, "http://app.games.example:81/game/tjgame?ajax=1");
											}
										}else {
											// 车载wifi下没有更多数据
											mHandler.sendEmptyMessage(13);
										}
									} catch (InterruptedException e) {
										FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
										e.printStackTrace();
										footerView.setClickable(true);
									}
								}
							}).start();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Cancels any earlier timer so repeated calls leave only one running.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask ttask = new TimerTask(){


			@Override
			public void run() {
				if (downCount>0) {
					mHandler.sendEmptyMessage(UPDATE_DATA);
				}
			}
		};
		// Runs at once and then every 2 seconds on the Timer's own thread, so it only posts a
		// message; views must be changed on the UI thread.
		timer.schedule(ttask, 0, 2000);
	}

	/**
	 * 请求数据
	 */
	@SuppressLint("InflateParams")
	public void loadData() {
		new NetWorkUtils();
		NetWorkUtils.getWifiSSID(GameDownloadHistoryActivity.this);
		// The request goes to Constants.LZGAME_LIST_APP_LIST_URL unless meta contains "10";
		// pageCount is sent as text, "1" on the first load.
		if ("".equals(meta) || meta == null || (!meta.contains("10"))) {
			gameListServiceUtil.getGameList(pageCount + "", appType,Constants.LZGAME_LIST_APP_LIST_URL);
		}else {
			gameListServiceUtil.getGameList(pageCount + "", appType, "http://app.games.example:81/game/tjgame?ajax=1");
		}
	}

	/**
	 * 填充游戏列表
	 */
	public void showGameList() {
		// A new adapter is set on every call, so pullListView redraws from the whole list.
		adapter = new GameListAdapter(this, downloadRecommendList, pullListView, mHandler);
		pullListView.setAdapter(adapter);
		if (pullListView.getVisibility() == View.VISIBLE) {
			return; // the recommended tab shows; the history views stay as they are
		}
		// Reached only while pullListView is hidden; the history list or the no-content layout is
		// shown depending on whether history has rows.
		if (downloadHistoryList.size() > 0) {
			noContentlayout.setVisibility(View.GONE);
			pullListViewHistory.setVisibility(View.VISIBLE);
		}else {
			noContentlayout.setVisibility(View.VISIBLE);
			pullListViewHistory.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {

			case LOAD_GAMELIST_SUCCESS: {
				cancelWaitingDialog();
				isLoadFinish = true;
				if (footerView != null) {
					footerView.setClickable(true);
				}
				// msg.obj carries the page as a JSON array string.
				String gameList = (String) msg.obj;
				isGetData = true;
				// loadType 1 ends a pull refresh; 2 hides the load-more spinner and moves to the
				// footer; 0, the first load, does neither.
				if (loadType == 1) {

					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
				} else if (loadType == 2) {
					moreProgressBar.setVisibility(View.GONE);
					// 加载更多
					adapter.notifyDataSetChanged();
					pullListView.setSelectionfoot();
				}
				try {
					JSONArray gameListArray = new JSONArray(gameList);
					for (int i = 0; i < gameListArray.length(); i++) {
						JSONObject gameObj = (JSONObject) gameListArray.get(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", gameObj.getString("id"));
						map.put("appname", gameObj.getString("appname"));
						String imgurl = gameObj.getString("imgurl")
								.trim();
						// Relative image paths get the game server's base address off the car
						// WiFi, clearing flag; on the car WiFi they get the address
						// getNewIpAddress builds from the device's WiFi IP. URLs starting "http:"
						// are kept.
						boolean flag = true;
						if (!imgurl.startsWith("http:")
								&& !UserActionUtil
								.isCarWifi(GameDownloadHistoryActivity.this)) {
							imgurl = "http://app.games.example:81" + imgurl;
							flag = false;
						}
						if (!imgurl.startsWith("http:") && flag) {
							String newIpAddress = UserActionUtil
									.getNewIpAddress(DeviceUtil
											.getWifiIP(GameDownloadHistoryActivity.this));
							imgurl = newIpAddress + imgurl;
						}

						map.put("imgurl", imgurl);
						map.put("appurl", gameObj.getString("appurl"));
						map.put("package", gameObj.getString("package"));
						map.put("filesize", gameObj.getString("filesize"));
						map.put("type", appType + "");
						// Each row starts at 0 percent and price 0 and records its page; the JSON
						// "appid" field is stored as "appId".
						map.put("downPercent", "0");
						map.put("price", "0");
						map.put("page", pageCount + "");
						map.put("appId",gameObj.getString("appid"));
						downloadRecommendList.add(map);

					}
					if (downloadRecommendList.size() != appCount) {
						appCount = downloadRecommendList.size();
					}

					// When the list size equals allNum, isNoMore stops automatic load-more and the
					// footer text says the bottom is reached.
					if (downloadRecommendList.size() == allNum) {
						isNoMore = true;
						footerView.setVisibility(View.VISIBLE);
						moreTV.setText("已经到底部啦！");
						moreProgressBar.setVisibility(View.GONE);
					}

					showGameList();
					if (adapter == null) {
						showGameList();
					}
					adapter.notifyDataSetChanged();
					// Keeps the newest rows near view: with 20 rows, position 11 is selected.
					pullListView.setSelection(downloadRecommendList.size()-9);
				} catch (Exception e) {
					// A parse failure, including a missing field, keeps the rows added so far and
					// inserts a network error layout into game_downLayout.
					FileUtil.writeExceptionLog("获取更多游戏列表异常：\n", e);
					e.printStackTrace();
					LinearLayout layout = (LinearLayout) findViewById(R.id.game_downLayout);
					RelativeLayout funnyLayout =(RelativeLayout)getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null);
					RelativeLayout.LayoutParams itemLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.addView(funnyLayout, itemLP);
				}
				break;
			}
			// Posted by the Timer; redraws both lists so download progress updates.
			case UPDATE_DATA:
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				if (historyAdapter!=null) {
					historyAdapter.notifyDataSetChanged();

				}
				break;
			// Dismisses the waiting dialog and re-enables the footer; the body layout is hidden
			// only when no recommended list exists yet.
			case 11: {
				cancelWaitingDialog();
				if (footerView != null) {
					footerView.setClickable(true);
				}
		    	if (downloadRecommendList==null) {
						bodyLayout.setVisibility(View.GONE);
				}
				break;
			}
			// Repeats the request for the current pageCount.
			case 12: {
				// 重新请求数据
				loadData();
				break;
			}
			case 5: {
				// browsing time, sent every 30 s by sendUserActionTime
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("111");
				userActionGame.setPid("0");
				userActionGame.setPageurl("/game/down_list");
				UserActionUtil.sendUserActionGame(GameDownloadHistoryActivity.this, userActionGame, 6);
				break;
			}
			// Used when the car WiFi has no further pages; the footer is hidden.
			case 13: {
				ShowMessage.showToast(getApplicationContext(), "没有更多的数据");
				footerView.setVisibility(View.GONE);
				break;
			}
			case 30: {
				// 打开网络设置
				Intent intent = null;
				// Above API 10 the general settings screen opens, otherwise the wireless settings
				// screen.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(
							android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * True only when isWifiConnected returns a non-empty, non-null string.
	 */
	private boolean checkNet(Context context) {

		new NetWorkUtils();
		String netWorkStr = NetWorkUtils.isWifiConnected(context);
		if ("".equals(netWorkStr)||netWorkStr==null) {
			return false;
		}else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回动作
	 *
	 * @param view
	 */
	public void backOnClick(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Repeats loadData with the current pageCount.
		case R.id.reloadBtn:
			loadData();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops its thread from posting UPDATE_DATA after the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		// Cleared only if no newer instance has replaced it in the meantime.
		if (instance == this) {
			instance = null;
		}
		System.gc();

	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	/**
	 * Reads the JSON array saved under hisString in the "downloadhistory" preferences and decides
	 * per record whether it is finished, downloading or dropped. Bad JSON ends parsing and returns
	 * the rows collected so far, an empty list if none.
	 */
	public List<HashMap<String, String>> getDownloadHistoryInfos(Context context,String hisString) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		try {
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
			String result = shaUtils.getValue("downloadhistory", hisString, "");
			// APKs are looked for in rockTemp on primary external storage, falling back to the
			// extSdCard path when none are found there; listLocal keeps whichever list is used.
			String inPath = Environment.getExternalStorageDirectory().getPath()+"/rockTemp";
			String extPath = "/storage/extSdCard"+"/rockTemp";
			listLocal=GetVideoFileName(inPath);
			List<String> list1=GetVideoFileName(extPath);
			if (listLocal == null||listLocal.size()==0) {
				listLocal=list1;
			}
			 JSONArray array = new JSONArray(result);
			 JSONArray arraySave =new JSONArray();
			 JSONObject item;
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				JSONArray names = item.names();
				boolean isApk = false;
				boolean downP = false;
				// With downloads in progress, a record is marked downloading when its appId equals
				// the last segment of a download's appurl with dots and "apk" removed:
				// ".../123.apk" gives "123". Local files are checked only when no downloads exist.
				if (downInfoData.downGamelist!=null&&downInfoData.downGamelist.size()>0) {
					for (int j = 0; j < downInfoData.downGamelist.size(); j++) {

						String appidTmp = downInfoData.downGamelist.get(j).appurl.toString();
						String[] appidParts = appidTmp.split("/");
						String appid = appidParts[appidParts.length - 1];
						appid = appid.replace(".", "");
						appid = appid.replace("apk", "");
						if (item.getString("appId").equals(appid)) {

							downP = true;
						}

					}
				}else {
					if (listLocal!=null&&listLocal.size()>0) {
						for (int j = 0; j < listLocal.size(); j++) {

							// A local file named appId + ".apk" is then measured under the last
							// segment of appurl, in the directory whose list was used.
							String apkname = item.getString("appId")+".apk";
							if (apkname.equals(listLocal.get(j))) {
								String[] urlParts = item.getString("appurl").toString().split("/");
								String apkFileName = urlParts[urlParts.length-1];
								File tempFile = new File(listLocal == list1 ? extPath : inPath, apkFileName);
								String filesize = item.getString("filesize");
								// Unit letters are stripped, so "12.5M" becomes 12.5 and is
								// compared as megabytes.
								filesize = filesize.replace("M", "");
								filesize = filesize.replace("B", "");
								filesize = filesize.replace("K", "");
								String tmm = FormetFileSize(tempFile.length());
								// The file counts as complete when it exists and its size plus 1
								// exceeds the declared size: 11.8 MB passes for a declared 12.5,
								// 11.4 does not. Otherwise item is nulled and the record dropped.
								if (tempFile.exists()&&((Double.parseDouble(tmm)>Double.parseDouble(filesize))||(Double.parseDouble(tmm)+1>Double.parseDouble(filesize))||Double.parseDouble(tmm)==Double.parseDouble(filesize))) {
									isApk =true;
								}else {
									// 本地文件不完整，跳过该记录
									item=null;
									break;
								}
							}

						}
					}
				}

				// Fields are copied unchanged except downPercent: "100" for a complete local file;
				// for a record neither downloading nor at 100 the map is cleared, discarding
				// fields copied before it.
				if (names != null && item != null) {
					for (int j = 0; j < names.length(); j++) {
						String name = names.getString(j);
						String value = item.getString(name);
						if (isApk && name.equals("downPercent")) {
							map.put(name,"100");
						}else if (name.equals("downPercent") && !downP && !value.equals("100")) {
							map.clear();

						}else {
							map.put(name, value);
						}
					}
				}
				// Only maps still holding appname are returned, so dropped and cleared records
				// disappear.
				if (map != null && map.get("appname") != null) {
					datas.add(map);
					arraySave.put(map);
				}
			}
		} catch (JSONException e) {
		}
		return datas;
	}

	/**
	 * Converts bytes to megabytes with two decimals: 5,242,880 bytes gives "5.00"; under 1 MB the
	 * leading zero is left out, as in ".50", which Double.parseDouble still reads.
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小（MB）
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		double fileSize = (double) fileS / (double) (1024*1024);
		fileSizeString = df.format(fileSize);
		return fileSizeString;
	}

	/**
	 *
	 * 函数名称 : GetVideoFileName
	 * 功能描述 : 获取目录下的apk文件名（不含路径）
	 * 参数说明 :
	 * 返回值 :
	 */
	public List<String> GetVideoFileName(String fileAbsolutePath)
	{
		// Returns bare file names, not paths; a missing or unreadable directory gives an empty
		// list.
		List<String> vecFile = new ArrayList<String>();
		File file = new File(fileAbsolutePath);
		File[] subFile = file.listFiles();
		if (file==null||subFile ==null) {
			return vecFile;
		}
		for(int iFileLength = 0; iFileLength<subFile.length; iFileLength++)
		{
			// 判断是否为文件夹
			if(!subFile[iFileLength].isDirectory())
			{
				// Names are matched ignoring case and surrounding spaces, so "Game.APK" is
				// included.
				String filename = subFile[iFileLength].getName();
				// 判断是否为apk文件
				if(filename.trim().toLowerCase().endsWith(".apk"))
				{
					vecFile.add(filename);
				}
			}
		}
		return vecFile;
	}
}
