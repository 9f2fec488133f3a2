/*
 * Fetches movie data on background threads and reports each outcome to the Handler given at
 * construction; two entry points also start an app download through a service. Each load method
 * builds a request, sends it, parses the JSON reply and sends either a success message carrying
 * the reply's "data" string (what 32, 136 or 112) or the matching failure code (33, 137 or 113).
 * Messages are handled on the thread the Handler is bound to, so callers read msg.obj there and
 * not on the worker thread. The download methods either use a given URL directly or first query
 * the download endpoint and then use a fixed package path.
 */
package com.quatelor.train.app.activity.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.net.HttpInvoker;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.pojo.HomeData;
import com.quatelor.train.app.pojo.QueryMovie;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieServiceUtil {

	/**
	 * Used to format URLs and to start the download service, so it must stay valid while worker
	 * threads are still running.
	 */
	private Context context;
	private Handler mHandler;
	
	public MovieServiceUtil(Context context,Handler mHandler){
		this.context=context;
		this.mHandler=mHandler;
	}
	
	/**
	 * Posts a HomeData body with sys, mass and nocache set to "1" and mid set to the movie id as
	 * text, so movie 42 is sent as "42". Only an integer status of 1 yields what 32 with the data
	 * string; a null reply, any other status or unparsable JSON yields 33.
	 */
	public void loadDataStation(final int movieId) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 String movieurl= GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/api/movies?ajax=1");
				 NetConnect nc=new NetConnect(movieurl);
				 HomeData hd=new HomeData();
				 hd.setSys("1");
				 hd.setMass("1");
				 hd.setNocache("1");
				 hd.setMid(movieId+"");
				 Object args=nc.doPost(hd);
				 if(args!=null){
					 String result=args.toString();
					 try {
						 JSONObject resultjson=new JSONObject(result);
						 int status=resultjson.getInt("status");
						 if(status!=1){
							 mHandler.sendEmptyMessage(33);
						 }else{
							 String data=resultjson.getString("data");
							 Message msg = mHandler.obtainMessage();
							 msg.what = 32;
							 msg.obj = data;
							 mHandler.sendMessage(msg);
						 }
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(33);
					}
				 }else{
					 mHandler.sendEmptyMessage(33);
				 }
			}
		}).start();
	}
	
	/**
	 * The endpoint comes from the app id in manifest metadata. An id containing "10" is checked
	 * first, so "1011" takes the first branch; an id containing only "11" uses the configured
	 * online video URL, and every other id, including null or empty, uses the movie detail URL.
	 */
	public void loadData(final int movieId) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String movieurl ="";
				String appId=GetUserInfo.getAppIdFromMetaData(context);
				// "".equals(appId) is false for null, so the appId!=null test is what stops
				// contains from throwing on a missing id.
				if(!"".equals(appId)&&appId!=null&&appId.contains("10")){
					movieurl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/movie/mdetailbyid?ajax=1");
				}else if(!"".equals(appId)&&appId!=null&&appId.contains("11")){
					movieurl=GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_VIDEO_URL);
				}else{
					movieurl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/movie/mdetailbyid?ajax=1");
				}
				 NetConnect nc=new NetConnect(movieurl);
				 QueryMovie qm=new QueryMovie();
				 qm.setId(movieId);
				 Object args=nc.doPost(qm);
				 if(args!=null){
					 String result=args.toString();
					 try {
						 JSONObject resultjson=new JSONObject(result);
						 int status=resultjson.getInt("status");
						 if(status!=1){
							 mHandler.sendEmptyMessage(33);
						 }else{
							 String data=resultjson.getString("data");
							 Message msg = mHandler.obtainMessage();
							 msg.what = 32;
							 msg.obj = data;
							 mHandler.sendMessage(msg);
						 }
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(33);
					}
				 }else{
					 mHandler.sendEmptyMessage(33);
				 }
			}
		}).start();
	}
	
	/**
	 * Uses the same post-and-parse flow as loadData but sends both the movie id and the part id to
	 * the part URL. It reports success with 136 and every failure with 137, so the Handler can
	 * tell part results from detail results.
	 */
	public void loadMovieParts(final int movieid,final int partsid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String movieurl=GetUserInfo.FmtUrl(context, Constants.MOVIE_PART_URL);
				NetConnect nc=new NetConnect(movieurl);
				QueryMovie qm=new QueryMovie();
				qm.setId(movieid);
				qm.setPartsid(partsid);
				Object args=nc.doPost(qm);
				if(args!=null){
					 String result=args.toString();
					 try {
						 JSONObject resultjson=new JSONObject(result);
						 int status=resultjson.getInt("status");
						 if(status!=1){
							 mHandler.sendEmptyMessage(137);
						 }else{
							 String data=resultjson.getString("data");
							 Message msg = mHandler.obtainMessage();
							 msg.what = 136;
							 msg.obj = data;
							 mHandler.sendMessage(msg);
						 }
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(137);
					}
				 }else{
					 mHandler.sendEmptyMessage(137);
				 }
			}
		}).start();
	}

	/**
	 * 获取电影广告
	 */
	public void getMovieAds(final int movieId){
		// Passes the movie id and sys=1 in the query string and posts no body. One Message is
		// obtained up front and sent once on every path. The broad catch also turns a failed
		// String cast of the reply into what 113.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					String url="http://app.railmedia.example:81/movie/ads?ajax=1&movieid="+movieId+"&sys=1";
					NetConnect connect=new NetConnect(url);
					Object obj=connect.doPost(null);
					JSONObject jsonObject;
					String data;
					if(obj!=null){
						data=(String) obj;
						jsonObject=new JSONObject(data);
						String status=jsonObject.getString("status");
						if("1".equals(status)){
							msg.what=112;
							msg.obj=jsonObject.getString("data");
							mHandler.sendMessage(msg);
						}else{
							msg.what=113;
							mHandler.sendMessage(msg);
						}
					}else{
						msg.what=113;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=113;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
/**
 * 获取电影的相关信息
 */
	public void loadData(final String movieUrl) {
		// Takes a complete URL and issues a GET through HttpInvoker instead of a POST. An
		// IOException, a null body, a status other than 1 or bad JSON all end in what 33, so
		// callers can reuse the handler code written for loadData(int).
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					String responstring=HttpInvoker.httpGet(movieUrl);
					if(responstring!=null){
						 try {
							 JSONObject resultjson=new JSONObject(responstring);
							 int status=resultjson.getInt("status");
							 if(status!=1){
								 mHandler.sendEmptyMessage(33);
							 }else{
								 String data=resultjson.getString("data");
								 Message msg = mHandler.obtainMessage();
								 msg.what = 32;
								 msg.obj = data;
								 mHandler.sendMessage(msg);
							 }
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(33);
						}
					 }else{
						 mHandler.sendEmptyMessage(33);
					 }
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(33);
				}
				 
			}
		}).start();
	}
    /**
     * 爱奇艺应用下载
     *
     */
	public void DownLEapp(final String url){
		// With a null or empty URL, posts an AppQuery built from 11 and the user id to the
		// download endpoint, and starts the fixed package download only when that reply's status
		// is 1. A null reply or any other status starts nothing, and JSON errors are written to
		// the exception log. A non-empty URL skips the server check.
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				if(url==null||"".equals(url)){
					AppQuery aq=new AppQuery(11, GetUserInfo.getUserId(context));
					String sizeurl =GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/app/down?ajax=1");
					NetConnect nc=new NetConnect(sizeurl);
					Object args=nc.doPost(aq);
					
					if(args!=null){
						String result=args.toString();
						try {
							JSONObject resultjson=new JSONObject(result);
							if(resultjson.getInt("status")!=1){
							}else{
								downLE("http://res.railmedia.example/imgs/apps/20018/AQY.apk");
							}
							
						} catch (JSONException e) {
							FileUtil.writeExceptionLog("电影页下载异常：\n"+"http://res.railmedia.example/imgs/apps/20018/AQY.apk\n", e);
							e.printStackTrace();
						}
					}
				}else{
					downLE(url);
				}
			}
		}).start();
	}
	/**
	 * 爱奇艺应用下载
	 */
	public void DownApp(final String url){
		// Follows the same steps as DownLEapp, with the same query and the same fallback package.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(url==null||"".equals(url)){
					AppQuery aq=new AppQuery(11, GetUserInfo.getUserId(context));
					String sizeurl =GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/app/down?ajax=1");
					NetConnect nc=new NetConnect(sizeurl);
					Object args=nc.doPost(aq);
					if(args!=null){
						String result=args.toString();
						try {
							JSONObject resultjson=new JSONObject(result);
							if(resultjson.getInt("status")!=1){
							}else{
								downLE("http://res.railmedia.example/imgs/apps/20018/AQY.apk");
							}
							
						} catch (JSONException e) {
							FileUtil.writeExceptionLog("电影页下载异常：\n"+"http://res.railmedia.example/imgs/apps/20018/AQY.apk\n", e);
							e.printStackTrace();
						}
					}
				}else{
					downLE(url);
				}
			}
		}).start();
	}
	/**
	 * 爱奇艺下载
	 */
	private void downLE(final String url){
		// Starts the download service with the URL and display name as extras, then calls
		// AppDownServer.downInit with the same URL and name, a 0 and an app id string. It runs on
		// whichever worker thread called it.
		Intent startIntent = new Intent();
        startIntent.setClass(context, AppDownServer.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.putExtra("DownAPPURL", url);
        startIntent.putExtra("AppName","爱奇艺");
        context.startService(startIntent);
        AppDownServer.downInit(url, "爱奇艺",context,0,"20018");
	}
}
