/*
 * Reads the screen size in pixels from the DisplayMetrics of the context's resources.
 */
package com.lorsato.utils.device;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    /**
     * Static-only helper; constructing it throws.
     */
    private DeviceUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 屏幕宽度（px），为当前显示区域，不含系统装饰占用部分
     */
    public static int getScreenWidth(Context context) {
        // The metrics belong to the given context's resources, so they follow that context's
        // current configuration, such as orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度（px），为当前显示区域，不含系统装饰占用部分
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
