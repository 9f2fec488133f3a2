/*
 * Callback reporting an ObservableScrollView's new and previous scroll offsets.
 */
package com.quatelor.train.app.view;

public interface ScrollViewListener {

	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
