/*
 * Runs one of four screens picked by the "viewtype" extra: "1" a paged comment page, "2" a live
 * train map built from server data, "3" a goods web page with favourite and share buttons, and
 * anything else a web page from the "URL" extra. The activity is also the WeChat SDK callback
 * target: onCreate and onNewIntent hand intents to the API object, and onResp toasts the result
 * and calls back into the page. Network helpers post codes to mHandler, whose cases update views
 * on the main thread. Static fields outlive each instance, so a goods page left for WeChat can be
 * rebuilt on return.
 */
package com.quatelor.train.app.wxapi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineListActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineOrderEditActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineStartActivity;
import com.quatelor.train.app.activity.lzonline.TravelSuggestActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.activity.util.WxpayEntryUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.CommentListAdapter;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.CommonToast;
import com.quatelor.train.app.util.CrashApplication;
import com.quatelor.train.app.util.LoadingDialog;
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
import com.quatelor.train.app.view.X5WebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, WeChat event handler, map info-window adapter and marker
 * listener. Each showMap pass registers the map roles afresh, and the init method of whichever
 * screen is built registers the click role.
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener,IWXAPIEventHandler,AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,AMap.OnMarkerClickListener {

	private RelativeLayout pointsmallTitleLayout; // 标题布局

	private TextView titleTV; // 标题
	/**
	 * Points at the newest instance. onCreate finishes the previous one before taking the slot,
	 * and onDestroy clears it only while it still points at itself, so an older instance destroyed
	 * late does not wipe out the newer one.
	 */
	public static WXEntryActivity instance = null;

	private static Dialog shareDialog = null;

	/**
	 * Created in onCreate and possibly again when a saved intent is replayed; every share request
	 * and every incoming intent pass through it.
	 */
	private IWXAPI api;

	/**
	 * The same value is used both to create the API object and to register the app with it.
	 */
	private String APP_ID = "WX_APP_ID_PLACEHOLDER";

	/** 获取分享数据 **/
	private static final int GET_SHARE_DATA_SUCCESS = 10001;

	/**
	 * Result codes for network helpers share mHandler with the small codes declared further down,
	 * so every value here has to stay distinct from those.
	 */
	private static final int GET_SHARE_DATA_FAIL = 10000;

	private static final int GET_COLLECTION_STATUS_SUCCESS = 10002;

	private static final int GET_COLLECTION_STATUS_FAIL = 10003;

	private static final int ADD_COLLECTION_SUCCESS = 10004;

	private static final int CANCEL_COLLECTION_SUCCESS = 10005;

	/**
	 * Static so it outlives the instance. onResp sets it, and together with a saved lastIntent it
	 * routes an intent without viewtype to the goods page; back navigation and opening the map
	 * clear it.
	 */
	private static boolean isWxSharePage = false;

	/**
	 * Address the X5 web view loads: the "url" extra on the goods page, the "URL" extra on the
	 * default page, or whatever reloadView was given.
	 */
	public String url = "";

	private LoadingDialog progressDialog = null;

	private RTPullListView pullListView;

	private ProgressBar moreProgressBar;

	private LinearLayout reloadLayout;// 重新加载

	private RelativeLayout footerView;// 更多布局

	/**
	 * Page number for the comment list. It starts at 1, the load-more scroll trigger raises it,
	 * and it goes back to 1 after a comment is posted.
	 */
	private int pageCount = 1;

	/**
	 * Tells showCommentList how to treat the incoming page: 0 first load, 1 pull refresh, 2
	 * load-more.
	 */
	private int loadType = 0;

	private CommentListAdapter adapter;

	/**
	 * Comment rows collected over all loaded pages. initComment creates it, the adapter is handed
	 * it, and it is cleared after a successful post.
	 */
	public static List<HashMap<String, Object>> dataList;

	/**
	 * Row count after the previous page; if a new page leaves dataList at this size, the list is
	 * treated as complete.
	 */
	private int appCount = 0;

	private MapView mapView;

	private AMap aMap;

	private SharedPreferenceUtils sharedPreferenceUtils;// 共享参数

	/**
	 * Set from the first train data only, so later redraws keep the camera where the user moved
	 * it.
	 */
	public LatLng centerLatLng = null;

	/**
	 * Last raw train response; marker clicks clear the map and redraw from it.
	 */
	private String trainData = "";

	private String nowStation = "";

	private String nextStation = "";
	
	private String nowcityimg = "";

	/**
	 * Position of the current station, found by showMap and used by addMarkersToMap for the info
	 * marker.
	 */
	public LatLng nowStationL;

	/**
	 * Static flag reset in every onCreate and raised by showMap when the response carries a city
	 * image.
	 */
	public static boolean hasCityImage = false ;
	
	private String nowcity = "";

	/**
	 * Holds the last marker showMap added; the start, end and current-station markers each
	 * overwrite it in turn.
	 */
	Marker MEIYIDUO;

	/**
	 * Flips on each addMarkersToMap call. When true the info window is shown and the flag turns
	 * false; when false it just turns true again.
	 */
	private boolean isShowMarker = true;

	/**
	 * Read by the background timer thread, hence volatile. onPause sets it false so the timer
	 * stops posting after its current sleep.
	 */
	private volatile boolean isAttach = true;

	/**
	 * Raised by each sendUserActionTime call; a timer thread keeps running only while its own
	 * number is still the current one.
	 */
	private volatile int actionTimeGeneration = 0;

	/**
	 * Set after the first successful map response so onResume stops refetching train data.
	 */
	private boolean isGetData = false;

	private boolean closeBtn = false;

	/**
	 * Zero means no zoom has been chosen yet. showMap then takes the server "scale", and
	 * afterwards keeps the camera's own zoom.
	 */
	private float mZoom = 0;

	/**
	 * Link that is shared and copied. onCreate builds it from trainno, or the share-data response
	 * replaces it.
	 */
	private String mapShareUrl = null;

	private String trainno = null;

	/**
	 * Weighted length limit for a comment. Each character counts 1, and each character in the
	 * common CJK ideograph range counts once more (see enums).
	 */
	private float total = 16f; // 最大字数

	/**
	 * Running count of CJK ideographs in the comment box. It is updated from the inserted and
	 * removed slices of each edit rather than by rescanning the whole text.
	 */
	private float enums = 0;

	/**
	 * beforeStr and the three change fields below are captured in beforeTextChanged and
	 * onTextChanged, so afterTextChanged knows which slice left the old text and which slice
	 * entered the new one.
	 */
	private String beforeStr = "";

	private int changeStart = 0;

	private int changeBefore = 0;

	private int changeCount = 0;

	/**
	 * Set by the SHOW_NO_NET handler case.
	 */
	private boolean checkNet = false;

	private ImageView collection_iv;

	private RelativeLayout colletion_layout;

	private RelativeLayout share_layout;

	/**
	 * Intent of the goods page, kept across a WeChat round trip. Its extras (url, title, id)
	 * rebuild the page and drive favourite requests. It is cleared on back and when the map opens.
	 */
	private static Intent lastIntent = null;

	/**
	 * Share title and description; initMap fills in defaults and the share-data response replaces
	 * them.
	 */
	private String shareTitle;

	private String shaerDesc;

	/**
	 * Current favourite state of the goods item; it decides whether the favourite button sends an
	 * add or a cancel request.
	 */
	private static boolean isCollection = false;

	/**
	 * Picks the screen from the "viewtype" extra and builds it. WeChat intent handling comes
	 * before the branch, so any response handled there has already set isWxSharePage when the
	 * branch condition is tested.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which every branch below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// On newer releases the content is laid out under a transparent status bar that the window
		// draws itself.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		// Finishing the previous instance before storing this one keeps only one of these screens
		// open at a time.
		if(instance != null){
			instance.finish();
		}

		if (sharedPreferenceUtils == null) {
			sharedPreferenceUtils = new SharedPreferenceUtils(WXEntryActivity.this);
		}
		
		hasCityImage = false;
		
		instance = this;
		
		// Stored in the field; onResume and onBackPressed read it to tell the goods page from the
		// others.
		type = getIntent().getStringExtra("viewtype");

		trainno = getIntent().getStringExtra("trainno");

		// Without a train number the share link stays null until the share-data response supplies
		// one.
		if (trainno != null && !"".equals(trainno)) {
			mapShareUrl = "http://share.train.example/train/stationmapshare?trainno=" + trainno;
		}

		meta = GetUserInfo.getAppIdFromMetaData(WXEntryActivity.this);
		
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
		
		// True only for the comment and default pages; it gates the replay of a saved goods intent
		// below.
		boolean isLoadWX = false;
		
		if ("1".equals(type)) {
			isLoadWX = true;
			setContentView(R.layout.comment);
			initComment();
			WxentrayUtil wxentrayUtil = new WxentrayUtil(WXEntryActivity.this, mHandler);
			// Three requests go out for the same id "51" with different second arguments. The
			// progress dialog stays up until showCommentList dismisses it.
			wxentrayUtil.getCommentData("51", 1, "1");
			wxentrayUtil.getCommentData("51", 2, "1");
			wxentrayUtil.getCommentData("51", 3, "1");

			if (progressDialog == null) {
				progressDialog = LoadingDialog.createDialog(WXEntryActivity.this);
				progressDialog.setMessage("正在加载，请稍候...");
				progressDialog.setCancelable(false);
			}
			progressDialog.show();

			// Back while loading closes both the dialog and the screen; returning false also
			// leaves the key to normal handling.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						finish();
					}
					return false;
				}

			});

		} else if ("2".equals(type)) {
			// Map screen. Clearing the static share state stops a later intent without viewtype
			// from rebuilding an old goods page.
			setContentView(R.layout.train_map);

			isWxSharePage = false;
			
			lastIntent = null;

			String meta = GetUserInfo.getAppIdFromMetaData(WXEntryActivity.this);

			// meta must parse as an integer here, or a NumberFormatException is thrown out of
			// onCreate; the value 11 hides the share button.
			if (Integer.parseInt(meta) == 11) {
				LinearLayout shareLayout = (LinearLayout) findViewById(R.id.train_map_shareBtn);

				shareLayout.setVisibility(View.GONE);
			}
			findViewById(R.id.train_map_shareBtn).setOnClickListener(this);

			mapView = (MapView) findViewById(R.id.train_map_mapview);
			// The map view needs the saved state before initMap asks it for the map. Its other
			// lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and
			// onDestroy.
			mapView.onCreate(savedInstanceState);

			initMap();
			
			GetUserInfo.ping(0, mHandler);
			
		}else if("3".equals(type) || (lastIntent != null &&isWxSharePage)){
			
			// A goods page (type 3) is the page to keep; WeChat's return brings no type and restores it.
			if(lastIntent == null || "3".equals(type)){
				lastIntent = getIntent();
			}
			// Example: the goods page opens with viewtype "3" and is saved in lastIntent. The user
			// shares, and WeChat brings the user back with an intent that has no viewtype. If
			// onResp ran during handleIntent above, isWxSharePage is true, this branch runs again,
			// and the page is rebuilt from the saved extras.
			setContentView(R.layout.activity_train_online_pointsmall_web_view);
			pointsmallTitleLayout = (RelativeLayout) findViewById(R.id.pointsmallTitleLayout);
			
			
			collection_iv = (ImageView) findViewById(R.id.collection_iv);
			colletion_layout = (RelativeLayout) findViewById(R.id.colletion_layout);
			share_layout = (RelativeLayout) findViewById(R.id.share_layout);
			
			titleTV = (TextView) findViewById(R.id.pointsmal_title_name);
			
			colletion_layout.setVisibility(View.VISIBLE);
			colletion_layout.setOnClickListener(this);
			
			share_layout.setVisibility(View.VISIBLE);
			share_layout.setOnClickListener(this);
			
			// Read from lastIntent rather than getIntent, so a rebuilt page shows the same goods.
			url = lastIntent.getStringExtra("url");

			String titleStr = lastIntent.getStringExtra("title");

			// An empty title or the literal string "null" or "NULL" leaves the layout's own title
			// in place.
			if (titleStr != null && !"".equals(titleStr) && !"NULL".equals(titleStr) && !"null".equals(titleStr)) {
				titleTV.setText(titleStr);
			}

			// The web view itself is built by the SHOW_X5_WEBVIEW message posted below. That
			// message runs after onCreate returns, once the X5 core has been pre-initialised.
			QbSdk.preInit(this);
			
			webViewTransportTest();
			
			mHandler.sendEmptyMessageDelayed(SHOW_X5_WEBVIEW, 10);
			
			// Fetched up front so the share button already has a title, description and link; the
			// success case overwrites shareTitle, shaerDesc and mapShareUrl.
			WxentrayUtil.getData(Constants.GET_SHARE_URL+"&version="+GetUserInfo.getAppVersion(this), null, mHandler, this, GET_SHARE_DATA_SUCCESS, GET_SHARE_DATA_FAIL);
		}else {
			isLoadWX = true;
			setContentView(R.layout.wxshare_webview);
			
			url = getIntent().getStringExtra("URL");

			initwebview();		
		}
		
		// A comment or default page that finds a different goods intent saved re-creates the API
		// object and passes that saved intent to it as well.
		if(isLoadWX && lastIntent != null && lastIntent != getIntent()){
			
			api = WXAPIFactory.createWXAPI(this, APP_ID, false);
			api.registerApp(APP_ID);
			
			if(lastIntent != null){
				api.handleIntent(lastIntent, this);
			}else{
				api.handleIntent(getIntent(), this);
			}
			
		}

	}

	/**
	 * Default page setup: the same deferred X5 build as the goods page, plus the back button of
	 * the reload area.
	 */
	private void initwebview(){
		
		QbSdk.preInit(this);
		
		webViewTransportTest();
		
		mHandler.sendEmptyMessageDelayed(SHOW_X5_WEBVIEW, 10);
		
		reloadLayout = (LinearLayout) findViewById(R.id.wxshare_reloadLayout);
		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.wxshare_reloadBackBtn);
		backBtn.setOnClickListener(this);
		
		
	}
	
	/**
	 * Sets X5WebView's small web view flag before any web view is built.
	 */
	private void webViewTransportTest(){
		X5WebView.setSmallWebViewEnabled(true);
	}

	private ProgressBar mPageLoadingProgressBar = null;  

	/**
	 * The maximum of 100 matches the percentage that onProgressChanged reports.
	 */
	private void initProgressBar() {  

		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.pointsmall_progressBar1);
		mPageLoadingProgressBar.setMax(100);   
		mPageLoadingProgressBar.setProgressDrawable(this.getResources()   
				.getDrawable(R.drawable.color_progressbar));   
	}  

	private X5WebView mWebView;

	/**
	 * Builds a new X5WebView on each call and replaces whatever the container held, which is how
	 * reloadView shows a new address. It then wires the clients, the JS bridge and the settings,
	 * and loads url.
	 */
	private void x5WebviewInit() {
		mWebView = new X5WebView(WXEntryActivity.this);

		LinearLayout webLayout = (LinearLayout) findViewById(R.id.pointsmall_x5_webLayout);

		webLayout.removeAllViews();

		webLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		initProgressBar();

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// openOffHost decides from the current and the requested address whether the link
				// is handled elsewhere; if not, it loads here. Returning true keeps the view from
				// navigating on its own.
				if (!WebViewServiceUtil.openOffHost(WXEntryActivity.this, view.getUrl(), url)) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start puts up the waiting and timeout dialogs; a finished page, an
				// error and an SSL error each cancel the waiting dialog.
				showWaitingDialog(WXEntryActivity.this, false);
				TimeOutRequestUtils.showTimeOutDialog(WXEntryActivity.this, mHandler);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				isLoadFinish = true;

				cancelWaitingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// The WEB_PAGE_LOAD_FAIL case hides the web view.
				mHandler.sendEmptyMessage(WEB_PAGE_LOAD_FAIL);

				cancelWaitingDialog();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);

				cancelWaitingDialog();
			}
		});

		// Page titles are ignored, so the header text comes only from the "title" extra or the
		// bridge's addTitle.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The bar shows while progress is below 100 and hides at 100.
				mPageLoadingProgressBar.setProgress(newProgress);   
				if(mPageLoadingProgressBar != null && newProgress != 100) {   

					mPageLoadingProgressBar.setVisibility(View.VISIBLE);   

				}else if(mPageLoadingProgressBar != null) {   

					mPageLoadingProgressBar.setVisibility(View.GONE);   

				} 
				
			}

		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

			}
		});

		// Exposed to page scripts as "jsbridge"; the page calls the JsBridge methods through that
		// name.
		mWebView.addJavascriptInterface(new JsBridge(), "jsbridge");

		WebSettings webSetting = mWebView.getSettings();

		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setJavaScriptEnabled(true);
		// Cached copies are used whenever present, even stale ones; the network is used only when
		// nothing is cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSetting.setPluginState(WebSettings.PluginState.ON);

		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

		long time = System.currentTimeMillis();
		mWebView.loadUrl(url);

		// Cookies are synced after the load has started.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Gets the map once, with traffic, rotate gestures and zoom buttons off. It then sets default
	 * share texts with the train number and logs a map page view.
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();

			aMap.setTrafficEnabled(false);

			UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setRotateGesturesEnabled(false);
			mUiSettings.setZoomControlsEnabled(false);
		}

		// Defaults that the share-data response may replace.
		shareTitle = "我在"+trainno+"列车上，实时关注我在哪里";
		shaerDesc = "口袋栗子app为您提供实时的列车定位，快来专注列车到哪里了";
		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.train_map_backBtn);
		backBtn.setOnClickListener(this);

		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("0");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/map/index");
		// The SEND_MAP_ACTION_TIME case re-sends this same payload every 30 seconds while the map
		// is visible.
		UserActionUtil.sendUserActionGame(WXEntryActivity.this, userActionGame, SEND_MAP_ACTION_LOG);
	}

	/**
	 * Sleeps two seconds off the main thread, then posts MAP_INFO_CHANGE so that addMarkersToMap
	 * places the info marker on the current station found by showMap.
	 */
	private void showMarket() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 在主线程中执行
				mHandler.sendEmptyMessage(MAP_INFO_CHANGE);
			}
		}).start();
	}
	
	/**
	 * Handler codes for in-app events; they share mHandler with the 10000-range network codes.
	 */
	private static final int MAP_INFO_CHANGE = 1;
	
	private static final int SEND_MAP_ACTION_LOG = 5;
	
	private static final int SEND_MAP_ACTION_TIME = 6;
	
	private static final int GET_NEW_TRAIN_INFO = 30;
	
	private static final int SHOW_COMMENT = 66;
	
	private static final int SHOW_COMMENT_LIST = 72;
	
	private static final int SHOW_COMMENT_LIKE = 70;
	
	private static final int SHOW_ZAN_ICON = 74;
	
	private static final int SEND_COMMENT_OK = 76;
	
	private static final int SEND_COMMENT_FAIL = 77;
	
	private static final int SHOW_MAP = 78;
	
	private static final int SHOW_TITLE_TEXTVIEW = 118;
	
	private static final int SHOW_X5_WEBVIEW = 117;
	
	private static final int SHOW_NO_NET = 103;
	
	private static final int WEB_PAGE_LOAD_FAIL = 119;
	
	private String meta;
	
	String type = "";
	
	/**
	 * Created on the main thread along with the activity, so every case runs there. All cases sit
	 * inside one try block, so a JSON error or a missing view prints a trace and drops only that
	 * message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {			
				switch (msg.what) {
				case MAP_INFO_CHANGE:// 地图坐标动态变化
					// The extra thread only hops back with runOnUiThread, so addMarkersToMap ends
					// up running on the main thread.
					new Thread(new Runnable() {
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {

									addMarkersToMap();

								}
							});
						}
					}).start();
					break;
				
				case SEND_MAP_ACTION_LOG:
					
					mWebView.loadUrl("javascript:submitResult()");
					
					break;
					
				case SEND_MAP_ACTION_TIME:
					
					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setType("0");
					userActionGame.setPid("0");
					userActionGame.setPageurl("/map/index");
					UserActionUtil.sendUserActionGame(WXEntryActivity.this, userActionGame, SEND_MAP_ACTION_TIME);
					
					break;
					
				// Opens system settings: general settings above API 10, wireless settings on older
				// releases.
				case GET_NEW_TRAIN_INFO:
					
					Intent  intent = null;
					
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					} else {
						intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					}
					startActivity(intent);
					
					break;
				// SHOW_COMMENT, SHOW_COMMENT_LIST and SHOW_COMMENT_LIKE carry the raw JSON
				// response in msg.obj.
				case SHOW_COMMENT:
					showComment((String)msg.obj);
					
					break;
				case SHOW_COMMENT_LIST:
					showCommentList((String)msg.obj);
					
					break;
				case SHOW_COMMENT_LIKE:
					
					showLikeList((String)msg.obj);
					
					break;
					
				// SHOW_ZAN_ICON swaps in the like icon.
				case SHOW_ZAN_ICON:
					
					((ImageView) findViewById(R.id.comment_zanView)).setImageResource(R.drawable.zan);
					
					break;
					
				case SEND_COMMENT_OK:
					
					JSONObject sendObj = new JSONObject((String)msg.obj);
					
					// Status 1 resets paging (empty list, count 0, page 1, first-load mode), shows
					// the footer again and reloads page 1 so the new comment appears. Any other
					// status toasts the server's "info".
					if(sendObj.getInt("status") == 1){
						((EditText) findViewById(R.id.comment_sendET)).setText("");
						dataList.clear();
						appCount = 0;
						pageCount = 1;
						loadType = 0;
						footerView.setVisibility(View.VISIBLE);
						new WxentrayUtil(WXEntryActivity.this, mHandler).getCommentData("51", 3, "1");
					}else{
						ShowMessage.showToast(WXEntryActivity.this, sendObj.getString("info"));
					}
					
					break;
				case SEND_COMMENT_FAIL:
					
					ShowMessage.showToast(WXEntryActivity.this, "评论失败");
					
					break;
					
				case GET_SHARE_DATA_SUCCESS:
					
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					
					// The share-data response replaces the default title, description and link.
					shareTitle = jsonObject.getString("title");
					shaerDesc = jsonObject.getString("desc");
					mapShareUrl = jsonObject.getString("url");
					
					break;
				case GET_SHARE_DATA_FAIL:
					
					// On failure the defaults stay, and only the progress dialog is closed.
					if(progressDialog != null){
						progressDialog.dismiss();
					}					
					break;
					
				case GET_COLLECTION_STATUS_SUCCESS:
					JSONObject jsoPbject = new JSONObject((String)msg.obj);
					
					// "1" means the item is in favourites; any other value, or a failed lookup,
					// shows the empty icon.
					isCollection = "1".equals(jsoPbject.getString("iscollect"));
					
					collection_iv.setImageResource("1".equals(jsoPbject.getString("iscollect")) ? R.drawable.collection1 :
						R.drawable.collection2);
					
					break;
				case GET_COLLECTION_STATUS_FAIL:
					collection_iv.setImageResource(R.drawable.collection2);
					
					break;
				case ADD_COLLECTION_SUCCESS:
					
					isCollection = true;
					
					collection_iv.setImageResource(R.drawable.collection1);
					
					// If the travel suggestion screen is open, it reloads so its favourites match.
					if(TravelSuggestActivity.instance != null){
						TravelSuggestActivity.instance.updateData();
					}
					
					break;
				case CANCEL_COLLECTION_SUCCESS:
					
					isCollection = false;
					
					collection_iv.setImageResource(R.drawable.collection2);
					
					if(TravelSuggestActivity.instance != null){
						TravelSuggestActivity.instance.updateData();
					}
					
					break;
				case SHOW_MAP:
					
					// The raw response is kept after drawing so marker clicks can redraw from it.
					showMap((String)msg.obj);
					
					trainData = (String)msg.obj;
					
					break;
				case SHOW_TITLE_TEXTVIEW:
					
					// Local lookup of the same header view that the field holds.
					TextView titleTV = (TextView) findViewById(R.id.pointsmal_title_name);
					titleTV.setText((String)msg.obj);

					
					break;
					
				case SHOW_X5_WEBVIEW:
					
					x5WebviewInit();
					
					break;
				case SHOW_NO_NET:
					
					checkNet = true;
					
					break;
				case WEB_PAGE_LOAD_FAIL:
					
					// Only the web view is hidden; nothing is retried.
					mWebView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Wires the comment page: the back, share, like and send buttons, keyboard hiding on scroll,
	 * the weighted length limit on the input, and the paged list.
	 */
	@SuppressLint("ResourceAsColor")
	private void initComment(){
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.comment_backBtn);
		backBtn.setOnClickListener(this);
		
		LinearLayout shareBtn = (LinearLayout) findViewById(R.id.comment_shareBtn);
		shareBtn.setOnClickListener(this);
		
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.commentBodyView);
		
		final LinearLayout comment_zanView = (LinearLayout) findViewById(R.id.comment_zanBtn);
		comment_zanView.setOnClickListener(this);
		
		final TextView sendTV = (TextView) findViewById(R.id.comment_sendTV);
		
		LinearLayout sendBtn = (LinearLayout) findViewById(R.id.comment_sendBtn);
		sendBtn.setOnClickListener(this);
		
		final EditText sendEditText = (EditText) findViewById(R.id.comment_sendET);
		
		// Returning false lets the scroll view still handle the touch after the keyboard is
		// hidden.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {  
				InputMethodManager m = (InputMethodManager) sendEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				m.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
				return false;  
			}
		});
		
		
		sendEditText.addTextChangedListener(new TextWatcher() {
			
			private int selectionStart;
		    private int selectionEnd;
		    private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeStart = start;
				changeBefore = before;
				changeCount = count;
				temp = s;   
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				beforeStr = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The send label turns blue when there is text and grey when the box is empty.
				if(s.toString() != null && !"".equals(s.toString())){
					sendTV.setTextColor(0xff129fdd);
				}else{
					sendTV.setTextColor(0xff8b8b8b);
				}
				
				
				String afterStr = s.toString();
				
				// Adds the ideographs found in the inserted slice of the new text. Example: typing
				// "中a" at the end adds one.
				if(changeCount > 0){
					String inputStr = afterStr.substring(changeStart, changeStart + changeCount);
					
					if(inputStr.length()>0){
						for(int i = 0;i<inputStr.length();i++){
							
							String sp = inputStr.substring(i,i+1);
							String regEx="[\u4e00-\u9fa5]";
							Pattern pat = Pattern.compile(regEx);
							Matcher matcher = pat.matcher(sp);
							if (matcher.find()){
								enums += 1;
							}
						}
					}
					
				}
				// Subtracts the ideographs found in the deleted slice of the old text. Example:
				// replacing "中" with "a" gives before 1 and count 1; the inserted "a" adds nothing
				// and the removed "中" subtracts one.
				if(changeBefore > 0){
					String inputStr = beforeStr.substring(changeStart, changeStart + changeBefore);
					
					if(inputStr.length()>0){
						for(int i = 0;i<inputStr.length();i++){
							
							String sp = inputStr.substring(i,i+1);
							String regEx="[\u4e00-\u9fa5]";
							Pattern pat = Pattern.compile(regEx);
							Matcher matcher = pat.matcher(sp);
							if (matcher.find()){
								enums -= 1;
							}
						}
					}
				}
				
				
				float inputlen = s.length();
				
				float slen = inputlen + enums;
				
				float flen = total - slen;
				
				selectionStart = sendEditText.getSelectionStart();
				selectionEnd = sendEditText.getSelectionEnd();
				
				// Weighted length is the text length plus the ideograph count. Example: eight
				// ideographs weigh 16; a ninth makes 9 + 9 = 18 > 16, so the character before the
				// cursor is deleted. The delete and the setText re-enter this watcher, and its
				// removal branch takes the deleted ideograph back out of enums.
				if(temp.length()+enums>total){
					
					s.delete(selectionStart-1, selectionEnd);
					
					int tempSelection = selectionEnd;  
					sendEditText.setText(s);
					sendEditText.setSelection(tempSelection);

				}
				
			}
		});
		
		// Created before onCreate sends its data requests, so their results have a list to fill.
		pullListView = (RTPullListView) findViewById(R.id.comment_pullListView);
		
		dataList = new ArrayList<HashMap<String, Object>>();
		
		initListView();
		
	}
	
	/**
	 * Adds a footer with a spinner, and loads the next page when scrolling stops with the last
	 * row, the footer, in view.
	 */
	private void initListView() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview, null);
		footerView = (RelativeLayout) view.findViewById(R.id.list_footview);
		footerView.setOnClickListener(null);
		moreProgressBar = (ProgressBar) view.findViewById(R.id.footer_progress);
		pullListView.addFooterView(footerView);
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The spinner's visibility doubles as the in-flight flag, so a second stop at the
				// bottom does not start another load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !moreProgressBar.isShown()
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					moreProgressBar.setVisibility(View.VISIBLE);
					// After a two-second pause on a background thread, the page number is raised,
					// the mode is set to load-more and the next page is requested.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								pageCount++;
								loadType = 2;
								new WxentrayUtil(WXEntryActivity.this, mHandler).getCommentData("51", 3, String.valueOf(pageCount));
							} catch (InterruptedException e) {
								FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
								e.printStackTrace();
							}
						}
					}).start();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}
	
	/**
	 * Sends the page's url and type to the login screen with btn "4".
	 */
	private void personToLogin(String urls, String type) {

		Intent intents = new Intent();

		intents.setClass(WXEntryActivity.this, TrainOnlineAccountLoginActivity.class);
		intents.putExtra("btn", "4");
		intents.putExtra("url", urls);
		intents.putExtra("type", type);

		startActivity(intents);
	}
	
	/**
	 * Same as personToLogin, plus the sore value and view "1".
	 */
	private void personToLoginGame(String urls, String type, String sore) {

		Intent intents = new Intent();

		intents.setClass(WXEntryActivity.this, TrainOnlineAccountLoginActivity.class);
		intents.putExtra("btn", "4");
		intents.putExtra("url", urls);
		intents.putExtra("type", type);
		intents.putExtra("sore", sore);
		intents.putExtra("view", "1");
		startActivity(intents);
	}
	
	/**
	 * Dismisses the loading dialog first. Goods pages and WeChat returns open TrainOnInNewActivity
	 * when actionpage is "ads"; on other pages the web page, if there is one, is first asked to
	 * run returnBack(). Every path clears the static share state and finishes.
	 */
	@Override
	public void onBackPressed() {

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();

		}
		
		// A true isWxSharePage also lands here, since the rebuilt goods page may carry WeChat's
		// intent instead of a viewtype.
		if("3".equals(type) || isWxSharePage){
			if (getIntent().getStringExtra("actionpage") != null && "ads".equals(getIntent().getStringExtra("actionpage"))) {
				Intent intents = new Intent();
				intents.setClass(WXEntryActivity.this, TrainOnInNewActivity.class);
				startActivity(intents);
			}
			isWxSharePage = false;
			lastIntent = null;
			finish();
		}else{
			if(mWebView != null){
				mWebView.loadUrl("javascript:returnBack()");  
			}else{
				if (getIntent().getStringExtra("actionpage") != null && !"".equals(getIntent().getStringExtra("actionpage"))) {
					if("service".equals(getIntent().getStringExtra("actionpage"))){
					}
				}
			}
			isWxSharePage = false;
			lastIntent = null;
			finish();
		}
		
		
		
	}
	
	/**
	 * Shares a web link to the WeChat timeline scene; the result comes back through onResp.
	 */
	private void wxShares(String titleStr,String descStr,String url){
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = titleStr;
		msg.description = descStr;
		
		// The thumbnail is the app logo, JPEG-compressed by compressImage and then stored as PNG
		// bytes.
		Bitmap bmps = BitmapFactory.decodeResource(getResources(), R.drawable.notice_logo);
		
		Bitmap bb=compressImage(bmps);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		msg.thumbData = baos.toByteArray();
		msg.setThumbImage(bb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;  
		api.sendReq(req);
	}
		
	/**
	 * Same as wxShares, but sends to the chat session scene.
	 */
	private void wxSharesFriend(String titleStr,String descStr,String url){
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = titleStr;
		msg.description = descStr;
		
		Bitmap bmps = BitmapFactory.decodeResource(getResources(), R.drawable.notice_logo);
		
		Bitmap bb=compressImage(bmps);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bb.compress(Bitmap.CompressFormat.PNG, 100, baos);

		msg.thumbData = baos.toByteArray();
		msg.setThumbImage(bb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		api.sendReq(req);
		
	}
	
	/**
	 * setIntent comes first, so later getIntent reads (onResume, onBackPressed, render) see the
	 * new extras; then the SDK handles the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		
		api.handleIntent(intent, this);
	}
	
	/**
	 * No request types are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
		
		switch (req.getType()) {
		default:
			break;
		}
	}

	/**
	 * Marks the screen as a WeChat return, maps errCode to a message string and toasts it. Success
	 * calls wxCallBack(1) in the page and denied auth calls wxCallBack(2); cancel and other codes
	 * only toast. Without a web view, as on the map or comment page, only the toast appears.
	 */
	@Override
	public void onResp(BaseResp resp) {
		isWxSharePage = true;
		int result = 0;
		
		switch(resp.errCode){
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			if(mWebView != null){
				mWebView.loadUrl("javascript:wxCallBack(1)");  
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			
			result = R.string.errcode_cancel;
			
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			if(mWebView != null){
				mWebView.loadUrl("javascript:wxCallBack(2)");  
			}
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		ShowMessage.showToast(WXEntryActivity.this, getResources().getString(result));
		
	}
	
	/**
	 * Encodes at quality 100, then re-encodes with quality dropping by 10 on each pass while the
	 * data exceeds 100 KB, and decodes the result back into a bitmap. Example: a 250 KB first
	 * result loops at 100 (still 250 KB), then 90, 80 and so on until it is under the limit.
	 */
	private Bitmap compressImage(Bitmap image) {


		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while ( baos.toByteArray().length / 1024>100) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩		
			baos.reset();//重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;//每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
	}
	
	/**
	 * Handles the buttons of all four screens; only the views wired by the screen that was built
	 * can arrive here.
	 */
	@Override
	public void onClick(View view) {
		
		Intent intent = new Intent();
		WxentrayUtil wxentrayUtil = new  WxentrayUtil(WXEntryActivity.this, mHandler);
		
		switch (view.getId()) {
		case R.id.train_map_shareBtn:
			showShareMapDialog();
			break;
		case R.id.share_layout:

			// With no known link yet, the share data is requested again instead of showing the
			// dialog; the user taps again once the success case has stored the link.
			if(mapShareUrl != null && !"".equals(mapShareUrl) && !"NULL".equals(mapShareUrl) && !"null".equals(mapShareUrl)){
				showShareMapDialog();
			}else{
				WxentrayUtil.getData(Constants.GET_SHARE_URL+"&version="+GetUserInfo.getVersionForNet(this), null, mHandler, this, GET_SHARE_DATA_SUCCESS, GET_SHARE_DATA_FAIL);
				
			}
			
			break;
		// Logged-out users go to login; otherwise the item id from lastIntent and the stored phone
		// number go to the server.
		case R.id.colletion_layout:
			if(!TrainOnlineLoginUtils.isUserLogin(this)){
				intent.setClass(this, TrainOnlineAccountLoginActivity.class);
				startActivity(intent);
			}else{
				Map<String, String> map = new HashMap<String, String>();
				map.put("version",GetUserInfo.getVersionForNet(this));
				map.put("id", lastIntent.getStringExtra("id"));
				map.put("username", sharedPreferenceUtils.getValue("userinfo", "phoneStr", ""));
				// "0" cancels when the item is already a favourite and "1" adds it. The success
				// code follows the same choice, and -1 is passed as the failure code.
				map.put("isadd", isCollection ? 0+"" : 1+"");
				
				WxentrayUtil.getData(Constants.ADD_OR_CANCEL_COLLETION_URL, map, mHandler, this, isCollection ? CANCEL_COLLECTION_SUCCESS :
					ADD_COLLECTION_SUCCESS, -1);
			}
			
			break;
		case R.id.comment_backBtn:
			finish();
			
			break;
		case R.id.comment_shareBtn:
			showShareDialog();
			break;
		case R.id.comment_zanBtn:
			wxentrayUtil.addDiscover("51");
			break;
		case R.id.comment_sendBtn:
			EditText editText = (EditText) findViewById(R.id.comment_sendET);
			
			String sendStr = editText.getText().toString().trim();
			
			// The limit counts trimmed characters; empty text sends nothing.
			if(sendStr.length() > 200){
				ShowMessage.showToast(WXEntryActivity.this, "评论文字不能超过200个字");
			}else if (sendStr.length() <= 200 && sendStr != null && !"".equals(sendStr)) {
				wxentrayUtil.sendDiscover("51", sendStr);
			}
			
			break;
		case R.id.train_map_backBtn:
			if (getIntent().getStringExtra("actionpage") != null && !"".equals(getIntent().getStringExtra("actionpage"))) {
				if("service".equals(getIntent().getStringExtra("actionpage"))){
					
				}
			}
			finish();
			break;
		case R.id.wxshare_reloadBackBtn:
			finish();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new dialog on each call; the custom layout is set on the window after show().
	 */
	private void showShareDialog(){
		final Dialog alertDialog = new AlertDialog.Builder(WXEntryActivity.this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.comment_share_dialog);
		LinearLayout WXBtn = (LinearLayout) window.findViewById(R.id.comment_shareWXBtn);

		WXBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		LinearLayout WXBtn1 = (LinearLayout) window.findViewById(R.id.comment_shareXLBtn);

		WXBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		LinearLayout WXBtn2 = (LinearLayout) window.findViewById(R.id.comment_shareWXFBtn);

		WXBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		LinearLayout WXBtn3 = (LinearLayout) window.findViewById(R.id.comment_shareQQBtn);

		WXBtn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		RelativeLayout closeBtn = (RelativeLayout) window.findViewById(R.id.comment_s_closeBtn);

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});
	}
	
	/**
	 * One dialog shared by the map share dialog and both updateDialog overloads; each caller
	 * replaces its content.
	 */
	private Dialog alertDialog;
	
	/**
	 * Reuses alertDialog and rebuilds its content. Both WeChat buttons check that WeChat is
	 * installed and toast if it is not; otherwise they share mapShareUrl with the current title
	 * and description.
	 */
	private void showShareMapDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(WXEntryActivity.this).create();

		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.trainshare_dialog);
		LinearLayout WXBtn = (LinearLayout) window.findViewById(R.id.trainsharewxBtn);

		WXBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isInstall = WxpayEntryUtil.isWeixinAvilible(WXEntryActivity.this);
				if(!isInstall){
					ShowMessage.showToast(WXEntryActivity.this, "您没有安装微信,无法分享到微信好友！");
				}else{
					wxSharesFriend(shareTitle,shaerDesc,mapShareUrl);
					alertDialog.dismiss();
				}
			}
		});
		LinearLayout WXBtn1 = (LinearLayout) window.findViewById(R.id.trainsharewxfBtn);
		WXBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isInstall = WxpayEntryUtil.isWeixinAvilible(WXEntryActivity.this);
				if(!isInstall){
					ShowMessage.showToast(WXEntryActivity.this, "您没有安装微信,无法分享到微信朋友圈！");
				}else{
					// ping(1) is sent before the timeline share, just as ping(0) is sent when the
					// map opens.
					GetUserInfo.ping(1, mHandler);
					wxShares(shareTitle,shaerDesc,mapShareUrl);
					alertDialog.dismiss();
				}
			}
		});
		
		LinearLayout WXBtn2 = (LinearLayout) window.findViewById(R.id.trainshare_copyBtn);
		WXBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toClipboard();
			}
		});
		
		RelativeLayout closeBtn = (RelativeLayout) window.findViewById(R.id.trainshare_closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	
	/**
	 * Copies the share link and shows a short toast at the top.
	 */
	@SuppressLint("NewApi")
	protected void toClipboard() {

		CrashApplication.getmClipboardManager().setText(mapShareUrl);

		CommonToast dialog = new CommonToast(this);
		dialog.setMessage("已复制链接");
		dialog.setLayoutGravity(Gravity.TOP);
		dialog.show();
	}
	
	/**
	 * Sets url and reposts SHOW_X5_WEBVIEW, so a fresh web view is built on the main thread for
	 * the new address.
	 */
	public void reloadView(String urls){
		url = urls;
		mHandler.sendEmptyMessageDelayed(SHOW_X5_WEBVIEW, 10);
	}
	
	/**
	 * Methods the page calls through "jsbridge"; addTitle goes through mHandler so the header
	 * changes on the main thread.
	 */
	public class JsBridge {
		/**
		 * Returns the stored session id, or an empty string when none is saved.
		 */
		@JavascriptInterface
		public String getSId() {
			return sharedPreferenceUtils.getValue("userinfo", "sId", "");
		}

		@JavascriptInterface
		public void addTitle(String str) {
			Message message = new Message();
			message.obj = str;
			message.what = SHOW_TITLE_TEXTVIEW;
			mHandler.sendMessage(message);
		}

		@JavascriptInterface
		public void loginAndRegist(String url, String type) {
			personToLogin(url, type);
		}
		
		@JavascriptInterface
		public void loginAndRegistGame(String url, String type, String core) {
			personToLoginGame(url, type, core);
			
		}
		/**
		 * Only opens the dialer with the number filled in; empty values and the strings "null",
		 * "NULL" and "undefined" are ignored.
		 */
		@JavascriptInterface
		public void makeCall(String number){
			
			if(number != null && !"".equals(number)&& !"null".equals(number)&& !"NULL".equals(number)&& !"undefined".equals(number)) {
				
				Intent intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:"+number));
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivity(intent);
			}
			
		}
		@JavascriptInterface
		public String getMacAddress() {
			return DeviceUtil.getMacAddr();
		}
		
		/**
		 * Finishes the list screen and clears its static instance before finishing this one.
		 */
		@JavascriptInterface
		public void exitApp() {
			if (TrainOnlineListActivity.instance != null) {
				TrainOnlineListActivity.instance.finish();
				TrainOnlineListActivity.instance = null;
			}
			finish();
		}
		
		/**
		 * Returns the helper's answer for the WeChat package as a string.
		 */
		@JavascriptInterface
		public String wxIsInstall() {
			
			return new WebViewServiceUtil(WXEntryActivity.this).isInstallApp("com.tencent.mm");
		}
		
		/**
		 * Always shares to the timeline scene.
		 */
		@JavascriptInterface
		public void wxShare(String titleStr,String descStr,String url) {
			wxShares(titleStr,descStr,url);
		}
		
		
		
		/**
		 * Reorders the page's arguments into updateDialog's order: message, type, both scripts,
		 * then both labels.
		 */
		@JavascriptInterface
		public void showDlg(String title,String OKstr, String CanceStr, int type, String Surefun, String CancelFun) {
			updateDialog(title,type,Surefun,CancelFun,OKstr,CanceStr);

		}
		
		/**
		 * Opens the payment screen with the product fields; onResume later passes any isPay
		 * outcome back to the page.
		 */
		@JavascriptInterface
		public void toPayActivity(String productName, String prices, String productDetail) {
			Intent intents = new Intent();
			
			intents.setClass(WXEntryActivity.this, WXPayEntryActivity.class);
			
			intents.putExtra("productName", productName);
			intents.putExtra("prices", prices);
			intents.putExtra("productDetail", productDetail);
			
			startActivity(intents);
		}

		@JavascriptInterface
		public String getAppVersion() {
			return GetUserInfo.getAppVersion(WXEntryActivity.this);
		}
		
		@JavascriptInterface
		public String getVersion() {
			
			return GetUserInfo.getAppIdFromMetaData(WXEntryActivity.this);
		}
		
		
		/**
		 * Logged-out users go to login; otherwise the goods fields go to the order screen with a
		 * fixed detail text.
		 */
		@JavascriptInterface
		public void buy(String title, String originalPrice,String price,String startTime,String endTime,String id,String goodsType,String limit,String timeLabel){

			try {

				if(!TrainOnlineLoginUtils.isUserLogin(WXEntryActivity.this)){
					Intent intent = new Intent();
					intent.setClass(WXEntryActivity.this, TrainOnlineAccountLoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("originalPrice", originalPrice);
					intent.putExtra("price", price);
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("id", id);
					intent.putExtra("goodsType", goodsType);
					intent.putExtra("goodsDetail", "无");
					intent.putExtra("limit", limit);
					intent.putExtra("timeLabel", timeLabel);
					
					intent.setClass(WXEntryActivity.this, TrainOnlineOrderEditActivity.class);
					
					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		@JavascriptInterface
		public void showTitleBar(){
			pointsmallTitleLayout.setVisibility(View.VISIBLE);
		}
		/**
		 * Hiding the header also turns its background black.
		 */
		@JavascriptInterface
		public void hideTitleBar(){
			pointsmallTitleLayout.setVisibility(View.GONE);
			pointsmallTitleLayout.setBackgroundResource(R.color.black);
		}
		/**
		 * Joins the device model and the release, e.g. "M1;android9".
		 */
		@JavascriptInterface
		public String modelType(){
			
			return Build.MODEL+";android"+Build.VERSION.RELEASE;
		}
		/**
		 * Opens the list screen in image mode on the given address.
		 */
		@JavascriptInterface
		public void showImage(String url){
			
			Intent intent = new Intent();
			intent.setClass(WXEntryActivity.this, TrainOnlineListActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("isShowImagePage", true);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Type 1 uses the single-button layout; any other type adds a cancel button that runs
	 * cancelJs. Both scripts go to loadUrl unchanged, so the page passes javascript: URLs.
	 */
	private void updateDialog(final String str, int type, final String sureJs, final String cancelJs,String sureBtn, String cancelBtn) {

		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(WXEntryActivity.this).create();
		}
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		
		if (type == 1) {
			window.setContentView(R.layout.show_dialog_btn_sure);
		} else {
			window.setContentView(R.layout.show_dialog_btn);
			Button cancel = (Button) window.findViewById(R.id.dialogs_btn_cancel_show);
			
			cancel.setText(cancelBtn);
			
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					mWebView.loadUrl(cancelJs);
					alertDialog.dismiss();
				}
			});
		}

		
		TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(str);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(sureBtn);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				mWebView.loadUrl(sureJs);
			}
		});
	}
	
	/**
	 * True only when the helper returns a non-empty string.
	 */
	private boolean checkNet(Context context){
		
		NetWorkUtils network = new NetWorkUtils();
		
		String netWorkStr = network.isWifiConnected(context);
		
		return ("".equals(netWorkStr) || netWorkStr == null) ? false : true;
	} 
	
	/**
	 * Refreshes favourite state on the goods page, forwards any payment outcome to the page and
	 * resumes the map. On the map screen it then either asks the user to turn on the network, or
	 * restarts the timer and fetches train data.
	 */
	@Override
	protected void onResume() {
		
		// Asked on every resume of a logged-in goods page, so coming back from login or another
		// screen refreshes the icon.
		if("3".equals(type) && TrainOnlineLoginUtils.isUserLogin(WXEntryActivity.this)){
			
			WxentrayUtil.getData(Constants.CHECK_IS_COLLECTION+"&version="+GetUserInfo.getVersionForNet(this)
					+"&goodsid="+lastIntent.getStringExtra("id")+"&username="+sharedPreferenceUtils.getValue("userinfo",
						"phoneStr", ""), null, mHandler, this, GET_COLLECTION_STATUS_SUCCESS, GET_COLLECTION_STATUS_FAIL);
		}
		
		if (mWebView == null) {
			isPay = 0; // 没有网页可回调（页面1、2或网页尚未创建）
		}
		// Values 1 to 4 are passed to payMoneyCallback and reset to 0, so each outcome reaches the
		// page once.
		switch (isPay) {
		case 1:
			mWebView.loadUrl("javascript:payMoneyCallback(1)");  
			isPay = 0;
			break;
		case 2:
			mWebView.loadUrl("javascript:payMoneyCallback(2)");  
			isPay = 0;
			break;
		case 3:
			mWebView.loadUrl("javascript:payMoneyCallback(3)");  
			isPay = 0;
			break;
		case 4:
			mWebView.loadUrl("javascript:payMoneyCallback(4)");  
			isPay = 0;
			break;

		default:
			break;
		}
		
		if (mapView != null) {
			mapView.onResume();
		}
		
		// Local type read from the current intent, which onNewIntent may have replaced.
		String type = getIntent().getStringExtra("viewtype");
		
		if(type != null && !"".equals(type) && "2".equals(type)){
			if(!checkNet(WXEntryActivity.this)){
				DialogUtils dialogUtils = new DialogUtils(WXEntryActivity.this);
				dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置","取消", mHandler);
			}else{
				
				// The timer restarts, and train data is fetched until the first success sets
				// isGetData.
				isAttach = true;
				sendUserActionTime();
				if(!isGetData){
					WxentrayUtil wxentrayUtil = new WxentrayUtil(WXEntryActivity.this, mHandler);
					wxentrayUtil.getTrainData(getIntent().getStringExtra("trainno"), getIntent().getStringExtra("lat"), getIntent().getStringExtra("lng"));
				}
				
			}
		}
		
		
		super.onResume();
	}
	
	/**
	 * Posts SEND_MAP_ACTION_TIME every 30 seconds from a background thread while the screen is
	 * attached and this call's generation is the newest. Example: a resume starts generation 1;
	 * pausing and resuming again before that thread wakes starts generation 2. The first thread
	 * then sees 1 ≠ 2 and exits, so only one stream of logs runs.
	 */
	private void sendUserActionTime(){
		final int generation = ++actionTimeGeneration;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				while (isAttach && generation == actionTimeGeneration) {
					try {
						Thread.currentThread().sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked again after the sleep, so a pause during it posts nothing.
					if(isAttach && generation == actionTimeGeneration){
						mHandler.sendEmptyMessage(SEND_MAP_ACTION_TIME);
					}
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
		
		// Timer threads exit after their current sleep.
		isAttach = false;
		
	}
	
	/**
	 * Parses a status-1 train response, fills in the start and end stations, times and train
	 * number, sets zoom and centre, and draws the route. Any JSON or number error stops the
	 * drawing at that point.
	 */
	private void showMap(String str){
		
		try {
			JSONObject jsonObj = new JSONObject(str);
			
			int status = jsonObj.getInt("status");
			if(status == 1){
				isGetData = true;
				
				LinearLayout train_map_timeViewLayout = (LinearLayout) findViewById(R.id.train_map_timeViewLayout);
				train_map_timeViewLayout.setOnClickListener(this);
				
				JSONObject jsonObject = new JSONObject(jsonObj.getString("data"));
				if(jsonObject != null){
					
					String reStr = "";
					
					// Optional keys are tested against the raw response text before they are read.
					if(str.contains("isstation")){
						nowStation = jsonObject.getString("isstation");
					}
					
					if(str.contains("nextstation")){
						nextStation = jsonObject.getString("nextstation");
					}
					
					if(str.contains("nowcityimg")){
						nowcityimg = jsonObject.getString("nowcityimg");
						nowcity = jsonObject.getString("nowcity");
						
						if(!TextUtils.isEmpty(nowcityimg)){
							hasCityImage = true;
						}
					}
					
					// Order number of the current station, compared with each station's dzxh.
					String isstationkey = jsonObject.getString("isstationkey");
					
					JSONObject trainInfoObj = new JSONObject(jsonObject.getString("traininfo"));
					
					reStr = trainInfoObj.getString("bstation");
					TextView textView = (TextView) findViewById(R.id.train_map_startTV);
					if(reStr != null && !"".equals(reStr)){
						textView.setText(reStr);
					}
					
					reStr = trainInfoObj.getString("btime");
					TextView textView1 = (TextView) findViewById(R.id.train_map_stimeTV);
					if(reStr != null && !"".equals(reStr)){
						textView1.setText(reStr);
					}
					
					TextView textView2 = (TextView) findViewById(R.id.train_map_titileTV1);
					reStr = trainInfoObj.getString("trainno");
					if(reStr != null && !"".equals(reStr)){
						textView2.setText(reStr);
					}
					
					// A train number from the intent takes precedence over the server's.
					if(trainno != null && !"".equals(trainno)){
						textView2.setText(trainno);
					}
					
					reStr = trainInfoObj.getString("estation");
					TextView textView3 = (TextView) findViewById(R.id.train_map_endTV);
					if(reStr != null && !"".equals(reStr)){
						textView3.setText(reStr);
					}
					
					reStr = trainInfoObj.getString("etime");
					TextView textView4 = (TextView) findViewById(R.id.train_map_etimeTV);
					if(reStr != null && !"".equals(reStr)){
						textView4.setText(reStr);
					}
					
					// Example: a first response with scale "12" sets zoom 12. Later redraws keep
					// the camera's current zoom, which marker clicks also save before redrawing.
					if(mZoom == 0){
						reStr = trainInfoObj.getString("scale");
						
						if(reStr != null && !"".equals(reStr)){
							mZoom = Float.parseFloat(reStr);
						}
					}else{
						mZoom = aMap.getCameraPosition().zoom;
					}
					
					if (aMap == null) {
						if (mapView == null) {
							mapView = (MapView) findViewById(R.id.train_map_mapview);
						}
						aMap = mapView.getMap();

						aMap.setTrafficEnabled(false);

						UiSettings mUiSettings = aMap.getUiSettings();
						mUiSettings.setRotateGesturesEnabled(false);
						mUiSettings.setZoomControlsEnabled(false);
					}
					aMap.moveCamera(CameraUpdateFactory.zoomTo(mZoom));
					
					// The centre is applied once, from the first response.
					if(centerLatLng == null){
						String centerLat = trainInfoObj.getString("center_lat");
						String centerLng = trainInfoObj.getString("center_lng");
						centerLatLng = new LatLng(Double.parseDouble(centerLat),
								Double.parseDouble(centerLng));
						
						aMap.moveCamera(CameraUpdateFactory.changeLatLng
								(centerLatLng));
					}
					
					JSONArray stationListAry = new JSONArray(jsonObject.getString("stationlist"));
					
					if(stationListAry != null && stationListAry.length()>0){
						
						PolylineOptions startPolyline = new PolylineOptions();
						PolylineOptions endPolyline = new PolylineOptions();
						
						for(int i=0;i<stationListAry.length();i++){
							
							JSONObject stationObj = (JSONObject) stationListAry.get(i);
							
							String lat = stationObj.getString("lat");
							
							String lng = stationObj.getString("lng");
							
							LatLng sLatLng = null;
							
							int dzxh = Integer.parseInt(stationObj.getString("dzxh"));
							
							if(!(lat == null ||"".equals(lat) || lng == null || "".equals(lng))){
								
								sLatLng = new LatLng(Double.parseDouble(lat),
										Double.parseDouble(lng));
								
								// Stations up to the current one feed the grey passed line, and
								// stations from it onward feed the blue remaining line; the
								// current station is in both, so the lines join. Example: key 3
								// over stations 1 to 5 gives 1,2,3 and 3,4,5. Without a key, all
								// stations go on the blue line.
								if(isstationkey !=null && !"".equals(isstationkey)){
									if(dzxh <= Integer.parseInt(isstationkey)){
										startPolyline.add(sLatLng);
									}
									
									if(dzxh >= Integer.parseInt(isstationkey)){
										endPolyline.add(sLatLng);
									}
								}else{
									endPolyline.add(sLatLng);
								}
								
								// dzxh "1" gets the start icon.
								if(!(stationObj.getString("dzxh") == null ||"".equals(stationObj.getString("dzxh"))) &&
										"1".equals(stationObj.getString("dzxh"))){
									MEIYIDUO=  aMap.addMarker(new MarkerOptions().position(sLatLng)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_start)).perspective(true)
											.draggable(false));
								}
								
								// The station whose dzxh equals the list length gets the end icon.
								if(!(stationObj.getString("dzxh") == null || "".equals(stationObj.getString("dzxh"))) &&
										stationObj.getString("dzxh").equals(String.valueOf(stationListAry.length()))){
									MEIYIDUO=  aMap.addMarker(new MarkerOptions().position(sLatLng)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.train_end)).perspective(true)
											.draggable(false));
								}
								
								// The current station gets a draggable point marker, its position
								// is saved, and showMarket adds the info marker two seconds later.
								if(!(isstationkey == null || "".equals(isstationkey)) && !(stationObj.getString("dzxh") == null ||
										"".equals(stationObj.getString("dzxh"))) && 
										isstationkey.equals(stationObj.getString("dzxh"))){
									
									MEIYIDUO=  aMap.addMarker(new MarkerOptions().position(sLatLng)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).perspective(true)
											.draggable(true));
									
									nowStationL = sLatLng;
									showMarket();
								}
							}
						}

						startPolyline.width(15);
						endPolyline.width(15);
						
						aMap.addPolyline(startPolyline.
								geodesic(true).color(0xffb1b1b1));
						aMap.addPolyline(endPolyline.
								geodesic(true).color(0xff4071e8));
					}
					
					CircleOptions options = new CircleOptions();
					options.zIndex(2);

					// The listeners point back at this activity each time the map is drawn.
					aMap.setOnMarkerClickListener(WXEntryActivity.this);
					aMap.setOnInfoWindowClickListener(WXEntryActivity.this);
					aMap.setInfoWindowAdapter(WXEntryActivity.this);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills in the header image, time and text from a status-1 response.
	 */
	private void showComment(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			
			if(jsonObj.getInt("status") == 1){
				
				JSONObject jsonObject = new JSONObject(jsonObj.getString("data"));
				
				if(jsonObject != null){
				
					ImageLoader imageLoader = ImageLoader.getInstance(WXEntryActivity.this);
					
					ImageView iv1 = (ImageView) findViewById(
							R.id.comment_imgView);
					
			        imageLoader.load(iv1,jsonObject.getString("imgurl"), R.drawable.ly);
			        
			        TextView textview = (TextView) findViewById(R.id.comment_TimeTV);
			        
			        textview.setText(jsonObject.getString("createtime"));
			        
			        TextView textview1 = (TextView) findViewById(R.id.comment_contentTV);
			        
			        textview1.setText(jsonObject.getString("introduction"));
			        
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds up to 20 avatar views; existing ones are not removed first.
	 */
	private void showLikeList(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			if(jsonObj.getInt("status") == 1){
				
				JSONArray jsonArray = new JSONArray(jsonObj.getString("data"));
				
				if(jsonArray != null && jsonArray.length()>0){
					ImageLoader imageLoader = ImageLoader.getInstance(WXEntryActivity.this);
					
					LinearLayout faceLayout = (LinearLayout) findViewById(R.id.comment_likeLayout);
					for(int i=0;i<jsonArray.length()&&i<20;i++){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						
						LinearLayout layout = (LinearLayout) this.getLayoutInflater().
								inflate(R.layout.like_face, null);
						
						ImageView faceIV = (ImageView) layout.findViewById(R.id.like_facevImgView);
						
						imageLoader.load(faceIV, jsonObject.getString("photo"), R.drawable.pageload_fail);
						
						faceLayout.addView(layout);
					}
					
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Finishes the refresh or load-more state and appends the page's rows tagged with pageCount.
	 * It then detects the end of data and sizes the list to its full content.
	 */
	private void showCommentList(String gameList) {
		
		if (loadType == 1) {

			adapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
			
		} else if (loadType == 2) {
			
			moreProgressBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			pullListView.setSelectionfoot();
		}
		pullListView.setSelection(appCount);

		try {
			
			JSONObject jsonObj = new JSONObject(gameList);
			
			String string = jsonObj.getString("data");
			
			JSONArray gameListArray = new JSONArray(string);
			
			for(int i=0;i<gameListArray.length();i++){
				
				JSONObject gameObj = (JSONObject) gameListArray.get(i);
				
				final HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ads_id",gameObj.getString("ads_id"));
				map.put("content",gameObj.getString("content"));
				map.put("addtime",gameObj.getString("addtime"));
				map.put("username",gameObj.getString("username"));
				map.put("to_username",gameObj.getString("to_username"));
				map.put("page",pageCount);
				
				dataList.add(map);
			}
			
			// Example: 10 rows plus a page of 5 makes 15, which is stored. An empty page then
			// leaves 15, so "no more data" shows and the footer hides.
			if (dataList.size()!= appCount) {
				appCount = dataList.size();
			} else {
				Toast.makeText(getApplicationContext(), "没有更多的数据", Toast.LENGTH_SHORT).show();
				footerView.setVisibility(View.GONE);
			}
			if (adapter == null) {
				adapter = new CommentListAdapter(WXEntryActivity.this, dataList, pullListView);
				pullListView.setAdapter(adapter);
			}
			// The list sits inside a scroll view, so its height is set to cover all rows plus
			// dividers. Example: three 100 px rows with 2 px dividers give 306 px.
			int totalHeight = 0;
			for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
				View listItem = adapter.getView(i, null, pullListView);
				listItem.measure(0, 0); // 计算子项View 的宽高

				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

			}

			ViewGroup.LayoutParams params = pullListView.getLayoutParams();
			params.height = totalHeight + (pullListView.getDividerHeight() * (adapter.getCount()));
			pullListView.setLayoutParams(params);
			adapter.notifyDataSetChanged();
			// On the comment page, the progress dialog is dismissed only here.
			progressDialog.dismiss();
		} catch (JSONException e) {
			FileUtil.writeExceptionLog("获取更多游戏列表异常：\n", e);
			e.printStackTrace();
		}

	}

	/**
	 * Clears the map and redraws from trainData, keeping the current zoom; returning false leaves
	 * the map's default marker handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		aMap.clear();
		if(trainData != null && !"".equals(trainData)){
			mZoom = aMap.getCameraPosition().zoom;
			showMap(trainData);
		}
		
		return false;
	}

	/**
	 * Same clear-and-redraw as onMarkerClick.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		aMap.clear();
		if(trainData != null && !"".equals(trainData)){
			mZoom = aMap.getCameraPosition().zoom;
			showMap(trainData);
		}
	}

	/**
	 * Uses the layout with an image when the city image is known; no view is returned when
	 * TrainOnlineStartActivity.wifiType is 115.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		
		View infoContent  ;
		
		if(nowcityimg != null && !"".equals(nowcityimg)){
			infoContent = this.getLayoutInflater().inflate(
					R.layout.train_map_dialog, null);
		}else{
			infoContent = this.getLayoutInflater().inflate(
					R.layout.train_map_dialog1, null);
		}
		
		
		render(marker, infoContent);
		
		if(115 == TrainOnlineStartActivity.wifiType){
			infoContent = null;
		}
		
		System.out.println("判断wifi环境返回：22");
		
		
		return infoContent;
	}

	/**
	 * Same layout choice and wifiType test as getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		
		View infoWindow;
		
		if(nowcityimg != null && !"".equals(nowcityimg)){
			infoWindow = this.getLayoutInflater().inflate(
					R.layout.train_map_dialog, null);
		}else{
			infoWindow = this.getLayoutInflater().inflate(
					R.layout.train_map_dialog1, null);
		}
		
		System.out.println("判断wifi环境返回：11");
		
		render(marker, infoWindow);
		
		if(115 == TrainOnlineStartActivity.wifiType){
			infoWindow = null;
		}
		return infoWindow;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * Tears down the map and the web view; the static slot is cleared only if it still points
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
			aMap = null;
		}
		
		if(mWebView != null){
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.destroy();
		}
		
		if(instance == this){
			instance = null;
		}
		
		
	}
	
	/**
	 * Adds the info marker at nowStationL with the current and next station, unless wifiType is
	 * 115. Calls alternate through isShowMarker: one shows the info window, the next only resets
	 * the flag.
	 */
	private void addMarkersToMap() {
		if(115 != TrainOnlineStartActivity.wifiType){
			if (aMap != null) {

				MarkerOptions markerOptions = new MarkerOptions();

				// With a city image the title is the bare station name; otherwise it gets a
				// prefix.
				if(nowcityimg != null && !"".equals(nowcityimg)){
					markerOptions.title(nowStation);
				}else{
					markerOptions.title("当前站：" +nowStation);
				}
				
				markerOptions.snippet("下一站："+nextStation);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.point));
				markerOptions.draggable(true);
				Marker marker = aMap.addMarker(markerOptions);
				marker.setRotateAngle(0);
				// The pixel position is replaced at once by setPosition.
				marker.setPositionByPixels(800, 800);
				marker.setPosition(nowStationL);

				if(isShowMarker){
					// The info window is shown only while a live, unfinished instance exists.
					if (instance == null || instance.isFinishing()) {

					} else {

						if (aMap == null || marker == null) {
							return;
						}

						marker.showInfoWindow();
						isShowMarker = false;
						
					}
				}else{
					isShowMarker = true;
				}
			}
		}
		
	}
	
	/**
	 * Static payment outcome. onResume forwards 1 to 4 to the page and resets it, and forces it to
	 * 0 when there is no web view.
	 */
	public static int isPay=0;

	
	
	/**
	 * Copies the marker's title and snippet into the view. With a known city, the city image opens
	 * travel suggestions with this map's extras and the find button opens them plainly; without a
	 * city, the close button removes the marker.
	 */
	public void render(final Marker marker, View view) {
		
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view
				.findViewById(R.id.train_map_dialogtitleTV));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view
				.findViewById(R.id.train_map_dialogcTV));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
		
		if(nowcity != null && !"".equals(nowcity)){
			if(nowcityimg != null && !"".equals(nowcityimg)){
				ImageView cityiv = ((ImageView) view.findViewById(R.id.train_map_dimg));
				ImageLoader imageLoader = ImageLoader.getInstance(WXEntryActivity.this);
				imageLoader.load(cityiv, nowcityimg,  R.drawable.ad1);
				
				cityiv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes type "wxmap" together with this map's viewtype, train number and
						// coordinates.
						Intent  intents =  new Intent();
						intents.setClass(WXEntryActivity.this , TravelSuggestActivity.class);
						intents.putExtra("type", "wxmap");
						intents.putExtra("viewtype", getIntent().getStringExtra("viewtype"));
						intents.putExtra("trainno", getIntent().getStringExtra("trainno"));
						intents.putExtra("lat", getIntent().getStringExtra("lat"));
						intents.putExtra("lng", getIntent().getStringExtra("lng"));
						startActivity(intents);
					}
				});
				
			}
			ImageView imageView = ((ImageView) view.findViewById(R.id.train_map_dialog_closeBtn));
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			snippetUi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			titleUi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			//查找旅游攻略
			LinearLayout finBtn = (LinearLayout) view.findViewById(R.id.train_map_dfindBtn);
			finBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						Intent  intents =  new Intent();
						intents.setClass(WXEntryActivity.this , TravelSuggestActivity.class);
						startActivity(intents); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			ImageView imageView = ((ImageView) view.findViewById(R.id.train_map_dialog_closeBtn));
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					marker.destroy();
				}
			});
		}
		
		

	}
	
	/**
	 * Refetches train data at the given position, only on the map screen.
	 */
	public void updateLoction(String trainno, String lat,String lng){

		String type = getIntent().getStringExtra("viewtype");
		if("2".equals(type)){
			WxentrayUtil wxentrayUtil = new WxentrayUtil(WXEntryActivity.this, mHandler);
			wxentrayUtil.getTrainData(trainno, lat, lng);
		}
		
	}
	
	/**
	 * One-button message dialog on the shared alertDialog; OK only dismisses it.
	 */
	private void updateDialog(final String contentStr,final String btnStr) {

		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(WXEntryActivity.this).create();
		}
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);

		TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(contentStr);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(btnStr);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
	}
	
	/**
	 * Finishes the list screen if present, leaving its static instance set.
	 */
	private void toFind(){
		
		try {
			if(TrainOnlineListActivity.instance != null){
				TrainOnlineListActivity.instance.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** 获取分享数据 **/
	public void getShareData(){
		
		// Fetches the share data on a background thread and posts the result. Status "1" sends the
		// "data" string to the success case; any other status, an empty response or an exception
		// sends the failure case.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = (String) new NetConnect(Constants.GET_SHARE_URL+"&version="+GetUserInfo.getAppVersion(WXEntryActivity.this), WXEntryActivity.this).doPost(null);
					if (!TextUtils.isEmpty(result)) {
						if ("1".equals((new JSONObject(result)).getString("status"))) {

							Message  msg =  Message.obtain();
							msg.obj = (new JSONObject(result)).getString("data");
							msg.what = GET_SHARE_DATA_SUCCESS;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(GET_SHARE_DATA_FAIL);
						}
					} else {
						mHandler.sendEmptyMessage(GET_SHARE_DATA_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(GET_SHARE_DATA_FAIL);
				}
			}
		}).start();
		
	}
	
	/**
	 * Public with a View parameter, the signature a layout's onClick attribute needs; it just runs
	 * onBackPressed.
	 */
	public void goBack(View view){
		onBackPressed();
	}

}
