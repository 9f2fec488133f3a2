/*
 * A ListView that measures itself to the full height of all its rows, so it can sit inside a
 * ScrollView with no scrolling area of its own.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 金币价格列表：放在 ScrollView 中使用，按全部行的高度测量，不自己滚动。
 */
public class GoldListView extends ListView {

	public GoldListView(Context context) {
		super(context);
	}

	public GoldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoldListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the list measure every row; shifting right by 2
		// keeps the size inside a MeasureSpec, whose top two bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
