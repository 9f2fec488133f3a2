/*
 * Shows the user's profile summary (name, points, avatar) and opens the settings, points, FAQ and
 * feedback pages. Profile values live in the "userinfo" preference store: loadUserInfo reads them
 * into fields and views, while saveUserInfo stores fields parsed from a server reply that reaches
 * the handler as message 95. The static loadState links these: 2 before any load, 0 after a
 * successful one, 1 after a parse failure, and onResume reads it to choose a local load or a
 * server request. A broadcast receiver registered in onAttach and unregistered in onDestroy
 * refreshes or clears the display on login, avatar and logout events.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrainOnMineFragment extends Fragment implements OnClickListener{
	public static TrainOnMineFragment instance = null;
	private View rootView ;
	private Activity activity;
	/**
	 * 昵称栏的登录提示
	 */
	TextView nameHintText ;
	TextView pointsHintText ;
	ImageView  headImage;
	private TextView nameText;
	private FrameLayout  myPointLayout, dailySignLayout, inviteLayout, faqLayout, suggestionLayout,headLayout;
	private AlertDialog dialog = null;
	Context context;
	public String account;
	public String phone;
	public String password;
	public String nickname;
	public String points;
	public String faceUrl;
	/**
	 * Static, so it is shared by every instance and kept when the fragment is recreated; it starts
	 * at 2, so the first onResume loads from preferences.
	 */
	public static int loadState = 2;
	private SharedPreferenceUtils dbHelper;

	/**
	 * Built in initViews with this fragment's handler, so it exists only after onCreateView.
	 */
	TrainOnlineUserUtils userInfoLoader;

	/**
	 * A non-empty stored phone number counts as logged in: the name shows the nickname, or the
	 * set-nickname prompt when there is none, and the login hint is hidden. With no phone the name
	 * text is left unchanged and the hint is shown. Points and avatar fall back to empty text and
	 * the default icon when nothing is stored.
	 */
	private void loadUserInfo(){
		if(dbHelper == null){
			dbHelper = new SharedPreferenceUtils(context);
		}
		account = dbHelper.getValue("userinfo", "accounts", "");
		nickname = dbHelper.getValue("userinfo", "nickname", "");
		phone = dbHelper.getValue("userinfo", "phoneStr", "");
		password = dbHelper.getValue("userinfo", "passwd", "");
		points = dbHelper.getValue("userinfo", "points", "");
		faceUrl = dbHelper.getValue("userinfo", "faceurl", "");
		if(phone != null && !"".equals(phone)){
			if(nickname != null && !"".equals(nickname)){
				nameText.setText(nickname);
			}else{
				nameText.setText("设置昵称");
			}
			nameHintText.setVisibility(View.GONE);
		}else{
			nameHintText.setVisibility(View.VISIBLE);
		}

		if(points != null && !"".equals(points)){
			// For example, stored points "5" give the text 当前5个口袋栗子.
			pointsHintText.setText("当前"+ points +"个口袋栗子");
		}else{
			pointsHintText.setText("");
		}

		if(faceUrl != null && !"".equals(faceUrl)){
			ImageLoader.getInstance(context).displayImage(headImage, faceUrl, R.drawable.icon100px_03, "1", true);
		}else{
			headImage.setImageResource(R.drawable.icon100px_03);
		}
		// Marks the data as loaded, so onResume does not load it again.
		loadState = 0;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes: -2 resets the display to logged out, -1 clears the islogin flag, and
			// 95 carries the JSON reply string in obj.
			switch(msg.what){
			case -2://需要登陆
				nameHintText.setVisibility(View.VISIBLE);
				pointsHintText.setText("");
				//重置头像
				headImage.setImageResource(R.drawable.my_toux);
			break;
			case -1://未登陆
				//重置登陆标志
				PreferenceUtils.setPrefInt(context, "islogin", 0);
			break;
			case 95://显示用户信息成功
				String getResult = (String) msg.obj;
				try {
					JSONObject dataJson = new JSONObject(getResult);
					// Only replies with status 1 are saved, and their "data" member is passed on
					// as its own JSON string; any parse error is printed and ignored, which leaves
					// loadState unchanged.
					if( 1 == dataJson.getInt("status")){
						saveUserInfo(dataJson.getString("data"));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			break;
			}
		}
	};
	
	/**
	 * Each field is stored only when present and not empty or the text "null", so a partial reply
	 * keeps earlier values. Server names map to the keys loadUserInfo reads: phoneno to phoneStr,
	 * face to faceurl, sex to sexStr. The contains tests skip fields whose names do not appear in
	 * the text at all, because getString throws for a missing key.
	 */
	final void saveUserInfo(String userInfoStr){
		if(dbHelper == null){
			dbHelper = new SharedPreferenceUtils(context);
		}
		try {
			JSONObject dataJson = new JSONObject(userInfoStr);
			if(userInfoStr.contains("guid")){
				if(dataJson.getString("guid") != null && !"".equals(dataJson.getString("guid")) && !"null".equals(dataJson.getString("guid"))){
					dbHelper.saveStringValue("userinfo", "guid",dataJson.getString("guid"));
				}
			}
			if(userInfoStr.contains("phoneno")){
				if(dataJson.getString("phoneno") != null && !"".equals(dataJson.getString("phoneno")) && !"null".equals(dataJson.getString("phoneno"))){
					dbHelper.saveStringValue("userinfo", "phoneStr",dataJson.getString("phoneno"));
					phone = dataJson.getString("phoneno");
				}
			}
			if(userInfoStr.contains("points")){
				if(dataJson.getString("points") != null && !"".equals(dataJson.getString("points")) && !"null".equals(dataJson.getString("points"))){
					dbHelper.saveStringValue("userinfo", "points",dataJson.getString("points"));
					points = dataJson.getString("points");
				}
			}
			if(userInfoStr.contains("face")){
				if(dataJson.getString("face") != null && !"".equals(dataJson.getString("face")) && !"null".equals(dataJson.getString("face"))){
					dbHelper.saveStringValue("userinfo", "faceurl",dataJson.getString("face"));
					String face = dataJson.getString("face");
					if(face.equals("http")){
						ImageLoader.getInstance(context).displayImage(headImage, face,
								R.drawable.icon100px_03, "1", true);
					}else{
						ImageLoader.getInstance(context).displayImage(headImage, face,
								R.drawable.icon100px_03, "1", true);
					}
				}
			}
			if(userInfoStr.contains("sex")){
				if(dataJson.getString("sex") != null && !"".equals(dataJson.getString("sex")) && !"null".equals(dataJson.getString("sex"))){
					dbHelper.saveStringValue("userinfo", "sexStr",dataJson.getString("sex"));
				}
			}
			if(userInfoStr.contains("lzid")){
				if(dataJson.getString("lzid") != null && !"".equals(dataJson.getString("lzid")) && !"null".equals(dataJson.getString("lzid"))){
					dbHelper.saveStringValue("userinfo", "lzid",dataJson.getString("lzid"));
				}
			}
			if(userInfoStr.contains("nickname")){
				if(userInfoStr.contains("nickname")){
					if(dataJson.getString("nickname") != null && !"".equals(dataJson.getString("nickname")) && !"null".equals(dataJson.getString("nickname"))){
						dbHelper.saveStringValue("userinfo", "nickname",dataJson.getString("nickname"));
						nickname = dataJson.getString("nickname");
					}
				}

			}
			// Name priority: the nickname, then the set-nickname prompt for a user with a phone,
			// otherwise the login hint.
			if(nickname != null && !"".equals(nickname)){
				nameText.setText(nickname);
				nameHintText.setVisibility(View.GONE);
			}else{
				if(phone != null && !"".equals(phone)){
					nameText.setText("设置昵称");
					nameHintText.setVisibility(View.GONE);
				}else{
					nameHintText.setVisibility(View.VISIBLE);
				}
			}
			// Unlike loadUserInfo, empty points leave the current text in place.
			if(points != null && !"".equals(points)){
				pointsHintText.setText("当前"+ points +"个口袋栗子");
			}
			loadState = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException in the steps above sets 1, so the next onResume asks the server
			// again.
			loadState = 1;
		}
	}


	private void initViews(){
		// The loader is handed this fragment's handler.
		userInfoLoader = new TrainOnlineUserUtils(context,handler);

		headImage = (ImageView)rootView.findViewById(R.id.user_info_head); 
		nameText = (TextView)rootView.findViewById(R.id.user_info_name);//用户名字
		headLayout = (FrameLayout)rootView.findViewById(R.id.user_info_head_content);
		nameHintText=(TextView)rootView.findViewById(R.id.user_info_name_hint);

		myPointLayout = (FrameLayout)rootView.findViewById(R.id.user_info_mypoint);
		dailySignLayout = (FrameLayout)rootView.findViewById(R.id.user_info_dailysign);
		inviteLayout = (FrameLayout)rootView.findViewById(R.id.user_info_invite);
		faqLayout = (FrameLayout)rootView.findViewById(R.id.user_info_frequentquestion);
		suggestionLayout = (FrameLayout)rootView.findViewById(R.id.user_info_suggestion);
		pointsHintText=(TextView)rootView.findViewById(R.id.user_info_mypoint_hint);
		LinearLayout setBtn = (LinearLayout)rootView.findViewById(R.id.trainonline_mineSetBtn);

		headLayout.setOnClickListener(this);
		dailySignLayout.setOnClickListener(this);
		myPointLayout.setOnClickListener(this);
		dailySignLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		suggestionLayout.setOnClickListener(this);
		setBtn.setOnClickListener(this);
	}

	/**
	 * Public entry point for requesting fresh user data; valid only after initViews has created
	 * the loader.
	 */
	public void fetchUserInfo(){
		userInfoLoader.getUserInformation();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// TrainOnlineUserInfoModifyActivity sends "userlogin": 0 after a logout, 3 after a new
			// avatar; 1 (login) as the new "me" page reads it.
			int showType = intent.getIntExtra("userlogin",10);
			switch (showType) {
			case 1:
			case 3://显示数据
				//刷新昵称
				loadUserInfo();
				break;
			case 0://退出登陆
				logout();
				break;
			}
		}
	};
	
	public void showName(String name){
		nameText.setText(name);
	}
	
	/**
	 * Resets the islogin flag to 0 and shows the login-or-register text, the login hint and the
	 * default avatar.
	 */
	protected void logout(){
		final int isLogin = 0;
		PreferenceUtils.setPrefInt(context, "islogin", isLogin);
		nameText.setText(context.getResources().getString(R.string.user_info_mine_loginorregister));
		nameHintText.setVisibility(View.VISIBLE);
		headImage.setImageResource(R.drawable.icon100px_03);
	}

	/**
	 * Loads stored values first, then replaces the display with the logged-out state when
	 * TrainOnlineLoginUtils reports no login.
	 */
	public void refreshView(){
		
		loadUserInfo();
		if(!TrainOnlineLoginUtils.isUserLogin(activity)){
			logout();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		this.activity = activity;
		//注册广播
		IntentFilter intentFilter = new IntentFilter("com.quatelor.train.app.activity.lzonline.mine");
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver,intentFilter);
		}
	}

	@Override
	public void onClick(View v) {
		// Login checks here use the phone field cached by loadUserInfo or saveUserInfo, not the
		// islogin flag; without a phone the SMS login screen opens instead.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.trainonline_mineSetBtn:
			intent.setClass(getActivity(), TrainOnlineUserInfoSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.user_info_head_content://用户资料界面
			if(dbHelper == null){
				dbHelper = new SharedPreferenceUtils(context);
			}
			//是否登陆
			if(phone != null && !"".equals(phone)){
				intent.setClass(context, TrainOnlineUserInfoModifyActivity.class);
				// Request code 15 marks the return from the profile editor.
				startActivityForResult(intent,15);
			}else{
				intent.setClass(context, TrainOnlineSmsLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_info_mypoint://我的口袋栗子
			//是否登陆
			if(phone != null && !"".equals(phone)){
				intent.setClass(context, TrainOnlineWebviewActivity.class);
				// Relative page paths are passed under "URL" to TrainOnlineWebviewActivity.
				intent.putExtra("URL", "my/points");
				context.startActivity(intent);
			}else{
				intent.setClass(context, TrainOnlineSmsLoginActivity.class);
				context.startActivity(intent);
			}
			break;
		case R.id.user_info_dailysign:
			// Daily sign-in and invite show only a single-button placeholder dialog.
			dialog=	new DialogUtils()
			.getSingleButtonDialog(context, "功能开发中，敬请期待");
			break;
		case R.id.user_info_invite:
			dialog=	new DialogUtils()
			.getSingleButtonDialog(context, "功能开发中，敬请期待");
			break;
		case R.id.user_info_frequentquestion:
			// The FAQ page opens without a login check.
			intent.setClass(context, TrainOnlineWebviewActivity.class);
			intent.putExtra("URL", "my/cquestion");
			context.startActivity(intent);
			break;
		case R.id.user_info_suggestion:
			if(phone != null && !"".equals(phone)){
				intent.setClass(context, TrainOnlineWebviewActivity.class);
				intent.putExtra("URL", "my/advice");
				context.startActivity(intent);
			}else{
				intent.setClass(context, TrainOnlineSmsLoginActivity.class);
				context.startActivity(intent);
			}
			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trainonline_mine, null);
		
		instance = this;
		
		// Views must be bound here before onResume or any handler message touches them.
		initViews();

		return rootView;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters from the host activity that registered the receiver in onAttach.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		//判断进入登录界面以后再返回的情况
		//当返回时，清空口袋栗子数字
		if(!TrainOnlineLoginUtils.isUserLogin(getActivity())){
			TextView pointsTxt = (TextView) rootView.findViewById(R.id.user_info_mypoint_hint);
			pointsTxt.setText("");
		}

		// 2 (nothing loaded yet) loads from preferences, 1 (last parse failed) requests from the
		// server, and 0 does nothing.
		if(loadState == 2){
			//从本地加载
			loadUserInfo();
		}else if(loadState == 1){
			//去服务器请求
			userInfoLoader.getUserInformation();
		}
	}
}
