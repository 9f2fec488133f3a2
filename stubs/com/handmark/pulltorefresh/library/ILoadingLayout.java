/*
 * Stand-in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
 * not that library: the texts of a loading header or footer, from PullToRefreshBase's
 * getLoadingLayoutProxy: shown while pulling (pull), once the pull is far enough to refresh on
 * release (release), and while refreshing (refreshing).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
