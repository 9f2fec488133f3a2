/*
 * Shows one order's details and the actions allowed on it. Each resume, while isShowDialog is
 * true, sends the order number, user guid and app version to the order-detail endpoint. The
 * handler turns the JSON reply into status text, a goods image and title, two lists of info lines,
 * and buttons whose labels and actions depend on orderStatus and on the goods' shelf status.
 * Buttons lead to refund, payment, goods detail, or an order-cancel request sent from a
 * confirmation dialog, whose reply comes back to the same handler. isShowDialog decides whether
 * returning to the screen reloads it.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.MyOrderUtil;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 */
@SuppressLint("ResourceAsColor")
public class OrderDetailActivity extends BaseActivity {
	/**
	 * These codes are passed to WxentrayUtil.getData and come back as msg.what in the handler, so
	 * they must stay distinct from the 30, 130 and 131 cases handled there.
	 */
	private static final int GET_ORDER_INFO_SUCCESS = 0;
	private static final int GET_ORDER_INFO_FAIL = 1;
	private ImageView order_commodity_iv;
	private TextView order_commodity_title_tv, order_commodity_time_tv;
	private LinearLayout order_info_first_layout, order_info_second_layout;
	private TextView order_status_tv, order_warm_prompt_tv;
	private Button order_refund_bt, order_buy_again_bt;
	/**
	 * Request parameters are built once in init and sent again on every reload.
	 */
	private Map<String, String> map;
	/**
	 * Static reference to the live screen: set in init and cleared in onDestroy.
	 */
	public static OrderDetailActivity instance = null;
	/**
	 * Starts as the intent's goodsId and is replaced by the goodsId from the reply; both
	 * goods-detail links build their URL from it.
	 */
	String goodsId = "";
	/**
	 * Starts true so the first onResume loads the order; later resumes reload only if a click set
	 * it back to true.
	 */
	private boolean isShowDialog = true;
	/**
	 * Created on the first cancel request and reused after that.
	 */
	private Dialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays 0 on Lollipop and later, where the status bar is transparent and content is laid
		// out beneath it. Below that it becomes 55dp in pixels and is applied to the title layout
		// after setContentView, since the view doesn't exist earlier.
		int titleHight = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// 如果为全透明模式，取消设置Window半透明的Flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 内容延伸到状态栏下方
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// 允许绘制系统栏背景
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 设置状态栏的背景颜色
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_order_detail);
		// 将标题栏高度按比例设置
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		// init looks up views, so it must follow setContentView.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		instance = this;
		order_info_first_layout = (LinearLayout) findViewById(R.id.order_info_first_layout);
		order_info_second_layout = (LinearLayout) findViewById(R.id.order_info_second_layout);
		order_status_tv = (TextView) findViewById(R.id.order_status_tv);
		order_warm_prompt_tv = (TextView) findViewById(R.id.order_warm_prompt_tv);
		order_commodity_iv = (ImageView) findViewById(R.id.order_commodity_iv);
		order_commodity_title_tv = (TextView) findViewById(R.id.order_commodity_title_tv);
		order_commodity_time_tv = (TextView) findViewById(R.id.order_commodity_time_tv);

		order_buy_again_bt = (Button) findViewById(R.id.order_buy_again_bt);
		order_refund_bt = (Button) findViewById(R.id.order_refund_bt);

		map = new HashMap<String, String>();
		goodsId = getIntent().getStringExtra("goodsId");
		map.put("orderNum", getIntent().getStringExtra("orderNum"));
		map.put("userGuid", getIntent().getStringExtra("userGuid"));
		map.put("version", GetUserInfo.getVersionForNet(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped after returning from goods detail; the user-action report below is sent on every
		// resume either way.
		if (isShowDialog) {
			showWaitingDialog(this, false);
			// The timeout dialog is armed with the same handler whose first step dismisses the
			// waiting dialog.
			TimeOutRequestUtils.showTimeOutDialog(this, handler);
			WxentrayUtil.getData(Constants.GET_ORDER_DETAIL_URL, map, handler,
					this, GET_ORDER_INFO_SUCCESS, GET_ORDER_INFO_FAIL);
		}
		// 用户行为统计接口
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/orders_detail");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including settings and cancel replies, dismisses the waiting dialog
			// first.
			cancelWaitingDialog();
			try {
				// Set before any branch runs, so it is true even when parsing fails.
				isLoadFinish = true;
				switch (msg.what) {

				case 30:
					Intent intent = null;
					// API levels above 10 open the general settings screen through its action
					// string; older ones open wireless settings.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent("android.settings.SETTINGS");
					} else {
						intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					}
					startActivity(intent);
					break;
				case GET_ORDER_INFO_SUCCESS:
					String result = (String) msg.obj;
					// An empty or null reply changes nothing and leaves the previous contents on
					// screen.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonData = new JSONObject(result);
						// getString and getInt throw JSONException on a missing key; that lands in
						// the catch and swaps in the error layout.
						String firstPart = jsonData.getString("firstPart");
						// Each part is parsed as a JSON array of strings. For example,
						// ["已付款","请尽快使用"] gives 已付款 and 请尽快使用.
						// An empty part "[]" gives no items, so the hide-if-empty code below runs.
						String[] first = JSON.parseArray(firstPart, String.class).toArray(new String[0]);
						String secondPart = jsonData.getString("secondPart");
						String[] second = JSON.parseArray(secondPart, String.class).toArray(new String[0]);
						String thirdPart = jsonData.getString("thirdPart");
						String[] third = JSON.parseArray(thirdPart, String.class).toArray(new String[0]);
						String fourthPart = jsonData.getString("fourthPart");
						String[] fourth = JSON.parseArray(fourthPart, String.class).toArray(new String[0]);
						String imageUrl = jsonData.getString("goodsImageUrl");
						goodsId = jsonData.getString("goodsId");
						ImageLoader imageLoader = ImageLoader
								.getInstance(OrderDetailActivity.this);
						imageLoader.load(order_commodity_iv, imageUrl, -1);
						// One item shows only the status and hides the prompt; two show both; any
						// other count leaves both views as they were.
						if (first.length == 1) {
							order_warm_prompt_tv.setVisibility(View.GONE);
							order_status_tv.setText(first[0]);
						} else if (first.length == 2) {
							order_warm_prompt_tv.setVisibility(View.VISIBLE);
							order_status_tv.setText(first[0]);
							// Two-character backslash-n sequences in the text become real line
							// breaks.
							order_warm_prompt_tv.setText(first[1].replace("\\n", "\n"));
						}
						// second must hold at least two items; fewer throws
						// ArrayIndexOutOfBoundsException, which the catch turns into the error
						// layout.
						order_commodity_title_tv.setText(second[0]);
						order_commodity_time_tv.setText(second[1]);
						// The containers are cleared first because each reload fills the same
						// layouts; without this the lines would repeat.
						order_info_second_layout.removeAllViews();
						order_info_first_layout.removeAllViews();
						TextView tv;
						for (String string : third) {
							// Each line is its own TextView inflated from order_detail_textview
							// with no parent, then added to the container.
							tv = (TextView) LinearLayout.inflate(
									OrderDetailActivity.this,
									R.layout.order_detail_textview, null);
							tv.setText(string);
							order_info_first_layout.addView(tv);
						}
						for (String string : fourth) {
							tv = (TextView) LinearLayout.inflate(
									OrderDetailActivity.this,
									R.layout.order_detail_textview, null);
							tv.setText(string);
							order_info_second_layout.addView(tv);
						}
						// 订单信息部分，没有就隐藏该布局部分
						order_info_first_layout.setVisibility(third.length == 0 ? View.GONE : View.VISIBLE);
						order_info_second_layout.setVisibility(fourth.length == 0 ? View.GONE : View.VISIBLE);

						// ========================订单状态后台标识===============================
						if (jsonData.getInt("orderStatus") > 1
								&& jsonData.getInt("orderStatus") < 5) {
							order_refund_bt.setText("退款");
							order_refund_bt.setClickable(true);
							order_refund_bt
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Each click checks the network; offline shows a
											// prompt wired to this handler instead of going on.
											GetUserInfo getUserInfo = new GetUserInfo();
											if (!getUserInfo
													.checkNet(OrderDetailActivity.this)) {
												DialogUtils dialogUtils = new DialogUtils(
														OrderDetailActivity.this);
												dialogUtils
														.showDialog(
																"您的网络没有开启，请开启网络",
																"设置",
																"取消",
																OrderDetailActivity.this.handler);
											} else {
												refundClick();
											}
										}

									});
						} else if (1 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("取消订单");
							order_refund_bt.setClickable(true);
							order_refund_bt
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The cancel dialog gets the order number from the
											// intent, not from the reply.
											showDialog(getIntent()
													.getStringExtra("orderNum"));
										}
									});
							order_buy_again_bt.setText("立即支付");
							order_buy_again_bt.setClickable(true);
							order_buy_again_bt
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GetUserInfo getUserInfo = new GetUserInfo();
											if (!getUserInfo
													.checkNet(OrderDetailActivity.this)) {
												DialogUtils dialogUtils = new DialogUtils(
														OrderDetailActivity.this);
												dialogUtils
														.showDialog(
																"您的网络没有开启，请开启网络",
																"设置",
																"取消",
																OrderDetailActivity.this.handler);
											} else {
												// Set before paying so that returning reloads the
												// changed status.
												isShowDialog = true;
												Intent intents = new Intent();
												intents.setClass(
														OrderDetailActivity.this,
														WXPayEntryActivity.class);
												intents.putExtra(
														"orderNum",
														getIntent()
																.getStringExtra(
																		"orderNum"));
												startActivity(intents);
											}
										}
									});
						} else if (-1 == jsonData.getInt("orderStatus")
								|| -2 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("已取消");
							order_refund_bt.setClickable(false);
							order_refund_bt.setTextColor(Color.WHITE);
							order_refund_bt
									.setBackgroundResource(R.drawable.submit_order_gray_bg);
						} else if (5 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("已使用");
							order_refund_bt.setTextColor(Color.WHITE);
							order_refund_bt
									.setBackgroundResource(R.drawable.submit_order_gray_bg);
							order_refund_bt.setClickable(false);
						} else if (6 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("退款中");
							order_refund_bt.setTextColor(Color.WHITE);
							order_refund_bt
									.setBackgroundResource(R.drawable.submit_order_gray_bg);
							order_refund_bt.setClickable(false);
						} else if (7 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("已退款");
							order_refund_bt.setTextColor(Color.WHITE);
							order_refund_bt
									.setBackgroundResource(R.drawable.submit_order_gray_bg);
							order_refund_bt.setClickable(false);
						} else if (8 == jsonData.getInt("orderStatus")) {
							order_refund_bt.setText("退款");
							order_refund_bt.setClickable(true);
							order_refund_bt
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GetUserInfo getUserInfo = new GetUserInfo();
											if (!getUserInfo
													.checkNet(OrderDetailActivity.this)) {
												DialogUtils dialogUtils = new DialogUtils(
														OrderDetailActivity.this);
												dialogUtils
														.showDialog(
																"您的网络没有开启，请开启网络",
																"设置",
																"取消",
																OrderDetailActivity.this.handler);
											} else {
												refundClick();
											}
										}

									});
						}
						// =================判断是否是下架商品===========================
						if ("1".equals(jsonData.getString("status"))) { // 1：上架
							// Only goods still on shelf get the arrow and a clickable goods area.
							findViewById(R.id.right_icon_iv).setVisibility(
									View.VISIBLE);
							findViewById(R.id.commodity_info_layout)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											GetUserInfo getUserInfo = new GetUserInfo();
											if (!getUserInfo
													.checkNet(OrderDetailActivity.this)) {
												DialogUtils dialogUtils = new DialogUtils(
														OrderDetailActivity.this);
												dialogUtils
														.showDialog(
																"您的网络没有开启，请开启网络",
																"设置",
																"取消",
																OrderDetailActivity.this.handler);
											} else {
												// Cleared so that returning from goods detail
												// doesn't reload the order.
												isShowDialog = false;
												Intent intent = new Intent();
												intent.putExtra("title", "商品详情");
												intent.putExtra(
														"url",
														Constants.GOODS_DETAIL_URL
																+ "?id="
																+ goodsId);
												intent.putExtra("id", goodsId);
												intent.putExtra("viewtype",
														"3");
												intent.setClass(
														OrderDetailActivity.this,
														WXEntryActivity.class);
												startActivity(intent);
											}
										}
									});
							// Skipped for status 1, where the right button is already the pay
							// button.
							if (1 != jsonData.getInt("orderStatus")) {
								order_buy_again_bt.setText("再次购买");
								order_buy_again_bt.setClickable(true);
								order_buy_again_bt
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												GetUserInfo getUserInfo = new GetUserInfo();
												if (!getUserInfo
														.checkNet(OrderDetailActivity.this)) {
													DialogUtils dialogUtils = new DialogUtils(
															OrderDetailActivity.this);
													dialogUtils
															.showDialog(
																	"您的网络没有开启，请开启网络",
																	"设置",
																	"取消",
																	OrderDetailActivity.this.handler);
												} else {
													isShowDialog = false;
													buyAgainClick();
												}
											}
										});
							}
						} else {
							findViewById(R.id.right_icon_iv).setVisibility(
									View.INVISIBLE);
							// Off-shelf goods get a grey, unclickable 已下架 button, except for
							// status 1, which keeps the pay button.
							if (1 != jsonData.getInt("orderStatus")) {
								order_buy_again_bt.setClickable(false);
								order_buy_again_bt.setTextColor(Color.WHITE);
								order_buy_again_bt
										.setBackgroundResource(R.drawable.submit_order_gray_bg);
								order_buy_again_bt.setText("已下架");
							}
						}
						String[] str = result.substring(1, result.length() - 1)
								.split(",");
						for (String string : str) {
							tv = (TextView) LinearLayout.inflate(
									OrderDetailActivity.this,
									R.layout.order_detail_textview, null);
							tv.setText(string.substring(1, string.length() - 1));
						}
					}
					break;
				case GET_ORDER_INFO_FAIL:
					ShowMessage.showToast(OrderDetailActivity.this, "获取订单数据失败");
					// Failure replaces the whole content with the error layout and shows its own
					// title bar labelled 订单详情.
					setContentView(R.layout.netexception_dialog_layout);
					RelativeLayout funnyLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
					funnyLayout.setVisibility(View.VISIBLE);
					TextView title = (TextView) funnyLayout
							.findViewById(R.id.title_name);
					title.setText("订单详情");
					break;

				case 130:
					// Read as a cancel result: status "1" toasts success and closes the screen;
					// anything else toasts failure.
					JSONObject jsonData = new JSONObject((String) msg.obj);
					String status = jsonData.getString("status");
					if ("1".equals(status)) {
						ShowMessage.showToast(OrderDetailActivity.this, "取消订单成功");
						finish();
					} else {
						ShowMessage.showToast(OrderDetailActivity.this, "取消订单失败");
					}

					break;

				case 131:
					// Only toasts the failure; the screen and dialog stay as they are.
					ShowMessage.showToast(OrderDetailActivity.this, "取消订单失败");
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// Any exception in any branch (bad JSON, a missing key, a short array) ends on the
				// same error layout as GET_ORDER_INFO_FAIL.
				e.printStackTrace();
				setContentView(R.layout.netexception_dialog_layout);
				RelativeLayout funnyLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
				funnyLayout.setVisibility(View.VISIBLE);
				TextView title = (TextView) funnyLayout
						.findViewById(R.id.title_name);
				title.setText("订单详情");
			}
		}
	};

	/**
	 * 再次购买
	 */
	public void buyAgainClick() {
		// Uses the same extras as the goods-area click. For example, goodsId "88" gives
		// GOODS_DETAIL_URL + "?id=88", with id "88" and viewtype "3".
		Intent intent = new Intent();
		intent.putExtra("title", "商品详情");
		intent.putExtra("url", Constants.GOODS_DETAIL_URL + "?id=" + goodsId);
		intent.putExtra("id", goodsId);
		intent.putExtra("viewtype", "3");
		intent.setClass(OrderDetailActivity.this, WXEntryActivity.class);
		startActivity(intent);
	}

	/**
	 * 退款
	 */
	public void refundClick() {
		// Set so that returning from the refund screen reloads the order status.
		isShowDialog = true;
		Intent intent = new Intent();
		intent.setClass(OrderDetailActivity.this, ApplyForRefundActivity.class);
		intent.putExtra("orderNum", getIntent().getStringExtra("orderNum"));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so destroying an older screen can't clear a newer
		// screen's reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void goBack(View view) {
		onBackPressed();
	}

	public void goHome(View view) {
		Intent intent = new Intent();
		intent.setClass(OrderDetailActivity.this, TrainOnInNewActivity.class);
		startActivity(intent);
		PaySuccesActivity.closePayActivitys();
	}

	// 取消订单Dialog
	public void showDialog(final String num) {
		// The layout and listeners are set again on each call, so the confirm click always uses
		// the latest num.
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(OrderDetailActivity.this)
					.create();
		}
		// show() comes before the window's setContentView because AlertDialog builds its own
		// content on first show, which would replace a layout set earlier.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn);
		TextView dialogs_btn_Message_show = (TextView) window
				.findViewById(R.id.dialogs_btn_Message_show);
		dialogs_btn_Message_show.setText("是否取消该订单");

		Button dialogs_btn_ok_show = (Button) window
				.findViewById(R.id.dialogs_btn_ok_show);
		// The button with the ok id is labelled 取消 and only dismisses; the one with the cancel id
		// is labelled 确定 and sends the request.
		dialogs_btn_ok_show.setText("取消");
		dialogs_btn_ok_show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button dialogs_btn_cancel_show = (Button) window
				.findViewById(R.id.dialogs_btn_cancel_show);
		dialogs_btn_cancel_show.setText("确定");
		dialogs_btn_cancel_show.setTextColor(Color.rgb(139, 139, 139));
		dialogs_btn_cancel_show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GetUserInfo getUserInfo = new GetUserInfo();
				if (!getUserInfo.checkNet(OrderDetailActivity.this)) {
					DialogUtils dialogUtils = new DialogUtils(
							OrderDetailActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消",
							OrderDetailActivity.this.handler);
				} else {
					// The timeout dialog and MyOrderUtil both get this handler, whose 130 and 131
					// branches read a cancel result.
					TimeOutRequestUtils.showTimeOutDialog(
							OrderDetailActivity.this, handler);
					MyOrderUtil myOrderUtil = new MyOrderUtil(
							OrderDetailActivity.this, handler);
					myOrderUtil.cancelOrder(num);
					// Dismissed only after sending; when offline, the dialog stays open under the
					// network prompt.
					alertDialog.dismiss();
				}
			}
		});
	}

}
