/*
 * ListView with a pull-down refresh header and a load-more trigger at the bottom. init inflates
 * the header, measures it and hides it. While the header row is at the top, touch moves drive the
 * state from DONE through PULL_TO_REFRESH and RELEASE_TO_REFRESH to REFRESHING, setting the
 * header's top padding and text. A release in RELEASE_TO_REFRESH calls the refresh listener, and
 * the page must later call onRefreshComplete to hide the header. Load more fires once when
 * scrolling stops with the last row visible, and stays blocked until onLoadMoreComplete or
 * setSelectionfoot clears isLoadingMore.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatelor.train.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 列表在顶部时下拉露出刷新头，松手后回调 OnRefreshListener，数据回来后调用 onRefreshComplete 收起；
 * 滚到底部时回调 OnLoadMoreListener(由页面自己的底部视图显示进度)，加载完调用 onLoadMoreComplete
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {

    /** 松开刷新 */
    private static final int RELEASE_TO_REFRESH = 0;
    /** 下拉刷新 */
    private static final int PULL_TO_REFRESH = 1;
    /** 正在刷新 */
    private static final int REFRESHING = 2;
    /** 刷新完成或未刷新 */
    private static final int DONE = 3;

    /** 手指移动距离与头部露出距离之比 */
    private static final int RATIO = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private LinearLayout headView;
    private TextView tipsTextview;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    /**
     * Measured header height in px; a top padding of -headContentHeight hides the header and 0
     * shows it fully.
     */
    private int headContentHeight;
    /**
     * Touch Y where the pull began; isRecored says it has been taken, and it is only taken while
     * the header row is at the top.
     */
    private int startY;
    private boolean isRecored;
    /**
     * Set when PULL_TO_REFRESH turns into RELEASE_TO_REFRESH, so that falling back to
     * PULL_TO_REFRESH plays reverseAnimation once; a pull starting from DONE shows the arrow
     * without that animation.
     */
    private boolean isBack;
    private int state = DONE;
    /**
     * First visible position from onScroll; 0 means the header row is at the top, the only case in
     * which a pull can start.
     */
    private int firstItemIndex;
    /**
     * True from onLoadMore until onLoadMoreComplete, so one arrival at the bottom triggers one
     * load.
     */
    private boolean isLoadingMore;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;

    public RTPullListView(Context context) {
        super(context);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rt_pull_head, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.rt_head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.rt_head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.rt_head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.rt_head_lastUpdatedTextView);

        // The header has not been laid out yet, so it is measured by hand to learn its height
        // before the negative top padding hides it.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headContentHeight, 0, 0);
        headView.invalidate();
        // As a non-selectable header it is list position 0, which is why firstItemIndex == 0 means
        // it is at the top.
        addHeaderView(headView, null, false);
        // Registers through super because setOnScrollListener is overridden to only store the
        // page's listener.
        super.setOnScrollListener(this);

        // The arrow turns 180 degrees about its centre in 250 ms on entering RELEASE_TO_REFRESH,
        // reverseAnimation turns it back in 200 ms, and fillAfter keeps the end angle.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        state = DONE;
        changeHeaderViewByState();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width comes from a zero, unconstrained parent spec; height is exact only for a fixed
        // positive layout height, otherwise unspecified so the content decides.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 页面的滚动监听由本控件转发，本控件仍能记录首个可见项
        userScrollListener = l;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only when scrolling has stopped, nothing is loading, no refresh is running and the last
        // position is visible.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && !isLoadingMore
                && state != REFRESHING && getAdapter() != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            isLoadingMore = true;
            loadMoreListener.onLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A gesture that starts lower down is picked up later by ACTION_MOVE, once the
                // list has scrolled back to the top.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release a partial pull collapses to DONE and a pull past the header height
                // starts refreshing; during REFRESHING nothing changes until onRefreshComplete.
                if (state != REFRESHING) {
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                    } else if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                    }
                }
                isRecored = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                if (!isRecored && firstItemIndex == 0) {
                    isRecored = true;
                    startY = tempY;
                }
                if (state != REFRESHING && isRecored) {
                    // Finger travel is divided by RATIO. With a 60 px header, a 90 px drag gives
                    // pulled 30 and padding -30, so half the header shows; a 180 px drag gives
                    // pulled 60, which reaches RELEASE_TO_REFRESH with padding 0.
                    int pulled = (tempY - startY) / RATIO;
                    if (state == RELEASE_TO_REFRESH) {
                        // Keeps the list pinned at the header while pulling, so the drag grows the
                        // header instead of scrolling the rows.
                        setSelection(0);
                        if (pulled < headContentHeight && pulled > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        } else if (pulled <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    } else if (state == PULL_TO_REFRESH) {
                        setSelection(0);
                        if (pulled >= headContentHeight) {
                            state = RELEASE_TO_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                        } else if (pulled <= 0) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                    } else if (state == DONE) {
                        // DONE is left only on a downward drag, so upward drags scroll the list
                        // normally.
                        if (pulled > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                    }
                    if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                        headView.setPadding(0, pulled - headContentHeight, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
        // The list still gets every event, so normal scrolling and clicks keep working alongside
        // the pull.
        return super.onTouchEvent(event);
    }

    /** 按当前状态更新刷新头的文字、箭头和进度 */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                tipsTextview.setText("松开可以刷新");
                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                if (isBack) {
                    isBack = false;
                    arrowImageView.startAnimation(reverseAnimation);
                }
                tipsTextview.setText("下拉可以刷新");
                break;
            case REFRESHING:
                // Padding 0 keeps the whole header visible while refreshing, however far it was
                // pulled.
                headView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.GONE);
                tipsTextview.setText("正在刷新...");
                break;
            case DONE:
            default:
                headView.setPadding(0, -headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                arrowImageView.setImageResource(android.R.drawable.arrow_down_float);
                tipsTextview.setText("下拉可以刷新");
                break;
        }
    }

    /**
     * Without a refresh listener the refresh ends at once, so the header cannot stay stuck in
     * REFRESHING.
     */
    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            onRefreshComplete();
        }
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 下拉刷新的数据已到：收起刷新头并记下更新时间
     */
    public void onRefreshComplete() {
        state = DONE;
        // Stamps the label with the current time in MM-dd HH:mm form before the header collapses.
        lastUpdatedTextView.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        changeHeaderViewByState();
    }

    /**
     * 加载更多的数据已到，可以再次触发加载更多
     */
    public void onLoadMoreComplete() {
        isLoadingMore = false;
        // Also resets a half-pulled header to DONE, but leaves a running refresh alone.
        if (state != REFRESHING) {
            state = DONE;
            changeHeaderViewByState();
        }
    }

    /**
     * 加载更多完成后定位到列表末尾，让底部视图(加载提示)可见
     */
    public void setSelectionfoot() {
        onLoadMoreComplete();
        // onLoadMoreComplete runs first, then the list jumps to its last position; a count of 0
        // skips the jump.
        int count = getCount();
        if (count > 0) {
            setSelection(count - 1);
        }
    }
}
