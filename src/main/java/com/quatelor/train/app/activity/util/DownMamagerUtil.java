/*
 * Fetches a game list page by page on a background thread and posts each non-empty page to the
 * caller's Handler as message 43 carrying a JSONArray. One GameUpdate request object is reused for
 * every request, and its page field advances after each delivered page. The loop stops at the
 * first null response, non-positive status, empty list or parse error. Nothing signals the end, so
 * the receiver only sees however many pages arrived.
 */
package com.quatelor.train.app.activity.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.game.util.GameUpdate;
import com.quatelor.train.app.net.NetConnect;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownMamagerUtil {
	
	public void gameDownSuccesss(final Map<String, String> params,final Context context) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
									
			}
		}).start();
		
	}
	
	 public void getHttpGameList(final Handler handler) {
	    	
	    	new Thread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// 逐页获取游戏列表
					NetConnect netConnet = new NetConnect();
					
					String url = "http://app.railnet.example:81/game/tjgame?ajax=1";
									
					GameUpdate gameUpdate=new GameUpdate();
					netConnet.setUrlPath(url);		
					// Each pass posts the same gameUpdate, so the page number set at the end of
					// the previous pass decides which page comes back.
					while(true) {
					Object obj = netConnet.doPost(gameUpdate);
					
					
					if (obj != null) {
						String data = obj.toString();
						try {
							JSONObject object = new JSONObject(data);

							int status = object.optInt("status");

							if (status > 0) {
								JSONObject jObject = object.optJSONObject("data");
								 // The list arrives as a string inside "data" and is parsed again
								 // as an array; a missing "data" object throws a
								 // NullPointerException, which the catch below turns into a break.
								 String glist=jObject.optString("glist");
								JSONArray array = new JSONArray(glist);
								if (array.length() > 0) {
									Message message = new Message();
									message.obj = array;
									message.what = 43;
									handler.sendMessage(message);
									// The page advances only after a non-empty page has been sent,
									// so a page that fails to parse is never skipped over and
									// retried.
									++gameUpdate.page;
								} else {
									// 没有更多数据
									break;
								}

							} else {
								// 服务端异常
								break;
							}

						} catch (Exception e) {
							// 解析失败时停止获取
							break;
						}
					} else {
						
						break;
					
					}
				
				}
				}
			}).start();
	    }
}
