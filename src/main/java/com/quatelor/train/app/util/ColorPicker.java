/*
 * Draws a hue ring around a disc of the chosen color and maps touches to colors by angle.
 * onTouchEvent turns the touch point into a fraction of a full turn, interpColor blends between
 * neighbouring entries of COLORS, and setColor repaints the disc. The ring's sweep gradient and
 * interpColor read the same COLORS array from the same start angle, so the picked color matches
 * the ring under the finger.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色环：触摸圆环上的位置选出对应色相的颜色，回调 OnColorChangedListener
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Red appears at both ends, so the blend wraps around at the start angle without a jump.
     */
    private static final int[] COLORS = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.RED;
    private OnColorChangedListener listener;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Shader s = new SweepGradient(0, 0, COLORS, null);
        ringPaint.setShader(s);
        ringPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(color);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        centerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float stroke = r / 4f;
        ringPaint.setStrokeWidth(stroke);
        canvas.save();
        // The sweep gradient was built around 0,0, so translating to the view's center centers the
        // ring's hues.
        canvas.translate(cx, cy);
        // A radius of r - stroke/2 puts the ring's outer edge on the view's nearer edge.
        canvas.drawCircle(0, 0, r - stroke / 2f, ringPaint);
        canvas.drawCircle(0, 0, r / 3f, centerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every down or move anywhere in the view picks a color; the distance from the center
        // isn't checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - getWidth() / 2f;
            float y = event.getY() - getHeight() / 2f;
            float angle = (float) Math.atan2(y, x);
            float unit = (float) (angle / (2 * Math.PI));
            // atan2 returns -π to π, so negative angles are shifted into 0 to 1, e.g. straight up
            // (-π/2) gives 0.75 and straight down gives 0.25.
            if (unit < 0) {
                unit += 1;
            }
            setColor(interpColor(unit));
            if (listener != null) {
                listener.onColorChanged(color);
            }
            // Returning true keeps move events coming after the down.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int interpColor(float unit) {
        if (unit <= 0) {
            return COLORS[0];
        }
        if (unit >= 1) {
            return COLORS[COLORS.length - 1];
        }
        // Spreads 0..1 over the six gaps, e.g. unit 0.25 gives p 1.5, halfway from 0xFFFF00FF to
        // 0xFF0000FF, which is 0xFF8000FF.
        float p = unit * (COLORS.length - 1);
        int i = (int) p;
        p -= i;
        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }
}
