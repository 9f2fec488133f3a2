/*
 * Part of the stand-in for the pull-to-refresh library, not that library: the header (or footer)
 * of a PullToRefreshBase, a centred line of text that grows with the pull and shows the pull,
 * release or refreshing text.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence pullLabel = "";
    private CharSequence releaseLabel = "";
    private CharSequence refreshingLabel = "";

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    void showPull() {
        setText(pullLabel);
    }

    void showRelease() {
        setText(releaseLabel);
    }

    void showRefreshing() {
        setText(refreshingLabel);
    }
}
