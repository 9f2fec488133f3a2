/*
 * Keeps one WebSocket client to a fixed server and turns its messages into system notifications.
 * onCreate schedules a repeating alarm that restarts the service, and each onStartCommand calls
 * conectSocket, which builds a client only while the static iread flag is 0. The client reports
 * through handler: on connect the device MAC is sent, pushes become notifications, and a close
 * clears iread. A recon broadcast to MsgReceiver can then reconnect; setmsg and sendmsg reload
 * switches or send raw text.
 */
package com.quatelor.train.socket;

import android.app.ActivityManager;
import android.app.AlarmManager;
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
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.util.CommentServiceUtil;
import com.quatelor.train.app.db.sqlite.dao.impl.AllrowEntityDaoImpl;
import com.quatelor.train.app.db.sqlite.dao.impl.FindItemDaoImp;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.pojo.NicationInfo;
import com.quatelor.train.app.pojo.SocketMessage;
import com.quatelor.train.app.service.NotifyCompat;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.PreferenceUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service{
	
	/**
	 * 0 lets conectSocket build a new client, 1 blocks it until handler gets message 18.
	 */
	private static int iread=0;
	private static SocketClient socketClient;
	private MsgReceiver msgReceiver;
	private static Context context;
	private Vibrator vibrator;

	/**
	 * -1 means the four notification switches are not loaded yet; they are read once from
	 * messagenotify, each defaulting to 1 (on).
	 */
	public int accepts=-1;
	public int showdetails;
	public int opensounds;
	public int openVibrator;
	/**
	 * Set on message 18 and cleared on 17; recon reconnects only while it is true.
	 */
	private boolean isClose = false;

	NicationInfo info = null;

	AlarmManager mAlarmManager = null;
    PendingIntent mPendingIntent = null;
	@Override
	public void onCreate() {
		Intent intent = new Intent(getApplicationContext(), MyService.class);
        mAlarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service before this one
        // is made.
        mPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);//每隔一段时间启动服务
        long nowTime = System.currentTimeMillis();
        // RTC does not wake the device; the inexact interval of 600 ms may be batched, and each
        // firing runs onStartCommand again.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, nowTime, 600L, mPendingIntent);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(accepts==-1)
		{
			accepts=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("accepts", 1);
			showdetails=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("showdetail", 1);
			opensounds=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("sounds", 1);
			openVibrator=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("vibrators", 1);
		}

		if(context==null)
		{
			context=getApplicationContext();
		}

		conectSocket();
		
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent, which this method never reads.
		return Service.START_STICKY;
	}

    private void conectSocket() {
		if(iread==0){
			iread=1;
			try {
				socketClient=new SocketClient(new URI("ws://192.168.28.195:7272"), new Draft_17());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			// Handler and context are set before connect, so they are in place when the client
			// starts reporting.
			socketClient.setHandler(handler);
			
			SocketClient.setmActivity(context);
			
			socketClient.connect();
			
			// one receiver for the service's life: a reconnect keeps it, onDestroy removes it
			if(msgReceiver==null){
				msgReceiver=new MsgReceiver();
				IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction("com.quatelor.traingame.RECEIVER");
				// Uses the flag form of registerReceiver on API 26 and above to mark the receiver
				// not exported; older versions use the plain form.
				if (android.os.Build.VERSION.SDK_INT >= 26) registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(msgReceiver, intentFilter);
			}
		}
	}
    
   /**
    * Created on the service's thread; dispatches SocketClient messages by code: 2 and 3 show a
    * JSON push, 1 sends stats_conn with the MAC, 17 and 18 track open and closed, 19 and 20 hide
    * or show the red dot.
    */
   private Handler handler=new Handler(){
	   
	@Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent();

		switch(msg.what)
		{
		case 2:
			showNotice((String) msg.obj);
			break;
		case 1:
			// The fragment is wrapped by sendCon into {'type':'stats_conn','data':{'mac':'...'}}.
			sendCon("stats_conn", "'mac':'"+DeviceUtil.getMacAddr()+"'");
			break;
		case 3:
			showNotice((String) msg.obj);
			break;
			case 17:
				isClose = false;
				break;
			case 18:
				// Clearing iread lets the next conectSocket build a fresh client.
				iread=0;
				isClose = true;
				break;
			case 19:
				Log.e("info", "移除小红点");
				intent.setAction("com.quatelor.train.app.activity.lzonline.mainactivity");
				intent.putExtra("state", "remove");
				sendBroadcast(intent);
				break;
			case 20:
				Log.e("info", "展开小红点");
				SocketMessage info = (SocketMessage)msg.obj;
				// Both preferences default to 1; with detail off, the notification has an empty
				// title and text.
				int notity = PreferenceUtils.getPrefInt(context,"acceptnewmessage",1);
				int detailnotity = PreferenceUtils.getPrefInt(context,"acceptnotificationdetail",1);
				//判断是否允许消息推送
				if(notity ==1){
					//判断是否允许显示消息内容
					showNotification(detailnotity==1?info.getTitle():"", detailnotity==1?info.getContent():"", new Intent(context, TrainOnInNewActivity.class));
					intent.setAction("com.quatelor.train.app.activity.lzonline.mainactivity");
					intent.putExtra("state", "show");
					sendBroadcast(intent);
				}
				break;
		}
	}
}; 

	/**
	 * Needs data to be a JSON string inside the message, and notifies only when accepts is 1 and
	 * data.msg is non-empty; a missing field throws JSONException, which is printed and the push
	 * dropped.
	 */
	private void showNotice(String contents) {
		//是否接收通知 1 接收 0 不接收
		int accepts=this.accepts;
		
		try {
			if(accepts==1){
				JSONObject object=new JSONObject(contents);
				JSONObject data=new JSONObject(object.getString("data"));
				
				if(data.getString("msg")==null||"".equals(data.getString("msg")))
				{
					return;
				}
				
				Intent intent=new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				String title="",text="";
				//显示详细
				if(showdetails==1)
				{
					text=data.getString("msg");
					title="火伴";
				}else
				{
					text="您收到了1条新消息";
					title="火伴";
				}
				
				// optString gives an empty string for a missing url; a value not starting with
				// http gets the fixed portal prefix.
				if(data.optString("url")!=null&&!"".equals(data.optString("url")))
				{
					if(data.optString("url").startsWith("http"))
					{
						intent.putExtra("URL", data.optString("url"));
					}else
					{
						intent.putExtra("URL", "http://portal.example"+data.optString("url"));
					}
					
				}
				
				// Only viewtype "1" opens the info activity; any other or missing value opens the
				// main one.
				if(data.optString("viewtype")!=null&&!"".equals(data.optString("viewtype"))&&"1".equals(data.optString("viewtype")))
				{
					intent.setComponent(new ComponentName(getPackageName(), getPackageName()+".activity.game.TrainGameInfoActivity"));
					showNotification(title, text, intent);
				}else
				{
					intent.setComponent(new ComponentName(getPackageName(), getPackageName()+".activity.game.TrainGameMainActivity"));
					showNotification(title, text, intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
   
   /**
    * Sends each FindItem that findNoUpload returns through sendLikedSynchronization; a null or
    * empty list is skipped.
    */
   public void checkSynchronization()
   {
	   FindItemDaoImp find=new FindItemDaoImp(getApplicationContext());
	   CommentServiceUtil comment=new CommentServiceUtil(getApplicationContext());
	   
	   List<FindItem> findItems=find.findNoUpload();
	   
	   if(findItems!=null&&findItems.size()>0)
	   {
		   for(FindItem item:findItems)
		   {
			   comment.sendLikedSynchronization(item);
		   }
	   }
	   
	   AllrowEntityDaoImpl allrowEntityDaoImpl=new AllrowEntityDaoImpl(getApplicationContext());
	   List<AllrowEntity> allrowEntities=allrowEntityDaoImpl.findNoUpload();
	   
	   if(allrowEntities!=null&&allrowEntities.size()>0)
	   {
		   for(AllrowEntity entity:allrowEntities)
		   {
		   }
	   }
   }

	/**
	 * Vibrates and plays sound per the loaded switches, then posts with the fixed id 0, so each
	 * notification replaces the previous one.
	 */
	private void showNotification(String titles,String text,Intent openIntent){
		// the message settings' vibration and sound switches (1 on, 0 off)
		if(openVibrator==1)
		{
			openVibrator();
		}

		if(opensounds==1)
		{
			openSoundNotice();
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		Notification notification = new Notification(R.drawable.notice_logo, "栗子", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//设置默认灯光
		notification.defaults=Notification.DEFAULT_LIGHTS;
		//设置LED灯闪烁  和颜色
		notification.ledARGB=Color.BLUE;
		notification.ledOnMS=5000;
		
		CharSequence contentTitle = titles; 
		CharSequence contentText = text; 
		//点击通知打开指定界面
		final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// The object NotifyCompat.update returns is the one posted.
		notification = NotifyCompat.update(getApplicationContext(), notification, contentTitle, contentText, contentIntent);
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Switches on the type extra: setmsg reloads the four switches, sendmsg sends the data extra
	 * unchanged, and recon reconnects and resyncs only while isClose is true.
	 */
	public class MsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String type=intent.getStringExtra("type");
			String data=intent.getStringExtra("data");
			
			if(type!=null&&!"".equals(type)&&"setmsg".equals(type))
			{
				accepts=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("accepts", 1);
				showdetails=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("showdetail", 1);
				opensounds=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("sounds", 1);
				openVibrator=getSharedPreferences("messagenotify", Context.MODE_PRIVATE).getInt("vibrators", 1);
			}else if(type!=null&&!"".equals(type)&&"sendmsg".equals(type))
			{
				socketClient.send(data);
			}else if(type!=null&&!"".equals(type)&&"recon".equals(type))
			{
				if(isClose){
					conectSocket();
					checkSynchronization();
				}
			}
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder whose getService returns this instance.
		return new MyBinder();
	}
	public class MyBinder extends Binder{
		public MyService getService(){
			return MyService.this;
		}
	}
	@Override
	public void onDestroy() {
		if(socketClient!=null)
		{
			socketClient.close();
		}
		
		if(vibrator!=null)
		{
			vibrator.cancel();
		}
		
		if(msgReceiver!=null)
		{
			unregisterReceiver(msgReceiver);
		}
		
		super.onDestroy();
	}
	
	/**
	 * The vibrator is kept so onDestroy can cancel it; the pattern lasts 1000 ms in total, and
	 * repeat index -1 plays it once.
	 */
	private void openVibrator() {        
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
        long [] pattern = {100,400,100,400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern,-1);
    } 
	
	/**
	 * Plays the default notification sound once through a new Ringtone on each call.
	 */
	private void openSoundNotice(){
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);  
		r.play();
	}

	/**
	 * JSONObject accepts the single-quoted text and toString emits double-quoted JSON; the message
	 * is sent only if the client exists and its connection is open, otherwise it is dropped.
	 */
	private void sendCon(String type,String param){
		String str="{'type':"+"'"+type+"','data':{"+param+"}}";
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(str);
			
			if(socketClient!=null&&socketClient.getConnection().isOpen())
			{
				socketClient.send(jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when a process named after this package is visible or foreground; a null process list
	 * gives false.
	 */
	public boolean isApplicationShowing(Context pContext) {
		boolean result = false;
		ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		final String packegName = pContext.getPackageName();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
				if (runningAppProcessInfo.processName.equals(packegName)) {
					if ((runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
							|| (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
						result = true;
					
					}
				}

		}
		
		return result;
    }
}
