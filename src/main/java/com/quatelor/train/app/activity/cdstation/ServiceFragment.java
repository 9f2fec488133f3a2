/*
 * Runs the main service screen of a train app: it inflates one layout, wires its buttons, and
 * fills a top image carousel plus movie, music, game, reading and travel slots from JSON strings.
 * Requests go out through ServiceFragmentUtil, TrainInfoLoader and TrainStatusLoader, each given
 * this fragment or its handler, and JSON results are routed by the handler's msg.what codes to the
 * show methods. The AMap location client, started in onCreate, reports every 2000 ms until a fix
 * or a retry limit. A train request is made only when the Wi-Fi SSID contains the cdwifi_name
 * string; otherwise the train fields are reset. Lifecycle order matters: onAttach sets activity,
 * onCreate needs it for location, and onCreateView sets rootView and dialogHelper before onResume
 * or any show method uses them.
 */
package com.quatelor.train.app.activity.cdstation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.GameListActivity;
import com.quatelor.train.app.activity.PlayMusicActivityNew;
import com.quatelor.train.app.activity.SelectCityActivity;
import com.quatelor.train.app.activity.util.ServiceFragmentUtil;
import com.quatelor.train.app.db.sqlite.dao.impl.GameInfoDataDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.GameInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also serves as click listener for its own buttons and as location listener for the
 * AMap client. Shared state ties the pieces together: trainNo, latitude and longitude feed intents
 * and requests, trainInfoState and hasAdData decide what onResume reloads, and topPager,
 * topPageViews, topPageIndicators and topTimer drive the carousel.
 */
