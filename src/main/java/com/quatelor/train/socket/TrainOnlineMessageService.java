/*
 * Keeps a background websocket connection for the signed-in user's messages, stores incoming
 * system and comment messages per user, and raises notifications for them. Start commands and the
 * socket-state broadcast receiver open, reopen, close or log in the client. The client calls back
 * into the SocketEvent methods here. onMessage routes each frame by its "type" field: it answers
 * pings, prepends new or history messages to the static lists, persists them with their max ids,
 * notifies the message activity's handler, and broadcasts state changes. Outgoing text always goes
 * through socketMessage, which sends it on a pool thread. initMsgData must run after onCreate,
 * because it reads the static preferences wrapper created there.
 */
package com.quatelor.train.socket;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnMessageActivity;
import com.quatelor.train.app.activity.util.UserDataManager;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.service.NotifyCompat;
import com.quatelor.train.app.util.BadgeProviderFactory;
import com.quatelor.train.app.util.NetWorkUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrainOnlineMessageService extends Service  implements TrainOnlienSocketClient.SocketEvent{
	/**
	 * Bound to the main looper, so a reconnect request from the receiver runs initSocket on the
	 * main thread.
	 */
	private Handler  mDelivery;
	private ExecutorService sendPool=Executors.newCachedThreadPool();
	private  static Context context;
	public final static String ACTION_SENDSOCKET ="com.quatelor.train.socket.ACTION_SENDSOCKET";
	public final static String SENDSOCKET ="com.quatelor.train.app.activity.lzonline.mainactivity";
	private TrainOnlienSocketClient socketClient;
	private  static MessageBoundService boundService;
	private  static SharedPreferenceUtils shaUtils;
	private ServiceBroadCastReceiver serReceiver;
	/**
	 * Highest message ids stored for the current user, defaulting to "0". They are sent in the
	 * login request and replaced whenever a new or history message arrives.
	 */
	public static String sysMaxId,commentMaxId;
	private Vibrator vibrator;
	private static final int SERVICE_MESSAGE_RECONN = 0;
	public final static String TYPE_PING = "ping";
	public final static String TYPE_SYS_MESSAGE="FMessageSystemMsg"; //系统消息
	public final static String TYPE_COMMENT_MESSAGE="FMessageCommentMsg"; 
	public final static String TYPE_HISTORY_SYS_MESSAGE="FMessageHSystemMsg"; //历史系统消息
	public final static String TYPE_HISTORY_COMMENT_MESSAGE="FMessageHCommentMsg"; //历史评论消息
	public final static String TOTAL_MESSAGE="FMessageNoReadMsgCount"; // 新消息数目通知
	public final static String TYPE_REMOVE = "readovermessage";
	
	public final static String SATE_SOCKET = "socket_state";
	public final static String SATE_SOCKET_REOPEN="socket_state_reopen";
	public final static String SATE_SOCKET_CLOSE="socket_state_colse";
	
	/**
	 * Newest-first message maps shared with the UI. They are loaded per user by initMsgData and
	 * written back through UserDataManager after every change.
	 */
	public static LinkedList<HashMap<String,String>> sysList;
	public static LinkedList<HashMap<String,String>> commentList;
	
	private  String TAG=this.getClass().getSimpleName();
	
	public static  TrainOnlineMessageService instance;
	/**
	 * Notification switches read from the "userinfo" preferences on each new message. 1, the
	 * default when unset, means enabled.
	 */
	private int accepts=0;
	private int showDetail=0;
	

	/**
	 * A client that already exists and is initialised only gets a fresh login request. Otherwise a
	 * new connection is attempted. START_STICKY asks the system to restart the service after it is
	 * killed; the intent is not read, so a null restart intent is harmless.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (context == null) {
			context = getApplicationContext();
		}
		if (socketClient != null && TrainOnlienSocketClient.isInitSocket()) {
			socketLogin();
		} else {
			initSocket();
		}
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;
		context = getApplicationContext();
		 mDelivery=new Handler(Looper.getMainLooper()){
			 @Override
			public void handleMessage(Message msg) {
				// Only SERVICE_MESSAGE_RECONN is handled; other codes are ignored.
				if(msg!=null)
				{
					switch (msg.what) {
					case SERVICE_MESSAGE_RECONN:
						Log.e(TAG, "service被断开需要重新连接");
						initSocket();
						break;

					default:
						break;
					}
				}
			}
		 };
		shaUtils=new SharedPreferenceUtils(getApplicationContext());
		serReceiver = new ServiceBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SENDSOCKET);
		// The receiver only hears ACTION_SENDSOCKET, and on SDK 26 and up it is registered as not
		// exported.
		if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(serReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(serReceiver, filter);
	}
	/**
	 * Reloads the phone-keyed max ids and message lists for whoever is stored as the current user.
	 * Keys are suffixed with the phone string, so each account keeps its own data. With an empty
	 * phone the keys become the bare prefixes.
	 */
	public static void initMsgData(){
		String username=shaUtils.getValue("userinfo", "phoneStr","");
		commentMaxId=shaUtils.getValue("commentMsgData", "msgMaxId"+username,"0");
		sysMaxId=shaUtils.getValue("sysMsgData", "msgMaxId"+username,"0");
		sysList=UserDataManager.getDatas(context,"sysMsgData", "msgContent"+username);
		commentList=UserDataManager.getDatas(context,"commentMsgData", "msgContent"+username);
	}

	
	@Override
	public void onDestroy() {
		closeSocket();
		boundService = null;
		if (instance == this) {
			instance = null;
		}
		if (serReceiver != null) {
			unregisterReceiver(serReceiver);
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Closes with application code 4001, which lies in the 4000–4999 private range of the
	 * WebSocket close codes. The field is cleared in any case, so later sends are silently dropped
	 * until initSocket runs again.
	 */
	private void closeSocket() {
		if (socketClient != null&&TrainOnlienSocketClient.isInitSocket()) {
			socketClient.getConnection().close(4001,"服务被销毁");
		}
		socketClient = null;
	}
	private void initSocket(){
		// No connection is attempted without network. socketClient then keeps its previous value,
		// and nothing retries until another start command or a reopen broadcast.
		if (NetWorkUtils.checkNet(getApplicationContext())) {
			try {
				socketClient = TrainOnlienSocketClient.getInstance(this);
			} catch (Exception e) {
				Log.e(TAG, "e = " + e.getMessage());
			}
		}
	}
	private void socketLogin(){
		try {
			socketMessage(getSocketLoginReq());
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Builds the login frame, for example
	 * {"type":"FMessageUserNotify","username":"<phone>","system_maxid":"0","comment_maxid":"0"}
	 * for a user with no stored messages. initMsgData runs first so the ids match the current
	 * user.
	 */
	public static  String  getSocketLoginReq(){
		initMsgData();
		Map<String ,String> map=new HashMap<String, String>();
		map.put("type", "FMessageUserNotify");
		String username=new SharedPreferenceUtils(context).getValue("userinfo", "phoneStr","");
		map.put("username",username);
		map.put("system_maxid",sysMaxId);
		map.put("comment_maxid",commentMaxId);
		JSONObject json=new  JSONObject(map);
		return json.toString();
	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// One binder is shared by every client bound to the service, and it is dropped in
		// onDestroy.
		if (boundService == null) {
			boundService = new MessageBoundService();
		}
		return boundService;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "服务已解除");
		return super.onUnbind(intent);
	}

	@Override
	public void onError(Exception ex) {
		Log.e(TAG, "======onError[]=====");
		ex.printStackTrace();

	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.e(TAG, "======onClose[]=====" + "code:" + code
				+ "   reason:" + reason + "  remote:" + remote);
	}

	@Override
	public void onSend(byte[] data) {
		Log.e(TAG, "======onSend[]=====");
	}

	@Override
	public void onSend(String data) {
		Log.e(TAG, "======onSenddata=====");
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.e(TAG, "======onOpen=====");
	}

	@Override
	public void onMessage(String message) {
		Log.e(TAG, message);
		if(message!=null)Log.e(TAG, "socketMessage = " + message);
		// The frame is parsed with fastjson for routing. Branches that read the payload parse it
		// again with org.json, whose getString throws on a missing key. That throw skips the rest
		// of the branch, including the notification.
		com.alibaba.fastjson.JSONObject resultMessage = com.alibaba.fastjson.JSONObject.parseObject(message);
		String type=resultMessage.getString("type");
		Intent intent=new  Intent();
		if(type!=null){
			if("ping".equals(type)){
				// A ping is answered with a pong through the same send pool.
				socketMessage("{\"type\": \"pong\"}");
			}
			else if(TYPE_REMOVE.equals(type)){  //已读消息
				// A read-over frame clears the launcher badge and tells listeners with state
				// "remove".
				new BadgeProviderFactory(getApplicationContext()).getBadgeProvider().removeBadge();    
				intent.setAction(SENDSOCKET);
				intent.putExtra("state", "remove");
				sendBroadcast(intent);
			}else if(TYPE_SYS_MESSAGE.equals(type)||TYPE_COMMENT_MESSAGE.equals(type)){//收到新消息 ，显示新消息通知
				try {
					JSONObject data=new JSONObject(message);
					if(TYPE_SYS_MESSAGE.equals(type)){ //系统消息入库 ， 界面更新通知UI
						JSONObject  dataObj=new JSONObject(data.getString("data"));
						HashMap<String, String> map=new HashMap<String,String>();
						map.put("title", dataObj.getString("title")); 
						map.put("time", dataObj.getString("ptime"));
						map.put("content", dataObj.getString("content"));
						map.put("msgId",dataObj.getString("id"));//内容主键id  评论,系统
						// Each live message replaces the stored max id with its own id, with no
						// comparison against the previous value.
						sysMaxId=dataObj.getString("id");
						shaUtils.saveStringValue("sysMsgData", "msgMaxId"+shaUtils.getValue("userinfo", "phoneStr",""), sysMaxId);
						// An isread of "0" becomes "no"; any other value becomes "yes".
						map.put("isRead", "0".equals(dataObj.getString("isread"))?"no":"yes");
						sysList.addFirst(map);
						UserDataManager.saveDatas(context,"sysMsgData", "msgContent"+shaUtils.getValue("userinfo", "phoneStr",""), sysList);
						// The unread count and handler codes 1001 and 1002 are only sent when the
						// message activity and its system adapter exist. A message that is already
						// read sends only 1002.
						if(TrainOnMessageActivity.instance!=null){
							if(TrainOnMessageActivity.instance.sysAdapter!=null){
								if("0".equals(dataObj.getString("isread"))){
									TrainOnMessageActivity.instance.sysNotReadCount++;
									TrainOnMessageActivity.instance.mHandler.sendEmptyMessage(1001);
								}
								TrainOnMessageActivity.instance.mHandler.sendEmptyMessage(1002);
							}
						}
					}else{
						//评论消息
						JSONObject  dataObj=new JSONObject(data.getString("data"));
						HashMap<String, String> map=new HashMap<String,String>();
						map.put("userName", dataObj.getJSONObject("sinfo").getString("sendnickname"));
						map.put("username", dataObj.getJSONObject("sinfo").getString("sendusername"));
						map.put("headUrl",dataObj.getJSONObject("sinfo").getString("faceurl"));
						map.put("url",dataObj.getJSONObject("finddata").getString("imgurl"));
						map.put("content",dataObj.getJSONObject("finddata").getString("remark"));
						map.put("time", dataObj.getString("ptime"));
						map.put("msgId",dataObj.getString("id"));
						commentMaxId=dataObj.getString("id");
						shaUtils.saveStringValue("commentMsgData", "msgMaxId"+shaUtils.getValue("userinfo", "phoneStr",""), commentMaxId);
						map.put("commentContent", dataObj.getString("content"));
						map.put("id", dataObj.getJSONObject("finddata").getString("id"));
						map.put("isRead", "0".equals(dataObj.getString("isread"))?"no":"yes");
						commentList.addFirst(map);
						UserDataManager.saveDatas(context,"commentMsgData", "msgContent"+shaUtils.getValue("userinfo", "phoneStr",""), commentList);
					}
					// This local reads the raw "userinfo" preferences for the two int switches and
					// hides the static wrapper inside this block.
					SharedPreferences shaUtils=getSharedPreferences("userinfo", this.MODE_PRIVATE);;;;
					accepts=shaUtils.getInt("shownewmsg", 1);				
			        showDetail=shaUtils.getInt("showmsgdetail", 1);
					if (accepts==1) {
						String deatailStr = "";
						String titleStr = "";
						Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
						 notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					     notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						// When "data" is empty, title and text stay "" and the intent gets no
						// component. It still posts a notification with that launcher intent.
						if (data.getString("data") != null&&!"".equals(data.getString("data"))) {
							JSONObject dataObj = new JSONObject(data.getString("data"));
							// Detail text is only shown when showDetail is 1. An mtype of "1"
							// opens the system message detail, "2" opens the comment screen with
							// the sender and the found item's id, and anything else shows a fixed
							// default text and opens the index screen.
							if (showDetail == 1 && dataObj.getString("mtype") != null && !"".equals(dataObj.getString("mtype"))
									&& dataObj.getString("mtype").equals("1")) {
								// 如果允许推送明细并且消息类型为1（系统消息）
								deatailStr = dataObj.getString("content").trim();
								titleStr = dataObj.getString("title");
								notificationIntent.putExtra("msgDetailContent", deatailStr);
								notificationIntent.putExtra("msgDetailTime", dataObj.getString("ptime"));
								notificationIntent.putExtra("msgDetailTitle", titleStr);
								notificationIntent.putExtra("whereFrom", "notification");
								notificationIntent.setComponent(new ComponentName(getPackageName(),
										"com.quatelor.train.app.activity.lzonline.SysMsgDetailActivity"));
							} else if (showDetail == 1 && dataObj.getString("mtype") != null
									&& !"".equals(dataObj.getString("mtype")) && dataObj.getString("mtype").equals("2")) {
								// 如果允许推送明细并且消息类型为2（评论消息）
								deatailStr = dataObj.getString("content");
								titleStr = dataObj.getString("title");
								notificationIntent.putExtra("id", dataObj.getJSONObject("finddata").getString("id"));
								notificationIntent.putExtra("nickName", dataObj.getJSONObject("sinfo").getString("sendnickname"));
								notificationIntent.putExtra("username", dataObj.getJSONObject("sinfo").getString("sendusername"));
								notificationIntent.putExtra("whereFrom", "notification");
								notificationIntent.setComponent(new ComponentName(getPackageName(),
										"com.quatelor.train.app.activity.lzonline.TrainOnlineCommentActivity"));
							} else {
								// 其他情况显示默认的内容
								deatailStr = "您有一条新的口袋栗子消息！";
								titleStr = "口袋栗子";
								notificationIntent.setComponent(new ComponentName(getPackageName(),
										"com.quatelor.train.app.activity.lzonline.TrainOnIndexActivity"));
							}
						}
						// The "show" broadcast is only sent when notifications are accepted, so
						// listeners get no "show" event while they are turned off.
						showNotification(titleStr, deatailStr, notificationIntent);
						// 震动和声音提醒显示UI，必须在允许显示消息通知的条件下
						intent.setAction(SENDSOCKET);
						intent.putExtra("state", "show");
						sendBroadcast(intent);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}else if(TOTAL_MESSAGE.equals(type)){ //更新消息数量
			    // notreadcount must be an integer string; a missing or non-numeric value throws
			    // out of onMessage, since this branch has no try.
			    int totalMsg=Integer.parseInt(resultMessage.getString("notreadcount"));
				Intent brocastIntent=new  Intent();
				if(totalMsg>0){	
					brocastIntent.setAction(SENDSOCKET);
					brocastIntent.putExtra("state", "updatemsg");	
					// The raw text is searched for the substring "issigncount", so the key is
					// copied whenever that word appears anywhere in the frame.
					if(message.contains("issigncount")){
						brocastIntent.putExtra("issigncount",resultMessage.getString("issigncount"));
					}
					this.sendBroadcast(brocastIntent);
			   }else{
				   // With a zero count, the broadcast is only sent if an issigncount is present,
				   // and it carries no "state" extra.
				   if(message.contains("issigncount")){
					   brocastIntent.setAction(SENDSOCKET);
					   brocastIntent.putExtra("issigncount", resultMessage.getString("issigncount"));
					   this.sendBroadcast(brocastIntent);
				   }
			   }
			}else{
				try {
					JSONObject data=new JSONObject(message);
					if(TYPE_HISTORY_SYS_MESSAGE.equals(type)){ //系统历史消息入库
						JSONArray  dataArray=new JSONArray(data.getString("data"));
						// Each array element is pushed to the front in turn. For an array [a, b,
						// c] the list becomes c, b, a, then the older entries, so the last element
						// received ends up first.
						for (int i= 0;i< dataArray.length();i++){
							HashMap<String, String> map=new HashMap<String,String>();
							map.put("title", dataArray.getJSONObject(i).getString("title"));
							map.put("time", dataArray.getJSONObject(i).getString("ptime"));
							map.put("content", dataArray.getJSONObject(i).getString("content"));
							map.put("msgId",dataArray.getJSONObject(i).getString("id"));//内容主键id  评论,系统
							map.put("isRead", "0".equals(dataArray.getJSONObject(i).getString("isread"))?"no":"yes");
							if(TrainOnMessageActivity.instance!=null){
								if("0".equals(dataArray.getJSONObject(i).getString("isread"))){
									 TrainOnMessageActivity.instance.sysNotReadCount++;
								}
							}
							sysList.addFirst(map);
						}
						// Here the stored max id comes from the frame's top-level "maxid", not
						// from the elements.
						sysMaxId=data.getString("maxid");
						shaUtils.saveStringValue("sysMsgData", "msgMaxId"+shaUtils.getValue("userinfo", "phoneStr",""), sysMaxId);
						UserDataManager.saveDatas(context,"sysMsgData", "msgContent"+shaUtils.getValue("userinfo", "phoneStr",""), sysList);
						// After a system history batch, both handler codes are sent if the
						// activity and its adapter exist. The comment history branch only raises
						// commentNotReadCount and sends none.
						if(TrainOnMessageActivity.instance!=null){
							if(TrainOnMessageActivity.instance.sysAdapter!=null){
								TrainOnMessageActivity.instance.mHandler.sendEmptyMessage(1001);
								TrainOnMessageActivity.instance.mHandler.sendEmptyMessage(1002);
							}
						}
					}else if(TYPE_HISTORY_COMMENT_MESSAGE.equals(type)){//评论历史消息入库
						JSONArray  dataArray=new JSONArray(data.getString("data"));
						for (int i= 0;i< dataArray.length();i++){
							HashMap<String, String> map=new HashMap<String,String>();
							map.put("userName", dataArray.getJSONObject(i).getJSONObject("sinfo").getString("sendnickname"));
							map.put("username", dataArray.getJSONObject(i).getJSONObject("sinfo").getString("sendusername"));
							map.put("headUrl",dataArray.getJSONObject(i).getJSONObject("sinfo").getString("faceurl"));
							map.put("url",dataArray.getJSONObject(i).getJSONObject("finddata").getString("imgurl"));
							map.put("content",dataArray.getJSONObject(i).getJSONObject("finddata").getString("remark"));
							map.put("time", dataArray.getJSONObject(i).getString("ptime"));
							map.put("msgId",dataArray.getJSONObject(i).getString("id"));
							map.put("commentContent", dataArray.getJSONObject(i).getString("content"));
							map.put("id", dataArray.getJSONObject(i).getJSONObject("finddata").getString("id"));
							map.put("isRead", "0".equals(dataArray.getJSONObject(i).getString("isread"))?"no":"yes");
							if(TrainOnMessageActivity.instance!=null){
								if("0".equals(dataArray.getJSONObject(i).getString("isread"))){
									TrainOnMessageActivity.instance.commentNotReadCount++;
								}
							}
							commentList.addFirst(map);
						}
						commentMaxId=data.getString("maxid");
						shaUtils.saveStringValue("commentMsgData", "msgMaxId"+shaUtils.getValue("userinfo", "phoneStr",""), commentMaxId);
						UserDataManager.saveDatas(context,"commentMsgData", "msgContent"+shaUtils.getValue("userinfo", "phoneStr",""), commentList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Vibration and the default notification sound start before the notification is posted. Every
	 * call uses notification id 0, so each new message replaces the previous notification instead
	 * of stacking.
	 */
	private void showNotification(String titles, String str, Intent intent) {
		openVibrator();
		openSoundNotice();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notice_logo, "口袋栗子", System.currentTimeMillis());// 初始化Notification，自定义图标和标题
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 消息列表点击消息之后自动删除
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;// 默认灯光
		notification.ledARGB = 0xff0000ff;
		notification.ledOnMS = 5000;
		String contentTitle = titles;// 展开的Title信息
		String contentText = str;// 展开信息
		// Request code 0 with FLAG_UPDATE_CURRENT means the pending intent's extras are
		// overwritten by the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = NotifyCompat.update(getApplicationContext(), notification, contentTitle, contentText, contentIntent);// 设置通知信息
		notificationManager.notify(0, notification);
	}
	public class MessageBoundService extends Binder {
		public MessageBoundService getService() {
			// This returns the binder itself, so bound callers reach the socket only through
			// sendMessage.
			return MessageBoundService.this;
		}
		
		public void sendMessage(String content) {
			socketMessage(content);
		}
	}
	/**
	 * Null or empty content is ignored. Otherwise the send runs off the caller's thread. If no
	 * client exists at that moment, the content is only logged and not sent.
	 */
	public void socketMessage(final String content) {		
		if(content==null||"".equals(content)){
			return ;
		}
		getThreadPool().execute(new Runnable() {
			
		@Override
			public void run() {
				if (socketClient != null) {
					try {
						socketClient.send(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.e("info", content);
			}
		});
	}
	/**
	 * Returns the pool built with the field; the single-thread fallback only applies if the field
	 * is null.
	 */
	public ExecutorService getThreadPool() {
		  synchronized (sendPool) {
		   if (sendPool == null) {
			   sendPool = Executors.newSingleThreadExecutor();
		   }
		  }
		  return sendPool;
	}
	/**
	 * 应用程序运行状态
	 * @param context
	 * @return
	 */
	public boolean isApplicationShowing(Context context){
		boolean result=false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		String packegName = context.getPackageName();//context 上下文环境
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
				if (runningAppProcessInfo.processName.equals(packegName)&&(runningAppProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						||runningAppProcessInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
					result =true;
				}
			}
		}
		return result;
	}
	private void  openVibrator(){
        vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // Android reads this as off/on pairs in milliseconds: wait 100, vibrate 400, pause 100,
        // vibrate 400. A repeat index of -1 plays it once, about one second in all.
        long[] pattern = { 100, 400, 100, 400 }; 
       vibrator.vibrate(pattern,-1);// 传入的数组是设置震动和暂停的时间间隔
	}
	private void openSoundNotice() {
	        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
	        r.play();
	}
	private class ServiceBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "socket_state" extra chooses the action: reopen posts a reconnect to the main
			// handler, close shuts the socket, and "login" sends the "login" extra as the raw
			// frame. An absent or empty state does nothing.
			String state = intent.getStringExtra(SATE_SOCKET);
			String login=intent.getStringExtra("login");
			if(state==null||"".equals(state)){
				return;
			}
			if(SATE_SOCKET_REOPEN.equals(state)){
				mDelivery.sendEmptyMessage(SERVICE_MESSAGE_RECONN);
			}else if(SATE_SOCKET_CLOSE.equals(state)){
				closeSocket();
			}else if("login".equals(state)){
				// The message data is reloaded before the login frame is sent, so frames handled
				// afterwards are stored under the user who is logged in then.
				if(login!=null&&!"".equals(login)){
					initMsgData();
					socketMessage(login);
				}
			}
		}
	}
	
}
