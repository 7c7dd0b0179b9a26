/*
 * Identifies the phone maker by comparing Build.MANUFACTURER case-insensitively against fixed
 * names, and reads Android system properties by reflection on SystemProperties, which the Flyme
 * check uses.
 */
package com.lorsato.utils.device;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneModelUtil {

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOPPO() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVIVO() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }


    public static boolean isMeizuFlymeOS() {
        String meizuFlymeOSFlag = getSystemProperty("ro.build.display.id", "");
        // isEmpty also covers the null that getSystemProperty returns when reflection fails.
        if (TextUtils.isEmpty(meizuFlymeOSFlag)) {
            return false;
        }
        // The lowercased copy makes matching case-insensitive, so a display id such as "Flyme 8.0"
        // yields true.
        return (meizuFlymeOSFlag.contains("flyme") || meizuFlymeOSFlag.toLowerCase().contains("flyme"));
    }

    public static String getSystemProperty(String propName, String def) {
        String value = null;
        try {
            Class clzSystemProperties = Class.forName("android.os.SystemProperties");
            //获取SystemProperties的get方法
            Method getMethod = clzSystemProperties.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument is ignored.
            value = (String) getMethod.invoke(clzSystemProperties, propName, def);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // reflection lookup failed; null is returned
        }
        // Callers must handle null: it comes back whenever a reflection step throws, regardless of
        // def.
        return value;
    }

}