@SuppressLint("NewApi")
public class ServiceFragment extends Fragment implements View.OnClickListener,
		AMapLocationListener {
	private View rootView;
	/**
	 * Assigned this both in onCreate and in onCreateView.
	 */
	public static ServiceFragment instance = null;
	/**
	 * Set in onAttach and used as the Context for dialogs, intents, image loading and requests, so
	 * it must be set before onCreate runs initLocation.
	 */
	Activity activity;

	/**
	 * The carousel fields are all rebuilt by showTopAds. The handler's case 11 and highlightPage
	 * assume they already exist.
	 */
	ViewPager topPager;// 广告图片轮播控件
	private AdPagerAdapter topPagerAdapter;// 轮播适配器
	private List<View> topPageViews;// 滑动的图片集合
	/**
	 * Holds one dot per ad of the latest status-1 response. Its length bounds highlightPage.
	 */
	private ImageView[] topPageIndicators;// 圆点指示员

	/**
	 * Created on the first showAlert and reused afterwards.
	 */
	Dialog alertDialog;
	/**
	 * Built once in initViews. Every no-network path shows its dialog through it.
	 */
	private DialogUtils dialogHelper;

	// 定位
	AMapLocationClient locationClient = null;
	/**
	 * Configured once in initLocation and then handed to locationClient.
	 */
	private AMapLocationClientOption locationOption = null;

	/**
	 * Counts failed or null location callbacks and is never reset. Six failures raise it from 0 to
	 * 6; the seventh sees 6 > 5 and stops location, about 14 s at the 2000 ms interval.
	 */
	private int locationRetryCount = 0;// 定位返回失败次数
	/**
	 * 1 after a successful showTrainInfo, 0 otherwise. onResume sets it back to 0 when off the
	 * cdwifi network, and it requests the train again while it is 0 and the device is on that
	 * network.
	 */
	private int trainInfoState = 0;// 刷新列车信息是否成功

	/**
	 * Overwritten by showTrainInfo with whatever "trainno" holds, including "null", and sent as
	 * the "trainno" extra and in action logs.
	 */
	public String trainNo = "";// 当前列车号
	/**
	 * Empty until the first location fix, then the decimal text of the reading. Sent in intents
	 * and to getTrain.
	 */
	public String latitude = "";// 当前、纬度
	public String longitude = "";// 当前经度

	/**
	 * Set by showMovieAds and showReadAds when status is 1, even with an empty array. Once true,
	 * onResume skips its five ad requests.
	 */
	private boolean hasAdData = false;// 是否已经在列表中添加推介内容

	// 是否可见，这个是用来控制广告图的轮播的，不可见的话不轮播
	public boolean isVisible = true;
	/**
	 * Created by each successful showTopAds call and cancelled both there and in onDestroy.
	 */
	private Timer topTimer;// 顶部广告轮播定时器

	/* 更新页面点 */
	void highlightPage(int page) {

		// Sets the dot at index page to viewpager1 and every other dot to viewpager2. A page
		// outside the range leaves all dots dimmed, and calling this before showTopAds has built
		// the array throws a NullPointerException.
		for (int i = 0; i < topPageIndicators.length; i++) {
			if (i == page) {
				// Highlight page if this is current page
				topPageIndicators[i]
						.setBackgroundResource(R.drawable.viewpager1);
			} else {
				// Dim the page otherwise
				topPageIndicators[i]
						.setBackgroundResource(R.drawable.viewpager2);
			}
		}
	}

	/* 显示顶部广告 */
	private void showTopAds(String adsJson) {
		try {
			// Expects {"status":1,"data":...}. data is read with getString and parsed again, so it
			// may be a nested array or a string that holds one. Any JSONException, such as a
			// missing key, is printed and the rest of the method is skipped, leaving the carousel
			// as it was.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				JSONArray ads = new JSONArray(obj.getString("data"));

				if (ads != null && ads.length() > 0) {
					topPageViews = new ArrayList<View>();
					topPageIndicators = new ImageView[ads.length()];
					// With ads present, the pager, adapter, page list and dots are all replaced.
					// The offscreen limit equals the ad count, so for 4 ads every page stays
					// attached and none is rebuilt while swiping.
					topPager = (ViewPager) rootView
							.findViewById(R.id.sv_Toppager);
					// 设置缓存的界面数
					topPager.setOffscreenPageLimit(ads.length());
					topPagerAdapter = new AdPagerAdapter(this, topPageViews);
					topPager.setAdapter(topPagerAdapter);
					// TopAdPageChangeListener is given this fragment to react to page changes.
					topPager.setOnPageChangeListener(new TopAdPageChangeListener(this));
					// 初始化图片资源

					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					ViewGroup group = (ViewGroup) rootView
							.findViewById(R.id.sv_TopAdsGroupView);
					group.removeAllViews();
					// For each ad the loop adds one full-size FIT_XY image and one 30x30 dot with
					// 15 px side margins. Only dot 0 starts highlighted, to match the pager's
					// first page.
					for (int i = 0; i < ads.length(); i++) {
						JSONObject ad = (JSONObject) ads.get(i);
						ImageView imageView = new ImageView(activity);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageLoader.display(imageView, ad.getString("imgurl"),
								R.drawable.ly);
						topPageViews.add(imageView);

						// 加入圆点指示员
						ImageView iv = new ImageView(activity);
						iv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
						topPageIndicators[i] = iv;
						if (i == 0) {
							topPageIndicators[i]
									.setBackgroundResource(R.drawable.viewpager1);
						} else {
							topPageIndicators[i]
									.setBackgroundResource(R.drawable.viewpager2);
						}

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
						layoutParams.leftMargin = 15;
						layoutParams.rightMargin = 15;
						// The group is cleared before the loop, so it holds one dot per ad of
						// the latest array.
						group.addView(iv, layoutParams);
					}
				}
				// The adapter holds topPageViews, which is filled in the loop above, so this
				// refresh makes the pager see the filled list. A new Timer then runs its task
				// first after 3000 ms and again every 3000 ms on the Timer's own thread. Each call
				// with status 1 replaces the previous Timer.
				if (topPagerAdapter != null) {
					// With status 1 and an empty array, the adapter from an earlier call, if any,
					// is refreshed over its old list and the timer restarts. If there was no
					// earlier call, the adapter is null and no timer starts.
					topPagerAdapter.notifyDataSetChanged();
					// 最上方的轮播图片线程
					if (topTimer != null) {
						topTimer.cancel();
					}
					topTimer = new Timer();
					topTimer.schedule(new AdRotateTask(this), 3000, 3000);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showAlert(String message, String btn) {
		// Shown before the window content is replaced, because AlertDialog sets up its own content
		// on first show and would otherwise cover the custom layout. The layout, message, button
		// text and listener are all set again on each call, so a reused dialog shows the latest
		// arguments.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(activity).create();
		}

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false); // dialog以外的地方点击无效
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView message_Tv = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		message_Tv.setText(message);
		Button okBtn = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		okBtn.setText(btn);
		okBtn.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * A connection counts only when NetWorkUtils.getWifiSSID returns a non-empty value. "".equals(null)
	 * is false, so a null SSID still reaches the null test.
	 */
	private boolean isNetworkConnected(Context context) {
		NetWorkUtils networkUtil = new NetWorkUtils();
		String ssid = networkUtil.getWifiSSID(context);
		if ("".equals(ssid) || ssid == null) {
			return false;
		} else {
			return true;
		}
	}

	/* 初始化界面，绑定事件 */
	private void initViews() {
		// Everything here looks views up in rootView, so it must run after the inflate in
		// onCreateView.
		if (dialogHelper == null) {
			dialogHelper = new DialogUtils(activity);
		}

		// 打开app，记录日志
		UserActionGame param = new UserActionGame();
		param.setType("1");
		param.setPid("0");
		param.setPageurl("/start");

		UserActionUtil.sendUserActionGame(activity, param, 3);

		// 绑定事件
		LinearLayout mapLay = (LinearLayout) rootView
				.findViewById(R.id.sv_mapBtn);
		mapLay.setOnClickListener(this);
		LinearLayout setPlaceLay = (LinearLayout) rootView
				.findViewById(R.id.sv_choosetrainBtn);
		setPlaceLay.setOnClickListener(this);

		// 车次按钮
		View l = rootView.findViewById(R.id.sv_choosetrainBtn);
		l.setOnClickListener(this);

		// 站点按钮
		View l2 = rootView.findViewById(R.id.sv_trainTimeBtn);
		l2.setOnClickListener(this);

		// 电影界面更多按钮
		LinearLayout movieMore = (LinearLayout) rootView
				.findViewById(R.id.sv_movieMoreBtn);
		movieMore.setOnClickListener(this);

		// 游戏界面更多按钮
		LinearLayout gameMore = (LinearLayout) rootView
				.findViewById(R.id.sv_gameMoreBtn);
		gameMore.setOnClickListener(this);

		// 音乐界面更多按钮
		LinearLayout musicMore = (LinearLayout) rootView
				.findViewById(R.id.sv_musicMoreBtn);
		musicMore.setOnClickListener(this);

		// 阅读界面更多按钮
		LinearLayout readMore = (LinearLayout) rootView
				.findViewById(R.id.sv_readMoreBtn);
		readMore.setOnClickListener(this);
		// 加载列车信息
		loadTrainInfo();
	}

	/* 电影推介，三条数据 */
	final void showMovieAds(String adsJson) {
		// 首页电影推荐内容
		try {
			// Fills up to three movie slots from entries 0, 1 and 2 of data. Each entry needs
			// "imgurl" and "adname". A missing key throws after the earlier slots are already
			// filled, and the slots from that point on are left as they were.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				hasAdData = true;
				JSONArray ads = new JSONArray(obj.getString("data"));

				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					// Each click listener is given its own JSON entry, so a later call replaces
					// the listeners together with the pictures.
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView movieAd1 = (ImageView) rootView
							.findViewById(R.id.sv_movieAdsIV1);
					imageLoader.display(movieAd1, ad.getString("imgurl"),
							R.drawable.ly);
					TextView movieTitleTV = (TextView) rootView
							.findViewById(R.id.sv_movieAdsCTV1);
					movieTitleTV.setText(ad.getString("adname"));
					movieAd1.setOnClickListener(new MovieAdClickListener1(this,
							ad));

					TextView movieTitleTV2 = (TextView) rootView
							.findViewById(R.id.sv_movieAdsCTV2);
					ImageView movieAd2 = (ImageView) rootView
							.findViewById(R.id.sv_movieAdsIV2);
					// Slot 2 is filled with at least two entries, slot 3 with at least three.
					// Slots left unfilled keep whatever they showed before.
					if (ads != null && ads.length() > 1) {
						JSONObject ad2 = (JSONObject) ads.get(1);

						imageLoader.display(movieAd2,
								ad2.getString("imgurl"), R.drawable.ly);
						movieTitleTV2.setText(ad2.getString("adname"));
						movieAd2.setOnClickListener(new MovieAdClickListener2(
								this, ad2));
					}

					TextView movieTitleTV3 = (TextView) rootView
							.findViewById(R.id.sv_movieAdsCTV3);
					ImageView movieAd3 = (ImageView) rootView
							.findViewById(R.id.sv_movieAdsIV3);
					if (ads != null && ads.length() > 2) {
						JSONObject ad3 = (JSONObject) ads.get(2);

						imageLoader.display(movieAd3,
								ad3.getString("imgurl"), R.drawable.ly);
						movieTitleTV3.setText(ad3.getString("adname"));
						movieAd3.setOnClickListener(new MovieAdClickListener3(
								this, ad3));
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 打开电影
	final void openMovie(String id) {

		// The order of checks is no SSID, then the dialog; the cdwifi network, then the player;
		// any other Wi-Fi, then an alert. id must be decimal text, since Integer.parseInt throws
		// NumberFormatException here, which is not caught.
		if (!isNetworkConnected(activity)) {
			// handler is handed to the dialog. Its case 30 opens the system settings screen.
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
			return;
		} else if (isCdWifi()) {
			Intent intent = new Intent();
			intent.setClass(activity, StationPlayMoviesActivity.class);
			intent.putExtra("movieid", Integer.parseInt(id));
			intent.putExtra("trainno", trainNo);
			activity.startActivity(intent);

		} else {
			showAlert("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
		}

	}

	private boolean isCdWifi() {
		// True only for a non-empty SSID that contains the cdwifi_name string. The match is a
		// substring test, so if that string is X, an SSID reported as "\"X-05\"" also counts.
		// getResources needs the fragment attached to its activity.
		NetWorkUtils networkUtil = new NetWorkUtils();
		String ssid = networkUtil.getWifiSSID(activity);
		if ("".equals(ssid) || ssid == null) {
			return false;
		} else if (ssid.contains(getResources().getString(R.string.cdwifi_name))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts placeholder text into the five train fields and hides the delay view. trainNo, latitude
	 * and longitude keep their values.
	 */
	private void resetTrainInfo() {
		((TextView) rootView.findViewById(R.id.sv_trainNumTV))
				.setText("列车次  - -");
		((TextView) rootView.findViewById(R.id.sv_start_stationTV))
				.setText("- -");
		((TextView) rootView.findViewById(R.id.sv_locationEndTV))
				.setText("- -");
		((TextView) rootView.findViewById(R.id.sv_nowstartionTV))
				.setText("- -");
		((TextView) rootView.findViewById(R.id.sv_next_stationTV))
				.setText("- -");
		((TextView) rootView.findViewById(R.id.sv_lateTimeTV)).setVisibility(View.GONE);
	}

	/* 音乐推介，三条数据 */
	final void showMusicAds(String adsJson) {
		// 首页音乐推介内容
		try {
			// Same slot pattern as showMovieAds, but each entry also needs "introduction", shown
			// under the title. Unlike the movie and reading methods, this one leaves hasAdData
			// unchanged.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				JSONArray ads = new JSONArray(obj.getString("data"));
				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView musicAd1 = (ImageView) rootView
							.findViewById(R.id.sv_musicAdsIV1);
					imageLoader.display(musicAd1, ad.getString("imgurl"),
							R.drawable.ly);
					TextView musicTpoicTV = (TextView) rootView
							.findViewById(R.id.sv_musicAdNTV1);
					musicTpoicTV.setText(ad.getString("adname"));
					TextView musicSungerTV = (TextView) rootView
							.findViewById(R.id.sv_musicAdsTV1);
					musicSungerTV.setText(ad.getString("introduction"));
					musicAd1.setOnClickListener(new MusicAdClickListener1(this,
							ad));

					if (ads != null && ads.length() > 1) {
						JSONObject ad2 = (JSONObject) ads.get(1);
						ImageView musicAd2 = (ImageView) rootView
								.findViewById(R.id.sv_musicAdsIV2);
						imageLoader.display(musicAd2, ad2.getString("imgurl"),
								R.drawable.ly);
						TextView musicTpoicTV2 = (TextView) rootView
								.findViewById(R.id.sv_musicAdsNTV2);
						musicTpoicTV2.setText(ad2.getString("adname"));
						TextView musicSungerTV2 = (TextView) rootView
								.findViewById(R.id.sv_musicAdsTV2);
						musicSungerTV2.setText(ad2.getString("introduction"));
						musicAd2.setOnClickListener(new MusicAdClickListener2(
								this, ad2));

					}
					if (ads != null && ads.length() > 2) {
						JSONObject ad3 = (JSONObject) ads.get(2);
						// The variable names say 2, but the third entry goes into the IV3, NTV3
						// and TV3 views with MusicAdClickListener3.
						ImageView musicAd2 = (ImageView) rootView
								.findViewById(R.id.sv_musicAdsIV3);
						imageLoader.display(musicAd2, ad3.getString("imgurl"),
								R.drawable.ly);
						TextView musicTpoicTV2 = (TextView) rootView
								.findViewById(R.id.sv_musicAdsNTV3);
						musicTpoicTV2.setText(ad3.getString("adname"));
						TextView musicSungerTV2 = (TextView) rootView
								.findViewById(R.id.sv_musicAdsTV3);
						musicSungerTV2.setText(ad3.getString("introduction"));
						musicAd2.setOnClickListener(new MusicAdClickListener3(
								this, ad3));

					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 初始化定位功能 */
	private void initLocation() {
		// Runs from onCreate, before any view exists. Location callbacks arrive in
		// onLocationChanged, which stops the client after the first fix or the retry limit; the
		// handler's case 4 can start it again.
		locationClient = new AMapLocationClient(activity);
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置定位参数
		// 设置是否返回地址信息（默认返回地址信息）
		locationOption.setNeedAddress(true);
		// 设置是否只定位一次,默认为false
		locationOption.setOnceLocation(false);
		// 设置是否强制刷新WIFI，默认为强制刷新
		locationOption.setWifiActiveScan(true);
		// 设置是否允许模拟位置,默认为false，不允许模拟位置
		locationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒,默认为2000ms
		locationOption.setInterval(2000);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	// 打开音乐
	final void openMusic(String id) {
		// Needs only an SSID, not the cdwifi network, unlike openMovie. id must be decimal text
		// for Integer.parseInt.
		if (!isNetworkConnected(activity)) {
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, PlayMusicActivityNew.class);
			intent.putExtra("id", Integer.parseInt(id));
			intent.putExtra("newMusic", true);
			intent.putExtra("trainno", trainNo);
			activity.startActivity(intent);
		}
	}

	/*游戏推介*/
	final void showGameAds(String adsJson) {
		// 首页游戏推介内容
		try {
			// Fills at most two game slots from entries 0 and 1. This method also leaves hasAdData
			// unchanged.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				JSONArray ads = new JSONArray(obj.getString("data"));
				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView gameAd1 = (ImageView) rootView
							.findViewById(R.id.sv_gameAdsIV1);
					imageLoader.display(gameAd1, ad.getString("imgurl"),
							R.drawable.ly);
					TextView gameTitleTV = (TextView) rootView
							.findViewById(R.id.sv_gameAdsCTV1);
					gameTitleTV.setText(ad.getString("adname"));
					gameAd1.setOnClickListener(new GameAdClickListener1(this,
							ad));

					// The second game slot is filled when the array has at least two entries.
					if (ads != null && ads.length() > 1) {
						JSONObject ad2 = (JSONObject) ads.get(1);
						ImageView gameAd2 = (ImageView) rootView
								.findViewById(R.id.sv_gameAdsIV2);
						imageLoader.display(gameAd2, ad2.getString("imgurl"),
								R.drawable.ly);
						TextView gameTitleTV2 = (TextView) rootView
								.findViewById(R.id.sv_gameAdsCTV2);
						gameTitleTV2.setText(ad2.getString("adname"));
						gameAd2.setOnClickListener(new GameAdClickListener2(
								this, ad2));

					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void loadTrainInfo() {
		// Each call starts a new thread running TrainInfoLoader with this fragment. Nothing here
		// waits for it or stops it.
		new Thread(new TrainInfoLoader(this)).start();
	}
	// 打开游戏
	final void openAppDetail(String appid) {
		// Starts the detail screen through the fragment's own startActivity. The appid is passed
		// as text, not parsed, with type 1.
		if (!isNetworkConnected(activity)) {
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
			return;
		} else {
			Intent intent = new Intent(activity, AppInfoDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("id", appid);
			intent.putExtra("trainno", trainNo);
			startActivity(intent);

		}
	}

	/* 阅读推介内容 */
	final void showReadAds(String adsJson) {
		// 首页阅读推介内容
		try {
			// Same three-slot pattern as showMovieAds. Status 1 sets hasAdData here too.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				hasAdData = true;
				JSONArray ads = new JSONArray(obj.getString("data"));

				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView readAd1 = (ImageView) rootView
							.findViewById(R.id.sv_readAdsIV1);
					imageLoader.display(readAd1, ad.getString("imgurl"),
							R.drawable.ly);
					TextView readTitleTV = (TextView) rootView
							.findViewById(R.id.sv_readAdsCTV1);
					readTitleTV.setText(ad.getString("adname"));
					readAd1.setOnClickListener(new ReadAdClickListener1(this,
							ad));

					TextView readTitleTV2 = (TextView) rootView
							.findViewById(R.id.sv_readAdsCTV2);
					ImageView readAd2 = (ImageView) rootView
							.findViewById(R.id.sv_readAdsIV2);
					// Slot 2 is filled with at least two entries, slot 3 with at least three.
					if (ads != null && ads.length() > 1) {
						JSONObject ad2 = (JSONObject) ads.get(1);

						imageLoader.display(readAd2, ad2.getString("imgurl"),
								R.drawable.ly);
						readTitleTV2.setText(ad2.getString("adname"));
						readAd2.setOnClickListener(new ReadAdClickListener2(
								this, ad2));
					}

					TextView readTitleTV3 = (TextView) rootView
							.findViewById(R.id.sv_readAdsCTV3);
					ImageView readAd3 = (ImageView) rootView
							.findViewById(R.id.sv_readAdsIV3);
					if (ads != null && ads.length() > 2) {
						JSONObject ad3 = (JSONObject) ads.get(2);
						imageLoader.display(readAd3, ad3.getString("imgurl"),
								R.drawable.ly);
						readTitleTV3.setText(ad3.getString("adname"));
						readAd3.setOnClickListener(new ReadAdClickListener3(
								this, ad3));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 打开阅读
	final void openReader(String id) {
		// Opens the generic list screen on a relative path made of "reader/detail?novelid=" and id
		// as given. Only an SSID is required.
		if (!isNetworkConnected(activity)) {
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
			return;
		} else {
			Intent intent = new Intent();
			intent.setClass(activity, StationTrainListActivity.class);
			intent.putExtra("URL", "reader/detail?novelid=" + id);
			intent.putExtra("trainno", trainNo);
			activity.startActivity(intent);
		}

	}

	/* 旅游指引推介内容 */
	final void showLocationAds(String adsJson) {
		// 首页旅游推介内容
		try {
			// Entry 0 goes into the IV2 and TitleTV2 views and entry 1 into IV3 and TitleTV3. The
			// first travel image, IV1, is filled only by showLocationTopAd.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				JSONArray ads = new JSONArray(obj.getString("data"));
				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView locationAd2 = (ImageView) rootView
							.findViewById(R.id.sv_locationAdsIV2);
					imageLoader.display(locationAd2,
							ad.getString("imgurl"), R.drawable.ly);
					TextView locationTitleTV = (TextView) rootView
							.findViewById(R.id.sv_locationAdsTitleTV2);
					locationTitleTV.setText(ad.getString("adname"));
					// The second travel ad is filled with at least two entries. No click
					// listener is attached to travel ads here.
					if (ads != null && ads.length() > 1) {
						JSONObject ad2 = (JSONObject) ads.get(1);
						ImageView locationAd3 = (ImageView) rootView
								.findViewById(R.id.sv_locationAdsIV3);
						imageLoader.display(locationAd3,
								ad2.getString("imgurl"), R.drawable.ly);
						TextView locationTitleTV2 = (TextView) rootView
								.findViewById(R.id.sv_locationAdsTitleTV3);
						locationTitleTV2.setText(ad2.getString("adname"));
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 旅游指引顶部推介内容 */
	final void showLocationTopAd(String adsJson) {
		// 首页旅游推介内容
		try {
			// Uses only entry 0 and shows only its image, in sv_locationAdsIV1.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {
				JSONArray ads = new JSONArray(obj.getString("data"));
				if (ads != null && ads.length() > 0) {
					ImageLoader imageLoader = ImageLoader.getInstance(activity);
					JSONObject ad = (JSONObject) ads.get(0);
					ImageView locationAd1 = (ImageView) rootView
							.findViewById(R.id.sv_locationAdsIV1);
					imageLoader.display(locationAd1,
							ad.getString("imgurl"), R.drawable.ly);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 车次和站点信息 */
	final void showTrainInfo(String adsJson) {
		try {
			// trainInfoState becomes 1 as soon as status is 1, before any field is read, so a
			// later missing key still counts as loaded. data must hold "traininfo" (with trainno,
			// bstation and estation) plus isstation, nextstation and timedelay, all read with
			// getString.
			JSONObject obj = new JSONObject(adsJson);
			int status = obj.getInt("status");
			if (status == 1) {// 加载新数据成功
				trainInfoState = 1;// 置加载状态为 成功

				JSONObject data = new JSONObject(obj.getString("data"));

				JSONObject trainInfo = new JSONObject(
						data.getString("traininfo"));

				if (data != null) {

					TextView trainNumTV = (TextView) rootView
							.findViewById(R.id.sv_trainNumTV);
					// A JSON null comes back from getString as the text "null", which is why
					// "null" and "NULL" are treated like empty. For {"trainno":null}, the
					// placeholder is shown but trainNo still stores "null".
					trainNo = trainInfo.getString("trainno");
					if (trainNo != null && !"".equals(trainNo)
							&& !"null".equals(trainNo)
							&& !"NULL".equals(trainNo)) {
						trainNumTV.setText("列车次 " + trainNo);
					} else {
						trainNumTV.setText("列车次 - -");
					}

					TextView startStationTV = (TextView) rootView
							.findViewById(R.id.sv_start_stationTV);

					String bstation = trainInfo.getString("bstation");
					if (bstation != null && !"".equals(bstation)
							&& !"null".equals(bstation)
							&& !"NULL".equals(bstation)) {
						startStationTV.setText(bstation);
					} else {
						startStationTV.setText(" - -");
					}

					TextView toStationTV = (TextView) rootView
							.findViewById(R.id.sv_locationEndTV);
					// 目的地
					String estation = trainInfo.getString("estation");
					if (estation != null && !"".equals(estation)
							&& !"null".equals(estation)
							&& !"NULL".equals(estation)) {
						toStationTV.setText(estation);
					} else {
						toStationTV.setText(" - -");
					}

					// 当前站点
					TextView nowStationTV = (TextView) rootView
							.findViewById(R.id.sv_nowstartionTV);
					String isstation = data.getString("isstation");
					if (isstation != null && !"".equals(isstation)
							&& !"null".equals(isstation)
							&& !"NULL".equals(isstation)) {
						nowStationTV.setText(isstation);
					} else {
						nowStationTV.setText(" - -");
					}

					// 下一站点
					TextView nextStationTV = (TextView) rootView
							.findViewById(R.id.sv_next_stationTV);
					String nextstation = data.getString("nextstation");
					if (nextstation != null && !"".equals(nextstation)
							&& !"null".equals(nextstation)
							&& !"NULL".equals(nextstation)) {
						nextStationTV.setText(nextstation);
					} else {
						nextStationTV.setText(" - -");
					}
					
					// 晚点信息
					String timedelay=data.getString("timedelay");
					TextView lateTV=(TextView)rootView.findViewById(R.id.sv_lateTimeTV);
					// The delay view is shown only for a real value. For timedelay "5" it shows
					// "晚点 5"; otherwise it is hidden.
					if (timedelay != null && !"".equals(timedelay)
							&& !"null".equals(timedelay)
							&& !"NULL".equals(timedelay)) {
						lateTV.setVisibility(View.VISIBLE);
						lateTV.setText("晚点 "+timedelay);
					} else {
						lateTV.setVisibility(View.GONE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(final android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// 重新定位
				locationClient.startLocation();
				break;

			case 30:
				// 打开无线网络设置界面
				Intent intent = null;
				// 判断手机系统的版本 即API大于10 就是3.0或以上版本
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(
							android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;

			case 56: // 加载列车信息
				showTrainInfo((String) msg.obj);
				break;
			case 54:// 顶部广告
				showTopAds((String) msg.obj);
				break;
			case 58:// 旅游广告
				showLocationAds((String) msg.obj);
				break;
			case 64:// 旅游顶部广告
				showLocationTopAd((String) msg.obj);
				break;
			case 60:// 游戏广告
				showGameAds((String) msg.obj);
				break;
			case 62:// 电影广告了
				showMovieAds((String) msg.obj);
				break;
			case 76:// 音乐广告 了
				showMusicAds((String) msg.obj);
				break;
			case 80:// 阅读广告了
				showReadAds((String) msg.obj);
				break;
			// Logs a page action of type "101" with action "1", using the current trainNo.
			case 5:
				// 上报记录
				UserActionGame param = new UserActionGame();
				param.setType("101");
				param.setPid("0");
				param.setPageurl("/index/index");
				param.setLocation(trainNo);
				param.setAction("1");
				UserActionUtil.sendUserActionGame(activity, param, 4);
				break;
			case 43:
				// msg.obj must be a JSONArray. Each game is inserted into the database and
				// appended to gameList, so repeated messages add duplicates to the list.
				JSONArray games = (JSONArray) msg.obj;
				GameInfoDataDaoImpl gameInfoDao = new GameInfoDataDaoImpl(
						activity);
				for (int i = 0; i < games.length(); i++) {
					try {
						JSONObject gameInfo;

						gameInfo = (JSONObject) games.get(i);
						GameInfoData gameInfoData = new GameInfoData();
						// An absent "id" gives "" from optString, and Integer.valueOf then throws
						// NumberFormatException, which the JSONException catch does not handle.
						gameInfoData.id = Integer.valueOf(gameInfo
								.optString("id"));
						gameInfoData.appid = gameInfo.optString("appid");
						gameInfoData.appname = gameInfo.optString("appname");
						gameInfoData.apptype = gameInfo.optString("apptype");
						gameInfoData.adetail = gameInfo.optString("adetail");
						gameInfoData.imgurl = gameInfo.optString("imgurl");
						gameInfoData.appurl = gameInfo.optString("appurl");
						gameInfoData.typeinfo = gameInfo.optString("typeinfo");
						gameInfoData.packagename = gameInfo
								.optString("package");
						gameInfoData.signature = gameInfo
								.optString("signature");
						gameInfoData.versioname = gameInfo.optString("ver");
						// "vernum" uses getString, so an entry without it throws JSONException
						// before insert. That entry is logged and skipped, and the loop goes on
						// with the next one.
						gameInfoData.appversioncode = Integer.parseInt(gameInfo
								.getString("vernum"));
						gameInfoData.complete = 0;
						gameInfoDao.insert(gameInfoData);
						gameList.add(gameInfoData);
					} catch (JSONException e) {
						FileUtil
								.writeExceptionLog("获取所有applist异常："
										+ "\n"
										+ "http://game.example/app/allapplist?ajax=1"
										+ "\n", e);
						e.printStackTrace();
					}

				}

				break;
			case 11:
				// 通知轮播广告向左边移
				int curIndex = topPager.getCurrentItem();
				// Each page moves on to the next one, and the last page goes back to the first.
				if (curIndex < topPageViews.size() - 1) {
					topPager.setCurrentItem(curIndex + 1);
				} else if (curIndex == topPageViews.size() - 1) {// 移动到头，需要回到第一张
					topPager.setCurrentItem(0);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Filled only by the handler's case 43 and not cleared in this class.
	 */
	public List<GameInfoData> gameList = new ArrayList<GameInfoData>();

	public void refreshTrainStatus() {
		// Runs TrainStatusLoader on a new thread. onResume calls this on each resume that finds an
		// SSID.
		new Thread(new TrainStatusLoader(this)).start();
	}

	@Override
	public void onAttach(Activity context) {
		// activity is stored before super.onAttach, so it is available to onCreate.
		activity = context;
		super.onAttach(activity);

	}

	@Override
	public void onClick(View v) {
		// The intent and the log record are built before the switch, but only the station and map
		// buttons send the log, and only after their screen starts.
		Intent intent = new Intent();
		UserActionGame param = new UserActionGame();
		param.setPid("0");
		param.setLocation(trainNo);
		switch (v.getId()) {
		
		// 列车次
		case R.id.sv_choosetrainBtn:
			// Train, station, map and movie buttons need the cdwifi network, and each shows an
			// alert otherwise. The music, reading and game buttons need only an SSID.
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else if (isCdWifi()) {
				intent.setClass(activity,
						StationTrainListActivity.class);
				intent.putExtra("URL", "train/trainlist");
				activity.startActivity(intent);
			} else {
				showAlert("尊敬的用户，您的网络异常。请在指定wifi情况下，重新定位列车位置，感谢您的支持。", "确定");
			}
			
			break;
		// 站点
		case R.id.sv_trainTimeBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else if (isCdWifi()) {
				intent.setClass(activity,
						StationTrainListActivity.class);
				// The coordinates are joined in as stored. Before any fix this gives
				// "train/stationlist?lat=&lng=".
				intent.putExtra("URL", "train/stationlist" + "?lat="
						+ latitude + "&lng=" + longitude);
				activity.startActivity(intent);
				param.setType("201");
				param.setPageurl("/index/index");
				UserActionUtil.sendUserActionGame(activity, param, 3);
			} else {
				showAlert("尊敬的用户，您的网络异常。请在指定wifi情况下，重新定位列车位置，感谢您的支持。", "确定");
			}

			break;
		case R.id.sv_mapBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else if (isCdWifi()) {
				// The map opens as viewtype "2", with the train number and coordinates known at
				// the moment of the click.
				intent.setClass(activity, WXEntryActivity.class);
				intent.putExtra("viewtype", "2");
				intent.putExtra("trainno", trainNo);
				intent.putExtra("lat", latitude);
				intent.putExtra("lng", longitude);
				activity.startActivity(intent);
				param.setType("202");
				param.setPageurl("/index/index");
				UserActionUtil.sendUserActionGame(activity, param, 3);
			} else {
				showAlert("尊敬的用户，您的网络异常。请在指定wifi情况下，重新定位列车位置，感谢您的支持。", "确定");
			}

			break;
		case R.id.sv_movieMoreBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else if (isCdWifi()) {
				intent.setClass(activity, StationTrainListActivity.class);
				intent.putExtra("URL", "movie/index");
				intent.putExtra("trainno", trainNo);
				activity.startActivity(intent);


			} else {
				showAlert("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
			}
			break;
		case R.id.sv_musicMoreBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else {
				intent.setClass(activity, SelectCityActivity.class);
				// The "url" extra carries the int resource id of this button, not a URL string.
				intent.putExtra("url", R.id.sv_musicMoreBtn);
				intent.putExtra("trainno",trainNo);
				startActivity(intent);
			}
			
			break;
		case R.id.sv_readMoreBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else {
				intent.setClass(activity, StationTrainListActivity.class);
				intent.putExtra("URL", "reader/list");
				intent.putExtra("trainno", trainNo);
				activity.startActivity(intent);
			}
			
			break;
			
		case R.id.sv_gameMoreBtn:
			if (!isNetworkConnected(activity)) {
				dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
						handler);
				return;
			} else {
				intent.setClass(activity, GameListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("trainno", trainNo);
				activity.startActivity(intent);

			}
		
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// instance is set and location starts before super.onCreate. activity was already set by
		// onAttach.
		instance = this;
		initLocation();
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set here before initViews and loadTopAds, since every later view lookup
		// goes through it.
		rootView = inflater.inflate(R.layout.service_view, container, false);
		instance = this;
		initViews();
		// 加载顶部广告
		loadTopAds();

		return rootView;
	}

	/* 加载顶部广告 */
	private void loadTopAds() {
		// onResume makes the same request with argument 1 while hasAdData is false, so the first
		// display can ask for it twice.
		new ServiceFragmentUtil(activity, handler).getMovieAds(1, "", "");
	}

	@Override
	public void onDestroy() {
		// Location is stopped and the client released, then the carousel timer is cancelled,
		// before the fragment is destroyed.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		if (topTimer != null) {
			topTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// There are three paths: a fix, an error code, or a null callback. The last two share the
		// same retry counter and limit.
		ServiceFragmentUtil request = new ServiceFragmentUtil(activity, handler);

		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// 定位成功回调信息，设置相关消息
				locationClient.stopLocation();
				latitude = amapLocation.getLatitude() + "";
				longitude = amapLocation.getLongitude() + "";
				
				
				if (isCdWifi()) {
					// A train request with coordinates is made only on the cdwifi network; on any
					// other network the train fields are cleared.
					request.getTrain(latitude, longitude);
				}else{
					//清空列车信息
					resetTrainInfo();
				}
				
				if (WXEntryActivity.instance != null) {
					// The trainNo passed here is the last one shown, not a result of the getTrain
					// request just issued, which has not answered yet.
					WXEntryActivity.instance.updateLoction(trainNo, latitude,
							longitude);
				}

			} else {
				// 定位失败

				if (locationRetryCount > 5) {
					locationClient.stopLocation();
					
					if(isCdWifi()){
						// After the retry limit, on the cdwifi network, the train is still
						// requested, with empty coordinates.
						request.getTrain("", "");
					}else{
						resetTrainInfo();
					}
				} else {
					locationRetryCount++;
				}

			}
		} else {
			if (locationRetryCount > 5) {
				locationClient.stopLocation();
				if(isCdWifi()){
					request.getTrain("", "");
				}else{
					resetTrainInfo();
				}
				
			} else {
				locationRetryCount++;
			}
		}
	}

	/* 暂停时标记为不可见 */
	@Override
	public void onPause() {
		// onResume sets this back to true, but only on its network-connected path.
		isVisible = false;
		super.onPause();
	}

	@Override
	public void onResume() {

		// The translucent status-bar flag is reapplied to the activity window on each resume.
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (!isNetworkConnected(activity)) {
			// With no SSID, only the dialog is shown. Ads, train info, logging and isVisible are
			// all left alone, but super.onResume still runs.
			dialogHelper.showDialog("您的网络没有开启，请开启网络", "设置", "取消", handler);
		} else {

			ServiceFragmentUtil dataRequester = new ServiceFragmentUtil(activity, handler);

			// These five ad requests repeat on each resume until showMovieAds or showReadAds sets
			// hasAdData.
			if (!hasAdData) {
				dataRequester.getMovieAds(1, "", "");
				dataRequester.getMovieAds(2, "", "");
				dataRequester.getMovieAds(3, "", "");
				dataRequester.getMovieAds(9, "", "");
				dataRequester.getMovieAds(17, "", "");
			}

			// 如果当前网络为指定网络，且上一次请求失败，则重新请求列车信息
			if (trainInfoState == 1 && !isCdWifi()) {
				trainInfoState = 0;
			} else if (trainInfoState == 0 && isCdWifi()) {
				dataRequester.getTrain(latitude, longitude);
			}

			// 上报记录
			UserActionGame param = new UserActionGame();
			param.setPid("0");
			param.setType("0");
			param.setPageurl("/index/index");
			param.setLocation(trainNo);
			// Logs a page view of type "0" for each connected resume, tagged with the current
			// trainNo.
			UserActionUtil.sendUserActionGame(activity, param, 3);
			isVisible = true;

			refreshTrainStatus();
		}


		super.onResume();
	}
}
