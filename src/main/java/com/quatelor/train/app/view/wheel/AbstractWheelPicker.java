/*
 * Base view for wheel pickers. It stores the items, selected index, visible item count, spacing,
 * colours, text size and optional decoration, and leaves drawing and scrolling to subclasses.
 * Setters that change size (data, item count, spacing, text size) call clearCache and
 * requestLayout. Colour, index and decoration changes only invalidate. clearCache does nothing
 * here and serves as a hook for subclasses.
 */
package com.quatelor.train.app.view.wheel;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器的基类：保存数据、文字样式、可见项数、间距和装饰，由子类负责绘制和滚动。
 */
public abstract class AbstractWheelPicker extends View implements IWheelPicker {

	/**
	 * Values passed to OnWheelChangeListener.onWheelScrollStateChanged.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SCROLLING = 2;

	public interface OnWheelChangeListener {
		void onWheelScrolling(float deltaX, float deltaY);

		void onWheelSelected(int index, String data);

		void onWheelScrollStateChanged(int state);
	}

	/**
	 * Centre alignment means text is drawn with x at the item's horizontal centre.
	 */
	protected final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	protected List<String> data = new ArrayList<String>();
	protected OnWheelChangeListener listener;
	protected AbstractWheelDecor wheelDecor;
	protected boolean ignorePadding;
	protected int itemIndex;
	/**
	 * Number of items visible at once, default 5.
	 */
	protected int itemCount = 5;
	protected int itemSpace;
	protected int textColor = 0xff888888;
	protected int currentTextColor = 0xff000000;
	protected int textSize;

	public AbstractWheelPicker(Context context) {
		this(context, null);
	}

	public AbstractWheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// The defaults are 16 dp text and 12 dp spacing, e.g. 48 px and 36 px at density 3.
		textSize = (int) (16 * density);
		itemSpace = (int) (12 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(textSize);
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void setCurrentTextColor(int color) {
		currentTextColor = color;
		invalidate();
	}

	@Override
	public void setData(List<String> list) {
		// Null becomes an empty list; a non-null list is kept by reference, so later changes to it
		// reach the picker.
		data = list == null ? new ArrayList<String>() : list;
		// An index past the new end resets to 0; e.g. index 7 with 5 items, or any index with an
		// empty list.
		if (itemIndex >= data.size()) {
			itemIndex = 0;
		}
		clearCache();
		requestLayout();
		invalidate();
	}

	@Override
	public void setItemCount(int count) {
		itemCount = count;
		clearCache();
		requestLayout();
	}

	@Override
	public void setItemIndex(int index) {
		itemIndex = index;
		invalidate();
	}

	@Override
	public void setItemSpace(int space) {
		itemSpace = space;
		clearCache();
		requestLayout();
	}

	@Override
	public void setOnWheelChangeListener(OnWheelChangeListener onWheelChangeListener) {
		listener = onWheelChangeListener;
	}

	@Override
	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	@Override
	public void setTextSize(int size) {
		textSize = size;
		// The field and the paint are updated together, so measuring and drawing use the same
		// size.
		mTextPaint.setTextSize(size);
		clearCache();
		requestLayout();
	}

	@Override
	public void setWheelDecor(boolean ignorePadding, AbstractWheelDecor decor) {
		this.ignorePadding = ignorePadding;
		this.wheelDecor = decor;
		invalidate();
	}
}
