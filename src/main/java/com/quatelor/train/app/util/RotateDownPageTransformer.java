/*
 * Rotates ViewPager pages about their bottom centre by 20 degrees per page of offset, so position
 * 0.5 gives 10 degrees and -1 gives -20; pages further than one page away are reset to 0.
 */
package com.quatelor.train.app.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页效果：页面绕底部中点旋转，最大20度
 */
public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    private static final float ROT_MAX = 20.0f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setRotation(0);
        } else {
            float rotation = ROT_MAX * position;
            view.setPivotX(view.getMeasuredWidth() * 0.5f);
            view.setPivotY(view.getMeasuredHeight());
            view.setRotation(rotation);
        }
    }
}
