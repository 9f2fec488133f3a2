package com.quatelor.train.app.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.UnpayActivity;
import com.quatelor.train.app.activity.lzonline.PayFailActivity;
import com.quatelor.train.app.activity.lzonline.PaySuccesActivity;
import com.quatelor.train.app.activity.util.LiveVideoUtil;
import com.quatelor.train.app.activity.util.WxpayEntryUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.NetWorkUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 订单支付（微信支付的回调页面，名称由微信规定）
 * Extras: orderNum, and optionally productName, prices, productDetail, goodsId, liveType ("1" =
 * live gold order) and flow (traffic given to the user after a paid gold order).
 * The portal is asked for payment through WxpayEntryUtil; the order status then decides between
 * PaySuccesActivity and PayFailActivity, and WXEntryActivity.isPay carries the result back to the
 * goods page (1 paid, 2 failed, 3 cancelled, 4 no network).
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public static WXPayEntryActivity instance = null;
	/** False when the last payment failed because the network was down (read by PayFailActivity). */
	public static boolean NETWORK_IS_OK = true;

	private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static final String PAY_WEIXIN = "PAY_WEIXIN";
	private static final String PAY_UNIONPAY = "PAY_UNIONPAY";

	private IWXAPI api;
	private WxpayEntryUtil wxpayEntryUtil;
	private String orderNum;
	private String goodsId;
	private String liveType;
	private String flow;
	private String payType = PAY_WEIXIN;
	/** Set while WeChat or the UnionPay page has the payment; the status is checked on return. */
	private boolean waitingForPay = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 48: // 支付下单成功
				cancelWaitingDialog();
				startPay((String) msg.obj);
				break;
			case 49: // 支付下单失败
				cancelWaitingDialog();
				payFail(2);
				break;
			case 52: // 订单状态
				cancelWaitingDialog();
				int orderStatus = 1;
				try {
					orderStatus = new JSONObject((String) msg.obj).getInt("orderStatus");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (orderStatus > 1) {
					paySuccess();
				} else {
					payFail(2);
				}
				break;
			case 53: // 订单状态查询失败
				cancelWaitingDialog();
				payFail(2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpay_entry);
		instance = this;

		orderNum = getIntent().getStringExtra("orderNum");
		goodsId = getIntent().getStringExtra("goodsId");
		liveType = getIntent().getStringExtra("liveType");
		flow = getIntent().getStringExtra("flow");
		String productName = getIntent().getStringExtra("productName");
		String prices = getIntent().getStringExtra("prices");
		String productDetail = getIntent().getStringExtra("productDetail");
		((TextView) findViewById(R.id.pay_product_name)).setText(productName == null ? "" : productName);
		((TextView) findViewById(R.id.pay_product_prices)).setText(prices == null ? "" : prices);
		((TextView) findViewById(R.id.pay_product_detail)).setText(productDetail == null ? "" : productDetail);
		((TextView) findViewById(R.id.pay_order_num)).setText(orderNum == null ? "" : orderNum);

		wxpayEntryUtil = new WxpayEntryUtil(this, handler);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (waitingForPay) {
			waitingForPay = false;
			checkOrder();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public void wxPayClick(View v) {
		pay(PAY_WEIXIN);
	}

	public void unionPayClick(View v) {
		pay(PAY_UNIONPAY);
	}

	public void goBack(View v) {
		onBackPressed();
	}

	private void pay(String type) {
		if (!NetWorkUtils.checkNet(this)) {
			payFail(4);
			return;
		}
		payType = type;
		showWaitingDialog(this, false);
		String userGuid = new SharedPreferenceUtils(this).getValue("userinfo", "guid", "");
		wxpayEntryUtil.getOrder(payType, orderNum, userGuid, "1".equals(liveType) ? 1 : 0);
	}

	/**
	 * Hands the portal's answer to the payer: the UnionPay page for PAY_UNIONPAY, WeChat's pay
	 * request (appid, partnerid, prepayid, noncestr, timestamp, package, sign) for PAY_WEIXIN.
	 * When WeChat takes no request, the order status says whether it is paid.
	 */
	private void startPay(String result) {
		try {
			if (PAY_UNIONPAY.equals(payType)) {
				String html = result;
				JSONObject reply = new JSONObject(result);
				if (reply.has("data")) {
					html = reply.getString("data");
				}
				waitingForPay = true;
				Intent intent = new Intent(this, UnpayActivity.class);
				intent.putExtra("data", html);
				startActivity(intent);
				return;
			}
			JSONObject reply = new JSONObject(result);
			JSONObject data = reply.optJSONObject("data");
			if (data == null) {
				data = new JSONObject(reply.getString("data"));
			}
			PayReq req = new PayReq();
			req.appId = data.optString("appid", APP_ID);
			req.partnerId = data.optString("partnerid");
			req.prepayId = data.optString("prepayid");
			req.nonceStr = data.optString("noncestr");
			req.timeStamp = data.optString("timestamp");
			req.packageValue = data.optString("package");
			req.sign = data.optString("sign");
			if (api.sendReq(req)) {
				waitingForPay = true;
			} else {
				// WeChat took no request (not installed): the portal's order status decides
				checkOrder();
			}
		} catch (Exception e) {
			e.printStackTrace();
			checkOrder();
		}
	}

	private void checkOrder() {
		showWaitingDialog(this, false);
		wxpayEntryUtil.checkOrder(orderNum);
	}

	private void paySuccess() {
		NETWORK_IS_OK = true;
		WXEntryActivity.isPay = 1;
		if (!TextUtils.isEmpty(flow)) {
			new LiveVideoUtil(this, handler).flowtouser(flow);
		}
		Intent intent = new Intent(this, PaySuccesActivity.class);
		intent.putExtra("orderNum", orderNum);
		intent.putExtra("goodsId", goodsId);
		startActivity(intent);
	}

	/**
	 * @param result WXEntryActivity.isPay value: 2 failed, 3 cancelled, 4 no network
	 */
	private void payFail(int result) {
		NETWORK_IS_OK = result != 4;
		WXEntryActivity.isPay = result;
		Intent intent = new Intent(this, PayFailActivity.class);
		intent.putExtra("orderNum", orderNum);
		startActivity(intent);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// onResume checks the order status with the portal
			waitingForPay = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			waitingForPay = false;
			WXEntryActivity.isPay = 3;
			break;
		default:
			waitingForPay = false;
			payFail(2);
			break;
		}
	}
}
