/*
 * Draws the image centre-cropped to fill the whole view, clipped to a rounded rectangle with 6 dp
 * corners. It borrows RoundImageView.toBitmap for the bitmap, and falls back to ImageView's
 * drawing when there is no bitmap or no size.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义圆角图片：图片按中心裁剪铺满控件，四角画成圆角（默认 6dp）。
 */
public class RoundZDYImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundZDYImageView(Context context) {
		this(context, null);
	}

	public RoundZDYImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundZDYImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 6 dp in pixels, e.g. 18 px at density 3.
		cornerRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = RoundImageView.toBitmap(getDrawable());
		// The full view size is used; padding is not subtracted here.
		int w = getWidth();
		int h = getHeight();
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// e.g. a 300 by 150 view with a 100 by 100 bitmap: max(3, 1.5) = 3 gives 300 by 300, then
		// translate (0, -75) centres it vertically.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		rect.set(0, 0, w, h);
		// The rounded rect spans the whole view, and the shader fills it from the matrix-placed
		// bitmap.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
	}
}
