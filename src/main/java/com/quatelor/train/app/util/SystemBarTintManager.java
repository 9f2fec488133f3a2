/*
 * Tints the status bar by making the system bar transparent and laying a coloured View, sized to
 * the status bar height, across the top of the decor view. The constructor adds that view hidden.
 * setStatusBarTintEnabled shows or hides it, and the colour, resource and drawable setters change
 * its background.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏着色：在透明状态栏下方铺一层指定颜色的视图
 */
public class SystemBarTintManager {

    /** 默认状态栏颜色(半透明黑) */
    public static final int DEFAULT_TINT_COLOR = 0x99000000;

    private final Activity activity;
    private View statusBarTintView;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        // Set before getStatusBarHeight is called below, because that method reads resources
        // through activity.
        this.activity = activity;
        Window win = activity.getWindow();
        // The window must draw the system bar backgrounds for the transparent colour to take
        // effect; setStatusBarColor needs API 21.
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        // TOP gravity pins the view to the top of the decor view, under the status bar.
        params.gravity = android.view.Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(DEFAULT_TINT_COLOR);
        statusBarTintView.setVisibility(View.GONE);
        decorViewGroup.addView(statusBarTintView);
    }

    /** 状态栏高度(px) */
    public int getStatusBarHeight() {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension; if it is not found the height is 0
        // and the tint view takes no space.
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        statusBarTintView.setBackground(drawable);
    }
}
