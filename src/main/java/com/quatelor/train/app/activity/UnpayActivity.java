/*
 * Shows an HTML document from the "data" intent extra in a WebView, with a reload panel as the
 * fallback. On each call, loadHtml loads the markup and reapplies the settings, both clients and
 * the "jsbridge" interface. It runs at start, from the reload button, and for handler message 50,
 * which carries new HTML in msg.obj. Message 51 swaps the WebView for the reload panel.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.LoadingDialog;

public class UnpayActivity extends Activity implements OnClickListener{
	private DialogUtils exitDialog;
	
	WebView webView;
	LinearLayout reloadLayout;
	LoadingDialog loadingDialog = null;
	@SuppressLint({"HandlerLeak", "ShowToast"})
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50:
				String returnResult = (String) msg.obj;
				loadHtml(returnResult);
				break;
			// Message 51 uses webView, which is only assigned in loadHtml. initView calls loadHtml
			// during onCreate, so the field is set before the handler runs.
			case 51:
				reloadLayout.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	

	//初始化控件
	private void initView(){
		// Both dialogs are created once. The loading dialog can be cancelled with back, but
		// nothing in this class shows it.
		if(exitDialog == null)
			exitDialog = new DialogUtils(this);
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.createDialog(this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(true);
		}
		reloadLayout = (LinearLayout) findViewById(R.id.unpay_reloadLayout);
		TextView infoReloadBtn = (TextView)findViewById(R.id.unpayReloadBtn);
		infoReloadBtn.setOnClickListener(this);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.unpay_reloadBackBtn);
		backBtn.setOnClickListener(this);
		
		// reloadLayout must be found before this call, since loadHtml changes its visibility.
		String data = getIntent().getStringExtra("data");
		loadHtml(data);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void loadHtml(String data){
		// The WebView is looked up on each call, shown over the reload panel, and given the data
		// as UTF-8 HTML with no base URL.
		webView = (WebView)findViewById(R.id.unpay_webView);
		reloadLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadDataWithBaseURL(null,  data ,"text/html", "utf-8", null);  
        // Settings are applied after the load call, on the same WebView.
        WebSettings webSettings = webView.getSettings(); 
        webSettings.setJavaScriptEnabled(true); 
        webSettings.setSupportZoom(true);  
        webSettings.setBuiltInZoomControls(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
        webSettings.setRenderPriority(RenderPriority.HIGH);  
        webSettings.setPluginState(PluginState.ON);  

        webSettings.setDomStorageEnabled(true);  
        webSettings.setAllowFileAccess(true);  
        webSettings.setAppCacheEnabled(true);  
        webSettings.setDatabaseEnabled(true);  
        // Network images stay blocked. The WebViewClient is handed this settings object along with
        // the activity.
        webSettings.setBlockNetworkImage(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Cached resources are used even when stale; the network is used only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new UnpayWebViewClient(this, webSettings));  
        webView.setWebChromeClient(new UnpayChromeClient(this));
        webView.addJavascriptInterface(new UnpayJsBridge(this), "jsbridge");
	}

	@Override
	public void onBackPressed() {
		finish();
        super.onBackPressed();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.unpay);
		this.initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.unpay_reloadBackBtn: //返回上一页
			finish();
			break;
		case R.id.unpayReloadBtn: //重新加载
			// Reload reuses the original intent extra, not HTML received through message 50.
			loadHtml(getIntent().getStringExtra("data"));
			break;
		default:
			break;
		}
	}
}
