/*
 * Shows one discovery item's detail, with its like avatars and a comment thread, and lets a
 * logged-in user like it and post comments, optionally addressed with @ to another commenter.
 * onCreate builds the views, reads the intent and asks CommentServiceUtil for the detail. That
 * helper is built with mHandler, whose message codes below carry the detail, lists and send
 * results. A non-null detail triggers the hot, newest and like-list loads. Comments live in the
 * list data, kept newest first by SortById, and like avatars live in dianZan, which the like
 * button edits in place before its request goes out. Scrolling to the bottom pages in more
 * comments on an AsyncTask, and while the screen is resumed a worker thread posts a user-action
 * report every 30 seconds.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.CommentServiceUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.db.sqlite.dao.impl.AllrowEntityDaoImpl;
import com.quatelor.train.app.db.sqlite.pojo.AllrowEntity;
import com.quatelor.train.app.db.sqlite.pojo.FindItem;
import com.quatelor.train.app.game.adapter.CommentRecyclerLikeAdapter;
import com.quatelor.train.app.game.adapter.CommentRecyclerLikeAdapter.MyItemClickListener;
import com.quatelor.train.app.game.adapter.CommentsListAdapter;
import com.quatelor.train.app.pojo.CommentDetail;
import com.quatelor.train.app.pojo.CommentLiked;
import com.quatelor.train.app.pojo.CommodityInfo;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.CommonToast;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.DisplayUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.util.MaxRTPullListView;
import com.quatelor.train.app.util.NetWorkUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.util.WrapHeightGridLayoutManager;
import com.quatelor.train.app.wxapi.WXEntryActivity;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 
 * File: TrainOnlineCommentActivity.java
 * Description: 发现互动页
 */
public class TrainOnlineCommentActivity extends BaseActivity{
	boolean isHasUser = false;
	private AlertDialog dialog = null;
	public static final int GET_COMMENTDETAIL_SUCCESS = 0;
	public static final int GET_COMMENTDETAIL_FAILT = 1;
	public static final int GET_COMMENTLIKED_SUCCESS = 2;    
	public static final int SEND_LIKED_SUCCESS = 3;
	public static final int SEND_LIKED_FAILT = 4;
	public static final int GET_COMMENTDATA_FAILT = 5;
	public static final int GET_SEND_SUCCESS = 6;//发送成功
	public static final int GET_SEND_FAILT = 7;//发送失败
	public static final int GET_SEND_DOWM = 8;  //已评论，不能重复评论
	public static final int GET_COMMENTLIKED_FAILT = 10;
	public static final int GET_COMMENTDATA_UPDATE = 11;	//更新评论列表
	public static final int UPDATE_LIST_DATE = 12; //更新评论数据
	public static final int GET_COMMENTDATA_LOCAL = 15;//显示本地评论
	
	public static final int GET_COMMODITYINFO_SUCCESS = 16; // 商品详情访问成功
	public static final int GET_COMMODITYINFO_FAILT = 17; // 商品详情访问失败
	
	private static final int WHAT_SELECTION_DOWN = 13;
	private static final int WHAT_SELECTION_UP = 14;
	private LinearLayoutManager layoutManager;
	//布局视图
	private MaxRTPullListView mPullListView;
	
	private ImageView comment_HeadIV;//头像
	private ImageView comment_imgView;//图片
	private TextView comment_HeadTV;//头像的标题
	private TextView comment_contentTV;//标题
	private TextView comment_TimeTV;//时间
	private ImageView comment_playIV;//视频图片
	private ImageView zanViewBtn;//点赞按钮
	private LinearLayout comment_backBtn;
	private RecyclerView comment_faceLayout;//头像
	private TextView comment_sendTV;//发送按钮
	private EditText comment_sendET; //发送内容
	private LinearLayout recommend_layout;//推荐内容
	private RelativeLayout recommend_layouttj;//推荐内容
	/**
	 * Static, so the last measured soft-keyboard height carries over to later instances; it is
	 * seeded from DeviceUtil in initBoardView and replaced by softBoardChangeListener whenever the
	 * measured height changes.
	 */
	private static int keyBoardHeight; //键盘的高度
	
	private LinearLayout inputBroad;//输入键盘和评论内容
	private LinearLayout numFaceLayout;//头像和评论数布局
	private LinearLayout choose_board; //底部弹出显示
	private int comment_face_width; //图片的宽度
	private RelativeLayout find_recommend_item;
	private ImageView find_recommend_commodity_iv;
	private TextView find_recommend_type_tv;
	private TextView find_recommend_title_tv;
	private TextView find_recommend_count_tv;
	private TextView find_recommend_original_price_tv;
	private TextView find_recommend_preferential_price_tv;	
	
	private Context mContext;
	private String id; // 详情ID
	private AllrowEntity sendAllrow;  //发送信息
 	private CommentDetail detail; //当前评论详情 
	
	private CommentServiceUtil serviceUtil; //各种评论访问工具类;
	private SharedPreferenceUtils sharedPreferenceUtils;  //共享文件
	private List<CommentLiked> dianZan; //点赞及人头像
	private List<AllrowEntity> data;   //评论
	private CommentsListAdapter commentsAdapter; //评论数据适配器
	private CommentRecyclerLikeAdapter dianZanAdapter;
	private AllrowEntityDaoImpl daoImpl;
	/**
	 * True while the current user counts as having liked: seeded from the intent's state extra in
	 * initSerial and flipped by the like button. initLiked and the empty-list branch add the
	 * user's own face only when this is true and phoneStr is non-empty.
	 */
	private boolean dzstate = false; //是否点赞状态
	private ImageLoader imageLoader;//图片加载
	private int pageCount = 5;//默认一次5条
	/**
	 * Page number for the next load-more request; starts at 2 and rises only after a page returns
	 * rows, so an empty page is asked for again on the next scroll to the bottom.
	 */
	private int num = 2;
	/**
	 * Keeps load-more tasks from stacking; set when one is scheduled and cleared in onPostExecute
	 * whatever the result.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Weighted input limit: each character counts 1 and each CJK ideograph counts 1 more through
	 * enums, so 400 allows 200 ideographs, matching the toast text.
	 */
	private float total = 400.0f;
	/**
	 * Running count of CJK ideographs now in the input, kept by the TextWatcher adding those
	 * inserted and subtracting those removed.
	 */
	private float enums = 0.0f;
	/**
	 * Snapshot of the input before each change, needed because afterTextChanged only sees the new
	 * text when it counts removed ideographs.
	 */
	private String beforeStr = "";
	private String phoneStr = "";
	private String nickName = "";
	/**
	 * 点击的Listviews的item的id 
	 */
	private int listViewItem=-1;
	/**
	 * Static handle to the live instance; onDestroy clears it only while it still points to this
	 * activity, so a newer instance is not unset.
	 */
	public static TrainOnlineCommentActivity instance = null;
	/**
	 * Total like count given to the avatar adapter; changed only by initLiked, and only when the
	 * reported count is positive.
	 */
	private int totalZan = 0; //总点赞数
	
