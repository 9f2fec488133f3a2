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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The train-online web page. Extras: URL (absolute, or a portal path such as "movie/index" or
 * "/music/index", which is put under Constants.TRAIN_ONLINE), title (empty: the page's own title
 * is shown), actionpage ("ads": back leads to TrainOnInNewActivity), trainno, lat and lng (added
 * to the page's query). The session id is appended (GetUserInfo.FmtUrl). The page talks to the
 * app through the "jsbridge" interface (TrainOnlineListJsBridge), backed by WebViewServiceUtil,
 * whose replies arrive at mHandler.
 */
public class TrainOnlineListActivity extends BaseActivity {

	public static TrainOnlineListActivity instance = null;

	String url = "";
	WebView webView;
	ProgressBar progressBar;
	TextView titleTV;
	LinearLayout reloadLayout;
	/** The title given by the starter; empty means the page's own title is shown. */
	String titleStr = "";
	WebViewServiceUtil webViewServiceUtil;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				webViewServiceUtil.updateDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持", "确定");
				break;
			case 9:
			case 28:
				playList(msg.obj, "albumlsit", null);
				break;
			case 11:
				playList(msg.obj, "favorite", msg.arg1 > 0 ? String.valueOf(msg.arg1) : null);
				break;
			case 12:
				playList(msg.obj, "musiclist", null);
				break;
			case 25:
			case 26:
				webViewServiceUtil.updateDialog("该视频需要在指定wifi情况下观看", "确定");
				break;
			case 29:
				ShowMessage.showToast(TrainOnlineListActivity.this, "网络连接失败，请稍后重试");
				break;
			case 39:
				webViewServiceUtil.updateDialog("您好，该视频仅在连接" + getResources().getString(R.string.wifi_name_show) + "环境下播放", "确定");
				break;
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
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.trainonline_list);
		instance = this;
		webViewServiceUtil = new WebViewServiceUtil(this, mHandler);

		titleTV = (TextView) findViewById(R.id.list_titleTV);
		progressBar = (ProgressBar) findViewById(R.id.list_progressBar);
		reloadLayout = (LinearLayout) findViewById(R.id.list_reloadLayout);
		webView = (WebView) findViewById(R.id.list_webview);
		findViewById(R.id.list_reloadBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadView();
			}
		});

		titleStr = getIntent().getStringExtra("title");
		if (titleStr == null) {
			titleStr = "";
		}
		titleTV.setText(titleStr);
		url = buildUrl();

		initWebView();
		webView.loadUrl(url);
	}

	/**
	 * The starting address: a portal path is put under Constants.TRAIN_ONLINE; trainno, lat and
	 * lng are added when given, then the session id.
	 */
	private String buildUrl() {
		String receiveUrl = getIntent().getStringExtra("URL");
		if (receiveUrl == null) {
			receiveUrl = "";
		}
		if (!receiveUrl.startsWith("http://") && !receiveUrl.startsWith("https://")) {
			while (receiveUrl.startsWith("/")) {
				receiveUrl = receiveUrl.substring(1);
			}
			receiveUrl = Constants.TRAIN_ONLINE + receiveUrl;
		}
		receiveUrl = addParam(receiveUrl, "trainno", getIntent().getStringExtra("trainno"));
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.get("lat") != null && extras.get("lng") != null) {
			receiveUrl = addParam(receiveUrl, "lat", String.valueOf(extras.get("lat")));
			receiveUrl = addParam(receiveUrl, "lng", String.valueOf(extras.get("lng")));
		}
		return GetUserInfo.FmtUrl(this, receiveUrl);
	}

	private static String addParam(String address, String key, String value) {
		if (TextUtils.isEmpty(value) || address.contains(key + "=")) {
			return address;
		}
		return address + (address.contains("?") ? "&" : "?") + key + "=" + value;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new TrainOnlineListWebViewClient(this));
		webView.setWebChromeClient(new TrainOnlineListWebChromeClient(this));
		webView.addJavascriptInterface(new TrainOnlineListJsBridge(this), "jsbridge");
	}

	/**
	 * Puts the session id now stored (after a login) into the page address, replacing an older
	 * one.
	 */
	public void setUrlSid() {
		String bare = url.replaceAll("([?&])sId=[^&]*&?", "$1");
		if (bare.endsWith("?") || bare.endsWith("&")) {
			bare = bare.substring(0, bare.length() - 1);
		}
		url = GetUserInfo.FmtUrl(this, bare);
	}

	/**
	 * Loads the page address again and hides the failure view.
	 */
	public void reloadView() {
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	/** Shown by the WebViewClient when the page could not be loaded. */
	void showLoadFailed() {
		webView.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Queues the songs of a music reply (data JSON with the list under listKey, items musicid,
	 * mname, singer) and opens the player on startId, or on the first song.
	 */
	private void playList(Object data, String listKey, String startId) {
		try {
			JSONObject object = new JSONObject(String.valueOf(data));
			JSONArray jsonArray = new JSONArray(object.getString(listKey));
			if (jsonArray.length() == 0) {
				return;
			}
			List<Map<String, String>> playlist = new ArrayList<Map<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", item.getString("musicid"));
				map.put("music_name", item.getString("mname"));
				map.put("singer_name", item.getString("singer"));
				playlist.add(map);
			}
			MusicPlayService.addMoreMusic(playlist);
			String id = startId != null ? startId : playlist.get(0).get("id");
			Intent intent = new Intent(this, TrainOnlinePlayMusicActivity.class);
			intent.putExtra("id", Integer.parseInt(id));
			intent.putExtra("newMusic", true);
			intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ShowMessage.showToast(this, "获取数据出错！");
		}
	}

	public void goBack(View v) {
		onBackPressed();
	}

	/** Closes the page; opened from the launch ad, the home screen is started first. */
	void finishView() {
		if ("ads".equals(getIntent().getStringExtra("actionpage"))) {
			Intent intents = new Intent();
			intents.setClass(this, TrainOnInNewActivity.class);
			startActivity(intents);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finishView();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
