/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * not that library: a small working replacement. A vertical LinearLayout holding a header, the
 * refreshable view and a footer. Pulling down while the refreshable view is at its top opens the
 * header; pulling up while it is at its bottom opens the footer. Released past the threshold, the
 * header (footer) stays open with its refreshing text and OnRefreshListener2.onPullDownToRefresh
 * (onPullUpToRefresh) is called; onRefreshComplete() closes it. Released short of the threshold,
 * it closes without a refresh. The texts come from getLoadingLayoutProxy.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel is divided by this to get the header's height. */
    private static final float FRICTION = 2.0f;
    /** Header height (dp) past which a release refreshes; also the height while refreshing. */
    private static final int THRESHOLD_DP = 56;

    private static final int PULL_NONE = 0;
    private static final int PULL_START = 1;
    private static final int PULL_END = 2;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;

    private OnRefreshListener2<T> onRefreshListener2;
    private float initialY;
    private int pulling = PULL_NONE;
    private int refreshing = PULL_NONE;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /** Makes the view that is pulled (a GridView, ...), given this view's XML attributes. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /** The texts of both the header and the footer. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    /** The texts of the header (includeStart) and/or the footer (includeEnd). */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.add(header);
        }
        if (includeEnd) {
            proxy.add(footer);
        }
        return proxy;
    }

    /** Ends a refresh: the open header or footer closes. */
    public void onRefreshComplete() {
        refreshing = PULL_NONE;
        pulling = PULL_NONE;
        setOpen(header, 0);
        setOpen(footer, 0);
    }

    private boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    private boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    private void setOpen(LoadingLayout layout, int height) {
        LayoutParams lp = (LayoutParams) layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    /** Starts a pull in the direction of dy if the refreshable view is at that edge. */
    private boolean startPull(float dy) {
        if (dy > touchSlop && isReadyForPullStart()) {
            pulling = PULL_START;
        } else if (dy < -touchSlop && isReadyForPullEnd()) {
            pulling = PULL_END;
        }
        if (pulling != PULL_NONE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return pulling != PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing != PULL_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = PULL_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return pulling != PULL_NONE || startPull(ev.getY() - initialY);
            default:
                return pulling != PULL_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing != PULL_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                pulling = PULL_NONE;
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - initialY;
                if (pulling == PULL_NONE && !startPull(dy)) {
                    return true;
                }
                LoadingLayout layout = pulling == PULL_START ? header : footer;
                int height = (int) (Math.max(0, pulling == PULL_START ? dy : -dy) / FRICTION);
                setOpen(layout, height);
                if (height >= threshold) {
                    layout.showRelease();
                } else {
                    layout.showPull();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (pulling == PULL_NONE) {
                    return false;
                }
                int direction = pulling;
                pulling = PULL_NONE;
                LoadingLayout layout = direction == PULL_START ? header : footer;
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && layout.getLayoutParams().height >= threshold;
                if (!release) {
                    setOpen(layout, 0);
                    return true;
                }
                refreshing = direction;
                setOpen(layout, threshold);
                layout.showRefreshing();
                if (onRefreshListener2 != null) {
                    if (direction == PULL_START) {
                        onRefreshListener2.onPullDownToRefresh(this);
                    } else {
                        onRefreshListener2.onPullUpToRefresh(this);
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }
}
