/*
 * Changes an activity's status bar: makes it transparent with the content laid out beneath it,
 * switches its icons between dark and light through WindowInsetsControllerCompat, and reads its
 * height from the platform dimension resource. The methods do not depend on each other and can be
 * called in any order.
 */
package com.lorsato.utils.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * 状态栏工具：沉浸式、状态栏字体颜色、状态栏高度
 */
public class StatusBarUtil {

    private StatusBarUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 沉浸式状态栏：状态栏透明，内容延伸到状态栏下面（导航栏不变）
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent status flag is off, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Existing flags (such as the light status bar flag) are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 状态栏黑色字体（深色图标）
     *
     * @return 是否设置成功；Android 6.0 以下系统不支持，返回 false
     */
    public static boolean setStatusBarColorBlack(Activity activity) {
        // Below API 23 nothing is changed, and the false return tells the caller that dark icons
        // are not shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(true);
        return true;
    }

    /**
     * 状态栏白色字体（浅色图标）
     */
    public static void setStatusBarColorWhite(Activity activity) {
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(false);
    }

    /**
     * 状态栏高度（px），取系统 dimen status_bar_height，取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // The lookup by name goes through the platform package "android"; a missing resource gives
        // id 0, hence the > 0 test.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
