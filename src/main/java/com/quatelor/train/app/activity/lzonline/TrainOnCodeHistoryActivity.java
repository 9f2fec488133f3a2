/*
 * Shows a store's coupon verification history as a paged list. onCreate sets up the window and
 * layout. initView shows a waiting dialog, asks StoreMangerUtil.codeHistory for page 1 and
 * installs a scroll listener that requests the next page when the list rests on its last row. Each
 * reply reaches mHandler. Code 122 carries JSON whose "allrow" entries are appended to dataList
 * and shown through CodeHistoryAdapter, and whose "allpage" sets the page limit. Code 123 or a
 * parse error swaps in the network-exception layout. loadingPage and pageCount are shared by the
 * listener and the handler, so a new page request waits until the handler has processed a message.
 */
package com.quatelor.train.app.activity.lzonline;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.StoreMangerUtil;
import com.quatelor.train.app.game.adapter.CodeHistoryAdapter;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证券信息界面
 */
public class TrainOnCodeHistoryActivity extends BaseActivity implements OnClickListener{

	private CodeHistoryAdapter adapter;
	private RTPullListView pullListView;
	//当前页
	private int pageCount = 1;
	/**
	 * It starts at 1, so no scroll load happens before the first reply sets it from "allpage".
	 */
	private int tatolPage = 1;
	// 下一页请求是否尚未返回（仅在主线程读写）
	private boolean loadingPage = false;
	/**
	 * The list is static and replaced on each initView; the adapter reads this same list object.
	 */
	public static List<HashMap<String, String>> dataList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		int titleHight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window =this.getWindow();
		     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		     window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		     window.setStatusBarColor(Color.TRANSPARENT); 
		}else{
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_valihistory);
		if(titleHight >0){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.valihistoryTitleLayout);
			LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		initView();
	}

	/**
	 * 初始化布局	
	 */
	private void initView() {
		
		showWaitingDialog(this, false);
		LinearLayout backBtn = (LinearLayout)findViewById(R.id.valihistoryBackBtn);
		backBtn.setOnClickListener(this);
		
		final StoreMangerUtil storeMangerUtil = new StoreMangerUtil(this, mHandler);
		// The launching intent must carry "storeID" as a decimal string, otherwise parseInt
		// throws.
		storeMangerUtil.codeHistory(Integer.parseInt(getIntent().getStringExtra("storeID")), pageCount);
		
		pullListView = (RTPullListView) findViewById(R.id.valihistory_listView);
		dataList = new ArrayList<>();
		pullListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A load needs an idle scroll, the last row visible, no pending request and pages
				// remaining. For example, with tatolPage 3, pages 2 and 3 load and then loading
				// stops.
				if(scrollState ==OnScrollListener.SCROLL_STATE_IDLE &&
                		view.getLastVisiblePosition() == view.getCount()-1
                		&& !loadingPage && pageCount < tatolPage){
					// The flag is set on the main thread before the thread starts, so a second
					// idle event cannot start another request.
					loadingPage = true;
					pageCount++;
					final int page = pageCount;
                	new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// The request runs after a 2 s pause on a background thread. If
								// the thread is interrupted, no request is sent.
								Thread.sleep(2000);
								
								storeMangerUtil.codeHistory(Integer.parseInt(getIntent().getStringExtra("storeID")), page);
							} catch (InterruptedException e) {
								FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
								e.printStackTrace();
							}
						}
					}).start();
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	/**
	 * 控件的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.valihistoryBackBtn:
			finish();
			break;
			default:
			break;
		}
	}

	/**
	 * 显示游戏列表信息
	 * 
	 */
	public void showGameList() {
		// A new adapter is built over the same dataList on each call.
		adapter = new CodeHistoryAdapter(this, dataList);
		pullListView.setAdapter(adapter);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelWaitingDialog();
			// The flag is cleared for every message, including 123 and unknown codes.
			loadingPage = false;
			switch (msg.what) {
			case 122:
				String result = ((String)msg.obj);
				try {
					JSONObject resultObj = new JSONObject(result);
					int status = resultObj.getInt("status");
					if(1 == status){
						JSONObject dataObj = new JSONObject(resultObj.getString("data"));
						String allnum = dataObj.getString("allnum");
						// The count label is set only when allnum is non-empty and not "0".
						if(allnum!= null && !"".equals(allnum) && !"0".equals(allnum)){
							TextView countTV = (TextView)findViewById(R.id.valihistory_countTV);
							countTV.setText("历史验证："+allnum+"次");
						}
						LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.valihistoryBodyLayout);
						bodyLayout.setVisibility(View.VISIBLE);
						tatolPage = dataObj.getInt("allpage");
						JSONArray listArray = new JSONArray(dataObj.getString("allrow"));
						if(listArray != null && listArray.length() > 0){
							for(int i = 0 ; i < listArray.length() ; i++){
								JSONObject childObj = (JSONObject) listArray.get(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", childObj.getString("name"));
								map.put("sale", childObj.getString("sale"));
								map.put("saletxt", childObj.getString("saletxt"));
								map.put("usetime", childObj.getString("usetime"));
								// Rows are appended, so the pages accumulate in one list.
								dataList.add(map);
							}
						}	
						// This call is unconditional, so adapter is already non-null at the check
						// below.
						showGameList();
						if(adapter == null){
							showGameList();
						}
						adapter.notifyDataSetChanged();
						// Scrolls so the 9th-from-last row is at the top. For example, 20 rows put
						// position 11 at the top.
						pullListView.setSelection(dataList.size() - 9);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 信息异常时引导界面
					setContentView(R.layout.netexception_dialog_layout);
					RelativeLayout funnyLayout = (RelativeLayout)findViewById(R.id.netexTitleLayout);
					funnyLayout.setVisibility(View.VISIBLE);
					TextView title = (TextView) funnyLayout.findViewById(R.id.title_name);
					title.setText("优惠券验证记录");
				}
				break;
			case 123:
				{
					// Code 123 shows the same exception layout as a parse failure.
					setContentView(R.layout.netexception_dialog_layout);
					RelativeLayout funnyLayout = (RelativeLayout)findViewById(R.id.netexTitleLayout);
					funnyLayout.setVisibility(View.VISIBLE);
					TextView title = (TextView) funnyLayout.findViewById(R.id.title_name);
					title.setText("优惠券验证记录");
				}
				break;
			default :
				break;
			}
		}
	};
	
	public void goBack(View view){
		finish();
	}
	
}
