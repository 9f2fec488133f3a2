/*
 * Builds a popup window that hosts an X5 web view and loads either an absolute URL or a path under
 * Constants.TRAIN_ONLINE, optionally adding the stored sId as a query parameter.
 * getUPImagePopupWindow stores the URL, pre-initialises X5 and calls getPopupWindow, which
 * inflates the layout and posts message 0x75 to mHandler. When the handler processes that message
 * it runs x5WebviewInit, which creates, configures and loads the web view. Page script reaches the
 * app through JsBridge, and its reloadView posts the same message to rebuild the view. The url
 * field is shared by all these steps and is rewritten in place once a path or sId is applied.
 */
package com.quatelor.train.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.WebViewServiceUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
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

public class TaskPopWindowUtils {
	
	private PopupWindow window;
	private View view;
	private Context context;
	/**
	 * The requested page URL. x5WebviewInit rewrites it in place, so a rebuild through reloadView
	 * starts from the already rewritten value. Because the sId check in FmtUrl finds the existing
	 * sId=, the parameter is not added twice.
	 */
	private String url;
	private int mWidth;
	private int mHeight;
	/**
	 * Replaced on every rebuild; the previous instance is removed from the layout and destroyed
	 * first.
	 */
	private X5WebView mWebView;
	private LinearLayout webLayout;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressLint({ "CutPasteId", "NewApi" })
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x75:
				int type = msg.arg1;
				x5WebviewInit(type);
				
