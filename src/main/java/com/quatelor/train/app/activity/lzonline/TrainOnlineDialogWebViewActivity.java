/*
 * Shows a web page in an X5 WebView laid out as a dialog-style activity, adds the stored session
 * id ("sId" in the "userinfo" preferences) to its URL, and gives the page a "jsbridge" object it
 * can call back into. onCreate reads the URL and finishes any earlier live instance. onResume then
 * posts message 117 to mHandler, and x5WebviewInit builds a fresh WebView and loads the page. Most
 * view changes requested by the page or the WebView clients go through mHandler message codes or
 * runOnUiThread, so that they run on the main thread. The shared state is url, mWebView, the error
 * layout and the static instance.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.view.X5WebView;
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

import org.json.JSONObject;

/**
 * Holds at most one live screen through the static instance. Web callbacks, bridge calls and the
 * login helper all report back through the message codes handled in mHandler.
 */
public class TrainOnlineDialogWebViewActivity extends BaseActivity {
	
	
	
	/**
	 * Replaced by a new X5WebView each time x5WebviewInit runs, so any reference kept elsewhere
	 * can point to a view that has already been detached.
	 */
	private X5WebView mWebView;
	private ProgressBar mPageLoadingProgressBar = null;

	/**
	 * Starts as the "URL" intent extra. It may later gain an sId query parameter, and a relative
	 * path loses one leading slash before Constants.TRAIN_ONLINE is put in front of it.
	 */
	public String url = "";
	private RelativeLayout loadingLayout;
	/**
	 * Private what-codes for mHandler. They are sent by showProBar and dismissProBar, so the
	 * page's progress requests reach the waiting dialog on the main thread.
	 */
	private static final int SHOW_PROGRESS = 22;
	private static final int DISSMISS_PROGRESS = 23;
	private ImageView nodataImIV;
	private TextView nodataImTV;
	/**
	 * The most recently created screen. onCreate finishes the previous one before replacing it,
	 * and autoLogin and login case 7 use it as their Context.
	 */
	public static TrainOnlineDialogWebViewActivity instance = null;
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * Container for the inflated error view. It stays hidden until message 119 or 123 shows it in
	 * place of the WebView.
	 */
	private LinearLayout loadLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.x5_dialog_webview);
		
		// Can be null if the extra is missing. x5WebviewInit calls startsWith on it, so a launch
		// without "URL" fails there.
		url = this.getIntent().getStringExtra("URL");

		// Closes an older copy of this screen first, so that only one instance and one static
		// reference exist at a time.
		if(instance !=null)
			instance.finish();
		instance= this;
		init();
		
		// Tells the X5 SDK to start its preparation here. The WebView itself is not built until
		// onResume posts message 117.
		QbSdk.preInit(this);
		webViewTransportTest();
	}
	
	
	private void webViewTransportTest() {

		X5WebView.setSmallWebViewEnabled(true);
	}
	
	/**
	 * Adds the session id to the URL only when one is stored, then prepares the hidden error view
	 * that shows the fixed network-failure image and text.
	 */
	private void init() {
		if(sharedPreferenceUtils == null)
			sharedPreferenceUtils = new SharedPreferenceUtils(this);
		String sid = sharedPreferenceUtils.getValue("userinfo", "sId","");
		if(sid != null && !"".equals(sid)){
			url = FmtUrl(this, url);
		}
		
		loadLayout = (LinearLayout)findViewById(R.id.x5_loadLayout);
		// The error view is inflated without a parent and added to loadLayout with MATCH_PARENT in
		// both directions, so it fills the space the WebView uses.
		loadingLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.trainonline_nodata, null);
		RelativeLayout.LayoutParams imLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		loadLayout.addView(loadingLayout, imLP);
		loadLayout.setVisibility(View.GONE);
		nodataImIV = (ImageView)loadingLayout.findViewById(R.id.trainon_nodataImg);
		nodataImIV.setImageResource(R.drawable.wangluoyichang_peitu_nor);
		nodataImTV = (TextView)loadingLayout.findViewById(R.id.trainon_nodataTV);
		nodataImTV.setText("网络异常，加载失败");
	}
	
	/**
	 * When the screen was opened with actionpage "ads", closing it opens TrainOnInNewActivity
	 * first, so the user lands there and not on whatever was below. Any other value, or none, just
	 * finishes.
	 */
	private void finishView(){
		if(getIntent().getStringExtra("actionpage") != null && "ads".equals(this.getIntent().getStringExtra("actionpage"))){
			Intent intents = new Intent();
			intents.setClass(TrainOnlineDialogWebViewActivity.this, TrainOnInNewActivity.class);
			startActivity(intents);
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Treats the page as online when NetWorkUtils.isWifiConnected returns a non-empty string. A
	 * null or empty result counts as offline.
	 */
	private boolean checkNet(Context context){
		NetWorkUtils network = new NetWorkUtils();
		String netWorkStr = NetWorkUtils.isWifiConnected(context);
		if(netWorkStr == null || "".equals(netWorkStr)){
			return false;
		}else{
			return true;
		}
	}
	
	
	/**
	 * 温馨提示dialog
	 */
	private void updateDialog(String contentStr, String btnStr){
		
		// One dialog object is reused across calls. It is created only the first time, and later
		// calls replace its content.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		// show() comes before setContentView because AlertDialog installs its own content when it
		// is first shown. Setting the custom layout earlier would be overwritten. Outside taps are
		// ignored, so only the button dismisses this notice.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		final Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(contentStr);
		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(btnStr);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	

	/**
	 * Before the WebView is paused, the page's JavaScript function stopCountTime is called so that
	 * its own timer stops while the screen is hidden.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		if(mWebView != null){
			mWebView.loadUrl("javascript:stopCountTime()");
			mWebView.onPause(); 
		}
	}
	
	
	@Override
	protected void onResume() {
		
		// Every resume, including the first one after onCreate, rebuilds the WebView with type 1.
		// The page is therefore reloaded each time the screen comes back, and type 1 allows sId to
		// be appended.
		Message message = mHandler.obtainMessage();
		message.what = 117;
		message.arg1 = 1;
		mHandler.sendMessage(message);
		if(mWebView != null)
			mWebView.onResume();
		super.onResume();
	}


	/**
	 * The "ads" branch opens TrainOnInNewActivity before finishing, whatever isFirstOpenApp holds.
	 * Any other actionpage simply finishes.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().getStringExtra("actionpage") != null && "ads".equals(this.getIntent().getStringExtra("actionpage"))){
			Intent intents = new Intent();
			if(sharedPreferenceUtils.getValue("userinfo", "isFirstOpenApp", true))
			{
				intents.setClass(TrainOnlineDialogWebViewActivity.this, TrainOnInNewActivity.class);
			}else{
				intents.setClass(TrainOnlineDialogWebViewActivity.this, TrainOnInNewActivity.class);
			}
			startActivity(intents);
			finish();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void endAction(){
		if(getIntent().getStringExtra("actionpage") == null ||"".equals(getIntent().getStringExtra("actionpage"))){
			
		}else if("service".equals(this.getIntent().getStringExtra("actionpage"))){
			
		}else{
			
		}
		
	}
	
	/**
	 * 初始化进度条
	 */
	private void initProgressBar() {
		// A maximum of 100 matches the 0–100 range that onProgressChanged reports.
		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mPageLoadingProgressBar.setMax(100);
		mPageLoadingProgressBar.setProgressDrawable(this.getResources()
				.getDrawable(R.drawable.color_progressbar));
	}
	
	/**
	 * Creates a new X5WebView and swaps it into x5_webLayout (removeAllViews drops the old one),
	 * hides the error view, attaches clients and the bridge, and loads url. A type of 1 lets the
	 * session id be appended when url has no lowercase "sid".
	 */
	private void x5WebviewInit(int type){
		mWebView = new X5WebView(this);
		LinearLayout webLayout = (LinearLayout)findViewById(R.id.x5_webLayout);
		webLayout.removeAllViews();
		webLayout.addView(mWebView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadLayout.setVisibility(View.GONE);
		initProgressBar();


		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // WebViewServiceUtil.openOffHost decides, from the current and the requested URL,
				 // whether the link is opened elsewhere. Only when it returns false is the link
				 // loaded in this view.
				 if (!WebViewServiceUtil.openOffHost(TrainOnlineDialogWebViewActivity.this, view.getUrl(), url)) {
				 view.loadUrl(url);
				 }
			      // Returning true in every case means the engine never navigates on its own, so
			      // every link goes through the openOffHost check above.
			      return true;
			  }

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}
			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
				// Each page start shows the waiting dialog and hands mHandler to the timeout
				// helper. onPageFinished, onReceivedError and onReceivedSslError all dismiss the
				// waiting dialog.
				showWaitingDialog(TrainOnlineDialogWebViewActivity.this, false);
				super.onPageStarted(arg0, arg1, arg2);
				TimeOutRequestUtils.showTimeOutDialog(TrainOnlineDialogWebViewActivity.this, mHandler);
			}
			@Override
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				cancelWaitingDialog();
				isLoadFinish = true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				cancelWaitingDialog();
				// Message 119 hides the WebView and shows the network-error layout in its place.
				mHandler.sendEmptyMessage(119);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onReceivedSslError(WebView arg0, SslErrorHandler arg1,
					SslError arg2) {
				super.onReceivedSslError(arg0, arg1, arg2);
				cancelWaitingDialog();
			}
			
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// Progress below 100 keeps the bar visible. Reaching 100 hides it; for example, 35
				// shows the bar and 100 removes it.
				mPageLoadingProgressBar.setProgress(newProgress);
				if (mPageLoadingProgressBar != null
						&& newProgress != 100) {
					mPageLoadingProgressBar.setVisibility(View.VISIBLE);
				} else if (mPageLoadingProgressBar != null) {
					mPageLoadingProgressBar.setVisibility(View.GONE);
				}
			}

		});
		
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String arg0, String arg1, String arg2,
					String arg3, long arg4) {

			}
		});

		// Exposes JsBridge to the page as window.jsbridge. JavaScript is enabled just below, so
		// the page can call it.
		mWebView.addJavascriptInterface(new JsBridge(), "jsbridge");
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSupportZoom(true);
		// 自动缩放
		webSetting.setBuiltInZoomControls(false);
		// 和js操作
		webSetting.setJavaScriptEnabled(true);
		// 优先使用缓存
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSetting.setPluginState(WebSettings.PluginState.ON);

		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Absolute URLs load as they are. Anything else is treated as a path under
		// Constants.TRAIN_ONLINE. For example, "/page/a" becomes "page/a", sId is added, and the
		// result is put after the base.
		if (url.startsWith("http")) {
			if(type==1 && !url.contains("sid"))
				url = FmtUrl(this, url);
			mWebView.loadUrl(url);
		} else {
			if(url.startsWith("/"))
				url = url.replaceFirst("/", "");
			// The check is case-sensitive. A URL that already holds "sId=" contains no lowercase
			// "sid", so FmtUrl is called again, but its own "sId=" test leaves the URL unchanged.
			if(type==1 && !url.contains("sid"))
				url = FmtUrl(this, url);
			mWebView.loadUrl(Constants.TRAIN_ONLINE+url);
		}


		// Syncs cookies after the load has been started.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Posts the same rebuild message as onResume, so the WebView is recreated on the main thread
	 * even when this is called from elsewhere.
	 */
	public void reloadView(){
		Message message = mHandler.obtainMessage();
		message.what = 117;
		message.arg1 = 1;
		mHandler.sendMessage(message);
	}
	
	public void goBack(View view){
		this.onBackPressed();
	}
	public void toExit(){
		endAction();
		finish();
	}
	
	public void goToBack(){
		endAction();
		this.finish();
	}
	
	/**
	 * 活动描述dialog
	 */
	public void eventDialog(String str){
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(this).create();
		}
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
		final Window window = alertDialog.getWindow();
		window.setContentView(R.layout.eventdesc_dialog);
		RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.eventdesc_dialog_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		
		LinearLayout descLayout = (LinearLayout)window.findViewById(R.id.event_dialog_descLayout); 
		// Each "&"-separated part becomes its own line of text. For example, "a&b" gives two
		// TextViews, and an empty string still yields one empty line because split returns a
		// single empty element.
		String[] descAry = str.split("&");
		if(descAry.length > 0){
			for(int i = 0; i < descAry.length; i++){
				TextView descTV = new TextView(this);
				descTV.setTextColor(Color.rgb(43, 43, 43));
				descTV.setText(descAry[i]);
				descTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				descTV.setLineSpacing(1.2f, 1.2f);
				descTV.setPadding(0, 0, 0, 8);
				descLayout.addView(descTV);
				
			}
		}
		
		ImageView cancel = (ImageView) window.findViewById(R.id.eventdesc_dialog_closeBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	
	
	public void cleanWebView(){
		mHandler.sendEmptyMessage(123);
	}
	
	/**
	 * 拼接sid
	 */
	public String FmtUrl(Context context, String url){
		
		// Appends the session id only if "sId=" is not already present, using "&" when the URL has
		// a query and "?" otherwise. For example, "x?y=1" becomes "x?y=1&sId=S" and "x" becomes
		// "x?sId=S". An empty or missing sid leaves the URL unchanged.
		if(url.indexOf("sId=") == -1){
			if(url.indexOf("?") != -1){
				if(getUerSid(context) != null && !"".equals(getUerSid(context))){
					url = url + "&sId=" + getUerSid(context);
				}
			}else{
				if(getUerSid(context) != null && !"".equals(getUerSid(context))){
					url = url + "?sId=" + getUerSid(context);
				}
			}
		}
		return url;
	}
	
	/**
	 * Reads "sId" straight from the private "userinfo" preference file and returns "" when it is
	 * absent.
	 */
	public static String getUerSid(Context context){
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return sharedPreferences.getString("sId", "");
	}
	
	/**
	 * Keeps the first 10 digits of the millisecond clock. While that count has 13 digits, this
	 * equals whole seconds; for example, 1234567890123 gives "1234567890". A count with fewer than
	 * 10 digits would make substring throw.
	 */
	public static String getTimeTen(){
		 long time = System.currentTimeMillis();
		 String t = String.valueOf(time);
		 return t.substring(0,10);
	}
	
	/**
	 * With no stored phone or password, opens the account login screen and passes the current url
	 * along. Otherwise it logs in in the background, and the result comes back to mHandler.
	 */
	private void autoLogin(){
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(instance);
		String phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		String pwd = shaUtils.getValue("userinfo", "passwd", "");
		if(phoneStr == null || "".equals(phoneStr) || pwd == null || "".equals(pwd)){
			Intent intent = new Intent();
			intent.setClass(this, TrainOnlineAccountLoginActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}else{
			// Turns off the welcome dialog before the background login, so the silent re-login
			// does not trigger it.
			shaUtils.saveBooleanValue("userinfo", "needShowWelcomeDialog", false);
			TrainOnlineLoginUtils loginUtil = new TrainOnlineLoginUtils(instance, mHandler);
			loginUtil.loginViaCode(phoneStr, pwd, "1");
		}
	}

	/**
	 * Runs on the main thread and is the single place where page, client and login events change
	 * views. Unknown codes fall through to default and are ignored.
	 */
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private Handler mHandler = new Handler() {
		@SuppressLint({ "CutPasteId", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Hides the WebView and shows the error layout. The WebView is kept, so message 117
			// can build a new one later.
			case 123:
				LinearLayout loadLayout = (LinearLayout)findViewById(R.id.x5_loadLayout);
				loadLayout.setVisibility(View.VISIBLE);
				if(mWebView != null){
					mWebView.removeAllViews(); 
					mWebView.setVisibility(View.GONE);
				}
				break;
			// arg1 carries the type for x5WebviewInit: 1 allows sId to be appended to the URL.
			case 117:
				int type = msg.arg1;
				x5WebviewInit(type);
				break;
			case 122:
				if(mWebView != null)
					mWebView.clearHistory();
				break;
			case SHOW_PROGRESS:
				showWaitingDialog(TrainOnlineDialogWebViewActivity.this, false);
				break;
			case DISSMISS_PROGRESS:
				cancelWaitingDialog();
				break;
			// mWebView is not null-checked here, so this code assumes x5WebviewInit has already
			// run.
			case 119:
				mWebView.setVisibility(View.GONE);
				TrainOnlineDialogWebViewActivity.this.loadLayout.setVisibility(View.VISIBLE);
				break;
			// A duration of 0 is Toast.LENGTH_SHORT.
			case 29:
					Toast.makeText(TrainOnlineDialogWebViewActivity.this, "网络连接失败，请稍后重试", 0).show();
				break;
				
			// Expects msg.obj to be a JSON string. Only status 1 is acted on. Any parse or cast
			// failure is printed and swallowed, which leaves the page as it was.
			case 7:
				try {
					String loginStr = (String) msg.obj;
					JSONObject loginObj  = new JSONObject(loginStr);
					int status = loginObj.getInt("status");
					// Saves the new sId and the "pass" flag, then rebuilds the WebView with type 1
					// so the page loads again with the session.
					if (1 == status) {
						JSONObject dataObj = new JSONObject(loginObj
								.getString("data"));
						SharedPreferenceUtils sharedPreferenceUtils = new SharedPreferenceUtils(instance);
						
						sharedPreferenceUtils.saveStringValue("userinfo", "sId", dataObj.getString("sId"));
						sharedPreferenceUtils.saveIntValue("userinfo", "iSWhiteListUser", dataObj.getInt("pass"));
						NetWorkUtils.openNetWork(TrainOnlineDialogWebViewActivity.this);
						x5WebviewInit(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			// Shows a plain title cut to its first 12 characters; a 15-character title keeps 12.
			// It hides both the segment bar and the two-part title bar.
			case 118:
				TextView titleTV = (TextView)findViewById(R.id.x5title_name);
				String titleStr = (String) msg.obj;
				if(titleStr !=null && titleStr.length() > 12)
					titleStr = titleStr.substring(0, 12);
				titleTV.setText(titleStr);
				titleTV.setVisibility(View.VISIBLE);
				LinearLayout semgentLayout = (LinearLayout)findViewById(R.id.x5_segmentLayout);
				semgentLayout.setVisibility(View.GONE);
				semgentLayout = (LinearLayout)findViewById(R.id.x5title_layout);
				semgentLayout.setVisibility(View.GONE);
				break;
			// Switches to the two-part title bar, using the "startTitle" and "endTitle" values
			// from the message Bundle.
			case 126:
				titleTV = (TextView)findViewById(R.id.x5title_name);
				titleTV.setVisibility(View.GONE);
				semgentLayout = (LinearLayout)findViewById(R.id.x5_segmentLayout);
				semgentLayout.setVisibility(View.GONE);
				semgentLayout = (LinearLayout)findViewById(R.id.x5title_layout);
				semgentLayout.setVisibility(View.VISIBLE);
				Bundle bundle = msg.getData();
				TextView startTitleTV = (TextView)findViewById(R.id.x5title_startTV);
				String startStr = bundle.getString("startTitle");
				String endStr = bundle.getString("endTitle");
				// Skips empty values and the literal texts "NULL", "null" and "undefined", so
				// placeholders that JavaScript passes as strings are never shown and the previous
				// text stays.
				if(startStr != null && !"".equals(startStr) && !"NULL".equals(startStr) && !"null".equals(startStr) && !"undefined".equals(startStr))
					startTitleTV.setText(startStr);
				if(endStr != null && !"".equals(endStr) && !"NULL".equals(endStr) && !"null".equals(endStr) && !"undefined".equals(endStr)){
					TextView endTitleTV = (TextView)findViewById(R.id.x5title_endTV);
					endTitleTV.setText(endStr);
				}
				break;
			// Opens the general settings screen on SDK levels above 10, and the wireless settings
			// screen on older ones.
			case 30:

				Intent intent ;
				if(Build.VERSION.SDK_INT>10){
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				}else{
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Every method here is called by the page on the WebView's bridge thread, not the main thread.
	 * Methods that touch views go through mHandler or runOnUiThread, while getters read
	 * preferences or device values directly.
	 */
	public class JsBridge { 
		/**
		 * Message 119 swaps in the error layout on the main thread.
		 */
		@JavascriptInterface
		public void loadFailt(){
			
			mHandler.sendEmptyMessage(119);
		}
		
		@JavascriptInterface
		public void reloadView(){
			// the page calls in on the WebView's bridge thread; views change on the main thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					x5WebviewInit(1);
				}
			});
		}
		
		/**
		 * Returns the stored phone number, or "" when none has been saved.
		 */
		@JavascriptInterface
		public String getMobile(){
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(TrainOnlineDialogWebViewActivity.this);
			return shaUtils.getValue("userinfo", "phoneStr","");
		}
		 @JavascriptInterface
		 public String modelType(){
			 return new StringBuilder(Build.MODEL).append(";android")
						.append(Build.VERSION.RELEASE).toString();
		 }


		@JavascriptInterface
		public String getSId(){
			return sharedPreferenceUtils.getValue("userinfo","sId","");
		}
		
		@JavascriptInterface
		public void toLogin(){
			Intent intent = new Intent();
			intent.setClass(TrainOnlineDialogWebViewActivity.this, TrainOnlineAccountLoginActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void autoLoginForWeb(){
			autoLogin();
		}
		
		@JavascriptInterface
		public void clearUrl(){
			mHandler.sendEmptyMessage(122);
		}
		
		/**
		 * Tells the page whether to load images. With the "showimg" preference at 1, images are
		 * allowed ("1") only when Wi-Fi is on, and "0" is returned otherwise. Any other preference
		 * value always returns "1".
		 */
		@JavascriptInterface
		public String isShowImg(){
			SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(TrainOnlineDialogWebViewActivity.this);
			int showimgStr = shaUtils.getValue("userinfo", "showimg", 0);
			if(showimgStr == 1){
				if(NetWorkUtils.isOpenWiFi(TrainOnlineDialogWebViewActivity.this)){
					return "1";
				}else{
					return "0";
				}
			}else{
				return "1";
			}
		}
		
		@JavascriptInterface
		public String getAppVersion(){
			return GetUserInfo.getAppVersion(TrainOnlineDialogWebViewActivity.this);
		}
		
		
		@JavascriptInterface
		public void exitThisPage(){
			endAction();
			finishView();
		}
		@JavascriptInterface
		public void goBackLast(){
				onBackPressed();
		}

		@JavascriptInterface
		public String getWifiIp(){
			
			return DeviceUtil.getWifiIP(TrainOnlineDialogWebViewActivity.this);	
		}
		
		@JavascriptInterface
		public String getMacAddress(){
			return DeviceUtil.getMacAddr();
		}
		
		@JavascriptInterface
		public void endThisPage(){
			endAction();
			finishView();
		}
		
		@JavascriptInterface
		public String getVersion(){
			
			return GetUserInfo.getAppIdFromMetaData(TrainOnlineDialogWebViewActivity.this);
		}
		
		/**
		 * Returns "0" when checkNet reports no connection and "2" otherwise. The page receives
		 * only these two values.
		 */
		@JavascriptInterface
		public String checkNetWork(){
			NetWorkUtils network = new NetWorkUtils();
			if(!checkNet(TrainOnlineDialogWebViewActivity.this)){
				return "0";
			}else{
				return "2";
			}
		}
		
		@JavascriptInterface
		public void netWorkFailtDialog(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtils dialogUtils = new DialogUtils(TrainOnlineDialogWebViewActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}
			});
		}
		
		/**
		 * Reuses the bridge's showDialog, so the fixed notice is posted to the main thread like
		 * any other dialog request from the page.
		 */
		@JavascriptInterface
		public void netWorkDialog(){
			showDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。", "确定");
		}
		
		@JavascriptInterface
		public void isExit(){
			toExit();
		}
		
		@JavascriptInterface
		public void goBack(){
			goToBack();
		}

		@JavascriptInterface
		public String getLocationName(){
			
			return "无";
		}
		
		@JavascriptInterface
		public void showDialog(final String str, final String btnStr){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateDialog(str, btnStr);
				}
			});
		}

		
		/**
		 * Both progress calls are forwarded to mHandler because the waiting dialog must be shown
		 * and dismissed on the main thread.
		 */
		@JavascriptInterface
		public void showProgressDialog()
		{
			showProBar();
		}
		@JavascriptInterface
		public void dismissProgressDialog()
		{
			dismissProBar();
		}
	}

	private void showProBar()
	{
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}
	private void dismissProBar()
	{
		mHandler.sendEmptyMessage(DISSMISS_PROGRESS);

	}
	
	
	/**
	 * Dismisses any waiting dialog still open from a page load when the screen stops, so it does
	 * not remain after the activity is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cancelWaitingDialog();
	}
}
