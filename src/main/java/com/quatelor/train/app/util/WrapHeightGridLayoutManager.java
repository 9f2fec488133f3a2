/*
 * Measures a grid that does not scroll, making it exactly as tall as its rows need so that all
 * items show. onMeasure measures only the item at position 0, at one column's width, and uses that
 * height for every row. The height is the row count times that row height, plus vertical padding.
 * With no items, or when measuring that first item throws, it falls back to GridLayoutManager's
 * own measuring.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 高度随内容增长的网格布局(放在列表头部里，不自己滚动)：按行数乘以行高测量
 */
public class WrapHeightGridLayoutManager extends GridLayoutManager {

    public WrapHeightGridLayoutManager(Context context, int spanCount) {
        // A span count below 1 is raised to 1, so the divisions by getSpanCount() in onMeasure
        // never divide by zero.
        super(context, Math.max(1, spanCount));
    }

    @Override
    public boolean canScrollVertically() {
        // Vertical scrolling is off, so every row has to fit inside the height that onMeasure
        // computes.
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int itemCount = state.getItemCount();
        // Both the state's count and the adapter's count are checked; if either is 0 there is no
        // item to measure, and normal measuring is used.
        if (itemCount == 0 || getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        int rowHeight = 0;
        try {
            View child = recycler.getViewForPosition(0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each column gets width / spanCount, less horizontal padding, unless the item's own
            // width param overrides it; e.g. 1080 px over 4 spans offers 270 px.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(width / getSpanCount(), View.MeasureSpec.EXACTLY),
                    getPaddingLeft() + getPaddingRight(), lp.width);
            // An UNSPECIFIED height lets the item report its natural height, unless its layout
            // params fix one.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingTop() + getPaddingBottom(), lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            // Vertical margins count toward the row, so the rows stack without overlapping.
            rowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The temporary view goes back to the recycler so that layout can reuse it.
            recycler.recycleView(child);
        } catch (Exception e) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // Ceiling division: 10 items in 4 spans gives (10 + 3) / 4 = 3 rows.
        int rows = (itemCount + getSpanCount() - 1) / getSpanCount();
        // e.g. 3 rows of 120 px plus 8 px top and 8 px bottom padding gives 376 px; the width is
        // taken straight from the spec's size.
        int height = rows * rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }
}
