/*
 * Runs a booking screen for one commodity. init reads the commodity's fields from intent extras
 * into a CommodityInfo, shows them, sets the trip date to tomorrow, and then requests the user's
 * ticket holders and a coupon for the unit price. All replies arrive on one Handler. It fills the
 * static person list and the names/ids buffers, applies the coupon to the shown total, or opens
 * WXPayEntryActivity once an order comes back. The plus and minus buttons keep the count between 1
 * and the limit and ask for a new coupon each time. Submitting needs a non-empty ids buffer, which
 * onResume rebuilds from the selected flags in the public static list.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.OnlineSignUtil;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.CommodityInfo;
import com.quatelor.train.app.pojo.Person;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;
import com.quatelor.train.app.view.MyDatePicker;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即预定界面
 */
public class TrainOnlineOrderEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Screen density from init, handed to the date picker so it can size itself.
	 */
	private float density;

	/**
	 * Year, month and day last reported by the picker's change listener.
	 */
	protected int dateYear;

	protected int dateMonth;

	protected int dateDay;

	/**
	 * Produces a four-digit year and a two-digit month and day, each followed by its Chinese unit
	 * character. The picker text is parsed back with this same pattern.
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy年MM月dd日");

	/**
	 * Built by the picker listener. Its first space-separated token must match fmtDate. It stays
	 * empty until the picker reports a change.
	 */
	String tripTime = "";

	/**
	 * Static reference to the most recent screen, set in init.
	 */
	public static TrainOnlineOrderEditActivity instance = null;

	/**
     * 新建的乘客Activity请求码
     */
    public static final int ADD_PERSON_REQUESTCODE = 100001;
    
    /**
     * 下单失败
     */
    protected static final int GET_ORDER_FAIL = 0;

    /**
     * 下单成功
     */
    protected static final int GET_ORDER_SCUCCES = 1;

	private TextView order_title_tv;
	private TextView activity_time_tv;
	private TextView original_price_tv;
	private TextView preferential_price_tv;
	private TextView person_select_tv;
	
	private TextView total_price;
	private TextView order_count_et;
	private Button lessen_order_count_btn;
	private Button add_order_count_btn;

	/**
	 * 提交订单
	 */
	private TextView submit_order_btn;
	/**
	 * 选择乘车时间
	 */
	private TextView trip_time_tv;

	/**
	 * Shared static list of ticket holders. The selected flag on each entry decides what goes into
	 * names and ids.
	 */
	public static ArrayList<Person> list;
	private SharedPreferenceUtils sharedPreferenceUtils;

	private CommodityInfo commodityInfo;

	/**
	 * Parsed from the "limit" extra, or 0 when the extra is missing. The plus button checks the
	 * copy stored on commodityInfo, not this field.
	 */
	public static int limit;

	/**
	 * Comma-joined names and ids of the selected holders, for example ids "12,37". The handler and
	 * onResume replace these buffers with new instances.
	 */
	public static StringBuffer names = new StringBuffer();
	public static StringBuffer ids = new StringBuffer();

	/**
	 * Milliseconds of the chosen trip day. It is sent in seconds when an order is placed.
	 */
	private long timestamp;

	/**
	 * These codes must differ from the order codes 0 and 1 and from 146, because all of them share
	 * one handler.
	 */
	private static final int GET_PERSONS_SUCCESS = 1001;
	private static final int GET_PERSONS_FAIL = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// From Lollipop on, the status bar is transparent and content is drawn behind it. Older
		// versions instead force the title bar to 55dp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(this,55f);
		}
		setContentView(R.layout.activity_train_online_order_edit);
		// titleHight is still 0 on Lollipop and later, so the title bar keeps its layout height
		// there.
		if (titleHight > 0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		init();
	}
	
	/**
	 * Binds views and click handlers and builds the commodity from extras. It then starts two
	 * requests whose replies come back through the handler.
	 */
	private void init(){
        instance = this;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;

        // A new list replaces any persons left over from an earlier instance.
        list = new ArrayList<Person>();
		order_title_tv = (TextView) findViewById(R.id.order_title_tv);
		activity_time_tv = (TextView) findViewById(R.id.activity_time_tv);
		original_price_tv = (TextView) findViewById(R.id.original_price_tv);
		preferential_price_tv = (TextView) findViewById(R.id.preferential_price_tv);

		person_select_tv = (TextView) findViewById(R.id.person_select_tv);

		submit_order_btn = (TextView) findViewById(R.id.submit_order_btn);
		total_price = (TextView) findViewById(R.id.total_price);
		order_count_et = (TextView) findViewById(R.id.order_count_et);
		lessen_order_count_btn = (Button) findViewById(R.id.lessen_order_count_btn);
		add_order_count_btn = (Button) findViewById(R.id.add_order_count_btn);
		trip_time_tv = (TextView) findViewById(R.id.trip_time_tv);

		sharedPreferenceUtils = new SharedPreferenceUtils(this);

		lessen_order_count_btn.setOnClickListener(this);
		add_order_count_btn.setOnClickListener(this);
		submit_order_btn.setOnClickListener(this);
		person_select_tv.setOnClickListener(this);
		trip_time_tv.setOnClickListener(this);

		commodityInfo = new CommodityInfo();

		((TextView) findViewById(R.id.time_label_tv)).setText(getIntent()
				.getStringExtra("timeLabel") + "");

		// A missing or empty extra becomes "0". A non-numeric value makes parseInt throw
		// NumberFormatException.
		limit = Integer.parseInt(TextUtils.isEmpty(getIntent().getStringExtra(
				"limit")) ? "0" : getIntent().getStringExtra("limit"));
		commodityInfo.setLimit(Integer
				.parseInt(TextUtils.isEmpty(getIntent().getStringExtra("limit")) ? "0"
						: getIntent().getStringExtra("limit")));
		commodityInfo.setGoodsId(getIntent().getStringExtra("id"));
		commodityInfo
				.setActivityEndTime(getIntent().getStringExtra("endTime"));
		commodityInfo.setActivityStartTime(getIntent().getStringExtra(
				"startTime"));
		commodityInfo.setGoodsPrice(getIntent().getStringExtra("price"));
		commodityInfo.setOriginal_price(getIntent().getStringExtra(
				"originalPrice"));
		commodityInfo.setGoodsName(getIntent().getStringExtra("title"));
		commodityInfo.setGoodsType(getIntent().getStringExtra("goodsType"));
		commodityInfo.setGoodsDetail(getIntent().getStringExtra("goodsDetail"));

		order_title_tv.setText(commodityInfo.getGoodsName());
		original_price_tv.setText("¥" + commodityInfo.getOriginal_price());
		// setFlags replaces the paint flags, so anti-aliasing is added back next to the
		// strike-through line.
		original_price_tv.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The total starts at the unit price, which matches a count of 1.
		preferential_price_tv.setText(commodityInfo.getGoodsPrice());
		total_price.setText(commodityInfo.getGoodsPrice());
		activity_time_tv.setText("活动时间："
				+ commodityInfo.getActivityStartTime() + " - "
				+ commodityInfo.getActivityEndTime());

		// Tomorrow is now plus 86,400,000 ms. It keeps the current time of day, unlike a date
		// picked later, which parses to midnight.
		Date date = new Date(System.currentTimeMillis() + 86400l * 1000);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		timestamp = date.getTime();
		trip_time_tv.setText(fmtDate.format(date) + "  星期"
				+ MyDatePicker.getDayOfWeekCN(cal.get(Calendar.DAY_OF_WEEK)));
		// Both requests report to the same handler. The first reply cancels the waiting dialog,
		// because handleMessage cancels it on every message.
		getPerson();
		showWaitingDialog(TrainOnlineOrderEditActivity.this, false);
		TimeOutRequestUtils.showTimeOutDialog(TrainOnlineOrderEditActivity.this, handler);
		OnlineSignUtil onlineSignUtil = new OnlineSignUtil(TrainOnlineOrderEditActivity.this, handler);
		// The coupon is first asked for the unit price, which is the subtotal for one item.
		onlineSignUtil.getCoupon(getIntent().getStringExtra("id"), commodityInfo.getGoodsPrice());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.trip_time_tv:
			datePickerShow(trip_time_tv);
			break;
		case R.id.add_order_count_btn:
			// An empty count becomes "1". Otherwise the count goes up only while it is below the
			// commodity limit, so with limit 3 a count of 3 stays 3. The coupon request and the
			// total still run even when the count does not change.
			if( TextUtils.isEmpty( order_count_et.getText().toString() ) ){
				order_count_et.setText("1");
			}else if( commodityInfo.getLimit() > Integer.parseInt(order_count_et
					.getText().toString())){
				order_count_et.setText((Integer.parseInt(order_count_et
					.getText().toString()) + 1 )+"");
			}
			OnlineSignUtil onlineSignUtil1 = new OnlineSignUtil(TrainOnlineOrderEditActivity.this, handler);
			// A new coupon lookup is sent for the new subtotal. Its reply (what 146) may later
			// set total_price to the subtotal less the coupon.
			onlineSignUtil1.getCoupon(getIntent().getStringExtra("id"), new BigDecimal(order_count_et
                    .getText().toString()).multiply(BigDecimal.valueOf(Double.parseDouble(commodityInfo.getGoodsPrice()))).toPlainString());
			// The total is count × unit price in decimal arithmetic, e.g. 2 × "15.5"
			// gives "31.0".
			total_price
					.setText(new BigDecimal(order_count_et
							.getText().toString()).multiply(BigDecimal
							.valueOf(Double.parseDouble(commodityInfo.getGoodsPrice())))
							.toPlainString());
			break;
		// The count only goes down from 2 or more, so it never falls below 1. At 1, or when empty,
		// no coupon request is sent and the total is left as it is.
		case R.id.lessen_order_count_btn:
			if (!TextUtils
					.isEmpty(order_count_et.getText().toString())
					&& Integer.parseInt(order_count_et.getText().toString()) >= 2) {
				order_count_et.setText((Integer.parseInt(order_count_et
						.getText().toString()) - 1)
						+ "");
				OnlineSignUtil onlineSignUtil2 = new OnlineSignUtil(TrainOnlineOrderEditActivity.this, handler);
				onlineSignUtil2.getCoupon(getIntent().getStringExtra("id"), new BigDecimal(order_count_et.getText()
						.toString()).multiply(BigDecimal.valueOf(Double.parseDouble(commodityInfo
						.getGoodsPrice()))).toPlainString());
				total_price
						.setText(new BigDecimal(order_count_et
								.getText().toString()).multiply(BigDecimal
								.valueOf(Double.parseDouble(commodityInfo.getGoodsPrice())))
								.toPlainString());
			}
			break;
		case R.id.person_select_tv:
            intent.setClass(this, SelectPersonActivity.class);
			startActivityForResult(intent, ADD_PERSON_REQUESTCODE );
			break;
		case R.id.submit_order_btn:

			// The ids buffer is empty when no holder is marked selected, for example when no
			// default came back and none was picked.
			if(TextUtils.isEmpty(ids.toString())){
				ShowMessage.showToast(this, "请填写取票人信息");
				return;
			}

			TimeOutRequestUtils.showTimeOutDialog(
					TrainOnlineOrderEditActivity.this, handler);
			commodityInfo
					.setGoodsNum(order_count_et.getText().toString());
			// Integer division turns milliseconds into whole seconds, so 5,500 ms is sent as "5".
			commodityInfo.setGoingTime(timestamp / 1000 + "");
			commodityInfo.setTicketId(ids.toString());
			// The total is read from the screen, so it already includes a coupon discount if
			// showCoupon ran last.
			commodityInfo.setTotalPrice(total_price
					.getText().toString());
			commodityInfo
					.setVersion(GetUserInfo.getVersionForNet(this));
			commodityInfo.setUserGuid(sharedPreferenceUtils
					.getValue("userinfo", "guid", ""));
			// substring(5) drops the five-character "活动时间：" prefix set in init, leaving "start -
			// end".
			commodityInfo.setActivityTime(activity_time_tv.getText().toString().substring(5));
			commodityInfo.setUserMobile(sharedPreferenceUtils
					.getValue("userinfo", "phoneStr", ""));
			showWaitingDialog(TrainOnlineOrderEditActivity.this, false);
			// The two codes passed here are the ones the handler matches for the order reply.
			WxentrayUtil.getData(Constants.MAKE_ORDER_URL, commodityInfo,
					handler, TrainOnlineOrderEditActivity.this, GET_ORDER_SCUCCES, GET_ORDER_FAIL);

			break;
		default:
			break;
		}

		
	}
	
	public void goBack(View view){
		onBackPressed();
	}

	public void getPerson() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userGuid", sharedPreferenceUtils.getValue("userinfo", "guid",
				""));
		map.put("version", GetUserInfo.getVersionForNet(this));
		WxentrayUtil.getData(Constants.GET_PERSON_LIST_URL, map, handler, this,
				GET_PERSONS_SUCCESS, GET_PERSONS_FAIL);

	}

	/**
	 * Every message first cancels the waiting dialog and sets isLoadFinish, whatever its code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			cancelWaitingDialog();
			isLoadFinish =true;
			switch (msg.what) {
			case GET_ORDER_FAIL:

				// When msg.obj is null, a fixed parse-error text is shown instead. Otherwise
				// msg.obj is cast to String.
				ShowMessage.showToast(TrainOnlineOrderEditActivity.this,
						msg.obj != null ? (String) msg.obj : "返回结果解析出错,请重试！");

				break;
				
			case GET_ORDER_SCUCCES:

				try {

					Intent intents = new Intent();
		            intents.setClass(TrainOnlineOrderEditActivity.this,
		            		WXPayEntryActivity.class);
		            // orderNum is read from the JSON reply. A parse failure or a missing key is
		            // caught and printed, and the payment screen does not open.
		            intents.putExtra("orderNum", new JSONObject((String) msg.obj)
							.getString("orderNum"));
					intents.putExtra("goodsId", commodityInfo.getGoodsId());
					intents.putExtra("productName", commodityInfo.getGoodsName());
					intents.putExtra("prices", commodityInfo.getTotalPrice());
					startActivity(intents);
					

				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			case GET_PERSONS_SUCCESS:
				try {
					cancelWaitingDialog();
					JSONArray array = new JSONArray((String) msg.obj);
					// The list is cleared in place and the buffers are replaced. Each reply
					// therefore rebuilds the selection from the server's isDefault flags and drops
					// choices made earlier.
					list.clear();
					names = new StringBuffer();
					ids = new StringBuffer();
					for (int i = 0; i < array.length(); i++) {
						Person person = new Person();
						person.setName(array.getJSONObject(i)
								.getString("name"));
						person.setIdNumber(array.getJSONObject(i).getString(
								"papersNum"));
						person.setTeles(array.getJSONObject(i)
								.getString("phone"));
						person.setUserId(array.getJSONObject(i).getInt("id"));
						person.setIDType(array.getJSONObject(i).getInt(
								"papersType"));
						// isDefault equal to 1 marks the holder selected. The first name is
						// appended bare and later names follow a comma, for example "A" and then
						// "A,B".
						if (1 == array.getJSONObject(i).getInt("isDefault")) {
							person.setSelected(true);
							if(TextUtils.isEmpty(names.toString())){
								names.append(person.getName());
								ids.append(person.getUserId());
							}else{
								names.append("," + person.getName());
								ids.append("," + person.getUserId() + "");
							}
						} else {
							person.setSelected(false);
						}
						list.add(person);
					}

					// The label shows the selected names. If nobody is selected it asks the user
					// to choose, and with an empty list it asks the user to add a holder.
					if(!TextUtils.isEmpty(names.toString())){
						person_select_tv.setText(names.toString());
					}else if (list != null && list.size() > 0) {
						person_select_tv.setText("请选择取票人");
					}else{
						person_select_tv.setText("添加取票人");
					}
					if (SelectPersonActivity.adapter != null) {
						SelectPersonActivity.adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A failed holder request changes nothing beyond closing the waiting dialog.
			case GET_PERSONS_FAIL:

				break;
			case 146:// 优惠券信息
				showCoupon((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A null or empty reply leaves the coupon layout and the total untouched.
	 */
	private void showCoupon(String str){
		if(str != null && !"".equals(str)){
			try {
				JSONObject dataObj = new JSONObject(str);

				((RelativeLayout) findViewById(R.id.order_coupon_layout)).setVisibility(View.VISIBLE);
				TextView nameTV = (TextView)findViewById(R.id.order_coupon_nametv);
				nameTV.setText(dataObj.getString("code_name"));
				TextView descTV = (TextView)findViewById(R.id.order_coupon_desctv);
				descTV.setText(dataObj.getString("description"));

				// 金额格式化为两位小数
				// "amount" is the coupon's value (as in the "me" page's coupon list): the payable
				// total is the subtotal for the current count less the coupon.
				String count = TextUtils.isEmpty(order_count_et.getText().toString()) ? "1" : order_count_et.getText().toString();
				// The count falls back to "1" when the field is empty. For example, count 2, price
				// "15.5" and amount "5" give 31.0 minus 5, which is "26.0".
				String amount = new BigDecimal(count).multiply(BigDecimal.valueOf(Double.parseDouble(commodityInfo.getGoodsPrice())))
						.subtract(new BigDecimal(dataObj.getString("amount"))).toPlainString();
				// The result is shown with exactly two decimals. "26.0" becomes "26.00", "26"
				// becomes "26.00", and "26.125" is cut to "26.12" without rounding.
				if(amount.contains(".")){
					String[] amountAry = amount.split("\\.");
					if(amountAry.length == 1){
						amount = amountAry[0] + ".00";
					}else if(amountAry.length > 1 && amountAry[1].length() == 1){
						amount = amountAry[0] + "." + amountAry[1] + "0";
					}else if(amountAry.length > 1 && amountAry[1].length() > 1){
						amount = amountAry[0] + "." + amountAry[1].substring(0,2);
					}
				}else{
					amount += ".00";
				}
				total_price.setText(amount);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows a full-width dialog at the bottom of the screen. The picker listener builds tripTime,
	 * and the confirm button parses it back and applies it to the given view.
	 */
	protected void datePickerShow(final TextView textView) {

		final Dialog dialog = new Dialog(this, R.style.Dialog_FS);
		dialog.setContentView(R.layout.time_select_dialog_layout);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		int h = outMetrics.heightPixels;
		lp.width = w;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);

		MyDatePicker dpicker = (MyDatePicker) dialog
				.findViewById(R.id.datepicker_layout);
		dpicker.setDensity(density);
		final Button sureBtn = (Button) dialog.findViewById(R.id.sure_tv);

		dpicker.setOnChangeListener(new MyDatePicker.OnChangeListener() {

			@Override
			public void onChange(int year, int month, int day, int day_of_week) {
				dateYear = year;
				dateMonth = month;
				dateDay = day;
				// The four branches zero-pad the month and day to two digits so the text matches
				// fmtDate. For example, month 3 and day 7 give "年03月07日".
				if (dateMonth < 10 && dateDay < 10) {
					tripTime = dateYear + "年0" + dateMonth + "月0"
							+ dateDay + "日  星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week) + "";
				} else if (dateMonth >= 10 && dateDay < 10) {
					tripTime = dateYear + "年" + dateMonth + "月0" + dateDay
							+ "日  星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week) + "";
				} else if (dateMonth < 10 && dateDay >= 10) {
					tripTime = dateYear + "年0" + dateMonth + "月" + dateDay
							+ "日  星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week) + "";
				} else {
					tripTime = dateYear + "年" + dateMonth + "月" + dateDay
							+ "日  星期"
							+ MyDatePicker.getDayOfWeekCN(day_of_week) + "";
				}
			}

		});

		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Date date = null;
					Date date2 = new Date(System.currentTimeMillis() + 86400l
							* 1000);
					String date1 = fmtDate.format(date2);
					// tripTime has two spaces before 星期, so strings[0] is the date part. If
					// tripTime is still empty, parsing it throws ParseException, which is caught,
					// and the dialog stays open.
					String[] strings = tripTime.split(" ");
					// Formatting tomorrow and parsing it back strips the time of day, so the check
					// compares against tomorrow at midnight. An earlier date is ignored and the
					// dialog stays open.
					date = fmtDate.parse(strings[0]);
					// 只接受明天及以后的日期
					if (!date.before(fmtDate.parse(fmtDate.format(date2)))) {

						// timestamp becomes local midnight of the picked day.
						timestamp = date.getTime();
						textView.setText(tripTime);
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		dialog.show();

	}

	/**
	 * Rebuilds names and ids from the selected flags in the shared list. On first start the list
	 * is still empty, so the label reads "添加取票人" until the holder reply arrives.
	 */
	@Override 
	protected void onResume() { 
	    super.onResume();
		if(list != null ){
			names = new StringBuffer();
			ids = new StringBuffer();
			for (Person person : list) {
				if (person.isSelected()) {
					if (TextUtils.isEmpty(names.toString())) {
						names.append(person.getName());
						ids.append(person.getUserId());
					} else {
						names.append("," + person.getName());
						ids.append("," + person.getUserId() + "");
					}
				}

			}

			if (!TextUtils.isEmpty(names.toString())) {
				person_select_tv.setText(names.toString());
			} else if (list.size() > 0) {
				person_select_tv.setText("请选择取票人");
			} else {
				person_select_tv.setText("添加取票人");
			}
		}

        
    }
}
