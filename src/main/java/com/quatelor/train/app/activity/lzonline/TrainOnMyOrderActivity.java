/*
 * Shows orders in two switchable tabs, in-progress (list type 1) and history (list type 2), each
 * an RTPullListView that loads ten rows per page. initView asks MyOrderUtil for page 1 of both
 * types. Replies come back as Messages to mHandler, which parses the JSON into the static row
 * lists, rebuilds the tab's adapter and restores the saved scroll position. Scrolling to the
 * bottom requests the next page. A successful cancel reply, or onResume while an in-progress
 * reload is pending, resets paging to page 1. The page counters, totals, reload flags and start
 * positions are shared by the scroll listeners, the handler and onResume, and are only changed on
 * the main thread through mHandler.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.MyOrderUtil;
import com.quatelor.train.app.game.adapter.MyorderHistoryAdapter;
import com.quatelor.train.app.game.adapter.MyorderImcompleteAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainOnMyOrderActivity extends BaseActivity implements OnClickListener{
	/**
	 * Set in onCreate so other code can reach the live activity through the class.
	 */
	public static TrainOnMyOrderActivity instance=null;
	private LinearLayout incompleteBtn;  //进行中的按钮    
	private RelativeLayout historyBtn; //历史记录的按钮    
	private LinearLayout imcompleteLayout;
    private LinearLayout historyLayout;  
    private RTPullListView imcompleteListView;   //当前进行中的实体对象
    private RTPullListView historyListView;      //历史记录的实体对象  
    private TextView incompleteTV;
    private TextView historyTV;  
    private MyorderImcompleteAdapter imcompleteadapter; //进行中的adapter
    private MyorderHistoryAdapter historyAapter;        //历史记录的Adapter
    /**
     * Current page numbers, starting at 1. Each is incremented only when its next page is
     * requested.
     */
    private int impage=1;
    /**
     * Both totals hold the totalNum of the last reply. The scroll check compares them with
     * page*10, so they are read as row counts: with a total of 25, page 2 gives 20<25 and page 3
     * is fetched; page 3 gives 30<25, so paging stops.
     */
    private int imtatolPage=1;
    private int hispage=1;
    private int histatolPage=1;
    private RelativeLayout nodataImLayout;
    private RelativeLayout nodataHistoryLayout;
    /**
     * Sent with every getOrderList call and reset to 10 on each reload.
     */
    private int pageSize=10;
    /**
     * Reload state: 0 means normal paging, 1 means a reload from page 1 has been requested, and 2
     * means its first page has arrived. While hisRefuse is 1, the history scroll listener asks for
     * no further pages.
     */
    public int isRefuse=0;
    public int hisRefuse=0;
    /**
     * Public and static, so code outside the activity can read the rows. Each adapter receives the
     * list object that exists when it is built, so swapping in a new list only takes effect at the
     * next showImcompleteList or showHistoryList call.
     */
    public static List<HashMap<String,String>> historyList;
    public static List<HashMap<String,String>> imcompleteList;
    /**
     * First visible rows, saved when scrolling stops and re-applied with setSelection after each
     * reply replaces the adapter.
     */
    public int startItem = 0;
    public int hisStartItem = 0;
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		int titleHight=0;
		// On Lollipop and later the status bar is made transparent and content is laid out beneath
		// it. On older versions the title bar is instead given a fixed 55dp height below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		      Window window = getWindow();
		      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		      window.setStatusBarColor(Color.TRANSPARENT);
		  }else{
	          titleHight=GetUserInfo.dp2Px(this, 55);
	      }
     
        setContentView(R.layout.trainonline_myorder);
        if (titleHight>0) {
	      	RelativeLayout titleLayout=(RelativeLayout) findViewById(R.id.myorder_titleLayout);
	    	ViewGroup.LayoutParams params=titleLayout.getLayoutParams();
	    	params.height=titleHight;
	    	titleLayout.setLayoutParams(params);
		}
        
        // Set before initView, which starts the first requests.
        instance=this;
        initView();
	}
	
	private void initView(){
		LinearLayout backBtn=(LinearLayout) findViewById(R.id.myorder_BackBtn);
		backBtn.setOnClickListener(this);
		imcompleteLayout=(LinearLayout) findViewById(R.id.myorder_imcompleteLayout);
		historyLayout=(LinearLayout) findViewById(R.id.myorder_historyLayout);
		// Each tab gets its own inflated placeholder, added hidden. The one imLP object is used
		// for both.
		nodataImLayout=(RelativeLayout) getLayoutInflater().inflate(R.layout.trainonline_nodata, null);
		LayoutParams imLP=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imcompleteLayout.addView(nodataImLayout, imLP);
		nodataImLayout.setVisibility(View.GONE);
		
		nodataHistoryLayout=(RelativeLayout) getLayoutInflater().inflate(R.layout.trainonline_nodata, null);
		historyLayout.addView(nodataHistoryLayout, imLP);
		nodataHistoryLayout.setVisibility(View.GONE);
		
		incompleteBtn=(LinearLayout) findViewById(R.id.myorder_incompleteBtn);
		historyBtn=(RelativeLayout) findViewById(R.id.myorder_historyBtn);
		incompleteBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		// Final so the scroll listeners below can capture it. All replies go to mHandler.
		final MyOrderUtil myOrderUtil=new MyOrderUtil(TrainOnMyOrderActivity.this, mHandler);
		incompleteTV=(TextView) findViewById(R.id.myorder_incompleteTV);
		historyTV=(TextView) findViewById(R.id.myorder_historyTV);
		imcompleteListView=(RTPullListView) findViewById(R.id.myorder_imlistView);
		// The list must exist before the first reply from the request at the end of this method is
		// appended to it.
		imcompleteList=new ArrayList<HashMap<String,String>>();
		imcompleteListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle scroll state. Work is done only once the list has stopped moving.
				if (scrollState == 0) {
					startItem = imcompleteListView.getFirstVisiblePosition();
					// True when the last row is visible, meaning the user has reached the bottom
					// of what has loaded.
					if (view.getLastVisiblePosition() == (view.getCount())-1) {
						// The page number is captured here. If several idle events fire before the
						// post runs, only the first one still matches impage, so each page is
						// requested once.
						final int page = impage;
						new Thread(new Runnable() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Runs on the main thread through mHandler, so impage is
										// read and written on the same thread as the reply
										// handling.
										if (impage == page && impage * 10 < imtatolPage) {
											// 可以往下滑动
											impage = impage + 1;
											myOrderUtil.getOrderList(1, impage, pageSize);
										}
									}
								});
							}
						}).start();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
		historyListView=(RTPullListView) findViewById(R.id.myorder_historylistView);
		historyList=new ArrayList<HashMap<String,String>>();
		historyListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == 0) {
					hisStartItem = historyListView.getFirstVisiblePosition();
					if (view.getLastVisiblePosition() == (view.getCount())-1) {
						final int page = hispage;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// History waits two seconds before checking whether to load
									// more. The page comparison still stops duplicate requests
									// from scrolls made during the wait.
									Thread.sleep(2000);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											// No further history page is requested while a reload
											// (hisRefuse 1) is waiting for its first page.
											if (hispage == page && hisRefuse != 1 && hispage * 10 < histatolPage) {
												// 可以往下滑动
												hispage = hispage + 1;
												myOrderUtil.getOrderList(2, hispage, pageSize);
											}
										}
									});
								} catch (InterruptedException e) {
									FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
									e.printStackTrace();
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
		
		// The first reply of any kind closes this dialog, because handleMessage cancels it before
		// the switch.
		showWaitingDialog(this, false);
		myOrderUtil.getOrderList(1, impage, pageSize);
		myOrderUtil.getOrderList(2, hispage, pageSize);
	}
	
	/**
	 * Message codes: 126/127 are the in-progress list reply and its failure, 128/129 the history
	 * reply and its failure, 130/131 the cancel reply and its failure, and 30 opens system
	 * settings.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cancelWaitingDialog();
			switch (msg.what) {
				case 126:
					String result=(String) msg.obj;
					try {
						JSONObject resultObj=new JSONObject(result);
						int status=resultObj.getInt("status");
						if (1==status) {
							JSONObject dataObj=new JSONObject(resultObj.getString("data"));
							// Any missing key, non-numeric total or JSON error throws and is
							// caught below, which shows the load-failure view.
							imtatolPage=Integer.parseInt(dataObj.getString("totalNum"));
							if (imtatolPage>0) {
								nodataImLayout.setVisibility(View.GONE);
								imcompleteListView.setVisibility(View.VISIBLE);
								JSONArray listArray=new JSONArray(dataObj.getString("orderList"));
								if (listArray!=null&&listArray.length()>0) {
									// The first page after a reload moves the state to 2. The list
									// was already replaced where the reload started.
									if (isRefuse==1) {
										isRefuse=2;
									}
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject childObj=(JSONObject) listArray.get(i);
										HashMap<String,String> map=new HashMap<String, String>();
										map.put("orderNum", childObj.getString("orderNum"));
										map.put("goodsType", childObj.getString("goodsType"));
										map.put("orderStatus", childObj.getString("orderStatus"));
										// The server's imgurl is stored under goodsImageUrl, the
										// key the row maps use.
										map.put("goodsImageUrl", childObj.getString("imgurl"));
										map.put("goodsName", childObj.getString("goodsName"));
										map.put("goingTime", childObj.getString("goingTime"));
										map.put("goodsNum", childObj.getString("goodsNum"));
										map.put("goodsStr", childObj.getString("goodsStr"));
										map.put("goingStr", childObj.getString("goingStr"));
										map.put("goodsId", childObj.getString("goodsId"));
										map.put("totalPrice", childObj.getString("totalPrice"));
										map.put("status",childObj.getString("status"));
										imcompleteList.add(map);
									}
								}
								// A new adapter is built on every reply and set on the list, which
								// resets its scroll. setSelection(startItem) then puts the user
								// back where scrolling last stopped.
								showImcompleteList();
								if (imcompleteadapter==null) {
									showImcompleteList();
								}
								imcompleteadapter.notifyDataSetChanged();
								imcompleteListView.setSelection(startItem);
							} else {
								// A total of 0 adds an empty-orders view to the tab container. A
								// new one is added on every such reply.
								RelativeLayout funnyLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.nocontent_dialog_layout,null);
								LayoutParams itemLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								imcompleteLayout.addView(funnyLayout, itemLP);
								funnyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
								TextView msgtv=(TextView) funnyLayout.findViewById(R.id.exceptionTV);
								msgtv.setText("您还没有订单，快去逛逛吧");
								ImageView iv=(ImageView) funnyLayout.findViewById(R.id.waiting);
								iv.setImageResource(R.drawable.wudingdan_peitu_nor);

							}
						} else {
							// A status other than 1 is treated the same as a network failure.
							showLoadFailtIm();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadFailtIm();
					}
					break;
				case 127:
					showLoadFailtIm();
					break;
				case 128:
					String dataStr=(String) msg.obj;
					try {
						JSONObject resultObj=new JSONObject(dataStr);
						int status=resultObj.getInt("status");
						if (1==status) {
							JSONObject dataObj=new JSONObject(resultObj.getString("data"));
							histatolPage=Integer.parseInt(dataObj.getString("totalNum"));
							if (histatolPage>0) {
								nodataHistoryLayout.setVisibility(View.GONE);
								historyListView.setVisibility(View.VISIBLE);
								JSONArray listArray=new JSONArray(dataObj.getString("orderList"));
								if (listArray!=null&&listArray.length()>0) {
									// History clears its rows here, on arrival of the first page
									// after a reload, rather than when the reload starts. History
									// rows also carry no status key.
									if (hisRefuse==1) {
										hisRefuse=2;
										historyList=new ArrayList<HashMap<String,String>>();
									}
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject childObj=(JSONObject) listArray.get(i);
										HashMap<String,String> map=new HashMap<String, String>();
										map.put("orderNum", childObj.getString("orderNum"));
										map.put("goodsType", childObj.getString("goodsType"));
										map.put("orderStatus", childObj.getString("orderStatus"));
										map.put("goodsImageUrl", childObj.getString("imgurl"));
										map.put("goodsName", childObj.getString("goodsName"));
										map.put("goingTime", childObj.getString("goingTime"));
										map.put("goodsNum", childObj.getString("goodsNum"));
										map.put("goodsStr", childObj.getString("goodsStr"));
										map.put("goingStr", childObj.getString("goingStr"));
										map.put("goodsId", childObj.getString("goodsId"));
										map.put("totalPrice", childObj.getString("totalPrice"));
										historyList.add(map);
									}
								}						
								showHistoryList();
								if (historyAapter==null) {
									showHistoryList();
								}
								historyAapter.notifyDataSetChanged();
								historyListView.setSelection(TrainOnMyOrderActivity.this.hisStartItem);
							} else {
								RelativeLayout funnyLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.nocontent_dialog_layout,null);
								LayoutParams itemLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								historyLayout.addView(funnyLayout, itemLP);
								funnyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
								TextView msgtv=(TextView) funnyLayout.findViewById(R.id.exceptionTV);
								msgtv.setText("您还没有订单，快去逛逛吧");
								ImageView iv=(ImageView) funnyLayout.findViewById(R.id.waiting);
								iv.setImageResource(R.drawable.wudingdan_peitu_nor);
							}
						} else {
							showLoadFailtHis();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showLoadFailtHis();
					}
					break;
				case 129:
					showLoadFailtHis();
					break;
				// 130 (cancel reply) reloads both tabs from page 1 when status is 1. Setting both
				// reload flags to 1 makes the first arriving page mark the reload as done.
				case 130:
					try {
						if (!"1".equals(new JSONObject((String) msg.obj).getString("status"))) {
							ShowMessage.showToast(TrainOnMyOrderActivity.this, "取消订单失败");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ShowMessage.showToast(TrainOnMyOrderActivity.this, "取消订单失败");
						break;
					}
					isRefuse=1;
					MyOrderUtil myOrderUtil=new MyOrderUtil(TrainOnMyOrderActivity.this, mHandler);
					impage=1;
					pageSize=10;
					hisRefuse=1;
					imcompleteList=new ArrayList<HashMap<String,String>>();
					myOrderUtil.getOrderList(1, impage, pageSize);
					hispage=1;
					myOrderUtil.getOrderList(2, hispage, pageSize);
					break;
				case 131:
					ShowMessage.showToast(TrainOnMyOrderActivity.this, "取消订单失败");
					break;
				case 30:// 联网
						Intent intent;
						// API levels above 10 open the general settings screen; older ones open
						// wireless settings.
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						} else {
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						}
						startActivity(intent);
						break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * The adapter keeps a reference to the current imcompleteList object and to mHandler, so rows
	 * can send messages such as cancel replies back to this activity.
	 */
	private void showImcompleteList(){
		imcompleteadapter = new MyorderImcompleteAdapter(this,imcompleteList,mHandler);
		imcompleteListView.setAdapter(imcompleteadapter);
	}
	
	private void showLoadFailtIm(){
		// Only a failed first page shows the error view. If a later page fails, the rows already
		// loaded stay and nothing is added.
		if (impage==1) {
			imcompleteLayout.setVisibility(View.VISIBLE);
				RelativeLayout funnyLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.nocontent_dialog_layout,null);
				LayoutParams itemLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imcompleteLayout.addView(funnyLayout, itemLP);
				funnyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				TextView msgtv=(TextView) funnyLayout.findViewById(R.id.exceptionTV);
				msgtv.setText(getString(R.string.netexception_str));
				ImageView iv=(ImageView) funnyLayout.findViewById(R.id.waiting);
				iv.setImageResource(R.drawable.wangluoyichang_peitu_nor);



		}
	}
	
	private void showLoadFailtHis(){
		if (hispage==1) {
			historyLayout.setVisibility(View.VISIBLE);
				RelativeLayout funnyLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.nocontent_dialog_layout,null);
				LayoutParams itemLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				historyLayout.addView(funnyLayout, itemLP);
				funnyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				TextView msgtv=(TextView) funnyLayout.findViewById(R.id.exceptionTV);
				msgtv.setText(getString(R.string.netexception_str));
				ImageView iv=(ImageView) funnyLayout.findViewById(R.id.waiting);
				iv.setImageResource(R.drawable.wangluoyichang_peitu_nor);


		}
	}

	private void showHistoryList(){
			
			historyAapter = new MyorderHistoryAdapter(this,historyList,mHandler);
			historyListView.setAdapter(historyAapter);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_BackBtn:
			finish();
			break;
		// The chosen tab's label becomes dark grey at 16sp and the other light grey at 14sp. Only
		// visibility changes here; no data is reloaded.
		case R.id.myorder_incompleteBtn:
			historyLayout.setVisibility(View.GONE);
	        imcompleteLayout.setVisibility(View.VISIBLE);
	        incompleteTV.setTextColor(Color.rgb(45, 45, 45));
	        historyTV.setTextColor(Color.rgb(139, 139, 139));
	        incompleteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	        historyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			break;
		case R.id.myorder_historyBtn:
			historyLayout.setVisibility(View.VISIBLE);
	        imcompleteLayout.setVisibility(View.GONE);
	        historyTV.setTextColor(Color.rgb(45, 45, 45));
	        incompleteTV.setTextColor(Color.rgb(139, 139, 139));
	        incompleteTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
	        historyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 获取当前的选中记录
	 */
	public void getItem(){
		// The next in-progress reply restores this position with setSelection.
		startItem = imcompleteListView.getSelectedItemPosition();
	}
	
	@Override
	protected void onResume() {
		// A reload requested but not yet completed (state 1) is repeated here for the in-progress
		// list only. The history list is not re-requested.
		if (isRefuse==1) {
			MyOrderUtil myOrderUtil=new MyOrderUtil(TrainOnMyOrderActivity.this, mHandler);
			impage=1;
			pageSize=10;
			imcompleteList=new ArrayList<HashMap<String,String>>();
			myOrderUtil.getOrderList(1, impage, pageSize);
		}
		//用户行为分析
		UserActionGame userActionGame=new UserActionGame();
		userActionGame.setPageurl("/mine/orders");
		UserActionUtil.sendUserActionGame(this,userActionGame,5);
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// finish() is called before the default back handling, which would also end the activity.
		finish();
		super.onBackPressed();
	}

}
