/*
 * Static helpers that read the display size through the application context's window service and
 * convert between px and dp using the resources' density.
 */
package com.lorsato.widget.imagepreview.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PhoneUtil {

    //获取真实的宽度
    public static int getPhoneWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // With no window manager, the fresh DisplayMetrics is never filled and 0 is returned.
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //获取的是除去虚拟功能键的真实高度
    public static int getPhoneHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 长宽比
     */
    public static float getPhoneRatio(Context context) {
        // The float cast keeps the fraction, so 2340 tall by 1080 wide gives about 2.17 rather
        // than 2.
        return getPhoneHeight(context) / (float) getPhoneWidth(context);
    }

    /**
     * px--dp 转换
     */
    public static int px2dp(Context context, float pxValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 100 px at
        // density 3 is 33.33 + 0.5, truncated to 33.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // The same rounding: 10 dp at density 2.75 is 27.5 + 0.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
