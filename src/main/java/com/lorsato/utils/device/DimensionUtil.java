/*
 * Converts between dp and pixels using the display density of the context's resources.
 */
package com.lorsato.utils.device;

import android.content.Context;

/**
 * dp / px 转换
 */
public class DimensionUtil {

    private DimensionUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * dp 转 px，四舍五入到整数像素
     */
    public static int dp2px(Context context, int dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28 px; negative values truncate toward zero instead.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * px 转 dp，不取整（调用方按需 Math.round）
     */
    public static float px2dp(Context context, int pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 28 px at density 2.75 gives about 10.18 dp.
        return pxValue / density;
    }
}
