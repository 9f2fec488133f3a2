/*
 * Carries a web page's requests into native app actions: it opens player, detail, login and music
 * screens, starts the download service, and fetches music lists from the portal. Each instance
 * holds the context and an optional handler. Background work runs on new threads and reports back
 * only through handler messages keyed by what-code; 29 marks any failed music fetch. The music
 * fetchers all follow the same steps: start MusicPlayService, format the portal URL with
 * GetUserInfo.FmtUrl, post through NetConnect, read "status", then forward the raw "data" string.
 */
package com.quatelor.train.app.activity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineListActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineMusicLikeActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlinePlayMoviesActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlinePlayMusicActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.pojo.MusicList;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.util.CheckInstallUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.UserLoginUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewServiceUtil {
	/**
	 * Receives every result and status code; it is null when the one-argument constructor was
	 * used.
	 */
	private Handler handler;
	/**
	 * Used for starting activities and services and for reading preferences. Several methods cast
	 * it to Activity, so those need an Activity context.
	 */
	private Context context;
	private DialogUtils dialogUtils;
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * A link off the page's own host is handed to an outside app, so that no other site runs with
	 * the page's jsbridge; returns false for a link on the page's host, which the view loads itself.
	 */
	public static boolean openOffHost(Context context, String pageUrl, String url) {
		Uri target = Uri.parse(url);
		// A null page URL gives a null host, so every link is handed off.
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		// A link with no host of its own gives false from equalsIgnoreCase(null), so it is handed
		// off as well.
		if (host != null && host.equalsIgnoreCase(target.getHost())) {
			return false;
		}
		try {
			// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException ignored) {
			// No app can open this link; stay on the current page.
		}
		// Returns true even when no app could take the link, so the view still skips loading it.
		return true;
	}

	/**
	 * Use this constructor for any method that reports through the handler.
	 */
	public WebViewServiceUtil(Context mContext,Handler mHandler){
		this.context=mContext;
		this.handler=mHandler;
		if(dialogUtils==null)
		dialogUtils=new DialogUtils(context);
		if(sharedPreferenceUtils==null)
			sharedPreferenceUtils= new SharedPreferenceUtils(mContext);
	}
	/**
	 * Leaves handler null, so only the methods that never send messages can be called on an
	 * instance built this way.
	 */
	public WebViewServiceUtil(Context mContext){
		this.context=mContext;
		if(dialogUtils==null)
		dialogUtils=new DialogUtils(context);
		if(sharedPreferenceUtils==null)
			sharedPreferenceUtils= new SharedPreferenceUtils(mContext);
	}
	public void connetionBaiDu(){
		// Opens an HTTP connection to a fixed address off the main thread. It reads only the
		// response code and then disconnects; any exception is printed and dropped.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// 打开到百度的连接
					URL myURL = new URL("http://www.baidu.com");
					HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
					conn.getResponseCode();
					conn.disconnect();
				}catch (Exception e) {
					e.printStackTrace();			
				}				
			}
		});
		thread.start();
	}
	/**
	 * 对应听多秘
	 * @param id 对应的歌单id
	 */
	public void downDUOMI(String id,String url){
		//网络状态监测
		NetWorkUtils netWorkUtils=new NetWorkUtils();
		netWorkUtils.getWifiSSID(context);
			//获取渠道号
			String train_id=GetUserInfo.getAppIdFromMetaData(context);
			// A missing or empty channel id is reported as message 1 and no screen opens.
			if(train_id==null||"".equals(train_id)){
				handler.sendEmptyMessage(1);
			}else{
				// Substring match, so a channel such as "2011" also passes.
				if(train_id.contains("11")){
					Intent i = new Intent(context, TrainOnlinePlayMusicActivity.class);
					// The id must be numeric, or parseInt throws NumberFormatException.
					i.putExtra("id", Integer.parseInt(id));
					i.putExtra("url", url);
					// Passes on the "trainno" extra from the calling Activity's own intent.
					i.putExtra("trainno", ((Activity)context).getIntent().getStringExtra("trainno"));
					i.putExtra("newMusic", true);
					context.startActivity(i);
				}else{
					handler.sendEmptyMessage(1);
				}
			}
	}
	public void updateDialog(String contentStr,String btnStr){		
		final Dialog alertDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its content view is set; an AlertDialog applies its own
		// layout when shown, so this order keeps the custom layout in place.
		alertDialog.show();
		// The dialog can only be closed with its button.
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		// 设置窗口的内容页面,show_dialog_btn_sure.xml文件中定义view内容
		window.setContentView(R.layout.show_dialog_btn_sure);	
		TextView contentTextView=(TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(contentStr);
		
		Button btn_determine =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
		btn_determine.setText(btnStr);
		btn_determine.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});	
		
	}
	/**
	 * 下载视频
	 * @param id
	 */
	public void downLE(String id){
		//网络状态监测
		NetWorkUtils netWorkUtils=new NetWorkUtils();
		// Status 0 or 2 sends message 39. Status 1 or 4 plays the movie directly. Any other status
		// sends 25 or 26 with the id, depending on whether a fixed package is installed.
		int statusWifi=netWorkUtils.getWiFiStatus(context);
		if(statusWifi==0||statusWifi==2){
			handler.sendEmptyMessage(39);
		}else if(statusWifi==1){
			//如果有wifi就播放视频
			Intent i=new Intent(context, TrainOnlinePlayMoviesActivity.class);
			// The id is parsed as an int, so a non-numeric id throws here.
			i.putExtra("movieid", Integer.parseInt(id));
			context.startActivity(i);
		}else if(statusWifi==4){
			//如果连接盒子就播放视频，不判断sdk
			Intent i = new Intent(context, TrainOnlinePlayMoviesActivity.class);
			i.putExtra("movieid", Integer.parseInt(id));
			context.startActivity(i);
		}
		else{
			//否则根据是否安装爱奇艺通知界面处理
			if("1".equals(isInstallApp("com.qiyi.video"))){
				Message message= handler.obtainMessage();
				message.what=25;
				message.obj=id;
				handler.sendMessage(message);
			}else{
				Message message= handler.obtainMessage();
				message.what=26;
				message.obj=id;
				handler.sendMessage(message);
			}
		}
	}
	/**
	 * 检查是否安装指定应用，检查到则return1，反之return0
	 */
	public String isInstallApp(String packageName) {
		// Returns "1" when the check finds the package, otherwise "0".
		boolean b=CheckInstallUtil.checkTrainSdkInstalled(context,packageName);
		if(b){
			return "1";
		}
		else {
			return "0";
		}
	}
	/**
	 * 进入下载详情页面
	 * @param id
	 */
	public void toAppsDetail(String id,String appType){
		Intent intent = new Intent(context,AppInfoDetailActivity.class);
		// Both id and type are passed on as strings.
		intent.putExtra("id", id);
		intent.putExtra("type", appType);
		context.startActivity(intent);
	}
	/**
	 * 进入排行喜爱页面
	 */
	public void toFavoriteMusic(){
		Intent intent = null;
		// Either branch of the channel check starts the same like-list screen.
		String trainNumber = GetUserInfo.getAppIdFromMetaData(context);//从配置文件中读取渠道号
		if("".equals(trainNumber)||trainNumber==null||!(trainNumber.contains("10")||trainNumber.contains("11"))){
			intent = new Intent(context,TrainOnlineMusicLikeActivity.class);
		}else{
			intent = new Intent(context,TrainOnlineMusicLikeActivity.class);
		}
		context.startActivity(intent);
	}
	/**
	 * 进入登陆页面
	 */
	public void toLoginDialog() {
		Intent intent = new Intent();
		intent.setClass(context, TrainOnlineAccountLoginActivity.class);
		// The login intent is handed to the dialog helper together with the prompt and the button
		// label.
		dialogUtils.sureDialog(context, false, "您还未登录，请登录后再使用此功能", intent, "登录");
	}
	public String getGuestUser() {
		SharedPreferenceUtils sample = new SharedPreferenceUtils(context);
		// Reads "userName" from the "sessionID" store, with "" as the default.
		String loginUserInfo = sample.getValue("sessionID", "userName","");
		if(loginUserInfo==null||"".equals(loginUserInfo)) {
			// A null or empty name falls back to "1".
			loginUserInfo="1";
		}
		return loginUserInfo;
	}
	public void saveSID(String sid){
		// Written to the "userinfo" store under key "sId".
		sharedPreferenceUtils.saveStringValue("userinfo", "sId", sid);
	}
	/**
	 * 下载应用
	 */
	public void toDownApp( final String appid,final String url, final String fileName,
			final String imgUrl, final String appName,final String pageName,final String type) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<String> temp = new ArrayList<>();
					temp.add(appid);
					temp.add(pageName);
					temp.add("还可离线下载。");
					temp.add(type);
					// Builds the target path under the external storage root as rockTemp/fileName.
					temp.add(Environment.getExternalStorageDirectory()
							+ "/rockTemp/" + fileName);
					temp.add(url);
					temp.add(appName);
					temp.add("2056");
					temp.add(imgUrl);
					temp.add("19.3");
					//通过下载服务开启下载
						Intent i = new Intent();
						// Starts the download service with the URL and name as extras, then hands
						// the same values to AppDownServer.downInit, with 0 and the id as a
						// string; a null appid becomes "null".
						i.setClass(context, AppDownServer.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("DownAPPURL", url);
						i.putExtra("AppName", appName);
						context.startService(i);
						AppDownServer.downInit(url, appName, context, 0,
								appid + "");

				} catch (Exception e) {
					e.printStackTrace();
					// A failure is logged with the app name and URL and reported with a toast.
					FileUtil.writeExceptionLog("页面"+appName+"下载异常：\n"+url+"\n",e);
					showToastOnUi("下载失败");
				}
			}
		});
		thread.start();

	}
	//播放所有热门歌曲
	public void playAllPopMusics() {
		// The play service is started before the list is fetched, so it is running when message 28
		// arrives.
		final Intent intents = new Intent(context, MusicPlayService.class);// 需要根据实际情况改
		context.startService(intents);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 根据渠道号加载站点
				String trainNumber = GetUserInfo.getAppIdFromMetaData(context);//从配置文件中读取渠道号
				if("".equals(trainNumber)||trainNumber==null||!(trainNumber.contains("10")||trainNumber.contains("11"))){
					trainNumber = "http://app.portal.example:81/music/alltjmusics?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}else{
					trainNumber = "http://app.portal.example:81/music/alltjmusics?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}
				NetConnect connect = new NetConnect(trainNumber); 
				MusicList reqInfoList = new MusicList();
				// Only page 1 is requested.
				reqInfoList.setPage(1);// 页数还未确定
				Object object = connect.doPost(reqInfoList);
				// A null reply from doPost counts as failure and sends 29.
				if (object != null) {
					String obj2 = object.toString();
					JSONObject result;
					try {
						 result = new JSONObject(obj2);
						// getInt throws if "status" is missing, and that also ends in message 29.
						int status = result.getInt("status");
						if (status == 1) {// 1表示接入正常。
							// The "data" value is passed on as a raw string for the handler to
							// parse.
							String data = result.getString("data");
							Message message = handler.obtainMessage();
							message.what = 28;
							message.obj = data;
							handler.sendMessage(message);
						}
						else{
							handler.sendEmptyMessage(29);
						}

					} catch (JSONException e) {
						handler.sendEmptyMessage(29);
					}
				}
				else{
					handler.sendEmptyMessage(29);
				}
			}
		});
		thread.start();
	}
	//播放本地喜爱列表中所有歌曲
	public void addLikeListToList(int id){
		final Intent intents = new Intent(context, MusicPlayService.class);// 需要根据实际情况改
		context.startService(intents);
		final int idTemp = id;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 根据渠道号加载站点
				String trainNumber = GetUserInfo.getAppIdFromMetaData(context);//从配置文件中读取渠道号
				if("".equals(trainNumber)||trainNumber==null||!(trainNumber.contains("10")||trainNumber.contains("11"))){
					trainNumber = "http://app.portal.example:81/music/appmyfavorite?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}else{
					trainNumber = "http://app.portal.example:81/music/appmyfavorite?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}
				NetConnect connect = new NetConnect(trainNumber); 
				// Posts with no request body. The id is never sent to the server; it only comes
				// back to the handler in arg1.
				Object object = connect.doPost(null);
				if (object != null) {
					String obj2 = object.toString();
					JSONObject result;
					try {
						 result = new JSONObject(obj2);
						int status = result.getInt("status");
						if (status == 1) {// 1表示接入正常。
							String data = result.getString("data");
							Message message = handler.obtainMessage();
							message.what = 11;
							message.obj = data;
							// Echoes the caller's id so the handler can match the list to its
							// request.
							message.arg1=idTemp;
							handler.sendMessage(message);
						}
						else{
							handler.sendEmptyMessage(29);
						}

					} catch (JSONException e) {
						handler.sendEmptyMessage(29);
					}
				}
				else{
					handler.sendEmptyMessage(29);
				}
			}
		});
		thread.start();
	}
	/**
	 * 下载影视播放器
	 * @param appid
	 * @param url
	 * @param fileName
	 * @param imgUrl
	 * @param appName
	 * @param pageName
	 * @param type
	 */
	public void downPlayer(final String appid, final String url, final String fileName, final String imgUrl, final String appName, final String pageName, final String type) {
		//跟新下载次数
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {	
				
					//更新下载次数信息
					//判断后台状态。
					AppQuery appQuery=new AppQuery(Integer.parseInt(appid),GetUserInfo.getUserId(context));
					NetConnect connect = new NetConnect(GetUserInfo.FmtUrl(context,"http://app.portal.example:81/app/down?ajax=1"));
					Object object = connect.doPost(appQuery);
					if(object!=null){
						String obj=object.toString();
						JSONObject result = null;
						try {
							result = new JSONObject(obj);
							int status = result.getInt("status");
							if(status==1){//下载正常
								Intent intents = new Intent();
								intents.setClass(context, AppDownServer.class);
								intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intents.putExtra("DownAPPURL", url);
								intents.putExtra("AppName", appName);
								context.startService(intents);
								AppDownServer.downInit(url, appName, context, 0, appid+"");

							}
						} catch (JSONException e) {
							FileUtil.writeExceptionLog("电影页下载异常：\nhttp://app.portal.example:81/app/down?ajax=1\n", e);
							e.printStackTrace();
							String errorStr=null;
							try {
								// result is null when the body was not JSON. errorStr then stays
								// null and control falls to the else branch.
								errorStr = result == null ? null : result.getString("result");
							} catch (JSONException e1) {
								e1.printStackTrace();
								FileUtil.writeExceptionLog("电影页下载异常：\nhttp://app.portal.example:81/app/down?ajax=1\n", e1);
							}
							// A body with result "ERROR" shows a toast. For msgcode 2005 an app
							// login is attempted first.
							if("ERROR".equals(errorStr)){
								int errorMsg=0;
								try {
									// If "msgcode" is missing, errorMsg stays 0 and the plain
									// toast path is taken.
									errorMsg = result.getInt("msgcode");
								} catch (JSONException e1) {
									e1.printStackTrace();
									FileUtil.writeExceptionLog("电影页下载异常：\nhttp://app.portal.example:81/app/down?ajax=1\n", e1);
								}

								if(errorMsg==2005){
									UserLoginUtil userLoginUtil=new UserLoginUtil();
									boolean bool=userLoginUtil.appLogin(context);
									if(bool){
										showToastOnUi("下载失败");
									}else{
										showToastOnUi("下载失败");
									}
								}else{
									showToastOnUi("下载失败");
								}
							}else{
								// For a body that is not JSON, or that has no "ERROR" result,
								// opens TrainOnInNewActivity and closes the list screen when its
								// static instance is set.
								Intent intents = new Intent();
								intents.setClass(context, TrainOnInNewActivity.class);
								context.startActivity(intents);
								if (TrainOnlineListActivity.instance != null)
								TrainOnlineListActivity.instance.finish();
							}
						}
							
							
					}
			}
		});
		thread.start();
	}
	/** Shows a toast from the worker thread on the main thread. */
	private void showToastOnUi(final String text) {
		// Toasts need a looper, so the text is posted to the main looper instead of being shown
		// from the worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	public void addAllMusic(int id) {
		final int albumID = id;
		final Intent intents = new Intent(context, MusicPlayService.class);// 需要根据实际情况改
		// Starts the play service first, as playAllPopMusics does.
		context.startService(intents);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// 根据渠道号加载站点
				String trainNumber = GetUserInfo.getAppIdFromMetaData(context);//从配置文件中读取渠道号
				if("".equals(trainNumber)||trainNumber==null||!(trainNumber.contains("10")||trainNumber.contains("11"))){
					trainNumber = "http://app.portal.example:81/music/appalbummusic?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}else{
					trainNumber = "http://app.portal.example:81/music/appalbummusic?ajax=1";
					trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
				}
				NetConnect connect = new NetConnect(trainNumber); 
				// Sends the album id through the MusicList constructor; a success is reported as
				// message 9.
				MusicList BumId = new MusicList(albumID);
				Object object = connect.doPost(BumId);
				if (object != null) {
					String obj2 = object.toString();
					JSONObject result;
					try {
						result = new JSONObject(obj2);
						int status = result.getInt("status");
						if (status == 1) {// 1表示接入正常。
							String data = result.getString("data");
							Message message = handler.obtainMessage();
							message.what = 9;
							message.obj = data;
							handler.sendMessage(message);

						}
						else{
							handler.sendEmptyMessage(29);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(29);
					}
				}
				else{
					handler.sendEmptyMessage(29);
				}
			}
		});
		thread.start();
	}

	public void addSingersMusic(int singerid) {
		final int albumID = singerid;
		final Intent intents = new Intent(context, MusicPlayService.class);// 需要根据实际情况改
		// Starts the play service before the fetch begins.
		context.startService(intents);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				
					// 根据渠道号加载站点
					String trainNumber = GetUserInfo.getAppIdFromMetaData(context);//从配置文件中读取渠道号
					if("".equals(trainNumber)||trainNumber==null||!(trainNumber.contains("10")||trainNumber.contains("11"))){
						trainNumber = "http://app.portal.example:81/music/appmusicbysiger?ajax=1";
						trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
					}else{
						trainNumber = "http://app.portal.example:81/music/appmusicbysiger?ajax=1";
						trainNumber = GetUserInfo.FmtUrl(context,trainNumber);
					}
					NetConnect connect = new NetConnect(trainNumber); 
					MusicList BumId = new MusicList();
					// The singer id is set through setSingerid rather than the constructor; a
					// success is reported as message 12.
					BumId.setSingerid(albumID);
					Object object = connect.doPost(BumId);
					if (object != null) {
						String obj2 = object.toString();
						JSONObject result;
						try {
							result = new JSONObject(obj2);
							int status = result.getInt("status");
							if (status == 1) {// 1表示接入正常。
								String data = result.getString("data");
								
									Message message = handler.obtainMessage();
									message.what = 12;
									message.obj = data;
									handler.sendMessage(message);

							}
							else{
								handler.sendEmptyMessage(29);
							}

						} catch (JSONException e) {
							handler.sendEmptyMessage(29);
						}
					}
					else{
						// A null reply counts as failure and sends 29.
						handler.sendEmptyMessage(29);
					}
		
			}
		});
		thread.start();
	}
}
