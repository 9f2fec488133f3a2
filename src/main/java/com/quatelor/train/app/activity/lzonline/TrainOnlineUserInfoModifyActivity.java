/*
 * Shows the signed-in user's profile, which is stored in the "userinfo" shared preferences, and
 * lets the user change it or sign out. The onCreate method sets the static intance reference, then
 * initView wires the widgets, and initData fills them from preferences. Name, sex and password
 * edits open other screens, and their results come back through onActivityResult or the public
 * save methods. Avatar changes run through a popup, crop, compress and upload. Sign-out and upload
 * outcomes arrive as messages on mHandler, which updates preferences, sends broadcasts and touches
 * static instances of other screens.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.BitmapUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.MenuPopWindowUtils;
import com.quatelor.train.app.util.RoundedBitmapDisplayer2;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TDevice;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.socket.TrainOnlineMessageService;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class TrainOnlineUserInfoModifyActivity extends BaseActivity implements PopupWindow.OnDismissListener, View.OnClickListener, ServiceConnection
{

	/** 退出登录成功 */
	public static final int USER_LOGOUT_SUCCESS = 1;

	/** 退出登录失败 */
	public static final int USER_LOGOUT_FAILT = -1;

	/** 上传头像文件不存在 */
	public static final int USER_UPLOADFACE_DISMISS = 0;

	/** 上传头像成功 */
	public static final int USER_UPLOADFACE_SUCCESS = 11;

	/** 上传头像失败 */
	public static final int USER_UPLOADFACE_FAILT = -14;

	/** 上传头像类型不对 */
	public static final int USER_UPLOADFACE_WRONGTYPE = -120;

	/** 上传头像文件太大 */
	public static final int USER_UPLOADFACE_TOOLARGE = -121;

	/** 上传头像文件移动出错 */
	public static final int USER_UPLOADFACE_WRONGMOVE = -122;

	/** 修改用户名成功 */
	public static final int USER_MODIFYNAME_SUCCESS = 12;

	/** 修改用户性别成功 */
	public static final int USER_MODIFYSEX_SUCCESS = 13;
	
	/** 退出登录状态 */
	public static final int USER_LOGOUT_STATE = 15;

	/**
	 * Set in onCreate before initView runs, because initView, clearData and the handler use it as
	 * their Context.
	 */
	public static TrainOnlineUserInfoModifyActivity intance = null;

	private TextView liziAcountTV;
	private ImageView faceImg;
	private TextView nameTV;
	private TextView sexTV;
	private TextView phoneTV;

	private RelativeLayout canvers;
	private PopupWindow window;
	 
	private FrameLayout faceLayout;

	/**
	 * Loaded from preferences by initData. phoneStr is later passed to the logout request and the
	 * socket logout message.
	 */
	public String accountStr;
	public String nickName;
	public String sexStr;
	public String phoneStr;
	public String faceUrl;
	public String passwd;
	public String points;
	
	private File userHead;
	
	private SharedPreferenceUtils shaUtils;
	private TrainOnlineUserUtils userUtils;
	private TrainOnlineLoginUtils loginServiceUtil;
	
	/**
	 * Set to false only when logout succeeds and back to true when it fails. onDestroy reads it to
	 * decide whether its broadcast carries userlogin 0.
	 */
	private boolean isLogin = true;
	/**
	 * Kept as a field so the confirm listener created in onClick can dismiss the same dialog it
	 * belongs to.
	 */
	private AlertDialog dialog = null;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight=0;
		// On Lollipop and later the content is drawn under a transparent status bar. On older
		// systems the title bar is instead given a fixed height of 55dp, applied after the layout
		// is inflated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
			Window window = getWindow();  
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		 setContentView(R.layout.trainonline_userinfo);
		if(titleHight>0){
			RelativeLayout titleLayout=(RelativeLayout)findViewById(R.id.trainonlineTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();   
			params.height = titleHight;   
			titleLayout.setLayoutParams(params);
		}
		// Assigned before initView because initView passes intance to the popup builder, the
		// preferences helper and the login helper.
		intance = this;
		initView();

	}

	private void clearData()
	{
		// Created lazily because clearData can run from the handler, and initView may not have
		// built the helper yet.
		if (shaUtils == null)
		{
			shaUtils = new SharedPreferenceUtils(intance);
		}
		// Every profile, credential and merchant key is blanked so that other screens reading
		// "userinfo" see a signed-out user. The static message-screen instance is dropped as well.
		shaUtils.saveStringValue("userinfo", "pass", "");
		shaUtils.saveStringValue("userinfo", "accounts", "");
		shaUtils.saveStringValue("userinfo", "nickname", "");
		shaUtils.saveStringValue("userinfo", "sexStr", "");
		shaUtils.saveStringValue("userinfo", "guid", "");
		shaUtils.saveStringValue("userinfo", "phoneStr", "");
		shaUtils.saveStringValue("userinfo", "points", "");

		shaUtils.saveStringValue("userinfo", "faceurl", "");
		shaUtils.saveStringValue("userinfo", "sId", "");
		shaUtils.saveStringValue("userinfo", "passwd", "");
		shaUtils.saveStringValue("userinfo", "lzid", "");
		shaUtils.saveStringValue("userinfo", "merchant", "");
		shaUtils.saveStringValue("userinfo", "merchantheader", "");
		shaUtils.saveStringValue("userinfo", "merchantaddr", "");
		shaUtils.saveStringValue("userinfo", "merchantstar", "");
		shaUtils.saveStringValue("userinfo", "merchantid", "");
		shaUtils.saveStringValue("userinfo", "merchantcount", "");
		shaUtils.saveStringValue("userinfo", "collectcount", "");
		shaUtils.saveIntValue("userinfo", "iSWhiteListUser", 0);
		TrainOnMessageActivity.instance=null;
	}

	private void initData()
	{
		if (shaUtils == null)
		{
			shaUtils = new SharedPreferenceUtils(this);
		}
		// A stored avatar is shown only when the saved value ends in png or jpg. Any other value,
		// including an empty one, falls back to the default avatar.
		String faceStr = shaUtils.getValue("userinfo", "faceurl", "");
		if (faceStr.endsWith("png") || faceStr.endsWith("jpg"))
		{
			String faceUrl = shaUtils.getValue("userinfo", "faceurl", "");
			
			if (faceUrl != null && !"".equals(faceUrl))
			{
				ImageLoader il = ImageLoader.getInstance(this);
				il.load(faceImg, shaUtils.getValue("userinfo", "faceurl", ""), R.drawable.icon_default_avatar_nor, "1", false);
			}
			else if (faceUrl != null && !"".equals(faceUrl) && !faceUrl.startsWith("http"))
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(faceUrl, options);
				faceImg.setImageBitmap(bm);
			}
			else
			{
				faceImg.setImageResource(R.drawable.icon_default_avatar_nor);
			}

		}
		else
		{
			faceImg.setImageResource(R.drawable.icon_default_avatar_nor);
		}
		
		
		// These public fields cache the stored values. The click handlers and the logout path read
		// them later instead of going back to preferences.
		accountStr = shaUtils.getValue("userinfo", "accounts", "");
		nickName = shaUtils.getValue("userinfo", "nickname", "");
		sexStr = shaUtils.getValue("userinfo", "sexStr", "");
		phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		passwd = shaUtils.getValue("userinfo", "passwd", "");
		points = shaUtils.getValue("userinfo", "points", "");
		faceUrl = shaUtils.getValue("userinfo", "faceurl", "");
		

		liziAcountTV.setText(shaUtils.getValue("userinfo", "lzid", ""));
		// An empty nickname shows the prompt text instead of a blank label.
		if (nickName != null && !"".equals(nickName))
		{
			nameTV.setText(nickName);
		}
		else
		{
			nameTV.setText("设置昵称");
		}

		sexTV.setText(sexStr);
		phoneTV.setText(setPhoneStr(phoneStr));
	}

	/**
	 * 隐藏手机号中间四位
	 */
	private String setPhoneStr(String str)
	{
		// Masks the middle four digits of an 11-digit phone number, e.g. "13812345678" becomes
		// "138****5678". A shorter number (or none) is shown as it is.
		if (str.length() < 11) {
			return str;
		}
		return (new StringBuilder(String.valueOf(str.substring(0, 3)))).append("****").append(str.substring(7, 11)).toString();
	}

	/**
	 * Registers this activity as the click listener for every row and for the back, logout and
	 * overlay views. onClick then tells them apart by view id.
	 */
	public void initView()
	{
		findViewById(R.id.trainonline_uiBackBtn).setOnClickListener(this);
		logoutBtn = (Button) findViewById(R.id.user_info_modify_logout);
		logoutBtn.setOnClickListener(this);
		logoutBtn.setBackgroundResource(R.drawable.trainonline_btnv_shape);
		faceLayout = (FrameLayout) findViewById(R.id.user_info_modify_faceLayout);
		faceLayout.setOnClickListener(this);

		// The avatar menu popup is built once here. Its dismiss callback hides the dimming overlay
		// that onClick shows alongside it.
		window = new MenuPopWindowUtils().getUPImagePopupWindow(intance);
		window.setOnDismissListener(this);
		canvers = (RelativeLayout) findViewById(R.id.pop_canvers);
		canvers.setOnClickListener(this);

		faceImg = (ImageView) findViewById(R.id.user_info_modify_faceImg);
		findViewById(R.id.user_info_modify_accountLayout).setOnClickListener(this);
		findViewById(R.id.user_info_modify_nicknameLayout).setOnClickListener(this);
		findViewById(R.id.user_info_modify_sexLayout).setOnClickListener(this);
		findViewById(R.id.user_info_modify_phoneLayout).setOnClickListener(this);
		findViewById(R.id.user_info_modify_pwdLayout).setOnClickListener(this);

		liziAcountTV = (TextView) findViewById(R.id.user_info_modify_accountText);
		nameTV = (TextView) findViewById(R.id.user_info_modify_nicknameText);
		sexTV = (TextView) findViewById(R.id.user_info_modify_sexText);
		phoneTV = (TextView) findViewById(R.id.user_info_modify_phoneText);

		if (shaUtils == null)
		{
			shaUtils = new SharedPreferenceUtils(intance);
		}
        if (loginServiceUtil == null) {
            // The login helper reports back through mHandler, which is where the logout success
            // and failure cases are handled.
            loginServiceUtil = new TrainOnlineLoginUtils(intance, mHandler);
        }
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. RESULT_OK covers image picking and
		// cropping, while the two custom codes carry results from the name and sex screens.
		switch (resultCode)
		{
			case RESULT_OK:
				// Any successful result other than the crop result is a freshly picked or captured
				// image, which is passed on to the crop step. When the crop returns, the cropped
				// file is shown as a rounded image and uploaded.
				if (requestCode != TDevice.REQUEST_CROP)
				{
					TDevice.openImageCrop(this, TDevice.getReturnImagePath(requestCode, resultCode, data, this));
				}
				else
				{
					userHead = new File(TDevice.getCurrCropPath());
					faceImg.setImageDrawable(new RoundedBitmapDisplayer2.RoundedDrawable(BitmapFactory.decodeFile(TDevice.getCurrCropPath()), 0));
					upLoadUserFace();
				}
				break;
			case USER_MODIFYNAME_SUCCESS:
				nameTV.setText(data.getStringExtra("namenew"));
				shaUtils.saveStringValue("userinfo", "nickname", data.getStringExtra("namenew"));
				break;
			case USER_MODIFYSEX_SUCCESS:
				sexTV.setText(data.getStringExtra("sexnew"));
				shaUtils.saveStringValue("userinfo", "sexStr", data.getStringExtra("sexnew"));
				break;

		}
	}

	/**
	 * 上传用户头像
	 */
	private void upLoadUserFace()
	{
		// The old URL is read before the preference is overwritten just below, so the upload call
		// still receives the previous avatar.
		String oldUserHeader = shaUtils.getValue("userinfo", "faceurl", "");
		String oldPath = TDevice.getCurrCropPath();
		String savePath = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/trainapp/img/").getAbsolutePath() + File.separator
				+ new File(oldPath).getName();
		shaUtils.saveStringValue("userinfo", "faceurl", "file://"+savePath);
		BitmapUtil.chatImageZoom(oldPath, savePath);

		TrainOnlineUserUtils user = new TrainOnlineUserUtils(this, mHandler);
		File file = new File(savePath);
		user.upLoadUserFace(file, oldUserHeader);
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every case is wrapped in this try, so a failure in one outcome is only logged and
			// never reaches the looper.
			try
			{
				Intent i = new Intent();
				switch (msg.what)
				{
                    // 退出登录成功
                    case 93 :
                        try {
                            // After the server logout succeeds, the socket is told as well. The
                            // bound service is used when it is connected; otherwise the same
                            // request goes out as a broadcast.
                            cancelWaitingDialog();
                            isLogin=false;
                            if (boundService != null) {
                                boundService.sendMessage(GetUserInfo.getSocketLogoutReq(TrainOnlineUserInfoModifyActivity.this, phoneStr));
                            } else {
                                Intent brocastIntent = new Intent();
                                brocastIntent.setAction("com.quatelor.train.socket.ACTION_SENDSOCKET");
                                brocastIntent.putExtra("socket_state", "login");
                                brocastIntent.putExtra("login", GetUserInfo.getSocketLogoutReq(TrainOnlineUserInfoModifyActivity.this, phoneStr));
                                sendBroadcast(brocastIntent);
                            }

                            UserActionGame userActionGame = new UserActionGame();
                            userActionGame.setType("702");
                            userActionGame.setPid("0");
                            userActionGame.setPageurl("/member/outlogin");
                            UserActionUtil.sendUserActionGame(intance, userActionGame, 5);
                            // Stored data is cleared before TaskListActivity and the me fragment
                            // are refreshed, so they reload in the signed-out state.
                            clearData();
                            if (getIntent().getStringExtra("actionpage") != null
                                    && "taskList".equals(getIntent().getStringExtra("actionpage")) && TaskListActivity.intance != null) {
                                TaskListActivity.intance.reloadData();
                            }
                            if(TrainOnMeNewFragment.instance!=null){
                                TrainOnMeNewFragment.instance.exitLogin();
                            }
                            shaUtils.saveBooleanValue("userinfo", "needShowWelcomeDialog", true);
                            // Re-enables the button that the confirm listener disabled when the
                            // logout request was sent.
                            logoutBtn.setClickable(true);
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // 退出登录失败
                    case 94 :
                        try {
                            cancelWaitingDialog();
                            // On failure the user stays signed in and the button is usable again.
                            logoutBtn.setClickable(true);
                            isLogin=true;
                            Toast.makeText(intance, "当前网络不通畅,请稍后再试",
                                    Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
					case USER_UPLOADFACE_SUCCESS :
						Toast.makeText(intance, "上传头像成功", Toast.LENGTH_SHORT).show();
						i = new Intent();
						TrainOnMeNewFragment.isRefuse=1;
						i.setAction("com.quatelor.train.app.activity.lzonline.mine");
						i.putExtra("userlogin", 3);
						String mString = (String) msg.obj;
						if (mString != null)
						{
							try
							{
								JSONObject object = new JSONObject(mString);
								String face = object.getString("face");
								i.putExtra("faceurl", face);
								shaUtils.saveStringValue("userinfo", "faceurl", face);

							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						sendBroadcast(i);
						break;
					case USER_UPLOADFACE_FAILT :
						Toast.makeText(intance, "上传头像失败", Toast.LENGTH_SHORT).show();
						break;
					case USER_UPLOADFACE_WRONGTYPE :
						Toast.makeText(intance, "上传头像不是允许的类型！", Toast.LENGTH_SHORT).show();
						break;
					case USER_UPLOADFACE_TOOLARGE :
						Toast.makeText(intance, "上传头像文件太大！", Toast.LENGTH_SHORT).show();
						break;
					case USER_UPLOADFACE_WRONGMOVE :
						Toast.makeText(intance, "上传头像文件移动出错！", Toast.LENGTH_SHORT).show();
						break;
					case USER_UPLOADFACE_DISMISS :
						Toast.makeText(intance, "上传头像文件不存在", Toast.LENGTH_SHORT).show();
						break;

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onDismiss()
	{
		// Hides the dimming overlay whenever the avatar popup closes, whether by a menu choice or
		// by a tap on the overlay.
		canvers.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The "mine" broadcast is sent on every close. The userlogin 0 extra is added only after a
		// successful logout.
		Intent i = new Intent();
		i.setAction("com.quatelor.train.app.activity.lzonline.mine");
		if (!isLogin)
		{
			i.putExtra("userlogin", 0);
		}
		sendBroadcast(i);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports a page view each time the screen comes to the front, including when returning
		// from the edit screens.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/center");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);

	}

	@Override
	public void onClick(View v)
	{
		GetUserInfo getUserInfo = new GetUserInfo();
		DialogUtils dialogUtils = new DialogUtils(this);
		Intent i = new Intent();
		switch (v.getId())
		{
			case R.id.user_info_modify_faceLayout :
                // A navigation bar taller than 10 pixels would cover the bottom of the popup, so
                // the popup is lifted by 50dp in that case.
                int h = getVirtualBarHeigh();
                if (h > 10) {
                    window.showAtLocation(faceLayout, Gravity.BOTTOM, 0, dp2Px(50));
                } else {
                    window.showAtLocation(faceLayout, Gravity.BOTTOM, 0, 0);
                }

                canvers.setVisibility(View.VISIBLE);
				break;
			case R.id.user_info_modify_nicknameLayout :
				boolean isnet = getUserInfo.checkNet(intance);
				if (isnet)
				{
					// The extras are put twice. The later puts win, so usersex carries the sex
					// label as currently shown rather than the sexStr value read at start.
					i.putExtra("usersex", sexStr);
					i.putExtra("nickname", nickName);
					i.setClass(intance, TrainOnlineModifyNameActivity.class);
					i.putExtra("usersex", sexTV.getText().toString());
					i.putExtra("nickname", nickName);
					startActivity(i);
				}
				else
				{
					// With no network, the name, sex and password rows only show a dialog that
					// reports its buttons to mHandler. No edit screen opens.
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}
				break;
			case R.id.user_info_modify_sexLayout :
				isnet = getUserInfo.checkNet(intance);
				if (isnet)
				{
					i.setClass(intance, TrainOnlineSexActivity.class);
					i.putExtra("usersex", sexTV.getText().toString());
					i.putExtra("nickname", nickName);
					startActivity(i);
				}
				else
				{
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}
				break;
			case R.id.user_info_modify_phoneLayout :
				ShowMessage.showToast(intance, "暂不支持修改手机");
				break;
			case R.id.user_info_modify_pwdLayout :
				isnet = getUserInfo.checkNet(intance);
				if (isnet)
				{
					// The forgot-password screen is reused for changing the password. modify=1 and
					// the title and hint extras set it up for that use.
					Intent intent = new Intent(intance, TrainOnlineForgetPassActivity.class);
					intent.putExtra("titleStr", "账号密码");
					intent.putExtra("hintStr", "请输入你要找回的手机号");
					intent.putExtra("modify", 1);
					startActivity(intent);
				}
				else
				{
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}
				break;
			case R.id.user_info_modify_logout :
				// Logout needs confirmation. On confirm, a waiting dialog is shown and the request
				// is sent. The button stays disabled until mHandler handles the success or failure
				// case.
				dialog = new DialogUtils().getConfigDialog(this, "是否要退出登录",
						new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showWaitingDialog(TrainOnlineUserInfoModifyActivity.this, false);
                                loginServiceUtil.logout(phoneStr);
                                logoutBtn.setClickable(false);
                                dialog.dismiss();
                            }
                        });
				break;
			case R.id.pop_canvers :
				if (window.isShowing())
				{
					window.dismiss();
				}
				break;
			case R.id.trainonline_uiBackBtn :
				intance.finish();
				break;
		}

	}

	public void saveNickName(String str)
	{
		// Called from outside this class. The preference, this screen's label and the me
		// fragment's name are all updated together.
		shaUtils.saveStringValue("userinfo", "nickname", str);
		// The name and sex screens are handed nickName, and the sex screen sends it back.
		nickName = str;
		if(TrainOnMeNewFragment.instance!=null){
			TrainOnMeNewFragment.instance.updateName(str);
		}
		nameTV.setText(str);
	}

	public void saveSex(String str)
	{
		// Only the preference and the label change here. sexStr keeps the value read in initData.
		shaUtils.saveStringValue("userinfo", "sexStr", str);
		sexTV.setText(str);
	}

	Button logoutBtn;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// When connected, the logout handler sends the socket logout directly through this binder.
		// While it is null, the handler falls back to a broadcast.
		boundService = (TrainOnlineMessageService.MessageBoundService) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		boundService = null;
	}

	private TrainOnlineMessageService.MessageBoundService boundService;

	private int dp2Px(float dp)
	{
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 50dp at density
		// 3.0 gives 150.5, which becomes 150.
		return (int) (dp * scale + 0.5f);
	}

    /**
     * 获取虚拟导航栏高度
     */
    public int getVirtualBarHeigh() {
        // Stays 0 if the reflective call throws, which makes onClick use the unshifted popup
        // position.
        int vh = 0;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vh;
    }
}
