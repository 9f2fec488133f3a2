/*
 * Converts dp values to whole pixels and counts how many 44dp avatar cells fit in a pixel width;
 * both round by adding 0.5 before truncating.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * 尺寸换算工具
 */
public class DisplayUtils {

    /** 点赞头像一格所占的宽度(dp)：头像36dp加左右间距 */
    private static final float HEAD_ITEM_DP = 44f;

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 给定宽度(px)一行能放下的点赞头像个数，至少为1
     */
    public static int calculateHeadNum(int width) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system density, not a context's; at density 2 a cell is 88px, so a width of
        // 1080 gives 12.
        int item = (int) (HEAD_ITEM_DP * density + 0.5f);
        if (item <= 0) {
            return 1;
        }
        return Math.max(1, width / item);
    }
}
