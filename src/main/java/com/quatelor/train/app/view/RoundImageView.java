/*
 * Draws the current image as a circle sized to the smaller side of the padded content area. The
 * image is scaled to cover the circle and centred on it, as a centre crop would be. toBitmap turns
 * the drawable into a bitmap, which a BitmapShader paints into the circle. When there is no bitmap
 * or the area is empty, ImageView's normal drawing is used instead.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把当前图片按中心裁剪后画成一个内切圆。
 */
public class RoundImageView extends ImageView {

	/**
	 * The paint and matrix are created once and reused on every draw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// e.g. a 200 by 150 content area gives radius 75.
		float radius = Math.min(w, h) / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The larger ratio makes the bitmap cover the diameter both ways; a 300 by 200 bitmap with
		// diameter 150 gives max(0.5, 0.75) = 0.75, i.e. 225 by 150.
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Moves the scaled bitmap's centre onto the circle's centre; in the example above the 225
		// px width overhangs 37.5 px on each side.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * A BitmapDrawable gives back its own bitmap. Other drawables are rendered at their intrinsic
	 * size into a new ARGB_8888 bitmap. The result is null for a null drawable, or one with no
	 * positive intrinsic size.
	 */
	static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(c);
		return bitmap;
	}
}
