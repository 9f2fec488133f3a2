/*
 * Loads music details, a user's favourite list and singer images on background threads and reports
 * results to the Handler given at construction; it can also start an app download or send the user
 * to the login screen. Detail and favourite loads deliver the reply's "data" string with what 0
 * and use 3 for failures. Deleting favourites uses 99 and 100. The favourite load also sends 8
 * when the server returns msgcode 2005 and the user is not logged in. playMusic may log in again
 * and call itself, and toLoginView casts the context to Activity so that it can finish it.
 */
package com.quatelor.train.app.activity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.net.HttpInvoker;
import com.quatelor.train.app.net.NetConnect;
import com.quatelor.train.app.pojo.AppQuery;
import com.quatelor.train.app.pojo.RegisterInfo;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.UserLoginUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicServiceUtil {

	/**
	 * Cast to Activity in toLoginView, so the login fallback works only when an Activity is passed
	 * here.
	 */
	private Context context;
	private Handler mHandler;

	public MusicServiceUtil(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Chooses the endpoint from the app id by the same rule as MovieServiceUtil.loadData(int),
	 * then posts an AppQuery holding the music id and an empty string.
	 */
	public void playMusic(final int music_id) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String murl="";
				String sys=GetUserInfo.getAppIdFromMetaData(context);
				if(!"".equals(sys)&&sys!=null&&sys.contains("10")){
					 murl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/music/mdetailbyid?ajax=1");
				}else if(!"".equals(sys)&&sys!=null&&sys.contains("11")){
					murl=GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_MUSIC_INFO_URL);
				}else{
					 murl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/music/mdetailbyid?ajax=1");
				}
				NetConnect nc = new NetConnect(murl);
				AppQuery aq = new AppQuery(music_id, "");
				Object args = nc.doPost(aq);
				if (args != null) {
					String result = args.toString();
					try {
						JSONObject resultjson = new JSONObject(result);
						int status=0;
						// A reply without an integer status is handled here. For msgcode 2005,
						// UserLoginUtil.appLogin runs synchronously on this worker thread; on
						// success, playMusic starts a fresh thread and this one returns without
						// sending anything. A failed login, or any other msgcode, opens the login
						// screen. A missing msgcode throws JSONException, which is caught below
						// and sends 3.
						try {
							status=resultjson.getInt("status");//错误处理
						} catch (Exception e) {
							FileUtil.writeExceptionLog("音乐详情获取异常：\n"+"http://app.railmedia.example:81/music/mdetailbyid?ajax=1\n", e);
							int msgcode=resultjson.getInt("msgcode");
							if(msgcode==2005){
								UserLoginUtil ulu =new UserLoginUtil();
								boolean flag=ulu.appLogin(context);
								if (flag) {
									playMusic(music_id); 
									return;
								}else{
									toLoginView();
								}
							}else{
								toLoginView();
							}
						}
						if (status != 1) {
							mHandler.sendEmptyMessage(3);
						} else {
							String data = resultjson.getString("data");
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						FileUtil.writeExceptionLog("音乐详情获取异常：\n"+"http://app.railmedia.example:81/music/mdetailbyid?ajax=1\n", e);
						mHandler.sendEmptyMessage(3);
					}
				} else {
					mHandler.sendEmptyMessage(3);
					FileUtil.writeExceptionLog("音乐详情获取为空异常：\n"+"http://app.railmedia.example:81/music/mdetailbyid?ajax=1\n", null);
				}
			}
		}).start();
	}

	/**
	 * Acts as the GET counterpart of playMusic for a full URL: success gives what 0 and every
	 * failure gives 3, with no re-login path.
	 */
	public void loadMusicData(final String musicUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					String responstring = HttpInvoker.httpGet(musicUrl);
					if (responstring != null) {
						try {
							JSONObject resultjson = new JSONObject(responstring);
							int status = resultjson.getInt("status");
							if (status != 1) {
								mHandler.sendEmptyMessage(3);
							} else {
								String data = resultjson.getString("data");
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(3);
						}
					} else {
						mHandler.sendEmptyMessage(3);
					}
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}

			}
		}).start();
	}
	/**
	 * 跳转到登陆页面
	 */
	public void toLoginView(){
		// Starts the login activity and then finishes the current one, so the caller's screen
		// leaves the back stack.
		Intent intent = new Intent();
		intent.setClass(context, TrainOnlineAccountLoginActivity.class);
		context.startActivity(intent);
		((Activity)context).finish();
	}

	/**
	 * 获取收藏的歌曲
	 */
	public void getFavoritMusic(LoginServiceUtil loginServiceUtil) {
		// Calls doHttpClientPost with no body. An ERROR result with msgcode 2005 first sends 3,
		// then also sends 8 if TrainOnlineLoginUtils reports no logged-in user, so the Handler may
		// receive both, in that order. Any other reply follows the usual status check.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String likeurl="";
				String sys=GetUserInfo.getAppIdFromMetaData(context);
				if(sys==null||"".equals(sys)||(!sys.contains("10")&&!sys.contains("11"))){
					likeurl=GetUserInfo.FmtUrl(context, "http://app.railmedia.example:81/music/appmyfavorite?ajax=1");
				}else{
					likeurl=GetUserInfo.FmtUrl(context, "http://app.railmedia.example:81/music/appmyfavorite?ajax=1");
				}
				NetConnect nc=new NetConnect(likeurl);
				Object args = nc.doHttpClientPost(null);
				if(args!=null){
					String result=args.toString();
					try {
						JSONObject result_json=new JSONObject(result);
						// has("result") guards getString, and short-circuiting means msgcode is
						// read only when the result is ERROR.
						if(result_json.has("result")&&result_json.getString("result").equals("ERROR")
								&&result_json.getInt("msgcode")==2005){
							mHandler.sendEmptyMessage(3);
							boolean online=TrainOnlineLoginUtils.isUserLogin(context);
							if(!online){
								mHandler.sendEmptyMessage(8);
							}
						}else{
							int status = result_json.getInt("status");
							if (status == 1) {
								String data = result_json.getString("data");
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}else{
								mHandler.sendEmptyMessage(3);
							}
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(3);
					}
				}else{
					mHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
    /**
     * 删除红心歌曲
     */
	public void delFavoritMusic() {

		// Sends the guid stored in the userinfo preferences, or an empty string when none is
		// stored, through doHttpClientPost. Status 1 gives 99; any other status, a null reply or
		// bad JSON gives 100.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String appurl=GetUserInfo.FmtUrl(context, Constants.DEL_LIKELIST_URL);
				NetConnect nc = new NetConnect(appurl);
				RegisterInfo rgi=new RegisterInfo();
				SharedPreferenceUtils sk = new SharedPreferenceUtils(context);
				rgi.setGuid(sk.getValue("userinfo", "guid", ""));
				Object args = nc.doHttpClientPost(rgi);
				if(args!=null){
					String result=args.toString();
					try {
						JSONObject fjobj=new JSONObject(result);
						int status=fjobj.getInt("status");
						if(status==1)
						mHandler.sendEmptyMessage(99); 
						else
					mHandler.sendEmptyMessage(100);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(100);
				}
			}else{
				mHandler.sendEmptyMessage(100);
		}
	}
}).start();
}
	/**
	 * 多米下载
	 */
	
	public void DownDUOMIapp(final String url) {

		// Mirrors MovieServiceUtil.DownLEapp: the server check runs only for a null or empty URL
		// and then falls back to this app's fixed package path.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(url==null||"".equals(url)){
					AppQuery aq = new AppQuery(11,
							GetUserInfo.getUserId(context));
					String sizeurl = GetUserInfo.FmtUrl(context,
							"http://app.railmedia.example:81/app/down?ajax=1");
					NetConnect nc = new NetConnect(sizeurl);
					Object args = nc.doPost(aq);
					if (args != null) {
						String result = args.toString();
						try {
							JSONObject resultjson = new JSONObject(result);
							
							if (resultjson.getInt("status") != 1) {
							} else {
								DownDuomi("http://res.railmedia.example/imgs/apps/20013/duomi.apk");
							}

						} catch (JSONException e) {
							FileUtil.writeExceptionLog("多米下载异常：\n"+"http://res.railmedia.example/imgs/apps/20013/duomi.apk\n", e);
							e.printStackTrace();
						}
					}
					
				}else{
					DownDuomi(url);
				}
				
			}
		}).start();
	}
	
	/**
	 * Starts the download service the same way as MovieServiceUtil.downLE, with this app's display
	 * name and id string.
	 */
	private void DownDuomi(final String url){
		 Intent startIntent = new Intent(); 
         startIntent.setClass(context, AppDownServer.class);
         startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startIntent.putExtra("DownAPPURL", url);
         startIntent.putExtra("AppName","多米音乐");
         context.startService(startIntent);
         AppDownServer.downInit(url, "多米音乐",context,0,"38");
	}

	/**
	 * 获取歌手图片
	 */
	public void loadMusicImage(final ImageLoader imageLoader,
			final ImageView singer_img, final Activity activity, final int music_id) {
		
		// Reads data, then music, then singerimg from the detail reply; each nested level is read
		// as a string and parsed again. A non-empty image URL is handed to ImageLoader through
		// runOnUiThread, because views may only be touched on the UI thread, with music_no_singer
		// as the placeholder. Any failure is only printed and nothing is sent to the Handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String murl="";
					String sys=GetUserInfo.getAppIdFromMetaData(context);
					// Applies the same app id rule as playMusic, so the image comes from the same
					// detail endpoint as the track data.
					if(!"".equals(sys)&&sys!=null&&sys.contains("10")){
						 murl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/music/mdetailbyid?ajax=1");
					}else if(!"".equals(sys)&&sys!=null&&sys.contains("11")){
						murl=GetUserInfo.FmtUrl(context, Constants.TRAINONLINE_MUSIC_INFO_URL);
					}else{
						 murl = GetUserInfo.FmtUrl(context,"http://app.railmedia.example:81/music/mdetailbyid?ajax=1");
					}
					NetConnect nc = new NetConnect(murl);
					AppQuery aq = new AppQuery(music_id, "");
					Object args = nc.doPost(aq);
					if (args != null) {
						String result = args.toString();
						JSONObject resultjson = new JSONObject(result);
						
						String data = resultjson.getString("data");
						JSONObject musicJson = new JSONObject(data);
						String mjson = musicJson.getString("music");
						JSONObject mjs_json = new JSONObject(mjson);
						final String singerImgUrl = mjs_json.getString("singerimg");
						if (!TextUtils.isEmpty(singerImgUrl)) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageLoader.load(singer_img, singerImgUrl,
											R.drawable.music_no_singer);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
