/*
 * Displays a web page whose address is carried inside the "orderUrl" intent extra. onCreate
 * extracts and URL-decodes that address, initViews wires the title bar and the reload button, and
 * loadWebPage creates the loading dialog and configures and loads the WebView with
 * OrderWebViewClient. A back press closes the page when the current URL starts with a fixed portal
 * prefix. Otherwise it steps back through WebView history by historyOffset, or finishes when there
 * is no history.
 */
package com.quatelor.train.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.CustomWebChromeClient;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 展示订单的WebView页面
 */
public class OrderWebviewActivity extends Activity{
	WebView webView;
	private RelativeLayout titleLayout;
	private LinearLayout titleBackLayout;
	private TextView titleNameView;
	private TextView reloadButton;// 重新加载按钮
	
	LoadingDialog loadingDialog = null;
	LinearLayout reloadLayout;
	private String targetUrl;// 页面链接
	private String pageTitle;// 页面名称
	/**
	 * Passed to goBackOrForward and reset to -1 after each back step, so any other offset applies
	 * to one back press only.
	 */
	int historyOffset = -1;// 用于返回时加载合适的URL
	/**
	 * 视图初始化与实例化
	 */
	public void initViews(){
		webView = (WebView) findViewById(R.id.orderWebView);
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		
		titleBackLayout = (LinearLayout)findViewById(R.id.titleBackLayout);
		titleBackLayout.setOnClickListener( new OrderBackClickListener(this) );
		
		titleNameView = (TextView) findViewById(R.id.title_name);
		titleNameView.setText(pageTitle);
		
		reloadLayout = (LinearLayout)findViewById(R.id.reloadLayout);
		reloadButton = (TextView) findViewById(R.id.reloadBtn);
		//重新加载
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		reloadLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is created in loadWebPage during onCreate.
		loadingDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 加载WebView内容
	 */
	public void loadWebPage(){
		// Created once; later calls reuse the same dialog.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setLoadingText("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}

			webView.removeAllViews();
			webView.loadUrl(targetUrl);
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(true);
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
			webView.setWebChromeClient( new CustomWebChromeClient() );
			webView.setWebViewClient( new OrderWebViewClient(this) );
	}
	
	@Override
	public void onBackPressed() {
        // Pages under the fixed portal prefix close the activity even when the WebView has history
        // to go back to.
        if (webView.getUrl() != null && webView.getUrl().startsWith("http://m.trainportal.example")) {
        	loadingDialog.dismiss();
    		finish();
		}else if (webView.canGoBack()) {
        	// After stepping back, the WebView is shown again and the reload panel is hidden.
        	webView.goBackOrForward(historyOffset);
			webView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			historyOffset = -1;
		}else {
			loadingDialog.dismiss();
			finish();
		}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.orderwebview_layout);
		targetUrl = getIntent().getStringExtra("orderUrl").split("url=")[1];
		try {
			// If decoding fails, the exception is logged and the still-encoded address is loaded
			// as it is.
			targetUrl = URLDecoder.decode(targetUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			FileUtil.writeExceptionLog("编码异常：\n", e);
			e.printStackTrace();
		}
		pageTitle = getIntent().getStringExtra("title_name_str");
		initViews();
		loadWebPage();
	}
}
