/*
 * Lists gold recharge price options and turns a chosen row or a typed amount into a payment order.
 * LiveVideoUtil is built with mHandler, and its price-list, amount and order requests are answered
 * through that handler's cases. A "pageto" extra of "main" switches pricing to the discounted
 * fields, shows the flow section and carries the chosen row's flow value into payment. An order
 * reply with an order number opens WXPayEntryActivity. The public static instance points at the
 * live activity between onCreate and onDestroy.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.game.adapter.GoldRechargeAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.view.GoldListView;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class GoldRechargeActivity extends Activity {
	
	// 视频直播的工具类
	private LiveVideoUtil lUtil;
	// 金币价格列表
	private GoldListView listView;
	// 列表
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	// 金币价格列表适配器
	private GoldRechargeAdapter adapter;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static GoldRechargeActivity instance = null;
	
	/**
	 * Flow value of the row chosen in "main" mode. It is cleared for other modes and for typed
	 * amounts, and sent to payment as the "flow" extra only in "main" mode.
	 */
	public String flow = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays 0 on Lollipop and later; older devices get 55dp and the title bar is resized to
		// it.
		int statusHigh = 0;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // LOLLIPOP
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window .getDecorView()
            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
           }
        else{
        	statusHigh = GetUserInfo.dp2Px(this, 55);
        }
		
		instance = this;
		setContentView(R.layout.gold_recharge_list);
		
		// A missing "pageto" extra counts as not "main".
		if("main".equals(getIntent().getStringExtra("pageto"))){
			// 流量
			LinearLayout flowLayout = (LinearLayout) findViewById(R.id.goldlist_flowLayout);
			flowLayout.setVisibility(View.VISIBLE);
		}
		
		if(statusHigh > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.goldlist_titleLayout);
			ViewGroup.LayoutParams Params  = (ViewGroup.LayoutParams)titleLayout.getLayoutParams();
			Params.height = statusHigh;
			titleLayout.setLayoutParams(Params);
		}
	    UserActionGame userActionGame = new UserActionGame();
	    userActionGame.setType("0");
	    userActionGame.setPid("0");
	    userActionGame.setPageurl("/live/recharge");
	    
	    // appkey and location are copied only when TrainOnMainNewFragment has a live instance;
	    // otherwise they stay unset.
	    if(TrainOnMainNewFragment.instance != null){
			userActionGame.setAppkey(TrainOnMainNewFragment.instance.appkey);
			userActionGame.setLocation(TrainOnMainNewFragment.instance.location);
		}
	    UserActionUtil.sendUserActionGame(this,userActionGame,5);
		initView();
		initData();
		
	}

	// 初始化控件
	private void initView() {
		lUtil = new LiveVideoUtil(GoldRechargeActivity.this, mHandler);
		TextView goldTV = (TextView) findViewById(R.id.gold_rechargelist_banlanceGoldTV);
		// The balance shown is whatever the caller passed as "accountGold"; it is not fetched
		// here.
		goldTV.setText(getIntent().getStringExtra("accountGold"));
		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.gold_recharge_listbackBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoldRechargeActivity.this.finish();
			}
		});
		
		final String pageto = getIntent().getStringExtra("pageto");
		listView = (GoldListView) findViewById(R.id.goldrecharge_pricelistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In "main" mode the order is priced by "realprice" (JSON field d) and the row's
				// flow is kept; otherwise by "price" (field m). Both send "gold" (field p) as the
				// amount.
				if(pageto != null && !"".equals(pageto) && "main".equals(pageto)){
					lUtil.getOrderNumber(list.get(position).get("realprice"), list.get(position).get("gold"));
					flow = list.get(position).get("flow");
				}else{
					lUtil.getOrderNumber(list.get(position).get("price"), list.get(position).get("gold"));
					flow = "";
				}
			}
		});
		
		LinearLayout sureBtn = (LinearLayout) findViewById(R.id.gold_recharge_list_sureBtn);
		final EditText editText = (EditText) findViewById(R.id.gold_recharge_list_edit);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All spaces are stripped, so " 1 00" becomes "100"; an empty result sends no
				// request.
				String ediStr = editText.getText().toString().replaceAll(" ", "");
				if(ediStr != null && !"".equals(ediStr)){
					lUtil.getGoldCount(ediStr);
				}
			}
		});
	}
	
	// 请求金币价格列表
	private void initData() {
		lUtil.getPriceList();
	}
	
	/**
	 * str is a JSON array of objects with p, m, f and d fields. Each becomes one row map, and
	 * every row shares the same "first" and "discount" values. Example: isFirst "1" sets firstBuy
	 * to 1, shows scadIV and stores "first" as "1" on every row. A missing field throws
	 * JSONException, which is caught, and no adapter is set.
	 */
	private void showData(String str, String isFirst, String discount){
		if(str != null && !"".equals(str)){
			try{
				JSONArray ary = new JSONArray(str);
				if(ary != null && ary.length() > 0){
					int firstBuy = 0;
					if(isFirst != null && !"".equals(isFirst)){
						firstBuy = Integer.parseInt(isFirst);
						if(firstBuy == 1){
							ImageView scadIV = (ImageView) findViewById(R.id.goldlist_scadIV);
							scadIV.setVisibility(View.VISIBLE);
						}
					}
					
					for(int i = 0; i < ary.length(); i ++){
						JSONObject obj = ary.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("gold", obj.getString("p"));
						map.put("price", obj.getString("m"));
						map.put("first", firstBuy+"");
						map.put("flow", obj.getString("f"));
						map.put("discount", discount);
						map.put("realprice", obj.getString("d"));
						list.add(map);
					}
					
				    // The last argument tells the adapter which mode to render: 1 for "main", 0
				    // otherwise.
				    adapter = new GoldRechargeAdapter(GoldRechargeActivity.this, list,
				    		"main".equals(getIntent().getStringExtra("pageto")) ? 1 : 0);
					listView.setAdapter(adapter);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	Handler mHandler = new Handler(){
		
		@SuppressLint("ResourceAsColor") 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Puts the text carried in msg.obj into the amount field.
			case 6: {
				EditText editText = (EditText) findViewById(R.id.gold_recharge_list_edit);
				editText.setText(((String)msg.obj));
				break;
			}
			// Price-list reply: only status 1 fills the list; any other status, an empty reply or
			// bad JSON leaves the list empty without a message.
			case 165:
				String prStr = (String) msg.obj;
				if(prStr != null && !"".equals(prStr)){
					try {
						JSONObject obj = new JSONObject(prStr);
						int status = obj.getInt("status");
						if (1 == status ) {
							showData(obj.getString("data"),obj.getString("isFirst"),obj.getString("discount"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				
			// Reply for a typed amount. The gold count is re-read from the edit field, and the
			// price is data.discount_p in "main" mode when it is non-empty, otherwise data.price.
			// An empty fallback price sends nothing. A non-1 status, bad JSON or an empty reply
			// shows the failure toast.
			case 167:
				String orderStr = (String) msg.obj;
				if(orderStr != null && !"".equals(orderStr)){
					try {
						JSONObject obj = new JSONObject(orderStr);
						int status = obj.getInt("status");
						if (1 == status ) {
							flow = "";
							JSONObject dataObj = new JSONObject(obj.getString("data"));
							String price = dataObj.getString("price");
							String discount_p = dataObj.getString("discount_p");
							String pageto = getIntent().getStringExtra("pageto");
							
							EditText editText = (EditText) findViewById(R.id.gold_recharge_list_edit);
							String ediStr = editText.getText().toString().replaceAll(" ", "");
							
							if(pageto != null && !"".equals(pageto) && "main".equals(pageto) && (discount_p != null && !"".equals(discount_p))){
								lUtil.getOrderNumber(discount_p, ediStr);
							}else{
								if(price != null && !"".equals(price)){
									lUtil.getOrderNumber(price, ediStr);
								}
							}
						}else{
							ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重新输入");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重新输入");
					}
				}else{
					ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重新输入");
				}
				break;
				
			case 168:
				ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重新输入");
				break;
				
			// Order reply: only status 1 with a non-empty orderNum opens the payment screen,
			// passing orderNum, liveType "1" and, in "main" mode, flow. An empty reply or empty
			// orderNum does nothing.
			case 169:
				
				String payStr = (String) msg.obj;
				if(payStr != null && !"".equals(payStr)){
					try {
						JSONObject obj = new JSONObject(payStr);
						int status = obj.getInt("status");
						if (1 == status && obj.getString("data") != null && !"".equals(obj.getString("data"))) {
							String orderNum = new JSONObject(obj.getString("data")).getString("orderNum");
							if(orderNum != null && !"".equals(orderNum)){
								Intent intents = new Intent();
								intents.setClass(GoldRechargeActivity.this,WXPayEntryActivity.class);
								intents.putExtra("orderNum", orderNum);
								intents.putExtra("liveType", "1");
								
								
								String pageto = getIntent().getStringExtra("pageto");
								if(pageto != null && !"".equals(pageto) && "main".equals(pageto)){
									intents.putExtra("flow", flow);
								}
								
								startActivity(intents);
							}
						}else{
							ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重试");
					}
				}
				break;
			case 170:
				ShowMessage.showToast(GoldRechargeActivity.this, "充值失败，请重试");
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		// Cleared before the superclass call, so instance never points at a destroyed screen.
		instance = null;
		super.onDestroy();
	}
}
