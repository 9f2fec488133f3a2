/*
 * Callback pair that reports a tapped tab's position, for selection and for reselection.
 */
package com.quatelor.train.app.view.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
