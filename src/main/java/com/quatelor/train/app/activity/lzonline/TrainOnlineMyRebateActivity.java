/*
 * Shows the user's rebate orders in four tabs: all, pending, return and invalid. Each tab has its
 * own layout, list view, static row list, adapter and paging counters. initView binds the views,
 * requests page 1 for every tab through one CashUtil, and opens the tab chosen by the intent's
 * dataStatus extra. mHandler then parses each JSON reply, appends rows and rebuilds that tab's
 * adapter, while scrolling a list to its bottom asks for the next page on a worker thread. Page
 * counters change only inside blocks synchronized on the activity, and both the scroll threads and
 * the failure methods take that lock.
 */
package com.quatelor.train.app.activity.lzonline;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CashUtil;
import com.quatelor.train.app.game.adapter.MyRebateAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and the four tab buttons, all registered in
 * initView.
 */
public class TrainOnlineMyRebateActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Page numbers start at 1 and go up, stepping back only when a later page fails. Each
	 * "TotalPage" field holds the server's "total" field, which the paging check compares against
	 * an item count.
	 */
	private int allPage = 1;
	/**
	 * Stays 0 until the first reply reports a total, so the bottom-of-list check (1*10 < 0 is
	 * false) cannot ask for page 2 before page 1 has answered.
	 */
	private int allTotalPage = 0;
	
	private int pendPage = 1;
	private int pendTotalPage = 0;
	
	private int returnPage = 1;
	private int returnTotalPage = 0;
	
	private int invalidPage = 1;
	/**
	 * Left at the default 0, which gives the same effect as the explicit zeros of the other tabs.
	 */
	private int invalidTotalPage;
	/**
	 * Rows asked for per request. The paging check multiplies it by the current page: page 2 at
	 * size 10 covers 20 items, so a total of 25 still allows page 3.
	 */
	private int pageSize = 10;
	
	/**
	 * When one of these flags is 1, the next non-empty page for that tab replaces the tab's list
	 * instead of appending to it. The flag then moves to 2, so later pages append again.
	 */
	public int isAllRefuse = 0;
	public int isPendRefuse = 0;
	public int returnRefuse = 0;
	public int invalidRefuse = 0;
	
	/**
	 * First visible row, saved each time a list comes to rest. After a reply rebuilds the adapter,
	 * the list is moved back to this row.
	 */
	public int startItemAll = 0;
	public int startItemPend;
	public int startItemReturn;
	public int startItemInvalid = 0;
	
	private LinearLayout allOrderLayout;
	private LinearLayout pendOrderLayout;
	private LinearLayout returnOrdreLayout;
	private LinearLayout invalidOrderLayout;
	
	private LinearLayout allOrderBtn;
	private RelativeLayout pendOrderBtn;
	private RelativeLayout returnOrderBtn;
	private RelativeLayout invalidOrderBtn;
	
	private TextView allOrderTV;
	private TextView pendOrderTV;
	private TextView returnOrderTV;
	private TextView invalidOrderTV;
	
	/**
	 * mHandler switches on these codes. Odd values mark a successful reply whose obj is the
	 * response text, and even values mark a failure, one pair per tab.
	 */
	public static final int ALLDATA_SUCCESS = 1;
	public static final int ALLDATA_FAILT = 2;
	public static final int PENDDATA_SUCCESS = 3;
	public static final int PENDDATA_FAILT = 4;
	public static final int RETURNDATA_SUCCESS = 5;
	public static final int RETURNDATA_FAILT = 6;
	public static final int INVALIDDATA_SUCCESS = 7;
	public static final int INVALIDDATA_FAILT = 8;
	
	private RTPullListView allListView;
	private RTPullListView pendListView;
	private RTPullListView returnListView;
	private RTPullListView invalidListView;
	
	/**
	 * Holds the most recently created screen until it is destroyed, so code elsewhere can reach it
	 * without a reference.
	 */
	public static TrainOnlineMyRebateActivity instance = null;
	
	/**
	 * Static, so they live past this screen. initView assigns each a new empty list, so a new
	 * screen starts without rows from an earlier one.
	 */
	public static List<HashMap<String, String>> allList;
	public static List<HashMap<String, String>> pendList;
	public static List<HashMap<String, String>> returnList;
	public static List<HashMap<String, String>> invalidList;
	
	/**
	 * Layout params for the latest empty-state or network-error view. Null until nodataView or a
	 * showLoadFailt method first assigns it.
	 */
	private RelativeLayout.LayoutParams nodataParam;
	
	/**
	 * Each adapter is rebuilt on every successful reply for its tab, so it always wraps the list
	 * object currently held in the matching static field.
	 */
	private MyRebateAdapter rebateAdapter;
	private MyRebateAdapter pendAdapter;
	private MyRebateAdapter returnOrderAdapter;
	private MyRebateAdapter invalidAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// From Lollipop on, content draws under a transparent status bar. Older versions keep
		// their bar and instead get a fixed 55dp title height applied below.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			//取消状态栏透明
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout extend behind the status bar
			// without shifting when the system bars change.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			//设置状态栏颜色
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_myrebate);
		
		// Runs after setContentView because the title layout exists only once the content is
		// inflated. On Lollipop and later titleHight stays 0 and the layout keeps its own height.
		if(titleHight>0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.myrebate_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		// Assigned before the first requests go out, and cleared only in onDestroy while it still
		// points at this screen.
		instance = this;
		initView();
		
	}
	private void initView(){
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.myrebate_BackBtn);
		backBtn.setOnClickListener(this);
		
		allOrderLayout = (LinearLayout)findViewById(R.id.myrebate_allLayout);
		pendOrderLayout = (LinearLayout)findViewById(R.id.myrebate_pendLayout);
		returnOrdreLayout = (LinearLayout)findViewById(R.id.myrebate_returnLayout);
		invalidOrderLayout = (LinearLayout)findViewById(R.id.myrebate_invalidLayout);
		
		allOrderBtn = (LinearLayout)findViewById(R.id.myrebate_allorderBtn);
		pendOrderBtn = (RelativeLayout)findViewById(R.id.myrebate_pendorderBtn);
		returnOrderBtn = (RelativeLayout)findViewById(R.id.myrebate_returnorderBtn);
		invalidOrderBtn = (RelativeLayout)findViewById(R.id.myrebate_invalidorderBtn);

		allOrderTV = (TextView)findViewById(R.id.myrebate_allorderTV);
		pendOrderTV = (TextView)findViewById(R.id.myrebate_pendorderTV);
		returnOrderTV = (TextView)findViewById(R.id.myrebate_returnorderTV);
		invalidOrderTV = (TextView)findViewById(R.id.myrebate_invalidorderTV);
		
		allOrderBtn.setOnClickListener(this);
		pendOrderBtn.setOnClickListener(this);
		returnOrderBtn.setOnClickListener(this);
		invalidOrderBtn.setOnClickListener(this);
		
		allListView = (RTPullListView)findViewById(R.id.myrebate_allListView);
		pendListView = (RTPullListView)findViewById(R.id.myrebate_pendListView);
		returnListView = (RTPullListView)findViewById(R.id.myrebate_returnListView);
		invalidListView = (RTPullListView)findViewById(R.id.myrebate_invalidListView);
		// The adapters built later in mHandler wrap these same list objects, unless a refresh flag
		// replaces one first.
		allList = new ArrayList<HashMap<String, String>>();
		pendList = new ArrayList<HashMap<String, String>>();
		returnList = new ArrayList<HashMap<String, String>>();
		invalidList = new ArrayList<HashMap<String, String>>();
		
		// One CashUtil is shared by the four first requests and by every scroll thread. It is
		// given mHandler, the handler that parses the replies.
		final CashUtil cashUtil = new CashUtil(this,mHandler);
		
		allListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acting only at rest means both the saved position and the bottom check use where
				// the list finally stopped.
				if(scrollState == SCROLL_STATE_IDLE){
					startItemAll = allListView.getFirstVisiblePosition();
					// Compares the last visible position with the last adapter position, for
					// example 9 when the list holds 10 items.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						//滚动到底部时加载下一页
						new Thread(new Runnable(){   
						    // The check and the increment run together under the activity lock,
						    // which showLoadFailtAll also takes to roll the counter back. nextPage
						    // stays 0 once every item is covered. With total 25 and size 10: 10<25
						    // gives page 2, 20<25 gives page 3, and 30<25 stops.
						    public void run(){  
						    	int nextPage = 0;
						    	synchronized(TrainOnlineMyRebateActivity.this){
						    		if(allPage*pageSize<allTotalPage){
						    			allPage = allPage+1;
						    			nextPage = allPage;
						    		}
						    	}
						    	// The request is made outside the lock, so a slow call does not
						    	// keep the other tabs' threads or the failure methods waiting.
						    	if(nextPage>0){
						    		// Order type 0 is the all tab, matching the first request made
						    		// at the end of initView.
						    		cashUtil.cashOrder(0, nextPage, pageSize);
						    	}
						    }  
						}).start(); 
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
				
			}
			
			
		});
		
		pendListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					startItemPend = pendListView.getFirstVisiblePosition();
					// Same flow as the all tab, using the pending counters and order type 2.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						//滚动到底部时加载下一页
						new Thread(new Runnable(){   
						         public void run(){  
						        	 int nextPage = 0;
						        	 synchronized(TrainOnlineMyRebateActivity.this){
						        		 if(pendPage*pageSize<pendTotalPage){
						        			 pendPage = pendPage+1;
						        			 nextPage = pendPage;
						        		 }
						        	 }
						        	 if(nextPage>0){
							        	 // Type 2 is the pending tab, as in the first requests.
							        	 cashUtil.cashOrder(2, nextPage, pageSize);
							        	
							         }
						         }  
						         
						     }).start(); 
					}
				}
				
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		
		returnListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					startItemReturn = returnListView.getFirstVisiblePosition();
					// Same flow as the all tab, using the return counters and order type 1.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						//滚动到底部时加载下一页
						new Thread(new Runnable(){   
						         public void run(){  
						         int nextPage = 0;
						         synchronized(TrainOnlineMyRebateActivity.this){
						        	 if(returnPage*pageSize<returnTotalPage){
						        		 returnPage = returnPage+1;
						        		 nextPage = returnPage;
						        	 }
						         }
						         if(nextPage>0){
						        	 // Type 1 is the return tab.
						        	 cashUtil.cashOrder(1, nextPage, pageSize);
						        	 
						         }
						     }  
						         
						     }).start(); 
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		
		invalidListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					startItemInvalid = invalidListView.getFirstVisiblePosition();
					// Same flow as the all tab, using the invalid counters and order type 3.
					if(view.getLastVisiblePosition() == view.getCount()-1){
						//滚动到底部时加载下一页
						new Thread(new Runnable(){   
						         public void run(){  
						         int nextPage = 0;
						         synchronized(TrainOnlineMyRebateActivity.this){
						        	 if(invalidPage*pageSize<invalidTotalPage){
						        		 invalidPage = invalidPage+1;
						        		 nextPage = invalidPage;
						        	 }
						         }
						         if(nextPage>0){
						        	 // Type 3 is the invalid tab.
						        	 cashUtil.cashOrder(3, nextPage, pageSize);
						        	 
						         }
						     }  
						         
						     }).start(); 
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		
		// The extra uses the same codes as cashOrder: 2 opens the pending tab, 1 the return tab, 3
		// the invalid tab, and 0 or any other value the all tab.
		int dataStatus = getIntent().getIntExtra("dataStatus", 0);
		if(dataStatus == 2){
			allOrderLayout.setVisibility(View.GONE);
			pendOrderLayout.setVisibility(View.VISIBLE);
			returnOrdreLayout.setVisibility(View.GONE);
			invalidOrderLayout.setVisibility(View.GONE);
			
			// The selected tab's label gets the blue color and the other three the grey, as
			// onClick also does.
			pendOrderTV.setTextColor(Color.rgb(64, 155, 228));
			allOrderTV.setTextColor(Color.rgb(138, 137, 137));
			returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
			invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
		}else if(dataStatus == 1){
			allOrderLayout.setVisibility(View.GONE);
			pendOrderLayout.setVisibility(View.GONE);
			returnOrdreLayout.setVisibility(View.VISIBLE);
			invalidOrderLayout.setVisibility(View.GONE);
			
			returnOrderTV.setTextColor(Color.rgb(64, 155, 228));
			allOrderTV.setTextColor(Color.rgb(138, 137, 137));
			pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
			invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
		}else if(dataStatus == 3){
			allOrderLayout.setVisibility(View.GONE);
			pendOrderLayout.setVisibility(View.GONE);
			returnOrdreLayout.setVisibility(View.GONE);
			invalidOrderLayout.setVisibility(View.VISIBLE);
			
			invalidOrderTV.setTextColor(Color.rgb(64, 155, 228));
			allOrderTV.setTextColor(Color.rgb(138, 137, 137));
			pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
			returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
		}else{
			allOrderLayout.setVisibility(View.VISIBLE);
			pendOrderLayout.setVisibility(View.GONE);
			returnOrdreLayout.setVisibility(View.GONE);
			invalidOrderLayout.setVisibility(View.GONE);
			
			allOrderTV.setTextColor(Color.rgb(64, 155, 228));
			pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
			returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
			invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
		}

		
		// Shown before the four requests. mHandler cancels it on the first message it handles,
		// whichever tab that message belongs to.
		showWaitingDialog(this, false);
		// Page 1 of every tab is requested here, so switching tabs later sends no request. Order
		// types are 0 all, 1 return, 2 pending and 3 invalid.
		cashUtil.cashOrder(0, allPage, pageSize);
		cashUtil.cashOrder(1, returnPage, pageSize);
		cashUtil.cashOrder(2, pendPage, pageSize);
		cashUtil.cashOrder(3, invalidPage, pageSize);
	}
	/**
	 * Created with no looper argument while the activity is being constructed on the main thread.
	 * handleMessage therefore runs on the main thread and can update views directly.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Runs for every message code, successful or not.
			cancelWaitingDialog();
			switch(msg.what){
			//全部订单
			case ALLDATA_SUCCESS:
				// msg.obj holds the response text. A status other than 1, or any parse error, goes
				// to showLoadFailtAll.
				String result = (String)msg.obj;
				try {
					JSONObject resultObj = new JSONObject(result);
					int status = resultObj.getInt("status");
					if (1 == status) {
						
						// data is read as a string and parsed again, which works whether it
						// arrives as a nested object or as an encoded JSON string.
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						// Parsed with Integer.parseInt, so a non-numeric total throws and lands in
						// the catch block.
						allTotalPage = Integer.parseInt(dataObj.getString("total"));
						// A total of 0 hides the list and adds the empty-state view instead.
						if(allTotalPage>0){
							allListView.setVisibility(View.VISIBLE);
							JSONArray listArray = new JSONArray(dataObj.getString("orderInfo"));
							if (listArray != null && listArray.length() > 0) {
								// Replaces the list before the new rows go in, so a refreshed page
								// does not stack on top of the old rows.
								if(isAllRefuse == 1){
									allList = new ArrayList<>();
									isAllRefuse = 2;
								}
								// Copies eight keys per order into a map for the adapter.
								// getString throws on any missing key, which sends the reply to
								// the catch block.
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject childObj = (JSONObject) listArray.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dataSource", childObj.getString("dataSource"));
									map.put("createTime", childObj.getString("createTime"));
									map.put("desc", childObj.getString("desc"));
									map.put("orderStatus", childObj.getString("orderStatus"));
									map.put("number", childObj.getString("number"));
									map.put("rebateMoney", childObj.getString("rebateMoney"));
									map.put("name", childObj.getString("name"));
									map.put("pic", childObj.getString("pic"));
									
									allList.add(map);
								}
							}
							
							// A new adapter puts the list back at the top, which is why
							// startItemAll is selected again afterwards.
							showAllList();
							if(rebateAdapter==null){
								showAllList();
							}
							rebateAdapter.notifyDataSetChanged();
							allListView.setSelection(startItemAll);
						}else{
							// Like the other tabs, layout visibility is left to the current tab
							// selection.
							allListView.setVisibility(View.GONE);
							// nodataView assigns nodataParam before the second argument is read,
							// since Java evaluates arguments left to right. Each empty reply adds
							// another copy of the view.
							allOrderLayout.addView(nodataView(), nodataParam);
						}
						
					} else {
						// Reached when the reply parses but its status is not 1.
						showLoadFailtAll();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadFailtAll();
				}
				break;
			case ALLDATA_FAILT:
				showLoadFailtAll();
				break;
			//待处理订单
			case PENDDATA_SUCCESS:
				// Same parsing as the all tab, writing into pendList and the pending counters.
				String pendStr = (String)msg.obj;
				try {
					JSONObject resultObj = new JSONObject(pendStr);
					int status = resultObj.getInt("status");
					if (1 == status) {
						
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						pendTotalPage = Integer.parseInt(dataObj.getString("total"));
						if(pendTotalPage>0){
							pendListView.setVisibility(View.VISIBLE);
							JSONArray listArray = new JSONArray(dataObj.getString("orderInfo"));
							if (listArray != null && listArray.length() > 0) {
								// Replaces pendList only when isPendRefuse is 1, then sets it to 2
								// so later pages append.
								if(isPendRefuse == 1){
									pendList = new ArrayList<>();
									isPendRefuse = 2;
								}
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject childObj = (JSONObject) listArray.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dataSource", childObj.getString("dataSource"));
									map.put("createTime", childObj.getString("createTime"));
									map.put("desc", childObj.getString("desc"));
									map.put("orderStatus", childObj.getString("orderStatus"));
									map.put("number", childObj.getString("number"));
									map.put("rebateMoney", childObj.getString("rebateMoney"));
									map.put("name", childObj.getString("name"));
									map.put("pic", childObj.getString("pic"));
									
									pendList.add(map);
								}
							}
							// The rebuilt adapter starts at the top, so startItemPend is selected
							// again after the notify.
							showPendList();
							if(pendAdapter == null){
								showPendList();
							}
							pendAdapter.notifyDataSetChanged();
							pendListView.setSelection(startItemPend);
						}else{
							pendListView.setVisibility(View.GONE);
							// nodataView runs before nodataParam is read as the second argument.
							pendOrderLayout.addView(nodataView(), nodataParam);
						}
						
					} else {
						showLoadFailtPend();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadFailtPend();
				}
				break;
			case PENDDATA_FAILT:
				showLoadFailtPend();
				break;
				
			//返还订单
			case RETURNDATA_SUCCESS:
				// Same parsing as the all tab, writing into returnList and the return counters.
				String returnStr = (String)msg.obj;
				try {
					JSONObject resultObj = new JSONObject(returnStr);
					int status = resultObj.getInt("status");
					if (1 == status) {
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						returnTotalPage = Integer.parseInt(dataObj.getString("total"));
						if(returnTotalPage>0){
							returnListView.setVisibility(View.VISIBLE);
							JSONArray listArray = new JSONArray(dataObj.getString("orderInfo"));
							if (listArray != null && listArray.length() > 0) {
								// Replaces returnList only when returnRefuse is 1, then moves the
								// flag to 2.
								if(returnRefuse == 1){
									returnList = new ArrayList<>();
									returnRefuse = 2;
								}
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject childObj = (JSONObject) listArray.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dataSource", childObj.getString("dataSource"));
									map.put("createTime", childObj.getString("createTime"));
									map.put("desc", childObj.getString("desc"));
									map.put("orderStatus", childObj.getString("orderStatus"));
									map.put("number", childObj.getString("number"));
									map.put("rebateMoney", childObj.getString("rebateMoney"));
									map.put("name", childObj.getString("name"));
									map.put("pic", childObj.getString("pic"));
									
									returnList.add(map);
								}
							}
							// Rebuilds the adapter over the current returnList, then restores
							// startItemReturn.
							showReturnList();
							if(returnOrderAdapter == null){
								showReturnList();
							}
							returnOrderAdapter.notifyDataSetChanged();
							returnListView.setSelection(startItemReturn);
						}else{
							returnListView.setVisibility(View.GONE);
							// nodataView runs before nodataParam is read as the second argument.
							returnOrdreLayout.addView(nodataView(), nodataParam);
						}
						
					} else {
						showLoadFailtReturn();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadFailtReturn();
				}
				break;
			case RETURNDATA_FAILT:
				showLoadFailtReturn();
				break;
			//无效订单
			case INVALIDDATA_SUCCESS:
				// Same parsing as the all tab, writing into invalidList and the invalid counters.
				String invalidStr = (String)msg.obj;
				try {
					JSONObject resultObj = new JSONObject(invalidStr);
					int status = resultObj.getInt("status");
					if (1 == status) {
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						invalidTotalPage = Integer.parseInt(dataObj.getString("total"));
						if(invalidTotalPage>0){
							invalidListView.setVisibility(View.VISIBLE);
							JSONArray listArray = new JSONArray(dataObj.getString("orderInfo"));
							if (listArray != null && listArray.length() > 0) {
								// Replaces invalidList only when invalidRefuse is 1, then moves
								// the flag to 2.
								if(invalidRefuse == 1){
									invalidList = new ArrayList<>();
									invalidRefuse = 2;
								}
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject childObj = (JSONObject) listArray.get(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("dataSource", childObj.getString("dataSource"));
									map.put("createTime", childObj.getString("createTime"));
									map.put("desc", childObj.getString("desc"));
									map.put("orderStatus", childObj.getString("orderStatus"));
									map.put("number", childObj.getString("number"));
									map.put("rebateMoney", childObj.getString("rebateMoney"));
									map.put("name", childObj.getString("name"));
									map.put("pic", childObj.getString("pic"));
									
									invalidList.add(map);
								}
							}
							// Rebuilds the adapter over the current invalidList, then restores
							// startItemInvalid.
							showInvalidList();
							if(invalidAdapter == null){
								showInvalidList();
							}
							invalidAdapter.notifyDataSetChanged();
							invalidListView.setSelection(startItemInvalid);
						}else{
							invalidListView.setVisibility(View.GONE);
							// nodataView runs before nodataParam is read as the second argument.
							invalidOrderLayout.addView(nodataView(), nodataParam);
						}
						
					} else {
						showLoadFailtInvalid();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadFailtInvalid();
				}
				break;
			case INVALIDDATA_FAILT:
				showLoadFailtInvalid();
				break;
			default:
				
				break;
			}
		}
	};
	
	/**
	 * Wraps whatever list allList holds at call time, so it has to run after any replacement of
	 * that list. The three methods below do the same for their tabs.
	 */
	private void showAllList(){
		rebateAdapter = new MyRebateAdapter(this, allList,mHandler);
		allListView.setAdapter(rebateAdapter);
	}
	private void showPendList(){
		pendAdapter = new MyRebateAdapter(this, pendList,mHandler);
		pendListView.setAdapter(pendAdapter);
	}
	private void showReturnList(){
		returnOrderAdapter = new MyRebateAdapter(this, returnList,mHandler);
		returnListView.setAdapter(returnOrderAdapter);
	}
	private void showInvalidList(){
		invalidAdapter = new MyRebateAdapter(this, invalidList,mHandler);
		invalidListView.setAdapter(invalidAdapter);
	}
	/**
	 * When a later page fails, the page counter steps back so that page is requested again, and no
	 * view is added. Otherwise adds a network-error view over the all tab. Every such call inflates
	 * and adds another copy, and it also overwrites nodataParam.
	 */
	private void showLoadFailtAll() {
		synchronized(this){
			if(allPage>1){
				allPage = allPage-1;
				return;
			}
		}
		// Inflated with no parent. Its match-parent params are passed when it is added to the tab
		// layout.
		RelativeLayout noLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null) ;
		nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		noLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView msgtv = (TextView)noLayout.findViewById(R.id.exceptionTV);
        msgtv.setText(getString(R.string.netexception_str));
        ImageView img = (ImageView)noLayout.findViewById(R.id.waiting);
        img.setImageResource(R.drawable.wangluoyichang_peitu_nor);
        allOrderLayout.addView(noLayout,nodataParam);
	}
	/**
	 * Same as showLoadFailtAll for the pending tab. A failure on page 3 moves pendPage back to 2,
	 * so the next bottom scroll asks for page 3 again; a failure on page 1 adds the error view.
	 */
	private void showLoadFailtPend() {
		synchronized(this){
			if(pendPage>1){
				pendPage = pendPage-1;
				return;
			}
		}
		RelativeLayout noLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null) ;
		nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		noLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView msgtv = (TextView)noLayout.findViewById(R.id.exceptionTV);
        msgtv.setText(getString(R.string.netexception_str));
        ImageView img = (ImageView)noLayout.findViewById(R.id.waiting);
        img.setImageResource(R.drawable.wangluoyichang_peitu_nor);
        pendOrderLayout.addView(noLayout,nodataParam);
	}
	/**
	 * Same as showLoadFailtAll for the return tab. A failed later page rolls returnPage back by
	 * one, and a failed page 1 adds the error view to the return layout.
	 */
	private void showLoadFailtReturn() {
		synchronized(this){
			if(returnPage>1){
				returnPage = returnPage-1;
				return;
			}
		}
		RelativeLayout noLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null) ;
		nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		noLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView msgtv = (TextView)noLayout.findViewById(R.id.exceptionTV);
        msgtv.setText(getString(R.string.netexception_str));
        ImageView img = (ImageView)noLayout.findViewById(R.id.waiting);
        img.setImageResource(R.drawable.wangluoyichang_peitu_nor);
        returnOrdreLayout.addView(noLayout,nodataParam);
	}
	/**
	 * Same as showLoadFailtAll for the invalid tab. A failed later page rolls invalidPage back by
	 * one, and a failed page 1 adds the error view to the invalid layout.
	 */
	private void showLoadFailtInvalid() {
		synchronized(this){
			if(invalidPage>1){
				invalidPage = invalidPage-1;
				return;
			}
		}
		RelativeLayout noLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null) ;
		nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		noLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView msgtv = (TextView)noLayout.findViewById(R.id.exceptionTV);
        msgtv.setText(getString(R.string.netexception_str));
        ImageView img = (ImageView)noLayout.findViewById(R.id.waiting);
        img.setImageResource(R.drawable.wangluoyichang_peitu_nor);
        invalidOrderLayout.addView(noLayout,nodataParam);
	}
	@Override
	public void onClick(View v) {
		// Tab buttons only switch visibility and label colors. Every tab's first page was already
		// requested in initView, so nothing is fetched here.
		switch(v.getId()){
			case R.id.myrebate_BackBtn:
				finish();
				break;
			case R.id.myrebate_allorderBtn:
				allOrderLayout.setVisibility(View.VISIBLE);
				pendOrderLayout.setVisibility(View.GONE);
				returnOrdreLayout.setVisibility(View.GONE);
				invalidOrderLayout.setVisibility(View.GONE);
				
				allOrderTV.setTextColor(Color.rgb(64, 155, 228));
				pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
				returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
				invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
				break;
			case R.id.myrebate_pendorderBtn:
				allOrderLayout.setVisibility(View.GONE);
				pendOrderLayout.setVisibility(View.VISIBLE);
				returnOrdreLayout.setVisibility(View.GONE);
				invalidOrderLayout.setVisibility(View.GONE);
				
				pendOrderTV.setTextColor(Color.rgb(64, 155, 228));
				allOrderTV.setTextColor(Color.rgb(138, 137, 137));
				returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
				invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
				break;
			case R.id.myrebate_returnorderBtn:
				allOrderLayout.setVisibility(View.GONE);
				pendOrderLayout.setVisibility(View.GONE);
				returnOrdreLayout.setVisibility(View.VISIBLE);
				invalidOrderLayout.setVisibility(View.GONE);
				
				returnOrderTV.setTextColor(Color.rgb(64, 155, 228));
				allOrderTV.setTextColor(Color.rgb(138, 137, 137));
				pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
				invalidOrderTV.setTextColor(Color.rgb(138, 137, 137));
				break;
			case R.id.myrebate_invalidorderBtn:
				allOrderLayout.setVisibility(View.GONE);
				pendOrderLayout.setVisibility(View.GONE);
				returnOrdreLayout.setVisibility(View.GONE);
				invalidOrderLayout.setVisibility(View.VISIBLE);
				
				invalidOrderTV.setTextColor(Color.rgb(64, 155, 228));
				allOrderTV.setTextColor(Color.rgb(138, 137, 137));
				pendOrderTV.setTextColor(Color.rgb(138, 137, 137));
				returnOrderTV.setTextColor(Color.rgb(138, 137, 137));
				break;
		}
	}
	
	@Override
	protected void onResume() {
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setPageurl("/mine/myrebate");
		// Reports this page path each time the screen comes to the foreground, before the base
		// class resumes.
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Finishes the screen, then lets the base class handle the back press as well.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Compared with this so that destroying an older screen does not clear the reference held
		// by a newer one.
		if(instance == this){
			instance = null;
		}
		super.onDestroy();
	}
	/**
	 * Builds a fresh empty-state view on each call and replaces nodataParam with match-parent
	 * params for it. Callers read nodataParam right after this returns.
	 */
	private RelativeLayout nodataView(){
		RelativeLayout nodataLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.nocontent_dialog_layout, null) ;
		nodataParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		nodataLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView messageTV = (TextView) nodataLayout.findViewById(R.id.exceptionTV);
        // The message text is set in code here, while the network-error view reads a string
        // resource.
        messageTV.setText("您还没有订单，快去逛逛吧");
        ImageView imageView = (ImageView) nodataLayout.findViewById(R.id.waiting);
        imageView.setImageResource(R.drawable.wudingdan_peitu_nor);
		return nodataLayout;
	}
	
}