	/**
	 * Loop condition for the reporting thread; true between onResume and onPause, and
	 * onBackPressed also clears it.
	 */
	public boolean isAttach = true;
	private Thread userActionThread;
	public boolean isUpateFind = false;
	// 业务逻辑控制Handler
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch for every message, so any code, including the delayed
			// WHAT_SELECTION_DOWN and the periodic 18, dismisses the waiting dialog.
			cancelWaitingDialog();
			switch (msg.what) {
			case GET_COMMENTDETAIL_SUCCESS:
				detail = (CommentDetail) msg.obj;
				if(detail!=null){
					// The three list loads start only after a non-null detail. On null the whole
					// content view is replaced, so the views bound in initView are no longer on
					// screen.
					initDeatil(detail);	
					//评论数据读取（最热）
					serviceUtil.loadCommentData(id,"2",0);
					//评论数据（最新）
					serviceUtil.loadCommentData(id,"3",1);
					//点赞数据
					serviceUtil.loadCommentData(id,"4",0);
				} else {
					// 显示网络错误界面
					setContentView(R.layout.netexception_dialog_layout);
					RelativeLayout funnyLayout = (RelativeLayout) findViewById(R.id.netexTitleLayout);
					funnyLayout.setVisibility(View.VISIBLE);
					TextView titleTextView = (TextView) funnyLayout.findViewById(R.id.title_name);
					titleTextView.setText("详情");
				}
				break;
				
			case GET_COMMODITYINFO_SUCCESS: {
				final CommodityInfo commodityDetail = (CommodityInfo) msg.obj;
				recommend_layout.setVisibility(View.VISIBLE);
				recommend_layouttj.setVisibility(View.VISIBLE);
				// 推荐商品数据初始化
				find_recommend_type_tv.setText("【"+commodityDetail.getTag()+"】");
				imageLoader.load(find_recommend_commodity_iv, commodityDetail.getProduct_img(), -1);
				find_recommend_title_tv.setText(commodityDetail.getName());
				find_recommend_count_tv.setText("已有："+commodityDetail.getTicket()+"购买");
				find_recommend_original_price_tv.setText("¥"+commodityDetail.getOriginal_price());
				find_recommend_original_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				// The original price is drawn struck through. The preferential price drops one
				// leading yuan sign, so "¥19.9" shows as "19.9", and an empty price shows "0".
				String priceStr;
				if(TextUtils.isEmpty(commodityDetail.getPrice())){
					priceStr = "0";
				}else{
					priceStr = commodityDetail.getPrice();
				}
				find_recommend_preferential_price_tv.setText(priceStr.startsWith("¥")?priceStr.substring(1):priceStr);
				findViewById(R.id.find_recommend_preferential_price_tvs).setVisibility(View.VISIBLE);
				
				// The click opens the goods page, whose URL is GOODS_DETAIL_URL with the pid as
				// the id query parameter.
				find_recommend_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("title", "商品详情");
						intent.putExtra("url", Constants.GOODS_DETAIL_URL+"?id="+commodityDetail.getPid());
						intent.putExtra("id", commodityDetail.getPid());
						intent.putExtra("viewtype", "3");
						intent.setClass(TrainOnlineCommentActivity.this,WXEntryActivity.class);
						startActivity(intent);
						
					}
				});
				break;
			}
				
			case GET_COMMODITYINFO_FAILT:
				
				// On failure both recommendation containers are hidden, so the header shows no
				// product.
				recommend_layout.setVisibility(View.GONE);
				recommend_layouttj.setVisibility(View.GONE);
				
				break;
			case GET_COMMENTDATA_FAILT:
				break;
			case GET_COMMENTLIKED_SUCCESS: {
				// arg1 carries the total like count; initLiked keeps it only when it is positive.
				List<CommentLiked> list = (List<CommentLiked>) msg.obj;
				if(list != null && list.size()>0) {
					initLiked(list,msg.arg1);
				}
				else {
					// With no likes returned, the user's own face is put first if the user has liked.
					if (dzstate && phoneStr != null && !"".equals(phoneStr)) {
						CommentLiked commentLiked = new CommentLiked(sharedPreferenceUtils.getValue("userinfo", "faceurl",""));
						commentLiked.setCtime(GetUserInfo.getTimeTen());
						dianZan.add(0,commentLiked);
					}
					updateDianZan();
				}
				break;
			}
			case GET_COMMENTLIKED_FAILT: {
				// On failure a placeholder entry built from "1", stamped with the current time, is
				// put at the front and the adapter refreshed.
				CommentLiked commentLiked = new CommentLiked("1");
				commentLiked.setCtime(GetUserInfo.getTimeTen());
				dianZan.add(0,commentLiked);
				updateDianZan();
				break;
			}
			//点赞成功
			case SEND_LIKED_SUCCESS:
				updateDianZan();
				break;
			//点赞失败
			case SEND_LIKED_FAILT:
				updateDianZan();
				break;
			//评论成功
			case GET_SEND_SUCCESS:
				// Both outcomes are handled alike. The new comment was already added to data and
				// shown by createAllrowItem before the request went out, so a failure leaves it in
				// the list.
				updateFindDataBase();
				break;
			case GET_SEND_FAILT:
				updateFindDataBase();
				break;
			case GET_COMMENTDATA_UPDATE:  //更新数据
				// data is replaced by msg.obj when that is not null, even when empty. Only a non-empty
				// list is sorted and handed to the adapter.
				if(msg.obj != null) {
					data = (List<AllrowEntity>)msg.obj;
				}
				if(data!=null && data.size()>0){
					initComments();
				}
				break;
			case GET_COMMENTDATA_LOCAL:  //初始化加载数据
				// Unlike the update case, a null obj sets data to null here.
				data = (List<AllrowEntity>)msg.obj;
				if(data!=null && data.size()>0){
					initComments();
				}
				break;
			case UPDATE_LIST_DATE:
				break;
			case WHAT_SELECTION_DOWN: 
				break;
				
			case WHAT_SELECTION_UP:
				mPullListView.smoothScrollToPosition(0);
				break;
			//已评论，不能重复评论
			case GET_SEND_DOWM:
				Toast.makeText(mContext, "已评论,不能重复评论", Toast.LENGTH_SHORT).show();
				break;
			// Posted every 30 seconds by the thread from sendUserActionTime; reports an action of
			// type 109 for this item's page path.
			case 18:
				UserActionGame userActionGame = new UserActionGame();
				userActionGame.setType("109");
				userActionGame.setPid(id);
				userActionGame.setPageurl("/find/detail");
				UserActionUtil.sendUserActionGame(TrainOnlineCommentActivity.this, userActionGame, 6);
				break;
				//设置网络
			case  30:
				Intent intentNet = null;
				//判断手机系统的版本  即API大于10 就是3.0或以上版本 
		 		if(Build.VERSION.SDK_INT>10){
		 			intentNet = new Intent(Settings.ACTION_SETTINGS);
		 		}else{
		 			intentNet = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		 		}
				startActivity(intentNet);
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
		int titleHight = 0;
		// On API 21 and above the status bar turns transparent and content is drawn under it;
		// below that the title bar is instead forced to 55dp once the layout is set.
		if (Build.VERSION.SDK_INT >= 21) {
		    Window window = getWindow();  
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.trainonline_comment);
		
		if(titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.comment_titleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		
		// id is read here and again in initSerial from the same extra. initView must run first,
		// because the later steps use the views, context, preferences and service it creates.
		// initComment goes last, so the detail request starts only once the views exist.
		id = this.getIntent().getStringExtra("id");
		initView();
		initBoardView();
		initSerial();
	    initComment();
	}
	
	/**点赞更新本地数据库*/
	protected void updateAllrowEntityDataBase(AllrowEntity entity,String state) {
		AllrowEntity alling = daoImpl.findById(entity.get_id()+"");
		if(alling != null) {
			alling.setState("1");
			daoImpl.update(alling);
		}
	}
	
	@Override
	public void onBackPressed(){
		// Clears the input, its @ label and the keyboard first. A launch from a notification opens
		// TrainOnInNewActivity before finishing, and clearing isAttach lets the reporting thread
		// stop.
		recoverEditText();
		if(getIntent().getStringExtra("actionpage")!=null && !"".equals(getIntent().getStringExtra("actionpage"))){
			"findlist".equals(getIntent().getStringExtra("actionpage"));
		}
		if ("notification".equals(this.getIntent().getStringExtra("whereFrom"))) {
			Intent intent = new Intent();
			intent.putExtra("whereFrom", "TrainOnlineCommentActivity");
			intent.setClass(this, TrainOnInNewActivity.class);
			startActivity(intent);
		}
		
		isAttach = false;
		this.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The real width is known only after layout, so the avatar grid's column count, set from
		// width 0 in initView, is recomputed here on each focus change.
		comment_face_width = comment_faceLayout.getMeasuredWidth();
		((WrapHeightGridLayoutManager) comment_faceLayout.getLayoutManager()).setSpanCount(DisplayUtils.calculateHeadNum(comment_face_width));
	}
	
	protected void initDeatil(final CommentDetail detail) {
		// The send button was disabled in initView; it and the like button are enabled once a
		// detail is shown.
		zanViewBtn.setEnabled(true);
		comment_sendTV.setEnabled(true);
		comment_HeadIV.setImageResource(R.drawable.platform_app_logo);
		comment_HeadTV.setText(detail.getPuser());
		comment_TimeTV.setText(detail.getCtimeStr());
		// Other atype values, including 1, keep whatever icon the layout gives comment_playIV.
		if( detail!=null && "2".equals(detail.getAtype())) { //电影
			comment_playIV.setImageResource(R.drawable.find_play);
		} else if(  detail!=null && "3".equals(detail.getAtype())) { //音乐
			comment_playIV.setImageResource(R.drawable.find_music);
		} else if(  detail!=null && "4".equals(detail.getAtype())) { //书籍
			comment_playIV.setImageResource(R.drawable.find_book);
		}
		comment_playIV.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Each type opens its own screen with actionid. Types 2 and 3 parse it with
				// Integer.parseInt, which throws NumberFormatException for a non-numeric id, and
				// unknown types do nothing.
				if(  detail!=null && "1".equals(detail.getAtype())) { //应用
					i.setClass(TrainOnlineCommentActivity.this, AppInfoDetailActivity.class);
					i.putExtra("type", 1);
					i.putExtra("id", detail.getActionid());
					startActivity(i);
				} else if(  detail!=null && "2".equals(detail.getAtype())) { //电影
					// Films open only on a Wi-Fi network accepted by checkSSIDWork, or for a user
					// whose iSWhiteListUser preference is 1; otherwise a one-button notice is
					// shown.
					if(GetUserInfo.checkSSIDWork(TrainOnlineCommentActivity.this) || 1 == sharedPreferenceUtils.getValue("userinfo", "iSWhiteListUser", 0)){
						i.setClass(TrainOnlineCommentActivity.this, TrainOnlinePlayMoviesActivity.class);
						i.putExtra("movieid", Integer.parseInt(detail.getActionid()));
						startActivity(i);
						
					}else{
						updateDialog("尊敬的用户，该内容需要在指定wifi情况下免费观看，感谢您的支持。","确定");
					}
				} else if(  detail!=null && "3".equals(detail.getAtype())) { //音乐
					i.setClass(TrainOnlineCommentActivity.this, TrainOnlinePlayMusicActivity.class);
					i.putExtra("id", Integer.parseInt(detail.getActionid()));
					i.putExtra("newMusic", true);
					startActivity(i);
				} else if(  detail!=null && "4".equals(detail.getAtype())) { //书籍
					i.setClass(TrainOnlineCommentActivity.this, TrainOnlineListActivity.class);
					i.putExtra("URL", "reader/details?novelid=" + detail.getActionid());
					startActivity(i);
				}
			}

			
		});
		// 是否显示图片
		int accept = sharedPreferenceUtils.getValue("userinfo", "showimg", 0);
		// The image is skipped only when showimg is 1 and Wi-Fi is off; otherwise it loads with
		// ad1 as placeholder.
		if (accept == 1 && !NetWorkUtils.isOpenWiFi(this)) {
			// 不显示图片
		} else {
			// 显示图片
			imageLoader.load(comment_imgView, detail.getImgurl(), R.drawable.ad1);
		}
		comment_contentTV.setText(detail.getRemark());
	}
	
	/**
	 * 加载详情
	 */
	private void initComment() {
		// This dialog is dismissed by the first message mHandler handles, whatever its code.
		showWaitingDialog(this,false);
		serviceUtil.loadCommentData(id, "1", 0);
	}
	
	

	private void initBoardView() {
		// Sizes the bottom board to the last saved keyboard height, hides it and asks for the soft
		// keyboard.
		keyBoardHeight = DeviceUtil.getKeyBoardHeight(mContext);
		setChooseBoardHieght(keyBoardHeight);
		checkedChooseBoard(false);
		if (choose_board != null) {
			choose_board.setVisibility(View.GONE);
		}
	}

	private void setChooseBoardHieght(int height) {
		if (choose_board != null) {
			// Assumes choose_board sits in a LinearLayout, since its params are cast to
			// LinearLayout.LayoutParams.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) choose_board.getLayoutParams();
			params.height = height;
			choose_board.requestLayout();
			choose_board.setVisibility(View.GONE);
		}
	}
	
	
	private void checkedChooseBoard(boolean isAdjust) {
		// isAdjust true shows the board and hides the keyboard; false only requests the keyboard.
		mHandler.sendEmptyMessageDelayed(WHAT_SELECTION_DOWN, 300);
		if (isAdjust) {
			choose_board.setVisibility(View.VISIBLE);
			DeviceUtil.isAdjustWindow(this, false);
			DeviceUtil.hideSoftKeyBoard(this);
		} else {
			DeviceUtil.showSoftKeyBoard(this);
		}
	}

	/**
	 * 读取传入参数
	 */
	@SuppressWarnings("unchecked")
	private void initSerial() {
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
			String focus = intent.getStringExtra("focus");
			// Any non-zero state extra means already liked. The filled icon also needs a non-empty
			// phoneStr, so initView must have read it first.
			int dstate = intent.getIntExtra("state", 0);
			if (dstate == 0) {
				dzstate = false;
			} else {
				dzstate = true;
			}
			if(dzstate && phoneStr != null && !"".equals(phoneStr)){
				zanViewBtn.setImageResource(R.drawable.like_icon4);
			}else{
				zanViewBtn.setImageResource(R.drawable.like_icon2);
			}
			// With focus set to "focus" the input takes focus, and after 500 ms a Timer thread
			// requests the keyboard.
			if(focus!= null && focus.equals("focus")) {
				comment_sendET.setFocusable(true);
				comment_sendET.setFocusableInTouchMode(true);
				comment_sendET.requestFocus();
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						checkedChooseBoard(false);//弹出键盘
					}
				}, 500);
			} 
		}
	}

	private void initView() {
		instance = this;
		mContext = this;
		daoImpl = new  AllrowEntityDaoImpl(mContext);
		imageLoader = ImageLoader.getInstance(mContext);
		sharedPreferenceUtils = new SharedPreferenceUtils(mContext);
		serviceUtil = new CommentServiceUtil(mContext,mHandler);
		//获取Listview
		mPullListView = (MaxRTPullListView) findViewById(R.id.comment_maxpullListView);
		layoutManager = new LinearLayoutManager(mContext);   
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		dianZan = new ArrayList<CommentLiked>();
		data = new ArrayList<AllrowEntity>();
		
		//获取ListView的 HeadView
		View headView = mPullListView.getHeadView();
		inputBroad = (LinearLayout) findViewById(R.id.comment_maxbottomLayout);
		mPullListView.setInputBroad(inputBroad);
		mPullListView.setContext(mContext);
		
		comment_HeadIV = (ImageView) headView.findViewById(R.id.comment_HeadIV);
		comment_imgView = (ImageView) headView.findViewById(R.id.comment_imgView);
		comment_HeadTV = (TextView) headView.findViewById(R.id.comment_HeadTV);
		comment_contentTV = (TextView) headView.findViewById(R.id.comment_contentTV);
		comment_TimeTV = (TextView) headView.findViewById(R.id.comment_TimeTV);
		numFaceLayout = (LinearLayout) headView.findViewById(R.id.coment_numFaceLayout);
		comment_playIV = (ImageView)headView.findViewById(R.id.comment_playIV);
		comment_faceLayout = mPullListView.getRecyclerView();
		find_recommend_preferential_price_tv = (TextView) headView.findViewById(R.id.find_recommend_preferential_price_tv);
		find_recommend_commodity_iv = (ImageView) headView.findViewById(R.id.find_recommend_commodity_iv);
		find_recommend_count_tv = (TextView) headView.findViewById(R.id.find_recommend_count_tv);
		find_recommend_original_price_tv = (TextView) headView.findViewById(R.id.find_recommend_original_price_tv);
		find_recommend_title_tv = (TextView) headView.findViewById(R.id.find_recommend_title_tv);
		find_recommend_type_tv = (TextView) headView.findViewById(R.id.find_recommend_type_tv);
		find_recommend_item = (RelativeLayout) headView.findViewById(R.id.find_recommend_item);
		recommend_layout = (LinearLayout) headView.findViewById(R.id.recommend_layout);
		recommend_layouttj = (RelativeLayout) headView.findViewById(R.id.recommend_layout_tj);

		
		// A nickName extra starts the screen in reply mode: the label shows "@nick", and
		// createAllrowItem detects this because the label no longer reads 评论.
		String nickname = this.getIntent().getStringExtra("nickName");
		if(nickname!=null && !"".equals(nickname)){
			TextView atTV = (TextView) findViewById(R.id.comment_hintTV);
			atTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
			atTV.setText("@" + nickname);
		}
		
		comment_sendTV = (TextView) findViewById(R.id.comment_maxsendTV);
		comment_sendET = (EditText) findViewById(R.id.comment_maxsendET);
		//发送输入框点击
		comment_sendET.setOnTouchListener(new MsgEditTouchListener());
		
		// phoneStr is the user key used throughout; an empty value stops the user's own face from
		// being added to the like avatars.
		phoneStr = sharedPreferenceUtils.getValue("userinfo","phoneStr","");
		nickName = sharedPreferenceUtils.getValue("userinfo","nickname","");
		comment_sendET.addTextChangedListener(new TextWatcher() {	    
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private int changeStart;
			private int changeBefore;
			private int changeCount;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			    beforeStr = s.toString();
			  }

			  @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				changeStart = start;
				changeBefore = before;
				changeCount = count;
			  }

			  @Override			  
			public void afterTextChanged(Editable s) {
				String afterStr = s.toString();
			    
				
			    // Counts ideographs in the inserted span [start, start+count) of the new text.
			    // Example: typing 你 adds 1 to enums, so that text weighs length 1 plus 1 = 2.
			    if(changeCount > 0) {
			    	String inputStr = afterStr.substring(changeStart, changeStart + changeCount);
			    	if(inputStr.length()>0){
			    		for(int i=0;i<inputStr.length();i++){
			    			String sp = inputStr.substring(i, i+1);
			    			String regEx = "[\u4e00-\u9fa5]";
			    			Pattern pat = Pattern.compile(regEx);
			    			if (pat.matcher(sp).find()){
			    				enums = enums+1.0f;
			    			}
			    		}
			    	}
			    }
			    // Removed ideographs are read from beforeStr over [start, start+before) and
			    // subtracted, so replacing 你 with a brings enums back to 0.
			    if(changeBefore > 0) {
			    	String inputStr = beforeStr.substring(changeStart, changeStart + changeBefore);
			    	if(inputStr.length()>0){
			    		for(int i=0;i<inputStr.length();i++){
			    			String sp = inputStr.substring(i, i+1);
			    			String regEx = "[\u4e00-\u9fa5]";
			    			Pattern pat = Pattern.compile(regEx);
			    			if (pat.matcher(sp).find()){
			    				enums = enums-1.0f;
			    			}
			    		}
			    	}
			    }
			   
			    float inputlen = s.length();
			    float enl = enums;
			    float slen = inputlen+enl;
				float  num = (total)-(slen);
			    selectionStart = comment_sendET.getSelectionStart();
			    selectionEnd = comment_sendET.getSelectionEnd();
			    // Over the 400 limit, the character before the cursor is deleted, the text is set
			    // again and a toast shows. Example: 200 ideographs weigh 400 and pass; a 201st
			    // makes 402 and is removed.
			    if (temp.length()+enums > total ) {
			    	s.delete(selectionStart-1, selectionEnd);
			    	int tempSelection = selectionEnd;
			    	comment_sendET.setText(s);
			    	comment_sendET.setSelection(tempSelection);
			    	ShowMessage.showToast(TrainOnlineCommentActivity.this, "最多可以输入200个字");
			    }
			}});
		// Watches global layout to learn the soft keyboard's real height.
		comment_sendET.getViewTreeObserver().addOnGlobalLayoutListener(new softBoardChangeListener());

		// 点赞
		zanViewBtn = (ImageView) headView.findViewById(R.id.comment_zanViewIV);
		// 返回
		comment_backBtn = (LinearLayout) findViewById(R.id.comment_backBtn);

		comment_backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		zanViewBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a network a dialog is shown with mHandler attached; with a network but
				// no login, the login screen opens instead.
				new NetWorkUtils();
				NetWorkUtils.getWifiSSID(TrainOnlineCommentActivity.this);
				if(!NetWorkUtils.checkNet(TrainOnlineCommentActivity.this)){
					DialogUtils dialogUtils = new DialogUtils(TrainOnlineCommentActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else if(TrainOnlineLoginUtils.isUserLogin(mContext)){//登录了-点赞
					if (true) {
						CommentLiked commentLiked = new CommentLiked();
						// Unliking removes the user's face from the front of dianZan, where
						// addUserHead and initLiked put it. If it is the only entry and its flag
						// is null, the list is replaced by a placeholder so the row is not left
						// empty.
						if(dzstate){
							// 取消赞
							zanViewBtn.setImageResource(R.drawable.like_icon2);
							dzstate = false;
							if(dianZan.size() == 1) {
								if(dianZan.get(0).getFlag() != null) {
									commentLiked.setFlag("0");
									dianZan.remove(0);
									dianZanAdapter.notifyDataSetChanged();
								}
								else {
									CommentLiked clk = new CommentLiked("1");
									clk.setCtime(GetUserInfo.getTimeTen());
									dianZan.clear();
									dianZan.add(0,clk);
									commentLiked.setFlag("0");
									updateDianZan();
								}
							}
							else {
								commentLiked.setFlag("0");
								if(!dianZan.isEmpty()) {
									dianZan.remove(0);
								}
								dianZanAdapter.notifyDataSetChanged();
							}
							
						}else{
							// Liking puts the user's face at the front at once; the request is
							// sent afterwards, and its result only refreshes the adapter.
							dzstate = true;
							// 点赞
							zanViewBtn.setImageResource(R.drawable.like_icon4);
							commentLiked.setFlag("1");
							addUserHead();
						}
						// Both directions send the same record, with flag 1 to like and 0 to
						// unlike, plus the item id, the user's phone number and the device id.
						commentLiked.setFid(id);
						commentLiked.setUsername(phoneStr);
						commentLiked.setIp(DeviceUtil.getDeviceID(mContext));
						serviceUtil.sendLiked(commentLiked);
						updateFindDataBaseZan();
						isUpateFind = true;
					} 
				}
				else{//未登录
					Intent loginIntent = new Intent((Activity) mContext,TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(loginIntent);
				}
			}
		});
		
		comment_sendTV.setEnabled(false);
		
		comment_sendTV.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new NetWorkUtils();
				NetWorkUtils.getWifiSSID(TrainOnlineCommentActivity.this);
				if(!NetWorkUtils.checkNet(TrainOnlineCommentActivity.this)){
					DialogUtils dialogUtils = new DialogUtils(TrainOnlineCommentActivity.this);
					dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
				}else if(TrainOnlineLoginUtils.isUserLogin(mContext)){//登录了-评论
					// Spaces are stripped only to test for an empty message; createAllrowItem
					// reads the field's raw text for the content. A false result, the self-reply
					// case, skips the request, but the input is still cleared.
					String sendStr = comment_sendET.getText().toString().trim().replace(" ", "");
					if(sendStr!=null && !"".equals(sendStr)) { //如果是空 就不允许上传
						if (createAllrowItem(sendStr)) {
							serviceUtil.sendMessage(sendAllrow);
						}
						isUpateFind = true;
						recoverEditText();
					}
				}else{//未登录
					Intent loginIntent = new Intent((Activity) mContext,TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(loginIntent);
				}
			}

		});
		
		if(data != null && data.size() > 0) {
			Collections.sort(data,new SortById());
		}
		
		commentsAdapter = new CommentsListAdapter(mContext,data);
		mPullListView.setAdapter(commentsAdapter);
		mPullListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last row visible and no load
				// pending; after 500 ms the task runs with the current page number.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
						view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore) {
					isLoadingMore = true;
					mHandler.postDelayed(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							new CommentNumsAsyncTask().execute(num);
						}
					}, 500);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		
		mPullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				mPullListView.requestDisallowInterceptTouchEvent(true);
				// Position 0 is the header view, so data is indexed by position - 1 and header
				// taps are ignored.
				if(postion < 1) {
					return;
				}
				if(data.get(postion-1).getUsername()!=nickName){
					TextView atTV = (TextView) findViewById(R.id.comment_hintTV);
					atTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
					// Enters reply mode: the label shows "@nickname:" and listViewItem remembers
					// which comment is being answered.
					atTV.setText("@" + data.get(postion-1).getNickname() + ":");
					listViewItem = postion-1;
				}
		}});
		
		// comment_face_width is still 0 here; onWindowFocusChanged sets the real column count.
		WrapHeightGridLayoutManager gm= new WrapHeightGridLayoutManager(mContext,DisplayUtils.calculateHeadNum(comment_face_width));
		comment_faceLayout.setLayoutManager(gm);
		dianZanAdapter = new CommentRecyclerLikeAdapter(dianZan,mContext,totalZan);
		dianZanAdapter.setItemClickListener(new MyItemClickListener(){
			@Override
			public void onItemClick(View view, int postion) {
				
			}});
		comment_faceLayout.setAdapter(dianZanAdapter);
		choose_board = (LinearLayout)findViewById(R.id.choose_board);
		
		//上传用户行为
		UserActionGame userActionGame = new UserActionGame();
		// Reports a view of this item once per creation, as type 0, apart from the periodic 109
		// reports.
		userActionGame.setType("0");
		userActionGame.setPid(id);
		userActionGame.setPageurl("/find/detail");
		UserActionUtil.sendUserActionGame(this, userActionGame, 5);
		
	}
	
	/**点赞更新数据库*/
	protected void updateFindDataBaseZan() {
		FindItem findItem = null;
		if(findItem != null) {
			if(dzstate) {
				findItem.setIsliked(1);
				findItem.setFlag("1");
				findItem.setLcount((Integer.parseInt(findItem.getLcount()) + 1)+"");
			}
			else {
				findItem.setIsliked(0);
				findItem.setFlag("0");
				findItem.setLcount((Integer.parseInt(findItem.getLcount()) - 1)+"");
			}
		}
	}
	
	private void updateFindDataBase() {
		FindItem findItem = null;
		if(findItem != null) {
			findItem.setDcount(Integer.parseInt(findItem.getDcount()) + 1 + "");
		}
	}
	
	/**更新点赞数据*/
	protected void initLiked(List<CommentLiked> list, int num) {
		// Server likes are appended to dianZan; the list is not cleared first.
		if(dianZan == null) {
			dianZan = new ArrayList<CommentLiked>();
		}
		
		CommentLiked commentLiked = new CommentLiked();
		// When the user has liked, their own face goes first, and their own entry in the server
		// list is skipped below so it is not shown twice.
		if (dzstate && phoneStr != null && !"".equals(phoneStr)) {
			commentLiked.setFaceurl(sharedPreferenceUtils.getValue("userinfo", "faceurl",""));
			commentLiked.setCtime(GetUserInfo.getTimeTen());
			dianZan.add(commentLiked);
		}
		
		if(list != null && list.size()>0) {
			// Reads at most the first 17 server entries. With the user's face added first the list
			// can reach 18, and the single removal at index 17 trims it back. Example: liked, with
			// 20 others returned, gives 1 + 17 = 18, then 17.
			int j=list.size();
			if (j > 17) {
				j=17;
			}
			for (int i = 0; i < j; i++) {
				if(phoneStr != null && !"".equals(phoneStr) && phoneStr.equals(list.get(i).getUsername()) ) {
					continue;
				}
				if(i < 17) {
					if(phoneStr != null && !"".equals(phoneStr) ) {
						if (phoneStr != null && !"".equals(phoneStr) && !phoneStr.equals(list.get(i).getUsername())) {
							dianZan.add(list.get(i));
						}
					} else {
						dianZan.add(list.get(i));
					}
				}
			}
		}
		if (dianZan.size() > 17) {
			dianZan.remove(17);
		}
		// A count of zero or less keeps the previous total.
		if(num > 0) {
			totalZan = num;
		}
		updateDianZan();
	}

	protected boolean createAllrowItem(String sendStr) {
		comment_sendTV.setClickable(true);
		sendAllrow = new AllrowEntity();
		sendAllrow.setFid(id);
		String nickname = this.getIntent().getStringExtra("nickName");
		// Reply mode is detected from the label: anything other than 评论 means there is a target. A
		// tapped comment wins over the nickName extra. Replying to one's own comment shows a toast
		// and returns false without adding anything.
		if(!"评论".equals(((TextView) findViewById(R.id.comment_hintTV)).getText().toString())){
			if (data != null && data.size() > 0 && listViewItem!=-1) {
				if(data.get(listViewItem).getUsername().equals(phoneStr)){
					showToast("评论失败,@对象不能是自己", Gravity.CENTER);
					return false;
				}
		        sendAllrow.setAtwho(data.get(listViewItem).getUsername());
		        sendAllrow.setAtnickname("@"+data.get(listViewItem).getNickname());
			}else if(nickname != null && !"".equals(nickname)){
				sendAllrow.setAtwho(this.getIntent().getStringExtra("username"));
				sendAllrow.setAtnickname("@"+nickname);
			}
			// The comment is built from the raw input and the stored profile, stamped with
			// GetUserInfo.getTimeTen and state "0", then added to data and resorted, so it shows
			// before any server reply.
			if(listViewItem==-1 || !data.get(listViewItem).getUsername().equals(phoneStr)){
				sendAllrow.setDcontent(comment_sendET.getText().toString());
				sendAllrow.setContent(comment_sendET.getText().toString());
				sendAllrow.setUsername(sharedPreferenceUtils.getValue("userinfo", "phoneStr",""));
				sendAllrow.setNickname(sharedPreferenceUtils.getValue("userinfo", "nickname",""));
				sendAllrow.setCtime(GetUserInfo.getTimeTen()); 	
				sendAllrow.setFaceurl(sharedPreferenceUtils.getValue("userinfo", "faceurl",""));
				sendAllrow.setIp(DeviceUtil.getDeviceID(mContext));
				sendAllrow.setState("0");
				data.add(sendAllrow);
				updateComments();
			}
		}else{
			sendAllrow.setDcontent(comment_sendET.getText().toString());
			sendAllrow.setContent(comment_sendET.getText().toString());
			sendAllrow.setUsername(sharedPreferenceUtils.getValue("userinfo", "phoneStr",""));
			sendAllrow.setNickname(sharedPreferenceUtils.getValue("userinfo", "nickname",""));
			sendAllrow.setCtime(GetUserInfo.getTimeTen());
			sendAllrow.setFaceurl(sharedPreferenceUtils.getValue("userinfo", "faceurl",""));
			sendAllrow.setIp(DeviceUtil.getDeviceID(mContext));
			sendAllrow.setState("0");
			data.add(sendAllrow);
			updateComments();
		}
		return true;
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		isAttach=true;
		sendUserActionTime();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		isAttach=false;
		// Interrupting wakes the reporting thread from its sleep so it returns at once.
		if(userActionThread != null) {
			userActionThread.interrupt();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(instance == this) {
			instance = null;
		}
	}
	
	public void recoverEditText() {
		DeviceUtil.hideSoftKeyBoard(this);
		comment_sendET.setText("");
		TextView atTV = (TextView) findViewById(R.id.comment_hintTV);
		if(atTV != null) {
			atTV.setTextColor(getResources().getColor(R.color.sv_bottomtext_g));
			// Restoring 评论 also ends reply mode, since createAllrowItem decides it from this label
			// text.
			atTV.setText("评论");
		}
	}
	
	
	private void addUserHead() {
		CommentLiked commentLiked = new CommentLiked(
				sharedPreferenceUtils.getValue("userinfo", "faceurl",""));
		commentLiked.setCtime(GetUserInfo.getTimeTen());
		// Index 0 is where the like button's unlike branch removes from.
		dianZan.add(0, commentLiked);
		updateDianZan();
	}

	@SuppressWarnings("unchecked")
	private void updateDianZan() {
		// The list and totalZan are both pushed each time, so callers only need to change the
		// fields.
		dianZanAdapter.setDianzan(dianZan);
		dianZanAdapter.setNumZan(totalZan);
		dianZanAdapter.notifyDataSetChanged();
	}
	
	/** 更新评论数据 */
	private void initComments() {
		
		// Sorting newest first with SortById before handing the list over means every entity in
		// data needs a numeric ctime.
		if(data != null && data.size() > 0) {
			if (data != null&&data.size()>0) { 
				Collections.sort(data,new SortById()); 
			}
			commentsAdapter.setComments(data);
			commentsAdapter.notifyDataSetChanged();
		}
	}
	
	/** 更新评论数据 */
	private void updateComments() {
		// Same steps as initComments; used after a local comment is added.
		if(data != null && data.size() > 0) {
			if (data != null&&data.size()>0) { 
				Collections.sort(data,new SortById()); 
			}
			commentsAdapter.setComments(data);
			commentsAdapter.notifyDataSetChanged();
		}
	}

	
	
    class softBoardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Keyboard height is the root view's height minus the bottom of the visible frame.
            // Example: a 1920 px root with the visible area ending at 1100 gives 820. Zero or less
            // means no keyboard, and an unchanged height is not saved again.
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int screenHeight = getWindow().getDecorView().getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
             
            if (heightDifference <= 0 ) {
            	
			} else {
				if (keyBoardHeight != heightDifference) {
					keyBoardHeight = heightDifference;
					DeviceUtil.saveKeyBoardHeight(TrainOnlineCommentActivity.this, keyBoardHeight);
				}
			}

        }
    }

    /**
     * Orders like entries newest first by ctime. A 10-digit ctime is taken as seconds and gets
     * three zeros appended to make milliseconds, so 1700000000 becomes 1700000000000. Other
     * lengths are read as milliseconds, and a null ctime uses GetUserInfo.getTimeTen as is. Equal
     * times fall back to id, larger first, never returning 0, and ids must parse as integers.
     */
    class SortByTime implements Comparator {
		public int compare(Object o1, Object o2) {
			CommentLiked s1 = (CommentLiked) o1;
			CommentLiked s2 = (CommentLiked) o2;
			Long times1 = 0L;
			if (s1.getCtime() != null && s1.getCtime().length() == 10) {
				times1 = Long.parseLong(s1.getCtime()+"000");
			}else if(s1.getCtime() != null){
				times1 = Long.parseLong(s1.getCtime());
			}else{
				times1 = times1 + Long.parseLong(GetUserInfo.getTimeTen());
			}
			Long times2 = 0L;
			if (s2.getCtime() != null && s2.getCtime().length() == 10) {
				times2 = Long.parseLong(s2.getCtime()+"000");
			}else if(s2.getCtime() != null){
				times2 = Long.parseLong(s2.getCtime());
			}else{
				times2 += Long.parseLong(GetUserInfo.getTimeTen());
			}
			Date date1 = new Date(times1);
			Date date2 = new Date(times2);
			// 按时间降序
			if (date1.before(date2)) {
				return 1;
			} else if (date1.after(date2)) {
				return -1;
			} else {
				// 时间相同时按ID降序
				if (times1.longValue() == times2.longValue()) {
					if(Integer.parseInt(s1.getId())<Integer.parseInt(s2.getId())){
						return 1;
					}else{
						return -1;
					}
					
				}
			}
			return -1;
		}

	}
	
	/**
	 * Orders comments newest first by ctime, with the same seconds-to-milliseconds rule as
	 * SortByTime, then by _id, larger first, returning 0 only for equal ids. A null or non-numeric
	 * ctime throws, since there is no fallback.
	 */
	class SortById implements Comparator {
		public int compare(Object o1, Object o2) {
			AllrowEntity s1 = (AllrowEntity) o1;
			AllrowEntity s2 = (AllrowEntity) o2;
			Long times1 = 0L;
			if (s1.getCtime().length() == 10) {
				times1 = Long.parseLong(s1.getCtime()+"000");
			}else{
				times1 = Long.parseLong(s1.getCtime());
			}
			Long times2 = 0L;
			if (s2.getCtime().length() == 10) {
				times2 = Long.parseLong(s2.getCtime()+"000");
			}else{
				times2 = Long.parseLong(s2.getCtime());
			}
			Date date1 = new Date(times1);
			Date date2 = new Date(times2);
			// 按时间降序
			if (date1.before(date2)) {
				return 1;
			} else if (date1.after(date2)) {
				return -1;
			} else {
				// 时间相同时按ID降序
				if (times1.longValue() == times2.longValue()) {
					if(s1.get_id()<s2.get_id()){
						return 1;
					}else if(s1.get_id()>s2.get_id()){
						return -1;
					}else{
						return 0;
					}
					
				}
			}
			return -1;
		}

	}
	
	class MsgEditTouchListener implements OnTouchListener {

		/**
		 * Id of the first pointer seen moving, -1 when none; reset when that same pointer is
		 * released.
		 */
		private int pId = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && pId == -1) {
					pId = event.getPointerId(event.getActionIndex());
				}

				// If the board has collapsed to zero height, it is resized from the saved keyboard
				// height and left hidden rather than shown.
				if (choose_board.getHeight() == 0) {
					setChooseBoardHieght(keyBoardHeight);
					if (choose_board.getVisibility() == View.VISIBLE) {
						choose_board.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				checkedChooseBoard(false);
				if (event.getPointerCount() == 1 && event.getPointerId(event.getActionIndex()) == pId) {
					pId = -1;
				}
				break;

			default:
				break;
			}
			// Returning false lets the EditText still handle the touch, so focus and cursor
			// placement work as usual.
			return false;
		}
	}
	
	/**
	 * Starts a new thread on each call and keeps only the newest reference, which onPause
	 * interrupts.
	 */
	public void sendUserActionTime() {
		userActionThread = new Thread(new Runnable() {
			public void run() {
				// Posts message 18 every 30 seconds while isAttach is true. onPause and onBackPressed
				// set it false, and onPause also interrupts the thread, which then ends. The flag is
				// checked again after the sleep, so a report is skipped rather than sent after
				// leaving. Each onResume starts a new such thread.
				while(isAttach){
					try {
						Thread.currentThread().sleep(1000*30);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					if(isAttach){
						mHandler.sendEmptyMessage(18);
					}
				}
			}
		});
		userActionThread.start();
	}
	
	public void goBack(View view){
		onBackPressed();
	}
	
	/**
	 * Shows a modal notice with one button that only dismisses it; touches outside do not close
	 * it.
	 */
	private void updateDialog(String contentStr,String btnStr) {
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// 注意：要在show之后调用
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.show_dialog_btn_sure);
		TextView contentTextView = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
		contentTextView.setText(contentStr);

		Button ok = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
		ok.setText(btnStr);
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows a CommonToast at the given gravity; createAllrowItem uses CENTER for the self-reply
	 * rejection.
	 */
	public void showToast(String message,int gravity){
		CommonToast toast = new CommonToast(this);
		toast.setMessage(message);
		toast.setLayoutGravity(gravity);
		toast.show();
	}

	/**
	 * Fetches one page of comments off the main thread and adds it after the rows the adapter
	 * already holds.
	 */
	class CommentNumsAsyncTask extends AsyncTask<Object, Void, List<AllrowEntity>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<AllrowEntity> result) {
			super.onPostExecute(result);
			isLoadingMore = false;
			// Rows are inserted at the adapter's current count and not re-sorted, so the page
			// keeps server order after the existing sorted rows; num advances only when rows came
			// back.
			if(result != null && result.size() > 0) {
				int current = commentsAdapter.getmComments().size();
				data.addAll(current, result);
				commentsAdapter.setComments(data);
				commentsAdapter.notifyDataSetChanged();
				num++;
			}
		}

		@Override
		protected List<AllrowEntity> doInBackground(Object... params) {
			// params[0] must be an Integer page number; queryAllrowEntity fetches that page for
			// this item id.
			int page = (Integer) params[0];
			Log.e("info", "page = " + page);
			return serviceUtil.queryAllrowEntity(id, page);
			
		}
	}
}
