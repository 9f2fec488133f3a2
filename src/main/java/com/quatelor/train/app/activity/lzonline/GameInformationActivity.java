/*
 * Shows a paged list of game information fetched from a server, with a header built from the
 * reply's titles. onCreate sets up the window, and init sends the first page request through
 * WxentrayUtil.getData, passing handler and two reply codes. handler parses each reply, appends
 * its rows to list and refreshes the list. Later pages are requested after a 2-second delay on a
 * background thread, either from a footer tap or from scrolling to the bottom. footView's
 * clickable flag doubles as the guard that lets only one page request run at a time.
 */
package com.quatelor.train.app.activity.lzonline;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.game.adapter.GameInformationsAdapter;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.FileUtil;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.RTPullListView;
import com.quatelor.train.app.util.TDevice;
import com.quatelor.train.app.util.UserActionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameInformationActivity extends BaseActivity {

	private RTPullListView listview;
	
	private RelativeLayout bodyLayout;
	private int loadType = 0;
	protected static final int UPDATE_DATA = 7;
	private ArrayList<HashMap<String, String>> list;
	private GameInformationsAdapter adapter;
	private View footView;
	private static final int GET_GAMEINFORMATION_FAIL = 10002;
	private static final int GET_GAMEINFORMATION_SUCCESS = 10001;
	
	private TextView loadMoreTv;
	/**
	 * Total row count from the reply's "allnum"; the scroll listener loads another page only while
	 * list.size() is below it.
	 */
	private int gameCount = 0;
	/**
	 * 1-based page number sent with pagesize=10; it is incremented before each follow-up request,
	 * so the first footer tap asks for page=2.
	 */
	private int page = 1;
	
	/**
	 * Filled from the first two entries of the reply's "title" array; the header reads them only
	 * when it is built on the first successful reply.
	 */
	private String[] titles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays 0 on Lollipop and later, where the window draws behind a transparent status bar;
		// older devices get 55dp and the title bar is resized to it.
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
		setContentView(R.layout.activity_game_information);
		if(statusHigh > 0){
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams Params  = (ViewGroup.LayoutParams)titleLayout.getLayoutParams();
			Params.height = statusHigh;
			titleLayout.setLayoutParams(Params);
		}
		
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adapter stays null until the first successful reply, so a resume before that skips the
		// refresh.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	    UserActionGame userActionGame = new UserActionGame();
	    userActionGame.setPageurl("/game/info");
	    UserActionUtil.sendUserActionGame(this,userActionGame,5);
	}
	
	Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Every message code dismisses the waiting dialog, including UPDATE_DATA.
			cancelWaitingDialog();
			try{
				switch(msg.what){
				case UPDATE_DATA:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				case GET_GAMEINFORMATION_SUCCESS:
						// The reply must hold "allrow" (an array of string maps), a "title" array
						// with at least two strings, and a numeric "allnum"; any parse error falls
						// to the catch, which replaces the whole screen.
						JSONObject json = new JSONObject(msg.obj.toString());
						List<HashMap> ags = JSONArray.parseArray(json.getString("allrow"), HashMap.class);
						// Rows are appended, never replaced, so list accumulates every page loaded
						// so far.
						for(HashMap<String, String> argu :ags){
							list.add(argu);
						}
						titles[0] = json.getJSONArray("title").getString(0);
						titles[1] = json.getJSONArray("title").getString(1);
						gameCount = Integer.parseInt(json.getString("allnum"));
						// Example with allnum 25: pages 1 to 3 return 10, 10 and 5 rows and each
						// re-enables the footer. A further tap gets an empty page and shows the
						// end text, leaving the footer disabled. With 10 or fewer games the footer
						// is disabled at once.
						if(gameCount > 10){
							if(json.getJSONArray("allrow").length() == 0){
								loadMoreTv.setText("更多游戏推荐，敬请期待...");
							}else{
								footView.setClickable(true);
							}
						}else{
							footView.setClickable(false);
							loadMoreTv.setText("更多游戏推荐，敬请期待...");
						}
					
						// The header and adapter are made once, and the adapter holds this same
						// list, so later pages only need notifyDataSetChanged; the header is added
						// before setAdapter.
						if (adapter == null) {
							View headerView = View.inflate(GameInformationActivity.this, R.layout.game_information_header, null);
							((TextView)headerView.findViewById(R.id.title1)).setText(titles[0]);
							((TextView)headerView.findViewById(R.id.title2)).setText(titles[1]);
							headerView.setFocusable(false);
							headerView.setClickable(false);
							listview.addHeaderView(headerView);
							listview.setCacheColorHint(0);
							adapter = new GameInformationsAdapter(GameInformationActivity.this, list);
							listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
						
						break;
					// On failure an error panel is laid over the body and the footer is re-enabled
					// so the user can try again.
					case GET_GAMEINFORMATION_FAIL:
						RelativeLayout funnyLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.netexception_dialog_layout, null);
						RelativeLayout.LayoutParams itemLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						bodyLayout.addView(funnyLayout, itemLP);
						((TextView) funnyLayout.findViewById(R.id.title_name)).setText("游戏资讯");
						footView.setClickable(true);
						break;
				   }
			}catch(Exception e){
				e.printStackTrace();
				setContentView(R.layout.netexception_dialog_layout);
				RelativeLayout funnyLayout = (RelativeLayout)findViewById(R.id.netexTitleLayout);
				funnyLayout.setVisibility(View.VISIBLE);
				((TextView) funnyLayout.findViewById(R.id.title_name)).setText("游戏资讯");
			}
		}
		
	};
	
    
    /**
     * list and titles must exist before the first request is sent, because handler writes into
     * both when the reply arrives.
     */
    private void init() {
    	bodyLayout = (RelativeLayout) findViewById(R.id.game_infoLayout);
    	listview = (RTPullListView) findViewById(R.id.game_information_list);
    	footView = LayoutInflater.from(this).inflate(R.layout.game_information_footview, null);
    	loadMoreTv = (TextView) footView.findViewById(R.id.loadmore_tv);
    	list = new ArrayList<HashMap<String, String>>();
    	titles = new String[2];
    	showWaitingDialog(this, true);
    	WxentrayUtil.getData(Constants.GET_GAME_INFORMATIONS + "&version=" + TDevice
				.getVersionName() + "&id=" + this.getIntent().getStringExtra("id") + "&page=" + page + "&pagesize=10", null, handler, this,
				GET_GAMEINFORMATION_SUCCESS, GET_GAMEINFORMATION_FAIL);
    	
    	// Starts AppDownServer and hands it this activity's handler.
    	Intent i = new Intent();
		i.setClass(this, AppDownServer.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startService(i);
		AppDownServer.setGameListHandler(handler);
    	
    	
        listview.addFooterView(footView);
        
        footView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {		
				// Disabled before the delayed request starts, so repeated taps cannot queue
				// duplicate page loads; handler's success or failure path turns it back on.
				footView.setClickable(false);
				new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							page = page + 1;
							WxentrayUtil.getData(Constants.GET_GAME_INFORMATIONS + "&version=" + TDevice
									.getVersionName() + "&id=" + 
										GameInformationActivity.this.getIntent().getStringExtra("id") + "&page=" + page + "&pagesize=10", null, handler, 
												GameInformationActivity.this, GET_GAMEINFORMATION_SUCCESS, GET_GAMEINFORMATION_FAIL);
						} catch (InterruptedException e) {
							// On interruption page is not incremented and the footer is
							// re-enabled, so the same page can be asked for again.
							FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
							e.printStackTrace();
							footView.setClickable(true);
						}
						
						}}).start();
			}
		});
        
        
       listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fires only when scrolling stops with the last row, the footer, in view, while rows remain.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && list.size() < gameCount && footView.isClickable()) {
						// Clearing the flag here also blocks the footer click path until the reply
						// arrives, since both paths share it.
						footView.setClickable(false);
						new Thread(new Runnable(){

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
									page = page + 1;
									WxentrayUtil.getData(Constants.GET_GAME_INFORMATIONS + "&version=" + TDevice
											.getVersionName() + "&id=" + 
												GameInformationActivity.this.getIntent().getStringExtra("id") + "&page=" + page + "&pagesize=10", null, handler, 
														GameInformationActivity.this, GET_GAMEINFORMATION_SUCCESS, GET_GAMEINFORMATION_FAIL);
								} catch (InterruptedException e) {
									FileUtil.writeExceptionLog("获取游戏列表异常：\n", e);
									e.printStackTrace();
									footView.setClickable(true);
								}
								
								}}).start();
						}
						
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
    }

	public void goBack(View view) {
		this.onBackPressed();
	}
}
