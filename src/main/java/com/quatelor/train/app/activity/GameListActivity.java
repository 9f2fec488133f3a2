/*
 * Shows a paged list of games or apps, chosen by the "type" extra, under an ad pager that advances
 * by itself, and reports page views for channels whose code contains "10" or "11". onCreate starts
 * AppDownServer and hands it messageHandler. The first onResume with a network builds the views,
 * which calls requestData through GameListServiceUtil. Almost all UI work runs through
 * messageHandler: case 6 appends a page of games to the static gameList, case 34 rebuilds the ad
 * pages, and timers and a polling thread post cases 5, 7 and 10. The scroll listener, the handler
 * and the reload button share the paging state: pageNumber, lastListSize, reachedEnd and
 * loadingMore.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.cdstation.ServiceFragment;
import com.quatelor.train.app.activity.cdstation.StationPlayMoviesActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnServiceFragment;
import com.quatelor.train.app.activity.util.GameListServiceUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.GameListAdapter;
import com.quatelor.train.app.game.adapter.MoviewPagerAdapter;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.LoadingDialog;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListActivity extends Activity implements OnClickListener {

	int loadMode = 0; // 0 初始加载，1 上拉刷新数据， 2加载更多
	/**
	 * Page requested next from the server. It starts at 1, the scroll listener advances it after
	 * each load-more request, and the reload button resets it to 1. Each row stores it under
	 * "page".
	 */
	int pageNumber = 1;
	/**
	 * Size of gameList after the last page that added rows; a page that leaves the size unchanged
	 * marks the end of the list.
	 */
	int lastListSize = 0;
	/**
	 * Value of the "type" extra. A value of 1 titles the screen as games and any other value as
	 * apps. It is passed to both requests and stored in every row.
	 */
	int listType = 1;
	/**
	 * App id read from manifest meta-data. Whether it contains "10" or "11" decides which
	 * reporting and ad-link branch runs. It may be null, and every check here tests for that.
	 */
	String channelCode;

	DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Static row list used by the adapter and the item click listener. initViews recreates it and
	 * the reload button clears it.
	 */
	public static List<HashMap<String, String>> gameList;
	public static int currentIndex = 0;
	LoadingDialog loadingDialog = null;

	// 下拉刷新
	RTPullListView gameListView;
	GameListAdapter gameAdapter;
	/**
	 * Keeps the polling thread looping; onPause clears it and onResume sets it again.
	 */
	boolean isActive = true;
	/**
	 * Volatile so that a running polling thread sees when onResume replaces it and leaves its
	 * loop.
	 */
	volatile Thread loadThread;
	/**
	 * Set when a page adds no rows. It blocks further load-more requests until the reload button
	 * clears it.
	 */
	boolean reachedEnd = false;
	/**
	 * Stops load-more requests from overlapping. The scroll listener sets it and handler cases 6
	 * and 11 clear it.
	 */
	boolean loadingMore = false;
	RelativeLayout bodyLayout;

	LinearLayout reloadLayout;
	RelativeLayout footerLayout;
	ProgressBar footerProgress;
	TextView footerText;
	public static GameListActivity instance = null;
	/**
	 * Becomes true once a list or ad response is handled; until then every onResume shows the
	 * loading dialog.
	 */
	boolean dataLoaded = false;

	// 广告页
	ViewPager adPager;
	private View pagerScrollContainer;
	ImageView pagerIndicator;
	/**
	 * Pager indicator width in pixels: the screen width divided by the number of ad pages.
	 */
	int indicatorWidth;
	/**
	 * Centring gap added to the indicator's left margin. As setupAdPager computes it, the value is
	 * always 0.
	 */
	int indicatorOffset;
	int scrollOffset;
	List<ImageView> adImageViews;
	ImageLoader imageLoader;
	Timer refreshTimer;
	Timer pagerTimer;

	// 統計時間
	public static long resumeTimeMillis = 0L;
	/**
	 * resumeTimeMillis holds the time of the latest onResume, and visibleDuration adds up each
	 * resume-to-pause span. Both are static and onCreate resets them.
	 */
	public static long visibleDuration = 0L;
	
	/**
	 * Every 5 seconds, posts message 5 (usage report) while AppDownServer's report list is not
	 * empty. Exceptions are printed and the loop carries on. The loop stops when isActive goes
	 * false or when a later call replaces loadThread, so an older thread ends at its next check
	 * after waking.
	 */
	private void startLoadThread() {
		loadThread = new Thread(new Runnable() {
			public void run() {
				while (isActive && Thread.currentThread() == loadThread) {
					try {
						Thread.sleep(5000);

						if (AppDownServer.getNeedReportList().size() > 0) {
							messageHandler.sendEmptyMessage(5);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}
		});
		loadThread.start();
	}

	// 判断当前是否有可用网络
	private boolean isNetworkAvailable(Context context) {
		new NetWorkUtils();
		String workType = NetWorkUtils.isWifiConnected(context);
		boolean isNetworkAvailable = false;
		// Any non-null, non-empty result from NetWorkUtils.isWifiConnected counts as an available
		// network.
		if (!"".equals(workType) && workType != null) {
			isNetworkAvailable = true;
		}
		return isNetworkAvailable;
	}

	/**
	 * Runs on the main thread and acts as the hub for responses and timer ticks: 5 usage report, 6
	 * game-list JSON, 7 redraw list, 10 advance ad pager, 11 load failure, 12 request again, 13 no
	 * more data, 30 open system settings, 34 ad JSON. The same handler is passed to AppDownServer,
	 * GameListServiceUtil, GameListAdapter and DialogUtils.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
	
			// Channel "10" reports /game/list with the train number from this activity's intent.
			// Channel "11" reports /game/index with train and car numbers taken from
			// TrainOnServiceFragment when it exists. Other channels send nothing.
			case 5:
				// 发起统计数据请求
				UserActionGame sp = new UserActionGame();
				sp.setType("104");
				sp.setPid("0");

				if (!"".equals(channelCode) && channelCode != null && channelCode.contains("10")) {
					sp.setPageurl("/game/list");
					sp.setLocation(getIntent().getStringExtra("trainno"));
					sp.setFlag("1");
					UserActionUtil.sendUserActionGame(GameListActivity.this, sp, 4);
				} else if (!"".equals(channelCode) && channelCode != null && channelCode.contains("11")) {
					sp.setPageurl("/game/index");
					if (TrainOnServiceFragment.instance != null) {
						sp.setLocation(TrainOnServiceFragment.instance.trainNo);
						sp.setAppkey(TrainOnServiceFragment.instance.carNo);
					}
					UserActionUtil.sendUserActionGame(GameListActivity.this, sp, 6);
				}

				break;
			case 6:

				String jsonString = (String) msg.obj;

				// The pull-refresh or footer loading state ends before parsing, so a bad response
				// still stops the indicator.
				dataLoaded = true;
				loadingMore = false;
				if (loadMode == 1) {
					gameAdapter.notifyDataSetChanged();
					gameListView.onRefreshComplete();
				} else if (loadMode == 2) {
					footerProgress.setVisibility(View.GONE);
					gameAdapter.notifyDataSetChanged();
					gameListView.onLoadMoreComplete();
				}
				// Each "glist" element becomes a string map. A missing key throws JSONException
				// and sends the rest of the page to the catch branch, but rows already added stay
				// in gameList.
				try {
					JSONObject json = new JSONObject(jsonString);
					// 下载数据
					String jsonadString = json.getString("glist");
					JSONArray jsonArr = new JSONArray(jsonadString);
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject item = (JSONObject) jsonArr.get(i);
						HashMap<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("id", item.getString("id"));
						dataMap.put("downcount", item.getString("downcount"));
						dataMap.put("appname", item.getString("appname"));

						String iUrl = item.getString("imgurl").trim();

						boolean endWithHttp = false;

						// Image URL rule: a URL starting with "http:" is kept as is. A relative
						// path on car WiFi gets the address from getNewIpAddress of the device's
						// WiFi IP in front of it. Any other relative path gets the fixed portal
						// host in front.
						if (iUrl.startsWith("http:") || UserActionUtil.isCarWifi(GameListActivity.this)) {
							endWithHttp = true;
						} else {
							iUrl = "http://app.portal.example:81" + iUrl;
						}

						if (!iUrl.startsWith("http:") && endWithHttp) {
							iUrl = UserActionUtil.getNewIpAddress(DeviceUtil.getWifiIP(GameListActivity.this)) + iUrl;
						}

						dataMap.put("imgurl", iUrl);
						dataMap.put("appurl", item.getString("appurl"));
						dataMap.put("package", item.getString("package"));
						dataMap.put("adesc", item.getString("adesc"));
						dataMap.put("filesize", item.getString("filesize"));
						dataMap.put("type", listType + "");
						dataMap.put("downPercent", "0");
						// The server's isreward value is stored under the key "price".
						dataMap.put("price", item.getString("isreward"));
						dataMap.put("page", pageNumber + "");
						gameList.add(dataMap);
					}

					// End detection: with lastListSize 20, a page of 10 rows moves it to 30. An
					// empty page leaves it at 20, which sets reachedEnd and shows the
					// bottom-of-list text.
					if (gameList.size() != lastListSize) {
						lastListSize = gameList.size();
					} else {
						reachedEnd = true;
						footerLayout.setVisibility(View.VISIBLE);
						footerText.setText("已经到底部啦！");
					}
					// Each page builds a new adapter over the same gameList, which resets the list
					// position; the setSelection below moves it back.
					setupAdapter();

					if (gameAdapter == null) {
						setupAdapter();
					}

					gameAdapter.notifyDataSetChanged();
					// Jumps to the first row of the last ten: with 30 rows, position 21 is
					// selected.
					gameListView.setSelection((gameList.size() - 10) + 1);
					// Closes the loading dialog that onResume opened.
					loadingDialog.dismiss();
				} catch (JSONException e) {
					// On a parse error the exception is logged and the reload view appears;
					// loadingMore was already cleared above.
					FileUtil.writeExceptionLog("获取更多游戏列表异常：\n", e);
					e.printStackTrace();
					loadingDialog.dismiss();
					reloadLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				if (gameAdapter != null) {
					gameAdapter.notifyDataSetChanged();
				}
				break;
			// Auto-advance tick from pagerTimer. Pages 0 to 2 step forward and page 3 wraps to 0,
			// so the cycle expects four ad pages; higher pages are left where they are.
			case 10:
				int page = adPager.getCurrentItem();
				if (page < 3) {
					adPager.setCurrentItem(page + 1);
				} else if (page == 3) {
					adPager.setCurrentItem(0);
				}
				break;

			// Load failure: the reload view is shown, and the body is hidden only if gameList was
			// never created.
			case 11:
				loadingMore = false;
				reloadLayout.setVisibility(View.VISIBLE);
				if (null == gameList) {
					bodyLayout.setVisibility(View.GONE);
				}
				break;

			case 12:
				requestData();
				break;
			case 13:
				Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_SHORT).show();

				footerLayout.setVisibility(View.GONE);
				break;
			// Opens system settings: API levels above 10 get the general settings screen, older
			// ones the wireless settings.
			case 30:
				Intent intent = null;
				if (android.os.Build.VERSION.SDK_INT > 10) {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				GameListActivity.this.startActivity(intent);
				break;
			// Ad response: clears adImageViews, rebuilds it from the "ppt" array using the same
			// image URL rule as case 6, then rebuilds the pager. Any exception, JSON or otherwise,
			// shows the reload view and hides the body.
			case 34:
				String adJsonStr = (String) msg.obj;
				JSONObject jsonObject;

				try {
					dataLoaded = true;
					reloadLayout.setVisibility(View.GONE);
					bodyLayout.setVisibility(View.VISIBLE);

					jsonObject = new JSONObject(adJsonStr);
					// 获取滚动广告数据
					String jsonMovieStr = jsonObject.getString("ppt");
					JSONArray jsonMovieArr = new JSONArray(jsonMovieStr);
					adImageViews.clear();
					for (int i = 0; i < jsonMovieArr.length(); i++) {
						JSONObject item = (JSONObject) jsonMovieArr.get(i);
						String iUrl = item.getString("imgurl");

						boolean endWithHttp = false;

						if (iUrl.startsWith("http:") || UserActionUtil.isCarWifi(GameListActivity.this)) {
							endWithHttp = true;
						} else {
							iUrl = "http://app.portal.example:81" + iUrl;
						}

						if (!iUrl.startsWith("http:") && endWithHttp) {
							iUrl = UserActionUtil.getNewIpAddress(DeviceUtil.getWifiIP(GameListActivity.this)) + iUrl;
						}

						ImageView imageView = new ImageView(GameListActivity.this);

						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// Final so that each page's click listener captures its own action URL.
						final String targetUrl = item.getString("actionurl");

						// When the saved showimg setting is 1 and WiFi is off, the placeholder is
						// shown and no image is downloaded.
						if (new SharedPreferenceUtils(GameListActivity.this).getValue("userinfo", "showimg", 0) == 1 && !NetWorkUtils.isOpenWiFi(GameListActivity.this)) {
							imageView.setImageResource(R.drawable.service_top_d);
						} else {
							imageLoader.displayImage(imageView, iUrl, R.drawable.service_top_d);
						}

						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								openAdUrl(targetUrl);
							}
						});
						adImageViews.add(imageView);
					}
					setupAdPager();

				} catch (Exception e) {
					FileUtil.writeExceptionLog("游戏广告获取异常：\n", e);
					reloadLayout.setVisibility(View.VISIBLE);
					bodyLayout.setVisibility(View.GONE);
					ShowMessage.showToast(GameListActivity.this, "获取数据失败.");
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Adds the footer row, installs the load-more scroll listener and starts a 2-second timer that
	 * posts message 7 so rows are redrawn from gameList. It must run after initViews, which finds
	 * gameListView.
	 */
	@SuppressLint("InflateParams")
	private void initFooterView() {
		View footView = LayoutInflater.from(this).inflate(R.layout.list_footview, null); 
		footerLayout = (RelativeLayout) footView.findViewById(R.id.list_footview);
		footerText = (TextView) footView.findViewById(R.id.text_view);
		// setOnClickListener marks the footer clickable even with a null listener, so taps on it
		// are consumed.
		footerLayout.setOnClickListener(null);
		footerProgress = (ProgressBar) footView.findViewById(R.id.footer_progress);
		gameListView.addFooterView(footerLayout);
		gameListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible. firstVisibleItem > 0 skips a list that fits
				// on one screen, such as 5 rows all visible from row 0.
				if (visibleItemCount + firstVisibleItem == totalItemCount && firstVisibleItem > 0) {
					loadMode = 2;// 2加载更多

					// When a load added no rows, reachedEnd is set, so only
					// the end text is shown and no request is made.
					if (reachedEnd) {
						footerLayout.setVisibility(View.VISIBLE);
						footerText.setText("已经到底部啦！");
					} else if (!loadingMore) {
						loadingMore = true;
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						footerText.setText("努力加载中");

						// requestData runs on a Timer thread with no delay, not on the main
						// thread.
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								requestData();

							}
						}, 0);
						// Advances once for each load-more request started here.
						pageNumber++;
					}
				}
			}
		});
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 在主线程中刷新列表
				messageHandler.sendEmptyMessage(7);

			}
		}, 0L, 2000L);
	}

	/**
	 * Creates the GameListServiceUtil once, looks up the views and attaches the row click
	 * behaviour. It then creates an empty gameList and requests the first page and the ads.
	 * onResume calls it only while gameListView is still null.
	 */
	public void initViews() {

		if (dataLoader == null) {
			dataLoader = new GameListServiceUtil(GameListActivity.this, messageHandler);
		}

		adImageViews = new ArrayList<ImageView>();
		reloadLayout = (LinearLayout) findViewById(R.id.reloadBackLayout_gamelist);
		bodyLayout = (RelativeLayout) findViewById(R.id.game_list_bodyLayout);
		TextView reloadBtn = (TextView) findViewById(R.id.reloadBtn);
		reloadBtn.setOnClickListener(this);

		// 滚动广告
		adPager = (ViewPager) findViewById(R.id.moviewvpager);
		pagerScrollContainer = findViewById(R.id.pagerscroll);
		pagerIndicator = (ImageView) findViewById(R.id.pagerscrollblue);

		gameListView = (RTPullListView) findViewById(R.id.pullListView);

		gameListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows after size minus 5 show the ad layout: with 20 rows max is 15, so positions
				// 16 to 19 expand with image, title and description.
				int max = gameList.size() - 5;

				if (position > max) {
					view.findViewById(R.id.layout_ad_game_outer).setVisibility(View.VISIBLE);

					ImageView iv_good_game = (ImageView) view.findViewById(R.id.iv_good_game_list);
					ImageView iv_logo_s = (ImageView) view.findViewById(R.id.ivLogoS);

					ImageView iv = (ImageView) view.findViewById(R.id.iv_ad_game_list);

					TextView txtTitle = (TextView) view.findViewById(R.id.tvGameTitle);
					TextView txtInfo = (TextView) view.findViewById(R.id.tvGameInfo);

					iv_good_game.setVisibility(View.VISIBLE);

					imageLoader.displayImage(iv, gameList.get(position).get("imgurl"), R.drawable.list_none);
					txtTitle.setText(gameList.get(position).get("appname"));
					txtInfo.setText(gameList.get(position).get("adesc"));
					imageLoader.displayImage(iv_logo_s, gameList.get(position).get("imgurl"), R.drawable.picnone);

				} else {
					// Other rows get the item's fields as view tags under resource-id keys; the
					// untagged slot holds the id.
					view.setTag(gameList.get(position).get("id"));
					view.setTag(R.id.app_list_item_package, gameList.get(position).get("package"));
					view.setTag(R.id.app_list_item_filesize, gameList.get(position).get("filesize"));
					try {
						view.setTag(R.id.app_list_item_downcount, gameList.get(position).get("downcount"));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					view.setTag(R.id.app_list_item_appname, gameList.get(position).get("appname"));
					view.setTag(R.id.app_list_item_iconurl, gameList.get(position).get("imgurl"));
					view.setTag(R.id.app_list_item_appurl, gameList.get(position).get("appurl"));
					view.setTag(R.id.app_list_item_imgUrl, gameList.get(position).get("imgurl"));
					view.setTag(R.id.app_list_item_adesc, gameList.get(position).get("adesc"));
					view.setTag(R.id.app_list_item_page, gameList.get(position).get("page"));
				}
			}

		});

		gameList = new ArrayList<HashMap<String, String>>();
		requestData();
	}

	/**
	 * Opens an ad's action URL; without a network it shows the settings dialog and returns. A URL
	 * starting with "toapp" is used as is, and any other goes through GetUserInfo.FmtUrl first. A
	 * URL that is still not toapp opens in SelectCityActivity with url=1 and the train number. The
	 * two channel branches differ only in the movie screen.
	 */
	public void openAdUrl(String advurl) {

		// 如果当前没有联网,点击广告时弹出设置框
		if (!isNetworkAvailable(GameListActivity.this)) {
			new DialogUtils(GameListActivity.this).showDialog("您的网络没有开启，请开启网络", "设置", "取消", messageHandler);
			return;
		} else {
			if (!"".equals(channelCode) && channelCode != null && channelCode.contains("10")) {
				String url = "";
				if (!advurl.startsWith("toapp")) {
					url = GetUserInfo.FmtUrl(this, advurl);
				} else {
					url = advurl;
				}

				if (url.startsWith("toapp")) {
					// Skips "toapp" plus one separator character and splits the rest on commas: a
					// remainder of "3,42" gives type 3 and id 42. A non-numeric field makes
					// Integer.parseInt throw.
					String[] parames = url.substring(6, url.length()).split(",");
					Intent intent;
					// Channel "10" opens type 3 in StationPlayMoviesActivity with a "movieid"
					// extra; any other type opens AppInfoDetailActivity.
					if ("3".equals(parames[0])) {
						intent = new Intent(GameListActivity.this, StationPlayMoviesActivity.class);
						intent.putExtra("type", Integer.parseInt(parames[0]));
						intent.putExtra("movieid", Integer.parseInt(parames[1]));
					} else {
						intent = new Intent(GameListActivity.this, AppInfoDetailActivity.class);
						intent.putExtra("type", Integer.parseInt(parames[0]));
						intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
						intent.putExtra("id", parames[1]);
					}

					startActivity(intent);

				} else {

					Intent intent = new Intent(GameListActivity.this, SelectCityActivity.class);
					intent.putExtra("url", 1);
					intent.putExtra("advurl", url);
					intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
					startActivity(intent);
				}

			} else {
				String url = "";
				if (!advurl.startsWith("toapp")) {
					url = GetUserInfo.FmtUrl(this, advurl);
				} else {
					url = advurl;
				}

				if (url.startsWith("toapp")) {
					String[] parames = url.substring(6, url.length()).split(",");
					Intent intent;
					// Outside channel "10", type 3 opens PlayMoviesActivity with the id under
					// "id".
					if ("3".equals(parames[0])) {
						intent = new Intent(GameListActivity.this, PlayMoviesActivity.class);
						intent.putExtra("type", Integer.parseInt(parames[0]));
						intent.putExtra("id", Integer.parseInt(parames[1]));
					} else {
						intent = new Intent(GameListActivity.this, AppInfoDetailActivity.class);
						intent.putExtra("type", Integer.parseInt(parames[0]));
						intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
						intent.putExtra("id", parames[1]);
					}

					startActivity(intent);

				} else {

					Intent intent = new Intent(GameListActivity.this, SelectCityActivity.class);
					intent.putExtra("url", 1);
					intent.putExtra("advurl", url);
					intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * Created once in initViews and reused by requestData, so requestData must not run before
	 * initViews.
	 */
	GameListServiceUtil dataLoader;

	/**
	 * Requests the ads and the game list for the current pageNumber and listType. Only the ad URL
	 * passes through GetUserInfo.FmtUrl.
	 */
	@SuppressLint("InflateParams")
	public void requestData() {
		new NetWorkUtils();
		NetWorkUtils.getWifiSSID(this);
		if (!"".equals(channelCode) && channelCode != null && channelCode.contains("10")) {
			dataLoader.getGamePPT(GetUserInfo.FmtUrl(this, "http://app.portal.example:81/app/ads?ajax=1"), listType);
			dataLoader.getGameList(pageNumber + "", listType, "http://app.portal.example:81/game/tjgame?ajax=1");

		} else {
			dataLoader.getGamePPT(GetUserInfo.FmtUrl(this, "http://app.portal.example:81/app/ads?ajax=1"), listType);
			dataLoader.getGameList(pageNumber + "", listType, "http://app.portal.example:81/game/tjgame?ajax=1");

		}
	}

	public void backOnClick(View v) {

		finish();

	}

	/**
	 * Replaces the list's adapter with a new one over gameList that receives messageHandler.
	 */
	public void setupAdapter() {

		gameAdapter = new GameListAdapter(GameListActivity.this, gameList, gameListView, messageHandler);
		gameListView.setAdapter(gameAdapter);
	}

	/**
	 * Builds the ad pager from adImageViews, sizes the indicator and restarts the auto-advance
	 * timer. On a 1080-pixel-wide screen with 4 ads the indicator is 270 pixels wide. With no ads
	 * the division throws, and case 34 catches that as a load failure.
	 */
	public void setupAdPager() {
		// 判断ViewPager的宽度，依据放置的ImageView的个数，确定滚动块的宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int pageWidth = dm.widthPixels;

		indicatorWidth = pageWidth / adImageViews.size();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(indicatorWidth, 10);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pagerIndicator.setLayoutParams(params);
		indicatorOffset = ((pageWidth / adImageViews.size()) - indicatorWidth) / 2;

		MoviewPagerAdapter pagerAdapter = new MoviewPagerAdapter(adImageViews);
		adPager.setAdapter(pagerAdapter);
		adPager.setCurrentItem(0);

		adPager.getHeight();

		adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Last scroll state reported by the pager; 0 is ViewPager's idle state.
			int state = 0;

			@Override
			public void onPageScrollStateChanged(int arg0) {
				state = arg0;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While the pager is being dragged or is settling, the indicator follows: position
				// 1 at offset 0.5 with width 270 gives a left margin of 270 + 0 + 135 = 405.
				if (state != 0) {
					int marginLeft = (int) (indicatorWidth * arg1);

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerIndicator.getLayoutParams();

					params.leftMargin = indicatorWidth * arg0 + indicatorOffset + marginLeft;

					pagerIndicator.setLayoutParams(params);
				}
			}

			@Override
			public void onPageSelected(int arg0) {
				// When idle, selecting a page snaps the indicator straight to that page's slot.
				if (state == 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerIndicator.getLayoutParams();

					params.leftMargin = (indicatorWidth * arg0) + indicatorOffset;

					pagerIndicator.setLayoutParams(params);
				}
				pagerIndicator.postInvalidate();

			}
		});
		pagerScrollContainer.setVisibility(View.VISIBLE);
		pagerIndicator.setVisibility(View.VISIBLE);

		// Cancelling the old timer stops repeated ad responses from stacking several auto-advance
		// timers.
		if (pagerTimer != null) {
			pagerTimer.cancel();
		}
		pagerTimer = new Timer();
		pagerTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				messageHandler.sendEmptyMessage(10);

			}
		}, 2000L, 2000L);

	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		switch (id) {
		// The reload button clears all rows and resets the paging state, so the next response
		// counts as page 1 again.
		case R.id.reloadBtn:
			gameList.clear();
			if (gameAdapter != null) {
				gameAdapter.notifyDataSetChanged();
			}
			lastListSize = 0;
			pageNumber = 1;
			reachedEnd = false;
			requestData();
			break;
		default:
			break;

		}
	}

	/**
	 * Reads the "type" extra (getExtras() must not be null), reports the first page view for
	 * channels 10 and 11, sets the title, and starts AppDownServer with messageHandler attached.
	 * Views and data are left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_list);

		instance = this;

		// 统计时间
		resumeTimeMillis = 0L;
		// Per-visit timing starts from zero each time the activity is created.
		visibleDuration = 0L;

		listType = getIntent().getExtras().getInt("type");
		channelCode = GetUserInfo.getAppIdFromMetaData(this);

		if (!"".equals(channelCode) && channelCode != null && channelCode.contains("10")) {
			UserActionGame sp = new UserActionGame();
			sp.setType("0");
			sp.setPid("0");

			sp.setPageurl("/game/list");

			if (ServiceFragment.instance != null) {
				sp.setLocation(ServiceFragment.instance.trainNo);
			}

			UserActionUtil.sendUserActionGame(GameListActivity.this, sp, 3);
		} else if (!"".equals(channelCode) && channelCode != null && channelCode.contains("11")) {
			UserActionGame sp = new UserActionGame();
			sp.setType("0");
			sp.setPid("0");

			sp.setPageurl("/game/index");

			if (TrainOnServiceFragment.instance != null) {
				sp.setLocation(TrainOnServiceFragment.instance.trainNo);
				sp.setAppkey(TrainOnServiceFragment.instance.carNo);
			}

			UserActionUtil.sendUserActionGame(GameListActivity.this, sp, 5);
		}

		TextView titleTxtView = (TextView) findViewById(R.id.title_name);

		titleTxtView.setText(listType == 1 ? "游戏" : "应用");

		// 判断手机尺寸
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		imageLoader = ImageLoader.getInstance(this);

		// 启动下载服务
		Intent appdownloadintent = new Intent();
		appdownloadintent.setClass(GameListActivity.this, AppDownServer.class);
		appdownloadintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(appdownloadintent);
		AppDownServer.setGameListHandler(messageHandler);

		OnClickListener backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		};

		View header = findViewById(R.id.aboutBackLayout);
		header.setOnClickListener(backListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling both timers stops the list-redraw and pager ticks once the activity is gone.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (pagerTimer != null) {
			pagerTimer.cancel();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// When the screen was opened with actionpage "service", back restarts
			// TrainOnServiceFragment's data refresh before finishing.
			if (getIntent().getStringExtra("actionpage") != null && !"".equals(getIntent().getStringExtra("actionpage"))
					&& "service".equals(getIntent().getStringExtra("actionpage"))) {
				if (TrainOnServiceFragment.instance != null) {
					TrainOnServiceFragment.instance.launching = true;
					(TrainOnServiceFragment.instance).startDataRefresh();
				}

			}
			GameListActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing isActive ends the polling thread at its next check; the time since resume is
		// then added to visibleDuration.
		isActive = false;

		// 统计本次使用时间
		long duration = System.currentTimeMillis() - resumeTimeMillis;
		visibleDuration += duration;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTimeMillis = System.currentTimeMillis();

		if (gameAdapter != null) {
			gameAdapter.notifyDataSetChanged();
		}

		// The polling thread is restarted only for channels 10 and 11.
		if (!"".equals(channelCode) && channelCode != null
				&& (channelCode.contains("10") || channelCode.contains("11"))) {
			isActive = true;
			startLoadThread();
		}

		// 如果当前没有联网,弹出设置框
		if (!isNetworkAvailable(GameListActivity.this)) {
			new DialogUtils(GameListActivity.this).showDialog("您的网络没有开启，请开启网络", "设置", "取消", messageHandler);
		} else {

			// Views are built and data requested once, before message 6 or 34 sets dataLoaded. The
			// dialog cannot be cancelled, but the back key finishes the activity.
			if (!dataLoaded) {
				if (loadingDialog == null) {
					loadingDialog = LoadingDialog.createDialog(this);
					loadingDialog.setLoadingText("正在加载，请稍候...");
					loadingDialog.setCancelable(false);
				}
				loadingDialog.show();
				loadingDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();
						}
						return false;
					}
				});
				// gameListView is null only before the first initViews, so views and listeners are
				// built once even while dataLoaded stays false.
				if (gameListView == null) {
					initViews();
					initFooterView();
				}

			}
		}

	}

}
