/*
 * Shows the user's profile page: name, avatar, points, rebate balances, coupons, and buttons that
 * open further screens or the login screen. Profile fields live in the "userinfo" shared
 * preferences. onResume reads the stored phone number there. When it is empty, the page switches
 * to the logged-out look; otherwise helper classes built with mHandler are asked for rebates,
 * coupons and user details. The handler's cases parse the JSON replies, store fields and update
 * views, while a broadcast receiver reacts to login, logout and avatar changes. The static
 * isRefuse value chooses between reloading from preferences and requesting fresh details on
 * resume, and most taps also send an action report.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.activity.util.TrainOnlineUserUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.PreferenceUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.view.RoundImageView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrainOnMeNewFragment extends Fragment implements View.OnClickListener {
	

	/**
	 * Values for Message.what; the handler's switch picks its branch from these and from the
	 * literal codes 30, 95, 132 and 148.
	 */
	public static final int USER_GETINFOR_SUCCESS=2;
	
	public static final int SHOW_DAYSIGN=3;	
	
	public static final int MYCOUPON_SUCCESS = 4;
	
	public static final int MYCOUPON_FAILT = 5;
	
	public static final int USER_CHECKSTATUS_FAILT=-1;
	
	public static final int USER_GETINFOR_FAILT=-2;
	
	public static final int USER_CHECKSTATUS_SUCCESS = 1;	
	
	/**
	 * Intent extra key read by the receiver; its int value selects the login branch.
	 */
	public static final String USER_LOGIN="userlogin";
	
	public static final String USER_MODIFY="usermodify";
	
	public static final int USER_SUCCESS=11;
	
	public static final int SHOW_MSG = 6;
	/**
	 * When false, sendActionsData sends no page reports, so onResume stays silent.
	 */
	public boolean isShow = true;

	private View mView;

	/**
	 * Static reference set in onCreateView to the fragment whose view was built most recently; it
	 * stays set after that view is gone.
	 */
	public static TrainOnMeNewFragment instance = null;
	
	/**
	 * Broadcast action the receiver is registered for in onAttach.
	 */
	public  final static String  TYPE_MINE="com.quatelor.train.app.activity.lzonline.mine";

	private TrainOnlineUserUtils mOnlineUserUtils;

	private Context mContext;
	
	private SharedPreferenceUtils shaUtils;
	public String phoneStr;
	public String accountStr;
	public String sexStr;
	public String nickName;
	public String passwd;
	public String points;
	public String couponStr;
	public String keepStr;
	private DialogUtils dialog;
	/**
	 * Shared across instances because it is static. initData sets 2 when no phone is stored, and
	 * onResume then reruns initData. The start value 1 is also set after a JSON error in saveData
	 * and before some screens open; with a phone stored, onResume then requests user details. 0 is
	 * set once profile data is shown and triggers neither.
	 */
	public static int isRefuse = 1;
	
	private Activity activity;
	
	public String faceUrl;
	private LinearLayout headLayout;
	private LinearLayout pointBtn;
	private RelativeLayout dailysign;
	private FrameLayout suggestion;
	private LinearLayout questionLayout;
	private TextView pointTV;
	
	private ImageView msg_newIV;
	
	
	private LinearLayout keepBtn;
	   
	/**
	 * Uses the looper of the thread that constructs the fragment, which has to be the main thread
	 * because every case touches views; the show and hide helpers post here, so their view changes
	 * run after the current call returns.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Opens the system settings screen; only API 10 and below use the wireless settings
			// action instead.
			case 30:
				Intent intent = null;
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				}
				startActivity(intent);
				break;
			// Only the stored login flag is cleared here;
			// the view is not reset.
			case USER_CHECKSTATUS_FAILT:
				PreferenceUtils.setPrefInt(mContext, "islogin", 0);
				break;
			// Only the points text and avatar are cleared.
			case USER_GETINFOR_FAILT:
				pointTV.setText("");
				headIV.setImageResource(R.drawable.icon_default_avatar_nor);
				break;
				
			// A reply with status 1 hands its data string to saveData; any parsing error is
			// printed, and views and preferences stay as they were.
			case 95:
				String result = (String) msg.obj;
				try {
					JSONObject loginObj = new JSONObject(result);
					int status = loginObj.getInt("status");
					if (1 == status) {
						saveData(loginObj.getString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			// Stores the two counts in preferences only, without touching the view; initData later
			// reads them into couponStr and keepStr.
			case 132:
				String data = (String) msg.obj;
				
				try {

					JSONObject dataObj = new JSONObject(data);
					int status = dataObj.getInt("status");

					if (1 == status) {
						JSONObject obj = new JSONObject(dataObj.getString("data"));
						
						// contains tests the raw reply text, while getString still needs the key
						// inside data; a JSONException from the condition reaches the outer catch.
						// Values that are empty or read as the text null leave the stored count
						// unchanged.
						if (data.contains("merchantcount")) {
							if (obj.getString("merchantcount") == null
									|| "".equals(obj.getString("merchantcount"))
									|| "null".equals(obj.getString("merchantcount"))) {
								
							} else {
								try {
									shaUtils.saveStringValue("userinfo", "merchantcount", obj
											.getString("merchantcount"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						if (data.contains("collectcount")) {
							if (obj.getString("collectcount") == null
									|| "".equals(obj.getString("collectcount"))
									|| "null".equals(obj.getString("collectcount"))) {
								
							} else {
								try {
									shaUtils.saveStringValue("userinfo", "collectcount", obj
											.getString("collectcount"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Fills the three rebate figures from a JSON reply; each figure falls back to 0.00
			// when its key is absent, empty or null.
			case 148:
				String rebateData = (String) msg.obj;
				try {
					
					JSONObject dataObj = new JSONObject(rebateData);
					int status = dataObj.getInt("status");
					TextView balancetextView=(TextView) mView.findViewById(R.id.mine_balancetext);
					TextView availabletextView =(TextView) mView.findViewById(R.id.mine_available_text);
					TextView unavailabletextView =(TextView) mView.findViewById(R.id.mine_unavailable_text);
					if (1 == status) {
						JSONObject obj = new JSONObject(dataObj
								.getString("data"));
						// Always two decimals with at least one integer digit: 12.5 becomes 12.50,
						// 0.456 becomes 0.46, and 3 becomes 3.00.
						DecimalFormat df=new DecimalFormat("######0.00"); 
						if (rebateData.contains("availableRebate")) {
							if (obj.getString("availableRebate") == null
									|| "".equals(obj.getString("availableRebate"))
									|| "null".equals(obj.getString("availableRebate"))) {
								balancetextView.setText("0.00");
							} else {
								
									// parseDouble throws NumberFormatException on non-numeric
									// text; the outer catch then skips the later figures and the
									// icon change below.
									balancetextView.setText(df.format(Double.parseDouble(obj
											.getString("availableRebate"))));
								
							}
						}else {
							balancetextView.setText("0.00");
						}
						if (rebateData.contains("allRebate")) {
							if (obj.getString("allRebate") == null
									|| "".equals(obj.getString("allRebate"))
									|| "null".equals(obj.getString("allRebate"))) {
								availabletextView.setText("0.00");
							} else {
								
									availabletextView.setText(df.format(Double.parseDouble(obj
											.getString("allRebate"))));
								
							}
						}else {
							availabletextView.setText("0.00");
						}
						if (rebateData.contains("waitRebate")) {
							if (obj.getString("waitRebate") == null
									|| "".equals(obj.getString("waitRebate"))
									|| "null".equals(obj.getString("waitRebate"))) {
								unavailabletextView.setText("0.00");
							} else {
								    unavailabletextView.setText(df.format(Double.parseDouble(obj
											.getString("waitRebate"))));
								
							}
						}else {
							unavailabletextView.setText("0.00");
						}
					}else {
						// Any status other than 1 zeroes all three figures.
						balancetextView.setText("0.00");
						availabletextView.setText("0.00");
						unavailabletextView.setText("0.00");
					}
					// Runs after both status branches and sets the coloured withdraw icon, which
					// recorverUnLogin replaces with the grey one.
					ImageView getbalanceIV = (ImageView) mView.findViewById(R.id.mine_getbalanceIV);
					getbalanceIV.setImageResource(R.drawable.icon_qutixian_nor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// arg1 of 0 gives the unsigned style, and any other value gives the signed style. Both
			// make the button visible, so the showDaySign posted by recorverUnLogin turns the
			// button back on after that method hid it.
			case SHOW_DAYSIGN:
				
				int type = msg.arg1;
				
				TextView signTV = (TextView) mView.findViewById(R.id.mine_signTV);
				RelativeLayout trme_signBtn=(RelativeLayout) mView.findViewById(R.id.trme_signBtn);
				trme_signBtn.setVisibility(View.VISIBLE);
				if (type==0) {
					trme_signBtn.setBackgroundResource(R.drawable.me_unsign_shape);
					signTV.setText("每日签到");
					signTV.setTextColor(Color.rgb(8, 8, 8));
				}else {
					trme_signBtn.setBackgroundResource(R.drawable.me_sign_shape);
					signTV.setText("已签到");
					signTV.setTextColor(Color.rgb(255, 255, 255));
				}
				
				break;
			// Shows the coupon section with a count label and one row per coupon in the data
			// array.
			case MYCOUPON_SUCCESS:
				String couponStr = (String) msg.obj;
				try {

					JSONObject obj = new JSONObject(couponStr);
					int status = obj.getInt("status");
					if (1 == status) {
						JSONArray dataAry = new JSONArray(obj.getString("data"));
						
						// An empty array returns before any view change, so the coupon section
						// keeps its previous visibility and rows.
						if (dataAry==null || dataAry.length()<=0) {
							return;
						}
						
						LinearLayout couponLayout = (LinearLayout) mView.findViewById(R.id.trme_couponLayout);
						couponLayout.setVisibility(View.VISIBLE);
						
						TextView trme_couponTV=(TextView) mView.findViewById(R.id.trme_couponTV);
						// Three coupons give the label (3)张.
						trme_couponTV.setText("("+dataAry.length()+")"+"张");
						
						showCoupon(dataAry);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				
				
			// A failed coupon request only sends an action report of type 107 with mode 6; the
			// coupon section is left as it is.
			case MYCOUPON_FAILT:
				
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("107");
				userActionGame.setPid("0");
				userActionGame.setPageurl("/mine/index");
				
				if (TrainOnMainNewFragment.instance!=null) {
					
					userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
					userActionGame.setLocation(TrainOnMainNewFragment.instance.location);					
				}
				
				
				UserActionUtil.sendUserActionGame(activity, userActionGame,6);
				
				
				break;
			
			// arg1 of 0 shows the new-message badge; any other value hides it.
			case SHOW_MSG:
				int ty = msg.arg1;
				
				if (ty == 0) {
					
					msg_newIV.setVisibility(View.VISIBLE);
					
				}else {
					msg_newIV.setVisibility(View.GONE);

				}
				
				
				break;
			default:
				break;
			}
		};
	};
    /**
     * Handles broadcasts sent with the TYPE_MINE action; the USER_LOGIN extra selects logout (0),
     * login (1) or avatar reload (3).
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing extra defaults to 10, which falls to default and does nothing.
			int login = intent.getIntExtra(USER_LOGIN, 10);
			switch (login) {
			case 0:
				PreferenceUtils.setPrefInt(mContext, "islogin", 0);
				// Logout clears the login flag and resets the page to the logged-out look at once,
				// without waiting for onResume.
				recorverUnLogin();
				break;
			case 1:
				PreferenceUtils.setPrefInt(mContext, "islogin", 1);
				// Login only sets the flag and requests user details; the page is filled when the
				// reply arrives through the handler.
				mOnlineUserUtils.getUserInformation();
				break;
			case 3:
				ImageLoader il = ImageLoader.getInstance(mContext);
				// Loads the avatar from the broadcast's faceurl extra without storing it; the
				// default avatar stays until loading succeeds.
				il.load(headIV, intent.getStringExtra("faceurl"), R.drawable.icon_default_avatar_nor, "1", true);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent; the fragment manager attaches the returned view.
		mView = inflater.inflate(R.layout.train_minenew, null);
		// Below API 21 the title bar height is forced to 126 dp, converted to pixels by dp2Px.
		if (Build.VERSION.SDK_INT < 21) {
			RelativeLayout titleLayout = (RelativeLayout) mView.findViewById(R.id.minenew_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = dp2Px(126);			
			titleLayout.setLayoutParams(params);
		}
		
		instance = this;
		// initView needs mContext, which onAttach sets before onCreateView runs.
		initView();
		return mView;
	}
	/**
	 * Rebuilds the coupon list from scratch on each successful reply, so repeated replies never
	 * pile up rows.
	 */
	private void showCoupon(JSONArray dataAry) {
		
		LinearLayout listLayout = (LinearLayout) mView.findViewById(R.id.trme_couponListLayout);
    	
		try {
			listLayout.removeAllViews();
			for (int i = 0; i < dataAry.length(); i++) {
					JSONObject jsonObject= (JSONObject) dataAry.get(i);
					
					// Each row is added before its texts are set; a missing key throws
					// JSONException, which ends the loop and keeps the rows added so far.
					LinearLayout itemLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.train_mine_coupou_item, null);
					listLayout.addView(itemLayout);
					
					TextView tv=(TextView) itemLayout.findViewById(R.id.trmep_priceitemTV);
					tv.setText(jsonObject.getString("amount"));
					
					
					TextView tv1=(TextView) itemLayout.findViewById(R.id.trmep_price_descitemTV);
					tv1.setText(jsonObject.getString("product_remark"));
					
					TextView tv2=(TextView) itemLayout.findViewById(R.id.trmep_titleitemTV);
					tv2.setText(jsonObject.getString("product_name"));
					
					TextView tv3=(TextView) itemLayout.findViewById(R.id.trmep_timeitemTV);
					tv3.setText(jsonObject.getString("product_time"));
					
             }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Keeps the activity as both context and reporting target, and starts listening for TYPE_MINE
	 * broadcasts, which onDestroy stops.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		this.activity = activity;
		IntentFilter filter=new IntentFilter(TYPE_MINE);
		// From API 33 the export flag is passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver!=null ) {
			// Unregisters through getActivity, so it relies on the fragment still being attached
			// when onDestroy runs.
			getActivity().unregisterReceiver(receiver);
		}

	}
	/**
	 * Fills the fields and the header views from stored preferences only, without any network
	 * request.
	 */
	private void initData() {
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		phoneStr = shaUtils
				.getValue("userinfo", "phoneStr", "");
		
		// With no stored phone, the page shows the logged-out look and isRefuse becomes 2, so the
		// next onResume calls initData again; the rest is skipped.
		if (phoneStr == null || "".equals(phoneStr)) {
			recorverUnLogin();
			phoneStr = "";
			isRefuse = 2;
			return;
		}
		accountStr = shaUtils.getValue("userinfo", "accounts",
				"");
		
		nickName = shaUtils
				.getValue("userinfo", "nickname", "");
		
		passwd = shaUtils
				.getValue("userinfo", "passwd", "");
		
		points = shaUtils
				.getValue("userinfo", "points", "");

		faceUrl = shaUtils
				.getValue("userinfo", "faceurl", "");
		
		couponStr = shaUtils
				.getValue("userinfo", "merchantcount", "");

		keepStr = shaUtils
				.getValue("userinfo", "collectcount", "");

		shaUtils.getValue("userinfo", "merchant", "");
		
		if (phoneStr != null && !"".equals(phoneStr)) {
			if (nickName == null || "".equals(nickName)) {
				nameTV.setText("设置昵称");
			} else {
				nameTV.setText(nickName);
			}
			// setFlags(0) replaces every paint flag, which removes the underline of the logged-out
			// prompt along with anti-aliasing.
			nameTV.getPaint().setFlags(0);
		}

		if (points == null || "".equals(points)) {
			pointTV.setText("");
		}else {
			// Stored points of 120 show as 积分：120.
			String pointStr="积分："+points;
			pointTV.setText(pointStr);
		}
		if (faceUrl==null || "".equals(faceUrl)) {
			headIV.setImageResource(R.drawable.icon_default_avatar_nor);
		}else {
			 ImageLoader il = ImageLoader.getInstance(mContext);
			 il.load(headIV, faceUrl, R.drawable.icon_default_avatar_nor, "1", true);
		}
		
		// Marks the profile as shown, so onResume neither reloads it nor requests details.
		isRefuse = 0;
	}
	
	/**
	 * Writes the fields of a user-details JSON object into the "userinfo" preferences and updates
	 * the name, points and avatar views from them.
	 */
	private void saveData(String jsonStr){
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		try {
			
			// Shows the points row, sign button and name icon that recorverUnLogin hid; this runs
			// before parsing, so they stay visible even if parsing then fails.
			LinearLayout mypointLayout = (LinearLayout) mView.findViewById(R.id.trme_mypointLayout);
			mypointLayout.setVisibility(View.VISIBLE);
			
			RelativeLayout signBtn = (RelativeLayout) mView.findViewById(R.id.trme_signBtn);
			signBtn.setVisibility(View.VISIBLE);
			
			ImageView nameIV = (ImageView) mView.findViewById(R.id.trme_nameIV);
			nameIV.setVisibility(View.VISIBLE);
			
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Each field follows the same rule. The raw text must contain the key, and the value
			// must not be empty or read as null; only then is it stored. getString on an absent
			// key throws and ends the method in the catch, leaving later fields unstored.
			if (jsonStr.contains("guid")) {
				if (jsonObject.getString("guid") == null
						|| "".equals(jsonObject.getString("guid"))
						|| "null".equals(jsonObject.getString("guid"))) {
					
				} else {
					shaUtils.saveStringValue("userinfo", "guid",
							 jsonObject.getString("guid"));
				}
			}			
			if (jsonStr.contains("phoneno")) {
				if (jsonObject.getString("phoneno") == null
						|| "".equals(jsonObject.getString("phoneno"))
						|| "null".equals(jsonObject.getString("phoneno"))) {
					
				} else {
					// Stored under phoneStr, the key that onResume, initData and the refresh
					// methods test to decide whether a user is logged in.
					shaUtils.saveStringValue("userinfo", "phoneStr",
							jsonObject.getString("phoneno"));
					phoneStr = jsonObject.getString("phoneno");
				}
			}
			

			if (jsonStr.contains("points")) {
				if (jsonObject.getString("points") == null
						|| "".equals(jsonObject.getString("points"))
						|| "null".equals(jsonObject.getString("points"))) {
					
				} else {
					shaUtils.saveStringValue("userinfo", "points",
							 jsonObject.getString("points"));
					points = jsonObject.getString("points");
				}
			}
			if (jsonStr.contains("face")) {
				if (jsonObject.getString("face") == null
						|| "".equals(jsonObject.getString("face"))
						|| "null".equals(jsonObject.getString("face"))) {
					
				} else {
					// Saved as faceurl for initData and loaded into the avatar right away.
					shaUtils.saveStringValue("userinfo", "faceurl",jsonObject.getString("face"));
                 String str=jsonObject.getString("face");
					 ImageLoader il = ImageLoader.getInstance(mContext);
					 il.load(headIV, str, R.drawable.icon_default_avatar_nor, "1", true);

				}
			}
			if (jsonStr.contains("sex")) {
				if (jsonObject.getString("sex") == null || "".equals(jsonObject.getString("sex")) || "null".equals(jsonObject.getString("sex"))) {
					
				} else {
					shaUtils.saveStringValue("userinfo", "sexStr", jsonObject.getString("sex"));
				}
			}
			if (jsonStr.contains("lzid")) {
				if (jsonObject.getString("lzid") == null
						|| "".equals(jsonObject.getString("lzid"))
						|| "null".equals(jsonObject.getString("lzid"))) {
					
				} else {
					
					shaUtils.saveStringValue("userinfo", "lzid",
							jsonObject.getString("lzid"));
				}
			}
			// A missing or blank nickname clears the field, so the name falls back to the prompt
			// below, but the stored nickname is kept.
			if (jsonStr.contains("nickname")) {
				if (jsonObject.getString("nickname") == null
						|| "".equals(jsonObject.getString("nickname"))
						|| "null".equals(jsonObject.getString("nickname"))) {
					nickName = "";
				} else {
					shaUtils.saveStringValue("userinfo", "nickname",jsonObject.getString("nickname"));
					nickName = jsonObject.getString("nickname");
				}
			} else {
				nickName = "";
			}
			
			// merchant holds a nested JSON object. Only ismerchant equal to 1 stores flag 1 plus
			// five merchant details; every other case, including a missing key, stores 0 and
			// leaves any earlier details in place.
			if (jsonStr.contains("merchant")) {
				if (jsonObject.getString("merchant") == null
						|| "".equals(jsonObject.getString("merchant"))
						|| "null".equals(jsonObject.getString("merchant"))) {
					shaUtils.saveStringValue("userinfo", "merchant", "0");
				} else {
					JSONObject merObj = new JSONObject(jsonObject
							.getString("merchant"));
					if ("1".equals(merObj.getString("ismerchant"))) {
						shaUtils.saveStringValue("userinfo", "merchant", "1");
						shaUtils.saveStringValue("userinfo", "merchantheader",
								merObj.getString("header"));
						shaUtils.saveStringValue("userinfo", "merchantname",
								merObj.getString("name"));
						shaUtils.saveStringValue("userinfo", "merchantaddr",
								merObj.getString("address"));
						shaUtils.saveStringValue("userinfo", "merchantstar",
								merObj.getString("star"));
						shaUtils.saveStringValue("userinfo", "merchantid",
								merObj.getString("id"));
					} else {
						shaUtils.saveStringValue("userinfo", "merchant", "0");
					}
				}
			} else {
				shaUtils.saveStringValue("userinfo", "merchant", "0");
			}		
					
			// Shows the nickname, or the set-nickname prompt when only a phone is known; with
			// neither, the text stays as it was.
			if (nickName!=null && !"".equals(nickName)) {
					
					nameTV.setText(nickName);
			}else if (phoneStr!=null && !"".equals(phoneStr)) {
				nameTV.setText("设置昵称");
			}
			nameTV.getPaint().setFlags(0);			
			// Blank points leave the previous points text in place rather than clearing it.
			if (points!=null && !"".equals(points)) {
				String pointStr="积分："+points;
				pointTV.setText(pointStr);
			}

			isRefuse = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			// A parsing failure sets 1, so the next onResume asks for user details again.
			isRefuse = 1;
		}
	}

	/**
	 * Runs each time the page returns to the foreground. It resets the page or refreshes rebates
	 * and coupons, then acts on isRefuse and finally sends the page reports.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		
		if (phoneStr == null || "".equals(phoneStr)) {
			recorverUnLogin();
		}else {
			refuseUserCollect();
		}
		
		
		  // isRefuse reflects earlier calls on any instance; 2 reloads from preferences, and 1
		  // with a phone requests fresh details.
		  if (isRefuse == 2) {
				initData();
			} else if (isRefuse == 1 && !"".equals(phoneStr)) {
				mOnlineUserUtils.getUserInformation();
			}
		  sendActionsData();
	}

	  /**
	   * Sends a page report with type and pid 0, followed by a page-time report, both with mode 5.
	   */
	  public void sendActionsData() {

			if (isShow) {
				sendAction("0", "0");
				sendUserActionTime();

			}
		}
	/**
	 * Rereads the stored phone itself, so it gives the right result when called from outside
	 * onResume as well.
	 */
	public void refuseUserCollect(){
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		if (phoneStr == null || "".equals(phoneStr)) {
			recorverUnLogin();			
		}else {
			
			CashUtil cashUtil = new CashUtil(mContext, mHandler);
			// Both requests get mHandler, and the coupon request names MYCOUPON_SUCCESS and
			// MYCOUPON_FAILT as its reply codes.
			cashUtil.getRebate();
			
			mOnlineUserUtils.getMycoupon(MYCOUPON_SUCCESS, MYCOUPON_FAILT);
		}
		
	}
	/**
	 * Does what refuseUserCollect does and also requests user details.
	 */
	public void refuseInformation() {
		
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		phoneStr = shaUtils.getValue("userinfo", "phoneStr", "");
		if (phoneStr == null || "".equals(phoneStr)) {
			recorverUnLogin();			
		}else {
			
			mOnlineUserUtils.getUserInformation();
			mOnlineUserUtils.getMycoupon(MYCOUPON_SUCCESS, MYCOUPON_FAILT);
			CashUtil cashUtil = new CashUtil(mContext, mHandler);
			cashUtil.getRebate();
			// Asks the main fragment to run initLoc only when that fragment exists and already
			// holds a non-empty location.
			if (TrainOnMainNewFragment.instance!=null) {
				if (TrainOnMainNewFragment.instance.location!=null && !"".equals(TrainOnMainNewFragment.instance.location)) {
					
					TrainOnMainNewFragment.instance.initLoc();
				}				
			}			
		}
	}
	
	
	/**
	 * Sets the name text only; the stored nickname is not changed.
	 */
	public void updateName(String name){
		nameTV.setText(name);
	}
	private RoundImageView headIV;
	
	private TextView nameTV;
	
	private FrameLayout msgBtn;
	private LinearLayout orderBtn;
	private RelativeLayout setBtn;
	/**
	 * Binds views and click listeners and creates the dialog and user helpers, then sets the name
	 * area from stored preferences.
	 */
	private void initView() {
		
		dialog = new DialogUtils(mContext);
		// Built with mHandler so the helper's coupon replies reach the MYCOUPON cases above.
		mOnlineUserUtils = new TrainOnlineUserUtils(mContext, mHandler);
		headIV = (RoundImageView) mView.findViewById(R.id.trme_headIV);
		nameTV = (TextView) mView.findViewById(R.id.trme_nameTV);
		headLayout = (LinearLayout) mView.findViewById(R.id.trme_headLayout);
		pointBtn = (LinearLayout) mView.findViewById(R.id.trme_pointBtn);
		dailysign = (RelativeLayout) mView.findViewById(R.id.trme_signBtn);
		suggestion = (FrameLayout) mView.findViewById(R.id.trme_suggestBtn);
		questionLayout = (LinearLayout) mView.findViewById(R.id.trme_questBtn);
		
		pointTV = (TextView) mView.findViewById(R.id.trme_mypointTV);
		keepBtn = (LinearLayout) mView.findViewById(R.id.trme_keepBtn);
		keepBtn.setOnClickListener(this);
		msg_newIV = (ImageView) mView.findViewById(R.id.trme_newmsgIV);
		
		
		setBtn = (RelativeLayout) mView.findViewById(R.id.trme_setBtn);
		setBtn.setOnClickListener(this);
		msgBtn = (FrameLayout) mView.findViewById(R.id.trme_msgBtn);
		msgBtn.setOnClickListener(this);
		orderBtn = (LinearLayout) mView.findViewById(R.id.trme_orderBtn);
		
		LinearLayout modifyNameBtn = (LinearLayout) mView.findViewById(R.id.trme_modifyNameBtn);
		modifyNameBtn.setOnClickListener(this);
		
		( (TextView) mView.findViewById(R.id.mine_available_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_totalbalance_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_unavailable_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_pending_order_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_return_order_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_invalid_order_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.mine_rebates_tv)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.trme_pointTV)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.trme_keepTV)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.trme_orderTV)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.trme_suggestTV)).setTextColor(Color.argb(200, 45, 45, 45));
		( (TextView) mView.findViewById(R.id.trme_questTV)).setTextColor(Color.argb(200, 45, 45, 45));
		// The labels set above use grey 45 at alpha 200, roughly 78 percent opacity.
		LinearLayout getBalanceBtn= (LinearLayout) mView.findViewById(R.id.mine_getbalanceBtn);
		getBalanceBtn.setOnClickListener(this);	
		LinearLayout pendingOrderBtn= (LinearLayout) mView.findViewById(R.id.mine_pending_orderBtn);
		pendingOrderBtn.setOnClickListener(this);
		LinearLayout returnOrderBtn= (LinearLayout) mView.findViewById(R.id.mine_return_orderBtn);
		returnOrderBtn.setOnClickListener(this);
		LinearLayout invalidOrderBtn= (LinearLayout) mView.findViewById(R.id.mine_invalid_orderBtn);
		invalidOrderBtn.setOnClickListener(this);
		LinearLayout myRebateBtn= (LinearLayout) mView.findViewById(R.id.mine_myrebateBtn);
		myRebateBtn.setOnClickListener(this);
		mView.findViewById(R.id.mine_storeBtn).setOnClickListener(this);
		mView.findViewById(R.id.trainon_mine_couponBtn).setOnClickListener(this);
		
		headLayout.setOnClickListener(this);
		dailysign.setOnClickListener(this);
		pointBtn.setOnClickListener(this);

		dailysign.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}
		phoneStr = shaUtils.getValue("userinfo", "phoneStr",
				"");

		// With no stored phone, the unsigned sign style is posted and the name is underlined;
		// otherwise the nickname or the set-nickname prompt is shown without underline.
		if (phoneStr == null || "".equals(phoneStr)) {
			
			showDaySign();
			nameTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}else {
			String nicks=shaUtils.getValue("userinfo", "nickname",
					"");
			if (nicks==null || "".equals(nicks)) {
				nameTV.setText("设置昵称");
			}else {
				
				nameTV.setText(nicks);
			}	
			nameTV.getPaint().setFlags(0);
		}

	}
	/**
	 * Puts the page into its logged-out state: clears the login flag, resets the name, avatar,
	 * points and rebate figures to defaults, and hides the logged-in sections.
	 */
	protected void recorverUnLogin() {
		PreferenceUtils.setPrefInt(mContext, "islogin", 0);
		nameTV.setText(mContext.getResources().getString(R.string.user_info_mine_loginorregister));
		// The underline flag replaces every other flag, so anti-aliasing is set again right after.
		nameTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		nameTV.getPaint().setAntiAlias(true);
		headIV.setImageResource(R.drawable.icon_default_avatar_nor);
		pointTV.setText("");
		
		((TextView) mView.findViewById(R.id.mine_balancetext)).setText("0");
		((TextView) mView.findViewById(R.id.mine_available_text)).setText("0");
		((TextView) mView.findViewById(R.id.mine_unavailable_text)).setText("0");
		LinearLayout mypointLayout = (LinearLayout) mView.findViewById(R.id.trme_mypointLayout);
		mypointLayout.setVisibility(View.GONE);
		RelativeLayout signBtn = (RelativeLayout) mView.findViewById(R.id.trme_signBtn);
		signBtn.setVisibility(View.GONE);
		ImageView nameIV = (ImageView) mView.findViewById(R.id.trme_nameIV);
		nameIV.setVisibility(View.GONE);
		ImageView getbalanceIV = (ImageView) mView.findViewById(R.id.mine_getbalanceIV);
		// The grey withdraw icon stands until a rebate reply sets the coloured one again.
		getbalanceIV.setImageResource(R.drawable.icon_qutixianhuise_nor);
		
		// Posted, not immediate, so after this method hides the sign button the handler makes it
		// visible again in the unsigned style.
		showDaySign();
		
		
		LinearLayout couponLayout = (LinearLayout) mView.findViewById(R.id.trme_couponLayout);
		couponLayout.setVisibility(View.GONE);
	}

	/**
	 * Before any navigation, checks the network. Most buttons open the login screen when phoneStr
	 * is empty, which it was when last read, and otherwise open their own screen; most also send
	 * an action report.
	 */
	@Override
	public void onClick(View v) {
		if (shaUtils == null) {
			shaUtils = new SharedPreferenceUtils(mContext);
		}

		GetUserInfo GetUserInfo = new GetUserInfo();
		boolean net_ok = GetUserInfo.checkNet(activity);
		// Offline taps only show the dialog with mHandler; no screen opens and no report is sent.
		if (net_ok == false && mHandler != null)
		{
			dialog.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
					mHandler);
		} else {
			Intent intent = new Intent();

			switch (v.getId()) {

			// Passes the shown balance and pending texts, so the cash screen receives whatever the
			// handler last wrote there, such as 12.50 or the logged-out 0.
			case R.id.mine_getbalanceBtn:
				if (phoneStr!=null && !"".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineCashActivity.class);
					intent.putExtra("balance", ((TextView)mView.findViewById(R.id.mine_balancetext)).getText().toString());
					intent.putExtra("unavailable", ((TextView)mView.findViewById(R.id.mine_unavailable_text)).getText().toString());
			
					mContext.startActivity(intent);
				}else {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}
				sendAction("401", "5");
				break;
			// The pending, return, invalid and rebate buttons all open the same screen, with
			// dataStatus 2, 1, 3 and 0.
			case R.id.mine_pending_orderBtn:			
				if (phoneStr!=null && !"".equals(phoneStr)) {
				intent.setClass(mContext, TrainOnlineMyRebateActivity.class);
				intent.putExtra("dataStatus", 2);
				
				mContext.startActivity(intent);
				}else {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}
				sendAction("402", "1");
				break;
			case R.id.mine_return_orderBtn:
				if (phoneStr!=null && !"".equals(phoneStr)) {
				intent.setClass(mContext, TrainOnlineMyRebateActivity.class);
				intent.putExtra("dataStatus", 1);
				
				mContext.startActivity(intent);
				}else {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}
				sendAction("402", "2");
				break;
			case R.id.mine_invalid_orderBtn:
				if (phoneStr!=null && !"".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineMyRebateActivity.class);
					intent.putExtra("dataStatus", 3);
				
					mContext.startActivity(intent);
					}else {
						intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
						mContext.startActivity(intent);
					}
					sendAction("402", "3");
				break;
			case R.id.mine_myrebateBtn:
				
				if (phoneStr!=null && !"".equals(phoneStr)) {
				intent.setClass(mContext, TrainOnlineMyRebateActivity.class);
				intent.putExtra("dataStatus", 0);
				mContext.startActivity(intent);
				}else {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}
				sendAction("402", "4");
				break;
				
			// The store and question buttons open their screens without checking login.
			case R.id.mine_storeBtn:
				intent.setClass(getActivity(), TrainOnStoreManagerActivity.class);
				startActivity(intent);
				break;
				
			case R.id.trme_setBtn:
				intent.setClass(getActivity(), TrainOnlineUserInfoSettingActivity.class);
				startActivity(intent);
				sendAction("401", "2");
				break;
				
			case R.id.trme_msgBtn:
				
				if (phoneStr!=null && !"".equals(phoneStr)) {

					intent.setClass(getActivity(), TrainOnMessageActivity.class);
					startActivity(intent);
				}else {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}				
				sendAction("401", "3");
				break;

			// Request code 15 is used both here and for the modify-name button.
			case R.id.trme_headLayout:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext,
							TrainOnlineAccountLoginActivity.class);
					startActivity(intent);
					
					sendAction("404", "0");
				} else {
					intent.setClass(mContext,
							TrainOnlineUserInfoModifyActivity.class);
					startActivityForResult(intent, 15);
				}
				break;
			case R.id.trme_modifyNameBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					sendAction("404", "0");
					intent.setClass(mContext,  TrainOnlineAccountLoginActivity.class);
					startActivity(intent);
				}else
				{					
					intent.setClass(mContext,
							TrainOnlineUserInfoModifyActivity.class);
				    startActivityForResult(intent, 15);
				}
				break;
			// Switches to the signed style and hides the message badge, both by posted messages;
			// isRefuse is set to 1 so the next onResume asks for fresh details.
			case R.id.trme_signBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				}else {
					hideDaySign();
					intent.setClass(mContext, TrainOnlineSignActivity.class);
					isRefuse = 1;
					mContext.startActivity(intent);
					hideMsgSign();
					
				}
				
				sendAction("401", "4");
				break;
			case R.id.trme_pointBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// The list screens get a relative path; collect and coupon add the phone
					// number as the username parameter.
					intent.setClass(mContext, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/points");
					isRefuse = 1;
					mContext.startActivity(intent);
				}
				
				sendAction("403", "1");
				break;
			case R.id.trme_keepBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					intent.setClass(mContext, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/collect?username="+phoneStr);
					intent.putExtra("title", "我的收藏");
					mContext.startActivity(intent);
				}
				
				sendAction("403", "2");
				break;
			case R.id.trme_orderBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					intent.setClass(mContext, TrainOnMyOrderActivity.class);
					isRefuse = 1;
					mContext.startActivity(intent);
				}
				
				sendAction("403", "3");
				break;
			case R.id.trme_suggestBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					intent.setClass(mContext, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/advice");
					mContext.startActivity(intent);
				}
			
				sendAction("403", "4");
				break;
			case R.id.trme_questBtn:
				intent.setClass(mContext, TrainOnlineListActivity.class);
				intent.putExtra("URL", "my/cquestion");
				mContext.startActivity(intent);
				sendAction("403", "5");
				break;
			// Unlike the other login-gated buttons, this one sends no action report.
			case R.id.trainon_mine_couponBtn:
				if (phoneStr == null || "".equals(phoneStr)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
				} else {
					intent.setClass(mContext, TrainOnlineListActivity.class);
					intent.putExtra("URL", "my/coupon?username="+phoneStr);
					intent.putExtra("title", "我的礼券");
					mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Re-runs initData; if the stored phone has already been cleared, this shows the logged-out
	 * page and sets isRefuse to 2.
	 */
	public void exitLogin() {
		initData();
	}

	/**
	 * Posts SHOW_DAYSIGN with arg1 1, so the signed style is applied on the handler's thread after
	 * the caller returns.
	 */
	public void hideDaySign() {
      Message msg=Message.obtain();
      msg.arg1=1;
      msg.what=SHOW_DAYSIGN;
      mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts SHOW_DAYSIGN with arg1 0 for the unsigned style.
	 */
	public void showDaySign(){
		 Message msg=Message.obtain();
	      msg.arg1=0;
	      msg.what=SHOW_DAYSIGN;
	      mHandler.sendMessage(msg);
	}
	/**
	 * Rounds to the nearest pixel: 126 dp at density 2.0 gives 252.5 and then 252; at density 1.5
	 * it gives 189.5 and then 189.
	 */
	private int dp2Px(float f) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (f * scale + 0.5f);
	}
	

	/**
	 * Posts SHOW_MSG with arg1 1, which hides the new-message badge; showMsgSign sends 0 to show
	 * it.
	 */
	public void hideMsgSign() {
	      Message msg=Message.obtain();
	      msg.arg1=1;
	      msg.what=SHOW_MSG;
	      mHandler.sendMessage(msg);
		}
		
		public void showMsgSign(){
			 Message msg=Message.obtain();
		      msg.arg1=0;
		      msg.what=SHOW_MSG;
		      mHandler.sendMessage(msg);
		}
		/**
		 * Sends only the page path, with no type, pid, app key or location, using mode 5.
		 */
		public void sendUserActionTime() {
			UserActionGame userActionGame = new UserActionGame();			
			userActionGame.setPageurl("/mine/index");
			
			UserActionUtil.sendUserActionGame(activity, userActionGame,5);
		}
	@Override
	public void onPause() {
		super.onPause();

	}
	/**
	 * Builds a report for this page with the given type and pid, adding the app key and location
	 * only when the main fragment instance exists, and sends it with mode 5.
	 */
	private void sendAction(String type,String pid) {
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType(type);
		userActionGame.setPid(pid);
		userActionGame.setPageurl("/mine/index");
		
		if (TrainOnMainNewFragment.instance!=null) {
			
			userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
			userActionGame.setLocation(TrainOnMainNewFragment.instance.location);					
		}
		
		
		UserActionUtil.sendUserActionGame(activity, userActionGame,5);
		
	}

	
   
}
