/*
 * Shows the page named by the url extra in a WebView under a title bar whose text comes from the
 * title extra. onCreate hides the reload layout, wires the reload button and then calls
 * initWebView, which loads the page and configures the view; goBack closes the screen.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.util.CustomWebChromeClient;
import com.quatelor.train.app.util.DebugLog;
import com.quatelor.train.app.util.LoadingDialog;

public class TrainOnlineWithTitleBarWebViewActivity extends Activity {
	String pageUrl;
	TextView titleView;
	WebView webView;
	LinearLayout reloadLayout;
	LoadingDialog loadingDialog = null;
	long startTime = 0l;

	public boolean isFinished = false;

	/**
	 * loadUrl runs before settings and clients are set; LOAD_CACHE_ELSE_NETWORK uses any cached
	 * copy, even a stale one, and goes to the network only when none exists.
	 */
	public void initWebView() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("正在加载，请稍候...");
			loadingDialog.setCancelable(false);
		}

		webView.loadUrl(pageUrl);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setWebViewClient(new ActivityWebViewClient(this));
	}

	// 返回事件
	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_train_online_pointsmall_web_view);

		pageUrl = this.getIntent().getStringExtra("url");

		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout);
		webView = (WebView) findViewById(R.id.thirdparty_webview);
		reloadLayout.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.title_name);
		String titleStr = this.getIntent().getStringExtra("title");
		// An empty or missing title keeps the layout's text.
		if (!TextUtils.isEmpty(titleStr)) {
			titleView.setText(titleStr);
		}

		// Appending "" logs a missing url as "null".
		DebugLog.log("webview页面url地址", pageUrl + "");

		findViewById(R.id.reloadBtn).setOnClickListener(
				new ReloadClickListener(this));

		// Runs last because it needs webView and pageUrl assigned.
		initWebView();
	}
}
