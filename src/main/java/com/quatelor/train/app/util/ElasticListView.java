/*
 * A ListView with a header row that stays hidden until the user pulls down from the top of the
 * list, and that slides back when the finger lifts. init measures the header itself and keeps that
 * height, then hides the header with a negative top padding of the same size. onScroll stores the
 * first visible position, and onTouchEvent uses it to decide when a drag should pull the header
 * into view.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quatelor.train.app.R;

public class ElasticListView extends ListView implements AbsListView.OnScrollListener{
	
    private LinearLayout headview;
	/**
	 * Measured height of the header in pixels, set once in init; a top padding of minus this value
	 * hides the header completely.
	 */
	private int headviewHeight;
	/**
	 * Padding target restored on ACTION_UP; init sets it equal to headviewHeight and nothing else
	 * changes it.
	 */
	private int realHeight = 0;
	/**
	 * Written by onScroll and read by onTouchEvent; 0 means the header row, position 0, is at
	 * least partly on screen.
	 */
	private int mFirstVisibleItem;
	private float startY;
	private float offsetY;

	public ElasticListView(Context context) {
		super(context);
		init(context);
	}

	public ElasticListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 通过拉去listview的头部实现放大图片
	 * @param context
	 */
	private void init(Context context) {
		//填充头view
		LayoutInflater systemService = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with a null parent, so it has no layout params yet; measureView
		// copes with that before the height is read.
		headview = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.find_elasticlistview_head, null);
		//计算头view的高度,手动测量实际高度
		measureView(headview);
		// The header is added before the list gets an adapter, and ListView requires header views
		// to be added before then.
		addHeaderView(headview);
		//测量之后就可以获取headview的实际高度了
		headviewHeight = headview.getMeasuredHeight();
		realHeight = headviewHeight;
		//控制headview向上滚,就是setpadding,偏移量加一个负值headviewHeight
		headview.setPadding(0, -headviewHeight, 0, 0);
		//给listview绑定滚动监听
		setOnScrollListener(this);
	}
	
	/**
	 * Measures a view that has no parent yet, so that getMeasuredHeight returns a real value; the
	 * view's size is not limited by any parent.
	 */
	private void measureView(View headview) {
		ViewGroup.LayoutParams lp = headview.getLayoutParams();
		if(lp==null){
			// A view inflated without a parent returns null here, so match-parent width and
			// wrap-content height are assumed.
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is only fixed when lp.width
		// is a positive pixel size.
		int childwidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpheight = lp.height;
		int childheight;
		// Only a fixed pixel height is forced; WRAP_CONTENT and MATCH_PARENT are both negative, so
		// they fall through to UNSPECIFIED and the header takes its natural content height.
		if(lpheight>0){
			//制定确切的高度
			childheight = MeasureSpec.makeMeasureSpec(lpheight, MeasureSpec.EXACTLY);
		}else{
			//不限定高度
			childheight =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headview.measure(childwidth, childheight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// The drag origin is taken at every press and follows the finger until the list reaches its top.
			startY = ev.getY();
			
			break;
		case MotionEvent.ACTION_MOVE:
				float tempY = ev.getY();
				if(mFirstVisibleItem==0){
					// The pull is measured from the point where the list reached its top, not from
					// where the finger first touched the screen.
					offsetY = tempY - startY;
					//增加阻尼系数
					float currentHeight = -headviewHeight + offsetY/3;
					headview.setPadding(0, (int)currentHeight, 0, 0);
				}else{
					// While the list is scrolled past the header, the origin moves with the
					// finger, so the header does not jump open when position 0 comes into view.
					startY = tempY;
				}
			break;
		case MotionEvent.ACTION_UP:
			if(mFirstVisibleItem==0){
				this.smoothScrollBy(-headviewHeight, 1000);//执行再回去的动画
				// The padding goes straight back to the hidden value; the smoothScrollBy call
				// above only scrolls the list content.
				headview.setPadding(0, -realHeight, 0, 0);
			}
			break;
		}
		// The event is always passed to ListView as well, so normal scrolling and item clicks keep
		// working during a pull.
		return super.onTouchEvent(ev);
	}
	
}
