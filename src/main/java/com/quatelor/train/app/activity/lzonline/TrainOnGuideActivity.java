/*
 * Shows a four-page guide in a ViewPager, with a row of four dot indicators that follow the
 * selected page. onCreate hides the navigation bar, works out loginRect from the screen size and
 * deletes the files under rockTemp on external storage before init builds the pages. Only a tap
 * inside loginRect on the fourth page ends the guide. That tap sends two user actions, stores
 * isFirstOpenApp as false and opens the ad page or the main page, depending on the display extra.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatelor.train.app.R;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.DisplayUtils;
import com.quatelor.train.app.util.UserActionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrainOnGuideActivity extends Activity {
	private ViewPagerAdapter vpAdapter;
	private ViewPager guidevpager;
	private List<View> views;
	private ImageView[] tips;
	private DisplayMetrics dm = new DisplayMetrics();
	private RectF loginRect;
	/**
	 * Set by the first accepted tap; from then on the last page swallows every touch, so a second
	 * tap cannot open another screen.
	 */
	private boolean startClicked = false;
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);
		setContentView(R.layout.trainonline_guide_layout);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Covers the middle half of the width, in a 200dp band ending at 6/7 of the height.
		// Integer division comes first, e.g. 1080x1920 gives left 270, right 810 and bottom 1645.
		loginRect = new RectF(dm.widthPixels/4, dm.heightPixels* 6/7 - DisplayUtils.dip2px(TrainOnGuideActivity.this, 200), dm.widthPixels * 3/4, dm.heightPixels* 6/7);
		// Runs on each creation of this screen; a missing directory is fine because listFiles then
		// returns null.
		getAllFiles(new File(Environment.getExternalStorageDirectory(),"/rockTemp/"));
		init();
	}
	

	/**
	 * 递归删除root目录下的所有文件
	 */
	private void getAllFiles(File root) {

		// Only files are deleted; directories, root included, stay, and the result of delete is
		// not checked.
		File files[] = root.listFiles();

		if (files != null) {

			for (File f : files) {

				if (f.isDirectory()) { // 判断是否文件夹

					 getAllFiles(f);

				} else {

					 f.delete();

				}

			}

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		views = new ArrayList<View>();
		
		// Four dots for four pages; index 0 starts checked to match the first page.
		this.tips = new ImageView[4];
		ViewGroup group = (ViewGroup) this.findViewById(R.id.mainpager_TopAdsGroupView);
		group.removeAllViews();
		
		for(int i = 0; i < 4; i++){
			ImageView imageView = new ImageView(this);
			tips[i] = imageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dip2px(this, 10),DisplayUtils.dip2px(this, 10)));
			layoutParams.leftMargin = DisplayUtils.dip2px(this, 4);
			layoutParams.rightMargin = DisplayUtils.dip2px(this, 4);
			group.addView(imageView, layoutParams);
			if(i == 0){
				tips[i].setBackgroundResource(R.drawable.pay_check);
			}else{
				tips[i].setBackgroundResource(R.drawable.pay_uncheck);
			}
		}
		

		
		View vi1 = new View(this);
		vi1.setBackgroundResource(R.drawable.trainon_guide_1);
		views.add(vi1);
		
		View vi2 = new View(this);
		vi2.setBackgroundResource(R.drawable.trainon_guide_2);
		views.add(vi2);
		
		View vi3 = new View(this);
		vi3.setBackgroundResource(R.drawable.trainon_guide_3);
		views.add(vi3);
		
		View vi4 = new View(this);
		vi4.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(startClicked){
					return true;
				}
				
				// Outside loginRect the plain view does not claim the gesture, so it gets no later
				// events from it.
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
					// Keep the gesture inside loginRect so its ACTION_UP arrives here.
					return loginRect.contains(event.getX(), event.getY());
				}
				
				if(event.getActionMasked() == MotionEvent.ACTION_UP
						&& loginRect.contains(event.getX(), event.getY())){
					
					// 发送action
					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setPageurl("/start/init");
					userActionGame.setType("");
					userActionGame.setPid("");
					UserActionUtil.sendUserActionGame(TrainOnGuideActivity.this, userActionGame, 5);
					
					SharedPreferenceUtils config = new SharedPreferenceUtils(
							TrainOnGuideActivity.this);
					// 标识已经不是第一次打开app了
					config.saveBooleanValue(
							"userinfo",
							"isFirstOpenApp", false);
					
					// The rest of this callback still runs after toMainView calls finish, so the
					// second action is sent as well.
					toMainView();
					
					// 发送action
					UserActionGame userActionGame1 = new UserActionGame();
					userActionGame1.setType("1001");
					userActionGame1.setPid("0");
					userActionGame1.setPageurl("/start");
					UserActionUtil.sendUserActionGame(TrainOnGuideActivity.this, userActionGame1, 5);
					
					startClicked = true;
				}
				// Moves and the triggering ACTION_UP are not consumed.
				return false;
			}
		});
		vi4.setBackgroundResource(R.drawable.trainon_guide_4);
		views.add(vi4);

		guidevpager = (ViewPager) findViewById(R.id.trainon_guidevpager);
		// With four pages, a limit of 4 keeps every page attached once it has been created.
		guidevpager.setOffscreenPageLimit(4);
		vpAdapter = new ViewPagerAdapter(views);
		guidevpager.setAdapter(vpAdapter);
		
		guidevpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				setImageBackground(position);
			}
			
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	

	
	/**
	 * Sets every dot to 10dp and checks only the one at selectItems, the page index from 0 to 3.
	 */
	private void setImageBackground(int selectItems){
		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].getLayoutParams().width = DisplayUtils.dip2px(this, 10);
	    		tips[i].getLayoutParams().height = DisplayUtils.dip2px(this, 10);
				tips[i].setBackgroundResource(R.drawable.pay_check);
			}else{
				tips[i].getLayoutParams().width = DisplayUtils.dip2px(this, 10);
	    		tips[i].getLayoutParams().height = DisplayUtils.dip2px(this, 10);
				tips[i].setBackgroundResource(R.drawable.pay_uncheck);
			}
		}
	}
	
	
	
	/**
	 * Each page View is its own key, so isViewFromObject is an identity check and destroyItem
	 * removes that same view.
	 */
	public class ViewPagerAdapter extends PagerAdapter{
		  
	     
	    //界面列表  
	    private List<View> mListViews;  
	  
	    public ViewPagerAdapter(List<View> mListViews) {  
	        this.mListViews = mListViews;//构造方法，参数是界面资源。  
	    }  
	  
	      
	    //销毁position位置的界面  
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {  
	        container.removeView(mListViews.get(position));   
	    }  
	  
	  
	    /** 
	     * 获得当前界面数 
	     */  
	    @Override  
	    public int getCount() {  
	        return mListViews.size();  
	    }  
	  
	      
	      
	    /** 
	     * 初始化position位置的界面 
	     */  
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) {  
	          
	        container.addView(mListViews.get(position), 0);    
	          
	        return mListViews.get(position);  
	    }  
	  
	  
	    /** 
	     * 判断是否由对象生成界面 
	     */  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	          
	        return (view == object);  
	    }  
	  
	} 
	
	private void toMainView(){
		// A missing display extra gives 0, so the main page opens.
		int display = getIntent().getIntExtra("display", 0);
		// display 1 opens the ad page; any other value (0, or 2 when no ad reply had come) the
		// main page.
		if (display != 1) {
			Intent intents = new Intent();
			intents.setClass(this, TrainOnInNewActivity.class);
			startActivity(intents);
			finish();
		} else if (display == 1) {
			Intent intents = new Intent();
			intents.setClass(this, TrainOnlineAdsActivity.class);
			// The ad page gets this screen's adsStr extra unchanged.
			intents.putExtra("adsStr", getIntent()
					.getStringExtra("adsStr"));
			startActivity(intents);
			finish();
		}
	}
}
