/*
 * Setup contract for a wheel picker: its string items, visible count, selected index, spacing,
 * colours, text size, decoration and change listener, plus a cache clear.
 */
package com.quatelor.train.app.view.wheel;

import java.util.List;

public interface IWheelPicker {
    void clearCache();

    void setCurrentTextColor(int color);

    void setData(List<String> list);

    void setItemCount(int count);

    void setItemIndex(int index);

    void setItemSpace(int space);

    void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener onWheelChangeListener);

    void setTextColor(int color);

    void setTextSize(int size);

    void setWheelDecor(boolean ignorePadding, AbstractWheelDecor decor);
}
