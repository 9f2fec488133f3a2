/*
 * Exposes the list activity's state and actions to page script. Getters answer at once with
 * strings built from user info, shared preferences, the launching intent and the network check.
 * Actions either call WebViewServiceUtil straight away on the calling thread or wrap the call in
 * runOnUiThread. Every method works through the one activity reference, so the activity's url and
 * webViewServiceUtil fields must be set before the page calls in.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;

/**
 * "jsbridge" of TrainOnlineListActivity's pages: session and user data, login, and the music,
 * video and app actions of WebViewServiceUtil. Calls arrive on a WebView thread, so everything
 * that touches the screen is posted to the UI thread.
 */
class TrainOnlineListJsBridge {

	private final TrainOnlineListActivity activity;

	TrainOnlineListJsBridge(TrainOnlineListActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public String getSId() {
		return GetUserInfo.getUerSid(activity);
	}

	@JavascriptInterface
	public String getMobile() {
		// Reads phoneStr from the userinfo preferences and gives "" when no number was stored, so
		// script gets a string either way.
		return new SharedPreferenceUtils(activity).getValue("userinfo", "phoneStr", "");
	}

	@JavascriptInterface
	public String getAppVersion() {
		return GetUserInfo.getAppVersion(activity);
	}

	@JavascriptInterface
	public String getTrainNo() {
		String trainno = activity.getIntent().getStringExtra("trainno");
		// The extra is absent when the starter passed no train number; returning "" keeps null
		// from reaching script.
		return trainno == null ? "" : trainno;
	}

	@JavascriptInterface
	public String checkNetWork() {
		// The answer is the string "1" or "0", not a boolean, so page script must compare against
		// those two strings.
		return NetWorkUtils.checkNet(activity) ? "1" : "0";
	}

	@JavascriptInterface
	public String isInstallApp(String packageName) {
		// Runs on the calling WebView thread, not posted, so script receives the answer
		// synchronously.
		return activity.webViewServiceUtil.isInstallApp(packageName);
	}

	/** Opens the login screen; after a login the page is loaded again with the new session. */
	@JavascriptInterface
	public void toLogin() {
		// Posted because starting an activity touches the UI, which must happen on the main
		// thread; the page's current url goes along as the "url" extra.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, TrainOnlineAccountLoginActivity.class);
				intent.putExtra("url", activity.url);
				activity.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void toLoginDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.webViewServiceUtil.toLoginDialog();
			}
		});
	}

	@JavascriptInterface
	public void saveSID(String sid) {
		// Runs directly on the bridge thread, as do the other unposted calls below; only the calls
		// wrapped in runOnUiThread reach the main thread.
		activity.webViewServiceUtil.saveSID(sid);
	}

	@JavascriptInterface
	public void toAppsDetail(String id, String appType) {
		activity.webViewServiceUtil.toAppsDetail(id, appType);
	}

	@JavascriptInterface
	public void toFavoriteMusic() {
		activity.webViewServiceUtil.toFavoriteMusic();
	}

	@JavascriptInterface
	public void downLE(final String id) {
		// Posted, so control returns to script before the download action runs.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.webViewServiceUtil.downLE(id);
			}
		});
	}

	@JavascriptInterface
	public void downDUOMI(final String id, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.webViewServiceUtil.downDUOMI(id, url);
			}
		});
	}

	@JavascriptInterface
	public void toDownApp(String appid, String url, String fileName, String imgUrl, String appName,
			String pageName, String type) {
		activity.webViewServiceUtil.toDownApp(appid, url, fileName, imgUrl, appName, pageName, type);
	}

	@JavascriptInterface
	public void downPlayer(String appid, String url, String fileName, String imgUrl, String appName,
			String pageName, String type) {
		activity.webViewServiceUtil.downPlayer(appid, url, fileName, imgUrl, appName, pageName, type);
	}

	@JavascriptInterface
	public void playAllPopMusics() {
		activity.webViewServiceUtil.playAllPopMusics();
	}

	@JavascriptInterface
	public void addLikeListToList(int id) {
		activity.webViewServiceUtil.addLikeListToList(id);
	}

	@JavascriptInterface
	public void addAllMusic(int id) {
		activity.webViewServiceUtil.addAllMusic(id);
	}

	@JavascriptInterface
	public void addSingersMusic(int singerid) {
		activity.webViewServiceUtil.addSingersMusic(singerid);
	}

	@JavascriptInterface
	public void showDialog(final String str, final String btnStr) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.webViewServiceUtil.updateDialog(str, btnStr);
			}
		});
	}

	@JavascriptInterface
	public void reloadView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.reloadView();
			}
		});
	}

	@JavascriptInterface
	public void exitThisPage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finishView();
			}
		});
	}

	@JavascriptInterface
	public void goBackLast() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the activity's back handling, so it behaves like the system back key rather
				// than always finishing.
				activity.onBackPressed();
			}
		});
	}
}
