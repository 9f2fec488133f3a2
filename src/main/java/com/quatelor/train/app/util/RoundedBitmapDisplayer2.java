/*
 * Shows images loaded by Universal-Image-Loader as circles. display wraps each bitmap in a
 * RoundedDrawable and sets it on the target, which must be an ImageViewAware. The drawable
 * recomputes its circle and shader matrix whenever its bounds change, and draw then fills that
 * circle with the bitmap shader.
 */
package com.quatelor.train.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Universal-Image-Loader 的圆形头像显示器：图片居中裁成圆形显示
 */
public class RoundedBitmapDisplayer2 implements BitmapDisplayer {

    /**
     * Blank space in px kept on every side, passed to each drawable this displayer creates.
     */
    protected final int margin;

    public RoundedBitmapDisplayer2() {
        this(0);
    }

    public RoundedBitmapDisplayer2(int marginPixels) {
        this.margin = marginPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new RoundedDrawable(bitmap, margin));
    }

    /**
     * 把位图居中裁成圆形绘制的 Drawable，margin 为四周留白(px)
     */
    public static class RoundedDrawable extends Drawable {

        protected final int margin;
        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;
        protected final BitmapShader bitmapShader;
        protected final Paint paint;
        protected float radius;

        public RoundedDrawable(Bitmap bitmap, int margin) {
            this.margin = margin;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Bitmap area minus margin on each side: a 200x100 bitmap with margin 10 gives 180x80,
            // which is also the intrinsic size reported below.
            mBitmapRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The circle area is the bounds inset by margin, and the radius is half its shorter
            // side, so 100x80 bounds with margin 0 give radius 40.
            mRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            radius = Math.min(mRect.width(), mRect.height()) / 2f;
            // 按短边缩放并居中，使圆形区域被图片填满
            float scale = Math.max(mRect.width() / mBitmapRect.width(), mRect.height() / mBitmapRect.height());
            // Taking the larger ratio gives a centre crop: 100x100 bounds and a 200x100 bitmap
            // give scale max(0.5, 1) = 1, and the translate below shifts x by (100 - 200) / 2 =
            // -50, so the middle 100 px fill the circle.
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(mRect.left + (mRect.width() - mBitmapRect.width() * scale) / 2f,
                    mRect.top + (mRect.height() - mBitmapRect.height() * scale) / 2f);
            bitmapShader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // Only the circle is painted; the rest of the bounds stays transparent.
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, paint);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle are left empty.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) mBitmapRect.width();
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) mBitmapRect.height();
        }
    }
}
