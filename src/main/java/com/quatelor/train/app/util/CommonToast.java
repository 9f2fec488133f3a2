/*
 * Wraps a single Toast whose view is inflated once in the constructor. setMessage and
 * setLayoutGravity only change state, which show applies each time it runs, so one instance can be
 * reused.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;

/**
 * 自定义样式的提示(圆角深色背景)，可指定显示位置
 */
public class CommonToast {

    private final Context context;
    private final Toast toast;
    private final TextView messageTV;
    private int gravity = Gravity.CENTER;

    public CommonToast(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
        messageTV = (TextView) view.findViewById(R.id.common_toast_message);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void setMessage(String message) {
        messageTV.setText(message);
    }

    /**
     * 显示位置，Gravity.TOP/CENTER/BOTTOM 等；顶部和底部留出一定边距
     */
    public void setLayoutGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show() {
        int yOffset = 0;
        // Masking keeps only the vertical part, so TOP|LEFT also gets the 80dp margin while CENTER
        // stays at offset 0.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                || (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            yOffset = DisplayUtils.dip2px(context, 80);
        }
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
