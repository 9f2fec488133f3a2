/*
 * A ListView that adds one non-selectable header, inflated from a layout that holds an avatar
 * RecyclerView. The header stretches by top padding while the user drags down at the top of the
 * list, and the padding resets when the finger lifts. The list registers itself as its own scroll
 * listener to track the first visible position, and forwards scroll events to any listener set
 * through setOnScrollListener. The first drag past the touch slop hides the soft keyboard and the
 * emoji panel in the board set by setInputBroad.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quatelor.train.app.R;

/**
 * 评论详情页的列表：唯一的列表头是内容详情(作者、正文、图片、点赞头像、推荐商品)，
 * 在顶部下拉时头部随手指拉伸、松手回弹；拖动列表时收起软键盘和底部表情面板
 */
public class MaxRTPullListView extends ListView implements AbsListView.OnScrollListener {

    /** 手指移动距离与头部拉伸距离之比 */
    private static final int RATIO = 3;
    /** 头部最大拉伸距离(dp) */
    private static final int MAX_STRETCH_DP = 120;

    private View headView;
    private RecyclerView recyclerView;
    private LinearLayout inputBroad;
    private Context mContext;

    private int firstItemIndex;
    private float startY = -1;
    private boolean dragging;
    private int touchSlop;
    private OnScrollListener userScrollListener;

    public MaxRTPullListView(Context context) {
        super(context);
        init(context);
    }

    public MaxRTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaxRTPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = LayoutInflater.from(context).inflate(R.layout.comment_max_head, this, false);
        recyclerView = (RecyclerView) headView.findViewById(R.id.comment_max_faceRecyclerView);
        addHeaderView(headView, null, false);
        // super is called because the overridden setOnScrollListener only stores the caller's
        // listener. Without this call, onScroll would never run and firstItemIndex would stay 0.
        super.setOnScrollListener(this);
    }

    /** 内容详情头部 */
    public View getHeadView() {
        return headView;
    }

    /** 头部中显示点赞头像的 RecyclerView */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** 底部输入框和表情面板所在的布局，拖动列表时把表情面板收起 */
    public void setInputBroad(LinearLayout inputBroad) {
        this.inputBroad = inputBroad;
    }

    /** 所在页面，用于收起软键盘 */
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list stays the real listener, and the given one only receives forwarded events.
        userScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 0 means the header is the first visible row, which is the only case in which a pull
        // stretches it.
        firstItemIndex = firstVisibleItem;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no recorded DOWN starts its distance from here, so the first such
                // event gives a dy of 0.
                if (startY < 0) {
                    startY = ev.getY();
                }
                float dy = ev.getY() - startY;
                // Upward and downward drags both count toward the slop, so closeInput runs once
                // per gesture in either direction.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    closeInput();
                }
                if (dragging && firstItemIndex == 0 && dy > 0) {
                    int max = DisplayUtils.dip2px(getContext(), MAX_STRETCH_DP);
                    // The padding is a third of the finger distance, capped at 120dp in pixels. A
                    // 300px pull gives 100px, and at density 2 the cap is 240px.
                    headView.setPadding(0, Math.min((int) dy / RATIO, max), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                dragging = false;
                // The header snaps back at once on release or cancel; there is no animation.
                if (headView.getPaddingTop() != 0) {
                    headView.setPadding(0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView, so normal scrolling continues alongside the stretch.
        return super.onTouchEvent(ev);
    }

    /** 收起软键盘和底部表情面板 */
    private void closeInput() {
        // The keyboard is hidden only when the stored context is an Activity; setContext lets a
        // page replace a context that is not one.
        if (mContext instanceof Activity) {
            DeviceUtil.hideSoftKeyBoard((Activity) mContext);
        }
        if (inputBroad != null) {
            // The panel is looked up by id inside the board on each call and hidden only if it is
            // visible.
            View board = inputBroad.findViewById(R.id.choose_board);
            if (board != null && board.getVisibility() == View.VISIBLE) {
                board.setVisibility(View.GONE);
            }
        }
    }
}
