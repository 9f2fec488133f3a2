/*
 * Shows a paged list of travel recommendations and keeps the loaded rows in mData. onCreate lays
 * out the screen, then init requests page 1 through TravelListUtil, which is given mHandler.
 * mHandler parses message 128's JSON into mData, either building the adapter or appending rows to
 * it. Scrolling to the bottom requests the next page until mData holds "allnum" rows, and
 * updateData reloads from page 1 back up to the page reached before. onResume reports a page view
 * and starts a thread that posts message 5 every 30 seconds while isAttach is true.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.TravelListUtil;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.adapter.TravelSuggestListAdapter;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelSuggestActivity extends BaseActivity {

	/**
	 * Static reference set in onCreate to the most recently created instance.
	 */
	public static TravelSuggestActivity instance = null;

	private SharedPreferenceUtils shaUtils;

    private RelativeLayout footerView;
    private RTPullListView mListView;
    private TravelSuggestListAdapter mAdapter;
    public List<HashMap<String, String>> mData;

    private LinearLayout listLayout;
    /**
     * Page number passed to the next getTravelList call; each request asks for 10 rows.
     */
    private int nextPage = 1;
    /**
     * Page reached before updateData restarted at page 1; mHandler keeps requesting pages until
     * nextPage catches up with it.
     */
    private int oldPage = 0;
	/**
	 * Holds the response's "allnum", compared against mData.size() to decide whether more rows
	 * exist.
	 */
	private int tatolPage = 0;
   
    private TextView moreTV;
    private String mainType;
	private String subType;
    private String tag;
    private ImageView topImgBtn;
    
    //是否页面已加载
    public volatile boolean isAttach = true;

    // The timer thread started by the latest onResume; older threads stop looping.
    private volatile Thread timerThread;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays 0 on Lollipop and above, where the status bar is made transparent; otherwise it
		// becomes 55dp in pixels and is applied to the title layout.
		int titleHight=0;
		//5.0以上修改状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			titleHight= GetUserInfo.dp2Px(this, 55);
		}

		setContentView(R.layout.trainonline_travel_list);
		
		if(titleHight>0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.find_titleLayout);
			ViewGroup.LayoutParams titleLayoutPrams = titleLayout.getLayoutParams();
			titleLayoutPrams.height = titleHight;
			titleLayout.setLayoutParams(titleLayoutPrams);
		}
		instance = this;
		init();
	}
	
	private void init(){
		nextPage = 1;
		shaUtils = new SharedPreferenceUtils(TravelSuggestActivity.this);
		mListView = (RTPullListView) findViewById(R.id.travel_listview);
		initListView();
		listLayout=(LinearLayout)findViewById(R.id.travelListLayout);
		mData = new ArrayList<HashMap<String, String>>();
		// mHandler dismisses this dialog at the start of every message it handles, whatever the
		// result.
		showWaitingDialog(this,false);
		TravelListUtil travelListUtil = new TravelListUtil(TravelSuggestActivity.this, mHandler);
		travelListUtil.getTravelList(nextPage, 10);
	}

	//刷新数据
	public void updateData(){
		// Keeps the first visible position so setListData can scroll back to it after the reload.
		getVisibleItem();
		mData = new ArrayList<HashMap<String, String>>();
		TravelListUtil travelListUtil = new TravelListUtil(TravelSuggestActivity.this, mHandler);
		// Example: with nextPage 3, oldPage becomes 3. The page 1 response then requests page 2,
		// and the page 2 response requests page 3, which ends the chain.
		oldPage = nextPage;
		nextPage = 1;
		travelListUtil.getTravelList(nextPage, 10);
	}

	public void getVisibleItem(){
		showItem = mListView.getFirstVisiblePosition();
	}

	@SuppressLint("ResourceAsColor")
	private void initListView() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_footview,
				null);
		footerView = (RelativeLayout) view.findViewById(R.id.list_footview);
		footerView.setBackgroundColor(getResources().getColor(R.color.servie_bj));
		topImgBtn =(ImageView)findViewById(R.id.footer_topIV);
		moreTV  = (TextView) view.findViewById(R.id.text_view);
		footerView.setOnClickListener(null);
		mListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		mListView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires once scrolling stops with the footer
				// row in view.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1) {
					tag = String.valueOf(mainType)+"and"+subType;
					// Example: allnum 25 gives pages 2 and 3 as rows reach 10, then 20; at 25 rows
					// no further request is made.
					if (mData.size() < tatolPage) {
						nextPage = nextPage + 1;
						// Saved so the append branch in mHandler can restore this position after
						// notifyDataSetChanged.
						showItem = mListView.getFirstVisiblePosition();
						TravelListUtil travelListUtil = new TravelListUtil(TravelSuggestActivity.this, mHandler);
						travelListUtil.getTravelList(nextPage, 10);
					}
				}
			}
		});

	}

	private int showItem = 0;

	/**
	 * Creates a new adapter over the current mData and sets it on the list, which resets the list;
	 * used for a first page, as after init or updateData.
	 */
	public void setListData() {
		try {
			mAdapter = new TravelSuggestListAdapter(this, mData, mHandler);
			if (mData != null) {
				mAdapter.notifyDataSetChanged();
				mListView.setAdapter(mAdapter);
				mListView.setSelection(showItem);
				mListView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void showLoadFailtIm() {
		// Replaces the whole content view, so the list, footer and title found earlier are no
		// longer shown.
		setContentView(R.layout.netexception_dialog_layout);
		RelativeLayout funnyLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
		funnyLayout.setVisibility(View.VISIBLE);
		TextView topName = (TextView) funnyLayout.findViewById(R.id.title_name);
		topName.setText("旅行推荐");
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings({ "unused"})
		public void handleMessage(Message msg) {
			cancelWaitingDialog();
			switch (msg.what) {
			
			// Sent by the timer thread every 30 seconds; reports a type "111" action for this
			// page.
			case 5://发送浏览器时间
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("111");
				userActionGame.setPid("0");
				userActionGame.setPageurl("/travel/index");
				UserActionUtil.sendUserActionGame(TravelSuggestActivity.this, userActionGame,6);
				break;
			case 30:// 联网失败,可以点击,重连
				// Clearing isAttach stops the timer loop until onResume sets it again.
				isAttach = false;
				Intent netWorkintent;
				// Above API 10 the general settings screen is opened; otherwise the wireless
				// settings screen.
				if (Build.VERSION.SDK_INT > 10)
					netWorkintent = new Intent(
							Settings.ACTION_SETTINGS);
				else
					netWorkintent = new Intent(
							Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(netWorkintent);
				break;
			case 128:
				String result = (String) msg.obj;
				try {
					JSONObject resultObj = new JSONObject(result);
					int status = resultObj.getInt("status");
					if(1==status){
						// "data" is read as a string and parsed again as its own JSON object.
						JSONObject dataObj= new JSONObject(resultObj.getString("data"));
						// A non-numeric "allnum" throws, and the catch below shows the failure
						// layout. When allnum is 0, nothing is shown or changed.
						tatolPage = Integer.parseInt(dataObj.getString("allnum"));
						if (tatolPage>0) {
							// The next request is sent before this response's rows are added, so
							// during a reload the pages arrive one after another.
							if(oldPage>0&&nextPage<oldPage){
								nextPage = nextPage + 1;
								TravelListUtil travelListUtil = new TravelListUtil(TravelSuggestActivity.this, mHandler);
								travelListUtil.getTravelList(nextPage, 10);
							}
							// Appends only when this is a later page and a list with rows and an
							// adapter already exists. The first page, including the first page
							// after updateData empties mData, goes to the else branch.
							if (nextPage > 1&&mData!=null&&mData.size()>0&&mAdapter!=null) {
								JSONArray listArray = new JSONArray(dataObj.getString("allrow"));
								if(listArray!=null&&listArray.length()>0){
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject childObj = (JSONObject) listArray.get(i);
										HashMap<String,String> map = new HashMap<String, String>();
										map.put("id", childObj.getString("id"));
										map.put("name", childObj.getString("name"));
										map.put("product_img", childObj.getString("product_img"));
										map.put("original_price", childObj.getString("original_price"));
										map.put("price", childObj.getString("price"));
										map.put("typeTitle", childObj.getString("typeTitle"));
										map.put("isonsale", childObj.getString("isonsale"));
										map.put("onsale", childObj.getString("onsale"));
										map.put("address", childObj.getString("address"));
										map.put("iscollet", childObj.getString("iscollet"));
										mData.add(map);
									}
									// When every row has been loaded, the footer text changes to
									// show that nothing more is coming.
									if (mData.size() == tatolPage) {
										moreTV.setText("更多推荐正在赶来的路上");
										moreTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
									}
								}else{
										moreTV.setText("更多推荐正在赶来的路上");
										moreTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
								}
									// The back-to-top button appears only when allnum exceeds 20
									// rows, and is only reached on appended pages.
									if (tatolPage > 20) {
										topImgBtn.setVisibility(View.VISIBLE);
										topImgBtn.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												mListView.setSelection(0);
											}
										});
									}
									mAdapter.notifyDataSetChanged();
									mListView.setSelection(showItem);
							}else{
								JSONArray listArray = new JSONArray(dataObj.getString("allrow"));
								if(listArray!=null&&listArray.length()>0){
									for (int i = 0; i < listArray.length(); i++) {
										JSONObject childObj = (JSONObject) listArray.get(i);
										HashMap<String,String> map = new HashMap<String, String>();
										map.put("id", childObj.getString("id"));
										map.put("name", childObj.getString("name"));
										map.put("product_img", childObj.getString("product_img"));
										map.put("original_price", childObj.getString("original_price"));
										map.put("price", childObj.getString("price"));
										map.put("typeTitle", childObj.getString("typeTitle"));
										map.put("isonsale", childObj.getString("isonsale"));
										map.put("onsale", childObj.getString("onsale"));
										map.put("address", childObj.getString("address"));
										map.put("iscollet", childObj.getString("iscollet"));
										mData.add(map);
									}
								}
								setListData();
							}
							// The footer is shown in both cases. With 9 or fewer rows everything
							// fits in the first page, so it also gets the end-of-list text.
							if (tatolPage>9) {
								footerView.setVisibility(View.VISIBLE);
							}else{
								footerView.setVisibility(View.VISIBLE);
								moreTV.setText("更多推荐正在赶来的路上");
								moreTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
							}
						}

					}else{
						showLoadFailtIm();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showLoadFailtIm();
				}
			break;
			case 129:
				showLoadFailtIm();
				// The footer stays visible only if more than one page's worth of rows (over 9) was
				// already loaded.
				if (mData.size()>9) {
					footerView.setVisibility(View.VISIBLE);
				}else{
					footerView.setVisibility(View.GONE);
				}
			break;
			case ADD_COLLECTION_SUCCESS:
				// arg1 is the row index in mData and must be in range, or get throws; the
				// "iscollet" flag is set to "1" and the list is redrawn.
				int postion = msg.arg1;
				HashMap<String, String> map = mData.get(postion);
				map.put("iscollet", "1");
				mData.set(postion, map);
				mAdapter.notifyDataSetChanged();
			break;
			case CANCEL_COLLECTION_SUCCESS:
				// Same as the case above, but it resets "iscollet" to "0".
				int canPostion = msg.arg1;
				HashMap<String, String> maps = mData.get(canPostion);
				maps.put("iscollet", "0");
				mData.set(canPostion, maps);
				mAdapter.notifyDataSetChanged();
						break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Message codes for collection results handled by mHandler; arg1 carries the row index.
	 */
	private static final int ADD_COLLECTION_SUCCESS=10004;
	private static final int CANCEL_COLLECTION_SUCCESS=10005;
	
	/** 返回按钮  */
	public void goBack(View v){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Launched with type "wxmap": returns to WXEntryActivity and passes on the view type,
		// train number and coordinates it was given. Launched from "ads": opens
		// TrainOnInNewActivity. Either way, this screen then finishes.
		if (getIntent().getStringExtra("type")!=null&&"wxmap".equals(getIntent().getStringExtra("type"))) {
			Intent intent = new Intent();
			intent.setClass(this,WXEntryActivity.class);
			intent.putExtra("viewtype", getIntent().getStringExtra("viewtype"));
			intent.putExtra("trainno", getIntent().getStringExtra("trainno"));
			intent.putExtra("lat", getIntent().getStringExtra("lat"));
			intent.putExtra("lng", getIntent().getStringExtra("lng"));
			startActivity(intent);
		}else
			if (getIntent().getStringExtra("actionpage")!=null&&"ads".equals(getIntent().getStringExtra("actionpage"))) {
				Intent intents = new Intent();
				intents.setClass(this,TrainOnInNewActivity.class);
				startActivity(intents);

			}
		// Stops the timer thread from posting further messages before the activity finishes.
		isAttach = false;
		finish();
	}

	private void sendUserActionTime() {
		// Each call starts a new thread and overwrites timerThread. Any older thread fails the
		// identity check after its current sleep and exits, even if isAttach was set back to true.
		timerThread = new Thread(new Runnable() {
			public void run() {
				while (isAttach && Thread.currentThread() == timerThread) {
					try {
						Thread.currentThread();
						Thread.sleep(30000);//30秒
					} catch (InterruptedException e) {
						// An interrupt only ends the current sleep early; the checks below still
						// decide whether to post and keep looping.
						e.printStackTrace();
					}
				// isAttach, cleared in onPause and onBackPressed, ends the loop and decides
				// whether each 30-second tick posts message 5. A newer timer thread also ends it.
				if (isAttach && Thread.currentThread() == timerThread) {
					mHandler.sendEmptyMessage(5);
				}
				}
			}
			});
		timerThread.start();
	}
	@Override
	protected void onResume() {
		// Must be set before the timer starts, or a previous onPause would leave the new loop
		// exiting after its first sleep.
		isAttach = true;
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("0");
		userActionGame.setPid("0");
		userActionGame.setPageurl("/travel/index");
		// Reports entry to the page as a type "0" action with code 5, separate from the type "111"
		// ticks sent from message 5.
		UserActionUtil.sendUserActionGame(TravelSuggestActivity.this, userActionGame,5);
		sendUserActionTime();
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The timer thread sends no more ticks and ends once its current 30-second sleep finishes.
		isAttach = false;
	}
}
