/*
 * Describes one tab: its title plus the icons for its selected and unselected states.
 */
package com.quatelor.train.app.view.tablayout;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
