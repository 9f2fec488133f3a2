/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view. The corner radius
 * starts at 8 dp, set in init, and can be changed with setCornerRadius.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片(图标、广告图)，默认圆角8dp
 */
public class RoundedImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Converts dp to px: on a screen with density 2 the default becomes 16 px.
        radius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    /** 圆角半径(px) */
    public void setCornerRadius(float radius) {
        // Value is in px, not dp; invalidate makes the next onDraw use it.
        this.radius = radius;
        invalidate();
    }

    public float getCornerRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        // The clip applies before super draws the image, and restoreToCount removes it so later
        // drawing on this canvas is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
