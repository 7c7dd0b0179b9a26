/*
 * Parses a color string into an Android color int, falling back to a default the caller supplies.
 */
package com.lorsato.utils.common;

import android.graphics.Color;

/**
 * 颜色工具类
 */
public class ColorUtil {

    private ColorUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 解析颜色，失败时返回默认颜色
     */
    public static int parseColor(String color, int defaultColor) {
        try {
            // A null color throws here and, like an unparseable string, is logged by the catch and
            // answered with defaultColor.
            if (!color.isEmpty()) {
                String s = color.trim().replace(" ", "");
                return Color.parseColor(s);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return defaultColor;
    }
}
