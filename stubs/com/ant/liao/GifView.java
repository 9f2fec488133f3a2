/*
 * Stand-in for the com.ant.liao GifView widget, not that library: a small View that plays a GIF.
 * setGifImage(resId) decodes the resource with android.graphics.Movie and loops it; when the
 * resource is not a GIF that Movie can read (e.g. a still PNG), it shows the image as a still
 * bitmap. setShowDimension(w, h) sets the size it is measured and drawn at (the image is scaled
 * to fit it); without it, the image's own size is used.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private Movie movie;
    private Bitmap still;
    private long movieStart;
    private int showWidth = -1;
    private int showHeight = -1;
    private final Rect dst = new Rect();

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the GIF (or still image) of a drawable or raw resource. */
    public void setGifImage(int resId) {
        movie = null;
        still = null;
        movieStart = 0;
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } catch (RuntimeException e) {
            movie = null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            still = BitmapFactory.decodeResource(getResources(), resId);
        } else {
            // Movie draws on a software canvas
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        requestLayout();
        invalidate();
    }

    /** Draws the image at w x h pixels. */
    public void setShowDimension(int width, int height) {
        if (width > 0 && height > 0) {
            showWidth = width;
            showHeight = height;
            requestLayout();
            invalidate();
        }
    }

    private int imageWidth() {
        if (showWidth > 0) {
            return showWidth;
        }
        if (movie != null) {
            return movie.width();
        }
        return still != null ? still.getWidth() : 0;
    }

    private int imageHeight() {
        if (showHeight > 0) {
            return showHeight;
        }
        if (movie != null) {
            return movie.height();
        }
        return still != null ? still.getHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = imageWidth() + getPaddingLeft() + getPaddingRight();
        int h = imageHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = imageWidth();
        int h = imageHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (movie != null) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            canvas.save();
            canvas.translate(left, top);
            canvas.scale((float) w / movie.width(), (float) h / movie.height());
            movie.draw(canvas, 0, 0);
            canvas.restore();
            if (duration > 0) {
                // next frame
                postInvalidateOnAnimation();
            }
        } else if (still != null) {
            dst.set(left, top, left + w, top + h);
            canvas.drawBitmap(still, null, dst, null);
        }
    }
}
