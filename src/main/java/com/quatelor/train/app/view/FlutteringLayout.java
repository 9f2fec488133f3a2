/*
 * Animates hearts that float up from the bottom centre. Each addHeart call adds a new ImageView
 * holding a heart shape in a random colour. It moves the heart along a random cubic Bezier curve
 * to the top over three seconds while fading it out, then removes it when the animation ends. Each
 * heart has its own view and animator, so several can be in flight at once.
 */
package com.quatelor.train.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 直播点赞的飘心效果：每次 addHeart() 在底部中间放一颗彩色的心，沿随机曲线向上飘并渐隐，结束后移除。
 */
public class FlutteringLayout extends RelativeLayout {

	/**
	 * ARGB colours, one picked at random for each heart.
	 */
	private static final int[] COLORS = { 0xffff5a6e, 0xffffb400, 0xff4fc3f7, 0xff8bc34a, 0xffba68c8 };
	private final Random random = new Random();
	private int heartSize;

	public FlutteringLayout(Context context) {
		this(context, null);
	}

	public FlutteringLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlutteringLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 30 dp in pixels, e.g. 90 px at density 3.
		heartSize = (int) (30 * context.getResources().getDisplayMetrics().density);
	}

	public void addHeart() {
		final ImageView heart = new ImageView(getContext());
		heart.setImageDrawable(createHeart(COLORS[random.nextInt(COLORS.length)]));
		LayoutParams lp = new LayoutParams(heartSize, heartSize);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		// The layout rules place the heart at first; the animator then overrides its position
		// through setX and setY.
		addView(heart, lp);

		// Before the first layout the size is 0, so fallback bounds of 4 by 8 heart sizes are
		// used.
		final int width = getWidth() > 0 ? getWidth() : heartSize * 4;
		final int height = getHeight() > 0 ? getHeight() : heartSize * 8;
		// Horizontally centred with its bottom at the view's bottom; e.g. width 360, heart 90,
		// height 720 gives (135, 630).
		final PointF start = new PointF((width - heartSize) / 2f, height - heartSize);
		// Math.max(1, ...) keeps nextInt's bound positive when the view is no wider than a heart;
		// the end point sits at y 0.
		final PointF end = new PointF(random.nextInt(Math.max(1, width - heartSize)), 0);
		// Two control points, at three quarters and one quarter of the height, each with a random
		// x, make the path sway.
		final PointF c1 = new PointF(random.nextInt(Math.max(1, width)), height * 3 / 4f);
		final PointF c2 = new PointF(random.nextInt(Math.max(1, width)), height / 4f);

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float u = 1 - t;
				// Cubic Bezier in t: position equals start at t 0 and end at t 1; at t 0.5 the
				// weights are 1/8, 3/8, 3/8, 1/8.
				float x = u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x;
				float y = u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y;
				heart.setX(x);
				heart.setY(y);
				// Alpha falls linearly from 1 to 0 along with the motion.
				heart.setAlpha(1 - t);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the view on end keeps finished hearts from piling up in the layout.
				removeView(heart);
			}
		});
		animator.start();
	}

	private ShapeDrawable createHeart(int color) {
		Path path = new Path();
		// The outline is drawn in a 100 by 100 unit box, which PathShape scales to the drawable's
		// bounds.
		path.moveTo(50, 90);
		path.cubicTo(5, 60, 0, 30, 20, 15);
		path.cubicTo(35, 5, 50, 15, 50, 28);
		path.cubicTo(50, 15, 65, 5, 80, 15);
		path.cubicTo(100, 30, 95, 60, 50, 90);
		path.close();
		ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
		// A colour of 0 falls back to red.
		drawable.getPaint().setColor(color == 0 ? Color.RED : color);
		drawable.setIntrinsicWidth(heartSize);
		drawable.setIntrinsicHeight(heartSize);
		return drawable;
	}
}