				break;

			}
		}
	};
	
	/**
	 * url must be set before this runs, because the posted message leads to x5WebviewInit, which
	 * reads url. The web view is only built when the handler later processes that message, so it
	 * does not exist yet when this returns.
	 */
	private PopupWindow getPopupWindow(Context mContext) {
		context = mContext;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = layoutInflater.inflate(R.layout.x5_dialog_webview, null);
		webLayout = (LinearLayout) view.findViewById(R.id.x5_webLayout);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, 1800);
		window.setFocusable(false);
		ColorDrawable dw = new ColorDrawable(0);
		window.setBackgroundDrawable(dw);
		window.setAnimationStyle(R.style.menupopwindow_anim_style);
		Message message = mHandler.obtainMessage();
		message.what = 0x75;
		message.arg1 = 1;
		mHandler.sendMessage(message);
		return window;
	}

	/**
	 * Stores urls first so the deferred load sees it. The X5 pre-init and the small web view
	 * switch both happen before any X5WebView is created.
	 */
	public PopupWindow getUPImagePopupWindow(Context context, String urls) {
		url = urls;
		
		QbSdk.preInit(context); // 加载x5服务
		X5WebView.setSmallWebViewEnabled(true); // 加载X5内核
		
		window = getPopupWindow(context);
		
		return window;
	}

	/** A link on the portal's own host; one on the loaded page's host is left to WebViewServiceUtil.openOffHost. */
	private boolean isTrustedUrl(String target) {
		// Compares hosts case-insensitively. A relative target has a null host after Uri.parse, so
		// it compares as false.
		return Uri.parse(Constants.TRAIN_ONLINE).getHost().equalsIgnoreCase(Uri.parse(target).getHost());
	}

	/**
	 * Tears down any earlier web view, creates a fresh one inside webLayout, installs the clients,
	 * the bridge and the settings, then loads url. Example: with type 1 and a stored sId of abc,
	 * "/train/list" becomes "train/list?sId=abc", and the view loads Constants.TRAIN_ONLINE +
	 * "train/list?sId=abc".
	 */
	private void x5WebviewInit(int type) {
		if (mWebView != null) {
			webLayout.removeView(mWebView);
			mWebView.destroy();
		}
		mWebView = new X5WebView(context);
		webLayout.removeAllViews();
		webLayout.addView(mWebView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1800));
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handled here and true is returned. Links on the TRAIN_ONLINE
				// host load in this view. Other links go to WebViewServiceUtil.openOffHost with
				// the current page URL, and they load here only when that call returns false.
				if (isTrustedUrl(url) || !WebViewServiceUtil.openOffHost(context, TaskPopWindowUtils.this.url, url)) {
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}
			
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onReceivedSslError(WebView webView,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(webView, handler, error);
			}
			
		});
		// Title, progress and download callbacks are overridden with empty bodies, so none of them
		// has any effect.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
		// Page script reaches the JsBridge methods through a global object named jsbridge.
		mWebView.addJavascriptInterface(new JsBridge(),"jsbridge");
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setPluginsEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setCacheMode(1);
		webSetting.setPluginState(WebSettings.PluginState.ON);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Absolute URLs load as they are. Anything else is treated as a path under
		// Constants.TRAIN_ONLINE, with one leading slash removed before the two are joined.
		if (url.startsWith("http")) {
			if (type == 1) {
				// Type 1 adds the sId unless the URL already contains the lowercase text sid.
				// FmtUrl applies its own check for sId= as well.
				if (!url.contains("sid")) {
					url = FmtUrl(context,url);
				}
			}
			mWebView.loadUrl(url);
		} else {
			if (url.startsWith("/")) {
				url = url.replaceFirst("/", "");
			}
			if (type == 1) {
				if (!url.contains("sid")) {
					url = FmtUrl(context,url);
				}
			}
			mWebView.loadUrl(Constants.TRAIN_ONLINE + url);
		}
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Appends the stored sId as a query parameter, using & when the URL already has a ? and ?
	 * otherwise. Nothing changes if sId= is already present or no sId is stored. Example: with sId
	 * abc, page.html becomes page.html?sId=abc, and page.html?a=1 becomes page.html?a=1&sId=abc.
	 */
	public String FmtUrl(Context context, String url){
		if (url.indexOf("sId=") == -1) {
			if (url.indexOf("?") != -1) {
				if (getUerSid(context) != null && !""
					.equals(getUerSid(context))) {
					url += "&sId=" + getUerSid(context);
				}
			} else if (getUerSid(context) != null && !""
				.equals(getUerSid(context))) {
				url += "?sId=" + getUerSid(context);
			}
		} 
		return url;
	}
	

    /**
     * 获取app内保存的sid
     * @param context
     * @return
     */
    public static String getUerSid(Context context){
        // A missing key yields the empty string, which FmtUrl treats as having no sId.
        SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        return preferences.getString("sId", "");
    }
	
	public interface PopOnItemClick {
		void itemClick(View view, int position);
		void bottomClick(View view);
	}
	
    /**
     * These methods are callable from page script. Each one reads preferences and device data
     * through the outer context field, which holds the context given to the most recent
     * getPopupWindow call.
     */
    public class JsBridge{
    	
    	@JavascriptInterface
        public String getSId(){
    		return new SharedPreferenceUtils(context).getValue("userinfo", "sId", "");
    	}
    	
    	@JavascriptInterface
        public String getMobile(){
    		return new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr", "");
    	}
    	
    	@JavascriptInterface
        public String getMacAddress(){
    		return DeviceUtil.getMacAddr();
    	}
    	
    	@JavascriptInterface
        public String getWifiIp(){
    		return DeviceUtil.getWifiIP(context);
    	}
    	
    	@JavascriptInterface
        public String getLocationName(){
    		return "无";
    	}
    	
    	@JavascriptInterface
        public String getAppVersion(){
    		return GetUserInfo.getAppVersion(context);
    	}
    	
    	@JavascriptInterface
        public void goBackLast(){
    		
    	}
    	
    	@JavascriptInterface
        public void exitThisPage(){
    		
    	}
    	
    	@JavascriptInterface
        public void endThisPage(){
    		
    	}
    	
    	@JavascriptInterface
        public void isExit(){
    		
    	}
    	
    	@JavascriptInterface
        public void autoLoginForWeb(){
    		
    	}
    	
    	@JavascriptInterface
        public void goBack(){
    		
    	}
    	
    	@JavascriptInterface
        public void showProgressDialog(){
    		
    	}
    	
    	@JavascriptInterface
        public void dismissProgressDialog(){
    		
    	}
    	
    	@JavascriptInterface
        public void clearUrl(){
    		mHandler.sendEmptyMessage(0x7A);
    	}
    	
    	@JavascriptInterface
        public String getVersion(){
    		return GetUserInfo.getAppIdFromMetaData(context);
    	}
    	
    	@JavascriptInterface
        public void loadFailt(){
    		mHandler.sendEmptyMessage(0x77);
    	}
    	
    	@JavascriptInterface
        public void toLogin(){
    		
    	}
    	
    	@JavascriptInterface
        public void netWorkFailtDialog(){
    		DialogUtils dialogUtils = new DialogUtils(context);
    		dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
    	}
    	
    	@JavascriptInterface
        public void netWorkDialog(){
			
    	}
    	
    	@JavascriptInterface
        public void showDialog(String content, String confirm){
			
		}
    	
    	@JavascriptInterface
        public String checkNetWork() {
    		new NetWorkUtils();
    		return "2";
    	}
    	
    	@JavascriptInterface
        public String isShowImg() {
    		//图片加载方式1:非wifi不加载图片,0:不处理图片加载
    		if (new SharedPreferenceUtils(context).getValue("userinfo", "showimg", 0) == 1 && !NetWorkUtils.isOpenWiFi(context)) {
    			return "0";
    		} else {
    			return "1";
    		}
    	}
    	
    	@JavascriptInterface
        public String modelType(){
    		// Joins the device model and the Android release with a fixed separator; a model X1
    		// running release 13 gives "X1;android13".
    		return Build.MODEL + ";android" + Build.VERSION.RELEASE;
    	}
    	
    	@JavascriptInterface
        public void reloadView(){
    		// Posts the same 0x75 message with arg1 1 that getPopupWindow sends. The view is
    		// therefore destroyed, rebuilt and reloaded when the handler processes the message,
    		// not inside this call.
    		mHandler.obtainMessage(0x75, 1, 0).sendToTarget();
    	}
    }
	
}
