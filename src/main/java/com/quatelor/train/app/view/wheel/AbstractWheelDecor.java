/*
 * Base for a decoration drawn onto a canvas, given two rectangles and a paint.
 */
package com.quatelor.train.app.view.wheel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class AbstractWheelDecor {

    public abstract void drawDecor(Canvas canvas, Rect rect, Rect rect2, Paint paint);
}
