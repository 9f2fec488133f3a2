/*
 * Shows the payment-success screen and sends two requests through WxentrayUtil.getData. One
 * fetches recommended goods for goodsId and the other reports orderNum with a signed auth block.
 * Each reply comes back to handler on the main thread with one of the what codes below. handler
 * fills the recommendation list or the order-detail rows, or replaces the whole layout with the
 * network-error view. The static closePayActivitys finishes every payment-flow screen whose static
 * instance is set, this one included.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.GuessYouLikeAdapter;
import com.quatelor.train.app.pojo.CommodityInfo;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.OrderUtils;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.wxapi.WXEntryActivity;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PaySuccesActivity extends BaseActivity {

	private GuessYouLikeAdapter adapter;
	public static PaySuccesActivity instance = null;
	
	private List<CommodityInfo> list;
	/**
	 * Message codes that getData posts back to handler, with a success code and a failure code for
	 * each request.
	 */
	protected static final int GET_GUESS_YOU_LIKE_DATA_FAIL = 0;
	protected static final int GET_GUESS_YOU_LIKE_DATA_SCUCCES = 1;
	protected static final int GET_ORDER_INFO_SUCCES = 3;
	protected static final int GET_ORDER_INFO_FAIL = 4;
	private ListView recommend_goods_listView;
	private LinearLayout order_info_layout;
	private String orderNum;
	private String goodsId;
	private SharedPreferenceUtils sharedPreferenceUtils;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				// Both requests share one waiting dialog, so the first reply of either kind
				// dismisses it.
				cancelWaitingDialog();
				switch (msg.what) {
				case GET_GUESS_YOU_LIKE_DATA_FAIL:
					findViewById(R.id.guess_you_like_layout).setVisibility(View.INVISIBLE);
					recommend_goods_listView.setVisibility(View.INVISIBLE);
					break;
				case GET_GUESS_YOU_LIKE_DATA_SCUCCES:
					// Stored in the field because the item-click listener looks up the tapped
					// entry by list position.
					list = JSONObject.parseArray(msg.obj.toString(), CommodityInfo.class);
					// A null or empty array hides the section rather than showing an empty list.
					if (null != list && list.size() > 0) {
						findViewById(R.id.guess_you_like_layout).setVisibility(View.VISIBLE);
						recommend_goods_listView.setVisibility(View.VISIBLE);
						adapter = new GuessYouLikeAdapter(PaySuccesActivity.this, list);
						recommend_goods_listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else {
						findViewById(R.id.guess_you_like_layout).setVisibility(View.INVISIBLE);
						recommend_goods_listView.setVisibility(View.INVISIBLE);
					}
					break;
				case GET_ORDER_INFO_SUCCES:		
					isLoadFinish = true;
					String res = (String) msg.obj;
					// The reply is parsed as a JSON array of strings. "[\"a\",\"b\"]" gives
					// rows "a" and "b". "[]" gives no rows.
					List<String> arryStr = JSONObject.parseArray(res, String.class);
					// Each string becomes its own inflated TextView, appended to order_info_layout
					// in array order.
					for (String string : arryStr) {
						TextView order_info_tv = (TextView) LinearLayout.inflate(PaySuccesActivity.this, R.layout.order_detail_textview, null);
						order_info_tv.setText(string);
						order_info_layout.addView(order_info_tv);		
					}
					break;
				case GET_ORDER_INFO_FAIL:
					isLoadFinish = true;
					// Replaces the whole content view. Views found earlier, such as
					// recommend_goods_listView, are no longer on screen.
					setContentView(R.layout.netexception_dialog_layout);
					RelativeLayout netexTitleLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
					netexTitleLayout.setVisibility(View.VISIBLE);
					TextView tv = (TextView) netexTitleLayout.findViewById(R.id.title_name);
					tv.setText("交易详情");
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				setContentView(R.layout.netexception_dialog_layout);
				RelativeLayout netexTitleLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
				netexTitleLayout.setVisibility(View.VISIBLE);
				TextView tv = (TextView) netexTitleLayout.findViewById(R.id.title_name);
				tv.setText("交易详情");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		//5.0及以上版本执行沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_pay_succes);
		//然后调整titleLayout的高度
		if(titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams param = titleLayout.getLayoutParams();
			param.height = titleHight;
			titleLayout.setLayoutParams(param);
		}
		
		// init must run first, because initData reads goodsId, orderNum and sharedPreferenceUtils,
		// which init sets.
		init();
		initData();
	}

	private void init() {
		instance = this;
		orderNum = getIntent().getStringExtra("orderNum");
		goodsId = getIntent().getStringExtra("goodsId");
		recommend_goods_listView = (ListView) findViewById(R.id.recommend_goods_list);
		// Stops the list inside the ScrollView from taking focus, and the next lines scroll the
		// page back to the top.
		recommend_goods_listView.setFocusable(false);
		ScrollView scrollview = (ScrollView) findViewById(R.id.pay_success_scroollview);
		scrollview.smoothScrollTo(0, 0);
		order_info_layout = (LinearLayout) findViewById(R.id.order_info_layout);
		goodsId = getIntent().getStringExtra("goodsId");
		orderNum = getIntent().getStringExtra("orderNum");
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
		
		recommend_goods_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("title", "商品详情");
				// The link is GOODS_DETAIL_URL plus "?id=" and the tapped item's pid.
				// WXEntryActivity opens it with viewtype "3".
				intent.putExtra("url", Constants.GOODS_DETAIL_URL + "?id=" +list.get(position).getPid() );
				intent.putExtra("id",  list.get(position).getPid() );
				intent.putExtra("viewtype", "3");
				intent.setClass(PaySuccesActivity.this, WXEntryActivity.class);  
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		// The dialog opened here is closed by the first message that handler receives.
		showWaitingDialog(this, false);
		TimeOutRequestUtils.showTimeOutDialog(this, handler);
		//获取猜你喜欢数据
		WxentrayUtil.getData(Constants.GUESS_YOU_LIKE_URL + "&productid=" + goodsId, null, handler ,this, GET_GUESS_YOU_LIKE_DATA_SCUCCES, GET_GUESS_YOU_LIKE_DATA_FAIL);
		
		//获取订单数据做统计
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("orderNum", orderNum);
		
		String sign = OrderUtils.getSign(treeMap);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderNum", orderNum);
		Map<String, String> authMap = new HashMap<String, String>();
		authMap.put("sign", sign);
		// If no guid is stored, an empty string is sent.
		authMap.put("userGuid", sharedPreferenceUtils.getValue("userinfo", "guid", ""));
		map.put("auth", authMap);
		
		WxentrayUtil.getData("https://sdk.payhost.example/payment/appPaySuccessCall?ajax=1", map, handler ,this, GET_ORDER_INFO_SUCCES, GET_ORDER_INFO_FAIL);
	}
	
	public void homeClick(View v){
		Intent intent = new Intent();  
		intent.setClass(this, TrainOnInNewActivity.class);
		startActivity(intent);
		closePayActivitys();
		
	}
	public void goBack(View v){
		this.onBackPressed();
	}
	/**
	 * Opens the order details, passing the same order number, goods id and stored user guid that
	 * this screen used.
	 */
	public void checkOrderClick(View v){
		Intent intent = new Intent();
		intent.setClass(this, OrderDetailActivity.class);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("userGuid", sharedPreferenceUtils.getValue("userinfo", "guid", ""));
		startActivity(intent);
	}
	/**
	 * Checks each static instance for null on its own, so screens that were never opened are
	 * skipped. It is called from both homeClick here and PayFailActivity.
	 */
	public static void closePayActivitys() {
		if (TrainOnlineCommentActivity.instance != null) {
			TrainOnlineCommentActivity.instance.finish();
		}
		if (WXEntryActivity.instance != null) {
			WXEntryActivity.instance.finish();//关闭商品详情页面
		}
		if (TrainOnlineOrderEditActivity.instance != null) {
			TrainOnlineOrderEditActivity.instance.finish();//关闭订单填写页面
		}
		if (WXPayEntryActivity.instance != null) {
			WXPayEntryActivity.instance.finish();//关闭支付页面
		}
		if (PayFailActivity.instance != null) {
			PayFailActivity.instance.finish();//关闭支付失败界面
		}
		if (OrderDetailActivity.instance != null) {
			OrderDetailActivity.instance.finish();//关闭订单详情页面
		}
		if (PaySuccesActivity.instance != null) {
			PaySuccesActivity.instance.finish();//关闭支付成功界面
		}
	}
}
