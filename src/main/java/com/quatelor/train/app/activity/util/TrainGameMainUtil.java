/*
 * Runs the game screen's server requests on background threads and reports to the Handler passed
 * to each call. The new game check sends 8 or 9, the paged game list sends 43 per page and then 6,
 * the detail sends 42, and the unread message check sends 47 or 54. The context from the
 * constructor is used only to format URLs. checkGameExist alone runs on the calling thread and
 * returns its answer directly.
 */
package com.quatelor.train.app.activity.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.util.GameUpdate;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.pojo.GameList;
import com.quatelor.train.app.pojo.UserInfo;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainGameMainUtil {

	private Context context;
	public TrainGameMainUtil(Context context){
		this.context = context;
	}
	/**
	 * 检查是否有新的一元免费游戏上线
	 * */
	public void checkNewApp(final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect conn = new NetConnect("http://game.service.example/game/checkisexitadd?ajax=1");
				GameList game = new GameList();
				game.setType("1");
				Object gamelist = conn.doPost(game);
				if (gamelist != null) {
					String gamelistst = gamelist.toString();
					// An empty response string sends neither 8 nor 9.
					if (gamelistst != null && !"".equals(gamelistst)) {
						try {
							JSONObject jobj = new JSONObject(gamelistst);
							// Any status above 0 means new games and sends 8; zero, a negative
							// value or bad JSON sends 9.
							int size = jobj.getInt("status");
							if (size > 0) {
								handler.sendEmptyMessage(8);
							}else{
								handler.sendEmptyMessage(9);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(9);
						}
					}
				} else {
					handler.sendEmptyMessage(9);
				}
			}
		}).start();
	}
	
	
	
	/**
	 * 下载游戏列表数据
	 * */
	public void getHttpGameList(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			@SuppressLint("NewApi")
			public void run() {
				NetObjHolder: {
				}
				NetConnect netObj = new NetConnect();
				String urlStr = "http://game.service.example/app/allapplist?ajax=1";
				GameUpdate trainServiceUpdate = new GameUpdate();
				netObj.setUrlPath(urlStr);
				// 结束消息只发送一次
				int updateView = 0;
				// Each pass reposts the same GameUpdate after raising its page, e.g. three
				// non-empty pages and then an empty one give three 43 messages and then a single
				// 6.
				while (true) {
					Object rs = netObj.doPost(trainServiceUpdate);
					// A null response ends paging; pages already sent stay with the receiver,
					// followed by 6.
					if (rs == null) {
						if (updateView == 0) {
							handler.sendEmptyMessage(6);
						}
						return;
					}
					String rsStr = rs.toString();
					// 自定义返回值状态，
					try {
						JSONObject jBackObj = new JSONObject(rsStr);
						int status = jBackObj.optInt("status");
						if (status > 0) {
							// A missing data object makes optJSONObject return null and the next
							// call throws NullPointerException, which the catch turns into 6.
							JSONObject data = jBackObj.optJSONObject("data");
							String glist = data.optString("glist");
							JSONArray jArray = new JSONArray(glist);
							if (jArray.length() > 0) {
								Message msg = new Message();
								// obj holds this page's JSONArray only, so the receiver must add
								// pages together itself.
								msg.obj = jArray;
								msg.what = 43;
								handler.sendMessage(msg);
								trainServiceUpdate.page++;
								continue;
							}
						}
						// A non-positive status or an empty page falls through here, sends 6 and
						// stops.
						if (updateView == 0) {
							updateView = 1;
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						// 解析失败时结束请求
						if (updateView == 0) {
							updateView = 1;
							handler.sendEmptyMessage(6);
						}
						return;
					}
					return;
				}
			}
		}).start();
	}
	
	/**
	 * 下载游戏详情
	 * */
	public void getDownDetail(final String id,final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, "http://game.service.example/game/getdetail?ajax=1"));
				AppQuery appObj = new AppQuery();
				// A non-numeric id throws NumberFormatException, which is not caught, so no
				// message is sent. A null response also sends nothing.
				appObj.setId(Integer.parseInt(id));
				Object appdetail = conn.doPost(appObj);
				if(appdetail != null){
					Message msg = new Message();
					msg.obj = appdetail;
					msg.what = 42;
					handler.sendMessage(msg);
				}
	
			}
		}).start();
	
	}
	
	
	/**
	 * 从服务器获取是否有未读取消息
	 */
	public void checkNewMsg(final String userName,final Handler handler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(context, "http://game.service.example/member/messnum?ajax=1"));
				// The username is given to the constructor and set again through the setter.
				UserInfo user = new UserInfo(userName);
				user.setUsername(userName);
				Object rs = conn.doPost(user);
				if (rs != null) {
					String rsStr = rs.toString();
					try {
						JSONObject jObj = new JSONObject(rsStr);
						int status = jObj.getInt("status");
						// num is read before status is checked, so a missing num throws and is
						// logged even when status is not 1.
						int maxDate = jObj.getInt("num");
						// status 1 with num above 0 sends 47, status 1 with num 0 or less sends
						// 54, and any other status sends nothing.
						if (status == 1 && maxDate > 0) {
							handler.sendEmptyMessage(47);
						} else if(status == 1){
							handler.sendEmptyMessage(54);
						}
					} catch (JSONException e) {
						FileUtil.writeExceptionLog("解析未读消息：\n"+"http://game.service.example/member/messnum?ajax=1"+"\n", e);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Performs the request on the caller's thread, which blocks until doPost returns. The result
	 * is true only when info is exactly "TRUE"; a null response or bad JSON gives false, and a
	 * non-numeric gameId throws NumberFormatException to the caller.
	 */
	public static boolean checkGameExist(final Activity activity,String gameId){
		boolean isSuccess = false;
		try {
			NetConnect conn = new NetConnect(GetUserInfo.FmtUrl(activity, Constants.CHECK_GAME_EXIST));
			AppQuery appObj = new AppQuery(Integer.parseInt(gameId),"");
			Object appdetail = conn.doPost(appObj);
			if (appdetail != null) {
				String jobj = appdetail.toString();
				JSONObject obj = new JSONObject(jobj);
				String info = obj.getString("info");
				if ("TRUE".equals(info))
					isSuccess = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
