/*
 * Loads game lists, game ads, gift-pack lists, game news and single gift packs, each on its own
 * thread, and reports to one shared Handler through message codes. Each method formats its URL
 * with the shared context, posts a request object or an empty body, checks the JSON "status" and
 * sends the payload string. Code 11 is the usual failure, except that news fails with 131 and a
 * refused gift pack with 110. getGamePPT can also start a login or home activity, so the context
 * must be an Activity for those paths.
 */
package com.quatelor.train.app.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quatelor.train.app.activity.lzonline.GameDownloadHistoryActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.Game;
import com.quatelor.train.app.pojo.GameList;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.UserLoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameListServiceUtil {

	/**
	 * Used to format URLs and to start activities; toLoginView casts it to Activity to finish it.
	 */
	private Context context;
	/**
	 * Receives every result and failure code from the worker threads, so it decides which thread
	 * handles the results.
	 */
	private Handler handler;

	public GameListServiceUtil(Context mContext, Handler mHandler) {
		context = mContext;
		handler = mHandler;
	}

	public void getGameList(final String page, final int appType,
			final String url) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,
						url));

				GameList gameList = new GameList();
				gameList.setPage(page);
				gameList.setType(appType + "");
				Object object = connect.doPost(gameList);

				if (object != null) {

					String result = object.toString();
					try {
						JSONObject json = new JSONObject(result);
						int status = 0;
						status = json.getInt("status");

						if (status == 1) {
							// The static total is written before message 6 is sent, so the handler
							// reading allNum sees this response's count.
							GameDownloadHistoryActivity.allNum = json
									.getInt("allnum");
							Message message = handler.obtainMessage();
							message.what = 6;
							message.obj = json.getString("data");
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						FileUtil.writeExceptionLog(
								"获取游戏列表异常：\nhttp://app.railnet.example:81/game/tjgame?ajax=1\n",
								e);
						handler.sendEmptyMessage(11);
					}

				} else {
					handler.sendEmptyMessage(11);
				}

			}
		}).start();
	}

	public void getGamePPT(final String url, final int appType) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect connect = new NetConnect(url);

				Game game = new Game();
				// An appType of 1 requests ad type "2"; every other value requests "4".
				game.setType(appType == 1 ? "2" : "4");
				Object object = connect.doPost(game);

				if (object != null) {
					String result = object.toString();
					try {
						JSONObject json = new JSONObject(result);

						int status = 0;
						// When "status" is missing or not an int, the reply is read as an error.
						// "ERROR" with msgcode 2005 tries a silent re-login (12 on success, login
						// screen otherwise), another msgcode opens the login screen, and any other
						// result opens TrainOnInNewActivity.
						try {
							status = json.getInt("status");
						} catch (Exception e) {
							FileUtil.writeExceptionLog("游戏广告异常：\n"+url+"\n", e);
							String errorStr = json.getString("result");
							if ("ERROR".equals(errorStr)) {
								if (json.getInt("msgcode") == 2005) {
									UserLoginUtil userLoginUtil = new UserLoginUtil();
									if (userLoginUtil.appLogin(context)) {
										handler.sendEmptyMessage(12);
									} else {
										toLoginView();
									}
								} else {
									toLoginView();
								}
							} else {
								Intent intents = new Intent();
								intents.setClass(context,
										TrainOnInNewActivity.class);
								context.startActivity(intents);
								((Activity) context).finish();
							}
						}

						// After that error path, status is still 0, so message 11 is sent as well.
						if (status == 1) {
							Message message = handler.obtainMessage();
							message.what = 34;
							message.obj = json.getString("data");
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (JSONException e) {
						FileUtil.writeExceptionLog("游戏列表加载失败异常：\n"+url+"\n", e);
						handler.sendEmptyMessage(11);
					}

				} else {
					handler.sendEmptyMessage(11);
				}

			}
		}).start();
	}

	/**
	 * Starts the account login screen and finishes the current one; a non-Activity context starts
	 * the login screen and then throws ClassCastException.
	 */
	public void toLoginView() {
		Intent intents = new Intent();
		intents.setClass(context, TrainOnlineAccountLoginActivity.class);
		context.startActivity(intents);
		((Activity) context).finish();
	}

	public void getGameGiftPackList(final String url) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,
						url));
				// A null body means only the query string in the formatted URL identifies the
				// request.
				Object object = connect.doPost(null);

				if (object != null) {
					String result = object.toString();
					try {
						JSONObject json = new JSONObject(result);

						int status = 0;
						status = json.getInt("status");
						if (status == 1) {
							Message message = handler.obtainMessage();
							message.what = 111;
							message.obj = json.getString("data");
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
						FileUtil.writeExceptionLog("获取游戏礼包列表异常：\n"+Constants.TRAINONLINE_GIFTPACK_INDEX_URL+"\n", e);
						handler.sendEmptyMessage(11);
					}

				} else {
					handler.sendEmptyMessage(11);
				}

			}
		}).start();
	}

	public void getGameNews() {
		new Thread(new Runnable() {
			public void run() {
				String url = Constants.GAMEINDEX_NEWS_URL;
				// The app version is added as an extra query parameter before the session
				// parameters are added by FmtUrl.
				url += "&version=" + GetUserInfo.getVersionForNet(context);
				NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,
						url));
				Object object = connect.doPost(null);

				if (object != null) {
					String result = object.toString();
					try {

						// The raw response text is passed on unparsed, so news has no status check
						// and any non-null reply counts as success.
						Message message = handler.obtainMessage();
						message.what = 130;
						message.obj = result;
						handler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
						FileUtil.writeExceptionLog("获取游戏礼包列表异常：\n"+Constants.TRAINONLINE_GIFTPACK_INDEX_URL+"\n", e);
						handler.sendEmptyMessage(131);
					}

				} else {
					handler.sendEmptyMessage(131);
				}
			}
		}).start();

	}

	/**
	 * This context parameter shadows the field and is used only for URL formatting; the view goes
	 * along with the data so the handler knows which item the gift pack belongs to.
	 */
	public void getGameGiftPack(final String url, final Context context,
			final View view) {
		new Thread(new Runnable() {
			public void run() {
				NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,
						url));
				Object object = connect.doPost(null);

				if (object != null) {
					String result = object.toString();
					try {
						JSONObject json = new JSONObject(result);

						int status = json.getInt("status");
						Message message = handler.obtainMessage();
						// One message serves both outcomes: 109 gets an array holding the data
						// string and the view, and 110 gets the server's "info" text.
						if (status == 1) {

							message.what = 109;
							Object[] objects = new Object[2];
							objects[0] = json.getString("data");
							objects[1] = view;
							message.obj = objects;
							handler.sendMessage(message);
						} else {
							message.obj = json.getString("info");
							message.what = 110;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						FileUtil.writeExceptionLog("获取游戏礼包异常：\n"+Constants.TRAINONLINE_GIFTPACK_INDEX_URL+"\n", e);
						// A parse failure reports 11, while a null response reports 110, so the
						// handler must treat both as failure.
						handler.sendEmptyMessage(11);
					}

				} else {
					handler.sendEmptyMessage(110);
				}

			}
		}).start();
	}
}
